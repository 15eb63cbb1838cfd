/*
 * Shows the app's start screen and sends the user to a device connection, demo mode or help. On
 * creation a handler message loads a bundled demo asset and the MAC address into native code
 * through JNICall. Each onResume rebuilds the layout and, when allowed, posts a message that opens
 * Wi‑Fi settings if the app reports no network. Connecting checks native Wi‑Fi validity and warns
 * when GPS is off, then opens SlaveActivity or MainActivity depending on whether native code
 * reports a master device. Unless SharePreference.isGoogle is set, these paths first require the
 * stored "auth_user" value to equal the package versionCode; otherwise an authorization dialog is
 * shown.
 */
package brilelio.fishfinder;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import brilelio.fishfinder.config.Define;
import brilelio.fishfinder.config.JNICall;
import brilelio.fishfinder.util.AuthorizationDialog;
import brilelio.fishfinder.util.SharePreference;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.Locale;

import galberio.sonarlogs.GPSAlertView;
import galberio.sonarlogs.NavSonarLogController;

public class WelcomeActivity extends Activity implements View.OnClickListener {

    private FishFinderApp app;
    private Handler m_handler;
    private static String TAG = WelcomeActivity.class.getSimpleName();
    /**
     * Intent extra key; when true, onCreate schedules a connection attempt 500 ms after launch.
     */
    public static final String AUTO_CONNECT = "Auto_Connect";
    private final static int PERMISSION_REQUEST_CODE = 0;
    private final static String[] NEEDED_PERMISSIONS = {Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION};
    private Locale m_locale;
    /**
     * Set by the first back press; a second press while it is set exits the process.
     */
    private boolean m_exitFlag;
    /**
     * True while the user was sent to Wi‑Fi settings, so the next onResume skips one network check
     * instead of sending them straight back.
     */
    private boolean m_wifiSetting = false;
    private SharedPreferences m_preferences;
    private final String PREF_KEY_AGREED = "AGREED";
    /**
     * Cached "auth_user" config value; -1 stops onCreate early and suppresses the auto-connect and
     * the onResume network check.
     */
    private int auto=0;
    public static String PATH = "/data/data/brilelio.fishfinder";
    /**
     * Guards connectSonarDevice against re-entry; cleared on failure, on the GPS alert, in onStop
     * and in onResume.
     */
    private boolean isConnecting=false;
    private LocationManager lm;

    private AuthorizationDialog mAuthorizationDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        checkScreen();
        m_preferences = getApplicationContext().getSharedPreferences("preferences", MODE_PRIVATE);
        // Must run before any content view is set; the layout is only inflated later by initView
        // in onResume.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        app = (FishFinderApp) getApplication();
        m_locale = app.getLocale();
        isConnecting=false;
        m_exitFlag = false;

        m_handler = new MyHandler(this);
        // Demo data and MAC address are pushed to native code asynchronously on the main thread,
        // after onCreate returns.
        m_handler.sendEmptyMessage(MSG_DEMO_DATA);

