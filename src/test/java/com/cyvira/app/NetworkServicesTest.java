/*
 * Runs the app's server features under Robolectric against the BackupServer held by Host. Each
 * test sets the server's replies or files, clicks through screens and dialogs, and then checks
 * what the server recorded and which activities were started. Most tests begin with start(), which
 * opens the main screen and waits for a device id, and tearDown ends every test with Host.finish.
 * Requests, dialogs and started intents arrive asynchronously, so the helpers poll: settle joins
 * the app's request threads, dialog waits for a showing dialog that holds a given view, and
 * started/find gather started intents into a shared list so that each can be claimed once, by
 * class name or by data.
 */
package com.cyvira.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvira.db.dao.YYStatDao;
import com.cyvira.db.object.StatHelper;
import com.cyvira.pim.BaseOperate;
import com.cyvira.tabs.views.PopularizeView;
import com.cyvira.tabs.views.RecommendView;
import com.cyvira.tabs.views.User_Login;
import com.cyvira.tabs.views.YyTabPage;
import com.cyvira.utils.SettingHelper;
import com.solretra.Host;
import com.solretra.R;
import com.solretra.Screens;
import com.solretra.stubs.BackupServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The app's other server jobs against the stand-in: updates, messages, recommendations, feedback, statistics, app list, service. */
@RunWith(RobolectricTestRunner.class)
public class NetworkServicesTest {

    /**
     * The Robolectric application cast to the app's own class; settings, broadcasts and started
     * intents are all read through it.
     */
    final YYApplication app = (YYApplication) RuntimeEnvironment.getApplication();
    /**
     * Intents drained from the application shadow but not yet claimed by started(). The shadow
     * hands out each intent only once, so without this list an intent pulled out while looking for
     * another would be lost.
     */
    final List<Intent> started = new ArrayList<Intent>();
    /**
     * The main screen opened by start(); tests that skip start() leave it null.
     */
    MainActivity main;
    /**
     * Taken from Host only after Screens.main or Host.prepare has run, either in start() or in the
     * app list test.
     */
    BackupServer server;

    /**
     * Runs after every test, including those that already called Host.finish midway so that later
     * requests fail.
     */
    @After
    public void tearDown() throws Exception {
        Host.finish();
    }

    /**
     * Waits for the device id because the feedback and statistics checks compare what the server
     * received with SettingHelper.getDevId.
     */
    void start() throws Exception {
        main = Screens.main();
        server = Host.server;
        Screens.waitFor(() -> SettingHelper.getDevId(app) != null);
    }

    String url(String file) {
        return "http://127.0.0.1:" + server.getPort() + "/files/" + file;
    }

