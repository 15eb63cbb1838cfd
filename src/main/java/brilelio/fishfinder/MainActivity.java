/*
 * Shows the live sonar picture and readings produced by native code behind JNICall, and turns
 * on-screen buttons and the menu into native key presses and settings. onCreate builds the view,
 * reads the Wi-Fi state and sets up GPS callbacks, then initJni hands a load message to a
 * HandlerThread; once the native library loads, that thread starts DataThread on NDKServerStart
 * and starts SonarHandler, whose self-rescheduling messages on the main thread poll images, depth,
 * temperature, battery, gain and transparency. Network loss, a lost master and load failure arrive
 * as SonarHandler messages and end in an alert that finishes the activity with a result code.
 * WifiStateReceiver, registered from onResume to onPause, keeps the Wi-Fi flags and icon current,
 * and MyView's layout callback reports the drawing size to native code and restarts polling after
 * an orientation change. onDestroy stops the native network task, waits for DataThread and unloads
 * the library, in that order.
 */
package brilelio.fishfinder;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnSystemUiVisibilityChangeListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import brilelio.fishfinder.SonarSeekView.OnSeekChangedListener;
import brilelio.fishfinder.config.Define;
import brilelio.fishfinder.config.JNICall;
import brilelio.fishfinder.util.AuthorizationDialog;

import java.lang.ref.WeakReference;

import galberio.sonarlogs.GPSAlertView;
import galberio.sonarlogs.NavSonarLogController;

/***
 * 通过socket来获取sonar采集到的图像和数据
 */
public class MainActivity extends Activity implements OnClickListener, OnSeekChangedListener, LocationListener {

    public static String TAG = "MainActivity";
    /**
     * Alert currently on screen; masterLost and checkMasterState close it before replacing it, and
     * onDestroy closes it so no popup outlives the window.
     */
    SimpleAlertView m_Alert;
    //view parameters
    public static int FF788_VIEW_PORTRAIT_MODE 	= 1;
    public static int FF788_VIEW_LANDSCAPE_MODE = 0;
    /**
     * Request code for asking both location permissions together; the answer reaches
     * onRequestPermissionsResult like the GPS request does.
     */
    private static final int PERMISSION_REQUEST_CODE = 0; // 系统权限管理页面的参数
    private static final String[] NEEDED_PERMISSIONS = new String[]{
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
    };
    // work mode
    public static int FF788_WORK_MODE_DOUBLE 			= 3;
    public static int FF788_WORK_MODE_ZOOM_DOUBLE 		= 6;
    public static int FF788_WORK_MODE_SINGLE_200KHZ 	= 1;
    public static int FF788_WORK_MODE_ZOOM_200KHZ 		= 4;
    public static int FF788_WORK_MODE_SINGLE_83KHZ 		= 2;
    public static int FF788_WORK_MODE_ZOOM_83KHZ 		= 5;
    public static int FF788_WORK_MODE_SINGLE_125KHZ     = 1;
    public static int FF788_WORK_MODE_ZOOM_125KHZ 		= 2;

    // device type
    public static int XM_FISHFINDER_NULL        = 0;
    public static int XM_FISHFINDER_TPOD        = 1;
    public static int XM_FISHFINDER_TBOX        = 2;
    public static int XM_FISHFINDER_T200        = 3;


    //msg
    public static int MSG_GET_IMAGE                 = 2;
    public static int MSG_EVENT_MONITOR             = 3;
    public static int MSG_NO_CONNECT                = 4;
    public static int MSG_MASTER_LOST               = 5;
    public static int MSG_CHK_MASTER                = 6;
    public static int MSG_JNILOAD_ERROR 			= 7;
    public static int MSG_GET_DEPTH					= 9;
    public static int MSG_UPDATE_SCREEN_GAIN_TRANC	= 10;

    public static int MSG_GET_BATTERY	= 1;
    /**
     * Delays in milliseconds: event monitoring every 800, battery every 5000, depth and
     * temperature every 1000; the image loop takes its delay from native code instead.
     */
    public static int GET_WIFI_TIME_GAP		= 800;
    public static int GET_BATTERY_TIME_GAP	= 5000;
    public static int GET_DEPTH_GAP			= 1000;

    private Context mContext;
    private MyView mMonitorView;
    private BmpViewOnLayoutListener mBmpViewOnLayoutListener;
    private TextView mSonarDepthView;
    private TextView mSonarTempeView;
    private TextView mSonarGainView;
    private TextView mSonarDepthUnitView;
    private TextView mSonarTempeUnitView;
    private TextView mSonarGainUnitView;

    private ImageView mSonarBeamAngleView;
    private ImageView mSonarDShapeView;
    private ViewGroup mSonarInfoView;

    private ImageButton mBtnZoom;
    private ImageButton mBtnPlay;
    private ImageView mWifiImg;
    private ImageView mBatteryImg;
    private Paint mTextPaint;
    /**
     * Cached native zoom and lock states, used directly as image levels on the zoom and play
     * buttons.
     */
    private int mZoomLevel;
    private int mPlayLevel;
    /**
     * Set first in onDestroy; SonarHandler checks it so messages still queued after destruction
     * touch no views or native state.
     */
    protected boolean mIsDestroyed;

    /**
     * Background looper that loads the native library off the main thread, and the handler that
     * posts load steps to it.
     */
    private LoadJniThread mLoadTask;
    private Handler m_handlerByThread;

    private WifiManager mWifiMng;
    private boolean mWifiEnabled;
    private boolean mWifiConnected;
    /**
     * Either 0 or 1, set to 1 only in initVariables when a network is associated, and passed to
     * native code in initJni and in every onResume.
     */
    private int mWifiState;
    /**
     * Run mode from the launching intent, default 0; mode 1 enables the network-loss, master-lost
     * and master-check handling, sonar-log collection and the live Wi-Fi icon, while mode 0 skips
     * them.
     */
    private int mRunMode;
    private int mWifiLevel;
    private String mIpAddress;
    private SonarHandler mSonarService;
    private Display mDisplay;
    /**
     * Toggled on each depth tick while a reading is flagged, which makes the depth or temperature
     * text blink at the 1 s polling rate.
     */
    private boolean mDepthDisplaying;
    private boolean mTempDisplaying;

    /**
     * Becomes true on the first MyView layout after initView; onResume restarts polling only once
     * it is set, so the first start is left to the load thread.
     */
    private boolean mHasMeasured;

    SonarMenu mSonarMenu = null;
    /**
     * Drawable id last shown by the beam-angle view; -1 forces updateAngle to set the image again,
     * e.g. on a freshly inflated layout.
     */
    private int mBeamAngleImgRes = -1;

    private PopupWindow askBuyWindow;
    private View m_askBuyView;

    private DataThread mThread;

    private WifiInfo mLastInfo;
    private int mWifiRssi;

    private WifiStateReceiver mReceiverWifi;
    private IntentFilter m_Filter;
    private LocationManager lm;
    private WindowManager mWindowManager;

    private int mOrientation;
    /**
     * Marks that initView ran after an orientation change and stopped polling; the next layout
     * callback restarts polling and clears it.
     */
    private boolean mScreenSwitch;//true:手机横竖屏切换

