/*
 * Drives the app through Robolectric as a user would, with start() switching the file format from
 * the more tab before backups and restores run from GeneralView's rows and dialogs. The main round
 * trip seeds contacts, SMS, a call and a calendar event through the content resolver and backs
 * each type up. It checks the single entry of each zip against the record sizes, wipes the
 * providers, restores each type from GeneralView_local_recover, and compares snapshot() lines
 * before and after. main and cr are set by start() and read by the seeding, folder and snapshot
 * helpers, so start() has to run before them. Host.finish() closes the app after each test.
 */
package com.cyvira.tabs.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.CallLog;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Nickname;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.cyvira.app.MainActivity;
import com.cyvira.utils.FileOperate;
import com.cyvira.utils.SettingHelper;
import com.solretra.Host;
import com.solretra.R;
import com.solretra.Screens;
import com.solretra.format.CalendarCompactEntity;
import com.solretra.format.CallDetailEntity;
import com.solretra.format.ContactEntity;
import com.solretra.format.ContactNameInfo;
import com.solretra.format.SmsConfigEntity;
import com.solretra.format.SmsEntity;
import com.solretra.format.SmsPhraseEntity;
import com.solretra.format.TBLFormatter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipFile;

/**
 * The Coolpad format, chosen under More -> file format: GeneralView backs up contacts, SMS, calls
 * and calendar into zips of fixed-size records (TBLFormatter with the native stand-in library
 * stubs/yulong) and restores them from GeneralView_local_recover. All Coolpad tests stay in this
 * one class: the JVM binds the native library to one Robolectric sandbox only.
 */
@RunWith(RobolectricTestRunner.class)
public class CoolpadTest {

    /**
     * Used for seeding, wiping and snapshotting the SMS table directly through the resolver.
     */
    private static final Uri SMS = Uri.parse("content://sms");
    /**
     * Base time in milliseconds for the seeded SMS and call. Its odd millisecond part (123), and
     * the 500 left over from the 60500 offset below, are dropped by snapshot(), which compares
     * date/1000. A restore therefore only has to keep these times to the whole second.
     */
    private static final long T = 1700000000123L;

    /**
     * Set by start(), along with the resolver taken from it.
     */
    private MainActivity main;
    private ContentResolver cr;

    @After
    public void tearDown() throws Exception {
        // Ends the app after every test so the next test starts from a new Screens.main().
        Host.finish();
    }

