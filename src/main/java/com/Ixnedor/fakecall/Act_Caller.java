/*
 * Shows an incoming-call screen with the name and phone from the starting intent and the shared
 * picture file, and plays the device's default ringtone until the user acts. Accept stops the
 * ringtone, passes name and phone on to Act_Accept and closes this screen; decline and back stop
 * it and close. ringtonePlayer is the one resource these paths share, and onDestroy releases it on
 * any close that skipped them.
 */
package com.Ixnedor.fakecall;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.io.File;

public class Act_Caller extends AppCompatActivity {

    private TextView nameText,phoneText;
    private ImageView acceptButton,declineButton;
    /**
     * Null when create failed or after accept; a non-null value may already have been released by
     * decline or back.
     */
    private MediaPlayer ringtonePlayer;
    private ImageView contactImage;

    @Override
    public void onBackPressed() {
        // super only queues the finish, so the ringtone stops here before onDestroy runs.
        super.onBackPressed();
        if (ringtonePlayer != null) {
            ringtonePlayer.stop();
            ringtonePlayer.release();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_caller);

        nameText = (TextView) findViewById(R.id.tv_name);
        phoneText = (TextView) findViewById(R.id.tv_phone);

        nameText.setText(getIntent().getExtras().getString("name"));
        phoneText.setText(getIntent().getExtras().getString("phone"));


        // create returns a prepared player, so start can follow with no prepare call.
        ringtonePlayer = MediaPlayer.create(this, Settings.System.DEFAULT_RINGTONE_URI);

        // create returns null when the device has no usable default ringtone; the call then
        // comes silently.
        if (ringtonePlayer != null) {
            ringtonePlayer.start();
        }

        acceptButton = (ImageView) findViewById(R.id.img_accept);
        declineButton = (ImageView) findViewById(R.id.img_decline);
        contactImage = (ImageView) findViewById(R.id.in_img_contact);

        File file = new File(Environment.getExternalStorageDirectory(), "FACKCALLBG.jpg");

        Glide
                .with(getApplicationContext())
                .load(file)
                .placeholder(R.drawable.ic_unknown)
                .dontAnimate()
                .error(R.drawable.ic_unknown)
                .into(contactImage);

        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (ringtonePlayer != null) {
                    ringtonePlayer.stop();
                    ringtonePlayer.release();
                }

                // Clearing the field keeps onDestroy from releasing this player a second time.
                ringtonePlayer = null;


                Intent intent = new Intent(getApplicationContext(),Act_Accept.class);
                // Both extras are copied from this screen's intent, so Act_Accept shows the same
                // name and phone.
                intent.putExtra("name",getIntent().getExtras().getString("name"));
                intent.putExtra("phone",getIntent().getExtras().getString("phone"));
                // Act_Accept is started before finish, so this screen is gone from the back stack
                // and back from the call screen skips it.
                startActivity(intent);

                finish();

            }
        });

        declineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (ringtonePlayer != null) {
                    ringtonePlayer.stop();
                    ringtonePlayer.release();
                }
                // The field is left non-null here, so onDestroy calls release on this player once
                // more.
                finish();

            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A screen closed without accept, decline or back (by the system, or turned and made anew)
        // releases its ringtone here; release is allowed after an earlier release.
        if (ringtonePlayer != null) {
            ringtonePlayer.release();
        }
    }
}