    @Test
    public void checksForUpdatesAndShowsAMessageOncePerId() throws Exception {
        start();
        // Lets the update check begun at launch finish, so the assertion below sees its outcome
        // rather than a check that is still running.
        settle();
        // The check at start found none and said nothing; the menu and More's row say so.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Menu item 1 of the current tab page runs the update check; result() reads the title of
        // the dialog the check ends with and dismisses it.
        YyTabPage page = (YyTabPage) main.getCurrentActivity();
        ShadowActivity menu = shadowOf((Activity) page);
        menu.clickMenuItem(1);
        assertEquals(page.getString(R.string.noupdate), result());
        // Tab 2 holds the More screen, whose update row must give the same answer as the menu.
        main.getTabHost().setCurrentTab(2);
        Screens.current(main).findViewById(R.id.settingview_update_layout).performClick();
        assertEquals(page.getString(R.string.noupdate), result());

        byte[] apk = "APK1".getBytes();
        server.putFile("x.apk", apk);
        // Size 4 matches the four bytes served as x.apk, and force 0 gives an update the user may
        // refuse.
        server.setUpdate("{\"url\":\"" + url("x.apk") + "\",\"size\":4,\"force\":0,\"info\":\"fixes\",\"version\":\"9.9\"}");
        // A message with id 5 that links to the same file; later in the test it must not be shown
        // a second time.
        server.setPopularize("{\"msgid\":5,\"title\":\"New\",\"body\":\"Try it\",\"url\":\"" + url("x.apk") + "\",\"type\":3}");
        menu.clickMenuItem(1);
        // The update dialog's content is the detectcontent string followed by the server's info
        // text.
        Dialog update = dialog(R.id.dialog_content_bure);
        assertEquals(page.getString(R.string.detectcontent) + "fixes", text(update, R.id.dialog_content_bure));
        update.findViewById(R.id.dialog_positive).performClick();
        // Accepting downloads the file to solretra.apk at the root of external storage, then
        // starts an install intent on that file's URI with the package archive type; the bytes on
        // disk must equal those served.
        File file = new File(Environment.getExternalStorageDirectory(), "solretra.apk");
        Intent install = started(Uri.fromFile(file).toString());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
        // The message arrives as a started PopularizeView intent, so the activity is built from
        // that intent to see what it shows.
        PopularizeView message = Robolectric.buildActivity(PopularizeView.class, started(PopularizeView.class.getName())).setup().get();
        assertEquals("New", text(message, R.id.popularize_head));
        assertEquals("Try it", text(message, R.id.popularize_content));
        assertEquals(View.GONE, message.findViewById(R.id.button_open).getVisibility());
        // The download button starts a view of the message's url and closes the message screen.
        message.findViewById(R.id.button_donwload).performClick();
        assertEquals(url("x.apk"), started(url("x.apk")).getDataString());
        assertTrue(message.isFinishing());

        // A forced update: its dialog, kept for the next start; the message seen is not shown again.
        server.setUpdate("{\"url\":\"" + url("x.apk") + "\",\"size\":4,\"force\":2,\"info\":\"must\",\"version\":\"9.9\"}");
        main.getTabHost().setCurrentTab(0);
        menu.clickMenuItem(1);
        // With force 2, the negative button reads exitm instead of a plain refusal.
        Dialog forced = dialog(R.id.dialog_content_bure);
        assertEquals(page.getString(R.string.exitm), text(forced, R.id.dialog_negative));
        settle();
        // started(null) claims any intent not claimed before, so null here means nothing new was
        // started after the forced check, including no second message for id 5.
        assertNull(started(null));
        // A fresh main screen shows the kept forced update at start in a new Dialog, and its
        // negative button finishes that main screen's current page.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog atStart = dialog(R.id.dialog_content_bure);
        assertTrue(atStart != forced);
        assertEquals(page.getString(R.string.detectcontent) + "must", text(atStart, R.id.dialog_content_bure));
        atStart.findViewById(R.id.dialog_negative).performClick();
        assertTrue(again.getCurrentActivity().isFinishing());

        // A reply asking to log in again opens the login screen.
        Bundle relogin = new Bundle();
        relogin.putInt("state", 1);
        relogin.putString("Return-Code", "100");
        // The reply bundle is passed straight to the page's callback, without any request being
        // made.
        page.netCallback(17, relogin);
        Screens.idle();
        // Read from the application shadow directly, because User_Login is the next activity
        // started after idling.
        assertEquals(User_Login.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /** An update whose download fails: the progress closes and the failure is shown, from the menu and from More's row. */
    @Test
    public void aFailedUpdateDownloadIsReported() throws Exception {
        start();
        settle();
        // Port 1 on the loopback address, so the download's connection fails and the
        // http_conn_failed result appears.
        server.setUpdate("{\"url\":\"http://127.0.0.1:1/x.apk\",\"size\":4,\"force\":0,\"info\":\"\",\"version\":\"9.9\"}");
        YyTabPage page = (YyTabPage) main.getCurrentActivity();
        shadowOf((Activity) page).clickMenuItem(1);
        // Accepting the update starts the download; its failure closes the progress and shows the
        // result dialog read below.
        dialog(R.id.dialog_content_bure).findViewById(R.id.dialog_positive).performClick();
        assertEquals(page.getString(R.string.http_conn_failed), result());
        main.getTabHost().setCurrentTab(2);
        Screens.current(main).findViewById(R.id.settingview_update_layout).performClick();
        // The More row opens its own update dialog, which is accepted the same way.
        dialog(R.id.dialog_content_bure).findViewById(R.id.dialog_positive).performClick();
        assertEquals(page.getString(R.string.http_conn_failed), result());
    }

    @Test
    public void recommendsAppsWithIconsAndDownloadsThenFallsBackToTheCache() throws Exception {
        start();
        // Tab 1 holds the backup manager screen, which has the recommend entry.
        main.getTabHost().setCurrentTab(1);
        Activity manager = Screens.current(main);
        // Nothing to recommend and nothing cached: the message closes the screen.
        RecommendView r = recommend(manager);
        // With nothing to show, the failure dialog carries the recommend_donwload_fail title, and
        // clicking it must finish RecommendView.
        Dialog failed = dialog(R.id.dialog_failed);
        assertEquals(r.getString(R.string.recommend_donwload_fail), text(failed, R.id.dialog_failed_title));
        failed.findViewById(R.id.dialog_failed).performClick();
        assertTrue(r.isFinishing());

        byte[] apk = "APK2".getBytes();
        server.putFile("notes.apk", apk);
        server.putFile("notes.png", new byte[] { (byte) 0x89, 'P', 'N', 'G' });
        // One group named Tools with one app whose icon and package are both files on the server,
        // so both the icon fetch and the download succeed.
        server.setSoftlist("{\"list\":[{\"name\":\"Tools\",\"count\":1,\"list\":[{\"name\":\"Notes\",\"size\":4,\"img\":\""
                + url("notes.png") + "\",\"url\":\"" + url("notes.apk") + "\",\"count\":7}]}]}");
        r = recommend(manager);
        ExpandableListView list = (ExpandableListView) r.findViewById(R.id.recommend_list);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // Icons load asynchronously, so this polls until the group has its child and a freshly
        // built row shows a drawable; passing null as convertView builds a new row on each poll.
        Screens.waitFor(() -> adapter.getChildrenCount(0) == 1
                && ((ImageView) adapter.getChildView(0, 0, true, null, list).findViewById(R.id.recommend_icon)).getDrawable() != null);
        assertEquals("Tools", text(adapter.getGroupView(0, true, null, list), R.id.group_name));
        View app = adapter.getChildView(0, 0, true, null, list);
        assertEquals("Notes", text(app, R.id.recommend_name));
        // The download is saved under the app's name plus .apk, "Notes.apk" here, and handed to
        // the installer as with the update.
        app.findViewById(R.id.recommend_downloade_button).performClick();
        File file = new File(Environment.getExternalStorageDirectory(), "Notes.apk");
        assertEquals("application/vnd.android.package-archive", started(Uri.fromFile(file).toString()).getType());
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));

        // With the server down, the list last received.
        Host.finish();
        // After Host.finish the server no longer answers, so this list comes from what the screen
        // kept from the previous reply.
        r = recommend(manager);
        ExpandableListAdapter cached = ((ExpandableListView) r.findViewById(R.id.recommend_list)).getExpandableListAdapter();
        Screens.waitFor(() -> cached.getChildrenCount(0) == 1);
        // The old list view serves only as the parent for building the row.
        assertEquals("Notes", text(cached.getChildView(0, 0, true, null, list), R.id.recommend_name));
    }

