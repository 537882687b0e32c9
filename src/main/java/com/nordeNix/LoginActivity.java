/*
 * Login screen that sends a user name, password and messaging token through LoginUtil and reacts
 * to the result on a Handler. Credentials come either from intent extras, which start an automatic
 * login with the stored token, or from the login button, which first fetches a fresh Firebase
 * token behind a progress dialog and then logs in. On a result of 1 the credentials and token are
 * saved in SharedPreferencesHelper and MainActivity replaces this screen. A 2 or an exception
 * result shows an error dialog. Other buttons open a password-recovery page in the browser or
 * RegistrationActivity.
 */
package com.nordeNix;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.nordeNix.asyncTask.MyAsyncTask;
import com.nordeNix.utils.LoginUtil;
import com.nordeNix.utils.SharedPreferencesHelper;

import java.util.concurrent.atomic.AtomicInteger;

public class LoginActivity extends AppCompatActivity{

   
    private EditText editUsername;
    private EditText editPass;
    /**
     * Sender ID for cloud messaging.
     */
    String SENDER_ID = "YOUR_SENDER_ID";
 
    /**
     * Tag used on log messages.
     */
    static final String TAG = "Demo Club";
 
 
    AtomicInteger msgId = new AtomicInteger();
 
    String regid;
 
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	/**
	 * One shared filter caps both the user and password fields at 12 characters of input.
	 */
	private final InputFilter lengthFilter = new InputFilter.LengthFilter(12);
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.login_layout);
        editUsername = findViewById(R.id.txtUsername);
        String user = "";
        try{
        	user = getIntent().getStringExtra("user");
        }catch(Exception e){}
        String pass = "";
        try{
        	pass = getIntent().getStringExtra("pass");
        }catch(Exception e){}
        // getStringExtra yields null when the extra is absent, so both values are set to an empty
        // string here. The length checks at the end of onCreate rely on that.
        if(user == null)
        	user = "";
        if(pass == null)
        	pass = "";
        editUsername.setFilters(new InputFilter[]{lengthFilter});
        editUsername.setText(user);
         
        editPass = findViewById(R.id.txtPassword);
        editPass.setText(pass);
        editPass.setFilters(new InputFilter[]{lengthFilter});

        Button b = findViewById(R.id.btn_login);    
        b.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
            	// Both fields must hold something besides whitespace. The untrimmed text is what
            	// gets passed on, so leading or trailing spaces reach the login.
            	if(editUsername.getText().toString().trim().length() != 0 && editPass.getText().toString().trim().length() != 0){
            		registerUser(editUsername.getText().toString(), editPass.getText().toString());
            	}
            	else{
                    Toast.makeText( LoginActivity.this, R.string.error_edit_text, Toast.LENGTH_SHORT ).show();
            	}
            }
        });
        Button btnForget = findViewById(R.id.btn_forget);    
        btnForget.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
            	Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                         Uri.parse("https://www.club-portal.example/RecuperarPassWord.php?cliente=1011"));
                 startActivity(browserIntent);
            }
        });
        Button btnRegister = findViewById(R.id.btn_register);    
        btnRegister.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
            	Intent i=new Intent(LoginActivity.this, RegistrationActivity.class);
       			startActivity(i);
            }
        });
        
        // Auto-login happens only when both extras were supplied. It reuses the token stored by an
        // earlier successful login instead of fetching a new one.
        if(user.length() > 0 && pass.length() > 0){
        	login(user, pass, SharedPreferencesHelper.getInstance(getApplicationContext()).getGCMCode());
        }
    }
    
    /**
     * Sends the credentials and token through LoginUtil. The anonymous Handler is built on the
     * calling thread's Looper, so this runs on the UI thread, and registerInBackground reaches it
     * through runOnUiThread.
     */
    private void login(final String userName, final String password, final String regid){
    	
        Handler myHandler = new Handler() { 
          @Override 
           public void handleMessage(Message msg) {

        	// The result is read only for the msg.what values ACCEPT_REQUEST and EXCEPTION_ERROR.
        	// Any other code just removes dialog 0.
        	removeDialog(0);
            if(msg.what == MyAsyncTask.ACCEPT_REQUEST){  // Si se pudo conectar con el WebService
            	// msg.obj must be a numeric String here, or Integer.valueOf throws. Values other
            	// than 1 and 2 leave the screen unchanged.
            	Integer valor = Integer.valueOf((String) msg.obj);
                if(valor == 1){
	                 // Guarda el usuario y la contraseña en el disp
	                 SharedPreferencesHelper.getInstance(getApplicationContext()).setUser(userName);
		        	 SharedPreferencesHelper.getInstance(getApplicationContext()).setPass(password);
		        	 // The token is saved with the credentials so that a later auto-login, or the
		        	 // re-login in MainActivity, can reuse it.
		        	 SharedPreferencesHelper.getInstance(getApplicationContext()).setGCMCode(regid);
		        	 
                    	   LoginActivity.this.startActivity(new Intent(LoginActivity.this, MainActivity.class)
                             .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
	                  	   // finish() removes this screen, so Back from MainActivity does not
	                  	   // return to the login form.
	                  	   finish();
                      }		

                if(valor == 2){
                   showDialog(getString(R.string.registration_failed), "Error", false);        
                   }
            }        

            if(msg.what == MyAsyncTask.EXCEPTION_ERROR){
            	Log.e("error gcm","error");
                   showDialog(getString(R.string.login_failed), "Error", false);    	
            }
           } 
           }; 

        LoginUtil.getInstance().login(this, userName, password, regid, myHandler);
           
    }
    
    protected void registerUser(String user, String pass){
    	if (checkPlayServices()) {
            registerInBackground(user, pass);
        } else {
            Log.i(TAG, "No valid Google Play Services APK found.");
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        checkPlayServices();
    }

    private boolean checkPlayServices() {
        return true;
    }
 
  
    private void registerInBackground(final String user, final String pass) {
        // The dialog cannot be cancelled, so it stays up until the token task completes. Both the
        // failure branch and the success branch dismiss it.
        final ProgressDialog progress = new ProgressDialog(this) ; 
        progress.setMessage(getString(R.string.loading_message)); 
        progress.setCancelable(false);
        progress.show();
        
	        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
	            @Override
	            public void onComplete(Task<String> task) {
	                // A failed token fetch only dismisses the dialog, with no message and no login
	                // attempt.
	                if (!task.isSuccessful()) {
	                    progress.dismiss();
	                    return;
	                }
	      
	                // El registro terminó exitosamente y tenemos el token
	                String registrationID = task.getResult();
	                
	                Log.d("TEST", "Device registered");
	                
	                runOnUiThread(new Runnable() {
		                public void run() {

		   	            	progress.dismiss();
		   	            	login(user, pass, registrationID);
		   	         
		                } 
		                }); 
	                
	            }
	        });
 	
    }

    @Override
    protected void onDestroy() {
      super.onDestroy();
    }
    
    /**
     * The dialog cannot be cancelled, so OK is the only way out. The activity finishes on OK only
     * when finish is true.
     */
    private void showDialog(String message, String title, boolean finish){
        
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(finish)
                    LoginActivity.this.finish();            
            }

        });
        builder.setMessage(message).setTitle(title);
        builder.setCancelable(false);
        builder.show();
    }
    
    private boolean  doubleBackToExitPressedOnce=false;
	 @Override
	 public void onBackPressed() {
		 // Back exits only if it is pressed again within the 3000 ms window opened by the first
		 // press. The delayed runnable closes the window by clearing the flag.
		 if (doubleBackToExitPressedOnce) {
	  		super.onBackPressed();          
	  		return;
	  	}
	  	
		 doubleBackToExitPressedOnce = true;
	  	Toast.makeText(this, "Presione una vez mas para salir de la aplicacion", Toast.LENGTH_LONG).show();
	  	new Handler().postDelayed(new Runnable() {
	          @Override
	          public void run() {
	        	  doubleBackToExitPressedOnce=false;                       
	          }
	      }, 3000);
	 }
   
 @Override
 public void onOptionsMenuClosed(Menu menu) {
	 // Reopens the options menu each time it is closed.
	 openOptionsMenu(); // just open menu
 }
    
    
}
