/*
 * Shows a GPS hint as a full-screen, focusable popup that wraps this view. The constructor
 * inflates the layout into the view and then builds the PopupWindow around it. Callers show it
 * with showAtLocation and can read the text view and the OK button. The OK button and the back or
 * escape key go through close, which dismisses the popup and notifies the close listener. The
 * settings button opens location settings and dismisses the popup without notifying the listener.
 */
package galberio.sonarlogs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import brilelio.fishfinder.R;

/**
 * GPS Alert view.
 */
public class GPSAlertView extends LinearLayout {

    private Button m_button;
    private TextView m_text;
    private PopupWindow m_popupWindow;
    private OnCloseListener m_closeListener;

    public GPSAlertView(Context context) {
        super(context);
        initView(context);

        // initView runs before this line, but its click handlers read m_popupWindow only when
        // clicked, which is after it is set here.
        m_popupWindow = new PopupWindow(this, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Focus lets the popup receive the key events handled in onKeyUp.
        m_popupWindow.setFocusable(true);
        m_closeListener = null;
    }

    /**
     * Initialize the view.
     *
     * @param context app context
     */
    protected void initView(Context context) {
    	LayoutInflater.from(context).inflate(R.layout.nav_gps_alert, this);
    	setFocusable(true);
    	setFocusableInTouchMode(true);

    	this.m_text = (TextView) findViewById(R.id.hint_message);
    	m_button = (Button) findViewById(R.id.ok_button);
    	m_button.setOnClickListener(new OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			close();
    		}
    	});
    	final Button settingsButton = (Button) findViewById(R.id.nav_opengps_button);
    	final Intent locationSettingsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
    	// The settings button is hidden when no activity on the device handles the location
    	// settings intent.
    	boolean showSettings = locationSettingsIntent.resolveActivity(context.getPackageManager()) != null;
    	if (!showSettings) {
    		settingsButton.setVisibility(View.GONE);
    	}
    	// The context must be an Activity, because it is cast here to start the settings screen.
    	final Activity activity = (Activity) context;
    	settingsButton.setOnClickListener(new OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			activity.startActivity(locationSettingsIntent);
    			if (m_popupWindow.isShowing()) {
    				m_popupWindow.dismiss();
    			}
    		}
    	});
    }

    public void close() {
        if (this.m_popupWindow.isShowing()) {
            m_popupWindow.dismiss();
            // The listener runs only when the popup was actually showing, and it always receives
            // null.
            if (this.m_closeListener != null) {
                this.m_closeListener.onClose(null);
            }
        }
    }

    public TextView getTextView() {
        return m_text;
    }

    public Button getButton() {
        return m_button;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_ESCAPE) {
            close();
            return true;
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }

    /**
     * See Popupwindow.showAtLocation.
     * @param parent parent view
     * @param gravity from gravity view
     * @param x pos x
     * @param y pos y
     */
    public void showAtLocation (View parent, int gravity, int x, int y) {
        this.m_popupWindow.showAtLocation(parent, gravity, x, y);
    }

    /**
     * Set listener.
     * @param listener listener to set
     */
    public void setOnCloseListener(OnCloseListener listener) {
        this.m_closeListener = listener;
    }

    public interface OnCloseListener {
        void onClose(Object data);
    }
}