    @Test
    public void sendsFeedbackAndConfirmsIt() throws Exception {
        start();
        main.getTabHost().setCurrentTab(2);
        Activity more = Screens.current(main);
        // moreview_fankui opens the feedback screen inside the tab, which Screens.current then
        // returns.
        more.findViewById(R.id.moreview_fankui).performClick();
        Activity feedback = Screens.current(main);
        // Pressing send with nothing entered only shows the sentnull toast.
        feedback.findViewById(R.id.feedback_button).performClick();
        assertEquals(feedback.getString(R.string.sentnull), ShadowToast.getTextOfLatestToast());
        // Choosing feedback_function is what the server later records as type "3".
        feedback.findViewById(R.id.feedback_function).performClick();
        ((TextView) feedback.findViewById(R.id.content)).setText("needs a search");
        ((TextView) feedback.findViewById(R.id.phone)).setText("13800000001");
        ((TextView) feedback.findViewById(R.id.email)).setText("me@example.com");
        feedback.findViewById(R.id.feedback_button).performClick();
        assertEquals(feedback.getString(R.string.offer_ok), result());
        // The first form the server recorded: each field must match what was typed, plus the
        // device id stored at start.
        Map<String, String> sent = server.feedback().get(0);
        assertEquals("3", sent.get("type"));
        assertEquals("needs a search", sent.get("msg"));
        assertEquals("13800000001", sent.get("mobile"));
        assertEquals("me@example.com", sent.get("email"));
        assertEquals(SettingHelper.getDevId(app), sent.get("devid"));
        // After the result dialog closes, the tab shows the same More activity instance again.
        assertTrue(Screens.current(main) == more);
    }