    private ViewGroup mRootView;
    private int mSdkVer; ///Build.VERSION.SDK
    private Handler m_handler;
    private int mRotation;
    /**
     * Both onResume and the layout listener act only while this is 0.
     */
    private int mResult;

    private NavSonarLogController sonarLogController;

    /**
     * Static switch; value 1 enables the sonar-log controller and GPS provider monitoring.
     */
    private static int nClientType = 1;
    /**
     * Cached font size shared by all instances; 0 means it has not been measured yet.
     */
    private static float nSystemFontSize = 0;

    private AuthorizationDialog mAuthorizationDialog;

    /**
     * Creates the full-screen, always-on window and its views, then starts loading native code;
     * initVariables must run before initView because it creates the layout listener that initView
     * hands to MyView.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);//隐藏标题
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);//设置全屏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//keep screen on
        mIsDestroyed = false;
        mContext = this;
        LayoutInflater inflater = LayoutInflater.from(this);
        // Remembered so onConfigurationChanged can ignore configuration changes that leave the
        // orientation as it is.
        mOrientation =  getResources().getConfiguration().orientation;
        mRootView = (ViewGroup) inflater.inflate(R.layout.main_port, null);
        mSdkVer = Build.VERSION.SDK_INT; ///Build.VERSION.SDK
        // On API 11 and later m_handler acts only as a timer: message 1 is pushed 3 s ahead
        // whenever the system bars become visible (visibility 0) or the user touches the screen,
        // and handleMessage itself does nothing with it.
        if(mSdkVer>=Build.VERSION_CODES.HONEYCOMB) {

            m_handler = new Handler() {
                public void handleMessage(Message msg) {
                }
            };

            OnSystemUiVisibilityChangeListener m_listener = new OnSystemUiVisibilityChangeListener() {
                public void onSystemUiVisibilityChange(int visibility) {
                    if (visibility == 0) {
                        m_handler.removeMessages(1);
                        m_handler.sendEmptyMessageDelayed(1, 3000);
                    }
                }
            };
            mRootView.setOnSystemUiVisibilityChangeListener(m_listener);
        }
        // Must precede initView, which finds every control through findViewById on this content
        // view.
        setContentView(mRootView);

        mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        mDisplay = mWindowManager.getDefaultDisplay();
        mDepthDisplaying = false;
        mTempDisplaying = false;
        initVariables();
        initView();

        // Builds the sonar-log controller before initJni, because the load thread calls it in mode
        // 1.
        if(nClientType== 1) {
            try {
                sonarLogController = new NavSonarLogController(this);

                if (!checkPermission()) {
                    requestPermission();
                }

                // When neither location permission is granted, a fine-location request under the
                // controller's code is issued and GPS registration waits for
                // onRequestPermissionsResult; otherwise GPS updates are registered at once.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, NavSonarLogController.GPS_PERMISSION_REQUEST_CODE);
                    Log.e(TAG, "no gps loction Permission ...");
                } else {
                    lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                    // Maximum time and distance keep location fixes to a minimum; this listener's
                    // real work is in onProviderDisabled, which raises the GPS-off alert.
                    lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, Long.MAX_VALUE, Long.MAX_VALUE, this);
                }
            } catch (Exception exc) {
                // A missing GPS provider or a refused permission is only logged, and the activity
                // runs on without GPS alerts.
                Log.e(TAG, "Cannot find GPS Provider:" + exc.toString(), exc);
            }
        }
        // The load thread starts sonar-log collection, so the controller must exist first.
        initJni();
    }

    /**
     * Returns true only when every entry of NEEDED_PERMISSIONS is granted, and false at the first
     * one that is not.
     */
    private boolean checkPermission() {
        for (String permission : NEEDED_PERMISSIONS) {
            if (ActivityCompat.checkSelfPermission(this, permission)
                    != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private void requestPermission() {
        ActivityCompat.requestPermissions(this, NEEDED_PERMISSIONS, PERMISSION_REQUEST_CODE);
    }


    /**
     * Builds the purchase prompt and routes its three buttons to onClick; showAskBuyView uses this
     * view, so it has to be built first.
     */
    private void initAskBuyView() {
        m_askBuyView = getLayoutInflater().inflate(R.layout.ask_buy, null, false);
        View buyNow = m_askBuyView.findViewById(R.id.buy_now);
        buyNow.setOnClickListener(this);
        View learnMore = m_askBuyView.findViewById(R.id.learn_more);
        learnMore.setOnClickListener(this);
        View resume = m_askBuyView.findViewById(R.id.resume);
        resume.setOnClickListener(this);
    }

    /**
     * Runs for every request code: whenever fine location is granted by then, GPS updates are
     * registered, and the result is always passed on to the sonar-log controller when one exists.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Location granted in the dialog that onCreate opened: register for GPS updates, as onCreate
        // does when it is already granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            try {
                lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, Long.MAX_VALUE, Long.MAX_VALUE, this);
            } catch (Exception exc) {
                Log.e(TAG, "Cannot find GPS Provider:" + exc.toString(), exc);
            }
        }
        if(sonarLogController!=null){
            sonarLogController.onRequestPermissionsResult(requestCode,permissions, grantResults);
        }
    }

    /**
     * Every touch pushes the 3 s timer message back before normal dispatch continues.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if(mSdkVer>=Build.VERSION_CODES.HONEYCOMB) {
            m_handler.removeMessages(1);
            m_handler.sendEmptyMessageDelayed(1, 3000);
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Rebuilds the screen when the orientation really changes, because initView rebinds all view
     * fields to the newly inflated layout.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int orientation = newConfig.orientation;
        if(orientation==mOrientation)
        {
            return;
        }

        // initView stops SonarHandler polling; mScreenSwitch lets the next layout of the new
        // MyView start it again.
        mRootView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.main_port, null);

        setContentView(mRootView);
        initView();
        mScreenSwitch = true;
        mOrientation  = orientation;
        // Forces the new beam-angle view to receive its image, since the cached id belongs to the
        // discarded layout.
        mBeamAngleImgRes = -1;
        updateAngle();
        updateDShape();

        // Restores the master or slave mode icon on the new layout; in mode 1 native result 0
        // shows the slave image.
        ImageView smImg = (ImageView)findViewById(R.id.img_sonar_mode);
        if (mRunMode == 1){
            smImg.setVisibility(View.VISIBLE);
            if(JNICall.NDKIsMasterDevice()==0)
            {
                smImg.setImageResource(R.drawable.s_mode);
            }else{
                smImg.setImageResource(R.drawable.m_mode);
            }
        }else{
            smImg.setVisibility(View.INVISIBLE);
        }

        // The menu was shown over the discarded root, so it is closed rather than left attached to
        // it.
        if(mSonarMenu!=null)///it is showing
        {
            mSonarMenu.close();
        }
    }

    /**
     * Reads the run mode, hands the data path and Wi-Fi state to native code, then starts the
     * loader thread.
     */
    private void initJni()
    {
        mRunMode =  getIntent().getIntExtra("mode", 0);

        JNICall.NDKSetDataPath(WelcomeActivity.PATH);
        JNICall.NDKServerSetWifiState(mWifiState);
        mLoadTask = new LoadJniThread(this);
        mLoadTask.start();//优先线程启动LoadJniThread，此线程处在可执行就绪状态，但何时执行，由操作系统决定

        // getLooper waits until the HandlerThread has its looper; both messages run on that one
        // thread in order, so message 1 (AlarmService context, after 1 s) never overlaps the
        // native load of message 0.
        m_handlerByThread = new Handler(mLoadTask.getLooper(), mLoadTask);
        m_handlerByThread.sendEmptyMessageDelayed(0, 0);
        m_handlerByThread.sendEmptyMessageDelayed(1, 1000);

        // In mode 0 the D-shape icon is shown at once, matching what updateDShape does for that
        // mode.
        if(mRunMode==0)
        {
            mSonarDShapeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs only from the loader thread after a successful load; onDestroy and wifiIsValid stop the
     * native network task and then join this thread for up to one second.
     */
    private void startSocketThread()
    {
        mThread = new DataThread();
        mThread.start();
    }

    private void initVariables(){
        mScreenSwitch = false;

        // Wi-Fi is read through the application context; a network id of -1 means no network is
        // associated, and then the IP is neither converted nor given to native code.
        mWifiMng = (WifiManager) getApplication().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        mWifiEnabled = mWifiMng.isWifiEnabled();
        mWifiConnected = false;
        mWifiState = 0;

        if (mWifiEnabled){
            WifiInfo wifiInfo = mWifiMng.getConnectionInfo();
            mLastInfo = wifiInfo;
            if (wifiInfo != null && wifiInfo.getNetworkId() != -1){
                mWifiState = 1;
                mIpAddress = int2Ip(mLastInfo.getIpAddress());
                JNICall.NDKSetIPAddress(mIpAddress);
                mWifiConnected = true;
            }
        }

        // Created on the main thread, so all SonarHandler messages and view updates run on the
        // main looper.
        mSonarService = new SonarHandler(this);

        mReceiverWifi = new WifiStateReceiver();
        // Four Wi-Fi actions, registered in onResume and unregistered in onPause or confirmExit.
        m_Filter = new IntentFilter(WifiManager.RSSI_CHANGED_ACTION);
        m_Filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        m_Filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        m_Filter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
        mBmpViewOnLayoutListener = new BmpViewOnLayoutListener();
    }

    private static String int2Ip(int ipInt) {
        StringBuilder sb = new StringBuilder();
        sb.append(ipInt & 0xFF).append(".");
        sb.append((ipInt >> 8) & 0xFF).append(".");
        sb.append((ipInt >> 16) & 0xFF).append(".");
        sb.append((ipInt >> 24) & 0xFF);
        return sb.toString();
    }

    /**
     * Static handler with a weak reference, so queued delayed messages do not keep a finished
     * activity reachable.
     */
    static class SonarHandler extends Handler {

        WeakReference<MainActivity> outerClass;
        boolean mRunning;

        public SonarHandler(MainActivity activity)
        {
            outerClass = new WeakReference<MainActivity>(activity);
            mRunning = false;//，类似于线程的Running
        }

        public boolean isRunning(){
            return mRunning;
        }

        /**
         * Starts the two network loops at once and the battery, depth and gain/transparency work
         * after 100 ms; each loop reschedules itself, so onStart must alternate with onStop or
         * every loop would run twice.
         */
        public synchronized void onStart(){
            sendEmptyMessage(MSG_GET_IMAGE);
            sendEmptyMessage(MSG_EVENT_MONITOR);
            sendEmptyMessageDelayed(MSG_GET_BATTERY, 100);
            sendEmptyMessageDelayed(MSG_GET_DEPTH, 100);
            sendEmptyMessageDelayed(MSG_UPDATE_SCREEN_GAIN_TRANC, 100);
            mRunning = true;
        }

        /**
         * Removes only the five polling codes; already queued no-connect, master-lost,
         * master-check and load-error messages still run.
         */
        public synchronized void onStop(){
            removeMessages(MSG_GET_BATTERY);
            removeMessages(MSG_GET_IMAGE);
            removeMessages(MSG_EVENT_MONITOR);
            removeMessages(MSG_GET_DEPTH);
            removeMessages(MSG_UPDATE_SCREEN_GAIN_TRANC);
            mRunning = false;
        }

        public  void onPause() {
            onStop();
        }

        public  void onResume() {
            onStart();
        }

        public void handleMessage(Message msg)
        {
            MainActivity activity = this.outerClass.get();
            // After onDestroy the views and native library are being torn down, so late messages
            // are dropped.
            if(activity.mIsDestroyed)
            {
                return;
            }
            if (msg.what == MSG_JNILOAD_ERROR){
                activity.confirmExit(R.string.load_device_error, Define.RET_NORMAL);
            }else if (msg.what == MSG_NO_CONNECT) {
                // Only mode 1 reacts to a lost connection: log collection stops first, then the
                // no-Wi-Fi alert ends the activity with RET_NOWIFI.
                if (activity.mRunMode == 1){
                    if(nClientType == 1) {
                        activity.sonarLogController.onStopSonarLogCollection();
                    }

                    if (JNICall.NDKIsSlaveMode() == 1) {
                        activity.confirmExit(R.string.no_wifi_selected, Define.RET_NOWIFI);
                    } else {
                        activity.confirmExit(R.string.no_wifi_selected, Define.RET_NOWIFI);
                    }
                }
            } else if (msg.what == MSG_UPDATE_SCREEN_GAIN_TRANC) {
                activity.updateScreenSonarGain();
                activity.updateScreenTransparency();
            } else if (msg.what == MSG_GET_DEPTH) {
                // Rescheduled before any reading, so the 1 s rate holds even when no packet is
                // available.
                sendEmptyMessageDelayed(MSG_GET_DEPTH, GET_DEPTH_GAP);
                activity.updateAngle();
                SonarPacketInfo pkt = new SonarPacketInfo();
                float tempCelsius = 0;
                // Result 0 means the packet was filled; on any other result the screen keeps its
                // last values.
                if (JNICall.NDKGetSonarPacket(pkt) == 0) {
                    // State 0 is a steady reading shown in black with one decimal; the unit label
                    // follows IsMetricUnit, 1 giving "M" and anything else "Ft".
                    if(pkt.depth_reading_state==0) {
                        if (!activity.mDepthDisplaying) {
                            activity.mSonarDepthView.setTextColor(Color.BLACK);
                            activity.mSonarDepthUnitView.setTextColor(Color.BLACK);
                            activity.mDepthDisplaying = true;
                        }
                        activity.mSonarDepthView.setText(String.format("%.1f", pkt.water_depth));
                        if(pkt.IsMetricUnit==1)
                        {
                            activity.mSonarDepthUnitView.setText("M");
                        }else
                        {
                            activity.mSonarDepthUnitView.setText("Ft");
                        }
                    }

                    // State 1 flips the depth color each tick, so it blinks white and black once a
                    // second; state -1 holds it white.
                    if(pkt.depth_reading_state==1) {
                        if(activity.mDepthDisplaying) {
                            activity.mDepthDisplaying = false;
                            activity.mSonarDepthView.setTextColor(Color.WHITE);
                            activity.mSonarDepthUnitView.setTextColor(Color.WHITE);
                        }else{
                            activity.mDepthDisplaying = true;
                            activity.mSonarDepthView.setTextColor(Color.BLACK);
                            activity.mSonarDepthUnitView.setTextColor(Color.BLACK);
                        }
                    }
                    else if(pkt.depth_reading_state==-1) {
                        activity.mDepthDisplaying = false;
                        activity.mSonarDepthView.setTextColor(Color.WHITE);
                        activity.mSonarDepthUnitView.setTextColor(Color.WHITE);
                    }

                    // The reading is converted to Celsius only for the range check: 212 F gives
                    // (212-32)*5/9 = 100 C, which is out of range.
                    if(pkt.IsCelsiusUnit==1)///摄氏度
                    {
                        tempCelsius = pkt.temperature;
                    }else{
                        tempCelsius=(pkt.temperature-32)*5/9;
                    }

                    // Outside -20 to 50 C the text reads "--.-" and blinks by toggling visibility
                    // each tick with the unit hidden; inside, the reading is shown in the device's
                    // own unit.
                    if (tempCelsius <= -20 || tempCelsius>= 50) {
                        activity.mSonarTempeView.setText("--.-");
                        if(activity.mTempDisplaying)
                        {
                            activity.mSonarTempeView.setVisibility(View.INVISIBLE);
                            activity.mTempDisplaying = false;
                        }else{
                            activity.mSonarTempeView.setVisibility(View.VISIBLE);
                            activity.mTempDisplaying = true;
                        }
                        activity.mSonarTempeUnitView.setVisibility(View.INVISIBLE);
                    }else{
                        activity.mSonarTempeView.setText(String.format("%.1f",pkt.temperature));
                        activity.mSonarTempeView.setVisibility(View.VISIBLE);
                        activity.mSonarTempeUnitView.setVisibility(View.VISIBLE);
                        activity.mTempDisplaying = false;
                    }

                    if(pkt.IsCelsiusUnit==1) {
                        activity.mSonarTempeUnitView.setText("\u00B0" + "C");
                    }else{
                        activity.mSonarTempeUnitView.setText("\u00B0" + "F");
                    }

                }
            }else if (msg.what == MSG_GET_BATTERY) {
                // Native levels outside 0 to 9 show level 9; for example -1 shows as 9.
                int batteryLevel = activity.getBatteryLevel();
                if(batteryLevel<0 ||batteryLevel>9){batteryLevel=9;}
                activity.mBatteryImg.setImageLevel(batteryLevel);
                sendEmptyMessageDelayed(MSG_GET_BATTERY, GET_BATTERY_TIME_GAP);
            } else if (msg.what == MSG_GET_IMAGE){
                // Native result -1 means no connection and any other negative value a lost master;
                // in both cases this loop is not rescheduled, so it stays stopped until onStart.
                int netState = JNICall.NDKServerNetworkMonitor();
                if (netState < 0){
                    if (netState == -1){
                        sendEmptyMessage(MSG_NO_CONNECT);
                    } else {
                        sendEmptyMessage(MSG_MASTER_LOST);
                    }
                }else{
                    // Bitwise OR runs both native calls on every pass, where || would skip the
                    // second; the view is redrawn only when something changed and updateBmp
                    // succeeds.
                    int changed = JNICall.NDKServerCheckPacketFromWiFi() | JNICall.NDKServerUpdatePacket();
                    if ((changed != 0) && (activity.mMonitorView.updateBmp())) {
                        activity.mMonitorView.invalidate();
                    }

                    activity.updateZoomIcon();
                    // The native value is used as a delay in milliseconds, so the image rate is
                    // chosen by native code.
                    sendEmptyMessageDelayed(MSG_GET_IMAGE, JNICall.NDKGetScreenUpdateSeconds());
                }
            } else if (msg.what == MSG_EVENT_MONITOR) {
                int netState = JNICall.NDKServerNetworkMonitor();
                if (netState < 0){
                    if (netState == -1){
                        sendEmptyMessage(MSG_NO_CONNECT);
                    } else {
                        sendEmptyMessage(MSG_MASTER_LOST);
                    }
                }else{
                    // Same connection check as the image loop but calls NDKServerDetect, at a
                    // fixed 800 ms rate.
                    int changed = JNICall.NDKServerCheckPacketFromWiFi() | JNICall.NDKServerDetect();
                    if ((changed != 0) && (activity.mMonitorView.updateBmp())) {
                        activity.mMonitorView.invalidate();//刷新整个页面
                    }

                    sendEmptyMessageDelayed(MSG_EVENT_MONITOR, GET_WIFI_TIME_GAP);
                }
            } else if (msg.what == MSG_MASTER_LOST) {
                if (activity.mRunMode == 1){
                    activity.masterLost();
                }
            } else if (msg.what == MSG_CHK_MASTER){
                activity.checkMasterState();
            }
        }
    }

    /**
     * Binds all controls of the current layout and loads their state from native code; polling is
     * stopped first because its loops write to the views being replaced.
     */
    protected void initView(){

        if(mSonarService!=null){
            mSonarService.onStop();
        }

        // A new layout has not been measured yet, so onResume must not restart polling until
        // MyView reports its size.
        mHasMeasured = false;
        mWifiImg = (ImageView)findViewById(R.id.img_wifi_signal);
        mBatteryImg = (ImageView)findViewById(R.id.img_battery);
        // The Wi-Fi icon starts at level 9 until updateWifiIcons sets a real level.
        mWifiImg.setImageLevel(9);

        ImageView dev_Img = (ImageView)findViewById(R.id.img_device);
        int devType = JNICall.NDKServerGetDeviceType();/// device type
        JNICall.NDKGetFrequencyWorkMode();
        if (devType == XM_FISHFINDER_TBOX){
            dev_Img.setImageResource(R.drawable.sonar_tbox);
        }

        ImageView backImg = (ImageView)findViewById(R.id.btn_back);
        backImg.setOnClickListener(this);
        if (devType == XM_FISHFINDER_TBOX){
            backImg.setImageResource(R.drawable.sonar_back_tri);
        }

        mBtnZoom = (ImageButton)findViewById(R.id.btn_zoom);
        mBtnZoom.setOnClickListener(this);

        mZoomLevel = JNICall.NDKServerGetZoomState();
        mBtnZoom.setImageLevel(mZoomLevel);

        mMonitorView = (MyView)findViewById(R.id.image_area);
        mBtnPlay = (ImageButton)findViewById(R.id.btn_play);
        mBtnPlay.setOnClickListener(this);
        mPlayLevel = JNICall.NDKServerGetLockState();
        mBtnPlay.setImageLevel(mPlayLevel);

        mSonarDepthView = (TextView)findViewById(R.id.sonar_depth);
        mSonarTempeView = (TextView)findViewById(R.id.sonar_temper);
        mSonarGainView = (TextView)findViewById(R.id.sonar_gain);
        mSonarDepthUnitView = (TextView)findViewById(R.id.sonar_depth_unit);
        mSonarTempeUnitView = (TextView)findViewById(R.id.sonar_temper_unit);
        mSonarGainUnitView = (TextView)findViewById(R.id.sonar_gain_unit);

        mSonarBeamAngleView = (ImageView)findViewById(R.id.sonar_beam_angle);
        mSonarDShapeView = (ImageView)findViewById(R.id.sonar_dshape);

        mSonarInfoView = (ViewGroup)findViewById(R.id.sonar_info);

        setStroke(mSonarDepthView);
        setStroke(mSonarTempeView);
        setStroke(mSonarGainView);
        setStroke(mSonarDepthUnitView);
        setStroke(mSonarTempeUnitView);
        setStroke(mSonarGainUnitView);

        // -1 makes updateScreenTransparency treat the last value as 0, so any nonzero native
        // transparency is applied to the new info panel background.
        mCurrentAlpha = -1;
        updateScreenTransparency();
        updateScreenSonarGain();

        View btnMenu = findViewById(R.id.btn_menu);
        btnMenu.setOnClickListener(this);
        View btnHelp = findViewById(R.id.btn_help);
        btnHelp.setOnClickListener(this);
        View btnUp = findViewById(R.id.btn_up);
        btnUp.setOnClickListener(this);
        View btnDown = findViewById(R.id.btn_down);
        btnDown.setOnClickListener(this);
        mTextPaint = new Paint();

        Button btnExit = (Button)findViewById(R.id.btn_esc);
        btnExit.setOnClickListener(this);
        // Text sizes are fractions of the cached font size from getFontSize: 0.65 for the exit
        // button and the menu paint, 0.5 for the gain label.
        btnExit.setTextSize((int)(getFontSize()*0.65));
        mTextPaint.setTextSize((int)(getFontSize()*0.65));

        TextView btnGain = (TextView)findViewById(R.id.btn_gain);
        btnGain.setTextSize((int)(getFontSize()*0.5));

        // The listener reports the new size to native code and restarts polling after an
        // orientation switch.
        mMonitorView.setOnLayoutListener(mBmpViewOnLayoutListener);
    }

    /**
     * TPOD and unknown devices always get the 30 degree image; for TBOX, mode 1 or 4 gives 20
     * degrees, mode 2 or 5 gives 40, and any other mode, e.g. 3, gives 30.
     */
    protected int getBeamAngle(int devType, int workMode) {
        int id = R.drawable.sonar_angle_30;
        if (devType == XM_FISHFINDER_TPOD){
            return id;
        }else{
            if (devType == XM_FISHFINDER_TBOX) {
                if (workMode == FF788_WORK_MODE_SINGLE_200KHZ||workMode == FF788_WORK_MODE_ZOOM_200KHZ){
                    id = R.drawable.sonar_angle_20;
                }else if(workMode == FF788_WORK_MODE_SINGLE_83KHZ || workMode == FF788_WORK_MODE_ZOOM_83KHZ) {
                    id = R.drawable.sonar_angle_40;
                }else {
                    id = R.drawable.sonar_angle_30;////PodBeam
                }
            }
        }
        return id;
    }

    protected void onStart()
    {
        super.onStart();
    }

    protected void onRestart()
    {
        super.onRestart();
    }

    /**
     * Landscape maps to view mode 0; portrait and every other orientation value map to 1.
     */
    private int getViewMode() {
        int i = FF788_VIEW_PORTRAIT_MODE;
        Configuration config = getResources().getConfiguration();
        if(config.orientation==Configuration.ORIENTATION_LANDSCAPE) {
            i = FF788_VIEW_LANDSCAPE_MODE;
        }
        return i;
    }

    /**
     * In mode 1 the icon follows NDKMenuOption(-1, 0, 0), visible when nonzero; mode 0 always
     * shows it.
     */
    private void updateDShape()
    {
        if(mRunMode==1) {
            int i = JNICall.NDKMenuOption(-1, 0, 0);
            if (i != 0) {
                mSonarDShapeView.setVisibility(View.VISIBLE);
            } else {
                mSonarDShapeView.setVisibility(View.INVISIBLE);
            }
        }else{
            mSonarDShapeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the native gain plus one, so a native 49 reads "50" "%", then refreshes the D-shape
     * icon.
     */
    private void updateScreenSonarGain() {

        int gain = JNICall.NDKGetSonarGain();
        gain = gain + 1;
        mSonarGainView.setText(""+gain);
        mSonarGainUnitView.setText("%");
        updateDShape();
    }


    private float mCurrentAlpha = -1;
    /**
     * Native transparency comes in tenths: 3 gives alpha 0.3 and a background alpha of
     * (int)(255*0.7) = 178; values above 10 clamp to fully transparent, and nothing is redrawn
     * when the unclamped value matches the last one.
     */
    private void updateScreenTransparency() {
        int i = JNICall.NDKGetTransparency();
        float alpha = i/10.0f;
        if (mCurrentAlpha < 0) {
            mCurrentAlpha = 0;
        }
        if (mCurrentAlpha == alpha) {
            return;
        }
        mCurrentAlpha = alpha;
        if (alpha > 1) {
            alpha = 1;
        }
        float trans_alpha = 1.0f - alpha;

        mSonarInfoView.getBackground().setAlpha((int)(255*trans_alpha));
    }

    protected void setStroke(TextView tx){
    }

    /**
     * Passes the result code to the calling activity, then finishes.
     */
    private void exitAct(int resultCode){
        setResult(resultCode);
        finish();
    }

    public void onWindowFocusChanged(boolean hasFocus){
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Resends the data path and Wi-Fi state on each resume, re-arms the 1 s timer and re-registers
     * the Wi-Fi receiver unless confirmExit already dropped it.
     */
    protected void onResume()
    {
        JNICall.NDKSetDataPath(WelcomeActivity.PATH);
        JNICall.NDKServerSetWifiState(mWifiState);

        if(mSdkVer>=Build.VERSION_CODES.HONEYCOMB) {
            m_handler.removeMessages(1);
            m_handler.sendEmptyMessageDelayed(1, 1000);
        }

        if(mReceiverWifi!=null) {
            registerReceiver(mReceiverWifi, m_Filter);
        }

        // Restarts the polling that onPause stopped; before the first layout, the first start
        // comes from the loader thread instead.
        if (mHasMeasured && mResult == 0)
        {
            mSonarService.onResume();
        }
        super.onResume();
    }

    /**
     * Mirrors onResume: the receiver is unregistered only while it exists, and polling stops while
     * the activity is hidden.
     */
    protected void onPause()
    {
        if(mReceiverWifi!=null) {
            unregisterReceiver(mReceiverWifi);
        }
        mSonarService.onPause();

        super.onPause();
    }

    protected void onStop()
    {
        super.onStop();
    }

    /**
     * Sets the flag first so queued SonarHandler messages do nothing, removes pending load steps
     * and quits the loader so a load not yet run is dropped, then stops the network task, waits up
     * to 1 s for DataThread and unloads native code last, after everything that uses it.
     */
    protected void onDestroy()
    {
        mIsDestroyed = true;
        m_handlerByThread.removeMessages(0);
        m_handlerByThread.removeMessages(1);
        mLoadTask.quit();///do not startSocketThread

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
            mRootView.setOnSystemUiVisibilityChangeListener(null);
        }
        if(m_Alert!=null)
            m_Alert.close();

        if(mSdkVer>=Build.VERSION_CODES.HONEYCOMB) {
            m_handler.removeMessages(1);
        }
        mMonitorView.destroy();

        AlarmService.onDestroy();
        JNICall.NDKServerStopNetworkTask();
        if(mThread!=null)
        {
            try {
                mThread.join(1000);
            }catch(InterruptedException e){
                e.printStackTrace();
            }
        }
        JNICall.NDKUnload(0);

        if(nClientType == 1) {
            if (lm != null) {
                lm.removeUpdates(this);
            }
        }
        super.onDestroy();
    }

    /**
     * Dispatches by view id; most buttons send a native key or setting and then read the resulting
     * state back into the icons and labels.
     */
    public void onClick(View view){
        int id = view.getId();
        if(id == R.id.btn_esc){
            onBackPressed();
        } else if (id == R.id.btn_up) {
            // Gain steps read the native value, write it back one higher or lower and refresh the
            // label from native again, so the label shows whatever value native code keeps.
            int gain =  JNICall.NDKGetSonarGain();
            JNICall.NDKSetSonarGain(gain+1);
            updateScreenSonarGain();
        } else if (id == R.id.btn_down) {
            int gain =  JNICall.NDKGetSonarGain();
            JNICall.NDKSetSonarGain(gain-1);
            updateScreenSonarGain();
        } else if (id == R.id.btn_menu) {
            mSonarMenu = new SonarMenu(this, mRunMode == 0);
            mSonarMenu.setOnSeekChangedListener(this);
            mSonarMenu.show(mRootView);
        } else if (id == R.id.btn_help) {
            // Help opens HelpActivity and finishes this screen with RET_NORMAL.
            Intent intent = new Intent();
            intent.setClass(this, HelpActivity.class);
            startActivity(intent);
            exitAct(Define.RET_NORMAL);
        } else if (id == R.id.btn_zoom) {
            JNICall.NDKServerKey(Define.BTN_ZOOM);
            mZoomLevel = JNICall.NDKServerGetZoomState();
            mBtnZoom.setImageLevel(mZoomLevel);
        } else if (id == R.id.btn_play) {
            JNICall.NDKServerKey(Define.BTN_PLAY);
            mPlayLevel = JNICall.NDKServerGetLockState();
            mBtnPlay.setImageLevel(mPlayLevel);
            // Lock state 1 pins the current orientation; orientation starts as portrait for older APIs.
            // Unlocking returns control to the sensor.
            if (mPlayLevel == 1) {
                int orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                    if(mSdkVer<Build.VERSION_CODES.GINGERBREAD) {
                        orientation =ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    }else{
                        orientation =ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;///= 6于版本API 9,GINGERBREAD
                    }
                } else {
                    if(mSdkVer>=Build.VERSION_CODES.GINGERBREAD) {
                        orientation =ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;////= 7于版本API 9,GINGERBREAD
                    }
                }
                this.setRequestedOrientation(orientation);
            }else{
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            }
        } else if (id == R.id.btn_back) {
            JNICall.NDKServerKey(Define.BTN_ESC);
            updateZoomIcon();
            updateAngle();
        } else if (id == R.id.buy_now){
            // Both purchase buttons open the same page through openWebSite.
            openWebSite("http://www.fishing-app.example/?app=android");
        } else if (id == R.id.learn_more){
            openWebSite("http://www.fishing-app.example/?app=android");
        } else if (id == R.id.resume){
            if (askBuyWindow != null) {
                askBuyWindow.dismiss();
            }
            if (mPlayLevel == 1) {
                onClick(mBtnPlay);
            }
        }
    }

    /**
     * Opens the page only with an active connection and wifiIsValid() not 1; wifiIsValid stops
     * polling and the native network task on the way, and either branch ends the activity, at once
     * or when the alert closes.
     */
    private void openWebSite(String url) {
        if (checkNet() && wifiIsValid() != 1) {
            Intent viewIntent;
            viewIntent = new Intent();
            viewIntent.setAction(Intent.ACTION_VIEW);
            viewIntent.setData(Uri.parse(url));
            startActivity(viewIntent);

            exitAct(Define.RET_NORMAL);
        } else {
            SimpleAlertView view = new SimpleAlertView(this);
            view.getTextView().setText(R.string.change_to_internet);
            view.showAtLocation(mRootView, Gravity.BOTTOM, 0, 0);
            view.setOnCloseListener(new SimpleAlertView.OnCloseListener() {
                @Override
                public void onClose(Object sender) {
                    exitAct(Define.RET_NORMAL);
                }
            });
        }
    }

    /**
     * The context has to be the FishFinderApp application or the cast throws; the MAC is given to
     * native code only when non-null and returned either way.
     */
    protected byte[] setLocalMacAddress(Context context) {
        FishFinderApp app = (FishFinderApp)context;
        byte[] mac_address =  app.getMacAddress();
        if (mac_address != null){
            JNICall.NDKSetMacAddress(mac_address);
        }
        return mac_address;
    }

    /**
     * Returns 0 at once when Wi-Fi is off; otherwise it stops polling, stops the native network
     * task, waits up to 1 s for DataThread and clears it so onDestroy does not join it again, then
     * returns the native verdict.
     */
    protected int wifiIsValid(){
        int retVal = 0;
        WifiManager wm = (WifiManager) getApplication().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if(wm.isWifiEnabled()){
            mSonarService.onStop();
            // stop socket task
            JNICall.NDKServerStopNetworkTask();

            if(mThread!=null) {
                try {
                    mThread.join(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                mThread = null;
            }

            retVal = JNICall.NDKWifiIsValid();
        }
        return retVal ;
    }

    /**
     * True only when an active network exists, reports connected and is in state CONNECTED; any
     * exception counts as offline.
     */
    protected boolean checkNet() {

        boolean isNetWorkConnected = false;

        try {
            NetworkInfo info;

            ConnectivityManager cm;
            cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

            if (cm != null) {
                // get information of concurrent network
                info = cm.getActiveNetworkInfo();

                if (info != null && info.isConnected()) {

                    if (info.getState() == NetworkInfo.State.CONNECTED) {
                        isNetWorkConnected = true;
                    }
                }
            }

        } catch (Exception ex) {
            isNetWorkConnected = false;
        }
        return isNetWorkConnected;
    }


    /**
     * Raw native battery level; SonarHandler maps values outside 0 to 9 to 9.
     */
    protected int getBatteryLevel(){
        return JNICall.NDKServerGetDevicePowerState();
    }

    /**
     * Returns 0 in mode 0 or when Wi-Fi is both enabled and connected, else -1.
     */
    protected int checkNetState(){
        if (mRunMode == 0){
            return  0;
        }else{
            if (!mWifiConnected || !mWifiEnabled){
                return  -1;
            } else {
                return  0;
            }
        }
    }

    /**
     * Leaves with RET_NORMAL without calling super; the on-screen exit button also comes here.
     */
    public void onBackPressed(){
        setResult(Define.RET_NORMAL);
        finish();
    }



    /**
     * Unregisters the receiver and clears it so onPause does not unregister it a second time,
     * which would throw; polling stops so no loop reports again while the alert is up.
     */
    protected void confirmExit(int messageResId, final int resultCode) {
        if(mReceiverWifi!=null) {
            unregisterReceiver(mReceiverWifi);
            mReceiverWifi = null;
        }
        mSonarService.onStop();

        m_Alert = new SimpleAlertView(this);
        m_Alert.getTextView().setText(messageResId);
        // For the no-Wi-Fi message the button reads "esc"; closing the alert finishes with the
        // given result code.
        if (messageResId == R.string.no_wifi_selected) {
            m_Alert.getButton().setText(R.string.esc);
        }
        m_Alert.showAtLocation(((View) mMonitorView.getParent()), Gravity.BOTTOM, 0, 0);
        m_Alert.setOnCloseListener(new SimpleAlertView.OnCloseListener() {
            @Override
            public void onClose(Object sender) {
                MainActivity.this.setResult(resultCode);
                MainActivity.this.finish();
            }
        });
    }

    /**
     * Closes any earlier alert so only one shows; closing this one finishes with RET_NOWIFI.
     */
    protected void masterLost() {
        if(this.m_Alert!=null)
            this.m_Alert.close();

        m_Alert = new SimpleAlertView(this);
        m_Alert.getTextView().setText(R.string.another_own_master);
        m_Alert.showAtLocation((View)mMonitorView.getParent(), Gravity.BOTTOM, 0, 0);
        m_Alert.setOnCloseListener(new SimpleAlertView.OnCloseListener() {
            @Override
            public void onClose(Object sender) {
                MainActivity.this.setResult(Define.RET_NOWIFI);
                MainActivity.this.finish();
            }
        });
    }

    /**
     * Sent once after a successful load; in mode 1 it shows the master or slave icon, and a slave
     * device also gets an alert without a close listener, so the activity stays open.
     */
    protected void checkMasterState() {
        if (mRunMode == 0){
            return;
        }else{
            ImageView smImg = (ImageView)findViewById(R.id.img_sonar_mode);
            smImg.setVisibility(View.VISIBLE);
            if(JNICall.NDKIsMasterDevice()==0)
            {
                if(this.m_Alert!=null)
                    this.m_Alert.close();
                m_Alert = new SimpleAlertView(this);
                m_Alert.getTextView().setText(R.string.device_cannt_ctrl);
                m_Alert.showAtLocation((View)mMonitorView.getParent(), Gravity.BOTTOM, 0, 0);
                smImg.setImageResource(R.drawable.s_mode);
            }else{
                smImg.setImageResource(R.drawable.m_mode);
            }
        }
    }

    /**
     * Called every depth tick, so the image is set only when the chosen drawable id changes.
     */
    protected void updateAngle() {
        int devType = JNICall.NDKServerGetDeviceType();/// device type
        int mode = JNICall.NDKGetFrequencyWorkMode();
        int beamAngleImgID = getBeamAngle(devType,mode);
        if (mBeamAngleImgRes != beamAngleImgID){
            mBeamAngleImgRes = beamAngleImgID;
            mSonarBeamAngleView.setImageResource(beamAngleImgID);
        }
    }

    /**
     * Deferred through the root view's queue; by the time it runs the activity may be finishing,
     * which the check inside covers.
     */
    public void showGPSAlert() {
        mRootView.post(new Runnable() {
            @Override
            public void run()
            {
                if (MainActivity.this.isFinishing() || MainActivity.this.mRootView == null)
                {
                    return;
                }

                GPSAlertView view = new GPSAlertView(MainActivity.this);
                view.getTextView().setText(R.string.gps_off_error);
                view.showAtLocation(MainActivity.this.mRootView, Gravity.BOTTOM, 0, 0);
            }
        });
    }

    /**
     * Sends escape, then clicks play if the display is unlocked (0) so the picture locks under a
     * focusable popup as large as the root view; m_askBuyView has to be built by initAskBuyView
     * first.
     */
    private void showAskBuyView()
    {
        JNICall.NDKServerKey(Define.BTN_ESC);
        mPlayLevel = JNICall.NDKServerGetLockState();

        if (mPlayLevel == 0){
            onClick(mBtnPlay);
        }

        askBuyWindow = new PopupWindow(m_askBuyView, mRootView.getWidth(), mRootView.getHeight());
        askBuyWindow.setFocusable(true);
        askBuyWindow.showAtLocation(mRootView, Gravity.CENTER, 0, 0);
    }

    protected void updateZoomIcon(){
        mZoomLevel = JNICall.NDKServerGetZoomState();
        mBtnZoom.setImageLevel(mZoomLevel);
    }

    /**
     * Mode 0 shows level 4, disabled or disconnected Wi-Fi level 0, and a connected network the
     * signal level from 0 to 4.
     */
    private void updateWifiIcons() {
        if (mRunMode == 0){
            mWifiImg.setImageLevel(4);
        }else if (!mWifiEnabled){
            mWifiImg.setImageLevel(0);
        }else if (mWifiConnected){
            mWifiImg.setImageLevel(mWifiLevel);
        }else{
            mWifiImg.setImageLevel(0);
        }
    }

    /**
     * Refreshes the screen parts a menu row affects; id 102 at position 1 closes the menu and
     * opens the authorization dialog.
     */
    public void onSeekChanged(int id, int position)
    {
        // The demo-mode row refreshes both the gain and the D-shape icon.
        if (id == SonarMenu.FF788_MENU_SENSITIVITY || id == SonarMenu.FF788_MENU_SIMULATOR)
        {
            updateScreenSonarGain();
        }

        if (id == SonarMenu.FF788_MENU_TRANSPARENCY){
            updateScreenTransparency();
        }

        if (id == SonarMenu.FF788_MENU_SIMULATOR){
            updateDShape();
        }

        if (id == 102 && position == 1)
        {
            if (this.mSonarMenu != null)
            {
                mSonarMenu.close();
            }
            showAuthDialog();
        }

        // A language change reloads the log bar image and re-reads the exit and gain labels from
        // the application's Resources rather than the activity's.
        if(id==SonarMenu.FF788_MENU_LANGUAGE){
            Resources resources = getResources();
            Resources appResources = ((FishFinderApp) mContext.getApplicationContext()).getResources();

            ImageView logImg = (ImageView)findViewById(R.id.sonar_log);
            logImg.setImageDrawable(resources.getDrawable(R.drawable.sonar_log_bar));

            Button btnExit = (Button)findViewById(R.id.btn_esc);
            btnExit.setTextSize((int)(getFontSize()*0.65));
            btnExit.setText(appResources.getString(R.string.snmnu_exit));

            TextView btnGain = (TextView)findViewById(R.id.btn_gain);
            btnGain.setTextSize((int)(getFontSize()*0.5));
            btnGain.setText(appResources.getString(R.string.snmnu_gain));
        }
    }

    /**
     * Does nothing while an authorization dialog is already showing, so repeated menu events open
     * only one.
     */
    private void showAuthDialog() {
        if (mAuthorizationDialog != null && mAuthorizationDialog.isShowing()) {
            return;
        }

        mAuthorizationDialog = new AuthorizationDialog(this);
        mAuthorizationDialog.showDialog();
        mAuthorizationDialog.setCanceledOnTouchOutside(false);
    }

    public float getFontSize()
    {
        if (nSystemFontSize > 0) {
            return nSystemFontSize;
        }

        // The default text size of a fresh TextView, in pixels, stands for the system font size;
        // e.g. 45 becomes 31.5 and 80 becomes 40.
        TextView dummyTextView = new TextView(mContext);
        nSystemFontSize = dummyTextView.getTextSize();

        // The result is cached in a static, so every instance reuses the first measurement. Sizes
        // under 10 px become 24. Over 60 is scaled by 0.5, over 50 by 0.6 and over 40 by 0.7, so 60
        // becomes 36.
        if(nSystemFontSize<10.0f)
        {
            nSystemFontSize = 24.0f;
        }else if(nSystemFontSize>60)
        {
            nSystemFontSize =(float)(nSystemFontSize*0.5);
        }else if(nSystemFontSize>50){
            nSystemFontSize =(float)(nSystemFontSize*0.6);
        }else if(nSystemFontSize>40){
            nSystemFontSize =(float)(nSystemFontSize*0.7);
        }
        return  nSystemFontSize;
    }

    @Override
    public void onLocationChanged(Location location) {
    }

    /**
     * The GPS-off alert appears only when the root view exists and the sonar-log controller allows
     * a popup.
     */
    @Override
    public void onProviderDisabled(String provider) {
        if (mRootView == null)
        {
            return;
        }
        if(!NavSonarLogController.canShowPopUp())
        {
            return;
        }

        showGPSAlert();
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    /**
     * Named thread whose whole body is NDKServerStart; it lives as long as that native call runs.
     */
    class DataThread extends Thread
    {
        DataThread(){super("DataThread");}

        public void run()
        {
            JNICall.NDKServerStart();
        }
    }

    /**
     * With an application locale set, the base context is wrapped so this activity's resources use
     * that locale.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        if(FishFinderApp.mLocale==null) {
            super.attachBaseContext(newBase);
            return;
        }

        Log.i(TAG,"sonar attachBaseContext main ...");
        super.attachBaseContext(MyContextWrapper.wrap(newBase, FishFinderApp.mLocale));
    }

    /**
     * Loader looper driven by m_handlerByThread: message 0 loads native code for the run mode and
     * on success starts DataThread, the polling loops, one master check and, in mode 1, log
     * collection; message 1 gives AlarmService the application context.
     */
    private class LoadJniThread extends HandlerThread implements Handler.Callback {

        private Context _mContext;

        public LoadJniThread(Context context)
        {
            super("AsyncTaskLoadJni");
            _mContext = context;
        }

        public boolean handleMessage(Message msg)
        {
            if (msg.what == 0)
            {
                if (JNICall.NDKLoad(mRunMode) == -1)
                {
                    // A failed load is reported to the main thread, which shows the load error and
                    // exits.
                    mSonarService.sendEmptyMessage(MSG_JNILOAD_ERROR);
                }
                else
                {
                    startSocketThread();
                    mSonarService.onStart();
                    mSonarService.sendEmptyMessage(MSG_CHK_MASTER);
                    if(mRunMode==1) {
                        if (nClientType == 1) {
                            sonarLogController.onStartSonarLogCollection(MainActivity.this);
                        }
                    }
                }
            } else if (msg.what == 1)
            {
                AlarmService.setContext(getApplicationContext());
            }
            // Returning false lets the Handler also run its own handleMessage, which is empty for
            // a plain Handler.
            return false;
        }
    }

    /**
     * Keeps the Wi-Fi flags and signal level current; every action ends by redrawing the Wi-Fi
     * icon, and loss of Wi-Fi or of the connection sends MSG_NO_CONNECT.
     */
    class WifiStateReceiver extends BroadcastReceiver
    {
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if (action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION))
            {
                Log.e(TAG,"receive WifiManager.WIFI_STATE_CHANGED_ACTION");
                // A missing extra defaults to the unknown state, which counts as disabled.
                int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
                int previousWifiState = intent.getIntExtra(WifiManager.EXTRA_PREVIOUS_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
                // Only WIFI_STATE_ENABLED counts as on; enabling, disabling and unknown all count
                // as off.
                if (wifiState == WifiManager.WIFI_STATE_ENABLED)
                {
                    mWifiEnabled = true;
                }
                else
                {
                    mWifiEnabled = false;
                }

                if(!mWifiEnabled)
                {
                    MainActivity.this.mSonarService.sendEmptyMessage(MainActivity.MSG_NO_CONNECT);
                }else{
                    mLastInfo = mWifiMng.getConnectionInfo();
                    if (mLastInfo != null)
                    {
                        mWifiRssi = mLastInfo.getRssi();
                        // Five levels give 0 to 4, the range the icon levels use.
                        mWifiLevel = WifiManager.calculateSignalLevel(mWifiRssi, 5);
                    }
                }
            }
            else if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION))
            {
                Log.e(TAG,"receive WifiManager.NETWORK_STATE_CHANGED_ACTION");
                NetworkInfo ni = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if ((ni != null) && (ni.isConnected()))
                {
                    String bssid = intent.getStringExtra(WifiManager.EXTRA_BSSID);
                    WifiInfo wifiInfo = intent.getParcelableExtra(WifiManager.EXTRA_WIFI_INFO);
                }
                // A missing NetworkInfo counts as disconnected, which zeroes the level and reports
                // no connection.
                mWifiConnected = ((ni != null) && (ni.isConnected()));
                if (mWifiConnected)
                {
                    // Falls back to the manager's connection info when the broadcast carries none.
                    mLastInfo = intent.getParcelableExtra(WifiManager.EXTRA_WIFI_INFO);
                    if(mLastInfo == null){
                        mLastInfo = mWifiMng.getConnectionInfo() ;
                    }

                    if(mLastInfo!=null) {
                        mWifiRssi = mLastInfo.getRssi();
                        mWifiLevel = WifiManager.calculateSignalLevel(mWifiRssi, 5);
                    }
                }
                else
                {
                    mWifiLevel = 0;
                    MainActivity.this.mSonarService.sendEmptyMessage(MainActivity.MSG_NO_CONNECT);
                }
            }
            else if (action.equals(WifiManager.RSSI_CHANGED_ACTION))
            {
                // A missing RSSI extra defaults to -200, which maps to level 0.
                mWifiRssi = intent.getIntExtra(WifiManager.EXTRA_NEW_RSSI, -200);
                mWifiLevel = WifiManager.calculateSignalLevel(mWifiRssi, 5);
            }
            else if (action.equals(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION))
            {
                SupplicantState supplicantState = intent.getParcelableExtra(WifiManager.EXTRA_NEW_STATE);
                int supplicantError = intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, 0);
            }
            MainActivity.this.updateWifiIcons();
        }
    }

    /**
     * Each layout with mResult 0 marks the view measured and gives native code the view mode and
     * pixel size; after an orientation switch it also restarts the polling that initView stopped.
     */
    class BmpViewOnLayoutListener
            implements MyView.OnLayoutListener
    {
        public void onLayouted(View view, int width, int height)
        {
            if (mResult == 0)
            {
                mHasMeasured = true;
                JNICall.NDKServerSetViewMode(getViewMode(), width, height);
                if (mScreenSwitch)////手机横竖屏切换
                {
                    mSonarService.onStart();
                    mScreenSwitch = false;
                }
                updateWifiIcons();
            }
        }
    }
}
