package brilelio.fishfinder;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.HandlerThread;
import android.os.Looper;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import brilelio.fishfinder.config.JNICall;
import brilelio.fishfinder.util.SharePreference;

/**
 * What the tests share: the phone's state (Wi-Fi, agreement), the main looper, and the app's
 * popups. Each test class runs in a JVM of its own, so the engine stand-in starts fresh there.
 */
final class TestSupport {
    static final String MAC = "02:11:22:33:44:55";
    static final String OTHER_MAC = "02:66:77:88:99:aa";

    private TestSupport() {
    }

    static FishFinderApp app() {
        return (FishFinderApp) RuntimeEnvironment.getApplication();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Lets the sonar screen's load thread handle what it was sent, then runs the main looper. */
    static void settle(MainActivity screen) throws ReflectiveOperationException {
        Field loadTask = MainActivity.class.getDeclaredField("mLoadTask");
        loadTask.setAccessible(true);
        shadowOf(((HandlerThread) loadTask.get(screen)).getLooper()).idle();
        idle();
    }

    static Intent nextStarted() {
        return shadowOf(app()).getNextStartedActivity();
    }

    /** Wi-Fi on and connected, this phone having the given MAC. */
    static void wifiOn(String mac) {
        WifiManager wm = (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
        wm.setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setMacAddress(mac);
        shadowOf(info).setNetworkId(1);
        shadowOf(wm).setConnectionInfo(info);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setActiveNetworkInfo(wifi);
    }

    /** This phone, with the given MAC, on the sonar's Wi-Fi, as the engine knows it. */
    static void phone(String mac) {
        wifiOn(mac);
        app().wifiIsValid();
    }

    /** Location allowed to the app, as a phone set up for sonar logs. */
    static void locationGranted() {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    static void wifiOff() {
        ((WifiManager) app().getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
    }

    /** The statement and the authorization agreed, as after a first run. */
    static void agreed() {
        app().getSharedPreferences("preferences", 0).edit().putString("AGREED", "YES").commit();
        SharePreference.getOb().setIntConfig(SharePreference.AUTH_USER_KEY, 1);
    }

    static void demoData(String samples) {
        JNICall.NDKSetDemoData(samples.getBytes(StandardCharsets.US_ASCII));
    }

    /** The open popup shown last (an alert of the app), or null. */
    static PopupWindow popup() {
        PopupWindow window = shadowOf(app()).getLatestPopupWindow();
        return window != null && window.isShowing() ? window : null;
    }

    static String alertText() {
        PopupWindow window = popup();
        return window == null ? null
                : ((TextView) window.getContentView().findViewById(R.id.hint_message)).getText().toString();
    }

    static void closeAlert() {
        popup().getContentView().findViewById(R.id.ok_button).performClick();
        idle();
    }

    /** Runs the action and returns the status it exits the process with, or -1 if it does not. */
    @SuppressWarnings("removal")
    static int exitStatus(Runnable action) {
        final int[] status = {-1};
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission permission) {
            }

            @Override
            public void checkExit(int code) {
                status[0] = code;
                throw new SecurityException("exit " + code);
            }
        });
        try {
            action.run();
        } catch (SecurityException e) {
            // the exit was stopped
        } finally {
            System.setSecurityManager(previous);
        }
        return status[0];
    }

    static String text(int resId) {
        return app().getString(resId);
    }
}
