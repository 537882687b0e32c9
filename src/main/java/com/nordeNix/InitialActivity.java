/*
 * Start screen that chooses between the login and main screens. It first asks Firebase for an FCM
 * token. If that fails, or no user is stored, it opens LoginActivity. Otherwise it logs in again
 * through LoginUtil with the stored user, password and GCM code, and a Handler reply decides where
 * to go. The activity finishes on every branch that navigates.
 */
package com.nordeNix;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.nordeNix.asyncTask.MyAsyncTask;
import com.nordeNix.utils.LoginUtil;
import com.nordeNix.utils.SharedPreferencesHelper;

import java.util.List;

import cz.msebera.android.httpclient.client.CookieStore;
import cz.msebera.android.httpclient.cookie.Cookie;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;

public class InitialActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// No layout is set, so the screen shows nothing of its own while the token and login calls
		// are pending.
		super.onCreate( savedInstanceState );

		// Navigation happens only inside this callback. If the token request fails, the login
		// screen opens.
		FirebaseMessaging.getInstance().getToken()
				 .addOnCompleteListener( new OnCompleteListener<String>() {
					 @Override
					 public void onComplete(Task<String> task) {
						 if (!task.isSuccessful()) {
							 startActivity( new Intent( InitialActivity.this, LoginActivity.class ) );
							 finish();
							 return;
						 }

						 // Get new FCM registration token
						 String token = task.getResult();


						 //Vemos si el usuario está loggeado o no
						 if (SharedPreferencesHelper.getInstance( InitialActivity.this ).getUser().equalsIgnoreCase( "" )) {
							 Intent i = new Intent( InitialActivity.this, LoginActivity.class );
							 startActivity( i );

							 finish();
						 } else {
							 // The login sends the stored GCM code, not the token just fetched.
							 // The Handler is created inside the task callback, which runs on the
							 // main thread by default, so replies arrive there.
							 LoginUtil.getInstance().login( InitialActivity.this, SharedPreferencesHelper.getInstance(InitialActivity.this).getUser(), SharedPreferencesHelper.getInstance(InitialActivity.this).getPass(), SharedPreferencesHelper.getInstance(InitialActivity.this).getGCMCode(), new Handler() {
								 @Override
								 public void handleMessage(Message msg) {
									 try {
										 // Any exception is swallowed so that a missing dialog
										 // cannot stop navigation.
										 InitialActivity.this.removeDialog( 0 );
									 } catch (Exception e) {
									 }

									 if (msg.what == MyAsyncTask.ACCEPT_REQUEST) {
										 // msg.obj must be a numeric String. A value of 1 opens
										 // MainActivity, any other number leaves this screen open
										 // with no navigation, and non-numeric text throws
										 // NumberFormatException.
										 if (Integer.valueOf( (String) msg.obj ) == 1) {
											 Intent i = new Intent( InitialActivity.this, MainActivity.class );
											 i.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );

											 startActivity( i );
											 finish();
										 }
									 }

									 if (msg.what == MyAsyncTask.EXCEPTION_ERROR) {
										 Log.e( "error gcm", "error" );

										 DefaultHttpClient httpClient = new DefaultHttpClient();

										 CookieStore cookieStore = httpClient.getCookieStore();

										 List<Cookie> cookies = cookieStore.getCookies();
										 // WebView session cookies are removed only when this
										 // store holds cookies.
										 if (!cookies.isEmpty()) {
											 CookieSyncManager.createInstance( InitialActivity.this );
											 CookieManager cookieManager = CookieManager.getInstance();
											 cookieManager.removeSessionCookie();
										 }

										 // After an error reply the login screen always opens,
										 // whether or not cookies were cleared.
										 Intent i = new Intent( InitialActivity.this, LoginActivity.class );
										 startActivity( i );
										 finish();
									 }
								 }
							 } );

						 }
					 }
				 } );
	}
}
