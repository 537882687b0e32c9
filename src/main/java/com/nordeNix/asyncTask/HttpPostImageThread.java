/*
 * Uploads a user's picture. doInBackground scales the bitmap to 200 by 200 pixels, compresses it
 * to JPEG and Base64-encodes it, then posts it in a form with the user name. A modal progress
 * dialog covers the request. onPostExecute reports only a status code to the Handler and leaves
 * obj unset. The class extends AsyncTask directly rather than MyAsyncTask, so it keeps its own
 * context and progress fields while returning MyAsyncTask's codes.
 */
package com.nordeNix.asyncTask;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;

import com.nordeNix.R;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;

public class HttpPostImageThread extends AsyncTask<Integer, Integer, Integer> {

	public static final int SUCCESS = 1;
	public static final int FAILURE = 2;
	public static final int USER_EXISTS = 3;

	private final Handler handler;
	protected ProgressDialog progress;
	private String url;
	private Bitmap bitmap;
	private String user;
	private Context context;


	public HttpPostImageThread(Context context, String url, String user, Bitmap bitmap, final Handler handler) {
		this.url=url;
		this.handler=handler;
		this.user=user;
		this.bitmap=bitmap;
		this.context=context;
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
			// The local bitmap shadows the field. Scaling ignores the aspect ratio, so a 400 by
			// 200 photo is squeezed into a 200 by 200 square.
			Bitmap bitmap = Bitmap.createScaledBitmap(this.bitmap, 200, 200, true);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);	

			byte[] imageBytes = baos.toByteArray();
			// Base64.DEFAULT breaks the text into lines. UrlEncodedFormEntity then percent-encodes
			// those line breaks along with any + and / characters.
			String encodedImage = Base64.encodeToString(imageBytes, Base64.DEFAULT);

			ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
			pairs.add(new BasicNameValuePair("name", user));
			pairs.add(new BasicNameValuePair("image", encodedImage));

			// Create a new HttpClient and Post Header
			HttpClient httpclient = new DefaultHttpClient();
			// Only the read timeout is set here, so the connection attempt uses the client's
			// default timeout.
			HttpConnectionParams.setSoTimeout(httpclient.getParams(), 10000);
			HttpPost httppost = new HttpPost(url);

			// Url Encoding the POST parameters
			httppost.setEntity(new UrlEncodedFormEntity(pairs));

			// Execute HTTP Post Request
			HttpResponse httpResponse = httpclient.execute(httppost);
			httpclient.getConnectionManager().shutdown();
			// An error status means that the server did not take the picture.
			if (httpResponse.getStatusLine().getStatusCode() >= 300) {
				return MyAsyncTask.EXCEPTION_ERROR;
			}

		} catch (Exception e) {
			e.printStackTrace();
			return MyAsyncTask.EXCEPTION_ERROR;
		}
		return MyAsyncTask.ACCEPT_REQUEST;
	}

	@Override
	protected void onPostExecute(Integer result) {

		Message message = new Message();
		message.what = result;

		handler.sendMessage(message);
		progress.dismiss();
	}
}
