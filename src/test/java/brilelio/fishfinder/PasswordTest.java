/*
 * Robolectric tests of the help screen, the master-password screen and the slave/master choice.
 * The master screen's "from" extra decides where success leads: from SlaveActivity it goes to
 * MainActivity in mode 1, and from HelpActivity a correct password opens a change panel whose save
 * leads to SetupActivity. The stored master password outlasts a switch of phone address, so one
 * test sets it on one address and checks, changes and fails it from another. Without Wi-Fi, each
 * screen's action shows an alert, sets RET_NOWIFI and finishes.
 */
package brilelio.fishfinder;

import static brilelio.fishfinder.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import brilelio.fishfinder.config.Define;
import brilelio.fishfinder.config.JNICall;

/** Jobs 12, 13 and 14: the help screen, the master password and the slave/master choice. */
@RunWith(RobolectricTestRunner.class)
public class PasswordTest {

    /**
     * This builds the master screen with the given "from" extra and idles, so the work posted at
     * setup has run before the test looks at the layout.
     */
    private static MasterActivity master(String from) {
        Intent intent = new Intent(app(), MasterActivity.class).putExtra("from", from);
        MasterActivity activity = Robolectric.buildActivity(MasterActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    /**
     * The password is typed into the field, the field is given focus, and submit is clicked.
     * Idling then lets any alert or started activity appear before the assertions.
     */
    private static void submit(MasterActivity activity, String password) {
        EditText input = activity.findViewById(R.id.inp_pwd);
        input.setText(password);
        shadowOf(activity).setCurrentFocus(input);
        activity.findViewById(R.id.btn_submit).performClick();
        idle();
    }

    private static String started() {
        Intent intent = nextStarted();
        // This returns null when nothing was started, so a check that nothing happened needs no
        // extra null test.
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void helpOpensPasswordChangeAndInstructions() {
        wifiOn(MAC);
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        help.findViewById(R.id.chg_pwd).performClick();
        Intent change = nextStarted();
        assertEquals(MasterActivity.class.getName(), change.getComponent().getClassName());
        assertEquals("HelpActivity", change.getStringExtra("from"));

        help.findViewById(R.id.btn_instruction).performClick();
        // The instruction page depends on the language. Language 0 opens the Android help page,
        // and language 1 opens the Chinese page with the _chn suffix.
        assertEquals("file:///android_asset/Q&A HELP for Android.html", nextStarted().getStringExtra("PageAddress"));
        JNICall.NDKSonarSetLanguage(1);
        help.findViewById(R.id.btn_instruction).performClick();
        assertEquals("file:///android_asset/Q&A HELP for iOS_chn.html", nextStarted().getStringExtra("PageAddress"));
        // The language is put back to 0 so that later steps see the default.
        JNICall.NDKSonarSetLanguage(0);

        help.findViewById(R.id.btn_back).performClick();
        assertTrue(help.isFinishing());
    }

    @Test
    public void withoutWifiEachScreenAlertsAndEnds() {
        wifiOff();
        // Each screen is paired by index with the button of the same index in buttons below. For
        // each pair, the no-Wi-Fi alert must appear, and closing it must leave RET_NOWIFI and a
        // finishing screen.
        Activity[] screens = {
                Robolectric.buildActivity(HelpActivity.class).setup().get(),
                master("SlaveActivity"),
                Robolectric.buildActivity(SlaveActivity.class).setup().get()};
        int[] buttons = {R.id.chg_pwd, R.id.btn_submit, R.id.btn_slave};
        for (int i = 0; i < screens.length; i++) {
            screens[i].findViewById(buttons[i]).performClick();
            assertEquals(text(R.string.no_wifi_selected), alertText());
            closeAlert();
            assertEquals(Define.RET_NOWIFI, shadowOf(screens[i]).getResultCode());
            assertTrue(screens[i].isFinishing());
        }
        // None of the three screens starts another activity when Wi-Fi is off.
        assertNull(started());
    }

    @Test
    public void passwordKeepsEightLettersOrDigits() {
        wifiOn(MAC);
        MasterActivity activity = master("SlaveActivity");
        EditText input = activity.findViewById(R.id.inp_pwd);
        // The field drops anything that is not a letter or a digit ("a-b1!" becomes "ab1") and
        // keeps at most eight characters ("abcd12345" becomes "abcd1234").
        input.setText("a-b1!");
        assertEquals("ab1", input.getText().toString());
        input.setText("abcd12345");
        assertEquals("abcd1234", input.getText().toString());

        // A password shorter than eight characters only brings up the eight_char alert.
        submit(activity, "abc1");
        assertEquals(text(R.string.eight_char), alertText());
        assertNull(started());
    }

    @Test
    public void masterPasswordIsSetCheckedAndChanged() {
        // On the first address there is no master password yet, so the old/new panel stays hidden
        // and the first submit sets the password.
        phone(MAC);
        MasterActivity first = master("SlaveActivity");
        assertEquals(View.GONE, first.findViewById(R.id.old_new).getVisibility());
        submit(first, "abcd1234");
        assertEquals(text(R.string.setup_master_succ), alertText());
        closeAlert();
        Intent main = nextStarted();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // A start from SlaveActivity leads to MainActivity with mode 1, and the screen's result is
        // RET_MASTER.
        assertEquals(1, main.getIntExtra("mode", 0));
        assertEquals(Define.RET_MASTER, shadowOf(first).getResultCode());

        // A second address from HelpActivity must first give the current password. A wrong one
        // fails, and the right one keeps the screen open and swaps the input panel for the old/new
        // panel.
        phone(OTHER_MAC);
        MasterActivity other = master("HelpActivity");
        submit(other, "wxyz9876");
        assertEquals(text(R.string.setup_master_fail), alertText());
        closeAlert();
        submit(other, "abcd1234");
        closeAlert();
        assertFalse(other.isFinishing());
        assertEquals(View.VISIBLE, other.findViewById(R.id.old_new).getVisibility());
        assertEquals(View.GONE, other.findViewById(R.id.input_only).getVisibility());

        ((EditText) other.findViewById(R.id.inp_old_pwd)).setText("abcd1234");
        ((EditText) other.findViewById(R.id.inp_new_pwd)).setText("abcd9999");
        // The two fields must hold the same text, so "abcd1234" against "abcd9999" is rejected.
        other.findViewById(R.id.btn_save).performClick();
        assertEquals(text(R.string.require_same_password), alertText());
        ((EditText) other.findViewById(R.id.inp_old_pwd)).setText("newpass1");
        ((EditText) other.findViewById(R.id.inp_new_pwd)).setText("newpass1");
        // Two matching entries of "newpass1" are saved and lead to SetupActivity with result
        // RET_MASTER.
        other.findViewById(R.id.btn_save).performClick();
        assertEquals(text(R.string.setup_master_succ), alertText());
        closeAlert();
        assertEquals(SetupActivity.class.getName(), started());
        assertEquals(Define.RET_MASTER, shadowOf(other).getResultCode());

        // Back on the first address the old password is now refused and the new one is accepted,
        // so the change is shared by both addresses.
        phone(MAC);
        MasterActivity back = master("SlaveActivity");
        submit(back, "abcd1234");
        assertEquals(text(R.string.setup_master_fail), alertText());
        closeAlert();
        submit(back, "newpass1");
        assertEquals(text(R.string.setup_master_succ), alertText());
        closeAlert();
        assertEquals(MainActivity.class.getName(), started());

        phone(OTHER_MAC);
        MasterActivity again = master("SlaveActivity");
        // The third wrong submit brings up failed_3_times. Closing it ends the screen without
        // starting anything.
        for (int i = 0; i < 3; i++) {
            submit(again, "wxyz9876");
        }
        assertEquals(text(R.string.failed_3_times), alertText());
        closeAlert();
        assertTrue(again.isFinishing());
        assertNull(started());
    }

    @Test
    public void slaveOrMasterChoice() {
        wifiOn(MAC);
        SlaveActivity choice = Robolectric.buildActivity(SlaveActivity.class).setup().get();
        // The master button opens MasterActivity with "from" set to "SlaveActivity" and keeps the
        // choice screen open. The slave button opens MainActivity in mode 1 and finishes.
        choice.findViewById(R.id.btn_master).performClick();
        Intent master = nextStarted();
        assertEquals(MasterActivity.class.getName(), master.getComponent().getClassName());
        assertEquals("SlaveActivity", master.getStringExtra("from"));
        assertFalse(choice.isFinishing());

        choice.findViewById(R.id.btn_slave).performClick();
        Intent main = nextStarted();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(1, main.getIntExtra("mode", 0));
        assertTrue(choice.isFinishing());
    }
}
