/*
 * Drives the scheduling form Act_Schedule and the alarm path to the ringing screen, under
 * Robolectric. The Call button is checked through the shadow AlarmManager and the latest toast.
 * The delay choice is checked through the custom-seconds field and the radio group, and the
 * contact picture through a pick intent and a JPEG written to shared storage. The last two tests
 * fire alarms directly, then advance the main looper and change the shadow phone state to see
 * when, and whether, Act_Caller starts.
 */
package com.Ixnedor.fakecall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.Ixnedor.fakecall.receiver.FakeCallReciever;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;

import javax.imageio.ImageIO;

/** The form schedules the call, picks the picture, and the alarm brings the call. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {

    /**
     * Started ringing screens are recorded on the application, so assertRings reads them from
     * here, not from the form.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);

    private Act_Schedule form() {
        return Robolectric.buildActivity(Act_Schedule.class).setup().get();
    }

    private void fill(Act_Schedule form, String name, String phone) {
        ((EditText) form.findViewById(R.id.et_name)).setText(name);
        ((EditText) form.findViewById(R.id.et_phone)).setText(phone);
    }

    /** Clicks Call and returns the alarm's delay in seconds, checking the toast that tells it. */
    private long call(Act_Schedule form) {
        // The time is taken before the click, so the difference includes the click's own time.
        // Rounding removes that: a trigger 5004 ms later gives 5.004, which rounds to 5.
        long before = System.currentTimeMillis();
        form.findViewById(R.id.btn_call).performClick();
        // peek leaves the alarm queued, so callers can still take it with getNextScheduledAlarm or
        // fire it.
        ScheduledAlarm alarm = shadowOf(alarmManager).peekNextScheduledAlarm();
        long sec = Math.round((alarm.getTriggerAtMs() - before) / 1000.0);
        // The toast must name the same rounded delay as the scheduled alarm.
        assertEquals("Fake call scheduled after " + sec + " sec", ShadowToast.getTextOfLatestToast());
        return sec;
    }

    @Test
    public void callSetsAnAlarmThatBroadcastsToTheReceiver() {
        Act_Schedule form = form();
        // The ads load through the stand-ins, which load nothing, so the banner stays hidden.
        assertEquals(View.GONE, form.findViewById(R.id.adView).getVisibility());
        fill(form, "Alice", "555-0100");

        // With no delay chosen, the form schedules 5 seconds ahead.
        assertEquals(5, call(form));
        ScheduledAlarm alarm = shadowOf(alarmManager).getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        // The alarm must be a broadcast to FakeCallReciever carrying the entered name and phone.
        Intent broadcast = shadowOf(alarm.operation).getSavedIntent();
        assertTrue(shadowOf(alarm.operation).isBroadcastIntent());
        assertEquals(FakeCallReciever.class.getName(), broadcast.getComponent().getClassName());
        assertEquals("Alice", broadcast.getStringExtra("name"));
        assertEquals("555-0100", broadcast.getStringExtra("phone"));
    }

    @Test
    public void delayComesFromCustomSecondsBeforeTheRadios() {
        Act_Schedule form = form();
        fill(form, "Alice", "555-0100");
        EditText custom = (EditText) form.findViewById(R.id.et_custom_sec);
        RadioGroup radios = (RadioGroup) form.findViewById(R.id.rd_schedule);

        custom.requestFocus();
        // Focusing the custom field clears the radios; -1 means none is checked.
        assertEquals(-1, radios.getCheckedRadioButtonId());
        custom.setText("30");
        assertEquals(30, call(form));
        // Leaving the field with seconds in it keeps them, and the radios stay clear.
        form.findViewById(R.id.et_name).requestFocus();
        assertEquals("30", custom.getText().toString());
        assertEquals(-1, radios.getCheckedRadioButtonId());

        // Clicking a radio empties the custom field, so the 10 second radio sets the delay.
        form.findViewById(R.id.rb_10sec).performClick();
        assertEquals("", custom.getText().toString());
        assertEquals(10, call(form));

        custom.requestFocus();
        // Leaving the custom field empty checks the 5 second radio again, and the delay returns to
        // 5.
        form.findViewById(R.id.et_name).requestFocus();
        assertEquals(R.id.rb_5sec, radios.getCheckedRadioButtonId());
        assertEquals(5, call(form));
    }

    @Test
    public void emptyNameOrNumberSetsNoAlarm() {
        Act_Schedule form = form();
        // An empty phone, then an empty name, are each rejected separately. That gives two warning
        // toasts and no alarm.
        fill(form, "Alice", "");
        form.findViewById(R.id.btn_call).performClick();
        fill(form, "", "555-0100");
        form.findViewById(R.id.btn_call).performClick();

        assertEquals("Please enter name and phone number", ShadowToast.getTextOfLatestToast());
        assertEquals(2, ShadowToast.shownToastCount());
        assertNull(shadowOf(alarmManager).peekNextScheduledAlarm());
    }

    @Test
    public void pickedPictureIsShownFromTheSharedFile() throws Exception {
        // The picture file is under external storage, so the shadow must report it mounted before
        // the form is built.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Act_Schedule form = form();
        ImageView contact = (ImageView) form.findViewById(R.id.img_contact);
        // Glide finds no picture yet and shows the pick control's default.
        for (int i = 0; i < 100 && shadowOf(contact.getDrawable()).getCreatedFromResId() != R.drawable.ic_contact_default; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(R.drawable.ic_contact_default, shadowOf(contact.getDrawable()).getCreatedFromResId());

        contact.performClick();
        Intent pick = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The pick intent must ask for output into this file, and the form has already created the
        // file.
        File file = new File(Environment.getExternalStorageDirectory(), "FACKCALLBG.jpg");
        assertEquals(Uri.fromFile(file), pick.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        assertTrue(file.exists());

        // The picker writes the cropped JPEG into the file, then answers.
        ImageIO.write(new BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB), "jpg", file);
        // With RESULT_OK the picture must show at 30 by 20, the size just written, proving it came
        // from the file and not the default.
        shadowOf(form).receiveResult(pick, Act_Schedule.RESULT_OK, new Intent());
        Bitmap shown = ((BitmapDrawable) contact.getDrawable()).getBitmap();
        assertEquals(30, shown.getWidth());
        assertEquals(20, shown.getHeight());
    }

    /** Schedules a call and lets its alarm fire. */
    private void callComes(Act_Schedule form, String name, String phone) {
        fill(form, name, phone);
        form.findViewById(R.id.btn_call).performClick();
        shadowOf(alarmManager).fireAlarm(shadowOf(alarmManager).peekNextScheduledAlarm());
    }

    private void assertRings(String name) {
        // The second null check proves the ringing screen started only once.
        Intent ringing = shadowOf(app).getNextStartedActivity();
        assertEquals(Act_Caller.class.getName(), ringing.getComponent().getClassName());
        assertEquals(name, ringing.getStringExtra("name"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void firedAlarmRingsOnceWithTheScheduledCaller() {
        Act_Schedule form = form();
        fill(form, "Alice", "555-0100");
        // This first alarm, for Alice, is never fired; Bob's schedule replaces it.
        form.findViewById(R.id.btn_call).performClick();
        // A second schedule replaces the pending one, with its own caller.
        callComes(form, "Bob", "555-0199");
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // Nothing starts within 2900 ms; 100 ms more, 3000 ms in all, brings Bob's ringing screen.
        main.idleFor(Duration.ofMillis(2900));
        assertNull(shadowOf(app).getNextStartedActivity());
        main.idleFor(Duration.ofMillis(100));
        assertRings("Bob");

        // A real call that rings and ends afterwards brings no second fake call.
        ShadowTelephonyManager phone = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
        // A real call ringing and then going idle must not start another fake call within 5
        // seconds.
        phone.setCallState(TelephonyManager.CALL_STATE_RINGING);
        phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
        main.idleFor(Duration.ofSeconds(5));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void offHookWaitsAndRingsTheLatestCallWhenIdle() {
        ShadowTelephonyManager phone = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
        // The phone is off hook when both alarms fire, so nothing may ring yet; only the off-hook
        // toast shows.
        phone.setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        Act_Schedule form = form();
        callComes(form, "Alice", "555-0100");
        callComes(form, "Bob", "555-0199");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("Phone state Off hook", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());

        // Going idle lets the held call ring within 3 seconds, only once and with the latest
        // caller, Bob.
        phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertRings("Bob");
    }
}
