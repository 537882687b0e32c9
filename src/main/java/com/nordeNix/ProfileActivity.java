/*
 * Lets a signed-in user view and edit their profile and picture. onCreate asks LoginUtil for the
 * profile using the user and password stored in SharedPreferencesHelper, then fills five fields
 * from the ";;"-separated reply. The save button sends the edited fields through saveUser. Only on
 * server code 1 does it go on: it uploads the new picture through sendProfileImage when
 * imageChanged is set, or opens LoginActivity at once, and both paths store the new password
 * first. Tapping the picture opens a context menu whose gallery item starts a pick and then a
 * square crop, and onActivityResult puts the cropped bitmap in the view.
 */
package com.nordeNix;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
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
import com.nordeNix.utils.SharedPreferencesHelper;
import com.theartofdev.edmodo.cropper.CropImage;

import java.io.File;
import java.io.InputStream;
import java.util.List;

public class ProfileActivity extends AppCompatActivity {

    private EditText editUsername;
    private EditText editPass;
    private EditText editPhone;
    private EditText editEmail;
    private EditText editCompleteName;

    private ImageView profileImageView;

    static final String TAG = "Sample Racket Club";

    /**
     * Request codes for startActivityForResult; onActivityResult switches on them alongside
     * CropImage's own code and passes any other code to the superclass.
     */
    private static final int REQUEST_GALLERY = 0;
    private static final int REQUEST_CAMERA = 1;
    private static final int CROP_FROM_CAMERA = 2;
    /**
     * Source image for doCrop; the gallery branch sets it from the picked result, and the
     * REQUEST_CAMERA branch crops only when it is already non-null.
     */
    private Uri imageUri;

