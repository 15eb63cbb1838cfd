/*
 * Models one row of the Wi-Fi list. A constructor fills the name and security from either a scan
 * result or a saved configuration, update later copies a scan's signal onto it, and the caller
 * sets connection state and info afterwards. getLevel turns the stored RSSI into a bar count,
 * getStatusRes turns the state into a status string, and compareTo orders rows by connection,
 * saved configuration, level and then name.
 */
package brilelio.fishfinder;

import android.net.NetworkInfo.DetailedState;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiConfiguration.KeyMgmt;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * One network of the Wi-Fi list, built from a scan result or a saved configuration. Security is
 * 0 open, 1 WEP, 2 WPA.
 */
public class AccessPoint implements Comparable<AccessPoint> {

    private String mSsid;
    private int mSecurity;
    /**
     * Integer.MAX_VALUE marks an entry never seen in a scan; getLevel returns -1 for it, which
     * sorts such an entry below every scanned one in compareTo.
     */
    private int mRssi = Integer.MAX_VALUE;
    private WifiConfiguration mConfig;
    private WifiInfo mInfo;
    private DetailedState mState;

    public AccessPoint(ScanResult result) {
        mSsid = result.SSID;
        mSecurity = getSecurity(result);
        mRssi = result.level;
    }

    public AccessPoint(WifiConfiguration config) {
        loadWifiConfig(config);
        // Saved SSIDs carry surrounding quotes, so a saved Boat in quotes becomes Boat and update
        // can match it against a scan's bare SSID.
        mSsid = config.SSID.replace("\"", "");
        if (config.allowedKeyManagement.get(KeyMgmt.WPA_PSK)) {
            mSecurity = 2;
        } else if (config.wepKeys[0] != null) {
            mSecurity = 1;
        } else {
            mSecurity = 0;
        }
    }

    private static int getSecurity(ScanResult result) {
        // WEP is tested before PSK and WPA, so a capability string naming both rates 1. For
        // example, [WPA2-PSK-CCMP][ESS] rates 2, while [ESS] or [IBSS] rates 0.
        if (result.capabilities.contains("WEP")) {
            return 1;
        } else if (result.capabilities.contains("PSK") || result.capabilities.contains("WPA")) {
            return 2;
        }
        return 0;
    }

    /**
     * Takes the signal of a scan result of the same network.
     */
    public void update(ScanResult result) {
        // A scan of another name is ignored and the old RSSI stays.
        if (mSsid.equals(result.SSID)) {
            mRssi = result.level;
        }
    }

    public String getSSid() {
        return mSsid;
    }

    public int getSecurity() {
        return mSecurity;
    }

    public boolean noPassword() {
        return mSecurity == 0;
    }

    /**
     * The signal level 0..4, or -1 when the network was not seen in a scan.
     */
    public int getLevel() {
        if (mRssi == Integer.MAX_VALUE) {
            return -1;
        }
        return WifiManager.calculateSignalLevel(mRssi, 5);
    }

    public WifiConfiguration getWifiConfig() {
        return mConfig;
    }

    public void loadWifiConfig(WifiConfiguration config) {
        mConfig = config;
    }

    public int getNetWorkId() {
        return mConfig != null ? mConfig.networkId : -1;
    }

    public DetailedState getState() {
        return mState;
    }

    public void setState(DetailedState state) {
        mState = state;
    }

    public void setWifiInfo(WifiInfo info) {
        mInfo = info;
    }

    public boolean isConnected() {
        return mState == DetailedState.CONNECTED;
    }

    public int getStatusRes() {
        // A null state, as before any setState call, falls through to disconnected.
        if (mState == DetailedState.CONNECTED) {
            return R.string.wifi_state_connected;
        } else if (mState == DetailedState.CONNECTING || mState == DetailedState.AUTHENTICATING
                || mState == DetailedState.OBTAINING_IPADDR) {
            return R.string.wifi_state_connecting;
        }
        return R.string.wifi_state_disconnected;
    }

    /**
     * The connected network first, then saved ones, then by stronger signal, then by name.
     */
    @Override
    public int compareTo(AccessPoint other) {
        if (isConnected() != other.isConnected()) {
            return isConnected() ? -1 : 1;
        }
        if ((mConfig != null) != (other.mConfig != null)) {
            return mConfig != null ? -1 : 1;
        }
        if (getLevel() != other.getLevel()) {
            // Levels lie in -1..4, so the subtraction cannot overflow. It puts higher levels
            // first: this at 4 and other at 1 give 1 - 4 = -3.
            return other.getLevel() - getLevel();
        }
        // Equal levels fall back to case-insensitive name order, so anchor comes before Zed.
        return mSsid.compareToIgnoreCase(other.mSsid);
    }
}
