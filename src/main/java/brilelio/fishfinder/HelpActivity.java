/*
 * Help menu screen that scales its logo and buttons to the screen width and sends each tap on the
 * three clickable images to a different next step: opening the master-password screen (only when
 * the app reports valid Wi-Fi), opening an instruction page, or closing. When MasterActivity later
 * returns Define.RET_MASTER, onActivityResult closes this screen too. The "no Wi-Fi" alert sets
 * Define.RET_NOWIFI for the caller when it is closed.
 */
package brilelio.fishfinder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import java.util.Locale;

import brilelio.fishfinder.config.Define;
import brilelio.fishfinder.config.JNICall;

public class HelpActivity extends Activity implements View.OnClickListener
{
	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		setContentView( R.layout.activity_help );
		
		DisplayMetrics d = new DisplayMetrics();
		HelpActivity.this.getWindowManager().getDefaultDisplay().getMetrics( d );
		final int width = d.widthPixels;
		// The logo strip keeps a 320:76 aspect against the screen width, e.g. 1080 px wide gives
		// 1080*76/320 = 256 px tall; the long arithmetic keeps the product from overflowing.
		int height = (int)( width * 76L / 320L );
		View v = findViewById( R.id.sonar_log );
		if( v != null ) v.getLayoutParams().height = height;
	    
		Locale locale = getResources().getConfiguration().locale;
		String cur_language = locale.getLanguage();
		// For Chinese locales the whole layout is pushed down by a quarter of the screen height.
		if(cur_language.equals("zh")) {
			View ll =findViewById(R.id.top_level);
			ll.setPadding(0, d.heightPixels/4, 0, 0);
		}
		ImageView img_help = (ImageView)findViewById( R.id.img_help );
		ImageView chg_pwd = (ImageView)findViewById( R.id.chg_pwd );
		ImageView btn_instruction = (ImageView)findViewById( R.id.btn_instruction );
		ImageView btn_back = (ImageView)findViewById( R.id.btn_back );
        
		// Every image shares one size, 993/1280 of the screen width at a 468:112 aspect; for 1080
		// px that is 837 px wide and 837*112/468 = 200 px tall.
		int _width = (int)( (double)width * 993 / 1280 );
		int _height = (int)( (double)_width * 112 / 468 );
		img_help.getLayoutParams().width = _width;
		img_help.getLayoutParams().height = _height;
		chg_pwd.getLayoutParams().width = _width;
		chg_pwd.getLayoutParams().height = _height;
		btn_instruction.getLayoutParams().width = _width;
		btn_instruction.getLayoutParams().height = _height;
		btn_back.getLayoutParams().width = _width;
		btn_back.getLayoutParams().height = _height;
        
		// img_help gets no listener, so only these three images reach onClick.
		chg_pwd.setOnClickListener( this );
		btn_instruction.setOnClickListener( this );
		btn_back.setOnClickListener( this );

	}

	public void onClick( View view )
	{
		FishFinderApp app = (FishFinderApp)HelpActivity.this.getApplication();
		switch( view.getId() )
		{
		case R.id.chg_pwd:
		{
			// The password screen is opened for a result so that its RET_MASTER reply can close
			// this screen as well.
			if(app.wifiIsValid() == 1) {
				Intent intent = new Intent();
				intent.putExtra( "from", "HelpActivity" );
				intent.setClass( HelpActivity.this, MasterActivity.class );
				startActivityForResult( intent, Define.TASK_MASTER );
			}else {
				onNoWifi();
			}
		}break;
		case R.id.btn_instruction:
		{
			// The native language code picks the bundled asset page: code 1 selects the first
			// page, any other code selects the second, and StatementActivity receives its address
			// in "PageAddress".
			int language = JNICall.NDKSonarGetLanguage();
			Intent intent = new Intent();
			if(language == 1) {
				intent.putExtra("PageAddress", "file:///android_asset/Q&A HELP for iOS_chn.html");
			}else {
				intent.putExtra("PageAddress", "file:///android_asset/Q&A HELP for Android.html");
			}
			intent.setClass( HelpActivity.this, StatementActivity.class );
			startActivity( intent );
		}
			break;
		case R.id.btn_back:
		{
			HelpActivity.this.finish();
		}
			break;
		default:
			
			break;
		}
	}
	
	/**
	 * Shows a centred alert whose close button finishes this screen with RET_NOWIFI.
	 */
	protected void onNoWifi() {
		SimpleAlertView alert = new SimpleAlertView(HelpActivity.this );
		alert.getTextView().setText(R.string.no_wifi_selected);
		alert.getButton().setText(R.string.esc);
		alert.showAtLocation( (View)findViewById( R.id.img_help ).getParent(), Gravity.CENTER, 0, 0 );
		alert.setOnCloseListener(new SimpleAlertView.OnCloseListener() {
			
			@Override
			public void onClose( Object e )
			{
				HelpActivity.this.setResult( Define.RET_NOWIFI );
				HelpActivity.this.finish();
				return;
			}
		});
	}
	
	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data )
	{
		super.onActivityResult( requestCode, resultCode, data );
		if( resultCode == Define.RET_MASTER ) finish();
	}
	@Override
    protected void attachBaseContext(Context newBase) {
		// With no app-wide locale chosen, the system context is used unchanged; otherwise it is
		// wrapped so resources load in FishFinderApp.mLocale.
		if(FishFinderApp.mLocale == null) {
			super.attachBaseContext(newBase);
		}else {
	    super.attachBaseContext(MyContextWrapper.wrap(newBase, FishFinderApp.mLocale));
		}
    }
}