    @Test
    public void backsUpAndRestoresThroughGeneralView() throws Exception {
        // Order matters: the format has to be chosen before seeding and snapshotting, and the
        // snapshot has to be taken before any backup or delete.
        start();
        seed();
        List<String> before = snapshot();
        GeneralView gv = (GeneralView) screen();
        // rows, counts, zips and tbls are parallel arrays indexed the same way: contacts, SMS,
        // calls, calendar.
        int[] rows = { R.id.itm_contact, R.id.itm_sms, R.id.itm_calls, R.id.itm_calendar };
        // Counts follow seed(): two raw contacts, three SMS, one call and one event.
        int[] counts = { 2, 3, 1, 1 };
        String[] zips = { TBLFormatter.ZIP_CONTACT_NAME, TBLFormatter.ZIP_SMS_NAME,
                TBLFormatter.ZIP_CALL_LOG_NAME, TBLFormatter.ZIP_CALENDAR_NAME };
        String[] tbls = { TBLFormatter.TBL_CONTACT_LINKMAN_NAME, TBLFormatter.TBL_SMS_INFO_NAME,
                TBLFormatter.TBL_CALL_LOG_NAME, TBLFormatter.TBL_SCHEDULE_NAME };
        for (int i = 0; i < rows.length; i++) {
            // run() backs the row up and returns the finished dialog. The count is matched with ":
            // " before it and a space after, so for contacts ": 2 " cannot be satisfied by a 12 or
            // a 20.
            assertTrue(text(run(gv, rows[i]), R.id.dialog_content).contains(": " + counts[i] + " "));
        }
        // Record sizes come from the native library, which TBLFormatter has loaded by now.
        int[] sizes = { 2 * ContactEntity.getSize(), 3 * SmsEntity.getSize(), CallDetailEntity.getSize(),
                CalendarCompactEntity.getSize() + 2 * ContactNameInfo.getSize() };
        // Each archive must be in exactly one backup folder and hold a single entry named by the
        // matching TBL constant. Its uncompressed size must equal the expected bytes: for example,
        // the calendar entry is one event record plus one name record for each of the two
        // attendees.
        for (int i = 0; i < rows.length; i++) {
            try (ZipFile z = new ZipFile(new File(folder(zips[i]), zips[i]))) {
                assertEquals(1, z.size());
                assertEquals(sizes[i], z.getEntry(tbls[i]).getSize());
            }
        }
        // The contacts folder is the one checked; folder() has already proved it is unique.
        assertTrue(folder(zips[0]).getName().endsWith("M---solretra"));

        // Wipes every type through the resolver. The empty snapshot that follows requires the data
        // rows, attendees and reminders to go with their raw contacts and event.
        cr.delete(RawContacts.CONTENT_URI, null, null);
        cr.delete(SMS, null, null);
        cr.delete(CallLog.Calls.CONTENT_URI, null, null);
        cr.delete(CalendarContract.Events.CONTENT_URI, null, null);
        assertEquals(0, snapshot().size());

        for (int i = 0; i < rows.length; i++) {
            // Taps the row's revert view and confirms local, which opens GeneralView_local_recover
            // on top of the tab.
            click(gv, rows[i], false);
            GeneralView_local_recover recover = (GeneralView_local_recover) screen();
            ListView list = (ListView) recover.findViewById(R.id.recover_list);
            // The restore list holds exactly one item: the folder the backup of this type was
            // written to. The adapter's items are File objects.
            assertEquals(1, list.getAdapter().getCount());
            assertEquals(folder(zips[i]), list.getAdapter().getItem(0));
            // Captured before starting so waitForSuccess ignores any dialog already on record and
            // waits for the one this restore produces.
            Dialog last = ShadowDialog.getLatestDialog();
            recover.findViewById(R.id.general_recover_start).performClick();
            waitForSuccess(last).findViewById(R.id.dialog_ok).performClick();
            // Back has to return to the same GeneralView instance, because the next pass of the
            // loop clicks views of gv.
            recover.findViewById(R.id.back).performClick();
            assertTrue(Screens.current(main) == gv);
        }
        // Both snapshots are sorted and carry no row ids, so they are equal exactly when every
        // compared field came back.
        assertEquals(before, snapshot());
    }

    /** GeneralView refuses a full run and bookmarks in the Coolpad format, with their toasts. */
    @Test
    public void refusesAllAndBookmarks() throws Exception {
        start();
        GeneralView gv = (GeneralView) screen();
        // In this format, a backup of the fast-op row is refused with a toast and does not open a
        // job.
        click(gv, R.id.itm_fastop, true);
        assertEquals(gv.getString(R.string.allcoolpad), ShadowToast.getTextOfLatestToast());
        click(gv, R.id.itm_bookmark, true);
        assertEquals(gv.getString(R.string.dealbookmarkcoolpad), ShadowToast.getTextOfLatestToast());
        // The bookmark restore is refused with the same toast as the bookmark backup.
        click(gv, R.id.itm_bookmark, false);
        assertEquals(gv.getString(R.string.dealbookmarkcoolpad), ShadowToast.getTextOfLatestToast());
        assertTrue(Screens.current(main) == gv);
        // list() gives null when the folder was never created, so both null and an empty folder
        // count as nothing written.
        String[] written = new File(FileOperate.getYLPath(gv)).list();
        assertTrue(written == null || written.length == 0);
    }

