/*
 * Collects a name, phone number and delay, and sets a one-shot wall-clock alarm that broadcasts
 * them to FakeCallReciever after that many seconds. The delay comes from the custom seconds field
 * when it has text, otherwise from selectedDelay, which the radio group keeps in step. The focus
 * and check listeners clear one input when the other is used. Tapping the picture opens an image
 * picker told to write to FACKCALLBG.jpg, the file this screen and both call screens load with
 * Glide; the screen also loads a banner and an interstitial ad.
 */
package com.Ixnedor.fakecall;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.Ixnedor.fakecall.receiver.FakeCallReciever;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.analytics.FirebaseAnalytics;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.IOException;

public class Act_Schedule extends AppCompatActivity {

    private AdView adView;
    private Button callButton;
    private EditText nameInput;
    private EditText phoneInput;
    private EditText customSecInput;
    private RadioButton radio5Sec;
    private RadioButton radio10Sec;
    private RadioButton radio15Sec;
    private RadioGroup scheduleGroup;
    /**
     * Holds "5 sec", "10 sec" or "15 sec"; set to "5 sec" in onCreate and changed only by a radio
     * pick, so it keeps its last value after clearCheck.
     */
    private String selectedDelay;
    CircleImageView contactImage;
    AdRequest adRequest;
    FirebaseAnalytics analytics;
    InterstitialAd interstitialAd;


    /**
     * Called only after the click handler has checked that both fields are non-empty; name and
     * phone arrive trimmed.
     */
    private void scheduleFakeCall(String name, String phone) {

        Intent intent = new Intent(this, FakeCallReciever.class);
        intent.putExtra("name", name);
        intent.putExtra("phone", phone);

        // The request code is fixed, so every schedule maps to one PendingIntent and alarm.set
        // replaces an alarm that is still pending. FLAG_UPDATE_CURRENT puts the new name and phone
        // in it.
        final PendingIntent pIntent = PendingIntent.getBroadcast(getApplicationContext(), 1222222, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        final AlarmManager alarm = (AlarmManager) getSystemService(ALARM_SERVICE);


        // Any text in the custom field takes priority over the radio choice.
        if (!customSecInput.getText().toString().equalsIgnoreCase("") && customSecInput.getText() != null) {

            // parseInt accepts only a plain integer such as "30", which sets the alarm for now
            // plus 30,000 ms; other text throws NumberFormatException.
            int seconds = Integer.parseInt(customSecInput.getText().toString());
            // RTC_WAKEUP counts wall-clock time and wakes the device when the alarm is due.
            alarm.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (seconds * 1000), pIntent);

            Toast.makeText(this, "Fake call scheduled after " + seconds + " sec", Toast.LENGTH_LONG).show();

        } else {

            // selectedDelay only ever holds one of these three labels, so one branch always runs.
            if (selectedDelay.equalsIgnoreCase("5 sec")) {

                int seconds = 5;

                alarm.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (seconds * 1000), pIntent);

                Toast.makeText(this, "Fake call scheduled after " + seconds + " sec", Toast.LENGTH_LONG).show();

            } else if (selectedDelay.equalsIgnoreCase("10 sec")) {

                int seconds = 10;

                alarm.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (seconds * 1000), pIntent);

                Toast.makeText(this, "Fake call scheduled after " + seconds + " sec", Toast.LENGTH_LONG).show();

            } else if (selectedDelay.equalsIgnoreCase("15 sec")) {

                int seconds = 15;

                alarm.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (seconds * 1000), pIntent);

