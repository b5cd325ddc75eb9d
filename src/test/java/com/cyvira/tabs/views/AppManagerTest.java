/*
 * Robolectric tests drive the app manager tab of the main screen and the two screens its rows
 * start: one lists installed apps to back up, share and act on, and one lists APK backups to
 * install or delete. Each test first creates its packages and backups and only then opens a
 * screen. install() registers a package with the shadow package manager whose sourceDir is a real
 * APK built by aapt in apk(), and backup() copies such an APK under the backup path. open() keeps
 * the started screen's controller in the opened field so a test can pause and resume it.
 */
package com.cyvira.tabs.views;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvira.app.MainActivity;
import com.cyvira.app.YyPlatform;
import com.cyvira.tabs.views.adapter.AppmanaAdapter;
import com.cyvira.utils.FileOperate;
import com.solretra.Host;
import com.solretra.R;
import com.solretra.Screens;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;

/** Jobs 9-11: the app manager tab, backing up installed apps' APKs, and managing the APK backups. */
@RunWith(RobolectricTestRunner.class)
public class AppManagerTest {

    private Context context;
    private MainActivity main;
    /**
     * Backup paths are built by appending the package straight onto this value, as in backups +
     * "com.example.alpha/1.0.apk", so every path assertion here depends on it.
     */
    private String backups;
    /** The screen open() started last, to pause and resume it. */
    private ActivityController<? extends Activity> opened;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        main = Screens.main();
        // Read once per test, after the main screen exists, so every file created or checked below
        // sits under the same root.
        backups = FileOperate.getBackUpAppPath(context);
    }

    @After
    public void tearDown() throws Exception {
        // JUnit runs this after every test, failed ones included, so one test's screens do not
        // carry into the next.
        Host.finish();
    }

    @Test
    public void tabCountsInstalledBackedUpAndOnCardApps() throws Exception {
        install("com.example.alpha", "1.0", 0);
        install("com.example.beta", "2.0 b", ApplicationInfo.FLAG_EXTERNAL_STORAGE);
        install("com.example.gamma", "3", 0);
        install("com.example.system", "1", ApplicationInfo.FLAG_SYSTEM);
        backup("com.example.alpha", "1.0");
        // The space in version "2.0 b" becomes an underscore in the file name, the same form a
        // menu backup writes in the next test, so this backup matches the installed beta.
        backup("com.example.beta", "2.0_b");
        backup("com.example.gamma", "2");
        Activity tab = tab();
        // The counts fill in later than the tab is shown, so the test polls; each label is the
        // resource string followed directly by the number.
        waitFor(() -> text(tab, R.id.total).equals(context.getString(R.string.total) + 4));
        // this app, alpha, beta and gamma; gamma's backup is of an older version
        assertEquals(context.getString(R.string.backup) + 2, text(tab, R.id.backup));
        // Of the four counted apps, only gamma and this app have no backup of their installed
        // version.
        assertEquals(context.getString(R.string.notbackup) + 2, text(tab, R.id.notbackup));
        // Only beta carries FLAG_EXTERNAL_STORAGE, so the on-card count is 1.
        assertEquals(context.getString(R.string.insd) + 1, text(tab, R.id.insd));
        // channel 7 (res/raw/yyconfig) hides the recommendation row
        assertEquals(View.GONE, tab.findViewById(R.id.mana_recommend_lable).getVisibility());
        tab.findViewById(R.id.mana_1).performClick();
        // getNextStartedActivity consumes the intent, so the mana_2 click below is checked on its
        // own intent.
        assertEquals(manabackup_already.class.getName(), shadowOf(tab).getNextStartedActivity().getComponent().getClassName());
        tab.findViewById(R.id.mana_2).performClick();
        assertEquals(ManaBackupApp.class.getName(), shadowOf(tab).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backsUpSharesAndActsOnInstalledApps() throws Exception {
        PackageInfo alpha = install("com.example.alpha", "1.0", 0);
        install("com.example.beta", "2.0 b", 0);
        ComponentName launcher = new ComponentName("com.example.beta", "com.example.beta.Main");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(launcher, filter);
        Activity screen = open(R.id.mana_1, manabackup_already.class);
        ListView list = (ListView) screen.findViewById(R.id.manabackup_list);
        // Three rows: this app, alpha and beta.
        waitFor(() -> list.getAdapter().getCount() == 3);

        check(list, "Alpha");
        screen.findViewById(R.id.backup_mana).performClick();
        // The copy runs in the background; the finish dialog's title marks when it is done.
        waitFor(() -> context.getString(R.string.backupfinish).equals(dialogTitle()));
        File copy = new File(backups + "com.example.alpha/1.0.apk");
        assertArrayEquals(Files.readAllBytes(new File(alpha.applicationInfo.sourceDir).toPath()), Files.readAllBytes(copy.toPath()));
        assertEquals(context.getString(R.string.alread_backup), rowText(list, "Alpha", R.id.is_backup));
        // Beta was not ticked, so no folder was made for it.
        assertFalse(new File(backups + "com.example.beta").exists());

        // The share below includes Alpha, which shows the finished backup left no ticks behind.
        check(list, "Alpha");
        check(list, "Beta");
        screen.findViewById(R.id.share).performClick();
        String shared = shared(screen);
        assertTrue(shared, shared.contains("Alpha\n1.0\nhttp://market.android.com/details?id=com.example.alpha\n"));
        assertTrue(shared, shared.contains("Beta\n2.0 b\nhttp://market.android.com/details?id=com.example.beta\n"));

        // Menu item 0 backs up this one app and reports the folder it wrote to in a toast.
        menu(list, "Beta", 0);
        assertTrue(new File(backups + "com.example.beta/2.0_b.apk").exists());
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().endsWith(backups + "com.example.beta/"));
        menu(list, "Beta", 1);
        assertEquals("Beta\n2.0 b\nhttp://market.android.com/details?id=com.example.beta", shared(screen));
        menu(list, "Beta", 2);
        assertEquals(launcher, shadowOf(screen).getNextStartedActivity().getComponent());
        // Item 4 opens the store page and item 5 the system app details, each for the tapped
        // package.
        menu(list, "Beta", 4);
        Intent market = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.example.beta", market.getDataString());
        menu(list, "Beta", 5);
        Intent details = shadowOf(screen).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", details.getAction());
        assertEquals("package:com.example.beta", details.getDataString());

        // Beta, still ticked from the share, is uninstalled: its row and its tick go.
        check(list, "Alpha");
        // Alpha was just unticked, so Beta holds the only tick; after the reload the on_app toast
        // shows that tick went with its row.
        menu(list, "Beta", 3);
        Intent uninstall = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:com.example.beta", uninstall.getDataString());
        // Pausing and resuming the screen makes it list the installed apps again, and Beta's row
        // is gone.
        opened.pause().resume();
        assertEquals(2, list.getAdapter().getCount());
        screen.findViewById(R.id.backup_mana).performClick();
        assertEquals(context.getString(R.string.on_app), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void installsAndDeletesApkBackups() throws Exception {
        File alpha = backup("com.example.alpha", "1.0");
        File beta20 = backup("com.example.beta", "2.0");
        File beta21 = backup("com.example.beta", "2.1");
        File gamma = backup("com.example.gamma", "3");
        // Gamma is never installed; its Android/data folder on the card is what makes its backup
        // show as installed.
        new File(YyPlatform.getSdcardPath() + "/Android/data/com.example.gamma").mkdirs();
        Activity screen = open(R.id.mana_2, ManaBackupApp.class);
        ListView list = (ListView) screen.findViewById(R.id.manabackup_list_app);
        // Four rows, one per APK file: beta's two versions are listed separately.
        waitFor(() -> list.getAdapter().getCount() == 4);
        // label read from the APK, version from the file name; the installed one comes last
        assertEquals("Gamma", ((AppInfo) list.getAdapter().getItem(3)).getAppName());
        assertEquals(context.getString(R.string.alread_install), rowText(list, gamma, R.id.is_backup));
        assertEquals(context.getString(R.string.alread_uninstall), rowText(list, alpha, R.id.is_backup));
        assertEquals("2.1", rowText(list, beta21, R.id.version));

        check(list, alpha);
        check(list, gamma);
        // Kept by reference so a later replaced list can be told from this one.
        Object shown = ((AppmanaAdapter) list.getAdapter()).getAppList();
        // The install button starts one install intent per ticked backup, in list order, and the
        // next one starts only after the previous result comes back.
        screen.findViewById(R.id.backup_install_app).performClick();
        Intent first = installing(screen, alpha);
        shadowOf(screen).receiveResult(first, Activity.RESULT_OK, null);
        Intent second = installing(screen, gamma);
        shadowOf(screen).receiveResult(second, Activity.RESULT_OK, null);
        // Only two backups were ticked, so a third result starts nothing.
        assertNull(shadowOf(screen).getNextStartedActivity());
        waitFor(() -> ((AppmanaAdapter) list.getAdapter()).getAppList() != shown); // listed again

        check(list, alpha);
        check(list, beta20);
        screen.findViewById(R.id.delete_app).performClick();
        // Deleting alpha 1.0 and beta 2.0 leaves beta 2.1 and gamma.
        waitFor(() -> list.getAdapter().getCount() == 2 && context.getString(R.string.delete_ok).equals(dialogTitle()));
        // Alpha's folder goes with its last backup; beta's stays because 2.1 is still in it.
        assertFalse(alpha.getParentFile().exists());
        assertFalse(beta20.exists());
        assertTrue(beta21.exists());

        // Item 0 of a backup's menu starts the same install intent as the button.
        menu(list, position(list, gamma), 0);
        installing(screen, gamma);
        // A ticked backup deleted from its menu leaves no tick behind.
        check(list, beta21);
        menu(list, position(list, beta21), 1);
        assertFalse(beta21.getParentFile().exists());
        // Only gamma is left, and with nothing ticked the delete button refuses with on_app.
        assertEquals(1, list.getAdapter().getCount());
        screen.findViewById(R.id.delete_app).performClick();
        assertEquals(context.getString(R.string.on_app), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backupRefusesWithoutSelectionRoomOrCard() throws Exception {
        install("com.example.alpha", "1.0", 0);
        Activity screen = open(R.id.mana_1, manabackup_already.class);
        ListView list = (ListView) screen.findViewById(R.id.manabackup_list);
        // Two rows: this app and alpha.
        waitFor(() -> list.getAdapter().getCount() == 2);
        screen.findViewById(R.id.backup_mana).performClick();
        assertEquals(context.getString(R.string.on_app), ShadowToast.getTextOfLatestToast());

        // With zero free blocks registered on the card, the backup refuses before writing.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 0, 0);
        check(list, "Alpha");
        screen.findViewById(R.id.backup_mana).performClick();
        // The space check reports later than the click, so the test polls for the toast.
        waitFor(() -> context.getString(R.string.sdnospace).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(new File(backups + "com.example.alpha/1.0.apk").exists());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        check(list, "Alpha");
        screen.findViewById(R.id.backup_mana).performClick();
        // this build's platform (MOTO_928) names its internal card
        assertEquals(context.getString(R.string.nomotosd), ShadowToast.getTextOfLatestToast());
        assertFalse(new File(backups + "com.example.alpha/1.0.apk").exists());
    }

    /** The app manager tab, given its page as parent (Robolectric's getParent() is its own field). */
    Activity tab() {
        // Index 1 of the tab host is the app manager tab.
        main.getTabHost().setCurrentTab(1);
        return Screens.current(main);
    }

    /** Starts a tab row's screen from the intent the app manager tab sends. */
    <T extends Activity> T open(int row, Class<T> type) throws Exception {
        Activity tab = tab();
        tab.findViewById(row).performClick();
        Intent intent = shadowOf(tab).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // The screen is built from the very intent the tab sent, so anything it carries reaches
        // the screen as it would on a device.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        // Only the last opened screen is kept; opening another replaces it.
        opened = controller;
        return controller.get();
    }

    static Intent installing(Activity screen, File apk) {
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("file://" + apk.getAbsolutePath(), intent.getDataString());
        assertEquals("application/vnd.android.package-archive", intent.getType());
        return intent;
    }

    /** The text an app share sends: by SMS on this build's channel 7, not an operator one. */
    static String shared(Activity screen) {
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals("vnd.android-dir/mms-sms", intent.getType());
        return intent.getStringExtra("sms_body");
    }

    /** The list's row of an app, by its name or its APK file. */
    static int position(ListView list, Object app) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            AppInfo info = (AppInfo) list.getAdapter().getItem(i);
            if (app.equals(info.getAppName()) || app.equals(new File(String.valueOf(info.getSourceDir())))) {
                return i;
            }
        }
        throw new AssertionError("not listed: " + app);
    }

    static View row(ListView list, Object app) {
        // An Integer is taken as the row position itself, which lets menu() pass a position it
        // already looked up.
        int position = app instanceof Integer ? (Integer) app : position(list, app);
        // Measuring and laying out the list at 480 by 4000 pixels creates child views for all of
        // these few rows, since a ListView only has children for rows it has laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        // Child views are indexed from the first visible row, so that offset is taken off the
        // adapter position.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    static String rowText(ListView list, Object app, int id) {
        return ((TextView) row(list, app).findViewById(id)).getText().toString();
    }

    static void check(ListView list, Object app) {
        // Clicking the row's box toggles its tick, so clicking a ticked row unticks it.
        row(list, app).findViewById(R.id.manacheck).performClick();
    }

    /** Taps a row and picks an item of its menu. */
    static void menu(ListView list, Object app, int item) {
        int position = app instanceof Integer ? (Integer) app : position(list, app);
        // Tapping the row opens its menu dialog. The first idle lets it show, and the second runs
        // the chosen item's action before the test reads its effect.
        list.performItemClick(row(list, position), position, position);
        Screens.idle();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(item);
        Screens.idle();
    }

    static String dialogTitle() {
        TextView title = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_title);
        // Null when the latest dialog has no title view of this id.
        return title == null ? null : title.getText().toString();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Installs a package whose APK, made by aapt, is its sourceDir. */
    PackageInfo install(String pkg, String version, int flags) throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionName = version;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.flags = flags;
        // The label matches the one apk() puts in the APK, so installed apps and their backups
        // show the same name.
        info.applicationInfo.nonLocalizedLabel = label(pkg);
        // Pointing sourceDir at a real file lets a backup copy real bytes, which the test then
        // compares byte for byte.
        info.applicationInfo.sourceDir = apk(pkg, version).getPath();
        shadowOf(context.getPackageManager()).installPackage(info);
        return info;
    }

    /** Places an APK backup as <backup>/ApkManager/<package>/<version>.apk. */
    File backup(String pkg, String version) throws Exception {
        // Files.copy does not overwrite by default, so placing the same package and version twice
        // in one test throws.
        File file = new File(backups + pkg + "/" + version + ".apk");
        file.getParentFile().mkdirs();
        Files.copy(apk(pkg, version).toPath(), file.toPath());
        return file;
    }

    static String label(String pkg) {
        // The last dotted segment with its first letter upper-cased, e.g. "com.example.alpha"
        // gives "Alpha". A name ending in a dot would throw at charAt(0).
        String name = pkg.substring(pkg.lastIndexOf('.') + 1);
        return Character.toUpperCase(name.charAt(0)) + name.substring(1);
    }

    /** A real APK with a label resource, made by aapt as a build makes one. */
    File apk(String pkg, String version) throws Exception {
        // One folder per package and version keeps the sources of different APKs apart.
        File dir = new File(context.getCacheDir(), pkg + "-" + version);
        new File(dir, "res/values").mkdirs();
        Files.writeString(new File(dir, "AndroidManifest.xml").toPath(), "<manifest xmlns:android="
                + "\"http://schemas.android.com/apk/res/android\" package=\"" + pkg + "\" android:versionName=\"" + version
                + "\"><application android:label=\"@string/l\"/></manifest>");
        Files.writeString(new File(dir, "res/values/s.xml").toPath(),
                "<resources><string name=\"l\">" + label(pkg) + "</string></resources>");
        File apk = new File(dir, "app.apk");
        // aapt must be on the PATH and framework-res.apk must be at this fixed path; -f lets it
        // overwrite an earlier build in the same folder.
        Process aapt = new ProcessBuilder("aapt", "package", "-f", "-M", "AndroidManifest.xml", "-S", "res", "-I",
                "/usr/share/android-framework-res/framework-res.apk", "-F", apk.getPath()).directory(dir).inheritIO().start();
        // A non-zero exit code fails the test here rather than leaving a missing or broken APK for
        // a later step.
        assertEquals(0, aapt.waitFor());
        return apk;
    }

    /** Waits for the app's threads, letting the main looper's clock run for its delayed messages. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        Screens.waitFor(() -> {
            // Each poll moves the main looper's clock forward 100 ms, so delayed messages posted
            // by background work run before the condition is checked.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.call();
        });
    }
}
