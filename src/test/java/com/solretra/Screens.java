package com.solretra;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.os.Looper;

import com.cyvira.app.MainActivity;

import java.time.Duration;
import java.util.concurrent.Callable;

/** Test support: reaching the screen a tab shows, and waiting for the app's worker threads. */
public final class Screens {

    private Screens() {
    }

    /** Starts the app from the launcher, with the host prepared, and returns the main screen. */
    public static MainActivity main() throws Exception {
        Host.prepare();
        return Launch.start(true);
    }

    /** The screen on top of the current tab's page. */
    public static Activity current(MainActivity main) {
        idle();
        return ((ActivityGroup) main.getCurrentActivity()).getCurrentActivity();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper, its clock going with real time, until the condition holds (work done
     * on the app's threads or posted with a delay), 20 s at most.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out waiting");
    }
}
