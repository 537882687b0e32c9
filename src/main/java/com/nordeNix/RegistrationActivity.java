/*
 * Collects a new account's five fields and a picture, registers them through LoginUtil, then
 * uploads the picture and opens LoginActivity with the username. The register button needs all
 * five fields non-empty, and a filter caps username and password at 12 characters. On server code
 * 1, registerUser calls sendProfileImage with no check on whether a picture was chosen, so
 * whatever bitmap the view shows is sent. Failure replies map numeric codes to specific dialogs.
 * The picture is picked from the gallery through the image's context menu, cropped square and
 * decoded into the view.
 */
package com.nordeNix;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.nordeNix.asyncTask.MyAsyncTask;
import com.nordeNix.utils.LoginUtil;
import com.theartofdev.edmodo.cropper.CropImage;

import java.io.InputStream;

public class RegistrationActivity extends AppCompatActivity {

    private EditText editUsername;
    private EditText editPass;
    private EditText editPhone;
    private EditText editEmail;
    private EditText editCompleteName;

    private ImageView profileImageView;

    static final String TAG = "Sample Racket Club";

    private static final int REQUEST_GALLERY = 0;
    private static final int REQUEST_CAMERA = 1;
    private static final int CROP_FROM_CAMERA = 2;

    private Uri imageUri;

