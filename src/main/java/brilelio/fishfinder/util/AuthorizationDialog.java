/*
 * Shows a centered agree or decline dialog and saves the choice under AUTH_USER_KEY through
 * SharePreference: the app's versionCode on agree, -1 on decline or close. Callers use showDialog,
 * which sizes the window from the screen before showing it. SharePreference.initShare must already
 * have run, because the click handler writes through its editor.
 */
package brilelio.fishfinder.util;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import brilelio.fishfinder.R;

public class AuthorizationDialog extends Dialog
{
	private Button mOK;
	private Button mCancel;
	private ImageButton mCancelImgBtn;
	private TextView mTitleText;
	private TextView mHintText;
	private Window window = null;
	
	public AuthorizationDialog(Context context)
	{
		super(context, R.style.dialog_style);
		initView();
	}
	
	public void initView() 
	{
		View view = LayoutInflater.from(getContext()).inflate(R.layout.authorization_view, null);
		mOK = (Button)view.findViewById(R.id.ok_btn);
		mCancel = (Button)view.findViewById(R.id.cancel_btn);
		mCancelImgBtn = (ImageButton)view.findViewById(R.id.close_btn);
		mTitleText = (TextView)view.findViewById(R.id.title_txt);
		mHintText = (TextView)view.findViewById(R.id.hint_text);
		
		mTitleText.setText(R.string.auth_title);
		mHintText.setText(R.string.auth_hint);
		
		mOK.setText(R.string.agree);
		mCancel.setText(R.string.dis_agree);
		
		mOK.setOnClickListener(listener);
		mCancel.setOnClickListener(listener);
		mCancelImgBtn.setOnClickListener(listener);	
		
		super.setContentView(view);
	}
	
	/**
	 * A field initializer runs after super returns but before the constructor body, so listener is
	 * already set when initView attaches it.
	 */
	View.OnClickListener listener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v) 
		{
			if (v.equals(mOK))
			{
				PackageManager manager;
				PackageInfo info;
				manager = getContext().getPackageManager();
				int verCode;
				try
				{
					info = manager.getPackageInfo(getContext().getPackageName(), 0);
					verCode = info.versionCode;
				}
				catch (PackageManager.NameNotFoundException e)
				{
					// If the package lookup fails, 1 is stored, so an agreed choice still differs
					// from the -1 of a decline.
					verCode = 1;
					e.printStackTrace();
				}
				
				SharePreference.getOb().setIntConfig(SharePreference.AUTH_USER_KEY, verCode);
			}
			else if (v.equals(mCancel))
			{
				int nCode = -1;
				SharePreference.getOb().setIntConfig(SharePreference.AUTH_USER_KEY, nCode);
			}
			else if (v.equals(mCancelImgBtn))
			{
				int nCode = -1;
				SharePreference.getOb().setIntConfig(SharePreference.AUTH_USER_KEY, nCode);
			}	

			// Every button dismisses the dialog once its branch has saved the choice.
			dismiss();
		}
	};
	
	public int getWidth()
	{
		DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
		return dm.widthPixels;
	}
	
	public int getHeight() 
	{
		DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
		return dm.heightPixels;
	}
	
	public void showDialog() 
	{
		int width = getWidth();
		int height = getHeight();
		
		window = getWindow();
		WindowManager.LayoutParams sWm = window.getAttributes();
		window.setGravity(Gravity.CENTER);// center showing
		// For a 1920x1080 screen the window becomes 1152x864; for 1080x1920 it becomes 972x1536. A
		// square screen takes the portrait branch.
		if (width > height) // landscape
		{
			sWm.width = (int) (width * 0.6);
			sWm.height = (int) (height * 0.8);
		}
		else
		{			
			sWm.width = (int) (width * 0.9);
			sWm.height = (int) (height * 0.8);
		}
		
		window.setAttributes(sWm);
		show();	
	}
}
