/*
 * Master-password screen with two modes picked from the native layer: a single-field mode that
 * checks an entered password, and a two-field mode that changes it. Every password field admits at
 * most 8 ASCII letters or digits, and checkInput only lets through input of exactly 8, copying it
 * into a byte buffer for JNICall.NDKSetMasterDevice. Entry checks go through m_handler as
 * CHECK_MASTER_PWD messages, from the submit button or the keyboard's Go action. Each alert
 * replaces the one in m_Alert, so at most one is open. A connectivity receiver registered in
 * onCreate and removed in onDestroy keeps m_wifiState current.
 */
package brilelio.fishfinder;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import java.util.Locale;

import brilelio.fishfinder.config.Define;
import brilelio.fishfinder.config.JNICall;

public class MasterActivity extends Activity
{
	/**
	 * Holds the last checkWifi result, one of WIFI_LEGAL, WIFI_ILLEGAL or WIFI_NONE.
	 */
	protected int m_wifiState;
	protected final int WIFI_LEGAL = 0;
	protected final int WIFI_ILLEGAL = 1;
	protected final int WIFI_NONE = 2;
	/**
	 * Handler message code that runs checkMasterPassword; it stays distinct from the three Wi-Fi
	 * state values the receiver also posts.
	 */
	protected final int CHECK_MASTER_PWD = 3;

	/**
	 * 1 shows only the single entry field with a back button; 0 shows the old/new pair with a save
	 * button.
	 */
	protected int m_mode;
	protected String m_from;

	protected Button m_back;
	
	private SimpleAlertView m_Alert; 
	
	protected Button m_save;
	protected ViewGroup m_inputGroup;
	protected ViewGroup m_changeGroup;

	protected Button m_submit;
	protected EditText m_inpView;
	protected Handler m_handler;

	/**
	 * Counts rejected entries; at three the next alert says so and closing it ends the screen.
	 */
	protected int m_failedCount = 0;

	protected EditText m_oldView;
	protected EditText m_newView;
	private WifiConnectionReceiverInMaster mWifiConnectionReceiver;

	@Override
	protected void onCreate( Bundle savedInstance )
	{
		super.onCreate( savedInstance );
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView( R.layout.master_setup );
		DisplayMetrics d = new DisplayMetrics();
		MasterActivity.this.getWindowManager().getDefaultDisplay().getMetrics( d );
		Locale locale = getResources().getConfiguration().locale;
		String cur_language = locale.getLanguage();
		if(cur_language.equals("zh")) {
			View ll =findViewById(R.id.top_level);
			ll.setPadding(0, d.heightPixels/4, 0, 0);
		}
		final int width = d.widthPixels;
		int height = (int)( width * 76L / 320L );
		View v = findViewById( R.id.sonar_log );
		if( v != null ) v.getLayoutParams().height = height;
		m_back = (Button)findViewById( R.id.btn_back );
		m_save = (Button)findViewById( R.id.btn_save );

		m_inputGroup = (ViewGroup)findViewById( R.id.input_only );
		m_changeGroup = (ViewGroup)findViewById( R.id.old_new );

		m_submit = (Button)findViewById( R.id.btn_submit );
		m_inpView = (EditText)findViewById( R.id.inp_pwd );
		m_oldView = (EditText)findViewById( R.id.inp_old_pwd );
		m_newView = (EditText)findViewById( R.id.inp_new_pwd );

		// The length filter caps typing at 8 characters and AlphaInputFilter strips anything but
		// ASCII letters and digits, so each char later fits in one byte unchanged.
		m_inpView.setFilters( new InputFilter[] { new InputFilter.LengthFilter( 8 ), new AlphaInputFilter() } );
		m_oldView.setFilters( new InputFilter[] { new InputFilter.LengthFilter( 8 ), new AlphaInputFilter() } );
		m_newView.setFilters( new InputFilter[] { new InputFilter.LengthFilter( 8 ), new AlphaInputFilter() } );

		m_inpView.setOnEditorActionListener( new OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction( TextView v, int actionId, KeyEvent event )
			{
				// Returning false lets the editor still run its default Go handling after the
				// check is queued.
				if( actionId == EditorInfo.IME_ACTION_GO ) m_handler.sendEmptyMessage( CHECK_MASTER_PWD );
				return false;
			}
		} );

