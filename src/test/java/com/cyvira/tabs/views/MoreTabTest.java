/*
 * Checks the more tab and the screens it opens: the backup-file list (SettingDelete), the
 * operation log (MoreLog), the format, card, merge, network and update settings, help, about and
 * the recommend SMS. setUp starts the app before each test and tearDown ends it with
 * Host.finish(). list() measures and lays out setting_delete_list at 480 by 800, so getChildAt
 * returns row views; clickRow and rowText both go through it. Log rows are written with save()
 * through LogDbService and read back by logTimes() from the yybackup.db file itself, so deletions
 * are checked in the database and not only on screen.
 */
package com.cyvira.tabs.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvira.app.MainActivity;
import com.cyvira.db.dao.LogDbService;
import com.cyvira.db.object.OpLog;
import com.cyvira.utils.FileOperate;
import com.cyvira.utils.SettingHelper;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Jobs 6, 7, 8 and 12: the "more" tab's backup files, log, settings, help, about and share. */
@RunWith(RobolectricTestRunner.class)
public class MoreTabTest {

    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        main = Screens.main();
    }

    @After
    public void tearDown() throws Exception {
        Host.finish();
    }

    private MoreView more() {
        // Tab 2 holds the more screen; switching to it makes that screen the current one.
        main.getTabHost().setCurrentTab(2);
        return (MoreView) screen();
    }

    /** The screen on top of the more tab. */
    private Activity screen() {
        return Screens.current(main);
    }

    /** Clicks a view of the current screen and returns the screen on top afterwards. */
    private Activity click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        // Returns whichever screen is on top after the click, which is a new one when the click
        // opens a screen.
        return screen();
    }

    private static View dialogView(int id) {
        Dialog d = ShadowDialog.getLatestDialog();
        // Fails unless the latest dialog is showing, so a stale, dismissed dialog is never used.
        assertTrue(d.isShowing());
        return d.findViewById(id);
    }

    /** A list laid out as the screen shows it. */
    private static ListView list(Activity screen) {
        ListView list = (ListView) screen.findViewById(R.id.setting_delete_list);
        // An exact 480 by 800 pass lays the rows out, and without this getChildAt would return
        // null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }

    private static void clickRow(Activity screen, int position) {
        ListView list = list(screen);
        // Passes the row's view and item id, as a real tap does, then idles so the adapter's
        // checks settle.
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
        Screens.idle();
    }

    private static String rowText(Activity screen, int position, int id) {
        return ((TextView) list(screen).getChildAt(position).findViewById(id)).getText().toString();
    }

    private static File write(File file, String text) throws Exception {
        // Creates missing parent folders, including nested ones such as all/all_..., and writes
        // the text as UTF-8.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes("UTF-8"));
        }
        return file;
    }

    private static int listed(Activity screen) {
        return ((ListView) screen.findViewById(R.id.setting_delete_list)).getAdapter().getCount();
    }

    @Test
    public void localBackupFilesAreListedAndDeleted() throws Exception {
        File dir = new File(FileOperate.getBackUpPath(main));
        File contacts = write(new File(dir, "20240101100000.vcf"), "BEGIN:VCARD\nEND:VCARD\n");
        File sms = write(new File(dir, "20240102100000.vmg"), "BEGIN:VMSG\nEND:VMSG\n");
        // A file inside a full-backup folder under all/.
        File full = write(new File(dir, "all/all_20240103/contact.vcf"), "BEGIN:VCARD\nEND:VCARD\n");
        // A file that is not a backup. It must be neither listed nor deleted.
        File other = write(new File(dir, "notes.txt"), "not a backup");

        Activity screen = click(more(), R.id.settingview_localbackup_layout);
        assertTrue(screen instanceof SettingDelete);
        // Three rows: the two single-type files and the full backup, but not notes.txt.
        assertEquals(3, listed(screen));

        // The SMS row is found through the adapter's file list instead of assuming an order.
        int smsRow = Arrays.asList(((SettingDelete) screen).adapter.getFileList()).indexOf(sms);
        assertEquals(main.getString(R.string.backup_sms_to), rowText(screen, smsRow, R.id.delete_what_backup));
        clickRow(screen, smsRow);
        screen.findViewById(R.id.setting_delete).performClick();
        dialogView(R.id.dialog_button_delete).performClick();
        Screens.idle();
        assertFalse(sms.exists());
        // Deleting the checked row removes only that file.
        assertTrue(contacts.exists() && full.exists());
        assertEquals(2, listed(screen));

        screen.findViewById(R.id.setting_delete_all).performClick();
        dialogView(R.id.dialog_button_delete).performClick();
        Screens.idle();
        // Delete-all removes the remaining backups together with the full-backup folder, and
        // leaves notes.txt.
        assertFalse(contacts.exists() || full.exists() || full.getParentFile().exists());
        assertTrue(other.exists());
        assertEquals(0, listed(screen));
        // With nothing left, delete-all only shows the clearall toast.
        screen.findViewById(R.id.setting_delete_all).performClick();
        assertEquals(main.getString(R.string.clearall), ShadowToast.getTextOfLatestToast());
    }

    private static void save(String name, String time, String status, String count) {
        OpLog op = new OpLog();
        op.setName(name);
        op.setTime(time);
        op.setStatus(status);
        op.setCount(count);
        // Every saved entry uses operate "1".
        op.setOperate("1");
        new LogDbService(RuntimeEnvironment.getApplication()).save(op);
    }

    /** The times of the log rows, newest first, read from the log database itself. */
    private static List<String> logTimes() {
        List<String> times = new ArrayList<String>();
        String path = RuntimeEnvironment.getApplication().getDatabasePath("yybackup.db").getPath();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
        // The time strings are fixed-width, so sorting them as text gives time order, newest
        // first.
        Cursor c = db.rawQuery("select time from yybackuplog order by time desc", null);
        while (c.moveToNext()) {
            times.add(c.getString(0));
        }
        c.close();
        db.close();
        return times;
    }

    @Test
    public void operationLogIsShownAndDeleted() throws Exception {
        save("cl", "2024-01-01 10:00:00", "1", "7");
        save("mg", "2024-01-02 10:00:00", "0", "5");
        save("cf", "2024-01-03 10:00:00", "0", "3");

        Activity screen = click(more(), R.id.moreview_log);
        assertTrue(screen instanceof MoreLog);
        // Rows are shown newest first, so row 0 is "cf", row 1 is "mg" and row 2 is "cl".
        assertEquals(3, listed(screen));
        assertEquals(main.getString(R.string.tim) + "2024-01-02 10:00:00", rowText(screen, 1, R.id.user_operate_log_item_time));
        // Row 1 has status "0" and shows backup_ok; row 2 has status "1" and shows recover_ok.
        assertEquals(main.getString(R.string.backup_ok), rowText(screen, 1, R.id.user_operate_log_item_status));
        assertEquals(main.getString(R.string.recover_ok), rowText(screen, 2, R.id.user_operate_log_item_status));
        // The flow column shows the saved count.
        assertEquals("5", rowText(screen, 1, R.id.user_operate_log_item_flow));
        ImageView type = (ImageView) list(screen).getChildAt(1).findViewById(R.id.user_operate_log_item_img);
        // The "mg" row's icon comes from R.drawable.sms.
        assertEquals(R.drawable.sms, shadowOf(type.getDrawable()).getCreatedFromResId());
        assertEquals(main.getString(R.string.recover_operate) + main.getString(R.string.native_backup),
                rowText(screen, 1, R.id.user_operate_log_item_operate));

        // Checks and deletes row 1, the "mg" entry, so only the first and third times remain in
        // the database.
        clickRow(screen, 1);
        screen.findViewById(R.id.setting_delete).performClick();
        dialogView(R.id.dialog_button_delete).performClick();
        Screens.idle();
        assertEquals(Arrays.asList("2024-01-03 10:00:00", "2024-01-01 10:00:00"), logTimes());
        assertEquals(2, listed(screen));

        screen.findViewById(R.id.setting_delete_all).performClick();
        dialogView(R.id.dialog_button_delete).performClick();
        Screens.idle();
        assertTrue(logTimes().isEmpty());
        assertEquals(0, listed(screen));
        // With no row checked, delete only shows the nochoice toast.
        screen.findViewById(R.id.setting_delete).performClick();
        assertEquals(main.getString(R.string.nochoice), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void settingsSetFormatAndCardAndMoveBackups() throws Exception {
        File sdcard = Environment.getExternalStorageDirectory();
        // The sibling folder named with "-ext" acts as the external card; because it exists, the
        // path row is visible, unlike in coolpadBackupFoldersAndNoCard.
        File card = new File(sdcard.getPath() + "-ext");
        assertTrue(card.mkdirs());
        File backup = write(new File(sdcard, "solretra/20240101100000.vcf"), "BEGIN:VCARD\nEND:VCARD\n");
        MoreView more = more();
        assertEquals(View.VISIBLE, more.findViewById(R.id.settingview_setPath_layout).getVisibility());
        assertEquals(View.GONE, more.findViewById(R.id.settingview_showad_layout).getVisibility());

        more.findViewById(R.id.settingview_file_layout).performClick();
        // Choosing this format toasts coolpadpath followed by the card's COOLPAD/BACKUPSD/ folder.
        dialogView(R.id.dialog_coolpad).performClick();
        dialogView(R.id.dialog_positive).performClick();
        assertEquals(SettingHelper.FORMAT_COOLPAD, SettingHelper.getFormatType(main));
        assertEquals(main.getString(R.string.coolpadpath) + sdcard.getPath() + "/COOLPAD/BACKUPSD/",
                ShadowToast.getTextOfLatestToast());
        more.findViewById(R.id.settingview_file_layout).performClick();
        dialogView(R.id.dialog_standard).performClick();
        dialogView(R.id.dialog_positive).performClick();
        assertEquals(SettingHelper.FORMAT_S, SettingHelper.getFormatType(main));

        more.findViewById(R.id.settingview_setPath_layout).performClick();
        // The second choice in the path dialog moves the backup path to the "-ext" card.
        dialogView(R.id.radion_merge2).performClick();
        dialogView(R.id.dialog_positive).performClick();
        assertEquals(card.getPath() + "/solretra/", FileOperate.getBackUpPath(main));

        more.findViewById(R.id.settingview_setMerge_layout).performClick();
        // The first merge choice moves the backups to the card, so the file appears there and the
        // old solretra folder is removed.
        dialogView(R.id.radion_merge1).performClick();
        dialogView(R.id.dialog_positive).performClick();
        Screens.waitFor(() -> ShadowToast.getTextOfLatestToast().equals(main.getString(R.string.set_merge_sucess)));
        assertTrue(new File(card, "solretra/20240101100000.vcf").isFile());
        assertFalse(backup.getParentFile().exists());
        more.findViewById(R.id.settingview_setMerge_layout).performClick();
        // The second choice moves the file back; the wait ends when it is back and the card's
        // folder is gone.
        dialogView(R.id.radion_merge2).performClick();
        dialogView(R.id.dialog_positive).performClick();
        Screens.waitFor(() -> backup.isFile() && !new File(card, "solretra").exists());

        more.findViewById(R.id.settingview_net_layout).performClick();
        // The network row starts the wireless settings screen through main.
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf((Activity) main).getNextStartedActivity().getAction());

        more.findViewById(R.id.settingview_update_layout).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        // The check shows a progress dialog that has a negative button but no positive one, and
        // the wait ends when another dialog replaces it.
        assertTrue(progress.findViewById(R.id.dialog_negative) != null && progress.findViewById(R.id.dialog_positive) == null);
        Screens.waitFor(() -> ShadowDialog.getLatestDialog() != progress);

        // After a cancelled check, a check whose reply asks to log in opens the login screen.
        more.findViewById(R.id.settingview_update_layout).performClick();
        dialogView(R.id.dialog_negative).performClick();
        more.findViewById(R.id.settingview_update_layout).performClick();
        Bundle relogin = new Bundle();
        relogin.putInt("state", 1);
        relogin.putString("Return-Code", "100");
        // The reply is handed to netCallback directly with the request code and bundle as given,
        // and the assertion shows this reply leads to User_Login.
        more.netCallback(17, relogin);
        Screens.idle();
        assertEquals(User_Login.class.getName(), shadowOf((Activity) main).getNextStartedActivity().getComponent().getClassName());
    }

    /** The settings screen in the tab: a move that fails keeps the backups and says so; a failed update download is reported. */
    @Test
    public void settingScreenKeepsTheBackupsOfAFailedMoveAndReportsAFailedDownload() throws Exception {
        File sdcard = Environment.getExternalStorageDirectory();
        File backup = write(new File(sdcard, "solretra/20240101100000.vcf"), "BEGIN:VCARD\nEND:VCARD\n");
        // A folder where the copy has to write that file.
        assertTrue(new File(sdcard.getPath() + "-ext", "solretra/20240101100000.vcf").mkdirs());
        more();
        YyTabPage page = (YyTabPage) main.getCurrentActivity();
        // Opens the settings screen inside the tab page with startView, instead of going through
        // MoreView.
        page.startView(new Intent(page, SettingView.class));
        Activity settings = screen();
        settings.findViewById(R.id.settingview_setMerge_layout).performClick();
        dialogView(R.id.radion_merge1).performClick();
        dialogView(R.id.dialog_positive).performClick();
        // The failed move shows set_merge_fail and leaves the original backup in place.
        Screens.waitFor(() -> main.getString(R.string.set_merge_fail).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(backup.isFile());

        // The offered update points at port 1 on the loopback address, and the test expects the
        // download to fail with http_conn_failed.
        Host.server.setUpdate("{\"url\":\"http://127.0.0.1:1/x.apk\",\"size\":4,\"force\":0,\"version\":\"9.9\"}");
        settings.findViewById(R.id.settingview_update_layout).performClick();
        // Waits for the update offer, which contains dialog_content_bure, accepts it, and then
        // waits for the failure dialog.
        Screens.waitFor(() -> ShadowDialog.getLatestDialog().isShowing() && dialogView(R.id.dialog_content_bure) != null);
        dialogView(R.id.dialog_positive).performClick();
        Screens.waitFor(() -> ShadowDialog.getLatestDialog().isShowing() && dialogView(R.id.dialog_failed_title) != null);
        assertEquals(main.getString(R.string.http_conn_failed), ((TextView) dialogView(R.id.dialog_failed_title)).getText().toString());
    }

    @Test
    public void helpAboutAndRecommend() throws Exception {
        MoreView more = more();
        Activity help = click(more, R.id.moreview_help);
        assertTrue(help instanceof MoreHelp);
        ArrayList<View> shown = new ArrayList<View>();
        // The help page contains exactly one view whose text matches localhelp07con.
        help.getWindow().getDecorView().findViewsWithText(shown, main.getString(R.string.localhelp07con), View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, shown.size());
        // Back returns to the same MoreView instance.
        assertTrue(click(help, R.id.back) == more);
        // Back to the main view from an open screen: that screen is closed and taken away.
        help = click(more, R.id.moreview_help);
        ((YyTabPage) main.getCurrentActivity()).back2Main();
        // back2Main destroys the open help screen and detaches its window's view.
        assertTrue(screen() == more && help.isDestroyed());
        assertTrue(help.getWindow().getDecorView().getParent() == null);

        more.findViewById(R.id.moreview_about).performClick();
        Intent intent = shadowOf((Activity) main).getNextStartedActivity();
        // main only records the About intent, so the screen is built from that intent to check its
        // views.
        MoreAbout about = Robolectric.buildActivity(MoreAbout.class, intent).setup().get();
        assertEquals("2.0", ((TextView) about.findViewById(R.id.aboutversion)).getText().toString());
        assertEquals("20", ((TextView) about.findViewById(R.id.aboutbuild)).getText().toString());
        // The market row is hidden on About.
        assertEquals(View.GONE, about.findViewById(R.id.linearLayoutAndroidMarket).getVisibility());
        about.findViewById(R.id.email).performClick();
        intent = shadowOf(about).getNextStartedActivity();
        // The email view sends an rfc822 message, the phone view dials through ACTION_CALL, and
        // the web view opens the site with ACTION_VIEW.
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        assertEquals("message/rfc822", intent.getType());
        about.findViewById(R.id.phone).performClick();
        intent = shadowOf(about).getNextStartedActivity();
        assertEquals("android.intent.action.CALL tel:4000000000", intent.getAction() + " " + intent.getData());
        about.findViewById(R.id.web).performClick();
        intent = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " http://www.vendor.example", intent.getAction() + " " + intent.getData());

        more.findViewById(R.id.moreview_advice).performClick();
        intent = shadowOf((Activity) main).getNextStartedActivity();
        // The advice row opens an SMS composer with sms_body set to the sms_content string.
        assertEquals("vnd.android-dir/mms-sms", intent.getType());
        assertEquals(main.getString(R.string.sms_content), intent.getCharSequenceExtra("sms_body").toString());
    }

    /** Without an external card its rows are hidden; in the Coolpad format the backup list holds its folders. */
    @Test
    public void coolpadBackupFoldersAndNoCard() throws Exception {
        MoreView more = more();
        // No "-ext" card folder exists in this test, so the path and merge rows are hidden.
        assertEquals(View.GONE, more.findViewById(R.id.settingview_setPath_layout).getVisibility());
        assertEquals(View.GONE, more.findViewById(R.id.settingview_setMerge_layout).getVisibility());
        File standard = write(new File(FileOperate.getBackUpPath(main), "20240101100000.vcf"), "BEGIN:VCARD\nEND:VCARD\n");
        // A folder under the YL path with a minute-style name, holding a file named contact.zip.
        File folder = write(new File(FileOperate.getYLPath(main), "2024-01-01 10H00M---solretra/contact.zip"), "zip").getParentFile();
        more.findViewById(R.id.settingview_file_layout).performClick();
        dialogView(R.id.dialog_coolpad).performClick();
        dialogView(R.id.dialog_positive).performClick();

        Activity screen = click(more, R.id.settingview_localbackup_layout);
        // In this format the backup list's title names the format, and the list holds the folder
        // but not the standard file.
        assertTrue(((TextView) screen.findViewById(R.id.title_log)).getText().toString().contains(main.getString(R.string.formart_coolpad)));
        assertEquals(1, listed(screen));
        assertEquals(folder, list(screen).getItemAtPosition(0));
        screen.findViewById(R.id.setting_delete_all).performClick();
        dialogView(R.id.dialog_button_delete).performClick();
        // Delete-all removes the folder and leaves the standard backup alone.
        assertFalse(folder.exists());
        assertTrue(standard.exists());
    }

    /** After the log reloads on return (a newer entry on top), checks start over and delete the rows shown. */
    @Test
    public void logDeletesTheRowsShownAfterReload() throws Exception {
        save("cf", "2024-01-01 10:00:00", "0", "1");
        save("mg", "2024-01-02 10:00:00", "0", "2");
        Activity screen = click(more(), R.id.moreview_log);
        // Lays out the rows before leaving, so the screen has built views that the reload must
        // replace.
        list(screen);
        leaveAndReturnWith("2024-01-03 10:00:00");
        assertTrue(screen() == screen);
        // After the reload, row 0 is the newest entry, so deleting it leaves the two saved before
        // the screen opened.
        clickRow(screen, 0);
        screen.findViewById(R.id.setting_delete).performClick();
        dialogView(R.id.dialog_button_delete).performClick();
        Screens.idle();
        assertEquals(Arrays.asList("2024-01-02 10:00:00", "2024-01-01 10:00:00"), logTimes());

        // A row checked before leaving is unchecked by the reload, so delete gives nochoice and
        // all three entries remain.
        clickRow(screen, 0);
        leaveAndReturnWith("2024-01-04 10:00:00");
        screen.findViewById(R.id.setting_delete).performClick();
        assertEquals(main.getString(R.string.nochoice), ShadowToast.getTextOfLatestToast());
        assertEquals(3, logTimes().size());
    }

    /** Another tab is shown while a backup logs a newer entry, then the more tab again. */
    private void leaveAndReturnWith(String time) {
        main.getTabHost().setCurrentTab(0);
        save("cl", time, "0", "3");
        main.getTabHost().setCurrentTab(2);
        // Lets the more tab's return reload the log before the test goes on.
        Screens.idle();
    }
}
