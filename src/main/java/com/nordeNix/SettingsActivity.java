/*
 * Lets the user open ProfileActivity or choose the notification sound, storing the choice through
 * SharedPreferencesHelper.setSound. The club-sound button stores "-" at once. The other button
 * starts the system ringtone picker, whose answer comes back through onActivityResult, which turns
 * the picked Uri into the stored string. The request code REQUEST_SOUND ties the picker request to
 * that result.
 */
package com.nordeNix;

import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.nordeNix.utils.SharedPreferencesHelper;

/**
 * Settings reached from the main screen: the user's profile and the sound of the push
 * notifications, kept by SharedPreferencesHelper.setSound ("-" the app's padel sound, a sound URI,
 * or "" for silence).
 */
public class SettingsActivity extends AppCompatActivity {

    /**
     * Request code passed to the ringtone picker and checked in onActivityResult to tell its
     * answer from any other result.
     */
    private static final int REQUEST_SOUND = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_layout);

        findViewById(R.id.btnPerfil).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SettingsActivity.this, ProfileActivity.class));
            }
        });

        findViewById(R.id.btnSonidoClub).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferencesHelper.getInstance(getApplicationContext()).setSound("-");
            }
        });

        findViewById(R.id.btnSonidoNotificacion).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
                // Only notification sounds are listed, and the silent entry is offered too;
                // choosing it comes back with no Uri, which onActivityResult stores as the empty
                // string.
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, true);
                startActivityForResult(intent, REQUEST_SOUND);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker or a result for another request goes to the superclass and leaves the
        // stored sound as it was.
        if (requestCode == REQUEST_SOUND && resultCode == RESULT_OK) {
            // The picker gives no Uri when silence is picked.
            Uri sound = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
            SharedPreferencesHelper.getInstance(getApplicationContext()).setSound(sound == null ? "" : sound.toString());
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