    /** The SMS settings archive is written at the path given, and reads back. */
    @Test
    public void writesAndReadsTheSmsSettings() throws Exception {
        // Needs no start(): TBLFormatter is called directly with the application context.
        Context ctx = RuntimeEnvironment.getApplication();
        SmsConfigEntity config = new SmsConfigEntity();
        config.phraseEntities = new ArrayList<SmsPhraseEntity>();
        for (String text : new String[] { "On my way", "Call you later" }) {
            SmsPhraseEntity phrase = new SmsPhraseEntity();
            // Phrase ids are 1 and 2, taken from the list size before each add.
            phrase.setmPhraseID(config.phraseEntities.size() + 1);
            phrase.setmContent(text);
            config.phraseEntities.add(phrase);
        }
        String path = new File(ctx.getFilesDir(), "smsconf.zip").getPath();
        // The formatter returns the path it wrote to, which must be the one passed in.
        assertEquals(path, TBLFormatter.formatSmsConfig2Tbl(ctx, null, config, path));
        // The printed list shows each phrase as id-content, so this checks both fields of both
        // phrases and their order after reading back.
        assertEquals("[1-On my way, 2-Call you later]",
                String.valueOf(TBLFormatter.formatSmsConfigFromTbl(ctx, null, path).phraseEntities));
    }