        if (!SharePreference.isGoogle) {
            auto = SharePreference.getOb().getIntConfig("auth_user", 0);
            if (auto == -1)
                return;

            // When authorization is still pending, the dialog is shown and the auto-connect below
            // is skipped.
            if (isShowAuth(true))
                return;
        }else{
            app_permission();
        }
        if (getIntent().getBooleanExtra(AUTO_CONNECT, false)&&(auto!=-1)) {

            m_handler.sendEmptyMessageDelayed(MSG_AUTO_CONN,500);

        }
    }

    /**
     * Requests both location permissions if either is missing, then issues a separate
     * fine-location request with code 900 when both are denied; any exception is only logged.
     */
    private void app_permission(){
        try {
        if (!checkPermission()) {
            requestPermission();
        }
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 900); //Any number
                Log.e(TAG, "no gps loction Permission ...");
            }
        } catch (Exception e) {
            Log.e(TAG, "Cannot find GPS Provider:" + e.toString(), e);
        }
    }
    private boolean checkPermission() {
        for (String permission : NEEDED_PERMISSIONS) {
            if (ActivityCompat.checkSelfPermission(WelcomeActivity.this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }

        return true;
    }

    private void requestPermission() {
        ActivityCompat.requestPermissions(WelcomeActivity.this, NEEDED_PERMISSIONS, PERMISSION_REQUEST_CODE);
    }

    private static final int MSG_EXIT_APP = 1;
    private static final int MSG_DEMO_DATA = 2;
    private static final int MSG_WIFI = 3;
    private static final int MSG_AUTO_CONN = 4;

    /**
     * Holds the activity through a WeakReference so queued messages do not keep a destroyed
     * activity in memory.
     */
    static class MyHandler extends Handler {
        WeakReference<WelcomeActivity> outerClass;

        public MyHandler(WelcomeActivity activity) {
            this.outerClass = new WeakReference<WelcomeActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_EXIT_APP: {
                    outerClass.get().m_exitFlag = false;
                }
                break;
                case MSG_DEMO_DATA: {
                    outerClass.get().setDemoData();
                    outerClass.get().setLocalMacAddress(outerClass.get().getApplicationContext());
                }
                break;

                case MSG_WIFI: {
                    outerClass.get().checkNetworkConnection(true);
                }
                break;
                case MSG_AUTO_CONN:
                    // Falls through to default, which only breaks.
                    outerClass.get().connectSonarDevice();

                default:
                    break;
            }
        }
    }

    @Override
    protected void onResume() {
        // Initializes the shared config before getIntConfig is read below.
        SharePreference.getOb().initShare(getApplicationContext());
        Locale locale = getResources().getConfiguration().locale;
        if (!m_locale.equals(locale)) {
            m_locale = locale;
        }
        // Re-inflates the layout and rebinds the button listeners on every resume.
        initView();
        if (SharePreference.isGoogle) {
            isConnecting = false;
            // Example: after checkNetworkConnection opened Wi‑Fi settings, returning here sees
            // m_wifiSetting true, clears it and skips the check once; the following resume checks
            // again.
            if (!m_wifiSetting) {
                m_handler.sendEmptyMessage(MSG_WIFI);
            } else {
                m_wifiSetting = false;
            }
        }else{
            auto = SharePreference.getOb().getIntConfig("auth_user", 0);
            if (auto != -1 && !isShowAuth(true)) {
                isConnecting = false;
                if (!m_wifiSetting) {
                    m_handler.sendEmptyMessage(MSG_WIFI);
                } else {
                    m_wifiSetting = false;
                }
            }
        }

        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        isConnecting=false;

    }
    /**
     * Casts the given context to FishFinderApp, so callers must pass the application context;
     * returns the MAC bytes after passing them to native code, or null without calling native
     * code.
     */
    protected byte[] setLocalMacAddress(Context context) {
        FishFinderApp app = (FishFinderApp) context;
        byte[] macaddr = app.getMacAddress();
        if (macaddr != null) {
            JNICall.NDKSetMacAddress(macaddr);
            return macaddr;
        }

        return null;
    }
    /**
     * Copies the "demo.bin" asset into memory in 1024-byte chunks, up to the end of the stream,
     * and hands the bytes to NDKSetDemoData; on IOException native code is not called.
     */
    private void setDemoData() {
        AssetManager assetManager = getAssets();
        int length;

        try {
            InputStream myInput = assetManager.open("demo.bin");

            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] temp = new byte[1024];
            do {
                length = myInput.read(temp);
                if (length != -1)
                    buffer.write(temp, 0, length);
            } while (length != -1);
            myInput.close();
            buffer.close();
            JNICall.NDKSetDemoData( buffer.toByteArray());

        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    private void readAssets() {
        String filename = PATH  + "/demo.bin";
        File file01 = new File(filename);
        if (file01.exists()) {
            return;
        }

        AssetManager assetManager = getAssets();
        int length;

        try {
            InputStream myInput = assetManager.open("demo.bin");
            OutputStream myOutput = new FileOutputStream(file01);

            byte[] temp = new byte[1024];
            do {
                length = myInput.read(temp);
                if (length != -1)
                    myOutput.write(temp, 0, length);
            } while (length != -1);
            myInput.close();
            myOutput.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * Closes the activity when the shorter screen side is under 320 px; for example, 240×320 gives
     * 240 and finishes. onCreate keeps running after finish().
     */
    private void checkScreen() {
        DisplayMetrics outMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        int length = Math.min(outMetrics.heightPixels, outMetrics.widthPixels);

        if (length < 320) {
            Toast.makeText(this, "screen resolution is too small!", Toast.LENGTH_SHORT).show();
            finish();
        }
    }
    /**
     * Returns 0 when Wi‑Fi is disabled without asking native code; otherwise marks Wi‑Fi on in
     * native code and returns NDKWifiIsValid, where connectSonarDevice treats 1 as usable.
     */
    protected int wifiIsValid() {
        int connectStatus=0;
        WifiManager wm = (WifiManager)(getApplication().getApplicationContext()).getSystemService(Context.WIFI_SERVICE);
        if(wm.isWifiEnabled()){
            setLocalMacAddress(getApplicationContext());
            JNICall.NDKServerSetWifiState(1);
            connectStatus=JNICall.NDKWifiIsValid();
        }
        return connectStatus;
    }
    /**
     * Mode 1 is passed after a successful connection check, mode 0 from the demo button.
     */
    protected void startMainActivity(int mode) {

        Intent intent = new Intent();
        intent.putExtra("mode", mode);
        intent.setClass(this, MainActivity.class);
        startActivity(intent);
    }

    /**
     * Order matters: authorization check, permission request, then the isConnecting guard, so a
     * blocked or repeated tap never sets the flag.
     */
    protected void   connectSonarDevice(){

        if (!SharePreference.isGoogle) {
            if(isShowAuth(true))
                return;
        }

        app_permission();

        if (isConnecting)
            return;
        isConnecting=true;

        try {
            if (wifiIsValid() == 1) {
                // With GPS off, navigation is deferred to the alert's close callback, which
                // repeats the master/slave choice made below.
                if (NavSonarLogController.isGPSOff(this)) {
                    final View v = findViewById(R.id.btn_connect);
                    GPSAlertView alert = new GPSAlertView(this);
                    alert.setOnCloseListener(new GPSAlertView.OnCloseListener() {
                        @Override
                        public void onClose(Object parent) {
                            if (JNICall.NDKIsMasterDevice() == 0) {
                                Intent intent =new Intent();
                                intent.setClass(WelcomeActivity.this, SlaveActivity.class);
                                startActivityForResult(intent, Define.TASK_SLAVE);
                            } else {
                                startMainActivity(1);
                            }
                        }
                    });
                    alert.getTextView().setText(R.string.gps_off_error);

                    alert.showAtLocation((View) v.getParent(), Gravity.BOTTOM, 0, 0);
                    // Cleared here because the connection continues from the alert's callback, not
                    // from this call.
                    isConnecting=false;
                    return;
                }

                // On success isConnecting stays true until onStop or onResume clears it, blocking
                // taps made during the transition.
                if (JNICall.NDKIsMasterDevice() == 0) {
                    Intent intent =new Intent();
                    intent.setClass(WelcomeActivity.this, SlaveActivity.class);
                    startActivityForResult(intent, Define.TASK_SLAVE);
                } else {
                    startMainActivity(1);
                }
            } else {
                isConnecting=false;
                final View v = findViewById(R.id.btn_connect);
                SimpleAlertView alert = new SimpleAlertView(this);
                alert.getTextView().setText(R.string.load_device_error);
                alert.showAtLocation((View) v.getParent(), Gravity.BOTTOM, 0, 0);

            }
        }catch (Exception e){
            e.printStackTrace();
            isConnecting=false;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.btn_connect) {
            connectSonarDevice();
        } else if (id == R.id.btn_demo) {

            startMainActivity(0);
        } else if (id == R.id.btn_help) {
            Intent intent = new Intent();
            intent.setClass(WelcomeActivity.this, HelpActivity.class);
            startActivity(intent);
        }
    }


    /**
     * Returns true only when an active network exists and reports CONNECTED; a missing service or
     * any exception gives false.
     */
    protected boolean checkNet() {

        try {
            ConnectivityManager connectivity = (ConnectivityManager) getSystemService(
                    Context.CONNECTIVITY_SERVICE);
            if (connectivity != null) {

                NetworkInfo info = connectivity.getActiveNetworkInfo();
                if (info != null) {
                    return info.isConnected() && info.getState() == NetworkInfo.State.CONNECTED;
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    private void initView() {
        setContentView(R.layout.welcome);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // Scales a 320 px wide design to the screen. Example: width 1080 gives ratio 3.375,
        // logHeight 1080*76/320 = 256 and sonarHeight 985 after integer division.
        float ratio = metrics.widthPixels / 320f;

        int logHeight = metrics.widthPixels * 76 / 320;

        int sonarHeight = metrics.widthPixels * 292 / 320;

        View logView = findViewById(R.id.sonar_log);
        View sonarView = findViewById(R.id.welcome_sonar);

        if (logView != null && sonarView != null) {
            logView.getLayoutParams().height = logHeight;
            if (metrics.widthPixels < metrics.heightPixels) {

                // In portrait the sonar image is shrunk to leave 70 scaled px below it. Example:
                // height 1440, 256 + 985 = 1241 exceeds 1440 - 236.25, so sonarHeight becomes 947.
                if (logHeight + sonarHeight > (metrics.heightPixels - 70 * ratio)) {
                    sonarHeight = (int) (metrics.heightPixels - logHeight - 70 * ratio);
                }
                sonarView.getLayoutParams().height = sonarHeight;
            }
        }

        //left, top, width, height
        int[][] layoutData = {{R.id.btn_help, 50, 330, 100, 32},
                {R.id.btn_demo, 163, 330, 100, 32},
                {R.id.btn_connect, 111, 398, 98, 50}};

        // Only the width and height columns are used; left and top are not read. Every row's view
        // gets this click listener.
        for (int i = 0; i < layoutData.length; i++) {

            View view = findViewById(layoutData[i][0]);
            view.setOnClickListener(this);

            if (metrics.widthPixels < metrics.heightPixels) {
                // Casts to LinearLayout.LayoutParams, so these buttons must sit directly in a
                // LinearLayout; in portrait at ratio 2.25, btn_connect becomes 220×112 px.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
                params.width = (int) (layoutData[i][3] * ratio);
                params.height = (int) (layoutData[i][4] * ratio);
            }
        }
    }

    @Override
    public void onBackPressed() {
        Log.i(TAG, "sonar onBackPressed m_exitFlag=" + m_exitFlag);
        if (m_exitFlag) {
            m_exitFlag = false;
            // Drops any pending MSG_EXIT_APP so it cannot reset the flag after exit starts.
            m_handler.removeMessages(MSG_EXIT_APP);
            exitApp();
        } else {
            m_exitFlag = true;
            Toast.makeText(this, R.string.msg_exit_toast, Toast.LENGTH_SHORT).show();
            m_handler.sendEmptyMessageDelayed(MSG_EXIT_APP, 2000);
        }
    }

    private void exitApp() {
        // Ends the whole process with status 0, without finishing the activity stack.
        System.exit(0);
    }

    protected boolean checkNetworkConnection(boolean showSettings) {
        FishFinderApp app = (FishFinderApp) getApplication();
        boolean isNetworkConnected = app.isNetworkConnected();
        if (!isNetworkConnected) {
            if (showSettings) {
                try {
                    // Set before launching settings so the resume that follows the return does not
                    // reopen them.
                    m_wifiSetting = true;
                    startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
        return isNetworkConnected;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == Define.TASK_STATEMENT) {
            // Only an agree result stores "YES" under AGREED; commit() writes synchronously before
            // returning.
            if (resultCode == Define.RET_STATEMENT_AGREE) {
                SharedPreferences.Editor editor = m_preferences.edit();
                editor.putString(PREF_KEY_AGREED, "YES");
                editor.commit();

            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Without an app-wide locale, the base context is used as is; otherwise it is wrapped so
        // resources load in that locale.
        if (FishFinderApp.mLocale == null) {
            super.attachBaseContext(newBase);
        } else {

            super.attachBaseContext(MyContextWrapper.wrap(newBase, FishFinderApp.mLocale));
        }
    }

    /**
     * Returns true while authorization is pending, meaning the stored "auth_user" differs from
     * versionCode. Example: versionCode 12 and stored default 0 gives true and, if isShow, shows
     * the dialog. If the package lookup fails, localPro stays 0 and a stored 0 counts as
     * authorized.
     */
    private boolean isShowAuth(boolean isShow) {
        PackageManager pm = getPackageManager();
        int localPro = 0;
        try {
            PackageInfo info = pm.getPackageInfo(getPackageName(), 0);
            localPro = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        int user = SharePreference.getOb().getIntConfig("auth_user", 0);
        if (user != localPro) {
            if (isShow) {
                showAuthDialog();
            }

            return true;
        }

        return false;
    }

    private void showAuthDialog() {

        // Prevents stacking a second dialog when onResume and a button tap both reach here.
        if (mAuthorizationDialog != null && mAuthorizationDialog.isShowing()) {
            return;
        }

        mAuthorizationDialog = new AuthorizationDialog(this);
        mAuthorizationDialog.showDialog();
        mAuthorizationDialog.setCanceledOnTouchOutside(false);

    }

}
