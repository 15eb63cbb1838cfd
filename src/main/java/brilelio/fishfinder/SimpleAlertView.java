/*
 * A full-screen popup holding one message and one button, which callers fill through getTextView
 * and getButton, show with showAtLocation and watch with setOnCloseListener. The OK button and the
 * Back and Escape keys all end in close, which dismisses the popup and then notifies the listener.
 */
package brilelio.fishfinder;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

public class SimpleAlertView extends LinearLayout {

    private PopupWindow m_popupWindow;
    private TextView m_text;
    private Button m_button;
    private OnCloseListener m_closeListener;

    public SimpleAlertView(Context context) {
        super(context);

        initView(context);

        m_popupWindow = new PopupWindow(this, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Focus lets the popup receive key events, which onKeyUp needs in order to see Back and
        // Escape.
        m_popupWindow.setFocusable(true);
        m_closeListener = null;
    }

    protected void initView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.alert_simple, this);

        setFocusable(true);

        setFocusableInTouchMode(true);

        m_text = (TextView) findViewById(R.id.hint_message);

        m_button = (Button) findViewById(R.id.ok_button);

        m_button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
    }

    public void close() {
        // Does nothing when the popup is not showing, so the listener runs at most once per
        // display even if the button and a key both fire; the listener gets null as the sender.
        if (m_popupWindow.isShowing()) {
            m_popupWindow.dismiss();
            if (m_closeListener != null)
                m_closeListener.onClose(null);
        }
    }

    public TextView getTextView() {
        return m_text;
    }

    public Button getButton() {
        return m_button;
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_ESCAPE:
                close();
                // Returning true marks the key as handled here.
                return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    public void showAtLocation(View parent, int gravity, int x, int y) {
        m_popupWindow.showAtLocation(parent, gravity, x, y);
    }

    public void setOnCloseListener(OnCloseListener closeListener) {
        m_closeListener = closeListener;
    }

    public static interface OnCloseListener {
        void onClose(Object self);
    }
}