    /**
     * Caps input at 12 characters; longer input is cut, for example a pasted 15-character name
     * keeps its first 12.
     */
    private final InputFilter lengthFilter = new InputFilter.LengthFilter(12);

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.registration_layout);

        editUsername = findViewById(R.id.txtUsername);
        editUsername.setText("");
        // setFilters replaces any filters set in the layout, leaving only the length cap.
        editUsername.setFilters(new InputFilter[]{lengthFilter});
        editPass = findViewById(R.id.txtPassword);
        editPass.setText("");
        editPass.setFilters(new InputFilter[]{lengthFilter});
        editCompleteName = findViewById(R.id.txtCompleteName);
        editCompleteName.setText("");
        editEmail = findViewById(R.id.txtEmail);
        editEmail.setText("");
        editPhone = findViewById(R.id.txtPhone);
        editPhone.setText("");

        profileImageView = findViewById(R.id.profile);
        profileImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                v.showContextMenu();
            }
        });
        registerForContextMenu(profileImageView);

        Button registerButton = findViewById(R.id.btn_register);
        registerButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                String username = editUsername.getText().toString().trim();
                String pass = editPass.getText().toString().trim();
                String completeName = editCompleteName.getText().toString().trim();
                String email = editEmail.getText().toString().trim();
                String phone = editPhone.getText().toString().trim();

                // Unlike the profile screen, every field is required here.
                if (username.length() == 0 || pass.length() == 0 || completeName.length() == 0
                        || email.length() == 0 || phone.length() == 0) {
                    Toast.makeText(RegistrationActivity.this, R.string.error_edit_text, Toast.LENGTH_SHORT).show();
                } else {
                    registerUser(username, pass, completeName, email, phone);
                }
            }
        });
    }

    /**
     * Sends the registration. The handler reads msg.obj as a numeric code. An empty msg.obj, after
     * a failed request, shows the generic failure.
     */
    private void registerUser(final String userName, String pass, String completeName, String email, String phone) {

        Handler handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                removeDialog(0);
                if (msg.what == MyAsyncTask.ACCEPT_REQUEST) {

                    // A non-numeric obj makes Integer.valueOf throw NumberFormatException; any
                    // numeric value other than 1 shows the generic failure.
                    int serverResponse = Integer.valueOf((String) msg.obj);

                    if (serverResponse == 1) {

                        // Registration alone does not open login; that happens only after the
                        // picture upload is accepted.
                        sendProfileImage(userName);
                    } else {
                        showDialog(getString(R.string.registration_failed), "Error", false);
                    }
                }

                // Error codes arrive in obj with EXCEPTION_ERROR or USER_EXISTS. 2 means the
                // email exists, 3 the user exists, 4 the phone exists, 5 a bad phone format and 6
                // a bad email format. Any other code shows the generic failure.
                if (msg.what == MyAsyncTask.EXCEPTION_ERROR || msg.what == MyAsyncTask.USER_EXISTS) {

                    // Non-empty obj must be numeric for the same reason as above.
                    int serverResponse = ((String) msg.obj).isEmpty() ? 0 : Integer.valueOf((String) msg.obj);

                    if (serverResponse == 2) {
                        showDialog(getString(R.string.registration_failed_email_exists), "Error", false);
                    } else if (serverResponse == 3) {
                        showDialog(getString(R.string.registration_failed_user_exists), "Error", false);
                    } else if (serverResponse == 4) {
                        showDialog(getString(R.string.registration_failed_phone_exists), "Error", false);
                    } else if (serverResponse == 5) {
                        showDialog(getString(R.string.registration_failed_phone_format), "Error",
                                false);
                    } else if (serverResponse == 6) {
                        showDialog(getString(R.string.registration_failed_email_format), "Error",
                                false);
                    } else {
                        showDialog(getString(R.string.registration_failed), "Error", false);
                    }
                }
            }

        };

        LoginUtil.getInstance().register(this, userName, pass, completeName, email, phone, handler);
    }


    /**
     * Uploads the shown bitmap for userName. On acceptance it starts LoginActivity with only the
     * user extra and no password, and this screen stays on the back stack because finish is not
     * called.
     */
    private void sendProfileImage(final String userName) {

        Handler imageHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                removeDialog(0);
                if (msg.what == MyAsyncTask.ACCEPT_REQUEST) {

                    Intent intent = new Intent(RegistrationActivity.this, LoginActivity.class);
                    intent.putExtra("user", userName);
                    startActivity(intent);
                }

                // EXCEPTION_ERROR shows the generic failure; any other what value, USER_EXISTS
                // included, does nothing here.
                if (msg.what == MyAsyncTask.EXCEPTION_ERROR) {
                    Log.e("error gcm", "error");
                    showDialog(getString(R.string.registration_failed), "Error", false);
                }
            }

        };
        // The cast requires a BitmapDrawable in the view, which setImageBitmap in onActivityResult
        // installs.
        Bitmap image = ((BitmapDrawable) profileImageView.getDrawable()).getBitmap();
        LoginUtil.getInstance().sendProfileImage(this, userName, image, imageHandler);
    }

    /**
     * Shows an alert with the given title and message that only its OK button closes, since it is
     * not cancelable.
     */
    private void showDialog(String message, String title, boolean displayImage) {

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        dialogBuilder.setMessage(message).setTitle(title);
        dialogBuilder.setCancelable(false);

        AlertDialog dialog = dialogBuilder.create();
        dialog.show();
    }

    /**
     * Bitmap size in bytes; for example, 200×200 in ARGB_8888 gives 160000.
     */
    protected int sizeOf(Bitmap data) {
        return data.getByteCount();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menu_context_new_image, menu);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        // Only the gallery item starts a pick; every item still returns true, so each selection is
        // consumed.
        if (item.getItemId() == R.id.CtxImageGalery) {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_PICK);
            startActivityForResult(intent, REQUEST_GALLERY);
        }

        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            case REQUEST_GALLERY:
                if (resultCode == RESULT_OK) {
                    // The picked content URI is passed to doCrop through imageUri.
                    imageUri = data.getData();
                    doCrop();
                }
                break;
            case REQUEST_CAMERA:
                if (resultCode == RESULT_OK) {
                    if (imageUri != null)
                        doCrop();
                }
                break;
            // Shows the bitmap from the "data" extra; registration uploads whatever the view
            // holds, so no changed-image flag is needed.
            case CROP_FROM_CAMERA:
                if (resultCode == RESULT_OK) {
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        Bitmap photo = extras.getParcelable("data");
                        profileImageView.setImageBitmap(photo);
                    }
                }
                break;
            case CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE:
                // Read before resultCode is tested, because both the success and error branches
                // use it.
                CropImage.ActivityResult result = CropImage.getActivityResult(data);
                if (resultCode == RESULT_OK)
                {
                    Uri resultUri = result.getUri();
                    try {
                        InputStream resolvedInputStream = getContentResolver().openInputStream(resultUri);
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                        options.inSampleSize = 1;
                        options.inScreenDensity = DisplayMetrics.DENSITY_LOW;

                        Bitmap selectedImage = BitmapFactory.decodeStream(resolvedInputStream, null, options);
                        resolvedInputStream.close();
                        // On any exception, the catch only logs and the previous picture stays in
                        // the view, which is then what gets uploaded.
                        profileImageView.setImageBitmap(selectedImage);

                    } catch (Exception e)
                    {
                        Log.e(TAG, "showImage error. " + e.getMessage());
                        e.printStackTrace();
                    }
                } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE)
                {
                    Exception error = result.getError();
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    private void doCrop() {
        // Crops imageUri to a fixed 1:1 frame and requests a 200×200 result, returned under
        // CROP_IMAGE_ACTIVITY_REQUEST_CODE.
        CropImage.activity(imageUri).setAspectRatio(100,100).setFixAspectRatio(true).setRequestedSize(200, 200).start(this);
    }
}
