/*
 * Drives the ringing screen Act_Caller and the answered screen Act_Accept under Robolectric, using
 * one shared caller intent. Each ringing test builds Act_Caller through full setup. It then reads
 * its ringtone player by reflection to check the shadow player's state after accept, decline, back
 * or destroy. The answered-call test steps the main looper one task at a time while moving the
 * shadow clock, because the call timer keeps reposting itself.
 */
package com.Ixnedor.fakecall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.time.Duration;

/** The ringing screen and the answered call. */
@RunWith(RobolectricTestRunner.class)
public class CallTest {

    /**
     * Both screens get these extras, and every name and phone assertion compares against them.
     */
    private final Intent call = new Intent().putExtra("name", "Alice").putExtra("phone", "555-0100");

    @Before
    public void deviceHasARingtone() {
        // Registers the default ringtone URI with a 30000 ms duration and no preparation delay,
        // because Robolectric's shadow player needs media info or an exception for a data source
        // before it can be given that source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                Settings.System.DEFAULT_RINGTONE_URI), new ShadowMediaPlayer.MediaInfo(30000, 0));
    }

    private Act_Caller ringing() {
        // setup runs create, start, postCreate, resume and visible, so the returned screen is
        // fully up and ringing.
        return Robolectric.buildActivity(Act_Caller.class, call).setup().get();
    }

    private static MediaPlayer ringtone(Act_Caller caller) {
        // Reads the activity's field by this exact name, so renaming ringtonePlayer breaks every
        // ringtone check here.
        return ReflectionHelpers.getField(caller, "ringtonePlayer");
    }

    private static void assertCaller(Activity screen) {
        assertEquals("Alice", ((TextView) screen.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("555-0100", ((TextView) screen.findViewById(R.id.tv_phone)).getText().toString());
    }

    @Test
    public void acceptStopsTheRingtoneAndAnswers() {
        Act_Caller caller = ringing();
        assertCaller(caller);
        MediaPlayer player = ringtone(caller);
        // STARTED shows playback began. After accept the same player must reach END, the state the
        // shadow enters once the player is released.
        assertEquals(State.STARTED, shadowOf(player).getState());

        caller.findViewById(R.id.img_accept).performClick();
        assertEquals(State.END, shadowOf(player).getState());
        // The answered screen must receive the caller's extras unchanged, and the ringing screen
        // must finish.
        Intent answered = shadowOf(caller).getNextStartedActivity();
        assertEquals(Act_Accept.class.getName(), answered.getComponent().getClassName());
        assertEquals("Alice", answered.getStringExtra("name"));
        assertEquals("555-0100", answered.getStringExtra("phone"));
        assertTrue(caller.isFinishing());
    }

    @Test
    public void ringsSilentlyWithoutARingtone() {
        // Registers a failure for the same URI, so loading the ringtone throws.
        ShadowMediaPlayer.addException(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                Settings.System.DEFAULT_RINGTONE_URI), new IOException("no default ringtone"));
        // Even with no sound, the screen must come up, show the caller and still answer.
        Act_Caller caller = ringing();
        assertCaller(caller);
        caller.findViewById(R.id.img_accept).performClick();
        assertEquals(Act_Accept.class.getName(), shadowOf(caller).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void declineBackAndClosingStopTheRingtone() {
        Act_Caller declined = ringing();
        declined.findViewById(R.id.img_decline).performClick();
        assertEquals(State.END, shadowOf(ringtone(declined)).getState());
        assertTrue(declined.isFinishing());
        // Unlike accept, declining starts no other screen.
        assertNull(shadowOf(declined).getNextStartedActivity());

        Act_Caller back = ringing();
        back.onBackPressed();
        assertEquals(State.END, shadowOf(ringtone(back)).getState());
        assertTrue(back.isFinishing());

        ActivityController<Act_Caller> closed = Robolectric.buildActivity(Act_Caller.class, call).setup();
        // Closing through the lifecycle alone, with no button pressed, must still release the
        // player.
        closed.pause().stop().destroy();
        assertEquals(State.END, shadowOf(ringtone(closed.get())).getState());
    }

    /** Other queued tasks may run before the timer's, so a few are stepped. */
    private static void assertTimerShows(String expected, TextView timer, ShadowLooper looper) {
        // The loop is bounded at ten steps; if the text never matches, the assertion reports the
        // last text shown.
        for (int i = 0; i < 10 && !timer.getText().toString().equals(expected); i++) {
            looper.runOneTask();
        }
        assertEquals(expected, timer.getText().toString());
    }

    @Test
    public void answeredCallCountsUntilEndCall() {
        // The timer reposts itself at once, so the main looper is stepped a task at a time.
        Act_Accept answer = Robolectric.buildActivity(Act_Accept.class, call)
                .create().start().postCreate(null).resume().get();
        assertCaller(answer);
        TextView timer = (TextView) answer.findViewById(R.id.tv_timer);
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        assertTimerShows("00:00", timer, looper);
        // 65 seconds is one minute and five seconds, so the next tick should show 01:05.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(65));
        assertTimerShows("01:05", timer, looper);

        answer.findViewById(R.id.btn_end_call).performClick();
        assertTrue(answer.isFinishing());
        // After End call, a further 10 seconds pass. A tick still reposting would keep the looper
        // busy and move the text to 01:15.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(10));
        for (int i = 0; i < 10 && !looper.isIdle(); i++) {
            looper.runOneTask();
        }
        assertTrue(looper.isIdle());
        assertEquals("01:05", timer.getText().toString());

        // Back closes the screen without End call; the timer stops with it.
        ActivityController<Act_Accept> back = Robolectric.buildActivity(Act_Accept.class, call)
                .create().start().postCreate(null).resume();
        back.get().onBackPressed();
        back.pause().stop().destroy();
        // Back followed by destroy must leave no reposting tick, so the looper drains to idle.
        for (int i = 0; i < 10 && !looper.isIdle(); i++) {
            looper.runOneTask();
        }
        assertTrue(looper.isIdle());
    }
}
