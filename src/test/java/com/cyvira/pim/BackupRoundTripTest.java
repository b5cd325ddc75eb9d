/*
 * Each round trip seeds rows in the DeviceProvider tables with the insert and data helpers and
 * renders them as sorted text lines without row ids. It then backs up, empties, restores and
 * compares those lines, so records are matched by content, not by id or order. run wraps every
 * BaseOperate job in an Outcome handler and idles the main looper so the handler's callbacks
 * arrive before the result is read; any error or stop fails the test. backup reads the snapshot
 * file back as bytes, and restore feeds those bytes, or hand-written vCards, to
 * importFromByteData. The remaining tests build their input with file and encrypt, then check
 * PwdOperate and decryptAES.
 */
package com.cyvira.pim;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.Browser;
import android.provider.CalendarContract.Attendees;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Reminders;
import android.provider.CallLog.Calls;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Nickname;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Groups;
import android.provider.ContactsContract.RawContacts;

import com.cyvira.pim.BaseOperate.ENUM_TYPE;
import com.cyvira.pim.BaseOperate.FORMAT_TYPE;
import com.solretra.Host;
import com.solretra.stubs.DeviceProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The network backup and restore of each type (jobs J4 and J5): rows seeded in the device's
 * providers go through BaseOperate.getOperate(...).BackUpToByteData() to the snapshot bytes, the
 * providers are emptied, and importFromByteData(bytes) must give back the same records; a second
 * import adds nothing. Then the rules these jobs rest on: the deletions of a contacts restore, a
 * vCard 3.0 import and the password wrapper of backup files.
 */
@RunWith(RobolectricTestRunner.class)
public class BackupRoundTripTest {

    /**
     * Where clause limiting rows to the local account, so the contact in another account is left
     * out of both counts and comparisons.
     */
    private static final String LOCAL = "account_name='local-contacts'";

    /** The data columns the vCard carries, by kind. */
    private static final Map<String, String[]> CARRIED = new LinkedHashMap<>();
    static {
        CARRIED.put(StructuredName.CONTENT_ITEM_TYPE, new String[] { "data1", "data2", "data3",
                "data4", "data5", "data6", "data7", "data8", "data9" });
        CARRIED.put(Nickname.CONTENT_ITEM_TYPE, new String[] { "data1" });
        CARRIED.put(Phone.CONTENT_ITEM_TYPE, new String[] { "data1", "data2", "data3", "is_primary" });
        CARRIED.put(Email.CONTENT_ITEM_TYPE, new String[] { "data1", "data2", "data3", "is_primary" });
        CARRIED.put(StructuredPostal.CONTENT_ITEM_TYPE, new String[] { "data2", "data3", "data4",
                "data5", "data6", "data7", "data8", "data9", "data10", "is_primary" });
        CARRIED.put(Organization.CONTENT_ITEM_TYPE, new String[] { "data1", "data2", "data4", "is_primary" });
        CARRIED.put(Im.CONTENT_ITEM_TYPE, new String[] { "data1", "data5", "data6", "is_primary" });
        CARRIED.put(Note.CONTENT_ITEM_TYPE, new String[] { "data1" });
        CARRIED.put(Website.CONTENT_ITEM_TYPE, new String[] { "data1" });
        CARRIED.put(Event.CONTENT_ITEM_TYPE, new String[] { "data1", "data2" });
        CARRIED.put(Photo.CONTENT_ITEM_TYPE, new String[] { "data15" });
        CARRIED.put(GroupMembership.CONTENT_ITEM_TYPE, new String[] { "data1" });
    }

    /**
     * The Robolectric application; every provider is reached through its resolver.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Registered before each test so the contacts, SMS, call, bookmark and calendar URIs
        // resolve to DeviceProvider.
        Robolectric.setupContentProvider(DeviceProvider.class, DeviceProvider.AUTHORITIES);
    }

    /** Records what the job reports. */
    private static class Outcome extends BaseOpHandler {
        Bundle done;
        BaseOpHandler.ERROR_TYPE error;
        boolean stopped;

        @Override
        public void onProgress(int op, int current, int total) {
        }

        @Override
        public void onSucceed(Bundle data) {
            done = data;
        }

        @Override
        public void onStop() {
            stopped = true;
        }

        @Override
        public void onError(BaseOpHandler.ERROR_TYPE eType) {
            error = eType;
        }
    }

