/*
 * Drives an app start under Robolectric with native graphics. start builds the splash from a
 * launcher intent, clicks a button on any dialog that is showing, and runs the main looper until
 * the splash starts its next activity, which it builds as the main screen. Screens.main reuses it.
 * The test then lists the visible texts and renders the window to a PNG.
 */
package com.solretra;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvira.app.MainActivity;
import com.cyvira.app.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: run as `mvn -q test -Dtest=Launch`. It does the host's part (the device's providers,
 * mounted storage), sends the launcher intent, agrees to the first-use dialog, waits out the
 * splash, then prints the texts on the main screen and writes it to target/launch.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    @Test
    public void start() throws Exception {
        Host.prepare();
        MainActivity main = start(true);
        View screen = main.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collectTexts(screen, texts);
        System.out.println("Main screen texts:\n" + texts);
        // The launch.png system property overrides the output path; the default is relative to the
        // working directory.
        File png = new File(System.getProperty("launch.png", "target/launch.png"));
        writePng(screen, png);
        System.out.println("Screen written to " + png.getAbsolutePath());
    }

    /** Sends the launcher intent, answers the first-use dialog and returns the main screen. */
    public static MainActivity start(boolean agree) throws InterruptedException {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.solretra", SplashActivity.class.getName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        // The newest dialog is taken as the first-use one. When none is showing, nothing is
        // clicked; otherwise agree picks the positive or the negative button.
        AlertDialog disclaimer = (AlertDialog) ShadowDialog.getLatestDialog();
        if (disclaimer != null && disclaimer.isShowing()) {
            disclaimer.getButton(agree ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
        }
        Intent next = null;
        // Up to 100 rounds of 50 ms, about 5 s in all: the sleep lets the app's threads post, and
        // idle runs what is due. Null comes back if the splash finishes or time runs out without
        // starting an activity.
        for (int i = 0; i < 100 && next == null && !splash.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(splash).getNextStartedActivity();
        }
        if (next == null) {
            return null;
        }
        // setup takes the main screen through create, start and resume; the idle after it runs
        // work those callbacks posted.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    static void collectTexts(View v, StringBuilder out) {
        // An INVISIBLE or GONE view is skipped with its whole subtree; texts come out depth first,
        // one per line.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collectTexts(g.getChildAt(i), out);
            }
        }
    }

    static void writePng(View root, File file) throws Exception {
        // EXACTLY specs force the root to 480 by 800 whatever its own params say. Measure and
        // layout must run before draw, or the tree has no size.
        int w = 480, h = 800;
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
