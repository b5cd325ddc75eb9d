/*
 * Checks the app's resources from two sides. The first test finds the R.txt that aapt wrote beside
 * the packaged resource apk, through Robolectric's test_config.properties, and requires every
 * entry to equal the matching field of the generated R classes. It then scans the main Java
 * sources for R.type.name references and requires each one to be an aapt entry and each referenced
 * layout to have a row in LAYOUTS. The second test inflates the layout of every LAYOUTS row and
 * checks that each listed id is found as a view of the listed type. A layout the code starts using
 * therefore needs a row before the first test passes.
 */
package com.solretra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/** The packaged resources against the given R.java and against what the code looks up. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    /** Each layout the code uses, with the views it looks up there and the types it casts them to. */
    private static final String[] LAYOUTS = {
        "about aboutbuild:TextView aboutversion:TextView email:TextView imageMark:ImageView linearLayoutAndroidMarket:LinearLayout phone:TextView web:TextView",
        "delete_dialog dialog_button_delete:Button dialog_content_backup_recover:TextView dialog_negative:Button dialog_title:TextView",
        "dialog dialog_content_bure:TextView dialog_negative:Button dialog_positive:Button dialog_radioGroup:RadioGroup dialog_radiolocal:RadioButton dialog_radionet:RadioButton dialog_title:TextView gray_line_12:ImageView",
        "dialog_backup_success dialog_content:TextView dialog_ok:Button dialog_title:TextView dialog_web:TextView gray_line:ImageView",
        "dialog_failed dialog_failed:Button dialog_failed_title:TextView",
        "dialog_format dialog_coolpad:RadioButton dialog_positive:Button dialog_radioGroup:RadioGroup dialog_standard:RadioButton dialog_title:TextView",
        "dialog_recover_pwd dialog_editText:EditText dialog_nega:View dialog_positive:View dialog_title:TextView",
        "dialog_reg dialog_negative:Button dialog_positive:Button phone:TextView pwd:TextView",
        "dialogprogress dialog_negative:Button",
        "exitdialog dialog_content_bure:TextView dialog_negative:Button dialog_positive:Button dialog_title:TextView",
        "feedback back:Button content:EditText email:EditText feedback_adjust:RadioButton feedback_button:Button feedback_function:RadioButton feedback_new:RadioButton feedback_other:RadioButton feedback_phone:TextView feedback_position:RadioButton feedback_radioGroup:RadioGroup header:TextView phone:EditText",
        "general_backup back:Button backup_bookmark:CheckBox backup_calendar:CheckBox backup_calendar_layout:LinearLayout backup_calendar_line:ImageView backup_callhistory:CheckBox backup_contact:CheckBox backup_sms:CheckBox general_backup_backup_start:Button textView1:TextView",
        "general_recommend back:Button header:TextView recommend_list:ExpandableListView",
        "general_recommend_items group_name:TextView",
        "general_recommend_items_children recommend_downloade_button:Button recommend_icon:ImageView recommend_line:ImageView recommend_name:TextView",
        "general_recover back:Button general_recover_start:View header:TextView recover_list:ListView title_log1:TextView",
        "general_recover_list_item backup_record_item_btn:RadioButton backup_record_item_image:ImageView backup_record_item_time:TextView backup_record_item_to:TextView backup_what_to:TextView",
        "generalview adviewlayout:LinearLayout backup:LinearLayout backup_content:TextView btn_down:LinearLayout btn_up:LinearLayout ilabel:TextView items:LinearLayout itm_bookmark:LinearLayout itm_calendar:LinearLayout itm_calls:LinearLayout itm_contact:LinearLayout itm_fastop:LinearLayout itm_fastop_line:View itm_sms:LinearLayout local_count:TextView msg_login:Button net_count:TextView revert:LinearLayout revert_content:TextView scview:ScrollView selected:View selected_icon:ImageView unselected:LinearLayout unselected_icon:ImageView unselected_label:TextView",
        "gnneral_dialog_now dialogBar:ProgressBar dialog_content_all:TextView dialog_content_lasttime:TextView dialog_content_progress:TextView dialog_now_negative:Button dialog_title:TextView progressbar:com.cyvira.widget.YYProgressBar",
        "help back:Button header:TextView",
        "localhelper back:Button header:TextView",
        "localview t1:View",
        "main sun:View",
        "manabackup adviewlayout:LinearLayout backup:TextView header:TextView insd:TextView mana_1:TextView mana_2:TextView mana_recommend:TextView mana_recommend_lable:LinearLayout notbackup:TextView total:TextView",
        "manabackup_already all_check:CheckBox back:Button backup_mana:Button header:TextView manabackup_list:ListView share:Button",
        "manabackup_already_items icon:ImageView is_backup:TextView manacheck:CheckBox name:TextView size:TextView version:TextView",
        "manabackup_app all_check_app:CheckBox back:Button backup_install_app:Button delete_app:Button header:TextView manabackup_list_app:ListView",
        "mergedialog dialog_negative:Button dialog_positive:Button dialog_title:TextView radioGroup_merge:RadioGroup radion_merge1:RadioButton radion_merge2:RadioButton",
        "moreview header:TextView merge_line:ImageView moreview_about:RelativeLayout moreview_advice:RelativeLayout moreview_fankui:RelativeLayout moreview_help:RelativeLayout moreview_log:RelativeLayout off_or_on_image_line:ImageView set_path_line:ImageView settingview_file_layout:RelativeLayout settingview_localbackup_layout:RelativeLayout settingview_net_layout:RelativeLayout settingview_off_or_on_layout:RelativeLayout settingview_setMerge_layout:RelativeLayout settingview_setPath_layout:RelativeLayout settingview_showad_layout:RelativeLayout settingview_update_layout:RelativeLayout settingview_update_layout_img:View txt_showad:TextView",
        "notify cancle:Button look:Button textview:TextView",
        "popularize button_close:ImageButton button_donwload:ImageButton button_open:ImageButton popularize_content:TextView popularize_head:TextView",
        "setting_delete back:Button header:TextView setting_delete:Button setting_delete_all:Button setting_delete_list:ListView title_log:TextView",
        "setting_delete_list_item delete_backup_record_item_btn:CheckBox delete_backup_record_item_image:ImageView delete_backup_record_item_time:TextView delete_backup_record_item_to:TextView delete_what_backup:TextView",
        "settingview header:TextView merge_line:ImageView set_path_line:ImageView settingview_file_layout:RelativeLayout settingview_localbackup_layout:RelativeLayout settingview_net_layout:RelativeLayout settingview_setMerge_layout:RelativeLayout settingview_setPath_layout:RelativeLayout settingview_update_layout:RelativeLayout",
        "tab_host tabhost:com.cyvira.tabs.BottomTabHost",
        "tab_indicator icon:ImageView title:TextView",
        "tariff tariff_cb:CheckBox",
        "test_httpfrmwrk scview:ScrollView txtview:TextView",
        "useexplain dialog_exit:Button dialog_ok:Button dialog_web:TextView userexplaincheck:CheckBox",
        "user_bind_mailbox header:TextView user_bind_mailbox_edit:EditText user_bind_mailbox_send:Button",
        "user_bind_phone header:TextView user_bind_phone_edit:EditText user_bind_phone_key:EditText user_bind_phone_sendkey:Button user_bind_phone_sendsms:Button",
        "user_certer header:TextView msg_login:Button tuser_center_username:TextView user_center_fresh:Button user_center_logout:RelativeLayout user_center_mailbox_layout:RelativeLayout user_center_mailbox_num:TextView user_center_mailbox_num_ischeck:TextView user_center_password_layout:RelativeLayout user_center_phone_layout:RelativeLayout user_center_phone_num:TextView user_center_phone_num_ischeck:TextView user_center_website:RelativeLayout",
        "user_forget header:TextView user_bind_mailbox_edit:EditText user_bind_mailbox_send:Button",
        "user_login header:TextView user_login_auto_login:CheckBox user_login_confirm:Button user_login_forget_password:TextView user_login_now:TextView user_login_password:EditText user_login_show_password:CheckBox user_login_username:EditText",
        "user_login_change_password header:TextView user_login_change_password_confirm:Button user_login_change_password_new:EditText user_login_change_password_old:EditText user_login_change_password_show:CheckBox",
        "user_operate_log_item user_operate_log_item_checkbox:CheckBox user_operate_log_item_flow:TextView user_operate_log_item_img:ImageView user_operate_log_item_operate:TextView user_operate_log_item_status:TextView user_operate_log_item_time:TextView",
        "user_register dialog_web:TextView header:TextView ts:TextView user_register_agree:CheckBox user_register_confirm:Button user_register_password:EditText user_register_return:Button user_register_show_password:CheckBox user_register_username:EditText",
        "user_register_sucess header:TextView user_register_sucess_bind_btn:Button user_register_sucess_bind_mail:RadioButton user_register_sucess_bind_phone:RadioButton user_register_sucess_jump_btn:Button user_register_sucess_radiogroup:RadioGroup",
        "view",
        "yytab yycontent:FrameLayout",
    };

    /** aapt's ids (its R.txt beside the packaged resources) equal R.java's, and the code uses none that is missing. */
    @Test
    public void aaptIdsMatchRAndCodeUsesOnlyWrittenResources() throws Exception {
        // If the properties resource is absent, the stream is null and load throws a
        // NullPointerException, so the test errors instead of passing.
        Properties config = new Properties();
        try (InputStream in = getClass().getResourceAsStream("/com/android/tools/test_config.properties")) {
            config.load(in);
        }
        // R.txt lies in an aapt folder next to the apk: for an apk at out/res.apk it is read from
        // out/aapt/R.txt.
        File rTxt = new File(new File(config.getProperty("android_resource_apk")).getParentFile(), "aapt/R.txt");
        Set<String> written = new HashSet<>();
        for (String line : Files.readAllLines(rTxt.toPath())) {
            // A line holds type, class, name and value, and the limit of 4 keeps an array value
            // with spaces whole. For "int id back 0x7f080001", p is [int, id, back, 0x7f080001];
            // for "int[] styleable S { 0x1, 0x2 }", p[3] is "{ 0x1, 0x2 }".
            String[] p = line.split(" ", 4);
            // The field is looked up as a static member of the nested class R$<class>. An entry
            // with no such class or field ends the test with a reflection exception rather than a
            // failed assertion.
            Object given = Class.forName("com.solretra.R$" + p[1]).getField(p[2]).get(null);
            if (p[0].equals("int[]")) {
                // Braces and spaces are dropped before splitting on commas, so "{ 0x1, 0x2 }"
                // gives [0x1, 0x2], while an empty "{ }" gives one empty string, hence the isEmpty
                // case. Integer.decode reads both hex and decimal. The arrays are compared as
                // text, so a mismatch prints both of them.
                String[] ids = p[3].replaceAll("[{} ]", "").split(",");
                int[] want = ids[0].isEmpty() ? new int[0] : Arrays.stream(ids).mapToInt(Integer::decode).toArray();
                assertEquals(line, Arrays.toString(want), Arrays.toString((int[]) given));
            } else {
                // The R field comes back boxed as an Integer, so equals compares the values.
                assertEquals(line, Integer.decode(p[3]), given);
            }
            // Keys have the form class.name, such as id.back, the same form the source scan
            // builds.
            written.add(p[1] + "." + p[2]);
        }
        Set<String> used = new TreeSet<>();
        // The lookbehind skips a reference preceded by a dot or a word character, so
        // android.R.string.x, a fully qualified com.solretra.R.id.x and names such as MyR.a.b are
        // not counted. Matches inside comments and strings are counted.
        Pattern ref = Pattern.compile("(?<![\\w.])R\\.(\\w+)\\.(\\w+)");
        try (Stream<Path> files = Files.walk(Paths.get("src/main/java"))) {
            // Every .java file under src/main/java, relative to the working directory, is read
            // except one named exactly R.java, since Path.endsWith compares whole name elements.
            // The ::iterator cast lets for-each consume the stream, and the try closes the
            // directory handles that Files.walk keeps open.
            for (Path f : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".java") && !f.endsWith("R.java"))::iterator) {
                Matcher m = ref.matcher(new String(Files.readAllBytes(f), "UTF-8"));
                while (m.find()) {
                    used.add(m.group(1) + "." + m.group(2));
                }
            }
        }
        // "layout." is 7 characters, so substring(7) leaves the layout name.
        Set<String> layouts = new TreeSet<>();
        for (String u : used) {
            if (u.startsWith("layout.")) {
                layouts.add(u.substring(7));
            }
        }
        // The first word of a row is its layout name; rows for layouts the code does not reference
        // are allowed.
        for (String row : LAYOUTS) {
            layouts.remove(row.split(" ")[0]);
        }
        // Comparing toString with "[]" makes a failure print the sorted names that are missing.
        assertEquals("layouts the code uses, missing from LAYOUTS", "[]", layouts.toString());
        // What stays is referenced in code but has no aapt entry; layout keys are checked here
        // too.
        used.removeAll(written);
        assertEquals("used by the code but not written", "[]", used.toString());
    }

    /** Every layout the code uses inflates, and each view the code looks up is there with the type it casts to. */
    @Test
    public void layoutsHoldTheViewsTheCodeLooksUp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        for (String row : LAYOUTS) {
            String[] p = row.split(" ");
            // Inflating against a FrameLayout parent without attaching gives the root its layout_
            // attributes as that parent would read them, without adding it anywhere. A name with
            // no R.layout field throws NoSuchFieldException.
            View root = LayoutInflater.from(context).inflate(R.layout.class.getField(p[0]).getInt(null),
                    new FrameLayout(context), false);
            // A row with only a name, such as view, checks just that the layout inflates.
            for (int i = 1; i < p.length; i++) {
                String[] idType = p[i].split(":");
                // findViewById checks the root and then its descendants and returns the first view
                // with that id, so a duplicated id in one layout tests only the first.
                View v = root.findViewById(R.id.class.getField(idType[0]).getInt(null));
                assertNotNull(p[0] + ": " + idType[0], v);
                // A type with a dot is a full class name and is used as it stands. View means
                // android.view.View, and any other bare name is in android.widget: back:Button is
                // checked against android.widget.Button.
                String type = idType[1].contains(".") ? idType[1]
                        : (idType[1].equals("View") ? "android.view." : "android.widget.") + idType[1];
                // isInstance lets a subclass pass, so a CheckBox found where the row says Button
                // is accepted; an unknown type name throws ClassNotFoundException.
                assertTrue(p[0] + ": " + p[i] + " is " + v.getClass().getName(), Class.forName(type).isInstance(v));
            }
        }
    }
}
