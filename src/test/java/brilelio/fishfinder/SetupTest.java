/*
 * Robolectric tests of the screen that renames the sonar's Wi-Fi through the sonar's web page,
 * with a stub page on a free local port. The stub's address is published in a system property
 * before each test and removed after, and the stub records the SSID it receives. Each test
 * connects the phone to a network named "Sonar-1" and builds the setup screen. The tests check a
 * successful rename, that failed posts only raise a toast, the start button, how connectivity
 * broadcasts enable or disable saving, and the HTTP helper's handling of response codes.
 */
package brilelio.fishfinder;

import static brilelio.fishfinder.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import brilelio.fishfinder.config.Define;
import brilelio.fishfinder.config.JNICall;
import brilelio.fishfinder.util.RequestByHttpPost;
import stubs.SonarWebPage;

/** Job 15: renaming the sonar's Wi-Fi through its web page. */
@RunWith(RobolectricTestRunner.class)
public class SetupTest {

    private SonarWebPage page;

    @Before
    public void sonarWebPage() {
        // Port 0 lets the system pick a free port, which getPort then reports.
        page = new SonarWebPage(0);
        // The setup screen's requests are pointed at the stub through this property, so nothing
        // leaves the machine.
        System.setProperty(SetupActivity.SONAR_WEB_ADDRESS, "127.0.0.1:" + page.getPort());
    }

    @After
    public void stopPage() {
        page.stop();
        // The property is cleared so that it cannot reach tests in other classes that run in the
        // same JVM.
        System.clearProperty(SetupActivity.SONAR_WEB_ADDRESS);
    }

    private static SetupActivity setup() {
        phone(MAC);
        WifiManager wm = (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
        // The SSID is set in quotes, as Android reports it. The name field later shows it without
        // the quotes.
        shadowOf(wm.getConnectionInfo()).setSSID("\"Sonar-1\"");
        SetupActivity activity = Robolectric.buildActivity(SetupActivity.class).setup().get();
        idle();
        return activity;
    }

    private static void save(SetupActivity activity, String name) {
        ((EditText) activity.findViewById(R.id.et_name)).setText(name);
        activity.findViewById(R.id.btn_save).performClick();
        idle();
    }

    @Test
    public void saveRenamesTheSonarsWifi() {
        SetupActivity activity = setup();
        assertEquals("Sonar-1", ((EditText) activity.findViewById(R.id.et_name)).getText().toString());
        // The saved name reaches the stub unchanged, so its space and "&" must survive the
        // request's encoding. Success shows the setup_ok toast and then the setup_complete alert,
        // and closing the alert finishes the screen.
        save(activity, "Tom & Jerry");
        assertEquals("Tom & Jerry", page.getSsid());
        assertEquals(text(R.string.setup_ok), ShadowToast.getTextOfLatestToast());
        assertEquals(text(R.string.setup_complete), alertText());
        closeAlert();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void failedPostShowsAToastOnly() throws Exception {
        SetupActivity activity = setup();
        // With the stub stopped, the post cannot connect. The screen then shows only the
        // load_device_error toast, no alert, and stays open.
        page.stop();
        save(activity, "Boat3");
        assertEquals(text(R.string.load_device_error), ShadowToast.getTextOfLatestToast());
        assertNull(alertText());
        assertFalse(activity.isFinishing());

        // A web page that is not the sonar's answers 404: the save fails the same way.
        HttpServer router = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        router.start();
        System.setProperty(SetupActivity.SONAR_WEB_ADDRESS, "127.0.0.1:" + router.getAddress().getPort());
        // Old toasts are cleared so the latest toast can only come from the second save.
        ShadowToast.reset();
        save(activity, "Boat3");
        // The server is stopped only after the save, because the save's idle lets the request
        // finish first.
        router.stop(0);
        assertEquals(text(R.string.load_device_error), ShadowToast.getTextOfLatestToast());
        assertNull(alertText());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void startOpensTheSonarScreen() {
        SetupActivity activity = setup();
        activity.findViewById(R.id.btn_start).performClick();
        Intent main = nextStarted();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(1, main.getIntExtra("mode", 0));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void wifiErrorOrNoWifiDisablesSaveUntilItComesBack() {
        SetupActivity activity = setup();
        TextView state = activity.findViewById(R.id.wifi_state_tv);
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        // The receiver is an inner class, so it is made on the activity and given a connectivity
        // intent directly, with no real broadcast.
        activity.new WifiConnectionReceiver().onReceive(activity, change);
        idle();
        assertEquals(View.GONE, state.getVisibility());
        assertTrue(activity.findViewById(R.id.btn_save).isEnabled());

        // With the server Wi-Fi state set to 0, the same broadcast shows the wifi_error_wifi text
        // and disables saving.
        JNICall.NDKServerSetWifiState(0);
        activity.new WifiConnectionReceiver().onReceive(activity, change);
        idle();
        assertEquals(View.VISIBLE, state.getVisibility());
        assertEquals(text(R.string.wifi_error_wifi), state.getText().toString());
        assertFalse(activity.findViewById(R.id.btn_save).isEnabled());

        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A disconnected Wi-Fi network turns the message into wifi_no_wifi.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        activity.new WifiConnectionReceiver().onReceive(activity, change);
        idle();
        assertEquals(text(R.string.wifi_no_wifi), state.getText().toString());

        // Reconnecting to the sonar's address hides the message and enables saving again.
        phone(MAC);
        activity.new WifiConnectionReceiver().onReceive(activity, change);
        idle();
        assertEquals(View.GONE, state.getVisibility());
        assertTrue(activity.findViewById(R.id.btn_save).isEnabled());

        wifiOff();
        // The start button with no Wi-Fi shows the no_wifi_selected alert, and closing it sets
        // RET_NOWIFI.
        activity.findViewById(R.id.btn_start).performClick();
        assertEquals(text(R.string.no_wifi_selected), alertText());
        closeAlert();
        assertEquals(Define.RET_NOWIFI, shadowOf(activity).getResultCode());
    }

    @Test
    public void httpHelperHandsBackTheBodyOnlyOn200() throws Exception {
        // All four requests go to the stub's npapply.cgi with different action values.
        String base = "http://127.0.0.1:" + page.getPort() + "/npapply.cgi?action=";
        // A non-null body counts as a 200 answer and null as any other status. The Setup post and
        // CommitSetup get succeed, while Reboot fails by both post and get. The stub then holds
        // the SSID Boat4.
        assertNotNull(RequestByHttpPost.doPost(new ArrayList<>(), base + "Setup&SSID1=Boat4"));
        assertNull(RequestByHttpPost.doPost(new ArrayList<>(), base + "Reboot"));
        assertNull(RequestByHttpPost.doGet(base + "Reboot"));
        assertNotNull(RequestByHttpPost.doGet(base + "CommitSetup"));
        assertEquals("Boat4", page.getSsid());
    }
}
