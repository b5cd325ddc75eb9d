/*
 * Exercises the standard local backup and restore from GeneralView under Robolectric. The
 * DeviceProvider is registered and seeded by start() before the app starts. Each job is driven
 * through choose(), which taps a row's backup or revert view and confirms the choice dialog;
 * awaitDialog() then polls until a showing dialog contains a given view. Results are checked in
 * three places: the dialog text, the files under FileOperate.getBackUpPath, and the provider rows
 * or OpLog entries read back afterwards. main and general are set by start(), which every test
 * calls first, and Host.finish() ends the app after each test.
 */
package com.cyvira.tabs.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.CallLog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.cyvira.app.MainActivity;
import com.cyvira.db.dao.LogDbService;
import com.cyvira.db.object.OpLog;
import com.cyvira.pim.BackupRoundTripTest;
import com.cyvira.tabs.views.adapter.RecoverListAdapter;
import com.cyvira.utils.FileOperate;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Jobs 2-4: local backup of one type and of all types, and local restore, from GeneralView. */
@RunWith(RobolectricTestRunner.class)
public class LocalBackupTest {

    /**
     * Set by start(), where general is the screen on top of the first tab.
     */
    private MainActivity main;
    private GeneralView general;

    @After
    public void tearDown() throws Exception {
        // Closes the app after each test so the next start() sets it up again.
        Host.finish();
    }

    @Test
    public void backsUpOneTypeToAFile() throws Exception {
        start(false);
        // run() confirms the backup and waits for the dialog that contains dialog_ok.
        Dialog done = run(R.id.itm_calls, R.id.backup);
        assertEquals("Call log entries backed up: 2 items", text(done, R.id.dialog_content));

        // Only .vcl files are counted, so other files in the backup folder do not affect the
        // check.
        File[] files = new File(FileOperate.getBackUpPath(general)).listFiles(f -> f.getName().endsWith(".vcl"));
        assertEquals(1, files.length);
        String vcl = new String(Files.readAllBytes(files[0].toPath()));
        // The call file uses CRLF line ends, and carries the second call's number and date as
        // seeded by start().
        assertTrue(vcl.contains("NUMBER:5551001\r\n") && vcl.contains("DATE:2000000\r\n"));
        OpLog log = logs().get(0);
        // The newest log row is read as name, status and operate, and is expected to be cl, 0 and
        // 1 after a call backup.
        assertEquals("cl 0 1", log.getName() + " " + log.getStatus() + " " + log.getOperate());
        // The row's local count is updated to the two calls just written.
        assertEquals("Local (2)", text(general.findViewById(R.id.itm_calls), R.id.local_count));
    }

    @Test
    public void backsUpAllTypesIntoOneFolder() throws Exception {
        start(true);
        // NOTNET hides the fast-op row (initNotNet); its backup view keeps the row's click handler.
        Dialog done = run(R.id.itm_fastop, R.id.backup);
        // One result line for each of the five seeded types.
        assertEquals(5, text(done, R.id.dialog_content).split("\n").length);

        File[] alls = new File(FileOperate.getBackUpPath(general), "all").listFiles();
        assertEquals(1, alls.length);
        // The full backup folder is named all_ followed by 14 digits.
        assertTrue(alls[0].getName().matches("all_\\d{14}"));
        assertTrue(read(alls[0], "call.vcl").contains("NUMBER:5551002"));
        assertTrue(read(alls[0], "sms.vmg").contains("TEL:5552000"));
        assertTrue(read(alls[0], "contact.vcf").contains("Ann Lee"));
        assertTrue(read(alls[0], "calendar.ics").contains("SUMMARY:Dentist"));
        assertTrue(read(alls[0], "bookmark.bk").startsWith("BEGIN:VBKM"));

        // The fast-op restore lists the full backups and restores each member in turn.
        String[][] records = { { "content://sms", "body", "hello" },
            { "content://com.android.contacts/raw_contacts", "display_name", "Ann Lee" },
            { "content://call_log/calls", "number", "5551001 5551002" },
            { "content://com.android.calendar/events", "title", "Dentist" },
            { "content://browser/bookmarks", "title", "Example" } };
        // Wipes all five types, so anything found after the restore came from the backup.
        for (String[] r : records) {
            general.getContentResolver().delete(Uri.parse(r[0]), null, null);
        }
        // The backup dialog is dismissed first; otherwise awaitDialog could take it for the
        // restore's result.
        done.findViewById(R.id.dialog_ok).performClick();
        GeneralView_local_recover screen = openRestore(R.id.itm_fastop);
        // The expected size is the sum of the member files' lengths, formatted the same way as the
        // restore row's label.
        long size = 0;
        for (File member : alls[0].listFiles()) {
            size += member.length();
        }
        // Lets the list lay out its rows so getChildAt(0) returns a view.
        Screens.idle();
        View row = ((ListView) screen.findViewById(R.id.recover_list)).getChildAt(0);
        assertEquals(general.getString(R.string.sdcard) + RecoverListAdapter.formatSize(size), text(row, R.id.backup_record_item_to));
        done = restore(screen, alls[0]);
        // Results are reported one line for each type, in the order SMS, contacts, calls,
        // calendar, bookmarks.
        assertEquals("SMS restored: 1 items\nContacts restored: 1 items\nCall log entries restored: 2 items\n"
                + "Calendar events restored: 1 items\nBookmarks restored: 1 items", text(done, R.id.dialog_content));
        for (String[] r : records) {
            assertEquals(r[2], column(r[0], r[1]));
        }
        // The event goes back into the phone's own calendar.
        assertEquals("home", column("content://com.android.calendar/calendars", "name"));
    }

