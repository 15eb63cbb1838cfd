package brilelio.fishfinder;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import brilelio.fishfinder.config.JNICall;
import brilelio.fishfinder.util.SharePreference;

import java.util.Locale;

import galberio.sonarlogs.NavSonarLogController;

public class FishFinderApp extends Application {

    /**
     * The locale chosen for the app; null until setSysLang has run.
     */
    public static Locale mLocale;
    /**
     * Whether the sonar-log library loaded; the sonar-log controller does nothing without it.
     */
    public static boolean isNavionicsLibLoaded = false;

    /**
     * Language codes in the order of SonarMenu's language list, so a code's index is the value
     * stored under its language option.
     */
    private static final String[] LANGUAGES = {"en", "zh", "ru", "fr", "de", "ja", "ko", "nl", "sv",
            "pl", "fi", "el", "es", "it", "da", "cs", "pt", "tr", "sk", "uk", "id", "ro", "hu"};

    @Override
    public void onCreate() {
        super.onCreate();
        SharePreference.getOb().initShare(getApplicationContext());
        try {
            System.loadLibrary("sonarlogs");
            isNavionicsLibLoaded = true;
        } catch (UnsatisfiedLinkError e) {
            isNavionicsLibLoaded = false;
        }
        if (isNavionicsLibLoaded) {
            NavSonarLogController.init(this);
        }
    }

    public Locale getLocale() {
        return getResources().getConfiguration().locale;
    }

    /**
     * The Wi-Fi MAC address as bytes, or null when there is no Wi-Fi information.
     */
    public byte[] getMacAddress() {
        WifiManager wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wm.getConnectionInfo();
        if (info == null || info.getMacAddress() == null) {
            return null;
        }
        String[] parts = info.getMacAddress().split(":");
        if (parts.length != 6) {
            return null;
        }
        byte[] mac = new byte[6];
        for (int i = 0; i < 6; i++) {
            mac[i] = (byte) Integer.parseInt(parts[i], 16);
        }
        return mac;
    }

    public boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * 0 with Wi-Fi off; otherwise hands the engine the MAC and Wi-Fi state 1 and returns its
     * answer, 1 meaning the Wi-Fi is the sonar's.
     */
    public int wifiIsValid() {
        WifiManager wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        if (!wm.isWifiEnabled()) {
            return 0;
        }
        byte[] mac = getMacAddress();
        if (mac != null) {
            JNICall.NDKSetMacAddress(mac);
        }
        JNICall.NDKServerSetWifiState(1);
        return JNICall.NDKWifiIsValid();
    }

    /**
     * The index of a language code in the menu's language list; English for an unknown one.
     */
    public int languageToIndex(String language) {
        for (int i = 0; i < LANGUAGES.length; i++) {
            if (LANGUAGES[i].equals(language)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Makes the app's resources use the language at this index of the menu's language list.
     */
    public void setSysLang(int index) {
        if (index < 0 || index >= LANGUAGES.length) {
            index = 0;
        }
        mLocale = new Locale(LANGUAGES[index]);
        Resources res = getResources();
        Configuration config = res.getConfiguration();
        config.setLocale(mLocale);
        res.updateConfiguration(config, res.getDisplayMetrics());
    }
}
