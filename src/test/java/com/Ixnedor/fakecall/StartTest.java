/*
 * Checks that the manifest's launch intent opens MainActivity and that its Start button opens the
 * scheduling form.
 */
package com.Ixnedor.fakecall;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The launcher intent, resolved from the manifest, opens MainActivity; Start opens Act_Schedule. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherOpensMainActivityWhoseStartOpensTheForm() {
        // This intent is resolved from the manifest's launcher entry, so the check fails if
        // MainActivity loses it.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.Ixnedor.fakecall");
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        main.findViewById(R.id.btn_start).performClick();

        // Only the started intent is checked; Act_Schedule itself is never built here.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(Act_Schedule.class.getName(), next.getComponent().getClassName());
    }
}
