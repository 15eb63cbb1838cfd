/*
 * Runs one scenario of the sonar screen in device mode while this phone's MAC and another's take
 * turns registering as the sonar's master. start tears down any previous screen, reloads demo
 * data, grants location and restores this phone's MAC before opening MainActivity, so each step
 * begins on a fresh screen. The checks cover the slave warning and icon, the master icon, losing
 * master to the other phone, and losing Wi-Fi.
 */
package brilelio.fishfinder;

import static brilelio.fishfinder.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import brilelio.fishfinder.config.Define;
import brilelio.fishfinder.config.JNICall;

/** Job 9: losses in device mode, with this phone and another sharing one sonar. */
@RunWith(RobolectricTestRunner.class)
public class DeviceModeTest {

    /**
     * The same bytes are passed as both arguments of every NDKSetMasterDevice call.
     */
    private static final byte[] PASSWORD = "abcd1234".getBytes();

    private ActivityController<MainActivity> screen;

    /** Opens the sonar screen in device mode on this phone, closing the one before. */
    private MainActivity start() throws ReflectiveOperationException {
        if (screen != null) {
            // Destroying the old screen first keeps only one MainActivity alive at a time.
            screen.pause().stop().destroy();
        }
        demoData("5.0 18.0 7\n");
        locationGranted();
        phone(MAC);
        // Mode 1 is the extra that the Wi-Fi list's Run sends for the sonar screen.
        Intent intent = new Intent(app(), MainActivity.class).putExtra("mode", 1);
        screen = Robolectric.buildActivity(MainActivity.class, intent).setup();
        settle(screen.get());
        return screen.get();
    }

    private static int modeIcon(MainActivity activity) {
        ImageView mode = activity.findViewById(R.id.img_sonar_mode);
        assertEquals(View.VISIBLE, mode.getVisibility());
        return shadowOf(mode.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void slaveThenMasterLostThenWifiLost() throws Exception {
        // The other phone registers first, so this phone opens as slave, with the warning alert
        // and the slave icon.
        phone(OTHER_MAC);
        JNICall.NDKSetMasterDevice(PASSWORD, PASSWORD);
        MainActivity slave = start();
        assertEquals(text(R.string.device_cannt_ctrl), alertText());
        assertEquals(R.drawable.s_mode, modeIcon(slave));
        closeAlert();

        // Registered from this phone the call returns 1, and the next screen opens as master with
        // no alert.
        assertEquals(1, JNICall.NDKSetMasterDevice(PASSWORD, PASSWORD));
        MainActivity master = start();
        assertNull(alertText());
        assertEquals(R.drawable.m_mode, modeIcon(master));
        // The other phone takes master over; within 800 ms the screen alerts, sets RET_NOWIFI and
        // finishes.
        phone(OTHER_MAC);
        JNICall.NDKSetMasterDevice(PASSWORD, PASSWORD);
        phone(MAC);
        idleFor(800);
        assertEquals(text(R.string.another_own_master), alertText());
        closeAlert();
        assertEquals(Define.RET_NOWIFI, shadowOf(master).getResultCode());
        assertTrue(master.isFinishing());

        // As slave again the screen warns but stays open.
        MainActivity slaveAgain = start();
        idleFor(800);
        assertEquals(text(R.string.device_cannt_ctrl), alertText());
        assertFalse(slaveAgain.isFinishing());
        closeAlert();

        JNICall.NDKSetMasterDevice(PASSWORD, PASSWORD);
        MainActivity again = start();
        assertNull(alertText());
        // A disconnected Wi-Fi broadcast drops the signal icon to level 0, shows the no-Wi-Fi
        // alert and finishes with RET_NOWIFI.
        NetworkInfo lost = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED);
        again.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, lost));
        idle();
        assertEquals(text(R.string.no_wifi_selected), alertText());
        assertEquals(0, ((ImageView) again.findViewById(R.id.img_wifi_signal)).getDrawable().getLevel());
        closeAlert();
        assertEquals(Define.RET_NOWIFI, shadowOf(again).getResultCode());
        assertTrue(again.isFinishing());
    }
}
