/*
 * Lists nearby Wi-Fi access points, lets the user connect, disconnect or forget one through a
 * dialog, and, once the native layer accepts the Wi-Fi link, opens either the master setup or the
 * main screen. The Scanner handler starts a scan after a short delay and shows a progress dialog.
 * WifiScanReceiver then turns the results into sorted AccessPoint entries in m_data via
 * loadScanResult and hands them to WifiAdapter. Tapping a row fills m_nCurrPos and m_dlgEdit
 * before onCreateDialog builds a WifiDialog, whose buttons reach connect, disconnect or forget.
 * WifiStateReceiver, registered between onResume and onPause, updates the entries' states and the
 * Run button.
 */
package brilelio.fishfinder;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiConfiguration.KeyMgmt;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import brilelio.fishfinder.config.Define;
import brilelio.fishfinder.config.JNICall;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ConnectActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Tag used for every log line written by this activity.
	 */
	public static String TAG = "ConnectActivity";

	/**
	 * Progress dialog shown by Scanner while a scan is pending; the scan receiver dismisses and
	 * nulls it when results arrive, handleMessage does so when startScan fails, and onDestroy
	 * dismisses it.
	 */
	private ProgressDialog mProgressDialog = null;

	protected Button      m_btnRun;
	protected Button      m_btnRefresh;
	protected ListView    m_list;
	/**
	 * Set in Scanner.handleMessage to whether Wi-Fi was already enabled when that scan began.
	 */
	protected boolean     m_bWifiOpened;

	// Wifi
	private WifiManager               m_wifiMng;
	/**
	 * Registered in onCreate, unregisters itself and becomes null after one batch of results, and
	 * is recreated by Scanner before the next scan, so null means no scan receiver is registered.
	 */
	private WifiScanReceiver          m_receiverScanWifi;
	/**
	 * Receiver for network and supplicant state changes, registered in onResume and unregistered
	 * in onPause.
	 */
	private WifiStateReceiver         m_receiverNetChange;
	/**
	 * Latest raw scan results, handed across a configuration change through
	 * onRetainNonConfigurationInstance.
	 */
	private List<ScanResult>          m_wifiList;
	private IntentFilter              m_FilterScan;
	private IntentFilter              m_FilterState;
	/**
	 * Single listener shared by every WifiDialog this activity creates.
	 */
	private WifiDialogOnClickListener m_wifiDlgListener;
	/**
	 * Most recently built dialog; showDialog removes it so the next one is built fresh.
	 */
	private WifiDialog                m_wifiDialog;
	/**
	 * Managed-dialog id passed to showDialog and removeDialog; onCreateDialog builds a WifiDialog
	 * without checking the id.
	 */
	private final static int          WIFI_DIALOG_ID = 1;

	private WifiInfo mLastInfo;
	/**
	 * True after connect enables a network; cleared on an authentication error or when the
	 * supplicant reaches COMPLETED.
	 */
	private boolean  m_isConnecting;
	/**
	 * Set to 0 in onCreate.
	 */
	private int      m_nConnectStep;

	/**
	 * Whether the dialog asks for a password; showDialog sets it before onCreateDialog reads it.
	 */
	private boolean             m_dlgEdit;

	// Wifi List
	private List<AccessPoint>   m_data;     // List data
	private BaseAdapter         m_Adapter;  // List Adapter
	private Scanner             m_scanner;  // Wifi Scanner compent

	/**
	 * Index into m_data of the tapped entry; the dialog listener and the authentication-error path
	 * act on this entry.
	 */
	private int                 m_nCurrPos; // AccessPoint position(Wifi currently selected)


	/**
	 * Alert shown when Run is pressed but the Wi-Fi check fails; closed in onDestroy.
	 */
	private SimpleAlertView     m_Alert;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The no-title feature must be requested before setContentView or the framework rejects
		// it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_connect);

		m_isConnecting  = false;
		m_nConnectStep = 0;
		// Init Layout and view of sonar
		initView();

		m_wifiDlgListener = new WifiDialogOnClickListener();

		//
		// Init system service and register receiver
		//
		m_FilterScan = new IntentFilter();
		m_FilterScan.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);

		m_FilterState = new IntentFilter();
		m_FilterState.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		m_FilterState.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
		
		m_receiverScanWifi = new WifiScanReceiver();
		registerReceiver(m_receiverScanWifi, m_FilterScan);
		
		m_receiverNetChange = new WifiStateReceiver();
		m_scanner = new Scanner(this);

		// WifiManager is taken from the application context rather than from the activity.
		Context context = getApplication().getApplicationContext();
		// get the WifiManager
		m_wifiMng = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);

		// Use m_wifiList of orientation change
		Object retained = getLastNonConfigurationInstance();
		// After a rotation the scan list returned by onRetainNonConfigurationInstance comes back
		// here, so the list is rebuilt without rescanning; on a fresh start a scan is scheduled
		// instead.
		if (retained instanceof List<?>) {
			m_wifiList = (List<ScanResult>)retained;
		}
		
		if (m_wifiList != null) {
			loadScanResult(m_wifiList);
		}
		else {
			m_scanner.scan();
		}

	}

	/**
	 * Removing the old dialog matters because the Activity caches managed dialogs by id, and
	 * onCreateDialog would not run again for a different entry. The password field is editable
	 * only for an unsaved, secured network; for example, an unsaved WPA network gives m_dlgEdit
	 * true, while a saved one or an open one gives false.
	 */
	private void showDialog(AccessPoint ap, int position) {
		if (m_wifiDialog != null) {
			removeDialog(WIFI_DIALOG_ID);
		}

		m_nCurrPos = position;
		m_dlgEdit = true;
		if (ap.getWifiConfig() != null) {
			m_dlgEdit = false;
		}
		else {
			if (ap.noPassword()) {
				m_dlgEdit = false;
			}
		}

		showDialog(WIFI_DIALOG_ID);
	}

	// when press connect button
	private boolean connect(AccessPoint ap, String password) {
		WifiConfiguration config;

		WifiInfo info = m_wifiMng.getConnectionInfo();

		// A network id of -1 means no network is currently configured as active.
		if ((info != null) && (info.getNetworkId() != -1))
		{
	        m_wifiMng.disableNetwork (info.getNetworkId());
		}

		config = ap.getWifiConfig();
		if (config != null) {
			m_isConnecting = true;
			m_wifiMng.enableNetwork (config.networkId, true);
			m_wifiMng.reassociate();
		}
		else {
			config = new WifiConfiguration();

			config.SSID = '"' + ap.getSSid() + '"';
			/*
			 * Note: we should surround the name with quotation in wifimanager
			 */
			if (ap.getSecurity() == 0) { // open network
				config.allowedKeyManagement.set(KeyMgmt.NONE);
				int nNetWork = m_wifiMng.addNetwork(config); // add it into the system
				m_wifiMng.saveConfiguration();
				m_isConnecting = true;
				// enableNetwork is given -1 if addNetwork failed. The access point keeps a config only
				// when the network was added and enabled.
				if (m_wifiMng.enableNetwork (nNetWork,true))
				{
					config.networkId = nNetWork;
					ap.loadWifiConfig(config);
				}
			}
			else if (ap.getSecurity() == 1) { // WEP
				config.allowedKeyManagement.set(KeyMgmt.NONE);
				config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
				config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
					
				// A WEP key of 10, 26 or 58 hex digits is passed raw; anything else is quoted as
				// an ASCII key. For example, 1234567890 stays raw, while abc12 becomes "abc12"
				// with quotes. An empty password leaves wepKeys unset.
				if (password.length() != 0) {
					int length = password.length();
					// WEP-40, WEP-104, and 256-bit WEP (WEP-232?)
					if ((length == 10 || length == 26 || length == 58) && 
							password.matches("[0-9A-Fa-f]*")) {
						config.wepKeys[0] = password;
					} else {
						config.wepKeys[0] = '"' + password + '"';
					}
				}
				int nNetWork = m_wifiMng.addNetwork(config); // add it into the system
				m_wifiMng.saveConfiguration();
				m_isConnecting = true;
				if (m_wifiMng.enableNetwork (nNetWork, true))
				{
					config.networkId = nNetWork;
					ap.loadWifiConfig(config);
				}
			}
			else if (ap.getSecurity() == 2) {
				config.allowedKeyManagement.set(KeyMgmt.WPA_PSK);
				if (password.length() != 0) {
					// Exactly 64 hex digits are a raw PSK; any other text is a passphrase and is
					// quoted, so mypassword becomes "mypassword" with quotes. An empty password
					// leaves preSharedKey unset.
					if (password.matches("[0-9A-Fa-f]{64}")) {
						config.preSharedKey = password;
					} else {
						config.preSharedKey = '"' + password + '"';
					}
				}
				int nNetWork = m_wifiMng.addNetwork(config); // add it into the system
				m_wifiMng.saveConfiguration();
				m_isConnecting = true;
				if (m_wifiMng.enableNetwork (nNetWork, true))
				{	
					config.networkId = nNetWork;
					ap.loadWifiConfig(config);
				}
				
			}
		}
		
		return true;
	}

	// when press disconnect button
	private boolean disconnect(AccessPoint ap) {
		int nNetWork = ap.getNetWorkId();

		m_btnRun.setEnabled(false);
		m_wifiMng.disableNetwork (nNetWork);
		return true;
	}

	// when press forget button
	private boolean forget(AccessPoint ap) {
		int nNetWork = ap.getNetWorkId();

		m_wifiMng.removeNetwork (nNetWork);
		m_wifiMng.saveConfiguration();
		ap.loadWifiConfig(null);

		return true;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		String title;

		m_wifiDialog = new WifiDialog(this, m_wifiDlgListener, m_dlgEdit);

		// Set dialog properties and return it
		AccessPoint ap = m_data.get(m_nCurrPos);	// We know the AP
		int level = ap.getLevel();
		m_wifiDialog.setImagelevel(level);
		title = ap.getSSid();
		m_wifiDialog.setTitle(title);

		m_wifiDialog.showPassword(m_dlgEdit);
		if (ap.getWifiConfig() != null) {
			title = this.getResources().getString(R.string.dlg_btn_forget);
			m_wifiDialog.setForgetButton(title);
			m_wifiDialog.showPassword(false);
		}

		if (ap.isConnected()) {
			title = this.getResources().getString(R.string.dlg_btn_disconnect);
		} else {
			title = this.getResources().getString(R.string.dlg_btn_connect);
		}
		m_wifiDialog.setSubmitButton(title);

		title = this.getResources().getString(R.string.dlg_btn_cancel);
		m_wifiDialog.setCancelButton(title);

		m_wifiDialog.setSecurity(ap.getSecurity());

		m_wifiDialog.setConnectStatus(ap.isConnected());

		return m_wifiDialog;
	}

	@Override
	protected void onResume() {
		// The network-state receiver is registered on every resume and unregistered on pause.
		this.registerReceiver(m_receiverNetChange, m_FilterState);

		super.onResume();
	}

	@Override
	protected void onPause() {
		// Paired with the registration in onResume; unregistering an unregistered receiver would
		// throw.
		this.unregisterReceiver(m_receiverNetChange);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// The scan receiver may already be null because it unregisters itself after results
		// arrive.
		if (m_receiverScanWifi != null) // unregisterReceiver
			this.unregisterReceiver(m_receiverScanWifi);
		if (m_Alert != null) {
			m_Alert.close();
		}
		// Drops any pending scan message so the handler does not start a scan or show a dialog
		// after destruction.
		m_scanner.pause();
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
		
		super.onDestroy();
	}

	protected void initView() {
		// Height of the sonar logo depends on the width of screen
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Keeps a 76:320 ratio to the screen width; for example, a 720-pixel-wide screen gives 720
		// * 76 / 320 = 171 pixels.
		int h = metrics.widthPixels * 76 / 320;
		
		View view = findViewById(R.id.sonar_log);
		LayoutParams params = view.getLayoutParams();
		params.height = h;

		m_list = (ListView)findViewById(R.id.wifi_list);

		view = findViewById(R.id.btn_back);
		view.setOnClickListener(this);
		view = findViewById(R.id.btn_run);
		view.setOnClickListener(this);
		m_btnRun = (Button)view;
		view = findViewById(R.id.btn_refresh);
		view.setOnClickListener(this);
		m_btnRefresh = (Button)view;
		m_list.setOnItemClickListener(this);
		
		// The adapter starts empty and shows nothing until loadScanResult hands it a list.
		m_Adapter = new WifiAdapter(this, R.layout.list_item);
		m_list.setAdapter(m_Adapter);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		NetworkInfo.DetailedState state;

		AccessPoint ap = m_data.get(position);
		state = ap.getState();

		// Taps on entries in a transitional state such as CONNECTING or DISCONNECTING are ignored;
		// a null state, CONNECTED, DISCONNECTED or FAILED opens the dialog.
		if (state != null &&
			state != NetworkInfo.DetailedState.CONNECTED &&
			state != NetworkInfo.DetailedState.DISCONNECTED &&
			state != NetworkInfo.DetailedState.FAILED) {
			return;
		}
		showDialog(ap, position);
		return;
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();

		if (viewId == R.id.btn_run) {
			// Proceeds only when wifiIsValid returns exactly 1; any other value shows an error
			// alert anchored at the bottom of the button's parent view.
			int result = this.wifiIsValid();
			if(result == 1){
				checkMasterState();
			}
			else{
				m_Alert = new SimpleAlertView(this);
				m_Alert.getTextView().setText(R.string.load_device_error);
				m_Alert.showAtLocation((View)v.getParent(), Gravity.BOTTOM, 0, 0);
			}
		} 
		else if (viewId == R.id.btn_refresh) {
			m_scanner.scan();
		} 
		else if (viewId == R.id.btn_back) {
			this.finish();
		}
	}

	/**
	 * Casts the context to FishFinderApp, so callers must pass the application context. A MAC
	 * address is sent to the native layer; when it is null a toast is shown and null is returned.
	 */
	protected byte[] setLocalMacAddress(Context context){
		
		FishFinderApp app = (FishFinderApp)context;
		byte[] macAddr = app.getMacAddress();
		if(macAddr != null){
			JNICall.NDKSetMacAddress(macAddr);
		}
		else{
			Toast.makeText(getApplicationContext(), "MAC地址为null", Toast.LENGTH_LONG).show();
		}
		
		return macAddr;
	}
	
	/**
	 * Returns 0 without touching the native layer when Wi-Fi is off. Otherwise it sets the MAC
	 * address, reports Wi-Fi state 1 natively and returns the native validity result.
	 */
	protected int wifiIsValid(){
		int nRetValue = 0;
		
		Context context = getApplication().getApplicationContext();
		WifiManager wifi = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
		if(wifi.isWifiEnabled()){
			setLocalMacAddress(this.getApplicationContext());
			JNICall.NDKServerSetWifiState(1);
			nRetValue = JNICall.NDKWifiIsValid();
		}
		
		return nRetValue;
	}
	
	// Check the state of master
	protected void checkMasterState() {
		int nValue = JNICall.NDKIsMasterConfig();
		if(nValue == 0){
			Intent intent = new Intent();
			intent.putExtra("mode",1);
			intent.putExtra("from", "ConnectActivity");
			intent.setClass(this, MasterActivity.class);
			this.startActivityForResult(intent, Define.TASK_MASTER);
		}
		else{
			startMainActivity();
		}
	}

	// Start MainActivity
	protected void startMainActivity() {
		Intent intent = new Intent();
		intent.putExtra("mode",1);
		intent.setClass(this, MainActivity.class);
		this.startActivityForResult(intent, Define.TASK_MAIN);
	}

	/**
	 * Closes this screen when the main screen returns RET_NOWIFI or the master screen returns
	 * RET_MASTER; any other result leaves the list showing.
	 */
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		if (requestCode == Define.TASK_MAIN) {
			if(resultCode == Define.RET_NOWIFI){
				finish();
			}
		} else if (requestCode == Define.TASK_MASTER) {
			if (resultCode == Define.RET_MASTER) {
				finish();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * Configured networks store SSIDs in quotes, so the bare name is quoted before comparing; for
	 * example, Boat is matched against "Boat" with quotes. The first match wins, and null is
	 * returned when nothing matches.
	 */
	private WifiConfiguration searchWifiConfig(String ssid) {
		List<WifiConfiguration> list;

		list = m_wifiMng.getConfiguredNetworks();
		// getConfiguredNetworks can return null when Wi-Fi is off.
		if (list != null && !list.isEmpty()) {
			String quotedSsid = '"' + ssid + '"';
			for (int i = 0; i < list.size(); i++) {
				WifiConfiguration cfg = list.get(i);
				if (cfg.SSID.equals(quotedSsid)) {
					return cfg;
				}
			}
		}
		return null;
	}

	@Override
	public Object onRetainNonConfigurationInstance () {
		if (m_wifiList != null) {
			return m_wifiList;
		}
		return null;
	}
	/*
	 * Activity tool functions
	 */
	protected void loadScanResult(List<ScanResult> list) {
		if (list == null || list.size() <= 0) {
			return;
		}

		// The adapter still points at the old list until setList swaps in the new one below.
		if (m_data != null) {
			m_data.clear();
		}
		m_data = new ArrayList<AccessPoint>(list.size());
		for (ScanResult result : list) {
			// Ignore hidden and ad-hoc networks.
			if (result.SSID == null || result.SSID.length() == 0 || result.capabilities.contains("[IBSS]")) {
				continue;
			}

			AccessPoint accessPoint;
			WifiConfiguration config = searchWifiConfig(result.SSID.replace("\"",""));
			if (config != null) {
				accessPoint = new AccessPoint(config);
				accessPoint.update(result);
				// The saved network that is in use is shown as connected.
				if (config.status == WifiConfiguration.Status.CURRENT) {
					accessPoint.setState(NetworkInfo.DetailedState.CONNECTED);
				}
			}
			else {
				accessPoint = new AccessPoint(result);
			}
			m_data.add(accessPoint);
		}

		// Ordering comes from AccessPoint's own comparison.
		Collections.sort(m_data);
		((WifiAdapter)m_Adapter).setList (m_data);
		m_Adapter.notifyDataSetChanged();
	}

	/**
	 * Rebuilds every state from the live connection. The entry whose SSID matches is CONNECTED
	 * only when the supplicant state is COMPLETED; every other entry is DISCONNECTED. Quotes are
	 * stripped because getSSID returns quoted names.
	 */
	private void refreshList() {

		if (m_data == null) {
			return;
		}
		String currentSsid = null;
		WifiInfo info = m_wifiMng.getConnectionInfo();

		if (info != null) {
			currentSsid = info.getSSID();
			if (currentSsid != null)
				currentSsid = currentSsid.replace("\"", "");
		}
		for (int i = 0; i < m_data.size(); i++) {
			AccessPoint ap = m_data.get(i);
			if (currentSsid != null && currentSsid.equals(ap.getSSid())) {
				if (info.getSupplicantState() == SupplicantState.COMPLETED) {
					ap.setState(NetworkInfo.DetailedState.CONNECTED);
				}
				else {
					ap.setState(NetworkInfo.DetailedState.DISCONNECTED);
				}
				
			} else {
				ap.setState(NetworkInfo.DetailedState.DISCONNECTED);
			}
		}
		m_Adapter.notifyDataSetChanged();
	}

	/**
	 * Gives the supplied state and info to the entry that matches the connection's SSID. A null
	 * info returns before any entry changes.
	 */
	private void refreshList(WifiInfo info, DetailedState state) {
		String currentSsid = null;

		if (m_data == null) {
			return;
		}
		if (info != null) {
			currentSsid = info.getSSID();
			if (currentSsid != null)
				currentSsid = currentSsid.replace("\"", "");
		}
		else {
			return;
		}
		for (int i = 0; i < m_data.size(); i++) {
			AccessPoint ap = m_data.get(i);
			// Only the entry whose SSID matches the current connection gets the new state; all the
			// others are marked DISCONNECTED.
			if (currentSsid != null && currentSsid.equals(ap.getSSid())) {
				ap.setState(state);
				ap.setWifiInfo(info);
			} else {
				ap.setState(NetworkInfo.DetailedState.DISCONNECTED);
			}
		}

		m_Adapter.notifyDataSetChanged();
	}

	/*
	 * Inner class implementation
	 */
	class WifiScanReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			
		 if(intent.getAction().equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION) 
					) {
				// Scan results arrive once, so stop listening
				if (m_receiverScanWifi != null) {
					unregisterReceiver(m_receiverScanWifi);
					m_receiverScanWifi = null;
				}
				m_wifiList = m_wifiMng.getScanResults();
				loadScanResult(m_wifiList);
				if(mProgressDialog !=null)
				{
					mProgressDialog.dismiss();
					mProgressDialog = null;
				}
			}
		}
	}

	/**
	 * The positive button disconnects a connected entry or connects with the typed password; the
	 * neutral button forgets the entry; the negative button does nothing here.
	 */
	class WifiDialogOnClickListener implements DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (which == Dialog.BUTTON_POSITIVE) {
			    AccessPoint ap = m_data.get(m_nCurrPos);
				if (ap.isConnected()) {
					disconnect(ap);
				} else {
					WifiDialog alertDialog = (WifiDialog)dialog;
					connect(ap, alertDialog.getPassword());
				}
			} 
			else if (which == Dialog.BUTTON_NEUTRAL) {
				AccessPoint ap = m_data.get(m_nCurrPos);
				forget(ap);
			}
		}
	}

	class WifiStateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
				Log.e(TAG, "receive WifiManager.NETWORK_STATE_CHANGED_ACTION");
				NetworkInfo networkInfo;
				networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
				DetailedState status = networkInfo.getDetailedState();
				
				Log.i(TAG, "status: " + status.name());
				// Prefers the WifiInfo carried in the broadcast and falls back to the manager's
				// current info; Run becomes usable only once a network is CONNECTED.
				if (status == NetworkInfo.DetailedState.CONNECTED) {
					WifiInfo info = intent.getParcelableExtra(WifiManager.EXTRA_WIFI_INFO);
					if (info == null) {
						info = m_wifiMng.getConnectionInfo();
					}
	
					refreshList(info, NetworkInfo.DetailedState.CONNECTED);
					m_btnRun.setEnabled(true);
				} 
				else if (status == NetworkInfo.DetailedState.DISCONNECTED
						|| status == NetworkInfo.DetailedState.FAILED) {
					refreshList();
					m_btnRun.setEnabled(false);
				} 
				else if (status == NetworkInfo.DetailedState.DISCONNECTING) {
					WifiInfo info = m_wifiMng.getConnectionInfo();
					refreshList(info, NetworkInfo.DetailedState.DISCONNECTING);
				} 
			} 
			else if (action.equals(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)) {
				SupplicantState state = intent.getParcelableExtra(WifiManager.EXTRA_NEW_STATE);
				
				// A rejected password clears the connecting flag, forgets the saved config and
				// reopens the dialog for the same entry. Because forget cleared the config, a
				// secured network's dialog asks for the password again.
				if (intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, -1) == WifiManager.ERROR_AUTHENTICATING) {
					m_isConnecting = false;
					if (m_data != null && m_data.size() > 0) {
						AccessPoint ap = m_data.get(m_nCurrPos);
					    Toast.makeText(ConnectActivity.this, R.string.password_error_wifi, Toast.LENGTH_SHORT).show();
						forget(ap);
						showDialog(ap, m_nCurrPos);
					}
				}
				else {
					// SCANNING and ASSOCIATING show the matching entry as CONNECTING; COMPLETED
					// only clears the connecting flag.
					if (state != SupplicantState.DISCONNECTED) {
						if (state == SupplicantState.SCANNING ||
							state == SupplicantState.ASSOCIATING) {
							WifiInfo info = m_wifiMng.getConnectionInfo();
							refreshList(info, NetworkInfo.DetailedState.CONNECTING);
						}
						else if (state == SupplicantState.COMPLETED) {
							m_isConnecting = false;
						}
					}
				}
			}
		}
	}

	/**
	 * Uses message 0 as the scan request. scan posts it after 120 ms only when none is pending, so
	 * rapid Refresh taps collapse into one scan; forceScan replaces any pending request with an
	 * immediate one; pause cancels it.
	 */
	class Scanner extends Handler {
		WeakReference<ConnectActivity> outerClass;
		public Scanner (ConnectActivity outer) {
			outerClass = new WeakReference<ConnectActivity>(outer);
		}

		void scan() {
			if (!hasMessages(0)) {
				sendEmptyMessageDelayed(0, 120);
			}
		}

		void resume() {
			scan();
		}

		void forceScan() {
			removeMessages(0);
			sendEmptyMessage(0);
		}

		void pause() {
			removeMessages(0);
		}

		@Override
		public void handleMessage(Message message) {
			// Do not scan while a connection is being set up
			if(m_wifiMng.getConnectionInfo().getSupplicantState().toString().compareTo("AUTHENTICATING") == 0
					|| m_wifiMng.getConnectionInfo().getSupplicantState().toString().compareTo("ASSOCIATING") == 0
					|| m_wifiMng.getConnectionInfo().getSupplicantState().toString().compareTo("ASSOCIATED") == 0
					|| m_wifiMng.getConnectionInfo().getSupplicantState().toString().compareTo("FOUR_WAY_HANDSHAKE") == 0
					|| m_wifiMng.getConnectionInfo().getSupplicantState().toString().compareTo("GROUP_HANDSHAKE") == 0){
				return;
			}
		
			String progressTitle = outerClass.get().getResources().getString(R.string.wifi_scan_title);
			String progressText = outerClass.get().getResources().getString(R.string.wifi_scan_body);
			if(mProgressDialog != null){
				mProgressDialog.dismiss();
			}
			// Replaces any progress dialog already showing so only one is open.
			mProgressDialog = ProgressDialog.show(outerClass.get(), progressTitle, progressText);
			
			m_bWifiOpened = m_wifiMng.isWifiEnabled();
			// Turns Wi-Fi on if it is off, since a scan needs it.
			if (!m_bWifiOpened) {
				m_wifiMng.setWifiEnabled(true);
			}

			// Re-registers the scan receiver, which unregisters itself after each batch of
			// results.
			if(m_receiverScanWifi == null){
					//Broadcast receiver
					m_receiverScanWifi = new WifiScanReceiver();
					registerReceiver(m_receiverScanWifi, m_FilterScan);
			}

			// When startScan reports failure no results broadcast is expected, so the progress
			// dialog is closed here.
			if(!outerClass.get().m_wifiMng.startScan()){
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}
		}
	}

	/*
	 * List Adapter Class
	 */
	public class WifiAdapter extends BaseAdapter {
		private List<AccessPoint> mData;
		private LayoutInflater mInflater;

		private int mResID;
		private Context context;

		public WifiAdapter(Context context, int resource) {
			this.context = context;
			mResID = resource;
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public void setList(List<AccessPoint> data) {
			mData = data;
		}

		@Override
		public int getCount() {
			int count = 0;
			if (mData != null) {
				count = mData.size();
			}
			return count;			
		}

		@Override
		public Object getItem(int position) {
			Object item = null;
			if (mData != null)
			{
				item = mData.get(position);
			}
			return item;
		}

		@Override
		public long getItemId (int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a row only when no recycled view is offered.
			if (convertView == null) {
				convertView = mInflater.inflate(mResID, parent, false);
			}

			AccessPoint ap = mData.get(position);
			TextView textView = (TextView)convertView.findViewById(R.id.ssid);
			TextView textStatus = (TextView)convertView.findViewById(R.id.statusWifi);
			ImageView imageView = (ImageView)convertView.findViewById(R.id.IconStatus);

			textView.setText(ap.getSSid());
			// The status text comes from the entry's string resource, and the icon level from its
			// signal level.
			textStatus.setText(context.getResources().getString(ap.getStatusRes()));
			imageView.setImageLevel (ap.getLevel());
			return convertView;	
		}
	}
	@Override
	protected void attachBaseContext(Context base) {
		if (FishFinderApp.mLocale == null) {
			super.attachBaseContext(base);
		} else {
			Log.i(TAG, "sonar attachBaseContext Connect ...");
			super.attachBaseContext(MyContextWrapper.wrap(base, FishFinderApp.mLocale));
		}

	}
}
