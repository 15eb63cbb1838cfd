/*
 * Drives ConnectActivity under Robolectric with a shadowed WifiManager. Helpers build scan results
 * and saved configurations, deliver scans by broadcast, read list rows back through the adapter,
 * and tap rows to open WifiDialog. The tests then check how the list is filtered and sorted, how
 * the dialog's key field and buttons follow a network's security and saved state, which
 * configuration reaches WifiManager, and what Run starts. Looper control, string lookup and the
 * phone and alert setup come from TestSupport.
 */
package brilelio.fishfinder;

import static brilelio.fishfinder.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiConfiguration.KeyMgmt;
import android.net.wifi.WifiManager;
import android.os.Parcelable;
import android.text.InputType;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiManager;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

import brilelio.fishfinder.config.JNICall;

/** Job 16: the Wi-Fi list, its network dialog, and Run. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ConnectActivityTest.RealSignalWifiManager.class)
public class ConnectActivityTest {

    /** Robolectric's WifiManager gives every RSSI the same level; this keeps the platform's formula. */
    @Implements(WifiManager.class)
    public static class RealSignalWifiManager extends ShadowWifiManager {
        @Implementation
        protected static int calculateSignalLevel(int rssi, int numLevels) {
            // Calls the real WifiManager.calculateSignalLevel through the reflector, so -60 dBm
            // gives 3 bars and -90 gives 0, as the tests assert.
            return reflector(Platform.class).calculateSignalLevel(rssi, numLevels);
        }
    }

    @ForType(WifiManager.class)
    interface Platform {
        @Static @Direct int calculateSignalLevel(int rssi, int numLevels);
    }

    /**
     * The string contains PSK, so AccessPoint rates these networks as security 2.
     */
    private static final String WPA = "[WPA2-PSK-CCMP][ESS]";

    private static WifiManager wifi() {
        return (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
    }

    private static ScanResult scan(String ssid, String capabilities, int rssi) {
        // Only SSID, capabilities and RSSI vary; the BSSID and the 2412 MHz frequency are the same
        // for every result.
        return ShadowScanResult.newInstance(ssid, "02:00:00:00:00:01", capabilities, rssi, 2412);
    }

    /** A network saved in the phone with the given WifiConfiguration.Status; returns its id. */
    private static int saved(String ssid, int status) {
        WifiConfiguration config = new WifiConfiguration();
        // Saved SSIDs are stored in quotes as the platform keeps them; AccessPoint strips the
        // quotes to match scans.
        config.SSID = '"' + ssid + '"';
        config.allowedKeyManagement.set(KeyMgmt.WPA_PSK);
        // The tests use CURRENT for the network expected to show as connected and ENABLED for one
        // that is merely saved.
        config.status = status;
        return wifi().addNetwork(config);
    }

    /** The Wi-Fi list after the scan it asks for at start, the results delivered by broadcast. */
    private static ConnectActivity list(ScanResult... results) {
        ConnectActivity activity = Robolectric.buildActivity(ConnectActivity.class).setup().get();
        // Start-up runs first, so the results set next reach the activity only through the
        // broadcast below.
        idleFor(200);
        shadowOf(wifi()).setScanResults(Arrays.asList(results));
        app().sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        idle();
        return activity;
    }

    private static View row(ConnectActivity activity, int position) {
        ListView list = activity.findViewById(R.id.wifi_list);
        // A null convertView makes the adapter build a fresh row, so this works without the
        // ListView being laid out.
        return list.getAdapter().getView(position, null, list);
    }

    private static String shown(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static List<String> ssids(ConnectActivity activity) {
        return IntStream.range(0, ((ListView) activity.findViewById(R.id.wifi_list)).getCount())
                .mapToObj(i -> shown(row(activity, i), R.id.ssid)).collect(Collectors.toList());
    }

    private static int level(View row) {
        return ((ImageView) row.findViewById(R.id.IconStatus)).getDrawable().getLevel();
    }

    private static boolean submits(WifiDialog dialog) {
        // Whether Connect is allowed is read from the button's clickable flag.
        return dialog.getButton(AlertDialog.BUTTON_POSITIVE).isClickable();
    }

    private static boolean asksKey(WifiDialog dialog) {
        return dialog.findViewById(R.id.pass_info).getVisibility() == View.VISIBLE;
    }

    private static WifiDialog tap(ConnectActivity activity, String ssid) {
        // The row is found by its shown SSID because sorting, not scan order, fixes the positions.
        int position = ssids(activity).indexOf(ssid);
        ((ListView) activity.findViewById(R.id.wifi_list)).performItemClick(row(activity, position), position, position);
        idle();
        // The dialog opened by the click is the most recent one Robolectric recorded.
        return (WifiDialog) ShadowDialog.getLatestDialog();
    }

    private static void press(WifiDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle();
    }

    /** Taps the network, types the key (if it asks for one), presses Connect; what WifiManager got. */
    private static WifiConfiguration connect(ConnectActivity activity, String ssid, String key) {
        WifiDialog dialog = tap(activity, ssid);
        ((EditText) dialog.findViewById(R.id.et_password)).setText(key);
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        ShadowWifiManager shadow = shadowOf(wifi());
        // The last network id passed to enableNetwork identifies the configuration the activity
        // added, which is then read back from the shadow.
        return shadow.getWifiConfiguration(shadow.getLastEnabledNetwork().first);
    }

    @Test
    public void scannedNetworksAreListedAndATappedOneConnectsWithItsKey() {
        // Neither network is saved or connected, so level decides: Boat at -60 (3 bars) precedes
        // Dock at -90 (0 bars).
        ConnectActivity activity = list(scan("Dock", "[ESS]", -90), scan("Boat", WPA, -60));
        View boat = row(activity, 0);
        assertEquals("Boat", shown(boat, R.id.ssid));
        assertEquals(text(R.string.wifi_state_disconnected), shown(boat, R.id.statusWifi));
        assertEquals(3, level(boat));
        assertEquals(0, level(row(activity, 1)));

        WifiConfiguration config = connect(activity, "Boat", "reel1234");
        assertEquals("\"Boat\"", config.SSID);
        assertTrue(config.allowedKeyManagement.get(KeyMgmt.WPA_PSK));
        assertEquals("\"reel1234\"", config.preSharedKey);
        assertTrue(shadowOf(wifi()).wasConfigurationSaved());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void hiddenAndAdHocAreSkippedSavedAreMatchedAndAllSortedThenRefreshed() {
        saved("Boat", WifiConfiguration.Status.CURRENT);
        saved("Home", WifiConfiguration.Status.ENABLED);
        // The empty SSID and the [IBSS] network are expected to be left out. Boat leads as CURRENT
        // despite -90 and Home follows as saved. anchor and Zed share level 4 at -50, so
        // case-insensitive names put anchor first, ahead of Buoy at -80.
        ConnectActivity activity = list(scan("", WPA, -40), scan("Raft", "[IBSS]", -40),
                scan("Zed", "[ESS]", -50), scan("Buoy", WPA, -80), scan("anchor", "[WEP]", -50),
                scan("Home", WPA, -85), scan("Boat", WPA, -90));
        assertEquals(Arrays.asList("Boat", "Home", "anchor", "Zed", "Buoy"), ssids(activity));
        assertEquals(text(R.string.wifi_state_connected), shown(row(activity, 0), R.id.statusWifi));
        assertEquals(text(R.string.wifi_state_disconnected), shown(row(activity, 1), R.id.statusWifi));
        // Home at -85 dBm gives level 1 under the platform formula.
        assertEquals(1, level(row(activity, 1)));

        // The new results lack Boat and Home, and the refreshed list drops them although they are
        // still saved. Zed (level 4) precedes Pier at -70 (level 2).
        shadowOf(wifi()).setScanResults(Arrays.asList(scan("Pier", "[ESS]", -70), scan("Zed", "[ESS]", -50)));
        activity.findViewById(R.id.btn_refresh).performClick();
        idleFor(200);
        assertEquals(Arrays.asList("Zed", "Pier"), ssids(activity));
        // The latest recorded dialog must be closed once the refresh has run.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void dialogAsksForAKeyBySecurityAndEnablesSubmitByItsLength() {
        ConnectActivity activity = list(scan("Wep", "[WEP]", -60), scan("Wpa", WPA, -60), scan("Open", "[ESS]", -60));
        // For WEP any non-empty key enables Connect, and input stops at 16 characters, so 19 typed
        // become 16.
        WifiDialog dialog = tap(activity, "Wep");
        EditText key = dialog.findViewById(R.id.et_password);
        assertTrue(asksKey(dialog) && !submits(dialog));
        key.setText("k");
        assertTrue(submits(dialog));
        key.setText("");
        assertFalse(submits(dialog));
        key.setText("0123456789abcdefABC");
        assertEquals(16, key.length());
        // Cancel must leave WifiManager without any configuration.
        press(dialog, AlertDialog.BUTTON_NEGATIVE);
        assertTrue(wifi().getConfiguredNetworks().isEmpty());

        dialog = tap(activity, "Wpa");
        key = dialog.findViewById(R.id.et_password);
        // WPA keys need 8 to 63 characters: 7 keeps Connect off, 8 turns it on, and 70 typed are
        // cut to 63.
        key.setText("1234567");
        assertFalse(submits(dialog));
        key.setText("12345678");
        assertTrue(submits(dialog));
        key.setText("x".repeat(70));
        assertEquals(63, key.length());
        CheckBox show = dialog.findViewById(R.id.showPwd);
        // The show-password box switches the input type between visible and hidden password text.
        show.setChecked(true);
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, key.getInputType());
        show.setChecked(false);
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, key.getInputType());

        // An open network hides the key field and allows Connect at once.
        dialog = tap(activity, "Open");
        assertFalse(asksKey(dialog));
        assertTrue(submits(dialog));
    }

    @Test
    public void keysAreQuotedUnlessTheyAreRawHexKeys() {
        ConnectActivity activity = list(scan("W1", "[WEP]", -60), scan("W2", "[WEP]", -60), scan("W3", "[WEP]", -60),
                scan("P1", WPA, -60), scan("P2", WPA, -60), scan("Open", "[ESS]", -60));
        // A 10-digit hex WEP key is stored unquoted as a raw key, with shared-key authentication
        // and no key management.
        WifiConfiguration wep = connect(activity, "W1", "0123456789");
        assertEquals("0123456789", wep.wepKeys[0]);
        assertTrue(wep.allowedKeyManagement.get(KeyMgmt.NONE) && wep.allowedAuthAlgorithms.get(WifiConfiguration.AuthAlgorithm.SHARED));
        // Ten non-hex characters and a 16-digit hex string are both quoted as text keys.
        assertEquals("\"ghijklmnop\"", connect(activity, "W2", "ghijklmnop").wepKeys[0]);
        assertEquals("\"0123456789abcdef\"", connect(activity, "W3", "0123456789abcdef").wepKeys[0]);

        // Sixteen hex digits repeated four times give 64, and dropping the first leaves 63; at
        // that length the WPA key is still quoted as a passphrase.
        String hex63 = "0123456789abcdef".repeat(4).substring(1);
        assertEquals('"' + hex63 + '"', connect(activity, "P1", hex63).preSharedKey);
        assertEquals("\"Pass word\"", connect(activity, "P2", "Pass word").preSharedKey);

        // The open network gets KeyMgmt.NONE and neither key field, and six connects leave six
        // configurations.
        WifiConfiguration open = connect(activity, "Open", "");
        assertEquals("\"Open\"", open.SSID);
        assertTrue(open.allowedKeyManagement.get(KeyMgmt.NONE));
        assertTrue(open.preSharedKey == null && open.wepKeys[0] == null);
        assertEquals(6, wifi().getConfiguredNetworks().size());
    }

    @Test
    public void connectedNetworkDisconnectsAndSavedOneIsForgotten() {
        int boat = saved("Boat", WifiConfiguration.Status.CURRENT);
        // Enabling Boat makes it the connected network, so its dialog offers Disconnect instead of
        // a key field.
        wifi().enableNetwork(boat, true);
        int home = saved("Home", WifiConfiguration.Status.ENABLED);
        ConnectActivity activity = list(scan("Boat", WPA, -60), scan("Home", WPA, -60));

        WifiDialog dialog = tap(activity, "Boat");
        assertEquals(text(R.string.dlg_btn_disconnect), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertFalse(asksKey(dialog));
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        // Disconnect disables the network but keeps its configuration, and Run turns off with no
        // connection.
        assertFalse(shadowOf(wifi()).isNetworkEnabled(boat));
        assertNotNull(shadowOf(wifi()).getWifiConfiguration(boat));
        assertFalse(activity.findViewById(R.id.btn_run).isEnabled());

        dialog = tap(activity, "Home");
        assertEquals(text(R.string.dlg_btn_connect), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals(text(R.string.dlg_btn_forget), dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
        // Forget removes Home's configuration and saves the list, after which Home counts as
        // unsaved: its dialog asks for a key and hides Forget.
        press(dialog, AlertDialog.BUTTON_NEUTRAL);
        assertNull(shadowOf(wifi()).getWifiConfiguration(home));
        assertTrue(shadowOf(wifi()).wasConfigurationSaved());

        dialog = tap(activity, "Home");
        assertTrue(asksKey(dialog));
        assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getVisibility());
    }

    @Test
    public void wrongPasswordIsForgottenAndAskedAgain() {
        ConnectActivity activity = list(scan("Boat", WPA, -60));
        int id = connect(activity, "Boat", "wrongkey").networkId;

        // A supplicant drop to DISCONNECTED carrying an authentication error is what the activity
        // treats as a wrong password.
        app().sendBroadcast(new Intent(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NEW_STATE, (Parcelable) SupplicantState.DISCONNECTED)
                .putExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, WifiManager.ERROR_AUTHENTICATING));
        idle();
        assertEquals(text(R.string.password_error_wifi), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(wifi()).getWifiConfiguration(id));
        // The reopened dialog is titled with the SSID and asks for the key again, and a second
        // connect goes through with the new key.
        WifiDialog again = (WifiDialog) ShadowDialog.getLatestDialog();
        assertTrue(again.isShowing());
        assertEquals("Boat", shadowOf(again).getTitle().toString());
        assertTrue(asksKey(again));

        assertEquals("\"rightkey\"", connect(activity, "Boat", "rightkey").preSharedKey);
    }

    @Test
    public void runChecksTheWifiThenOpensMasterSetupOrTheSonar() {
        // With Wi-Fi off, Run shows the device-load error and starts nothing.
        wifiOff();
        ConnectActivity activity = Robolectric.buildActivity(ConnectActivity.class).setup().get();
        activity.findViewById(R.id.btn_run).performClick();
        assertEquals(text(R.string.load_device_error), alertText());
        closeAlert();
        assertNull(nextStarted());

        // With this phone's MAC set but no master registered, Run opens MasterActivity tagged with
        // its origin and showing its input-only section.
        phone(MAC);
        activity.findViewById(R.id.btn_run).performClick();
        Intent master = nextStarted();
        assertEquals(MasterActivity.class.getName(), master.getComponent().getClassName());
        assertEquals("ConnectActivity", master.getStringExtra("from"));
        MasterActivity setup = Robolectric.buildActivity(MasterActivity.class, master).setup().get();
        idle();
        assertFalse(setup.isFinishing());
        assertEquals(View.VISIBLE, setup.findViewById(R.id.input_only).getVisibility());

        // Once a master device and password are registered, Run opens the sonar screen with mode
        // 1.
        JNICall.NDKSetMasterDevice("abcd1234".getBytes(), "abcd1234".getBytes());
        activity.findViewById(R.id.btn_run).performClick();
        Intent main = nextStarted();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(1, main.getIntExtra("mode", 0));
    }
}
