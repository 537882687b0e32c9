/*
 * Posts a form, copies any cookies the reply sets into the WebView cookie store, and maps the
 * reply body to a status code. doInBackground sends the request, waits, publishes the cookies and
 * keeps the body in answer. onPostExecute then picks the code it sends to the Handler from answer,
 * not from the result. The static cookie field is shared by every instance and outlives each task.
 */
package com.nordeNix.asyncTask;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.nordeNix.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class HttpPostThread extends MyAsyncTask {

	private final Handler handler;
	private String url;
	String answer = "";
	ArrayList<NameValuePair> pairs;
	/**
	 * Holds the last cookie in the store after a request that set any cookies; a request that sets
	 * none leaves it unchanged.
	 */
	public static Cookie cookie;

	public HttpPostThread(Context context, String url, ArrayList<NameValuePair> pairs,final Handler handler) {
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
			HttpConnectionParams.setConnectionTimeout(httpParams, 3000);
			HttpConnectionParams.setSoTimeout(httpParams, 10000);

			if (pairs != null){
				// Url Encoding the POST parameters
				httpPost.setEntity(new UrlEncodedFormEntity(pairs));
			}
			HttpResponse httpResponse = httpClient.execute(httpPost);
			
			// Blocks the background thread for 2000 ms before the cookie store is read, so every
			// call takes at least two seconds longer.
			SystemClock.sleep(2000);
			List<Cookie> cookies = httpClient.getCookieStore().getCookies();
			for(int i = 0; i < cookies.size(); i++) {
				cookie = cookies.get(i);
			}
			// Hand the session cookies over to the WebView
			if(cookies.isEmpty() == false)
			{			
				CookieSyncManager.createInstance(context);
				CookieManager cookieManager = CookieManager.getInstance();
				// Existing session cookies are cleared first. Each new cookie is then written with
				// a fixed domain and URL, whatever url this task posted to.
				cookieManager.removeSessionCookie();
				for(Cookie cookie : cookies) {
					String cookieString = cookie.getName() + "=" + cookie.getValue() + "; domain=" + "www.courtbooking.example";
					cookieManager.setCookie("https://www.courtbooking.example/PartidasNueva.php?cliente=1011", cookieString);		
					CookieSyncManager.getInstance().sync();
				}
			}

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
		// Only the exact bodies 1 and 3 count: 1 gives ACCEPT_REQUEST and 3 gives USER_EXISTS.
		// Anything else gives EXCEPTION_ERROR, including the empty answer left by a failure or a 1
		// followed by a newline.
		if (answer.equalsIgnoreCase("1")) {
			message.what = ACCEPT_REQUEST;
		} else if (answer.equalsIgnoreCase("3")) {
			message.what = USER_EXISTS;
		} else {
			message.what = EXCEPTION_ERROR;
		}
		handler.sendMessage(message);
		progress.dismiss();
	}
}
