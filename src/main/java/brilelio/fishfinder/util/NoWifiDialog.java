/*
 * A dialog with no title, built from the no_wifi_dlg layout and sized to 70% of the display width,
 * with a settable message and an OK button that dismisses it. The exit code is only stored for
 * callers to read back; nothing here acts on it.
 */
package brilelio.fishfinder.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import brilelio.fishfinder.R;

public class NoWifiDialog extends Dialog 
{
	Context m_Context;
	private TextView m_msg;
	private int mExitCode;
	
	public NoWifiDialog(Context context) 
	{
		super(context);
		// The window feature has to be requested before any content view is set, so this must
		// precede initView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		m_Context = context;	
		
		initView();
	}
	
	public void setExitCode(int nCode)
	{
		mExitCode = nCode;
	}
	
	public int getExitCode()
	{
		return mExitCode;
	}
	
	public void setMessage(CharSequence message)
	{
		// m_msg is null if the layout has no dlg_message view, in which case the message is
		// dropped.
		if (m_msg != null)
		{
			m_msg.setText(message);
		}
	}
	
	void initView()
	{
		// The context is cast to Activity to reach the window manager, so any other Context type
		// throws ClassCastException. A 1080-pixel-wide display gives a 756-pixel dialog.
		Display display = ((Activity) m_Context).getWindowManager().getDefaultDisplay();
		int width = (int) (display.getWidth() * 0.7);
		
		LinearLayout contentView = (LinearLayout) getLayoutInflater().inflate(R.layout.no_wifi_dlg, null);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
		contentView.setLayoutParams(lp);
		
		m_msg = (TextView)contentView.findViewById(R.id.dlg_message);
		final Button btnOK = (Button)contentView.findViewById(R.id.dlg_ok);
		btnOK.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View v)
					{
						dismiss();
					}
					
				});

		this.setContentView(contentView, lp);		
	}

}
