/*
 * Exercises WelcomeActivity and the authorization dialog under Robolectric. Each test sets the
 * phone's state through TestSupport (Wi-Fi, GPS, stored agreement), then checks which activity,
 * dialog, alert or toast follows. The stored AUTH_USER_KEY steers the screen: 0 shows the dialog,
 * agreeing stores 1, and refusing stores -1, which keeps connect blocked. Connect alerts when
 * Wi-Fi is off or GPS is off, and otherwise the engine's master record picks SlaveActivity or
 * MainActivity with mode 1. Screen size decides the button sizes, or closes the screen outright.
 */
package brilelio.fishfinder;

import static brilelio.fishfinder.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import brilelio.fishfinder.config.JNICall;
import brilelio.fishfinder.util.AuthorizationDialog;
import brilelio.fishfinder.util.SharePreference;

/** Jobs 3, 4 and 6: authorization, the welcome screen and connecting to the sonar. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeTest {

    /** Opens the welcome screen on a phone set up for sonar logs; forgets what it started. */
    private static WelcomeActivity welcome() {
        locationGranted();
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        idle();
        // Anything started during startup is dropped, so started() sees only what a later click
        // launches.
        shadowOf(app()).clearNextStartedActivities();
        return activity;
    }

    private static void gps(boolean on) {
        LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider's state is set, and connect checks it before leaving the screen.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
    }

    private static String started() {
        Intent intent = nextStarted();
        // Returns null when nothing was started, so a blocked action reads as null.
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void agreeStoresTheVersionCode() {
        // 0 means not yet decided, so the welcome screen opens the dialog.
        SharePreference.getOb().setIntConfig(SharePreference.AUTH_USER_KEY, 0);
        welcome();
        AuthorizationDialog dialog = (AuthorizationDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.ok_btn).performClick();
        // Agreeing stores 1 and closes the dialog.
        assertEquals(1, SharePreference.getOb().getIntConfig(SharePreference.AUTH_USER_KEY, 0));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void disagreeKeepsWelcomeBlocked() {
        SharePreference.getOb().setIntConfig(SharePreference.AUTH_USER_KEY, 0);
        wifiOn(MAC);
        WelcomeActivity activity = welcome();
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel_btn).performClick();
        // Cancel stores -1, which still blocks connect: the click starts nothing and shows the
        // dialog again.
        assertEquals(-1, SharePreference.getOb().getIntConfig(SharePreference.AUTH_USER_KEY, 0));
        activity.findViewById(R.id.btn_connect).performClick();
        assertNull(started());
        AuthorizationDialog again = (AuthorizationDialog) ShadowDialog.getLatestDialog();
        assertTrue(again.isShowing());
        // Closing the second dialog leaves the stored value at -1.
        again.findViewById(R.id.close_btn).performClick();
        assertEquals(-1, SharePreference.getOb().getIntConfig(SharePreference.AUTH_USER_KEY, 0));
    }

    @Test
    public void menuAuthorizationRowOpensTheDialog() throws Exception {
        agreed();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle(main);
        main.findViewById(R.id.btn_menu).performClick();
        main.mSonarMenu.onClick(main.mSonarMenu.mTableSetup);
        // Selecting 1 on the authorization row closes the menu dialog and shows the authorization
        // dialog in its place.
        main.mSonarMenu.findSeekView(SonarMenu.FF788_MENU_AUTH).onSelectedItemChanged(1);
        assertFalse(main.mSonarMenu.mDialog.isShowing());
        assertTrue(ShadowDialog.getLatestDialog() instanceof AuthorizationDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    @Config(qualifiers = "w640dp-h960dp")
    public void buttonsAreSizedFromTheScreenWidth() {
        agreed();
        WelcomeActivity activity = welcome();
        View connect = activity.findViewById(R.id.btn_connect);
        // At 640 dp wide, connect is 196 × 100, help is 200 wide and demo is 64 high; any change
        // to the sizing rule changes these numbers.
        assertEquals(196, connect.getLayoutParams().width);
        assertEquals(100, connect.getLayoutParams().height);
        assertEquals(200, activity.findViewById(R.id.btn_help).getLayoutParams().width);
        assertEquals(64, activity.findViewById(R.id.btn_demo).getLayoutParams().height);
    }

    @Test
    public void noNetworkOpensWifiSettingsOnce() {
        agreed();
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, startup opens the Wi-Fi settings screen.
        shadowOf(cm).setActiveNetworkInfo(null);
        ActivityController<WelcomeActivity> controller = Robolectric.buildActivity(WelcomeActivity.class).setup();
        idle();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, nextStarted().getAction());
        // A pause and resume does not open the settings a second time.
        controller.pause().resume();
        idle();
        assertNull(nextStarted());
    }

    @Test
    public void backTwiceExits() {
        agreed();
        WelcomeActivity activity = welcome();
        // The first back only shows the exit toast and leaves the process running; exitStatus
        // returns -1 when no exit happened.
        assertEquals(-1, exitStatus(activity::onBackPressed));
        assertEquals(text(R.string.msg_exit_toast), ShadowToast.getTextOfLatestToast());
        // A second back exits the process with status 0.
        assertEquals(0, exitStatus(activity::onBackPressed));
    }

    @Test
    @Config(qualifiers = "w240dp-h320dp")
    public void smallScreensClose() {
        agreed();
        // At 240 × 320 dp, the screen finishes itself on start.
        assertTrue(welcome().isFinishing());
    }

    @Test
    public void connectWithoutTheSonarsWifiAlerts() {
        agreed();
        wifiOff();
        welcome().findViewById(R.id.btn_connect).performClick();
        // With Wi-Fi off, connect shows the load_device_error alert and starts nothing.
        assertEquals(text(R.string.load_device_error), alertText());
        assertNull(started());
    }

    @Test
    public void connectOpensSlaveOrMasterScreen() {
        agreed();
        wifiOn(MAC);
        gps(true);
        WelcomeActivity activity = welcome();
        activity.findViewById(R.id.btn_connect).performClick();
        // No master is registered in the engine at this point, so connect opens SlaveActivity.
        assertEquals(SlaveActivity.class.getName(), started());

        // Once the master record is set, a new welcome screen connects as master and opens
        // MainActivity with mode 1.
        JNICall.NDKSetMasterDevice("abcd1234".getBytes(), "abcd1234".getBytes());
        activity = welcome();
        activity.findViewById(R.id.btn_connect).performClick();
        Intent main = nextStarted();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(1, main.getIntExtra("mode", 0));
    }

    @Test
    public void gpsOffAlertComesFirst() {
        agreed();
        wifiOn(MAC);
        gps(false);
        welcome().findViewById(R.id.btn_connect).performClick();
        // With GPS off, connect stops at an alert; only closing it lets the connection go on and
        // start a screen.
        assertEquals(text(R.string.gps_off_error), alertText());
        assertNull(started());
        closeAlert();
        assertNotNull(started());
    }

    @Test
    public void autoConnectAfterHalfASecond() {
        agreed();
        wifiOn(MAC);
        gps(true);
        Intent intent = new Intent(app(), WelcomeActivity.class).putExtra(WelcomeActivity.AUTO_CONNECT, true);
        Robolectric.buildActivity(WelcomeActivity.class, intent).setup();
        // Auto connect waits: nothing has started at 400 ms, and a screen has started by 500 ms.
        idleFor(400);
        assertNull(started());
        idleFor(100);
        assertNotNull(started());
    }
}
