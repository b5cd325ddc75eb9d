/*
 * Robolectric tests drive GeneralView and its fast backup and restore screens against the
 * BackupServer held by Host. They check four things: the counts and blobs the server stores, the
 * rows in the phone's content providers, the operation log, and the per-type deletion files.
 * Before each test, setUp registers one server user and stores its name and password in settings.
 * Helpers insert rows, read providers into sorted pipe-joined strings, pick the network option in
 * the choice dialog and wait for the next result dialog. Because every list is sorted, the
 * assertions never depend on the order a provider returns rows.
 */
package com.cyvira.tabs.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CalendarContract.Events;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;

import com.cyvira.app.MainActivity;
import com.cyvira.db.dao.LogDbService;
import com.cyvira.db.object.OpLog;
import com.cyvira.httpfrmwrk.HttpCallbackBase;
import com.cyvira.httpfrmwrk.HttpOp;
import com.cyvira.httpfrmwrk.InetCallback;
import com.cyvira.pim.BaseOperate.ENUM_TYPE;
import com.cyvira.utils.FileOperate;
import com.cyvira.utils.HttpMng;
import com.cyvira.utils.SettingHelper;
import com.solretra.Host;
import com.solretra.R;
import com.solretra.Screens;
import com.solretra.stubs.BackupServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Network backup and restore against the server stand-in: GeneralView's network choice, the fast screens. */
@RunWith(RobolectricTestRunner.class)
public class NetworkBackupTest {

    /**
     * A fixed millisecond base for SMS and event times, so expected rows can be written as
     * offsets; for example, Review ends at T + 3600000, one hour after it starts.
     */
    static final long T = 1700000000000L;
    static final String MOBILE = "13800138000", PWD = "secret";
    static final Uri SMS = Uri.parse("content://sms"), BOOKMARKS = Uri.parse("content://browser/bookmarks");
    MainActivity main;
    GeneralView gv;
    ContentResolver cr;
    BackupServer server;

    @Before
    public void setUp() throws Exception {
        main = Screens.main();
        server = Host.server;
        // The account must exist on the server before any login, and the stored credentials are
        // what User_Login reads, both in login() and in the login screen the first test triggers.
        server.addUser(MOBILE, PWD);
        SettingHelper.setUsername(MOBILE, main);
        SettingHelper.setPassword(PWD, main);
        // Casting to GeneralView relies on the main screen being current right after setUp.
        gv = (GeneralView) Screens.current(main);
        cr = main.getContentResolver();
    }

    @After
    public void tearDown() throws Exception {
        Host.finish();
    }