    private String column(String uri, String name) {
        StringBuilder values = new StringBuilder();
        // Sorts by the column read, so a table with several rows gives a stable, space-joined
        // string.
        try (Cursor c = general.getContentResolver().query(Uri.parse(uri), new String[] { name }, null, null, name)) {
            while (c.moveToNext()) {
                values.append(values.length() > 0 ? " " : "").append(c.getString(0));
            }
        }
        return values.toString();
    }

    @Test
    public void restoresOneTypeWithAndWithoutPassword() throws Exception {
        start(false);
        // Makes one plain call backup and dismisses its dialog before the restore tests begin.
        run(R.id.itm_calls, R.id.backup).findViewById(R.id.dialog_ok).performClick();
        // Takes the first entry of the backup folder, which this test expects to be the backup
        // just made.
        File plain = new File(FileOperate.getBackUpPath(general)).listFiles()[0];
        List<String> before = calls();
        byte[] body = Files.readAllBytes(plain.toPath());
        ByteArrayOutputStream wrapped = new ByteArrayOutputStream();
        // The locked file is built as: the password bytes encrypted with "solretra", the three
        // bytes 0D 00 0A, and then the plain backup encrypted with the password.
        wrapped.write(BackupRoundTripTest.encrypt("solretra", "s3cret".getBytes()));
        wrapped.write(new byte[] { 0x0D, 0x00, 0x0A });
        wrapped.write(BackupRoundTripTest.encrypt("s3cret", body));
        // The name starts with 2999, which is how restore() tells that it must wait for the
        // password dialog.
        File locked = new File(plain.getParentFile(), "29990101000000.vcl");
        Files.write(locked.toPath(), wrapped.toByteArray());
        // One minute newer than the plain backup, so it is the newest row on the restore screen.
        locked.setLastModified(plain.lastModified() + 60000);

        GeneralView_local_recover screen = openRestore(R.id.itm_calls);
        // The calls are wiped after the restore screen is open, so the list was built while the
        // backup files and rows both existed.
        emptyCalls();
        Dialog done = restore(screen, plain);
        assertEquals("Call log entries restored: 2 items", text(done, R.id.dialog_content));
        // The newest row, made afresh after the pick (no view to reuse), is not shown picked.
        View fresh = ((ListView) screen.findViewById(R.id.recover_list)).getAdapter().getView(0, null, null);
        assertFalse(((RadioButton) fresh.findViewById(R.id.backup_record_item_btn)).isChecked());
        // calls() compares number, date, duration, type and network, so the restore has to bring
        // back each of these fields.
        assertEquals(before, calls());
        List<String> logged = new ArrayList<String>();
        for (OpLog log : logs()) {
            logged.add(log.getName() + " " + log.getOperate());
        }
        // Sorted so the check does not depend on the order the log returns, and expects exactly
        // one entry with operate 1 and one with operate 2.
        Collections.sort(logged);
        assertEquals(Arrays.asList("cl 1", "cl 2"), logged);

        // Empty again, so any rows present after the password restores come only from the locked
        // file.
        emptyCalls();
        done.findViewById(R.id.dialog_ok).performClick();
        // A wrong password gives the PWD_ERR toast and restores nothing.
        password(restore(screen, locked), "wrong");
        Screens.waitFor(() -> general.getString(R.string.PWD_ERR).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(calls().isEmpty());
        // The right password ends in the result dialog, and every call comes back as before.
        password(restore(screen, locked), "s3cret");
        awaitDialog(R.id.dialog_ok);
        assertEquals(before, calls());
    }

    @Test
    public void showsTheErrorsTheJobsCheck() throws Exception {
        start(false);
        // With the card unmounted, the backup stops at once with the sd_unmounted toast.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        choose(R.id.itm_calls, R.id.backup);
        assertToast(R.string.sd_unmounted);

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The card is mounted but reports only 10 available blocks, far fewer than the 1 << 19
        // registered below, and the space toast is awaited.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 10, 10);
        choose(R.id.itm_calls, R.id.backup);
        Screens.waitFor(() -> general.getString(R.string.sd10mspace).equals(ShadowToast.getTextOfLatestToast()));

        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
        // There is enough space now, but start(false) seeded no bookmarks, so the job reports
        // NOTHING_TODO.
        choose(R.id.itm_bookmark, R.id.backup);
        Screens.waitFor(() -> general.getString(R.string.NOTHING_TODO).equals(ShadowToast.getTextOfLatestToast()));
        // None of the three refused jobs may leave anything in the backup folder; list() is null
        // when the folder does not exist.
        String[] left = new File(FileOperate.getBackUpPath(general)).list();
        assertTrue(left == null || left.length == 0);

        GeneralView_local_recover screen = openRestore(R.id.itm_sms);
        // No SMS backups exist, so the restore screen's title shows recover_file_null, and
        // pressing start gives the same text as a toast.
        assertEquals(general.getString(R.string.recover_file_null), text(screen.getWindow().getDecorView(), R.id.title_log1));
        screen.findViewById(R.id.general_recover_start).performClick();
        assertToast(R.string.recover_file_null);
    }

    /** Seeds the device's data before the app starts, then returns its main screen. */
    private void start(boolean allTypes) throws Exception {
        // The provider is registered and filled before Screens.main(), so the app sees these rows
        // from its first read.
        Robolectric.setupContentProvider(DeviceProvider.class, DeviceProvider.AUTHORITIES);
        ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
        // Two calls with dates 1000000 and 2000000; the second, with type 3, is the one the .vcl
        // check looks for.
        insert(cr, CallLog.Calls.CONTENT_URI, "number", "5551001", "date", 1000000L, "duration", 30,
                "type", 1, "new", 0, "network", "1");
        insert(cr, CallLog.Calls.CONTENT_URI, "number", "5551002", "date", 2000000L, "duration", 0,
                "type", 3, "new", 1, "network", "2");
        if (allTypes) {
            insert(cr, Uri.parse("content://sms"), "address", "5552000", "date", 3000000L, "type", 1,
                    "read", 1, "body", "hello", "mode", "1");
            Uri raw = insert(cr, Uri.parse("content://com.android.contacts/raw_contacts"),
                    "account_name", "local-contacts", "account_type", "local");
            insert(cr, Uri.parse("content://com.android.contacts/data"), "raw_contact_id",
                    Long.parseLong(raw.getLastPathSegment()), "mimetype", "vnd.android.cursor.item/name",
                    "data1", "Ann Lee", "data2", "Ann", "data3", "Lee");
            // The seeded calendar is named "home", the name checked after the all-types restore.
            Uri cal = insert(cr, Host.CALENDARS, "name", "home",
                    "calendar_displayName", "Home", "calendar_access_level", 700, "visible", 1,
                    "account_name", "local@phone", "account_type", "com.motorola.calendar",
                    "ownerAccount", "local@phone", "calendar_timezone", "UTC");
            insert(cr, Uri.parse("content://com.android.calendar/events"), "calendar_id",
                    Long.parseLong(cal.getLastPathSegment()), "title", "Dentist", "dtstart", 4000000L,
                    "dtend", 7600000L, "eventTimezone", "UTC");
            insert(cr, Uri.parse("content://browser/bookmarks"), "title", "Example", "url",
                    "http://example.org/", "bookmark", 1);
        }
        main = Screens.main();
        general = (GeneralView) Screens.current(main);
    }

    private static Uri insert(ContentResolver cr, Uri uri, Object... pairs) {
        ContentValues values = new ContentValues();
        // Arguments alternate key and value. Values are put as String or Integer, and any other
        // value is cast to Long.
        for (int i = 0; i < pairs.length; i += 2) {
            Object v = pairs[i + 1];
            if (v instanceof String) {
                values.put((String) pairs[i], (String) v);
            } else if (v instanceof Integer) {
                values.put((String) pairs[i], (Integer) v);
            } else {
                values.put((String) pairs[i], (Long) v);
            }
        }
        return cr.insert(uri, values);
    }

    /** Clicks a row's backup or restore view and confirms the choice dialog (local in NOTNET). */
    private void choose(int row, int action) {
        general.findViewById(row).findViewById(action).performClick();
        Screens.idle();
        // Confirms the choice dialog with its positive button; the idle calls let the dialog
        // appear and then let the job start.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
        Screens.idle();
    }

    private Dialog run(int row, int action) throws Exception {
        choose(row, action);
        return awaitDialog(R.id.dialog_ok);
    }

    private GeneralView_local_recover openRestore(int row) {
        // The restore screen opens on top of the tab and is returned from there.
        choose(row, R.id.revert);
        return (GeneralView_local_recover) Screens.current(main);
    }

    /** Picks the file's row on the restore screen and starts; returns the dialog that follows. */
    private Dialog restore(GeneralView_local_recover screen, File file) throws Exception {
        ListView list = (ListView) screen.findViewById(R.id.recover_list);
        // Scans every item, clicks the one equal to the file, and checks that its radio button is
        // then shown picked.
        for (int i = 0; i < list.getCount(); i++) {
            if (file.equals(list.getItemAtPosition(i))) {
                list.performItemClick(null, i, i);
                Screens.idle();
                assertTrue(((RadioButton) list.getChildAt(i).findViewById(R.id.backup_record_item_btn)).isChecked());
            }
        }
        screen.findViewById(R.id.general_recover_start).performClick();
        // Files named from 2999 are expected to ask for a password first; all others go straight
        // to the result dialog.
        return awaitDialog(file.getName().startsWith("2999") ? R.id.dialog_editText : R.id.dialog_ok);
    }

    private void password(Dialog asked, String pwd) {
        ((EditText) asked.findViewById(R.id.dialog_editText)).setText(pwd);
        asked.findViewById(R.id.dialog_positive).performClick();
    }

    private Dialog awaitDialog(int viewId) throws Exception {
        // Any showing latest dialog that contains viewId ends the wait, even one shown earlier.
        // This is why the tests dismiss a finished dialog before starting the next job.
        Screens.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(viewId) != null);
        return ShadowDialog.getLatestDialog();
    }