    @Test
    public void sendsUsageStatisticsAndDropsThemOnceReceived() throws Exception {
        start();
        // A main screen shown with a device id reports it, at most every 30 minutes.
        ActivityController<MainActivity> shown = Robolectric.buildActivity(MainActivity.class).setup();
        Screens.waitFor(() -> server.statQueries().size() == 1);
        Map<String, String> query = server.statQueries().get(0);
        assertEquals(SettingHelper.getDevId(app), query.get("devid"));
        assertEquals(Build.MODEL, query.get("model"));
        // Pausing and resuming within the 30 minutes must not send another query, so the count
        // stays 1.
        shown.pause().resume();
        settle();
        assertEquals(1, server.statQueries().size());
        // Leaving it uploads the events recorded so far, which are then deleted.
        YYStatDao stats = new YYStatDao(app);
        // One event is recorded before the screen is destroyed; the destroy uploads it and then
        // deletes the uploaded rows.
        StatHelper.addStat(StatHelper.KEY_MORE_FANKUI, app);
        shown.pause().stop().destroy();
        Screens.waitFor(() -> stats.getAllStat().isEmpty());
        BackupServer.StatUpload upload = server.statUploads().get(0);
        assertEquals(SettingHelper.getDevId(app), upload.devid());
        // The body starts with a yyyy-MM-dd HH:mm:ss stamp on a line ending ";4-4" and ends with a
        // line ending ";0-2"; (?s) lets .* cross the newlines in between.
        assertTrue(upload.lines().matches("(?s)\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d;4-4\n.*;0-2\n"));
        // One recorded while an upload is in flight (the stand-in answers under its lock) stays.
        StatHelper.addStat(StatHelper.KEY_MORE_HELP, app);
        // Holding the server's lock delays its answer, so the second addStat happens while the
        // upload is still pending; only the rows that were sent are deleted.
        synchronized (server) {
            StatHelper.upLoadStat(app);
            StatHelper.addStat(StatHelper.KEY_MORE_FANKUI, app);
        }
        settle();
        // The second upload carries the help event, whose line ends ";4-3", and not the event
        // added inside the block.
        assertTrue(server.statUploads().get(1).lines().endsWith(";4-3\n"));
        assertEquals(1, stats.getAllStat().size());
        assertEquals(StatHelper.KEY_MORE_FANKUI, stats.getAllStat().get(0).getKey());
        // Not received: they stay.
        StatHelper.addStat(StatHelper.KEY_MORE_FANKUI, app);
        // With the server gone this upload fails, and the stored event must not be deleted.
        Host.finish();
        StatHelper.upLoadStat(app);
        settle();
        assertEquals(StatHelper.KEY_MORE_FANKUI, stats.getAllStat().get(0).getKey());
    }

    @Test
    public void uploadsTheAppListWhenAPackageComesOrGoes() throws Exception {
        // No main screen here: Host.prepare alone provides a server for the receiver's upload.
        Host.prepare();
        server = Host.server;
        install("com.example.notes", 0);
        // FLAG_SYSTEM marks this package as a system app, which the uploaded list must leave out.
        install("com.example.system", ApplicationInfo.FLAG_SYSTEM);
        // The receiver is called directly with the added broadcast and uploads the list that the
        // server files under softlist("1").
        new YYReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.notes")));
        Screens.waitFor(() -> server.softlist("1") != null);
        assertTrue(server.softlist("1").contains("com.example.notes"));
        assertTrue(server.softlist("1").contains(app.getPackageName()));
        assertFalse(server.softlist("1").contains("com.example.system"));
        // The package is removed from the shadow package manager first, so the list built for the
        // removed broadcast no longer holds it.
        shadowOf(app.getPackageManager()).removePackage("com.example.notes");
        new YYReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.notes")));
        Screens.waitFor(() -> !server.softlist("1").contains("com.example.notes"));
    }

