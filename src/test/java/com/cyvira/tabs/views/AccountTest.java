/*
 * Drives the account screens (login, registration, password change and reset, mailbox and phone
 * binding, the account tab) under Robolectric against a BackupServer that Host sets up before each
 * test and shuts down after it. Each test starts a screen, types into its fields, clicks, and then
 * checks the toast, the result dialog, the server's records and the values SettingHelper stores.
 * After each click the helpers run the main looper through Screens.idle, so listeners and the
 * dialogs they post have run before anything is checked. toast() and result() consume what they
 * read, so a later check only sees a toast or dialog that came after it. loginAgain takes a login
 * request that a screen opened for a result, runs a real User_Login with it, and hands the result
 * code back to that screen.
 */
package com.cyvira.tabs.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.telephony.SmsManager;
import android.text.InputType;
import android.widget.TextView;

import com.cyvira.app.MainActivity;
import com.cyvira.app.YYApplication;
import com.cyvira.app.user.YYUser;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager.TextSmsParams;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;

/** The account jobs, each driven by its screen against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    static final String MOBILE = "13800138000", PWD = "secret";
    /**
     * The application is the context for every SettingHelper call, and getUser_2 returns the user
     * object that the login assertions inspect.
     */
    final YYApplication app = (YYApplication) RuntimeEnvironment.getApplication();
    /**
     * Read again in setUp after Host.prepare, so each test works on the server Host holds for that
     * test.
     */
    BackupServer server;

    @Before
    public void setUp() throws Exception {
        Host.prepare();
        server = Host.server;
    }

    @After
    public void tearDown() throws Exception {
        // activatesTheDevice calls Host.finish itself first, so in that test this runs a second
        // time.
        Host.finish();
    }

    static <T extends Activity> T start(Class<T> c, Intent intent) {
        // setup() takes the activity through create, start and resume, so its views and listeners
        // exist when this returns.
        return Robolectric.buildActivity(c, intent).setup().get();
    }

    <T extends Activity> T start(Class<T> c) {
        // Targets the class itself with the application as context, without extras.
        return start(c, new Intent(app, c));
    }

    /**
     * Casts to TextView, which also covers EditText fields; an id missing from the layout fails
     * here with a NullPointerException.
     */
    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void click(Activity a, int id) {
        // performClick runs the listener synchronously, and idle then runs anything it posted to
        // the main looper, such as a dialog being shown.
        a.findViewById(id).performClick();
        Screens.idle();
    }

    static void clickInDialog(int id) {
        // Acts on whichever dialog was shown last, so each call must follow the click that shows
        // the intended dialog.
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        Screens.idle();
    }

    static String toast() {
        // Throws if no toast was shown. Resetting keeps this toast from being read again by a
        // later toast() or nextToast().
        String t = ShadowToast.getTextOfLatestToast().toString();
        ShadowToast.reset();
        return t;
    }

    static String nextToast() throws Exception {
        // For toasts posted after a background reply, when the toast does not exist yet right
        // after the click.
        Screens.waitFor(() -> ShadowToast.getLatestToast() != null);
        return toast();
    }

    static Dialog resultDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // A dialog counts only while it is showing and has the failed-title view, so other dialogs
        // and a dismissed one give null and the waits keep polling.
        return d != null && d.isShowing() && d.findViewById(R.id.dialog_failed_title) != null ? d : null;
    }

    /** Waits for the result dialog of a request, reads it and presses its button. */
    static String result() throws Exception {
        // The wait only checks for the dialog, so it is fetched again here.
        Screens.waitFor(() -> resultDialog() != null);
        Dialog d = resultDialog();
        String title = ((TextView) d.findViewById(R.id.dialog_failed_title)).getText().toString();
        // The button's handler runs before the title is returned, so a screen that closes on
        // success is already finishing (sendsAForgottenPassword checks this).
        d.findViewById(R.id.dialog_failed).performClick();
        Screens.idle();
        return title;
    }

    /** Logs in as the app does on its own: User_Login with the stored name and password. */
    YYUser login() throws Exception {
        // User_Login reads these stored credentials at start, so nothing needs typing, and it
        // finishes itself once logged in.
        SettingHelper.setUsername(MOBILE, app);
        SettingHelper.setPassword(PWD, app);
        User_Login login = start(User_Login.class);
        Screens.waitFor(login::isFinishing);
        // Same object that later tests change (setSession) and compare sessions on.
        return app.getUser_2();
    }

    /** The login screen a view opened for a result, run until it closes, its result handed back. */
    static IntentForResult loginAgain(Activity opener, boolean cancel) throws Exception {
        // The opener starts the login screen for a result, possibly after a network reply, so the
        // test waits until the request shows up.
        Screens.waitFor(() -> shadowOf(opener).peekNextStartedActivityForResult() != null);
        IntentForResult toLogin = shadowOf(opener).getNextStartedActivityForResult();
        assertEquals(User_Login.class.getName(), toLogin.intent.getComponent().getClassName());
        // With cancel set, no login screen runs and RESULT_CANCELED is delivered as if the user
        // backed out.
        int code = Activity.RESULT_CANCELED;
        if (!cancel) {
            // Started with the request's own intent, so any extras the opener put in reach
            // User_Login.
            User_Login l = start(User_Login.class, toLogin.intent);
            Screens.waitFor(l::isFinishing);
            code = shadowOf(l).getResultCode();
        }
        // Delivers the result to the opener's onActivityResult with null data, and idle then lets
        // it react, for example by sending the request again.
        shadowOf(opener).receiveResult(toLogin.intent, code, null);
        Screens.idle();
        return toLogin;
    }

    /** The account tab's page as the main screen's tab starts it; its view is User_Center. */
    User_Center userCenter() {
        // The tabid extra selects the account tab, and getCurrentActivity returns the embedded
        // child that the cast expects to be User_Center.
        YyTabPage page = start(YyTabPage.class, new Intent(app, YyTabPage.class).putExtra("tabid", YyTabPage.ACCOUNT));
        User_Center c = (User_Center) page.getCurrentActivity();
        return c;
    }

    @Test
    public void activatesTheDevice() throws Exception {
        // With the server down, the activation before registering fails with one message.
        Host.finish();
        // Host.finish above stopped the server, so this registration's activation request cannot
        // connect.
        User_Register r = start(User_Register.class);
        type(r, R.id.user_register_username, MOBILE);
        type(r, R.id.user_register_password, PWD);
        click(r, R.id.user_register_confirm);
        clickInDialog(R.id.dialog_positive);
        assertEquals(r.getString(R.string.http_conn_failed), result());
        // A failed activation leaves the first-start flag set.
        assertTrue(SettingHelper.isFirst(app));
        // The first start activates it.
        Screens.main();
        Screens.waitFor(() -> SettingHelper.getDevId(app) != null);
        assertFalse(SettingHelper.isFirst(app));
        // The server stores the model the device reported when it was activated.
        assertEquals(Build.MODEL, Host.server.device(SettingHelper.getDevId(app)).get("model"));
    }

    /** Cancelling a first start's activation stops it: no login or registration follows it. */
    @Test
    public void cancelStopsTheActivation() throws Exception {
        server.addUser(MOBILE, PWD);
        User_Login l = start(User_Login.class);
        type(l, R.id.user_login_username, MOBILE);
        type(l, R.id.user_login_password, PWD);
        User_Register r = start(User_Register.class);
        type(r, R.id.user_register_username, "13900139000");
        type(r, R.id.user_register_password, PWD);
        // The block holds the server's monitor while both screens send their activation requests
        // and the dialogs are cancelled.
        synchronized (server) { // the server answers both activations only after both cancels
            click(l, R.id.user_login_confirm);
            // On the login screen one negative press cancels. On the register screen a positive
            // press comes first and then a negative one.
            clickInDialog(R.id.dialog_negative);
            click(r, R.id.user_register_confirm);
            clickInDialog(R.id.dialog_positive);
            clickInDialog(R.id.dialog_negative);
        }
        // Waits until the server has recorded a device under this id, that is, until the
        // activations have reached it.
        Screens.waitFor(() -> server.device("100002") != null);
        // The pause gives a login or registration that should not happen time to run, and idle
        // then runs anything it posted.
        Thread.sleep(2000); // room for a login or registration
        Screens.idle();
        assertFalse(app.getUser_2().isLogin());
        assertFalse(l.isFinishing());
        assertNull(server.user("13900139000"));
    }

    /** The show-password boxes keep the password fields in the text class. */
    @Test
    public void showsPasswordsAsText() throws Exception {
        Activity[] screens = { start(User_Login.class), start(User_Register.class), start(User_Login_Change_Password.class) };
        // In each row the first id is the show-password box and the rest are the password fields
        // it controls, in the same order as screens.
        int[][] ids = { { R.id.user_login_show_password, R.id.user_login_password },
                { R.id.user_register_show_password, R.id.user_register_password },
                { R.id.user_login_change_password_show, R.id.user_login_change_password_old, R.id.user_login_change_password_new } };
        for (int i = 0; i < screens.length; i++) {
            click(screens[i], ids[i][0]);
            for (int j = 1; j < ids[i].length; j++) {
                int type = ((TextView) screens[i].findViewById(ids[i][j])).getInputType();
                // The whole input type must equal the text class with the visible-password
                // variation, not merely include it.
                assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, type);
            }
        }
    }

    @Test
    public void logsInThenByItself() throws Exception {
        server.addUser(MOBILE, PWD);
        // Two vCards, which the login is expected to count as contact backups (2 below).
        server.putBackup(MOBILE, "contact", "BEGIN:VCARD\nEND:VCARD\nBEGIN:VCARD\nEND:VCARD\n".getBytes());
        User_Login l = start(User_Login.class);
        type(l, R.id.user_login_username, "13900139000");
        type(l, R.id.user_login_password, PWD);
        click(l, R.id.user_login_confirm);
        assertEquals(l.getString(R.string.http_username_error), result());
        // The failed login still activated the device, so the server knows its id.
        assertNotNull(server.device(SettingHelper.getDevId(app)));
        type(l, R.id.user_login_username, MOBILE);
        type(l, R.id.user_login_password, "wrong");
        click(l, R.id.user_login_confirm);
        assertEquals(l.getString(R.string.http_password_error), result());
        type(l, R.id.user_login_password, PWD);
        click(l, R.id.user_login_confirm);
        Screens.waitFor(l::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(l).getResultCode());
        YYUser user = app.getUser_2();
        assertTrue(user.isLogin());
        assertEquals(2, user.getContact());
        assertEquals(BackupServer.SMS_NUMBER, user.getServerMobile());
        assertEquals(MOBILE, SettingHelper.getUsername(app));
        assertEquals(PWD, SettingHelper.getpassword(app));
        String session = user.getSession();
        // login() starts a fresh User_Login on the same user object, and the new login must
        // replace the session.
        login();
        assertNotEquals(session, user.getSession());
    }

    @Test
    public void registersByMobileThenVerifiesByText() throws Exception {
        server.addUser("13900139000", "other");
        // This user's bound mobile is set to 13600136000, so registering that number must report
        // reg_has_phone.
        server.addUser("13700137000", "other").mobile = "13600136000";
        User_Register r = start(User_Register.class);
        // Ten digits, rejected on the screen with a toast before any dialog or request.
        type(r, R.id.user_register_username, "1380013800");
        type(r, R.id.user_register_password, PWD);
        click(r, R.id.user_register_confirm);
        assertEquals(r.getString(R.string.reg_phone_error), toast());
        type(r, R.id.user_register_username, MOBILE);
        type(r, R.id.user_register_password, "abc");
        click(r, R.id.user_register_confirm);
        assertEquals(r.getString(R.string.wordshort), toast());
        // The first click unticks the agreement and disables confirm, and the second ticks it
        // again.
        click(r, R.id.user_register_agree);
        assertFalse(r.findViewById(R.id.user_register_confirm).isEnabled());
        click(r, R.id.user_register_agree);
        type(r, R.id.user_register_password, PWD);
        // Each pair is a number and the result title expected for it: a name already registered,
        // then a phone already bound.
        String[][] taken = {{"13900139000", r.getString(R.string.haveusername)}, {"13600136000", r.getString(R.string.reg_has_phone)}};
        for (String[] t : taken) {
            type(r, R.id.user_register_username, t[0]);
            click(r, R.id.user_register_confirm);
            clickInDialog(R.id.dialog_positive);
            assertEquals(t[1], result());
        }
        type(r, R.id.user_register_username, MOBILE);
        click(r, R.id.user_register_confirm);
        // The confirm dialog shows the number in groups of 3, 4 and 4 with two spaces between
        // them, so 13800138000 becomes "138  0013  8000".
        assertEquals("138  0013  8000", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.phone)).getText().toString());
        clickInDialog(R.id.dialog_negative);
        // The negative press cancelled, so no user exists for this number on the server.
        assertNull(server.user(MOBILE));
        click(r, R.id.user_register_confirm);
        clickInDialog(R.id.dialog_positive);
        // On success the register screen opens the success screen for a result, and the test waits
        // for that request.
        Screens.waitFor(() -> shadowOf(r).peekNextStartedActivityForResult() != null);
        assertEquals(PWD, server.user(MOBILE).password);
        assertEquals(MOBILE, SettingHelper.getUsername(app));
        IntentForResult next = shadowOf(r).getNextStartedActivityForResult();
        User_Register_Sucess s = start(User_Register_Sucess.class, next.intent);
        // Without the phone option the bind button opens mailbox binding. After choosing the phone
        // option it asks for confirmation and then sends a text.
        click(s, R.id.user_register_sucess_bind_btn);
        assertEquals(User_Bind_Mailbox.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
        click(s, R.id.user_register_sucess_bind_phone);
        click(s, R.id.user_register_sucess_bind_btn);
        clickInDialog(R.id.dialog_positive);
        TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals(BackupServer.SMS_NUMBER, sms.getDestinationAddress());
        // The text goes to the server's SMS number and carries "CB:" followed by the registered
        // mobile.
        assertEquals("CB:" + MOBILE, sms.getText());
        click(s, R.id.user_register_sucess_jump_btn);
        assertTrue(s.isFinishing());
        // The skip button's result code is handed back to the register screen, which then finishes
        // as well.
        shadowOf(r).receiveResult(next.intent, shadowOf(s).getResultCode(), null);
        assertTrue(r.isFinishing());
    }

    @Test
    public void sendsAForgottenPassword() throws Exception {
        server.addUser(MOBILE, PWD).email = "me@example.com";
        User_forget f = start(User_forget.class);
        // An empty field is rejected with a toast before any request is sent.
        click(f, R.id.user_bind_mailbox_send);
        assertEquals(f.getString(R.string.please_input_bind_phone_or_email), toast());
        // An unbound mail, an unbound phone, and finally the registered mobile, which succeeds.
        String[][] cases = {{"no@example.com", f.getString(R.string.nobinge)}, {"13900139000", f.getString(R.string.nobingm)},
                {MOBILE, f.getString(R.string.forgetmok)}};
        for (String[] c : cases) {
            type(f, R.id.user_bind_mailbox_edit, c[0]);
            click(f, R.id.user_bind_mailbox_send);
            assertEquals(c[1], result());
        }
        // Success closes the screen, so the mail case starts a new one.
        assertTrue(f.isFinishing());
        User_forget byMail = start(User_forget.class);
        type(byMail, R.id.user_bind_mailbox_edit, "me@example.com");
        click(byMail, R.id.user_bind_mailbox_send);
        assertEquals(f.getString(R.string.forgeteok), result());
        List<String[]> sent = server.reminders();
        assertEquals(2, sent.size());
        // Reminders are recorded in the order sent, and each is checked as the concatenation of
        // its two fields: "1" with the mobile first, then "0" with the mail.
        assertEquals("1" + MOBILE, sent.get(0)[0] + sent.get(0)[1]);
        assertEquals("0me@example.com", sent.get(1)[0] + sent.get(1)[1]);
    }

    @Test
    public void changesThePassword() throws Exception {
        server.addUser(MOBILE, PWD);
        login();
        User_Login_Change_Password c = start(User_Login_Change_Password.class);
        type(c, R.id.user_login_change_password_old, "abc");
        type(c, R.id.user_login_change_password_new, "newpass");
        click(c, R.id.user_login_change_password_confirm);
        // The old password "abc" is caught as too short on the screen, before any request.
        assertEquals(c.getString(R.string.oldwordshort), toast());
        type(c, R.id.user_login_change_password_old, "wrongpw");
        click(c, R.id.user_login_change_password_confirm);
        assertEquals(c.getString(R.string.http_password_error), result());
        // The rejected change leaves the server's password as it was.
        assertEquals(PWD, server.user(MOBILE).password);
        type(c, R.id.user_login_change_password_old, PWD);
        click(c, R.id.user_login_change_password_confirm);
        assertEquals(c.getString(R.string.changeok), result());
        assertTrue(c.isFinishing());
        assertEquals("newpass", server.user(MOBILE).password);
        // On success the screen also stores the new password locally, so the next automatic login
        // uses it.
        assertEquals("newpass", SettingHelper.getpassword(app));
    }

    @Test
    public void bindsAMailboxAndANewPhone() throws Exception {
        // Another user already owns this mail, so binding it must report mailexist.
        server.addUser("13900139000", "other").email = "taken@example.com";
        server.addUser(MOBILE, PWD);
        YYUser user = login();
        User_Bind_Mailbox m = start(User_Bind_Mailbox.class);
        type(m, R.id.user_bind_mailbox_edit, "not-a-mail");
        click(m, R.id.user_bind_mailbox_send);
        assertEquals(m.getString(R.string.email_not_right), toast());
        type(m, R.id.user_bind_mailbox_edit, "taken@example.com");
        click(m, R.id.user_bind_mailbox_send);
        assertEquals(m.getString(R.string.mailexist), result());
        // A stale session opens the login screen: cancelled, nothing is sent again; logged in, the bind is.
        user.setSession("stale");
        type(m, R.id.user_bind_mailbox_edit, "me@example.com");
        click(m, R.id.user_bind_mailbox_send);
        Screens.waitFor(() -> shadowOf(m).peekNextStartedActivityForResult() != null);
        // The count of shown dialogs must not change across the cancelled login, meaning no result
        // dialog appears and nothing is sent again.
        int shown = ShadowDialog.getShownDialogs().size();
        loginAgain(m, true);
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
        click(m, R.id.user_bind_mailbox_send);
        // This time the login succeeds, and the screen sends the bind again, which succeeds.
        loginAgain(m, false);
        assertEquals(m.getString(R.string.bingmailok), result());
        assertTrue(m.isFinishing());
        assertEquals("me@example.com", server.user(MOBILE).email);
        assertEquals(1, server.user(MOBILE).estate);
        // After binding the mailbox both the server record and the app's user carry estate 1.
        assertEquals(1, user.getEstate());

        User_Bind_Phone p = start(User_Bind_Phone.class);
        type(p, R.id.user_bind_phone_edit, "12345");
        click(p, R.id.user_bind_phone_sendsms);
        assertEquals(p.getString(R.string.reg_phone_error), toast());
        type(p, R.id.user_bind_phone_edit, "13600136000");
        click(p, R.id.user_bind_phone_sendsms);
        assertEquals(p.getString(R.string.requestsend), result());
        // The code the server issued to this number. The next line types a different four-digit
        // code whatever the real one is.
        String key = server.key("13600136000");
        type(p, R.id.user_bind_phone_key, key.equals("0000") ? "1111" : "0000");
        click(p, R.id.user_bind_phone_sendkey);
        assertEquals(p.getString(R.string.keyerror), result());
        type(p, R.id.user_bind_phone_key, key);
        click(p, R.id.user_bind_phone_sendkey);
        assertEquals(p.getString(R.string.bindphoneok), result());
        assertTrue(p.isFinishing());
        assertEquals("13600136000", server.user(MOBILE).mobile);
        // After phone binding the server marks mstate 2 and the screen stores the mobile in the
        // settings.
        assertEquals(2, server.user(MOBILE).mstate);
        assertEquals("13600136000", SettingHelper.getmobile(app));
    }

    @Test
    public void userCenterRefreshesAndLogsOut() throws Exception {
        server.addUser(MOBILE, PWD);
        YYUser user = login();
        User_Center c = userCenter();
        // The tab page is the parent activity, and it is the one that starts the login screen and
        // receives its result.
        Activity page = c.getParent();
        assertEquals(MOBILE, text(c, R.id.tuser_center_username));
        assertEquals(c.getString(R.string.nocheck), text(c, R.id.user_center_phone_num_ischeck));
        // The server-side record is changed behind the screen's back so that only the refresh
        // below can show it.
        server.user(MOBILE).email = "me@example.com";
        server.user(MOBILE).estate = 2;
        server.putBackup(MOBILE, "sms", "BEGIN:VMSG\nEND:VMSG\n".getBytes());
        click(c, R.id.user_center_fresh);
        assertEquals(c.getString(R.string.freshok), nextToast());
        // The one VMSG entry in the new backup is counted as one SMS.
        assertEquals(1, user.getSms());
        // The reply shows at once.
        assertEquals("me@example.com", text(c, R.id.user_center_mailbox_num));
        assertEquals(c.getString(R.string.ischeck), text(c, R.id.user_center_mailbox_num_ischeck));
        // A stale session leads to the login screen and back.
        user.setSession("stale");
        click(c, R.id.msg_login);
        // The tab page asks for the login with TO_LOGIN_OP_GENERAL, and after it succeeds the
        // refresh runs again and toasts freshok.
        assertEquals(YyTabPage.TO_LOGIN_OP_GENERAL, loginAgain(page, false).requestCode);
        assertEquals(c.getString(R.string.freshok), nextToast());
        click(c, R.id.user_center_website);
        // The website button starts an activity on the page with this data string.
        assertEquals("http://www.vaultapp.example", shadowOf(page).getNextStartedActivity().getDataString());
        click(c, R.id.user_center_logout);
        clickInDialog(R.id.dialog_positive);
        // Confirming logout clears the stored name and password, logs the user out and starts
        // MainActivity.
        assertNull(SettingHelper.getUsername(app));
        assertNull(SettingHelper.getpassword(app));
        assertFalse(app.getUser_2().isLogin());
        assertEquals(MainActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void userCenterReportsEachNetworkFailureOnce() throws Exception {
        server.addUser(MOBILE, PWD);
        login();
        User_Center c = userCenter();
        String base = "http://127.0.0.1:" + server.getPort();
        // A path the server does not serve should report a failed connection, and a path
        // containing a space a URI error.
        String[][] cases = {{base + "/gone", c.getString(R.string.http_conn_failed)}, {base + "/bad path", c.getString(R.string.http_uri_error)}};
        // HttpMng keeps the chosen server in the static field curServer. Clearing it through
        // reflection makes the next request read the server list just set.
        Field cache = HttpMng.class.getDeclaredField("curServer");
        cache.setAccessible(true);
        for (String[] k : cases) {
            SettingHelper.setServerList(k[0], app);
            cache.set(null, null);
            click(c, R.id.user_center_fresh);
            Screens.waitFor(() -> ShadowToast.getLatestToast() != null);
            // The pause gives a second reply time to post, and the exact count of one shows each
            // failure is toasted only once.
            Thread.sleep(200); // room for a second reply
            Screens.idle();
            assertEquals(1, ShadowToast.shownToastCount());
            assertEquals(k[1], toast());
        }
    }
}