		Intent intent = getIntent();
		m_from = intent.getStringExtra( "from" );
		// The caller is read from the "from" extra; getStringExtra gives null when it is absent.
		if(m_from.equals("HelpActivity")) {//Change password
			m_submit.setText(R.string.btn_next);
		}else {
			m_submit.setText(R.string.btn_start);
		}
		JNICall.NDKServerSetWifiState(1);
		checkWifi();
		// A native result of 0 selects entry mode and any other value selects change mode; the
		// visibility switch below follows from that choice.
		if(JNICall.NDKIsMasterDevice() == 0) {
			m_mode = 1;
		}else {
			m_mode = 0;
		}
		if(m_mode == 1) {
			m_changeGroup.setVisibility(View.GONE);
			m_save.setVisibility(View.GONE);
		}else {
			m_inputGroup.setVisibility(View.GONE);
			m_back.setVisibility(View.GONE);
		}
		m_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MasterActivity.this.finish();
			}
		});
		m_save.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				FishFinderApp app = (FishFinderApp)MasterActivity.this.getApplication();
				if(app.wifiIsValid() == 0) {//no Wifi
					onNoWifi();
					return; 
				}
				// pass stays 0 unless the two fields match, and only a non-zero pass reaches the
				// native call.
				int pass = 0;
				final int pwdModifyRet;
				final byte[] oldPassBuf = new byte[8];
				final byte[] newPassBuf = new byte[8];
				if(m_mode == 0) {
					// Each checkInput failure already shows its own alert, so this simply returns.
					if( !checkInput( m_oldView, oldPassBuf ) ) return;
					if( !checkInput( m_newView, newPassBuf ) ) return;
					// Old and new entries must be identical for the change to proceed; when they
					// differ the require_same_password alert is shown and nothing is sent.
					if( m_oldView.getText().toString().compareTo( m_newView.getText().toString() ) == 0 )
					{
						pass = 2;
					}
					else
					{
						if( m_Alert != null )
						{
							m_Alert.close();
							m_Alert = null;
						}
						m_Alert = new SimpleAlertView( MasterActivity.this.getApplicationContext() );
						m_Alert.getTextView().setText( R.string.require_same_password );
						m_Alert.showAtLocation( m_submit, Gravity.CENTER, 0, 0 );
					}
					if( pass != 0 )
					{
						// A native result of 1 counts as success; any other value shows the
						// failure text.
						pwdModifyRet = JNICall.NDKSetMasterDevice(oldPassBuf, newPassBuf);
						int resId = ( pwdModifyRet == 1 ? R.string.setup_master_succ : R.string.setup_master_fail );
						if( m_Alert != null ) m_Alert.close();
						m_Alert = new SimpleAlertView( MasterActivity.this.getApplicationContext() );
						m_Alert.getTextView().setText( resId );
						m_Alert.setOnCloseListener( new SimpleAlertView.OnCloseListener()
						{
							@Override
							public void onClose( Object e )
							{
								// Only on success does closing the alert end this screen with
								// RET_MASTER and open SetupActivity; on failure the screen stays
								// so the user can retry.
								if( pwdModifyRet == 1)
								{
									MasterActivity.this.setResult( Define.RET_MASTER );
									MasterActivity.this.finish();
									Intent intent = new Intent();
									intent.setClass( MasterActivity.this, SetupActivity.class );
									MasterActivity.this.startActivity( intent );
								}
						}
						} );
						m_Alert.showAtLocation( (View)m_inputGroup.getParent(), Gravity.BOTTOM, 0, 0 );
					}
				}
			}
		} );

		m_submit.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
			FishFinderApp app = (FishFinderApp)MasterActivity.this.getApplication();
			if(app.wifiIsValid() == 0) {//no Wifi
				onNoWifi();
				return; 
			}
			// Entry mode checks the typed password; change mode needs no check here and goes
			// straight to SetupActivity.
			if(m_mode == 1) {//Setup password
				m_handler.sendEmptyMessage( CHECK_MASTER_PWD );
			}else {//change password
				MasterActivity.this.setResult( Define.RET_MASTER );
				MasterActivity.this.finish();
				Intent intent = new Intent();
				intent.setClass( MasterActivity.this, SetupActivity.class );
				MasterActivity.this.startActivity( intent );
			}
			}
		} );

		// The handler is created after the listeners that use it, which is fine because they only
		// reach it on later user or broadcast events, never during onCreate.
		m_handler = new Handler() {
			@Override
			public void handleMessage( Message msg )
			{
				// Wi-Fi state values posted by the receiver land in default and are dropped.
				switch( msg.what )
				{
					case CHECK_MASTER_PWD: {
						MasterActivity.this.checkMasterPassword();
					}
					break;
					default:
						break;
				}
			}
		};
		// Paired with unregisterReceiver in onDestroy.
		mWifiConnectionReceiver = new WifiConnectionReceiverInMaster();
		registerReceiver(mWifiConnectionReceiver,
				new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}
	
	protected void onNoWifi() {
		SimpleAlertView alert = new SimpleAlertView( MasterActivity.this );
		alert.getTextView().setText(R.string.no_wifi_selected);
		alert.getButton().setText(R.string.esc);
		alert.showAtLocation( (View)m_submit.getParent(), Gravity.CENTER, 0, 0 );
		alert.setOnCloseListener(new SimpleAlertView.OnCloseListener() {
			
			@Override
			public void onClose( Object e )
			{
				MasterActivity.this.setResult( Define.RET_NOWIFI );
				MasterActivity.this.finish();
				return;
			}
		});
	}

	/**
	 * Hides the keyboard, validates the single entry field, then passes the same 8 bytes as both
	 * old and new password to NDKSetMasterDevice. The alert it shows decides the next step on
	 * close: after success, a caller of "HelpActivity" switches this screen into change mode and
	 * any other caller opens MainActivity; after a third failure the screen closes. Always returns
	 * false.
	 */
	protected boolean checkMasterPassword()
	{
		int pass = 0;
		final int pwdConfirmRet;
		byte[] oldPassBuf = new byte[8];
		byte[] passBuf = new byte[8];
		InputMethodManager imm = (InputMethodManager)getSystemService( Context.INPUT_METHOD_SERVICE );
		
		imm.restartInput(MasterActivity.this.m_inpView);
		imm.hideSoftInputFromWindow( getCurrentFocus().getWindowToken(), 0 );

		
		if( checkInput( m_inpView, passBuf ) )
		{
			// The clone makes both buffers carry the same bytes while remaining separate arrays.
			oldPassBuf = passBuf.clone();
			pass = 1;
		}

		if( pass != 0 )
		{
			
			pwdConfirmRet = JNICall.NDKSetMasterDevice(oldPassBuf, passBuf);
			int resId = R.string.setup_master_fail;
			if( pwdConfirmRet == 1) resId = R.string.setup_master_succ;
			else
			{
				++m_failedCount;
				// The third and later failures replace the generic failure text, e.g. counts 1 and
				// 2 show setup_master_fail, count 3 shows failed_3_times.
				if( m_failedCount >= 3 ) resId = R.string.failed_3_times;
			}
			if( m_Alert != null ) m_Alert.close();
			m_Alert = new SimpleAlertView( MasterActivity.this );
			m_Alert.getTextView().setText( resId );
			m_Alert.showAtLocation( (View)m_inputGroup.getParent(), Gravity.BOTTOM, 0, 0 );
			m_Alert.setOnCloseListener( new SimpleAlertView.OnCloseListener()
			{
				@Override
				public void onClose( Object e )
				{
					if( pwdConfirmRet == 1 )
					{
						// Coming from the help menu, a confirmed password switches to the old/new
						// form so it can be changed; the m_mode check keeps this from running
						// twice.
						if(m_from.equals("HelpActivity")) {
							if(m_mode == 1) {
								m_mode = 0;
								m_changeGroup.setVisibility(View.VISIBLE);
								m_save.setVisibility(View.VISIBLE);
								m_inputGroup.setVisibility(View.GONE);
								m_back.setVisibility(View.GONE);
							}
						}else {
							MasterActivity.this.setResult( Define.RET_MASTER );
							MasterActivity.this.finish();
							startMainActivity();
						}
					}
					else if( m_failedCount >= 3 )
					{
						MasterActivity.this.setResult( Define.RET_MASTER );
						MasterActivity.this.finish();
					}
				}
			} );
		}

		return false;
	}

	/**
	 * Opens MainActivity with extra "mode" set to 1, expecting a Define.TASK_MAIN result.
	 */
	protected void startMainActivity()
	{
		Intent intent = new Intent();
		intent.putExtra( "mode", 1 );
		intent.setClass( MasterActivity.this, MainActivity.class );
		startActivityForResult( intent, Define.TASK_MAIN );
	}

	/**
	 * Copies the field into buf and returns true only when it holds exactly 8 characters, e.g.
	 * "abcd1234" fills all eight bytes. Shorter input alerts above the input area, longer input
	 * alerts over the submit button; both return false and leave buf untouched.
	 */
	protected boolean checkInput( EditText view, byte[] buf )
	{
		CharSequence sequence = view.getText();
		int length = sequence.length();

		if( length < 8 )
		{
			if( m_Alert != null ) m_Alert.close();
			m_Alert = new SimpleAlertView( MasterActivity.this.getApplicationContext() );
			m_Alert.getTextView().setText( R.string.eight_char );
			m_Alert.showAtLocation( (View)m_inputGroup.getParent(), Gravity.BOTTOM, 0, 0 );
			m_Alert.setOnCloseListener( new SimpleAlertView.OnCloseListener()
			{
				@Override
				public void onClose( Object e )
				{
				}
			} );
		}
		else if( length <= 8 )
		{
			// Each char is cast to a byte; the input filters keep these to ASCII letters and
			// digits, so no information is lost.
			for( int i = 0; i < length; ++i ) buf[i] = (byte)sequence.charAt( i );
			return true;
		}
		else
		{
			if( m_Alert != null ) m_Alert.close();
			m_Alert = new SimpleAlertView( MasterActivity.this.getApplicationContext() );
			m_Alert.getTextView().setText( R.string.eight_char );
			m_Alert.showAtLocation( m_submit, Gravity.CENTER, 0, 0 );
			m_Alert.setOnCloseListener( new SimpleAlertView.OnCloseListener()
			{
				@Override
				public void onClose( Object e )
				{
				}
			} );
		}

		return false;
	}
	
	/**
	 * Returns the typed span with every character outside A-Z, a-z and 0-9 removed.
	 */
	class AlphaInputFilter implements InputFilter {
		public CharSequence filter(CharSequence source, int start, int end,
								Spanned dest, int dstart, int dend) {
			SpannableStringBuilder builder = new SpannableStringBuilder(source, start, end);
			// i walks the source while j indexes the builder, which shrinks on each delete; e.g.
			// for "a-b", "-" is deleted at j=1 and "b" moves into that slot, giving "ab".
			for (int i = start, j = 0; i < end; i++) {
				char c = source.charAt(i);
				if ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9')) {
					j++;
				} else {
					builder.delete(j, j + 1);
				}
			}
			return builder;
		}
	}
	
	/**
	 * Reports whether the Wi-Fi network type is currently connected, using the ConnectivityManager
	 * lookup by type.
	 */
	private boolean isWifiConnect(){
		ConnectivityManager manager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return info.isConnected();
	}

	/**
	 * A connected Wi-Fi link is rated WIFI_ILLEGAL when the native check returns 0 and WIFI_LEGAL
	 * otherwise; no connection gives WIFI_NONE. The result is also stored in m_wifiState.
	 */
	protected int checkWifi()
	{
		int wifi;
		if(isWifiConnect()) {
        	if(JNICall.NDKWifiIsValid() == 0) {
        		wifi = WIFI_ILLEGAL;
        	}else {
        		wifi = WIFI_LEGAL;
        	}
        }else {
        	wifi = WIFI_NONE;
        }
        m_wifiState = wifi;
		return wifi;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes any open alert so it does not outlive the activity.
		if(m_Alert != null) m_Alert.close();
		unregisterReceiver(mWifiConnectionReceiver);
	}
	@Override
    protected void attachBaseContext(Context newBase) {
		// Same locale wrapping as HelpActivity: the system context is used unchanged unless
		// FishFinderApp.mLocale is set.
		if(FishFinderApp.mLocale == null) {
			super.attachBaseContext(newBase);
		}else {
		Log.i("MasterActivity", "sonar attachBaseContext Master ..." );
	    super.attachBaseContext(MyContextWrapper.wrap(newBase, FishFinderApp.mLocale));
		}
    }
	/**
	 * On each connectivity change, refreshes m_wifiState through checkWifi and posts the new state
	 * to m_handler.
	 */
	class WifiConnectionReceiverInMaster extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				int state = checkWifi();
				m_handler.sendEmptyMessage(state);
			}
		}
	}
}
