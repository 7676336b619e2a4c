/*
 * Shows an in-call screen with the name and phone extras from the starting intent, a picture from
 * a file on external storage, and an elapsed-time counter. The counter starts in onCreate and
 * stops when End call is tapped or the screen is destroyed. It is a runnable on the main-thread
 * handler that reposts itself and reads uptime against startTime.
 */
package com.Ixnedor.fakecall;

import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.io.File;

public class Act_Accept extends AppCompatActivity {

    private ImageView endCallButton;
    private TextView timerText;
    private ImageView contactImage;
    private TextView nameText;
    private TextView phoneText;

    /**
     * Uptime in milliseconds taken in onCreate; each tick measures from here.
     */
    private long startTime = 0;

    private Handler handler = new Handler();


    private long sessionTime = 0L;
    /**
     * Stays 0 until End call adds the session to it, so while the screen runs totalTime equals
     * sessionTime.
     */
    private long accumulatedTime = 0L;
    private long totalTime = 0L;

    private Runnable timerRunnable = new Runnable() {

        @Override
        public void run() {
            sessionTime = SystemClock.uptimeMillis() - startTime;
            totalTime = accumulatedTime + sessionTime;
            // Example: totalTime 125,400 ms gives secs 125, then mins 2 and secs 5, shown as
            // "02:05"; %02d only pads, so 100 minutes shows three digits.
            int secs = (int) (totalTime / 1000);
            int mins = secs / 60;
            secs = secs % 60;
            timerText.setText("" + String.format("%02d", mins) + ":"
                    + String.format("%02d", secs));
            // A zero delay queues the next tick at once, so the text refreshes as often as the
            // main looper allows until removeCallbacks runs.
            handler.postDelayed(this, 0);
        }
    };


    private void initViews() {
        endCallButton = (ImageView) findViewById(R.id.btn_end_call);
        nameText = (TextView) findViewById(R.id.tv_name);
        phoneText = (TextView) findViewById(R.id.tv_phone);
        timerText = (TextView) findViewById(R.id.tv_timer);

        contactImage = (ImageView) findViewById(R.id.in_img_contact);

        // Act_Schedule has its image picker write to this same file; Glide shows ic_unknown while
        // loading and when the file is missing or unreadable.
        File file = new File(Environment.getExternalStorageDirectory(), "FACKCALLBG.jpg");

        Glide
                .with(getApplicationContext())
                .load(file)
                .placeholder(R.drawable.ic_unknown)
                .dontAnimate()
                .error(R.drawable.ic_unknown)
                .into(contactImage);


        endCallButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                accumulatedTime = accumulatedTime + sessionTime;
                handler.removeCallbacks(timerRunnable);
                finish();

            }
        });

        // getExtras() must be non-null here, so the starting intent has to carry the name and
        // phone extras.
        nameText.setText(getIntent().getExtras().getString("name"));
        phoneText.setText(getIntent().getExtras().getString("phone"));

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.answer);

        initViews();


        startTime = SystemClock.uptimeMillis();
        handler.postDelayed(timerRunnable, 0);


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Back closes the screen without End call, so the updates stop here too.
        handler.removeCallbacks(timerRunnable);
    }
}