    @Test
    public void backsUpAndRestoresOneTypeThenSendsTheQueuedDeletions() throws Exception {
        bookmark("Ann", "http://a.example");
        bookmark("Bob", "http://b.example");
        List<String> before = rows(BOOKMARKS, "title,url");
        // Network chosen while logged out: the login screen comes first, then the upload.
        choose(R.id.itm_bookmark, true);
        // Backing up while logged out makes main start an activity for result. Its intent is built
        // into a real User_Login, whose finishing marks a completed login. Handing RESULT_OK back
        // to the current activity is what lets the upload go on.
        Screens.waitFor(() -> shadowOf((Activity) main).peekNextStartedActivityForResult() != null);
        IntentForResult toLogin = shadowOf((Activity) main).getNextStartedActivityForResult();
        User_Login login = Robolectric.buildActivity(User_Login.class, toLogin.intent).setup().get();
        Screens.waitFor(login::isFinishing);
        shadowOf(main.getCurrentActivity()).receiveResult(toLogin.intent, Activity.RESULT_OK, null);
        // Passing null accepts any showing dialog with an OK button; later calls pass the previous
        // dialog so the stale one is not returned again.
        Dialog done = success(null);
        assertEquals(gv.getString(R.string.backupok), text(done, R.id.dialog_title));
        assertTrue(text(done, R.id.dialog_content).endsWith(String.format(gv.getString(R.string.backupcount), 2)));
        assertEquals(2, server.count(MOBILE, "bookmark"));
        assertEquals(String.format(gv.getString(R.string.net_count), 2), text(gv.findViewById(R.id.itm_bookmark), R.id.net_count));
        done.findViewById(R.id.dialog_ok).performClick();
        // Log entries read "name operate"; this backup adds "bk 3", and the restore below adds "bk
        // 4".
        assertEquals(Arrays.asList("bk 3"), logs());

        // Clearing every bookmark means the rows can only match the earlier snapshot if the
        // restore re-adds both Ann and Bob.
        cr.delete(BOOKMARKS, null, null);
        choose(R.id.itm_bookmark, false);
        done = success(done);
        assertEquals(gv.getString(R.string.recoverok), text(done, R.id.dialog_title));
        // The content ends with the restored count, 2, then the second count, 0 here; it becomes 1
        // once Bob has to be removed.
        assertTrue(text(done, R.id.dialog_content).endsWith(String.format(gv.getString(R.string.recount) + gv.getString(R.string.recount2), 2, 0)));
        done.findViewById(R.id.dialog_ok).performClick();
        assertEquals(before, rows(BOOKMARKS, "title,url"));
        assertEquals(Arrays.asList("bk 3", "bk 4"), logs());

        // The server now holds Ann only: Bob, from the last backup, is removed here and queued,
        // behind deletions of contacts and events left from earlier restores.
        String blob = new String(server.backup(MOBILE, "bookmark"));
        // Searching from index 1 skips the first record's marker at index 0 and finds the second
        // one, Bob's; cutting the blob there leaves only Ann on the server.
        int bob = blob.indexOf("BEGIN:VBKM", 1);
        server.putBackup(MOBILE, "bookmark", blob.substring(0, bob).getBytes());
        // Pending contact and event deletions are appended to their per-type files so the restore
        // sends them together with Bob's.
        FileOperate.appendWriteFile(FileOperate.getDelFileName(ENUM_TYPE.CONTACT, main), "BEGIN:VCARD\nFN:Old\nEND:VCARD\n".getBytes());
        FileOperate.appendWriteFile(FileOperate.getDelFileName(ENUM_TYPE.CALENDAR, main), "BEGIN:VEVENT\nSUMMARY:Old\nEND:VEVENT\n".getBytes());
        choose(R.id.itm_bookmark, false);
        done = success(done);
        assertTrue(text(done, R.id.dialog_content).endsWith(String.format(gv.getString(R.string.recount2), 1)));
        assertEquals(before.subList(0, 1), rows(BOOKMARKS, "title,url"));
        // The deletions are sent after the result dialog appears, so the test waits for all three
        // to arrive and for the calendar file to be removed.
        Screens.waitFor(() -> server.deletions().size() == 3
                && !new File(FileOperate.getDelFileName(ENUM_TYPE.CALENDAR, main)).exists());
        List<BackupServer.Deletion> sent = server.deletions();
        // Deletions arrive in the order contact, bookmark, calendar.
        assertEquals("BEGIN:VCARD\nFN:Old\nEND:VCARD\n", new String(sent.get(0).data()));
        // The bookmark record is sent exactly as the server stored it, minus carriage returns.
        assertEquals(blob.substring(bob).replace("\r", ""), new String(sent.get(1).data()));
        // The stored event goes out wrapped in a VCALENDAR block.
        assertEquals("BEGIN:VCALENDAR\nBEGIN:VEVENT\nSUMMARY:Old\nEND:VEVENT\nEND:VCALENDAR\n", new String(sent.get(2).data()));
        // The server records bookmark deletions under yyType "2" and calendar deletions under "3".
        assertEquals("2", sent.get(1).yyType());
        assertEquals("3", sent.get(2).yyType());
        // Once sent, no type keeps a deletion file.
        for (ENUM_TYPE t : ENUM_TYPE.values()) {
            assertFalse(new File(FileOperate.getDelFileName(t, main)).exists());
        }
    }

