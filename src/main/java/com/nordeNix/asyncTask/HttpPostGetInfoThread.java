/*
 * Posts a form-encoded parameter list to one URL on a background thread and hands the raw response
 * body to a Handler. onPreExecute shows a modal progress dialog. doInBackground runs the request
 * and keeps the body in answer. onPostExecute sends answer with the status code, then closes the
 * dialog. The body is not interpreted here, so the caller must parse it.
 */
package com.nordeNix.asyncTask;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.nordeNix.R;

import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class HttpPostGetInfoThread extends MyAsyncTask {

	private final Handler handler;
	private String url;
	String answer = "";
	ArrayList<NameValuePair> pairs;
	

	/**
	 * A null list becomes an empty one, so a request with an empty form body is still posted.
	 */
	public HttpPostGetInfoThread(Context context, String url, ArrayList<NameValuePair> pairs,final Handler handler) {
		super(context);
		this.url=url;
		this.handler=handler;
		this.pairs = pairs;
		if (this.pairs == null){
			this.pairs = new ArrayList<NameValuePair>();
		}	
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// The user cannot dismiss the dialog; only onPostExecute closes it, whatever the outcome.
		progress = new ProgressDialog(context); 
		progress.setMessage(context.getString(R.string.loading_message)); 
		progress.setCancelable(false); 
		progress.show(); 
	}
	@Override
	protected Integer doInBackground(Integer... params) {
		try {	    

			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(url);
			HttpParams httpParams = httpClient.getParams();
			// 3000 ms to connect, and 10000 ms at most between the bytes of the reply.
			HttpConnectionParams.setConnectionTimeout(httpParams, 3000);
			HttpConnectionParams.setSoTimeout(httpParams, 10000);

			if (pairs != null){
				// Url Encoding the POST parameters
				httpPost.setEntity(new UrlEncodedFormEntity(pairs));
			}
			// Any failure from here on, including a timeout or an unreadable body, ends in the
			// catch and yields EXCEPTION_ERROR. answer then stays the empty string unless the body
			// was already read.
			HttpResponse httpResponse = httpClient.execute(httpPost);
			HttpEntity ent = httpResponse.getEntity();
			answer = EntityUtils.toString(ent);
			httpClient.getConnectionManager().shutdown();
		} catch (Exception e) {
			e.printStackTrace();
			return EXCEPTION_ERROR;
		}
		return ACCEPT_REQUEST;
	}

	@Override
	protected void onPostExecute(Integer result) {

		Message message = new Message();
		message.obj = answer;
		// what is the result of doInBackground: EXCEPTION_ERROR after a failed request.
		message.what = result;

		handler.sendMessage(message);
		progress.dismiss();
	}
}