    /** Runs the job on an operation of the type and returns its result; an error or a stop fails. */
    private Bundle run(ENUM_TYPE type, Consumer<BaseOperate> job) {
        Outcome outcome = new Outcome();
        job.accept(BaseOperate.getOperate(type, FORMAT_TYPE.STANDARD, ctx, outcome));
        // The job reports through a handler, so the main looper is idled to deliver the callbacks
        // before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull("error", outcome.error);
        assertFalse("stopped", outcome.stopped);
        assertNotNull("no result", outcome.done);
        return outcome.done;
    }

    /** The snapshot BackUpToByteData writes to getFilesDir()/name, holding count records. */
    private byte[] backup(ENUM_TYPE type, String name, int count) throws IOException {
        Bundle b = run(type, BaseOperate::BackUpToByteData);
        File snapshot = new File(ctx.getFilesDir(), name);
        // The bundle names the snapshot path and the record count; for CONTACT in the round trip,
        // that is getFilesDir()/contact with 2 records.
        assertEquals(snapshot.getPath(), b.getString(BaseOperate.KEY_BACKUP_SUCCEED_FILE));
        assertEquals(count, b.getInt(BaseOperate.KEY_BACKUP_SUCCEED_COUNT));
        return Files.readAllBytes(snapshot.toPath());
    }

    /** Runs importFromByteData and returns how many records it added. */
    private int restore(ENUM_TYPE type, byte[] bytes) {
        // The count of records added, 0 when every incoming record is already present.
        return run(type, op -> op.importFromByteData(bytes)).getInt(BaseOperate.KEY_IMPORT_SUCCEED_IMPS);
    }

    private ContentResolver resolver() {
        return ctx.getContentResolver();
    }

    /** Empties every table of the device's providers. */
    private void wipe() {
        // Data rows and reminders are not deleted directly; the checks below confirm they went
        // with their raw contacts and events.
        for (Uri uri : new Uri[] { RawContacts.CONTENT_URI, Groups.CONTENT_URI, Uri.parse("content://sms"),
                Calls.CONTENT_URI, Browser.BOOKMARKS_URI, Calendars.CONTENT_URI, Events.CONTENT_URI }) {
            resolver().delete(uri, null, null);
        }
        assertTrue(rows(Data.CONTENT_URI, null, "_id").isEmpty());
        assertTrue(rows(Reminders.CONTENT_URI, null, "_id").isEmpty());
    }