    @Test
    public void fastBackupThenFastRestoreOfTheCheckedTypesGoOnPastAFailedOne() throws Exception {
        // A raw contact in a local account gets name and phone data rows through its id. insert
        // returns that id from the last segment of the inserted URI.
        long raw = insert(RawContacts.CONTENT_URI, "account_name", "local-contacts", "account_type", "com.local.contacts");
        insert(Data.CONTENT_URI, "raw_contact_id", raw, "mimetype", StructuredName.CONTENT_ITEM_TYPE, "data1", "Ann Lee");
        insert(Data.CONTENT_URI, "raw_contact_id", raw, "mimetype", Phone.CONTENT_ITEM_TYPE, "data1", "13800000001", "data2", "2");
        insert(SMS, "address", "13800000001", "body", "see you at 8", "date", T, "type", 1, "read", 1);
        long cal = insert(Host.CALENDARS, "account_name", "local@phone", "account_type", "com.motorola.calendar",
                "calendar_displayName", "Phone", "calendar_access_level", 700, "visible", 1);
        insert(Events.CONTENT_URI, "calendar_id", cal, "title", "Review", "dtstart", T, "dtend", T + 3600000, "eventTimezone", "UTC");
        insert(Events.CONTENT_URI, "calendar_id", cal, "title", "Lunch", "dtstart", T + 7200000, "dtend", T + 9000000, "eventTimezone", "UTC");
        bookmark("Ann", "http://a.example");
        List<String> before = records();
        // No calls: that type fails, is not logged and the others go on.
        login();
        gv.findViewById(R.id.btn_up).performClick();
        Activity fast = Screens.current(main);
        int[] boxes = { R.id.backup_contact, R.id.backup_sms, R.id.backup_callhistory, R.id.backup_calendar, R.id.backup_bookmark };
        // performClick toggles a box, so only unchecked boxes are clicked; clicking one already
        // checked would clear it.
        for (int box : boxes) {
            if (!((CheckBox) fast.findViewById(box)).isChecked()) {
                fast.findViewById(box).performClick();
            }
        }
        fast.findViewById(R.id.general_backup_backup_start).performClick();
        Dialog done = success(null);
        assertTrue(ShadowToast.showedToast(gv.getString(R.string.network_backup_tel_record) + ":" + gv.getString(R.string.NOTHING_TODO)));
        for (String type : new String[] { "contact", "sms", "bookmark" }) {
            assertEquals(type, 1, server.count(MOBILE, type));
        }
        // Both events go into the single calendar backup, which counts 2.
        assertEquals(2, server.count(MOBILE, "calendar"));
        assertEquals(null, server.backup(MOBILE, "calls"));
        // One sorted "name 3" entry is logged for each type uploaded, and none for calls.
        assertEquals(Arrays.asList("bk 3", "cf 3", "cs 3", "mg 3"), logs());
        assertFalse(text(done, R.id.dialog_content).contains(gv.getString(R.string.tel_record)));
        done.findViewById(R.id.dialog_ok).performClick();
        fast.findViewById(R.id.back).performClick();

        // The events stay: the restore finds them in the phone's calendar and adds none.
        for (Uri uri : new Uri[] { RawContacts.CONTENT_URI, SMS, BOOKMARKS }) {
            cr.delete(uri, null, null);
        }
        gv.findViewById(R.id.btn_down).performClick();
        fast = Screens.current(main);
        assertTrue(fast instanceof GeneralView_fast_recover);
        fast.findViewById(R.id.general_backup_backup_start).performClick();
        done = success(done);
        assertEquals(gv.getString(R.string.recoverok), text(done, R.id.dialog_title));
        // The full snapshot matches, so contacts, messages and bookmarks came back and no event
        // was duplicated.
        assertEquals(before, records());
        assertEquals(Arrays.asList("bk 3", "bk 4", "cf 3", "cf 4", "cs 3", "cs 4", "mg 3", "mg 4"), logs());
        // Nothing held locally is missing from the server, so no deletion is sent.
        assertTrue(server.deletions().isEmpty());

        // The server drops Lunch: a restore removes it here and sends its deletion.
        done.findViewById(R.id.dialog_ok).performClick();
        fast.findViewById(R.id.back).performClick();
        String ics = new String(server.backup(MOBILE, "calendar"));
        // The regex cuts out the one VEVENT block that holds SUMMARY:Lunch. (?s) lets the dot
        // cross lines. The lookahead stops a match from starting at Review's BEGIN:VEVENT and
        // running into Lunch's. The optional \r handles CRLF line ends.
        server.putBackup(MOBILE, "calendar", ics.replaceAll("(?s)BEGIN:VEVENT((?!BEGIN:VEVENT).)*?SUMMARY:Lunch.*?END:VEVENT\r?\n", "").getBytes());
        choose(R.id.itm_calendar, false);
        done = success(done);
        assertTrue(text(done, R.id.dialog_content).endsWith(String.format(gv.getString(R.string.recount2), 1)));
        // Rows read "title|dtstart|dtend|" with a trailing pipe, and only Review is left.
        assertEquals(Arrays.asList("Review|" + T + "|" + (T + 3600000) + "|"), rows(Events.CONTENT_URI, "title,dtstart,dtend"));
        Screens.waitFor(() -> server.deletions().size() == 1);
        assertTrue(new String(server.deletions().get(0).data()).contains("SUMMARY:Lunch"));
        assertEquals("3", server.deletions().get(0).yyType());
    }