    /**
     * Set to true in onActivityResult once a new bitmap is shown; saveUser reads it to decide
     * whether a successful save is followed by an image upload.
     */
    private boolean imageChanged = false;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile_layout);

        editUsername = findViewById(R.id.txtUsername);
        // Fields start empty and are filled later by the asynchronous profile reply, so a failed
        // load leaves them blank.
        editUsername.setText("");
        editPass = findViewById(R.id.txtPassword);
        editPass.setText("");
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
                // Opens the menu registered just below, so a plain tap offers the same image
                // choices as a long press.
                v.showContextMenu();
            }
        });
        registerForContextMenu(profileImageView);

        Button saveButton = findViewById(R.id.btn_save);
        saveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Trimmed values are sent, so surrounding spaces never reach the server and a
                // field of only spaces counts as empty.
                String username = editUsername.getText().toString().trim();
                String pass = editPass.getText().toString().trim();
                String completeName = editCompleteName.getText().toString().trim();
                String email = editEmail.getText().toString().trim();
                String phone = editPhone.getText().toString().trim();

                // Only username and password are required here; name, email and phone may be saved
                // empty.
                if (username.length() == 0 || pass.length() == 0) {
                    Toast.makeText(ProfileActivity.this, R.string.error_edit_text, Toast.LENGTH_SHORT).show();
                } else {
                    saveUser(username, pass, completeName, email, phone);
                }
            }
        });

        // The stored credentials fetch the current profile; the handler runs after the request
        // finishes, once onCreate has already returned.
        LoginUtil.getInstance().getUserProfile(ProfileActivity.this,
                SharedPreferencesHelper.getInstance(getApplicationContext()).getUser(), SharedPreferencesHelper.getInstance(getApplicationContext()).getPass(),
                new Handler() {

                    @Override
                    public void handleMessage(Message msg) {

                        // obj is split before msg.what is tested, so the request must put a String
                        // in obj on every outcome, failures included.
                        String userProfile = (String) msg.obj;

                        // -1 keeps trailing empty fields, such as a phone saved empty.
                        String[] tokens = userProfile.split(";;", -1);

                        // A failed request, or a refusal such as "2", holds no profile.
                        if (msg.what == MyAsyncTask.EXCEPTION_ERROR || tokens.length < 5) {
                            showDialog(getString(R.string.registration_failed), "Error", false);
                            return;
                        }

                        // Fields map by position: 0 user, 1 password, 2 full name, 3 email, 4
                        // phone; any tokens past the fifth are ignored.
                        editUsername.setText(tokens[0]);
                        editPass.setText(tokens[1]);
                        editCompleteName.setText(tokens[2]);
                        editEmail.setText(tokens[3]);
                        editPhone.setText(tokens[4]);

                    }
                });

    }

    /**
     * Sends the edited profile and acts on the numeric reply in obj. Code 1 leads to the image
     * upload or to the login screen, 2 and 3 show failure dialogs, and EXCEPTION_ERROR shows the
     * generic failure. userName and pass are final so the handler can use them.
     */
    private void saveUser(final String userName, final String pass, String completeName, String email, String phone) {

        Handler handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                // Dismisses the managed dialog with id 0 before the reply is handled.
                removeDialog(0);
                if (msg.what == MyAsyncTask.ACCEPT_REQUEST) {

                    // obj must hold a decimal string here; Integer.valueOf throws
                    // NumberFormatException on anything else, an empty reply included.
                    int serverResponse = Integer.valueOf((String) msg.obj);

                    if (serverResponse == 1) {


                        // With a new picture, the password is stored and login started only after
                        // the upload is accepted, in sendProfileImage's handler.
                        if (imageChanged) {
                            sendProfileImage(userName, pass);
                        } else {
                            // Storing the new password before LoginActivity starts means later
                            // profile loads use the updated credentials.
                            SharedPreferencesHelper.getInstance(getApplicationContext()).setPass(pass);

                            Intent intent = new Intent(ProfileActivity.this, LoginActivity.class);
                            intent.putExtra("user", userName);
                            intent.putExtra("pass", pass);
                            startActivity(intent);

                            // finish removes this screen from the back stack, so Back from the
                            // login screen does not return to the old form.
                            finish();
                        }

                    }

                    // The checks are separate ifs on one value, so at most one matches; any other
                    // code, such as 0 or 4, leaves the form as it is with no dialog.
                    if (serverResponse == 2) {
                        showDialog(getString(R.string.registration_failed), "Error", false);
                    }

                    if (serverResponse == 3) {
                        showDialog(getString(R.string.registration_failed_user_exists), "Error", false);
                    }

                }

                // Checked apart from ACCEPT_REQUEST; a message with any other what value is
                // ignored.
                if (msg.what == MyAsyncTask.EXCEPTION_ERROR) {
                    Log.e("error gcm", "error");
                    showDialog(getString(R.string.registration_failed), "Error", false);
                }
            }

        };

        // The handler was built with the no-argument Handler constructor on the UI thread, so its
        // callbacks run there and may touch views.
        LoginUtil.getInstance().saveProfile(ProfileActivity.this, userName, pass, completeName, email, phone, handler);

    }


    /**
     * Uploads the bitmap shown in profileImageView. On acceptance it stores the password and opens
     * LoginActivity with both credentials, just as the no-image path in saveUser does. Only
     * userName goes with the upload; pass is kept for that follow-up.
     */
    private void sendProfileImage(final String userName, final String pass) {

        Handler imageHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                removeDialog(0);
                if (msg.what == MyAsyncTask.ACCEPT_REQUEST) {
                    SharedPreferencesHelper.getInstance(getApplicationContext()).setPass(pass);

                    Intent intent = new Intent(ProfileActivity.this, LoginActivity.class);
                    intent.putExtra("user", userName);
                    intent.putExtra("pass", pass);
                    startActivity(intent);

                    finish();
                }

                if (msg.what == MyAsyncTask.EXCEPTION_ERROR) {
                    Log.e("error gcm", "error");
                    showDialog(getString(R.string.registration_failed), "Error", false);
                }
            }

        };
        // The cast requires the view to hold a BitmapDrawable, which setImageBitmap in
        // onActivityResult installs.
        Bitmap image = ((BitmapDrawable) profileImageView.getDrawable()).getBitmap();
        LoginUtil.getInstance().sendProfileImage(this, userName, image, imageHandler);
    }

    /**
     * Shows an alert with the given title and message that only its OK button closes.
     */
    private void showDialog(String message, String title, boolean displayImage) {

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        // An empty listener is enough, because a positive button dismisses its dialog after the
        // click.
        dialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        dialogBuilder.setMessage(message).setTitle(title);
        // Back and outside taps do not close it, so OK is the only way out.
        dialogBuilder.setCancelable(false);

        AlertDialog dialog = dialogBuilder.create();
        dialog.show();
    }

    /**
     * Returns the bitmap's pixel buffer size in bytes; for example, 200×200 in ARGB_8888 gives
     * 200*200*4 = 160000.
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

        // Only the gallery item starts anything, yet every item returns true, so each selection is
        // consumed here.
        if (item.getItemId() == R.id.CtxImageGalery) {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_PICK);
            startActivityForResult(intent, REQUEST_GALLERY);
        }

        return true;
    }

    /**
     * Lets whatever app handles the intent read and write fileUri. Besides the flags added to the
     * intent, it grants both permissions by package name to each activity that resolves the intent
     * with MATCH_DEFAULT_ONLY.
     */
    public void giveCameraPermission(final AppCompatActivity appActivity, Intent intent, Uri fileUri)
    {
        //Garantiza el permiso de lectura y escritura
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        //Da permisos de lectura y escritura a las actividades que atienden el intent
        List<ResolveInfo> resInfoList = appActivity.getPackageManager()
                .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo resolveInfo : resInfoList)
        {
            String packageName = resolveInfo.activityInfo.packageName;
            appActivity.grantUriPermission(packageName, fileUri,
                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
    }

    /**
     * Returns a File named from the current time in milliseconds plus .jpg, for example 12345.jpg,
     * inside a folder named after the app. The folder is on external storage when isSDCard is true
     * and under the app's internal files dir otherwise. Only the folder is made; the image file
     * itself is not created, and two calls in the same millisecond yield the same name.
     */
    public File getFileToSavePhoto(final Context context)
    {
        String fileName = System.currentTimeMillis() + ".jpg";
        File path ;
        if(isSDCard())
        {
            path = new File(Environment.getExternalStorageDirectory(), context.getString(R.string.app_name));
            path.mkdirs();
            File imageFile = new File(path, fileName);
            Log.d("FileHelper", "Existe SD CARD. Path a guardar imagen: " + imageFile.getPath());
            return imageFile;
        }
        else
        {
            path = new File(context.getFilesDir(), context.getString(R.string.app_name));
            path.mkdirs();
            File imageFile = new File(path, fileName);
            Log.d("FileHelper", "NO Existe SD CARD. Path a guardar imagen: " + imageFile.getPath());
            return imageFile;
        }
    }

    /**
     * True only when the state is MEDIA_MOUNTED; a read-only mount or any other state gives false,
     * because both flags must be set.
     */
    private static boolean isSDCard()
    {
        //Verifica si tiene SDCard (o almacenamiento externo)
        boolean writeable = false;
        boolean readable = false;
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state))
        {
            // We can read and write the media
            writeable = true;
            readable = true;
        }
        else if ( Environment.MEDIA_MOUNTED_READ_ONLY.equals(state))
        {
            // We can only read the media
            writeable = false;
            readable = true;
        }
        //noinspection UnnecessaryLocalVariable
        boolean checkFlag = readable && writeable;
        return checkFlag;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Gallery and camera results both lead to doCrop, and the cropped image comes back under
        // CropImage's request code. Both the crop result and CROP_FROM_CAMERA put a bitmap in the
        // view and set imageChanged.
        switch (requestCode) {
            case REQUEST_GALLERY:
                if (resultCode == RESULT_OK) {
                    // The picked content URI is handed to CropImage as imageUri.
                    imageUri = data.getData();
                    doCrop();
                }
                break;
            case REQUEST_CAMERA:
                if (resultCode == RESULT_OK) {
                    // This branch reads nothing from data; it crops the URI held in imageUri.
                    if (imageUri != null)
                        doCrop();
                }
                break;
            case CROP_FROM_CAMERA:
                if (resultCode == RESULT_OK) {
                    // Takes the bitmap from the "data" extra; a result without extras changes
                    // nothing.
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        Bitmap photo = extras.getParcelable("data");
                        profileImageView.setImageBitmap(photo);

                        imageChanged = true;
                    }
                }
                break;
            case CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE:
                // The result is read before resultCode is tested, because both the success and
                // error branches use it.
                CropImage.ActivityResult result = CropImage.getActivityResult(data);
                if (resultCode == RESULT_OK)
                {
                    Uri resultUri = result.getUri();
                    try {
                        InputStream resolvedInputStream = getContentResolver().openInputStream(resultUri);
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // Decodes at full size (sample size 1) into 32-bit ARGB; for the 200×200
                        // size requested in doCrop that is 200*200*4 = 160000 bytes.
                        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                        options.inSampleSize = 1;
                        options.inScreenDensity = DisplayMetrics.DENSITY_LOW;

                        Bitmap selectedImage = BitmapFactory.decodeStream(resolvedInputStream, null, options);
                        // On any exception from opening or decoding, the catch only logs, leaving
                        // the previous picture and imageChanged unchanged.
                        resolvedInputStream.close();
                        profileImageView.setImageBitmap(selectedImage);
                        imageChanged = true; //Cambio la imagen => Se guarda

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
        // Opens the crop screen on imageUri with a fixed 1:1 frame (100:100) and requests a
        // 200×200 result; the outcome returns to onActivityResult under
        // CROP_IMAGE_ACTIVITY_REQUEST_CODE.
        CropImage.activity(imageUri).setAspectRatio(100,100).setFixAspectRatio(true).setRequestedSize(200, 200).start(this);
    }


}