    /** Starts the app and chooses the Coolpad format as a user does, under More. */
    private void start() throws Exception {
        main = Screens.main();
        cr = main.getContentResolver();
        // Tab 2 holds the more screen, where the file-format row lives.
        main.getTabHost().setCurrentTab(2);
        Activity more = screen();
        more.findViewById(R.id.settingview_file_layout).performClick();
        // Lets the format dialog show before it is fetched as the latest dialog.
        Screens.idle();
        Dialog format = ShadowDialog.getLatestDialog();
        ((RadioButton) format.findViewById(R.id.dialog_coolpad)).setChecked(true);
        format.findViewById(R.id.dialog_positive).performClick();
        assertEquals(SettingHelper.FORMAT_COOLPAD, SettingHelper.getFormatType(main));
        // The toast ends with the folder that backups in this format go to.
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("/COOLPAD/BACKUPSD/"));
        // Tab 0 holds GeneralView, which the tests take from screen().
        main.getTabHost().setCurrentTab(0);
    }

    /** The screen on top of the current tab. */
    private Activity screen() {
        return Screens.current(main);
    }

    /** Clicks the backup or restore part of a row, then the choice dialog's OK (local). */
    private void click(GeneralView gv, int row, boolean backup) {
        // Each row has a backup and a revert child view. The idle after each click lets the choice
        // dialog appear, and then lets the job or screen it starts begin.
        gv.findViewById(row).findViewById(backup ? R.id.backup : R.id.revert).performClick();
        Screens.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
        Screens.idle();
    }

    private Dialog run(GeneralView gv, int row) throws Exception {
        // Remembers the dialog on record before the backup, so the wait only ends on a new one.
        Dialog last = ShadowDialog.getLatestDialog();
        click(gv, row, true);
        Dialog done = waitForSuccess(last);
        // Dismisses the result with OK so the next row starts without it. The returned dialog's
        // views can still be read for its text.
        done.findViewById(R.id.dialog_ok).performClick();
        return done;
    }

    /**
     * Polls until the latest dialog is not the one passed in, is showing, and contains dialog_web,
     * which is the view this class uses to recognise a finished job's dialog. When last is null
     * and no dialog exists yet, d != last is false, so the wait goes on.
     */
    private static Dialog waitForSuccess(final Dialog last) throws Exception {
        Screens.waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != last && d.isShowing() && d.findViewById(R.id.dialog_web) != null;
        });
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /** The one Coolpad backup folder that holds the archive (a backup folder is named by the minute). */
    private File folder(String zip) {
        List<File> found = new ArrayList<File>();
        // Checks each entry under the YL path for the archive.
        for (File f : new File(FileOperate.getYLPath(main)).listFiles()) {
            if (new File(f, zip).exists()) {
                found.add(f);
            }
        }
        // Exactly one folder may hold the archive: a second backup of the same type, or a stray
        // copy, fails here.
        assertEquals(1, found.size());
        return found.get(0);
    }

    private void seed() {
        // The raw contact id returned is the parent of each data row below.
        long ann = contact();
        // The name row is needed for the backup but is left out of snapshot(), which compares
        // names through display_name.
        data(ann, StructuredName.CONTENT_ITEM_TYPE, "Ann Lee", null, null, null, null, null);
        data(ann, Phone.CONTENT_ITEM_TYPE, "13800000001", "2", null, null, null, null);
        data(ann, Phone.CONTENT_ITEM_TYPE, "010-5550002", "3", null, null, null, null);
        data(ann, Email.CONTENT_ITEM_TYPE, "ann@example.com", "1", null, null, null, null);
        data(ann, Organization.CONTENT_ITEM_TYPE, "Acme", "0", "Engineer", null, null, null);
        data(ann, Nickname.CONTENT_ITEM_TYPE, "Annie", "1", null, null, null, null);
        data(ann, Website.CONTENT_ITEM_TYPE, "http://ann.example.com", "4", null, null, null, null);
        // Postal rows put the full address in data1 and split it as data4 street, data7 city,
        // data8 region and data9 postcode. Types 1 and 2 give the home and work addresses that
        // snapshot() compares.
        data(ann, StructuredPostal.CONTENT_ITEM_TYPE, "1 Home St Shenzhen GD 518000", "1", "1 Home St", "Shenzhen", "GD", "518000");
        data(ann, StructuredPostal.CONTENT_ITEM_TYPE, "9 Work Rd Beijing BJ 100000", "2", "9 Work Rd", "Beijing", "BJ", "100000");
        long bob = contact();
        data(bob, StructuredName.CONTENT_ITEM_TYPE, "Bob", null, null, null, null, null);
        data(bob, Phone.CONTENT_ITEM_TYPE, "13900000009", "2", null, null, null, null);

        // One ContentValues serves all three SMS, so each insert keeps the earlier puts it does
        // not overwrite. For example, the third row is address 13900000009, date T + 60500, read
        // 1, body "draft", type 3.
        ContentValues v = new ContentValues();
        v.put("address", "13800000001");
        // The body contains ": ", the same separator the count check looks for.
        v.put("body", "hello: see you at 8");
        v.put("date", T);
        v.put("read", 1);
        v.put("type", 1);
        cr.insert(SMS, v);
        v.put("address", "13900000009");
        v.put("body", "sent reply");
        v.put("date", T + 60500);
        v.put("type", 2);
        cr.insert(SMS, v);
        v.put("body", "draft");
        v.put("type", 3);
        cr.insert(SMS, v);

        v = new ContentValues();
        // One call with a 75 second duration and a cached name matching the first contact.
        v.put(CallLog.Calls.NUMBER, "13800000001");
        v.put(CallLog.Calls.DATE, T + 1000);
        v.put(CallLog.Calls.DURATION, 75);
        v.put(CallLog.Calls.TYPE, 2);
        v.put(CallLog.Calls.CACHED_NAME, "Ann Lee");
        cr.insert(CallLog.Calls.CONTENT_URI, v);

        v = new ContentValues();
        v.put(CalendarContract.Calendars.ACCOUNT_NAME, "local@phone");
        v.put(CalendarContract.Calendars.ACCOUNT_TYPE, "com.motorola.calendar");
        v.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, "Phone");
        v.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, 700);
        v.put(CalendarContract.Calendars.VISIBLE, 1);
        // The calendar is inserted through Host.CALENDARS, and the new id from the last path
        // segment becomes the event's CALENDAR_ID.
        long cal = Long.parseLong(cr.insert(Host.CALENDARS, v).getLastPathSegment());
        v = new ContentValues();
        v.put(CalendarContract.Events.CALENDAR_ID, cal);
        v.put(CalendarContract.Events.TITLE, "Review: plan");
        v.put(CalendarContract.Events.EVENT_LOCATION, "Room 2");
        v.put(CalendarContract.Events.DESCRIPTION, "bring notes");
        v.put(CalendarContract.Events.DTSTART, 1700010000000L);
        // The event ends 3600000 ms after it starts, which is one hour.
        v.put(CalendarContract.Events.DTEND, 1700013600000L);
        v.put(CalendarContract.Events.EVENT_TIMEZONE, "Asia/Shanghai");
        // Both flags are set to go with the reminder and attendees inserted below, and hasAlarm is
        // one of the snapshot columns.
        v.put(CalendarContract.Events.HAS_ALARM, 1);
        v.put(CalendarContract.Events.HAS_ATTENDEE_DATA, 1);
        long ev = Long.parseLong(cr.insert(CalendarContract.Events.CONTENT_URI, v).getLastPathSegment());
        v = new ContentValues();
        v.put(CalendarContract.Reminders.EVENT_ID, ev);
        v.put(CalendarContract.Reminders.MINUTES, 15);
        v.put(CalendarContract.Reminders.METHOD, 1);
        // One reminder of 15 minutes, which snapshot() compares by its minutes column.
        cr.insert(CalendarContract.Reminders.CONTENT_URI, v);
        // Two attendees, matching the two name records counted in the calendar archive size.
        for (String name : new String[] { "Ann Lee", "Bob" }) {
            v = new ContentValues();
            v.put(CalendarContract.Attendees.EVENT_ID, ev);
            v.put(CalendarContract.Attendees.ATTENDEE_NAME, name);
            cr.insert(CalendarContract.Attendees.CONTENT_URI, v);
        }
    }

    private long contact() {
        ContentValues v = new ContentValues();
        v.put(RawContacts.ACCOUNT_NAME, "local-contacts");
        v.put(RawContacts.ACCOUNT_TYPE, "com.local.contacts");
        // Returns the new raw contact's id, parsed from the URI the provider returns.
        return Long.parseLong(cr.insert(RawContacts.CONTENT_URI, v).getLastPathSegment());
    }

    /** A data row: data1, data2 (type), data4 (title, street), data7 to data9 (city, region, postcode). */
    private void data(long raw, String mime, String d1, String d2, String d4, String d7, String d8, String d9) {
        // Every column is put even when its value is null, so unused columns hold null and
        // snapshot() prints them as "null" before and after.
        ContentValues v = new ContentValues();
        v.put(Data.RAW_CONTACT_ID, raw);
        v.put(Data.MIMETYPE, mime);
        v.put("data1", d1);
        v.put("data2", d2);
        v.put("data4", d4);
        v.put("data7", d7);
        v.put("data8", d8);
        v.put("data9", d9);
        cr.insert(Data.CONTENT_URI, v);
    }

    /**
     * What the Coolpad records carry, one sorted line a row: contact names, numbers and emails with
     * their types, company and title, web page, home and work addresses; SMS and calls to the
     * second; the event's texts and times, attendee names and reminder.
     */
    private List<String> snapshot() {
        List<String> rows = new ArrayList<String>();
        // Raw contacts are compared only by display name and account name, never by id, since
        // restored rows get new ids.
        rows(rows, RawContacts.CONTENT_URI, "display_name,account_name", null);
        // StructuredName rows are excluded through the argument bound to "mimetype <> ?".
        rows(rows, Data.CONTENT_URI, "mimetype,data1,data2,data4,data7,data8,data9",
                "mimetype <> ?", StructuredName.CONTENT_ITEM_TYPE);
        // Dividing by 1000 in the projection makes SMS and call times compare to the second.
        rows(rows, SMS, "address,body,date/1000,type,read", null);
        rows(rows, CallLog.Calls.CONTENT_URI, "number,date/1000,duration,type", null);
        rows(rows, CalendarContract.Events.CONTENT_URI, "title,eventLocation,description,dtstart,dtend,hasAlarm", null);
        rows(rows, CalendarContract.Attendees.CONTENT_URI, "attendeeName", null);
        rows(rows, CalendarContract.Reminders.CONTENT_URI, "minutes", null);
        // Sorting removes any dependence on the order in which providers return rows.
        Collections.sort(rows);
        return rows;
    }

    private void rows(List<String> out, Uri uri, String columns, String where, String... args) {
        // The comma-separated column list becomes the projection, including expressions such as
        // date/1000.
        try (Cursor c = cr.query(uri, columns.split(","), where, args, null)) {
            while (c.moveToNext()) {
                // Each line starts with the URI path so rows of different tables stay apart. For
                // example, the call gives /calls|13800000001|1700000001|75|2.
                StringBuilder line = new StringBuilder(uri.getPath());
                for (int i = 0; i < c.getColumnCount(); i++) {
                    line.append('|').append(c.getString(i));
                }
                out.add(line.toString());
            }
        }
    }
}
