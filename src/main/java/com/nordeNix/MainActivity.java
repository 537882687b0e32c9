/*
 * Shows the club portal in a WebView and logs in one of two ways. When HttpPostThread holds a
 * session cookie, it is copied into the WebView cookie store. Otherwise the stored credentials go
 * through LoginUtil again, and the page loads once that succeeds. The page comes from the intent's
 * "url" extra or DEFAULT_URL. After setup it asks for the notification permission on newer Android
 * and then for storage permissions. Buttons and the menu open SettingsActivity or close the
 * screen, and Back needs two presses within three seconds.
 */
package com.nordeNix;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.nordeNix.asyncTask.HttpPostThread;
import com.nordeNix.asyncTask.MyAsyncTask;
import com.nordeNix.utils.LoginUtil;
import com.nordeNix.utils.SharedPreferencesHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.cookie.Cookie;

public class MainActivity extends AppCompatActivity {

	private static final String DEFAULT_URL = "https://www.club-portal.example/PartidasNueva.php?cliente=1011";
	private WebView webView;

	private final int MY_PERMISSIONS_REQUEST = 100;
	/**
	 * Registered as a field initializer because registerForActivityResult must run before the
	 * activity is started. The callback ignores the grant result and always moves on to the
	 * storage permission check.
	 */
	private final ActivityResultLauncher<String> requestPermissionLauncher =
			registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {
				checkPermissions();
			});

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.main);
		
		webView = findViewById(R.id.webview);

		// An intent extra "url" overrides the default page. A missing extras bundle or a null
		// value keeps DEFAULT_URL.
		String url = DEFAULT_URL;
		Bundle b = getIntent().getExtras();
		if( b != null){
			String aux = b.getString("url");
			if( aux != null)
				url = aux;
		}

		Cookie loginCookie = HttpPostThread.cookie;

		// createInstance has to come first, because CookieSyncManager.getInstance() used for the
		// sync below needs an existing instance.
		CookieSyncManager.createInstance(this);
		CookieManager cookieManager = CookieManager.getInstance();
		
		if (loginCookie!=null) {
			// Session cookies are cleared before the login cookie is written as "name=value;
			// domain=d" against DEFAULT_URL. The store is then synced before the page loads, so
			// the first request carries the cookie.
			cookieManager.removeSessionCookie();
			cookieManager.setCookie(DEFAULT_URL, loginCookie.getName() + "=" + loginCookie.getValue() + "; domain=" + loginCookie.getDomain());
			CookieSyncManager.getInstance().sync();
			// Stored credentials are passed so loadUrl can also append them to portal URLs.
			loadUrl(url, SharedPreferencesHelper.getInstance(getApplicationContext()).getUser(),SharedPreferencesHelper.getInstance(getApplicationContext()).getPass());
		} else {
			final String urlToWeb = url;
			Handler h = new Handler(){
				public void handleMessage(Message msg) {
					// Only a result of 1 loads the page. It passes empty credentials, so nothing
					// is appended to the URL. Any other result leaves the WebView without a page.
					if (msg.what == MyAsyncTask.ACCEPT_REQUEST){
						Integer valor = Integer.valueOf((String) msg.obj);
						if(valor == 1){
							loadUrl(urlToWeb, "", "");
						}
					}
				};
			};
			// Logs in again with the user, password and token saved by LoginActivity after its
			// last successful login.
			LoginUtil.getInstance().login(this, SharedPreferencesHelper.getInstance(this).getUser(), SharedPreferencesHelper.getInstance(this).getPass(),
					SharedPreferencesHelper.getInstance(this).getGCMCode(), h);

		}
		
		View configButton = findViewById(R.id.btnConfiguracion);
		configButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(MainActivity.this, SettingsActivity.class);
				MainActivity.this.startActivity(i);
			}
		});
		
		View endButton = findViewById(R.id.btnSalir);
		endButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MainActivity.this.finish();
			}
		});

        checkNotificationPermission();
	}

    private void checkNotificationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            NotificationManager notificationManager = (NotificationManager) ApiHelper.getSystemService(MainActivity.this, NotificationManager.class);
            // On Android 13 and later, when notifications are already enabled the method stops
            // here and the storage check does not run. Otherwise the runtime permission is
            // requested if missing, and checkPermissions runs either directly or from the launcher
            // callback.
            if (notificationManager.areNotificationsEnabled()) {
            } else {
                // Mostrar diálogo de solicitud de permiso
                if (ContextCompat.checkSelfPermission(getApplicationContext(),
                        Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {

                    // permission not granted
                    requestPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
                } else {
					checkPermissions();
				}

            }
        } else {
	        checkPermissions();
        }

    }

	private void checkPermissions() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// Collects only the storage permissions not yet granted. The request with code 100 is
			// skipped when both are held, and otherwise asks only for the missing ones.
			String [] permissions = new String []{Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE};

			final List<String> listPermissionsNeeded = new ArrayList<String>();
			for (String  p:permissions) {
				int result = ContextCompat.checkSelfPermission(MainActivity.this, p);
				if (result != PackageManager.PERMISSION_GRANTED) {
					listPermissionsNeeded.add(p);
				}
			}

			if (!listPermissionsNeeded.isEmpty()) {
				runOnUiThread(new Runnable() {
					public void run() {
						ActivityCompat.requestPermissions(MainActivity.this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]),MY_PERMISSIONS_REQUEST);
					}
				});
			}

		}

	}

	private void loadUrl(String urlToLoad, String user, String pass) {
		WebViewClient webViewClient = new WebViewClient();
		// A plain WebViewClient keeps navigation inside this WebView instead of handing links to a
		// browser.
		webView.setWebViewClient(webViewClient);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		
		StringBuffer urlStr = new StringBuffer(urlToLoad);
		// Credentials are appended only when the user is non-empty, the URL is on the portal's
		// scheme and host, and it carries neither key yet. '&' joins them to an existing query
		// like the one in DEFAULT_URL, and Uri.encode turns "a b" into "a%20b".
		if( user != null && !user.isEmpty() && isPortalUrl(urlToLoad) && !urlToLoad.contains("usuario=") && !urlToLoad.contains("contrasena=") ){
			urlStr.append("&usuario="+Uri.encode(user));
			urlStr.append("&contrasena="+Uri.encode(pass));
		}
        webView.loadUrl(urlStr.toString());
	}

	private static boolean isPortalUrl(String url) {
		// Compares scheme and host case-insensitively and ignores path and query, so any page on
		// the portal host matches. A URL without a scheme or host yields null there and never
		// matches.
		Uri target = Uri.parse(url);
		Uri portal = Uri.parse(DEFAULT_URL);
		return portal.getScheme().equalsIgnoreCase(target.getScheme())
				&& portal.getHost().equalsIgnoreCase(target.getHost());
	}

	/* menu */ 
    @Override 
    public boolean onCreateOptionsMenu(Menu menu) { 
           MenuInflater menuInflater = getMenuInflater(); 
           menuInflater.inflate(R.menu.test_menu, menu); 
           return true; 
    } 
    
    @Override 
    public boolean onOptionsItemSelected(MenuItem item){   
           switch (item.getItemId()) { 
           case R.id.item2: 
                  this.startActivity(new Intent(this,SettingsActivity.class));
                  break;
           default: 
                  break; 
           } 
           // Returns false even after handling item2, so the selection is not reported as
           // consumed.
           return false;
    } 

    private boolean  doubleBackToExitPressedOnce=false;
    @Override
    public void onBackPressed() {
	     // This is the same two-press exit as in LoginActivity: the flag opens a 3000 ms window,
	     // and the posted runnable closes it.
	     if (doubleBackToExitPressedOnce) {
	  		super.onBackPressed();
	  		return;
	  	}
	  	
	     doubleBackToExitPressedOnce = true;
	  	Toast.makeText(this, "Presione una vez mas para salir de la aplicacion", Toast.LENGTH_SHORT).show();
	  	new Handler().postDelayed(new Runnable() {
	          @Override
	          public void run() {
	        	  doubleBackToExitPressedOnce=false;                       
	          }
	      }, 3000);
    }
}