    /** The upload reports (total, dealt) as HttpCallbackBase declares it, chunk by chunk, and fails when its file can't be read. */
    @Test
    public void uploadProgressGivesTheTotalFirst() throws Exception {
        // 3000 bytes make three chunks: two of 1024 bytes, then the last 952 to reach 3000.
        File f = new File(main.getFilesDir(), "big");
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[3000]);
        }
        final List<String> progress = new ArrayList<String>();
        final Bundle[] reply = new Bundle[1];
        HttpOp hop = new HttpOp();
        // The callback records each progress pair as a string and keeps the last reply bundle.
        hop.Init(5, 1, new InetCallback() {
            public void netFileProg(int id, int total, int dealt) {
                progress.add(total + "/" + dealt);
            }

            public void netCallback(int id, Bundle data) {
                reply[0] = data;
            }
        });
        hop.setUri(HttpMng.getUrl(main, HttpMng.REQUEST_TYPE.BAK_CONTACT));
        hop.setPostData(f.getPath(), null);
        // run() executes on the test thread, so every callback has already fired when it returns.
        hop.run();
        assertEquals(Arrays.asList("3000/1024", "3000/2048", "3000/3000"), progress);
        assertEquals("100", reply[0].getString("Return-Code"));
        // One whose file can't be read is not sent: it fails, with no reply.
        hop.setPostData(new File(main.getFilesDir(), "gone").getPath(), null);
        hop.run();
        assertEquals(HttpCallbackBase.ST_FAILED, reply[0].getInt("state"));
        assertNull(reply[0].getString("Return-Code"));
    }

    /** Logs in as the app does on its own: User_Login with the stored name and password. */
    void login() throws Exception {
        // The activity is built without an intent, so it logs in with the stored credentials, and
        // its finishing marks the end of the login.
        User_Login login = Robolectric.buildActivity(User_Login.class).setup().get();
        Screens.waitFor(login::isFinishing);
    }

    /**
     * The arguments alternate key and value, and each value is stored through String.valueOf, so
     * the long T is stored as its decimal string. An odd count fails on kv[i + 1], and a null
     * insert result throws.
     */
    long insert(Uri uri, Object... kv) {
        ContentValues v = new ContentValues();
        for (int i = 0; i < kv.length; i += 2) {
            v.put((String) kv[i], String.valueOf(kv[i + 1]));
        }
        return Long.parseLong(cr.insert(uri, v).getLastPathSegment());
    }

    /**
     * Each provider's rows are sorted separately and appended in a fixed order, so two snapshots
     * compare equal only if every provider matches.
     */
    List<String> records() {
        List<String> out = rows(RawContacts.CONTENT_URI, "display_name,account_name");
        out.addAll(rows(Data.CONTENT_URI, "mimetype,data1"));
        out.addAll(rows(SMS, "address,body,date,type"));
        out.addAll(rows(Events.CONTENT_URI, "title,dtstart,dtend"));
        out.addAll(rows(BOOKMARKS, "title,url"));
        return out;
    }

    /** Clicks the backup or restore part of a row, then picks the network in the choice dialog. */
    void choose(int row, boolean backup) {
        // Each row holds both a backup and a revert button, and the flag picks between them.
        gv.findViewById(row).findViewById(backup ? R.id.backup : R.id.revert).performClick();
        // Idling first lets the choice dialog show before it is fetched as the latest dialog.
        Screens.idle();
        Dialog choice = ShadowDialog.getLatestDialog();
        ((RadioButton) choice.findViewById(R.id.dialog_radionet)).setChecked(true);
        choice.findViewById(R.id.dialog_positive).performClick();
        Screens.idle();
    }

    static Dialog success(Dialog before) throws Exception {
        // Requiring a new, showing dialog with dialog_ok skips the choice dialog and the previous
        // result dialog, and only passes once the operation has finished.
        Screens.waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != before && d.isShowing() && d.findViewById(R.id.dialog_ok) != null;
        });
        return ShadowDialog.getLatestDialog();
    }

    static String text(Object in, int id) {
        // Only a Dialog or a View is accepted; any other object fails the cast to View.
        View v = in instanceof Dialog ? ((Dialog) in).findViewById(id) : ((View) in).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    List<String> logs() {
        LogDbService db = new LogDbService(main);
        List<String> out = new ArrayList<String>();
        // Every OpLog row is read regardless of when it was written; sorting below removes any
        // dependence on write order.
        for (OpLog l : db.getScrollData(db.select())) {
            out.add(l.getName() + " " + l.getOperate());
        }
        Collections.sort(out);
        return out;
    }

    void bookmark(String title, String url) {
        ContentValues v = new ContentValues();
        v.put("title", title);
        v.put("url", url);
        // The bookmark flag set to 1 stores the row as a bookmark, which the bookmark backup picks
        // up.
        v.put("bookmark", 1);
        cr.insert(BOOKMARKS, v);
    }

    List<String> rows(Uri uri, String columns) {
        List<String> out = new ArrayList<String>();
        try (Cursor c = cr.query(uri, columns.split(","), null, null, null)) {
            while (c.moveToNext()) {
                StringBuilder line = new StringBuilder();
                for (int i = 0; i < c.getColumnCount(); i++) {
                    line.append(c.getString(i)).append('|');
                }
                out.add(line.toString());
            }
        }
        Collections.sort(out);
        return out;
    }
}