    private long insert(Uri uri, Object... keysAndValues) {
        ContentValues v = new ContentValues();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            Object value = keysAndValues[i + 1];
            // A byte[] is stored as a blob, anything else through toString, and null stays null;
            // Phone.TYPE_MOBILE is stored as "2".
            if (value instanceof byte[]) {
                v.put((String) keysAndValues[i], (byte[]) value);
            } else {
                v.put((String) keysAndValues[i], value == null ? null : value.toString());
            }
        }
        return Long.parseLong(resolver().insert(uri, v).getLastPathSegment());
    }

    /** One line per row, the columns joined by '|' (null as "", a blob as its bytes), sorted. */
    private List<String> rows(Uri uri, String where, String... columns) {
        return rows(uri, where, null, columns);
    }

    /** The same, the where clause's ? taking args. */
    private List<String> rows(Uri uri, String where, String[] args, String... columns) {
        List<String> lines = new ArrayList<>();
        try (Cursor c = resolver().query(uri, columns, where, args, null)) {
            while (c.moveToNext()) {
                StringBuilder line = new StringBuilder();
                for (int i = 0; i < columns.length; i++) {
                    // Each column adds a trailing '|', so columns a and b give "a|b|"; a blob
                    // becomes its Arrays.toString, such as "[1, 2]", and null becomes "".
                    line.append(c.getType(i) == Cursor.FIELD_TYPE_BLOB ? Arrays.toString(c.getBlob(i))
                            : c.isNull(i) ? "" : c.getString(i)).append('|');
                }
                lines.add(line.toString());
            }
        }
        // Sorting makes the comparison independent of insertion order and provider order.
        Collections.sort(lines);
        return lines;
    }

    /** The local contacts by name, each followed by its data rows (a group as its title). */
    private List<String> contacts() {
        List<String> lines = new ArrayList<>();
        // Sorted on "display_name|_id|", so contacts come in name order, and the id is then split
        // off for the data query.
        for (String contact : rows(RawContacts.CONTENT_URI, LOCAL, "display_name", "_id")) {
            String[] nameAndId = contact.split("\\|");
            lines.add(nameAndId[0]);
            List<String> data = new ArrayList<>();
            for (Map.Entry<String, String[]> kind : CARRIED.entrySet()) {
                for (String row : rows(Data.CONTENT_URI, "raw_contact_id=? and mimetype=?",
                        new String[] { nameAndId[1], kind.getKey() }, kind.getValue())) {
                    if (kind.getKey().equals(GroupMembership.CONTENT_ITEM_TYPE)) {
                        // A membership row such as "5|" becomes the group's title list, so group
                        // ids, which a restore may change, are not compared.
                        row = rows(Groups.CONTENT_URI, "_id=?", new String[] { row.replace("|", "") }, "title").toString();
                    }
                    // substring(24) drops the "vnd.android.cursor.item/" prefix, so the phone kind
                    // shows as "phone_v2".
                    data.add(kind.getKey().substring(24) + ' ' + row);
                }
            }
            // Data lines are sorted within each contact, while the contacts themselves keep their
            // name order.
            Collections.sort(data);
            lines.addAll(data);
        }
        return lines;
    }

    private void data(long rawId, String mimetype, Object... keysAndValues) {
        // Appends raw_contact_id and mimetype to the given pairs, so callers pass only the data
        // columns.
        Object[] all = Arrays.copyOf(keysAndValues, keysAndValues.length + 4);
        all[keysAndValues.length] = "raw_contact_id";
        all[keysAndValues.length + 1] = rawId;
        all[keysAndValues.length + 2] = "mimetype";
        all[keysAndValues.length + 3] = mimetype;
        insert(Data.CONTENT_URI, all);
    }

    /** Two local contacts with many kinds of data, and one in another account, which is not backed up. */
    private void seedContacts() {
        // A local group, so the membership has a title to be restored by.
        long friends = insert(Groups.CONTENT_URI, "title", "Friends", "account_name", "local-contacts");
        long ann = insert(RawContacts.CONTENT_URI, "account_name", "local-contacts", "account_type",
                "com.local.contacts");
        data(ann, StructuredName.CONTENT_ITEM_TYPE, "data1", "Ann Lee", "data2", "Ann", "data3", "Lee",
                "data4", "Dr.", "data5", "Q", "data6", "Jr.", "data7", "an", "data9", "li");
        data(ann, Nickname.CONTENT_ITEM_TYPE, "data1", "Annie", "data2", 1);
        data(ann, Phone.CONTENT_ITEM_TYPE, "data1", "+1 555 0100", "data2", Phone.TYPE_MOBILE, "is_primary", 1);
        // A custom phone type whose label is in data3, which the round trip must keep.
        data(ann, Phone.CONTENT_ITEM_TYPE, "data1", "555-0199", "data2", Phone.TYPE_CUSTOM, "data3", "Boat");
        data(ann, Email.CONTENT_ITEM_TYPE, "data1", "ann@work.example", "data2", Email.TYPE_WORK);
        data(ann, Email.CONTENT_ITEM_TYPE, "data1", "ann@club.example", "data2", Email.TYPE_CUSTOM,
                "data3", "Club");
        // The street holds a ';' and the formatted address a newline, both characters with a
        // meaning inside a vCard line.
        data(ann, StructuredPostal.CONTENT_ITEM_TYPE, "data1", "12 Main St; Apt 4\nSpringfield", "data2",
                StructuredPostal.TYPE_HOME, "data4", "12 Main St; Apt 4", "data7", "Springfield", "data8",
                "IL", "data9", "62701", "data10", "USA");
        data(ann, Organization.CONTENT_ITEM_TYPE, "data1", "Acme", "data2", Organization.TYPE_WORK,
                "data4", "Engineer", "is_primary", 1);
        data(ann, Im.CONTENT_ITEM_TYPE, "data1", "12345", "data2", Im.TYPE_HOME, "data5", Im.PROTOCOL_QQ);
        data(ann, Im.CONTENT_ITEM_TYPE, "data1", "@ann:example.org", "data2", Im.TYPE_HOME, "data5",
                Im.PROTOCOL_CUSTOM, "data6", "Matrix");
        data(ann, Note.CONTENT_ITEM_TYPE, "data1", "Likes tea\nand cake");
        data(ann, Website.CONTENT_ITEM_TYPE, "data1", "https://ann.example", "data2", Website.TYPE_HOMEPAGE);
        data(ann, Event.CONTENT_ITEM_TYPE, "data1", "1980-05-17", "data2", Event.TYPE_BIRTHDAY);
        data(ann, Photo.CONTENT_ITEM_TYPE, "data15", new byte[] { (byte) 0x89, 'P', 'N', 'G', 0, 1, 2, 3 },
                "is_primary", 1);
        data(ann, GroupMembership.CONTENT_ITEM_TYPE, "data1", friends);
        long zoe = insert(RawContacts.CONTENT_URI, "account_name", "local-contacts", "account_type",
                "com.local.contacts");
        // Letters outside ASCII in the name, which the snapshot must keep.
        data(zoe, StructuredName.CONTENT_ITEM_TYPE, "data1", "Zoë Ångström", "data2", "Zoë", "data3", "Ångström");
        data(zoe, Phone.CONTENT_ITEM_TYPE, "data1", "+46 8 123 456", "data2", Phone.TYPE_HOME);
        data(zoe, StructuredPostal.CONTENT_ITEM_TYPE, "data1", "Storgatan 1 Stockholm", "data2",
                StructuredPostal.TYPE_WORK, "data4", "Storgatan 1", "data7", "Stockholm");
        // A contact in another account, left out of getLocalCount and of the backup.
        long bob = insert(RawContacts.CONTENT_URI, "account_name", "bob@example.com", "account_type", "com.google");
        data(bob, StructuredName.CONTENT_ITEM_TYPE, "data1", "Bob Other");
    }

    @Test
    public void contactsRoundTrip() throws Exception {
        seedContacts();
        // 2, not 3, because the other account's contact is not counted.
        assertEquals(2, BaseOperate.getLocalCount(ctx, ENUM_TYPE.CONTACT));
        List<String> seeded = contacts();
        byte[] bytes = backup(ENUM_TYPE.CONTACT, "contact", 2);
        wipe();
        assertEquals(2, restore(ENUM_TYPE.CONTACT, bytes));
        assertEquals(seeded, contacts());
        // The second import finds both contacts already present, adds none and leaves the data
        // unchanged.
        assertEquals(0, restore(ENUM_TYPE.CONTACT, bytes));
        assertEquals(seeded, contacts());
    }

    /**
     * J5: a local contact that was in the previous snapshot but is missing from the restored data
     * is deleted and queued in contact.del; the one still there stays.
     */
    @Test
    public void contactsRestoreDeletesWhatWasRemoved() throws Exception {
        seedContacts();
        // ISO-8859-1 maps each byte to one char and back, so the cut string's bytes are exactly
        // the tail of the snapshot.
        String snapshot = new String(backup(ENUM_TYPE.CONTACT, "contact", 2), StandardCharsets.ISO_8859_1);
        List<String> seeded = contacts();
        // Searching from index 1 skips the card at offset 0 and finds the second card, so only the
        // first card is dropped.
        String zoeOnly = snapshot.substring(snapshot.indexOf("BEGIN:VCARD", 1));
        Bundle b = run(ENUM_TYPE.CONTACT, op -> op.importFromByteData(zoeOnly.getBytes(StandardCharsets.ISO_8859_1)));
        assertEquals(0, b.getInt(BaseOperate.KEY_IMPORT_SUCCEED_IMPS));
        assertEquals(1, b.getInt(BaseOperate.KEY_IMPORT_SUCCEED_DELETED));
        // What remains is the seeded list from the second contact's name onward.
        assertEquals(seeded.subList(seeded.indexOf("Zoë Ångström"), seeded.size()), contacts());
        String deleted = new String(Files.readAllBytes(new File(ctx.getFilesDir(), "contact.del").toPath()),
                StandardCharsets.ISO_8859_1);
        // contact.del holds the deleted contact's card and nothing of the kept contact.
        assertTrue(deleted, deleted.contains("FN:Ann Lee\r\n") && !deleted.contains("Storgatan"));
    }

    /**
     * J5: local contacts 12 and 1 share a name; the incoming card matches 12 only, so 1, which
     * differs, is deleted: matching 12 does not count as matching 1.
     */
    @Test
    public void contactsRestoreTellsIdsApart() throws Exception {
        // Explicit ids 12 and then 1, so the contact added later has the lower id.
        long twelve = insert(RawContacts.CONTENT_URI, "_id", 12, "account_name", "local-contacts", "account_type",
                "com.local.contacts");
        data(twelve, StructuredName.CONTENT_ITEM_TYPE, "data1", "Ann Lee", "data2", "Ann", "data3", "Lee");
        data(twelve, Phone.CONTENT_ITEM_TYPE, "data1", "+1 555 0100", "data2", Phone.TYPE_MOBILE);
        List<String> seeded = contacts();
        // The snapshot is taken while only contact 12 exists.
        byte[] bytes = backup(ENUM_TYPE.CONTACT, "contact", 1);
        long one = insert(RawContacts.CONTENT_URI, "_id", 1, "account_name", "local-contacts", "account_type",
                "com.local.contacts");
        data(one, StructuredName.CONTENT_ITEM_TYPE, "data1", "Ann Lee", "data2", "Ann", "data3", "Lee");
        data(one, Phone.CONTENT_ITEM_TYPE, "data1", "+1 555 0199", "data2", Phone.TYPE_MOBILE);
        Bundle b = run(ENUM_TYPE.CONTACT, op -> op.importFromByteData(bytes));
        assertEquals(0, b.getInt(BaseOperate.KEY_IMPORT_SUCCEED_IMPS));
        assertEquals(1, b.getInt(BaseOperate.KEY_IMPORT_SUCCEED_DELETED));
        assertEquals(seeded, contacts());
    }

    /** A hand-written vCard 3.0: TYPE lists, a folded line and escaped commas. */
    @Test
    public void vcard30Imports() {
        // The NOTE's second physical line begins with a space, so it continues the previous line;
        // "\," is an escaped comma.
        String card = "BEGIN:VCARD\r\nVERSION:3.0\r\nN:Doe;John;;;\r\nFN:John Doe\r\n"
                + "TEL;TYPE=CELL,VOICE:+1 555 0100\r\nTEL;TYPE=WORK,FAX:+1 555 0101\r\n"
                + "EMAIL;TYPE=INTERNET,WORK:john@work.example\r\n"
                + "ADR;TYPE=HOME:;;12 Main St\\, Apt 4;Springfield;IL;62701;USA\r\n"
                + "ORG:Acme\\, Inc.\r\nNOTE:Call after six\\, or\r\n  on Sundays\r\nEND:VCARD\r\n";
        assertEquals(1, restore(ENUM_TYPE.CONTACT, card.getBytes(StandardCharsets.ISO_8859_1)));
        // TYPE=CELL,VOICE gives phone type 2, WORK,FAX type 4, the work email type 2 and the home
        // address type 1; unfolding removes the line break and one leading space, leaving "or on
        // Sundays".
        assertEquals(Arrays.asList("John Doe", "email_v2 john@work.example|2||0|",
                "name John Doe|John|Doe|||||||", "note Call after six, or on Sundays|",
                "organization Acme, Inc.|1||1|", "phone_v2 +1 555 0100|2||0|", "phone_v2 +1 555 0101|4||0|",
                "postal-address_v2 1||12 Main St, Apt 4|||Springfield|IL|62701|USA|0|"), contacts());
    }

    /** A vCard 2.1 note in quoted-printable: UTF-8 escapes, a soft line break and an '=' left unescaped. */
    @Test
    public void quotedPrintableNoteImports() {
        String card = "BEGIN:VCARD\r\nVERSION:2.1\r\nN:Li;Lei;;;\r\nFN:Li Lei\r\n"
                + "NOTE;CHARSET=UTF-8;ENCODING=QUOTED-PRINTABLE:=E4=BD=A0=E5=A5=BD, 1+1=2 or=\r\n 3\r\nEND:VCARD\r\n";
        assertEquals(1, restore(ENUM_TYPE.CONTACT, card.getBytes(StandardCharsets.ISO_8859_1)));
        assertTrue(contacts().toString(), contacts().contains("note \u4f60\u597d, 1+1=2 or 3|"));
    }

    /**
     * J3: a contact read from a local file whose name is already on the phone is merged into it:
     * only the phone, address and photo it lacks are added, to its own raw contact.
     */
    @Test
    public void contactImportMergesIntoSameName() throws Exception {
        long ann = insert(RawContacts.CONTENT_URI, "account_name", "local-contacts", "account_type",
                "com.local.contacts");
        data(ann, StructuredName.CONTENT_ITEM_TYPE, "data1", "Ann Lee", "data2", "Ann", "data3", "Lee");
        data(ann, Phone.CONTENT_ITEM_TYPE, "data1", "+1 555 0100", "data2", Phone.TYPE_MOBILE, "is_primary", 1);
        // The card repeats the existing mobile number and adds a home number, a work address and a
        // photo.
        File vcf = file(("BEGIN:VCARD\r\nVERSION:2.1\r\nN:Lee;Ann;;;\r\nFN:Ann Lee\r\nTEL;CELL:+1 555 0100\r\n"
                + "TEL;HOME:+1 555 0111\r\nADR;WORK:;;Storgatan 1;Stockholm;;;Sweden\r\n"
                + "PHOTO;ENCODING=BASE64:iVBORw==\r\n\r\nEND:VCARD\r\n").getBytes(StandardCharsets.ISO_8859_1));
        // External storage is reported as mounted while importFromFile runs.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertEquals(1, run(ENUM_TYPE.CONTACT, op -> op.importFromFile(vcf, null))
                .getInt(BaseOperate.KEY_IMPORT_SUCCEED_IMPS));
        // The one contact keeps its primary mobile and gains the home phone as type 1, the work
        // address as type 2 and the photo blob; the repeated mobile is not added twice.
        assertEquals(Arrays.asList("Ann Lee", "name Ann Lee|Ann|Lee|||||||", "phone_v2 +1 555 0100|2||1|",
                "phone_v2 +1 555 0111|1||0|", "photo [-119, 80, 78, 71]|",
                "postal-address_v2 2||Storgatan 1|||Stockholm|||Sweden|0|"), contacts());
    }

    @Test
    public void smsRoundTrip() throws Exception {
        Uri sms = Uri.parse("content://sms");
        // One body holds ':' and another a newline, and only the first row has a service_center,
        // so separators and empty fields must come back as they were.
        insert(sms, "address", "+15550100", "body", "Hello: see you at 5", "date", 1700000000000L, "type", 1,
                "read", 1, "service_center", "+15550000", "mode", "1");
        insert(sms, "address", "+15550100", "body", "Line one\nline two", "date", 1700000100000L, "type", 2,
                "read", 1, "mode", "2");
        insert(sms, "address", "+15550123", "body", "draft", "date", 1700000200000L, "type", 3, "read", 0,
                "mode", "1");
        // Only these columns are compared; row ids may differ after the restore.
        String[] carried = { "address", "body", "date", "type", "read", "service_center", "mode" };
        List<String> seeded = rows(sms, null, carried);
        assertEquals(3, BaseOperate.getLocalCount(ctx, ENUM_TYPE.SMS));
        byte[] bytes = backup(ENUM_TYPE.SMS, "sms", 3);
        wipe();
        assertEquals(3, restore(ENUM_TYPE.SMS, bytes));
        assertEquals(seeded, rows(sms, null, carried));
        assertEquals(0, restore(ENUM_TYPE.SMS, bytes));
        assertEquals(seeded, rows(sms, null, carried));
    }

    @Test
    public void callsRoundTrip() throws Exception {
        insert(Calls.CONTENT_URI, "number", "+15550100", "date", 1700000000000L, "duration", 65, "type", 1,
                "new", 0, "name", "Ann Lee", "numbertype", 2, "network", "1");
        insert(Calls.CONTENT_URI, "number", "+15550123", "date", 1700000300000L, "duration", 0, "type", 2,
                "new", 0, "numbertype", 0, "network", "2");
        insert(Calls.CONTENT_URI, "number", "+15550100", "date", 1700000500000L, "duration", 0, "type", 3,
                "new", 1, "name", "Ann Lee", "numbertype", 0, "numberlabel", "Boat", "network", "1");
        String[] carried = { "number", "date", "duration", "type", "new", "name", "numbertype", "numberlabel",
                "network" };
        List<String> seeded = rows(Calls.CONTENT_URI, null, carried);
        assertEquals(3, BaseOperate.getLocalCount(ctx, ENUM_TYPE.CALLS));
        byte[] bytes = backup(ENUM_TYPE.CALLS, "calls", 3);
        wipe();
        assertEquals(3, restore(ENUM_TYPE.CALLS, bytes));
        // The call history is not written to the system log.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // The log message itself serves as the assertion message, so a failure shows the
            // offending line.
            assertFalse(item.msg, item.msg.contains("+15550123"));
        }
        assertEquals(seeded, rows(Calls.CONTENT_URI, null, carried));
        assertEquals(0, restore(ENUM_TYPE.CALLS, bytes));
        assertEquals(seeded, rows(Calls.CONTENT_URI, null, carried));
    }

    /**
     * The writable calendar, then each of its events with its reminders and attendees.
     */
    private List<String> calendar() {
        List<String> lines = new ArrayList<>();
        // Only calendars with an access level above 200, so the read-only Holidays calendar at 200
        // is left out.
        for (String cal : rows(Calendars.CONTENT_URI, "calendar_access_level>200", "_id", "name",
                "calendar_displayName", "calendar_color", "calendar_access_level", "account_name",
                "account_type", "ownerAccount", "calendar_timezone")) {
            // Keeps the line from its first '|' onward, dropping the calendar id.
            lines.add(cal.substring(cal.indexOf('|')));
            for (String event : rows(Events.CONTENT_URI, "calendar_id=?",
                    new String[] { cal.substring(0, cal.indexOf('|')) }, "_id", "title", "description",
                    "eventLocation", "dtstart", "dtend", "duration", "eventTimezone", "allDay", "rrule",
                    "eventStatus", "accessLevel", "availability", "hasAlarm", "hasAttendeeData", "organizer",
                    "uid2445")) {
                String[] id = { event.substring(0, event.indexOf('|')) };
                // Each event line drops its id and ends with its reminders and attendees as lists,
                // such as "[1|15|]" for one reminder or "[]" for none.
                lines.add(event.substring(id[0].length()) + rows(Reminders.CONTENT_URI, "event_id=?", id, "method",
                        "minutes") + rows(Attendees.CONTENT_URI, "event_id=?", id, "attendeeName", "attendeeEmail",
                        "attendeeRelationship", "attendeeStatus"));
            }
        }
        Collections.sort(lines);
        return lines;
    }

    @Test
    public void calendarRoundTrip() throws Exception {
        // An access level of 700 makes this calendar writable and so part of the backup; it is
        // inserted through Host.CALENDARS.
        long home = insert(Host.CALENDARS, "account_name", "local@phone", "account_type",
                "com.motorola.calendar", "name", "home", "calendar_displayName", "Home", "calendar_color",
                -16776961, "calendar_access_level", 700, "visible", 1, "calendar_timezone", "Europe/Paris",
                "ownerAccount", "local@phone");
        long meeting = insert(Events.CONTENT_URI, "calendar_id", home, "title", "Call: dentist", "description",
                "Bring card: blue\nand the form", "eventLocation", "Room 4:2", "dtstart", 1710232200000L,
                "dtend", 1710235800000L, "eventTimezone", "Europe/Paris", "eventStatus", 1, "accessLevel", 2,
                "hasAlarm", 1, "hasAttendeeData", 1, "organizer", "local@phone", "uid2445", "e1@phone");
        insert(Reminders.CONTENT_URI, "event_id", meeting, "method", 1, "minutes", 15);
        insert(Attendees.CONTENT_URI, "event_id", meeting, "attendeeName", "Ann Lee", "attendeeEmail",
                "ann@example.com", "attendeeRelationship", 1, "attendeeStatus", 1);
        insert(Events.CONTENT_URI, "calendar_id", home, "title", "Birthday", "dtstart", 1710460800000L,
                "duration", "P1D", "eventTimezone", "UTC", "allDay", 1, "rrule", "FREQ=YEARLY", "availability",
                1, "organizer", "local@phone");
        long holidays = insert(Calendars.CONTENT_URI, "calendar_displayName", "Holidays",
                "calendar_access_level", 200, "visible", 1);
        // An event in the read-only calendar, which the backup skips.
        insert(Events.CONTENT_URI, "calendar_id", holidays, "title", "Easter", "dtstart", 1711843200000L);
        List<String> seeded = calendar();
        // Two events are counted, because the read-only calendar's event is not.
        assertEquals(2, BaseOperate.getLocalCount(ctx, ENUM_TYPE.CALENDAR));
        byte[] bytes = backup(ENUM_TYPE.CALENDAR, "calendar", 2);
        // The events go back into the phone's existing calendar.
        resolver().delete(Events.CONTENT_URI, null, null);
        assertEquals(2, restore(ENUM_TYPE.CALENDAR, bytes));
        assertEquals(seeded, calendar());
        assertEquals(0, restore(ENUM_TYPE.CALENDAR, bytes));
        assertEquals(seeded, calendar());
    }

    @Test
    public void bookmarksRoundTrip() throws Exception {
        // A bookmark value of 1 marks a saved bookmark; the row with 0 is left out of the backup.
        insert(Browser.BOOKMARKS_URI, "title", "Example", "url", "https://example.com/a?b=c", "bookmark", 1);
        // Its Base64 starts with "YURL": the title line must not be taken for the url.
        insert(Browser.BOOKMARKS_URI, "title", "aDK news", "url", "https://news.example", "bookmark", 1);
        insert(Browser.BOOKMARKS_URI, "title", "Ünïcode", "url", "https://u.example", "bookmark", 1);
        insert(Browser.BOOKMARKS_URI, "title", "Visited", "url", "https://visited.example", "bookmark", 0);
        List<String> seeded = rows(Browser.BOOKMARKS_URI, "bookmark=1", "title", "url");
        assertEquals(3, BaseOperate.getLocalCount(ctx, ENUM_TYPE.BOOKMARK));
        byte[] bytes = backup(ENUM_TYPE.BOOKMARK, "bookmark", 3);
        wipe();
        assertEquals(3, restore(ENUM_TYPE.BOOKMARK, bytes));
        // After the restore every row is compared, with no bookmark filter, so the row with 0 must
        // not come back.
        assertEquals(seeded, rows(Browser.BOOKMARKS_URI, null, "title", "url"));
        assertEquals(0, restore(ENUM_TYPE.BOOKMARK, bytes));
        assertEquals(seeded, rows(Browser.BOOKMARKS_URI, null, "title", "url"));
    }

    /**
     * Concatenates the parts, in order, into a new temporary file in the cache directory.
     */
    private File file(byte[]... parts) throws IOException {
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            all.write(part);
        }
        File f = File.createTempFile("backup", null, ctx.getCacheDir());
        Files.write(f.toPath(), all.toByteArray());
        return f;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        // decryptAES's stream is checked here, so null fails as an assertion rather than as a
        // NullPointerException.
        assertNotNull(in);
        return in.readAllBytes();
    }

    /** AES as a password-protected backup holds it: the key is the first 16 bytes of SHA-256(key). */
    public static byte[] encrypt(String key, byte[] data) throws Exception {
        // SHA-256 of the key's UTF-8 bytes, whose first 16 bytes form an AES-128 key.
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
        Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
        c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Arrays.copyOf(hash, 16), "AES"));
        return c.doFinal(data);
    }

    /**
     * J9: checkPwd says 1 (has a password), 2 (wrong) or 0, and decryptAES gives the plain text of
     * the three layouts: AES("solretra", pwd) + 0D 00 0A + AES(pwd, text), 0D 00 0A + text, text.
     */
    @Test
    public void passwordWrapper() throws Exception {
        byte[] text = "BEGIN:VCALL\r\nNUMBER:+15550100\r\nEND:VCALL\r\n".getBytes(StandardCharsets.UTF_8);
        // Carriage return, a zero byte and line feed, separating the header from the body.
        byte[] marker = { '\r', 0, '\n' };
        // The password's AES fills the first 1024-byte read, so the marker starts the second one.
        String pwd = "p".repeat(1010);
        byte[] head = encrypt("solretra", pwd.getBytes(StandardCharsets.UTF_8));
        assertEquals(1024, head.length);
        File locked = file(head, marker, encrypt(pwd, text));
        File marked = file(marker, text);
        File plain = file(text);
        // A null password on the locked file gives 1, a wrong one 2 and the right one 0; both
        // files without a password give 0 for null.
        assertEquals(1, PwdOperate.checkPwd(null, new FileInputStream(locked)));
        assertEquals(2, PwdOperate.checkPwd("secret", new FileInputStream(locked)));
        assertEquals(0, PwdOperate.checkPwd(pwd, new FileInputStream(locked)));
        assertEquals(0, PwdOperate.checkPwd(null, new FileInputStream(marked)));
        assertEquals(0, PwdOperate.checkPwd(null, new FileInputStream(plain)));
        for (File f : new File[] { locked, marked, plain }) {
            // Each of the three layouts reads back as the same text through decryptAES.
            assertArrayEquals(text, readAll(BaseOperate.decryptAES(new FileInputStream(f))));
        }
    }
}