                Toast.makeText(this, "Fake call scheduled after " + seconds + " sec", Toast.LENGTH_LONG).show();

            }

        }


    }

    private void initViews() {

        analytics = FirebaseAnalytics.getInstance(this);

        radio5Sec = (RadioButton) findViewById(R.id.rb_5sec);
        radio10Sec = (RadioButton) findViewById(R.id.rb_10sec);
        radio15Sec = (RadioButton) findViewById(R.id.rb_15sec);
        scheduleGroup = (RadioGroup) findViewById(R.id.rd_schedule);
        nameInput = (EditText) findViewById(R.id.et_name);
        phoneInput = (EditText) findViewById(R.id.et_phone);
        customSecInput = (EditText) findViewById(R.id.et_custom_sec);
        callButton = (Button) findViewById(R.id.btn_call);
        contactImage = (CircleImageView) findViewById(R.id.img_contact);

        File file = new File(Environment.getExternalStorageDirectory(), "FACKCALLBG.jpg");

        Glide
                .with(getApplicationContext())
                .load(file)
                .placeholder(R.drawable.ic_unknown)
                .dontAnimate()
                .error(R.drawable.ic_contact_default)
                .into(contactImage);


        callButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The emptiness check uses the untrimmed text, so a field of only spaces passes
                // and reaches scheduleFakeCall as an empty string.
                if (nameInput.getText().toString().equalsIgnoreCase("") || phoneInput.getText().toString().equalsIgnoreCase("")) {

                    Toast.makeText(getApplicationContext(), "Please enter name and phone number", Toast.LENGTH_SHORT).show();

                } else {

                    scheduleFakeCall(nameInput.getText().toString().trim(),phoneInput.getText().toString().trim());

                }

            }
        });

        scheduleGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // Picking a radio empties the custom field, so scheduleFakeCall falls through to
                // selectedDelay. clearCheck (View.NO_ID) keeps the custom seconds being entered.
                if (checkedId != View.NO_ID) {
                    customSecInput.setText("");
                }

                // clearCheck reports View.NO_ID, which matches none of these, so selectedDelay
                // keeps its previous value.
                if (checkedId == R.id.rb_5sec) {
                    selectedDelay = "5 sec";
                } else if (checkedId == R.id.rb_10sec) {
                    selectedDelay = "10 sec";
                } else if (checkedId == R.id.rb_15sec) {
                    selectedDelay = "15 sec";
                }

            }

        });


        customSecInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Entering the custom field unchecks the radios; leaving it empty checks the 5 sec
                // radio, whose listener then sets selectedDelay to "5 sec".
                if (hasFocus) {

                    scheduleGroup.clearCheck();

                } else {

                    if (!customSecInput.getText().toString().equalsIgnoreCase("") && customSecInput.getText() != null) {

                        scheduleGroup.clearCheck();

                    } else {

                        radio5Sec.setChecked(true);

                    }
                }
            }
        });

        contactImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The screen size in pixels is passed to the picker as the requested output size.
                Display display = getWindowManager().getDefaultDisplay();
                int width = display.getWidth();
                int height = display.getHeight();

                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

                intent.setType("image/*");
                intent.putExtra("crop", "true");
                intent.putExtra("scale", true);
                intent.putExtra("outputX", width);
                intent.putExtra("outputY", height);
                intent.putExtra("aspectX", 15);
                intent.putExtra("aspectY", 13);
                intent.putExtra("noFaceDetection", true);
                // getOutputUri returns null when external storage is not mounted, so the picker
                // then gets no output file.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, getOutputUri());
                intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
                startActivityForResult(intent, 0);
            }
        });

        adView = (AdView) findViewById(R.id.adView);
        // The test device id from resources marks that device to receive test ads.
        adRequest = new AdRequest.Builder()
                .addTestDevice(getResources().getString(R.string.test_device_id))
                .build();

        adView.loadAd(adRequest);

        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();

                // The banner is made visible only once an ad has loaded.
                adView.setVisibility(View.VISIBLE);

            }
        });


        // A fresh request is built for the interstitial rather than reusing the banner's.
        adRequest = new AdRequest.Builder()
                .addTestDevice(getResources().getString(R.string.test_device_id))
                .build();

        interstitialAd = new InterstitialAd(getApplicationContext());
        interstitialAd.setAdUnitId(getResources().getString(R.string.ad_interstitial));
        interstitialAd.loadAd(adRequest);


        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // The interstitial is shown as soon as it loads, with no user action needed.
                interstitialAd.show();
            }
        });

    }

    private Uri getOutputUri() {
        File file = createImageFile();
        return file != null ? Uri.fromFile(file) : null;
    }

    /**
     * Returns null only when external storage is not mounted. Otherwise it returns the shared file
     * even if createNewFile threw, since the exception is dropped; createNewFile leaves an
     * existing file unchanged.
     */
    private File createImageFile() {
        File imageFile = null;
        if (isStorageMounted()) {
            imageFile = new File(Environment.getExternalStorageDirectory(), "FACKCALLBG.jpg");
            try {
                imageFile.createNewFile();
            } catch (IOException e) {
            }
        }
        return imageFile;
    }

    private boolean isStorageMounted() {
        // Only MEDIA_MOUNTED counts; a read-only mount makes this return false.
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode == RESULT_OK) {
            if (resultCode == RESULT_OK
                    && requestCode == 0 && data != null) {
                // Makes sure the file exists before decoding; an existing picture is left as it
                // is.
                createImageFile();

                String imagePath = Environment
                        .getExternalStorageDirectory() + "/FACKCALLBG.jpg";

                System.out.println("path " + imagePath);

                // decodeFile returns null when the file is empty or cannot be decoded, and
                // setImageBitmap(null) then clears the picture.
                Bitmap bmp = BitmapFactory.decodeFile(imagePath);

                contactImage.setImageBitmap(bmp);
            }

        }

    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.schedule_fake_call);

        initViews();

        // Default used until a radio pick or custom seconds replace it.
        selectedDelay = "5 sec";


    }
}
