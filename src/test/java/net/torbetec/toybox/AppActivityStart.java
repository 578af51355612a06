/*
 * Launches AppActivity through create, start and resume, runs the work posted to the main thread,
 * then prints the activity class, its requested orientation and whether it reports being signed
 * in. It asserts nothing.
 */
package net.torbetec.toybox;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the game's activity under Robolectric and prints what came up:
 * {@code mvn -q test -Dtest=AppActivityStart}. Surefire's default patterns skip this class.
 */
@RunWith(RobolectricTestRunner.class)
public class AppActivityStart {
    @Test
    public void start() {
        final AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // Without idling, work posted during startup would not have run yet when the values are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Started " + activity.getClass().getName()
                + ", requested orientation " + activity.getRequestedOrientation()
                + ", signed in " + AppActivity.isSignedIn());
    }
}