    private void assertToast(int id) {
        // Lets queued work post its toast before it is read.
        Screens.idle();
        assertEquals(general.getString(id), ShadowToast.getTextOfLatestToast());
    }

    private static String text(Object parent, int id) {
        // Accepts either a Dialog or a View as the parent to search.
        View v = parent instanceof Dialog ? ((Dialog) parent).findViewById(id) : ((View) parent).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    private static String read(File dir, String name) throws Exception {
        return new String(Files.readAllBytes(new File(dir, name).toPath()));
    }

    private List<OpLog> logs() {
        LogDbService service = new LogDbService(general);
        // Reads every OpLog row through the app's own log service.
        return service.getScrollData(service.select());
    }

    private List<String> calls() {
        // One line for each call, ordered by date, such as "5551001 1000000 30 1 1".
        List<String> rows = new ArrayList<String>();
        try (Cursor c = general.getContentResolver().query(CallLog.Calls.CONTENT_URI,
                new String[] { "number", "date", "duration", "type", "network" }, null, null, "date")) {
            while (c.moveToNext()) {
                rows.add(c.getString(0) + " " + c.getLong(1) + " " + c.getInt(2) + " " + c.getInt(3) + " " + c.getString(4));
            }
        }
        return rows;
    }

    private void emptyCalls() {
        general.getContentResolver().delete(CallLog.Calls.CONTENT_URI, null, null);
    }
}