    @Test
    public void serviceStopsItselfInThisBuildAndContactChangesAreSeen() throws Exception {
        start();
        // A boot broadcast must start no service, and More hides the service on/off row.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Screens.idle();
        assertNull(shadowOf(app).getNextStartedService());
        main.getTabHost().setCurrentTab(2);
        assertEquals(View.GONE, Screens.current(main).findViewById(R.id.settingview_off_or_on_layout).getVisibility());
        // Created directly, the service stops itself at once; destroy then ends its lifecycle.
        ServiceController<YYService> service = Robolectric.buildService(YYService.class).create();
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        service.destroy();

        ContentResolver cr = app.getContentResolver();
        long raw = insert(cr, RawContacts.CONTENT_URI, RawContacts.ACCOUNT_NAME, "local-contacts");
        insert(cr, Data.CONTENT_URI, Data.RAW_CONTACT_ID, raw, Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE, Phone.NUMBER, "13800000001");
        // initContactMd5 records the current state of the contacts, and contactIsChange compares
        // against that record.
        BaseOperate.initContactMd5(app);
        assertFalse(BaseOperate.contactIsChange(app));
        insert(cr, RawContacts.CONTENT_URI, RawContacts.ACCOUNT_NAME, "local-contacts");
        // Adding a raw contact makes contactIsChange true once and false on the next call, so each
        // check stores the state it saw.
        assertTrue(BaseOperate.contactIsChange(app));
        assertFalse(BaseOperate.contactIsChange(app));
        ContentValues v = new ContentValues();
        v.put(Phone.NUMBER, "13800000002");
        // Changing a phone number without adding a row also counts as a change.
        cr.update(Data.CONTENT_URI, v, null, null);
        assertTrue(BaseOperate.contactIsChange(app));
    }

    /**
     * Clicks the recommend entry and builds RecommendView from the intent that the click started,
     * because Robolectric only records that intent.
     */
    RecommendView recommend(Activity manager) throws Exception {
        manager.findViewById(R.id.mana_recommend).performClick();
        return Robolectric.buildActivity(RecommendView.class, started(RecommendView.class.getName())).setup().get();
    }

    /** Waits for the app's request threads (all run at minimum priority) to end, and their results to arrive. */
    static void settle() throws Exception {
        for (int pass = 0; pass < 3; pass++) {
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                if (t.getPriority() == Thread.MIN_PRIORITY) {
                    t.join(20000);
                }
            }
            Screens.idle();
        }
    }

    /** The started activity whose class or data is what (null: any other than those taken before). */
    Intent started(String what) throws Exception {
        // Waits only when a target is named; with null it returns at once, giving any unclaimed
        // intent or null.
        if (what != null) {
            Screens.waitFor(() -> find(what) != null);
        }
        Intent i = find(what);
        // Removing the returned intent keeps it from being claimed twice; remove(null), when
        // nothing matched, leaves the list unchanged.
        started.remove(i);
        return i;
    }

    private Intent find(String what) {
        // Drains the shadow first, since getNextStartedActivity hands out each intent once, then
        // returns the first kept intent whose data string or component class name equals what;
        // null matches the first intent of any kind.
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null;) {
            started.add(i);
        }
        for (Intent i : started) {
            if (what == null || what.equals(i.getDataString()) || i.getComponent() != null && what.equals(i.getComponent().getClassName())) {
                return i;
            }
        }
        return null;
    }

    static Dialog dialog(int withView) throws Exception {
        // Polls until the latest dialog is showing and holds the given view; an older dialog that
        // is still showing is not enough.
        Screens.waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(withView) != null;
        });
        return ShadowDialog.getLatestDialog();
    }

    /** Reads a result dialog's title and presses its button. */
    static String result() throws Exception {
        Dialog d = dialog(R.id.dialog_failed_title);
        String title = text(d, R.id.dialog_failed_title);
        d.findViewById(R.id.dialog_failed).performClick();
        // Idles so that whatever the dismissal triggers has run before the title is returned.
        Screens.idle();
        return title;
    }

    static String text(Object in, int id) {
        // Accepts a Dialog, an Activity or a View; any other object fails the View cast.
        View v = in instanceof Dialog ? ((Dialog) in).findViewById(id)
                : in instanceof Activity ? ((Activity) in).findViewById(id) : ((View) in).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    void install(String name, int flags) {
        PackageInfo p = new PackageInfo();
        p.packageName = name;
        p.applicationInfo = new ApplicationInfo();
        p.applicationInfo.packageName = name;
        p.applicationInfo.flags = flags;
        // Registers the package with the shadow package manager, so package queries see it with
        // the given ApplicationInfo flags.
        shadowOf(app.getPackageManager()).installPackage(p);
    }

    static long insert(ContentResolver cr, Uri uri, Object... kv) {
        ContentValues v = new ContentValues();
        for (int i = 0; i < kv.length; i += 2) {
            // Keys and values alternate and each value is stored as a string, so a raw contact id
            // 5 becomes "5"; an odd number of arguments overruns the array.
            v.put((String) kv[i], String.valueOf(kv[i + 1]));
        }
        // The new row's id is the last path segment of the URI the insert returns.
        return Long.parseLong(cr.insert(uri, v).getLastPathSegment());
    }
}
