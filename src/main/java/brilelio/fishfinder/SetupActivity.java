/*
 * Lets the user send a Wi-Fi name to the sonar over HTTP, and shows whether the phone's Wi-Fi link
 * can be used for that. On creation it fills the name field from the current connection and
 * registers a receiver for connectivity changes. Each broadcast runs checkWifi and passes its code
 * (0, 1 or 2) to MyHandle, which shows a warning line and enables Save only for code 0. Save posts
 * a Setup request with the name, and then a CommitSetup request only if the first one returned a
 * non-null result. Both buttons first ask the application whether Wi-Fi is valid; on 0 they show
 * an alert whose closing sets RET_NOWIFI and finishes the screen.
 */
package brilelio.fishfinder;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import brilelio.fishfinder.config.Define;
import brilelio.fishfinder.config.JNICall;
import brilelio.fishfinder.util.RequestByHttpPost;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class SetupActivity extends Activity {

    protected EditText m_etName;
    /**
     * Holds the last code delivered to MyHandle. It starts at 2, the value checkWifi gives when
     * Wi-Fi is not connected.
     */
    private int mWifiCheckState = 2;
    private TextView mWifiStateTv;
    private Button mBtnSave;
    private Button mBtnStart;
    private IntentFilter mIntentFilter;
    private WifiConnectionReceiver mWifiConnectionReceiver;

    private MyHandle mHandle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // permitAll lets network calls run on the main thread, which is where the Save button's
        // HTTP posts are made, inside its click handler.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().penaltyLog().build();
            StrictMode.setThreadPolicy(policy);
        }

        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_setup);

        initView();

        JNICall.NDKServerSetWifiState(1);

        mHandle = new MyHandle();
        mWifiConnectionReceiver = new WifiConnectionReceiver();
        mIntentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);

        // Registered here and unregistered in onDestroy, so every connectivity broadcast in
        // between reruns checkWifi and updates the Save button.
        registerReceiver(mWifiConnectionReceiver, mIntentFilter);

        WifiManager wifiManager = (WifiManager)getApplication().getApplicationContext().getSystemService(WIFI_SERVICE);
        if (wifiManager.isWifiEnabled()) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo != null) {
                // getSSID reports the name wrapped in double quotes, so "\"MyBoat\"" becomes
                // MyBoat in the field; the field is pre-filled only while Wi-Fi is enabled.
                m_etName.setText(wifiInfo.getSSID().replace("\"", ""));
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; without it the receiver would stay registered
        // after the activity is gone.
        unregisterReceiver(mWifiConnectionReceiver);
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private boolean isWifiConnect() {
        ConnectivityManager connectivityManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // Reports only the Wi-Fi network's connected state, so a phone on mobile data alone counts
        // as not connected.
        return networkInfo.isConnected();
    }

    /**
     * Gives 2 when Wi-Fi is not connected. Otherwise it asks native code and gives 1 if the answer
     * is 0, or 0 for any other answer, which are the codes MyHandle switches on.
     */
    protected int checkWifi() {
        int ret;

        if (isWifiConnect()) {
            if (JNICall.NDKWifiIsValid() == 0) {
                ret = 1;//wifi error
            } else {
                ret = 0;//normal
            }

        } else {
            ret = 2;//no wifi
        }

        return ret;
    }

    /**
     * Called from onCreate after setContentView, because every findViewById here needs the
     * inflated layout.
     */
    protected void initView() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        String language = getResources().getConfiguration().locale.getLanguage();
        if (language.equals("zh")) { //中文版本
            View rootView = findViewById(R.id.top_level);
            // Chinese locales push the content down by a quarter of the screen height, e.g. 480 px
            // of top padding on a 1920 px tall display.
            rootView.setPadding(0, dm.heightPixels / 4, 0, 0);
        }

        int windowWidth = dm.widthPixels;
        // The logo keeps a 320:76 width-to-height ratio with integer division, e.g. a 1080 px wide
        // screen gives 1080 * 76 / 320 = 256 px.
        int sonarLogHeight = windowWidth * 76 / 320;
        View sonarLog = findViewById(R.id.sonar_log);
        if(sonarLog != null) {
            // Changing the existing layout params is enough, because the first layout pass has not
            // yet run during onCreate.
            sonarLog.getLayoutParams().height = sonarLogHeight;
        }

        mBtnSave = (Button) findViewById(R.id.btn_save);
        mBtnStart = (Button) findViewById(R.id.btn_start);

        mWifiStateTv = (TextView)findViewById(R.id.wifi_state_tv);

        m_etName = (EditText) findViewById(R.id.et_name);
        mBtnStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FishFinderApp app = (FishFinderApp)getApplication();

                // Start goes ahead only when the application reports valid Wi-Fi; on 0 the user
                // gets the no-Wi-Fi alert instead.
                if (app.wifiIsValid() == 0) {
                    onNoWifi();
                } else {
                    finish();
                    startMainActivity();
                }
            }
        });

        mBtnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FishFinderApp app = (FishFinderApp)getApplication();

                // Save uses the same gate as Start, so no request is sent while the application
                // reports Wi-Fi as invalid. MyHandle also disables this button for codes 1 and 2.
                if (app.wifiIsValid() == 0) {
                    onNoWifi();
                    return;
                }

                String name = m_etName.getText().toString();


                // result is null when a post throws or the page answers other than 200.
                String result;
                // The name travels in the query string, so this parameter list is sent empty.
                List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>(3);

                // Uri.encode escapes the typed name for the query, so "My Boat" is sent as
                // SSID1=My%20Boat.
                String url = "http://" + getSonarWebAddress() + "/npapply.cgi?action=Setup&SSID1=" + Uri.encode(name);

                try {
                    // The post runs on the main thread, so the screen waits until the sonar
                    // answers or the post fails; any exception is handled like a null result.
                    result = RequestByHttpPost.doPost(params, url);
                } catch (Exception e) {
                    e.printStackTrace();
                    result = null;
                }

                // The commit request goes out only after the Setup request returned a result, so a
                // failed first step is never committed.
                if (result != null) {


                    List<BasicNameValuePair> commitParams = new ArrayList<BasicNameValuePair>(1);

                    String commitUrl = "http://" + getSonarWebAddress() + "/npapply.cgi" + "?action=CommitSetup";
                    try {
                        result = RequestByHttpPost.doPost(commitParams, commitUrl);
                    } catch (Exception e) {
                        e.printStackTrace();
                        result = null;
                    }
                    if (result != null) {
                        Toast.makeText(SetupActivity.this, R.string.setup_ok, Toast.LENGTH_SHORT).show();

                        // The toast and the completion alert both appear, and closing the alert
                        // finishes the activity.
                        onSaveOK();
                    } else {
                        // result is null in this branch, so the toast tells that no sonar took the name.
                        Toast.makeText(SetupActivity.this, R.string.load_device_error, Toast.LENGTH_SHORT).show();
                    }

                } else {


                    Toast.makeText(SetupActivity.this, R.string.load_device_error, Toast.LENGTH_SHORT).show();
                }
            }
        });

    }
    /**
     * Host and port of the sonar's web page: the setting SONAR_WEB_ADDRESS (a system property),
     * by default the sonar's own address.
     */
    public static final String SONAR_WEB_ADDRESS = "sonar.web.address";

    protected static String getSonarWebAddress() {
        return System.getProperty(SONAR_WEB_ADDRESS, "192.168.1.1:80");
    }

    /**
     * Shows the no-Wi-Fi alert centred over the Save button's parent. RET_NOWIFI is set and the
     * activity finished only when the user closes the alert.
     */
    protected void onNoWifi() {
        final SimpleAlertView alertView = new SimpleAlertView(this);

        TextView textView = alertView.getTextView();
        textView.setText(R.string.no_wifi_selected);

        View rootView = (View) mBtnSave.getParent();
        alertView.showAtLocation(rootView, Gravity.CENTER, 0, 0);

        alertView.setOnCloseListener(new SimpleAlertView.OnCloseListener() {
            @Override
            public void onClose(Object sender) {

                setResult(Define.RET_NOWIFI);
                finish();
            }
        });
    }
    /**
     * The alert is anchored to the Save button, and the activity finishes only when the alert is
     * closed, not when it appears.
     */
    protected void onSaveOK() {
        final SimpleAlertView alertView = new SimpleAlertView(getApplicationContext());

        TextView textView = alertView.getTextView();
        textView.setText(R.string.setup_complete);

        alertView.showAtLocation(mBtnSave, Gravity.CENTER, 0, 0);

        alertView.setOnCloseListener(new SimpleAlertView.OnCloseListener() {
            @Override
            public void onClose(Object sender) {
                finish();
            }
        });
    }

    /**
     * Opens MainActivity with the same mode 1 extra that SlaveActivity's slave button sends, under
     * request code TASK_MAIN.
     */
    protected void startMainActivity() {
        Intent intent = new Intent();
        intent.putExtra("mode", 1);
        intent.setClass(this, MainActivity.class);
        startActivityForResult(intent, Define.TASK_MAIN);
    }

    /**
     * Applies a checkWifi code on the main thread. 0 hides the warning and enables Save, while 1
     * and 2 each show their own warning text and disable Save; any other code changes only
     * mWifiCheckState.
     */
    class MyHandle extends Handler {
        @Override
        public void handleMessage(Message msg) {
            mWifiCheckState = msg.what;

            if (msg.what == 0) {
                mWifiStateTv.setVisibility(View.GONE);
                mBtnSave.setEnabled(true);
            } else if (msg.what == 1) {
                mWifiStateTv.setVisibility(View.VISIBLE);
                mWifiStateTv.setText(R.string.wifi_error_wifi);
                mBtnSave.setEnabled(false);
            } else if (msg.what == 2) {
                mWifiStateTv.setVisibility(View.VISIBLE);
                mWifiStateTv.setText(R.string.wifi_no_wifi);
                mBtnSave.setEnabled(false);
            }
        }
    }

    /**
     * Each connectivity broadcast reruns checkWifi and hands the code to MyHandle rather than
     * changing views directly; broadcasts with other actions are ignored.
     */
    class WifiConnectionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                mHandle.sendEmptyMessage(checkWifi());
            }
        }
    }
}
