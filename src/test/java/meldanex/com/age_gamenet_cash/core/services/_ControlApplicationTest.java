/*
 * Drives the Application's idle watchdog. The test takes the Waiter thread from the app by
 * reflection, moves Robolectric's main-looper clock forward and dispatches a touch, then wakes the
 * watchdog so it checks the clock at once. A touch at 40 s keeps the app open at 80 s; 30 s later,
 * 70 s after the touch, ExitActivity is started.
 */
package meldanex.com.age_gamenet_cash.core.services;

import meldanex.com.age_gamenet_cash.Activities.Tester;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Idle exit: the manifest Application's watchdog closes the app after a minute without a touch. Its clock is Robolectric's (instrumented package). */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "meldanex.com.age_gamenet_cash.core.services")
public class _ControlApplicationTest {

    @Test
    public void nessunaUscitaSeToccatoUscitaDopoUnMinutoSenzaTocchi() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity schermo = Robolectric.buildActivity(Tester.class).setup().get();
        // Private field read by its name; renaming it in the Application breaks the test here.
        Waiter waiter = ReflectionHelpers.getField(app, "waiter");

        ShadowLooper.idleMainLooper(40, TimeUnit.SECONDS);
        // An ACTION_DOWN sent through the decor view, the route a real tap takes, resets the idle
        // time.
        schermo.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        ShadowLooper.idleMainLooper(40, TimeUnit.SECONDS);
        sveglia(waiter);
        // Only 40 s have passed since the touch, under the one-minute limit.
        assertNull(shadowOf(app).getNextStartedActivity());

        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        sveglia(waiter);
        Intent uscita = shadowOf(app).getNextStartedActivity();
        assertEquals(ExitActivity.class.getName(), uscita.getComponent().getClassName());
    }

    /** Cuts the watchdog's 30 s sleep twice (it measures before sleeping, checks after), then runs the main looper. */
    private static void sveglia(Waiter waiter) throws Exception {
        for (int i = 0; i < 2; i++) {
            waiter.forceInterrupt();
            // Spins until the thread has consumed the interrupt and is back in its timed sleep, so
            // the next interrupt lands in a fresh sleep. The isAlive check ends the wait if the
            // thread has finished.
            while (waiter.isInterrupted() || (waiter.getState() != Thread.State.TIMED_WAITING && waiter.isAlive()))
                Thread.sleep(10);
        }
        // Runs what the watchdog posted to the main thread, such as starting ExitActivity, before
        // the caller inspects the started activities.
        ShadowLooper.idleMainLooper();
    }
}
