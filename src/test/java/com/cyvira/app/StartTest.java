/*
 * Follows the app from launch: the launcher path to the three tabs, with counts read from seeded
 * SMS and call rows; the exit menu; the back key; and the splash screen's two outcomes. Each test
 * builds its own screens through Screens or Robolectric, and tearDown calls Host.finish. The
 * splash relaunch goes through ActivityTaskManager, so RecordingTaskManager, installed by @Config
 * for that one test only, keeps the intent the system call receives.
 */
package com.cyvira.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityTaskManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.IActivityTaskManager;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.CallLog;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.TabWidget;
import android.widget.TextView;

import com.cyvira.tabs.views.GeneralView;
import com.cyvira.tabs.views.MoreHelp;
import com.cyvira.tabs.views.MoreView;
import com.cyvira.tabs.views.YyTabPage;
import com.cyvira.tabs.views.manabackup;
import com.solretra.Host;
import com.solretra.R;
import com.solretra.Screens;
import com.solretra.stubs.DeviceProvider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;

/** The start: from the launcher to the main screen's tabs, and the ways out of it. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @After
    public void tearDown() throws Exception {
        Host.finish();
    }

    /**
     * Reads a TextView child of a row, such as a tab's title or a count line.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void launcherOpensTabsWithLocalCountsAndSecondTab() throws Exception {
        // Registers DeviceProvider so the SMS and call-log inserts below land in a provider that
        // the app's counts can query.
        Robolectric.setupContentProvider(DeviceProvider.class, DeviceProvider.AUTHORITIES);
        for (int i = 0; i < 2; i++) {
            // Two messages that differ in address, date and body, so both are counted.
            ContentValues sms = new ContentValues();
            sms.put("address", "1380013800" + i);
            sms.put("date", 1300000000000L + i);
            sms.put("body", "hello " + i);
            sms.put("type", 1);
            sms.put("read", 1);
            sms.put("thread_id", 1);
            sms.put("mode", "0");
            RuntimeEnvironment.getApplication().getContentResolver().insert(Uri.parse("content://sms"), sms);
        }
        ContentValues call = new ContentValues();
        call.put(CallLog.Calls.NUMBER, "10086");
        call.put(CallLog.Calls.DATE, 1300000000000L);
        call.put(CallLog.Calls.DURATION, 30);
        call.put(CallLog.Calls.TYPE, CallLog.Calls.INCOMING_TYPE);
        RuntimeEnvironment.getApplication().getContentResolver().insert(CallLog.Calls.CONTENT_URI, call);

        // Screens.main takes the launcher path to the main screen.
        MainActivity main = Screens.main();
        TabWidget tabs = main.getTabHost().getTabWidget();
        assertEquals(3, tabs.getTabCount());
        String[] titles = { main.getString(R.string.tab_general), main.getString(R.string.tab_setting),
                main.getString(R.string.tab_more) };
        for (int i = 0; i < 3; i++) {
            assertEquals(titles[i], text(tabs.getChildTabViewAt(i), R.id.title));
        }
        Activity general = Screens.current(main);
        assertTrue(general instanceof GeneralView);
        String local = main.getString(R.string.local_count);
        // Each count is the local_count text followed by the number and ")", so two messages give
        // local + "2)"; no contacts were inserted, hence the 0 below.
        assertEquals(local + "2)", text(general.findViewById(R.id.itm_sms), R.id.local_count));
        assertEquals(local + "1)", text(general.findViewById(R.id.itm_calls), R.id.local_count));
        assertEquals(local + "0)", text(general.findViewById(R.id.itm_contact), R.id.local_count));

        // Clicking the second tab's view switches the tab and brings up the backup manager screen.
        tabs.getChildTabViewAt(1).performClick();
        assertEquals(1, main.getTabHost().getCurrentTab());
        assertTrue(Screens.current(main) instanceof manabackup);
        assertTrue(tabs.getChildTabViewAt(1).isSelected());
    }

    @Test
    public void exitFromTheMenuFinishesTheMainScreen() throws Exception {
        MainActivity main = Screens.main();
        YyTabPage page = (YyTabPage) main.getCurrentActivity();
        ShadowActivity pageShadow = Shadow.extract(page);
        YYApplication app = (YYApplication) main.getApplication();
        // Kept to check, after the confirmed exit, that the application holds a different user
        // object.
        Object user = app.getUser_2();
        // Menu key down and up on the main screen build the current page's options menu, in which
        // item id 3 is the exit entry.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        Menu menu = pageShadow.getOptionsMenu();
        assertEquals(main.getString(R.string.exitm), menu.findItem(3).getTitle().toString());

        pageShadow.clickMenuItem(3);
        Dialog exit = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.exit), ((TextView) exit.findViewById(R.id.dialog_title)).getText().toString());
        // The negative button removes the exit dialog, so it is gone from the page's dialogs and
        // nothing finishes.
        exit.findViewById(R.id.dialog_negative).performClick();
        assertFalse(exit.isShowing()); // removeDialog closes it
        assertNull(pageShadow.getDialogById(YyTabPage.DLG_EXIT));
        assertFalse(main.isFinishing());

        pageShadow.clickMenuItem(3);
        // Confirming finishes both the page and the main screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
        assertTrue(page.isFinishing());
        assertTrue(main.isFinishing());
        assertNotSame(user, app.getUser_2());
    }

    @Test
    public void backKeyMovesTheTaskBackOrClosesTheOpenScreen() throws Exception {
        MainActivity main = Screens.main();
        main.getTabHost().getTabWidget().getChildTabViewAt(2).performClick();
        MoreView more = (MoreView) Screens.current(main);
        // The help row opens MoreHelp inside the same tab.
        more.findViewById(R.id.moreview_help).performClick();
        assertTrue(Screens.current(main) instanceof MoreHelp);
        ShadowActivity mainShadow = Shadow.extract(main);
        // The first back closes MoreHelp and shows the same MoreView instance again, without
        // moving the task.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertSame(more, Screens.current(main));
        assertFalse(mainShadow.isTaskMovedToBack());

        // With no inner screen left, back moves the task to the background instead of finishing.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(mainShadow.isTaskMovedToBack());
        assertFalse(main.isFinishing());
    }

    /** The system's side of startActivityIfNeeded, which Robolectric doesn't record: keeps the intent. */
    @Implements(value = ActivityTaskManager.class, isInAndroidSdk = false)
    public static class RecordingTaskManager {
        /**
         * The intent last passed to startActivity, read by the splash test after the call.
         */
        static Intent started;

        @Implementation
        protected static IActivityTaskManager getService() {
            // A deep proxy answers every call with default values; the wrapper records first and
            // then forwards every call, startActivity included, to it.
            IActivityTaskManager service = ReflectionHelpers.createDeepProxy(IActivityTaskManager.class);
            return (IActivityTaskManager) Proxy.newProxyInstance(IActivityTaskManager.class.getClassLoader(),
                    new Class<?>[] { IActivityTaskManager.class }, (proxy, method, args) -> {
                        if (method.getName().equals("startActivity")) {
                            // The intent is taken from the fourth argument of startActivity.
                            started = (Intent) args[3];
                        }
                        return method.invoke(service, args);
                    });
        }
    }

    @Test
    @Config(shadows = RecordingTaskManager.class)
    public void splashExitsOnDisclaimerAndRelaunchesOtherStarts() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // A launcher start shows the disclaimer; refusing it finishes the splash and starts no
        // activity.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        AlertDialog disclaimer = (AlertDialog) ShadowDialog.getLatestDialog();
        disclaimer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Screens.idle();
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());

        // A start without the launcher action or category finishes at once and relaunches through
        // the task manager with a MAIN/LAUNCHER intent that resolves back to SplashActivity.
        SplashActivity other = Robolectric.buildActivity(SplashActivity.class, new Intent()).setup().get();
        assertTrue(other.isFinishing());
        Intent relaunch = RecordingTaskManager.started;
        assertEquals(Intent.ACTION_MAIN, relaunch.getAction());
        assertTrue(relaunch.hasCategory(Intent.CATEGORY_LAUNCHER));
        assertEquals(SplashActivity.class.getName(),
                other.getPackageManager().resolveActivity(relaunch, 0).activityInfo.name);
    }
}
