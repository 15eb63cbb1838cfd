/*
 * Wi‑Fi key entry dialog that implements WifiConfigUiBase, so callers label and fetch submit,
 * forget and cancel buttons, all wired to the one listener given to the constructor. Before the
 * dialog is shown, callers set the security type, connect status and whether the password row is
 * visible. onStart uses these to cap the key length and disable submit. A text watcher then
 * enables submit only when the key meets the length rule for the security type. getPassword
 * returns the typed key only in edit mode.
 */
package brilelio.fishfinder;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

public class WifiDialog extends AlertDialog implements WifiConfigUiBase {
    /**
     * Submit and forget map onto the standard positive and neutral AlertDialog buttons.
     */
    static final int BUTTON_SUBMIT = BUTTON_POSITIVE;
    static final int BUTTON_FORGET = BUTTON_NEUTRAL;

    private View m_ContentView;
    private EditText m_password;
    private View m_passInfo;
    private int m_securityType;
    private boolean m_connectStatus;
    private boolean m_showPassword;
    private final DialogInterface.OnClickListener mListener;
    private final boolean mEdit;

    /**
     * Records the choice for onStart and hides the password row entirely when false.
     */
    public void showPassword(boolean showed) {
        m_showPassword = showed;
        m_passInfo.setVisibility(showed ? View.VISIBLE : View.GONE);
    }

    public void setSecurity(int type) {
        m_securityType = type;
    }

    public void setConnectStatus(boolean connected) {
        m_connectStatus = connected;
    }

    public void setImagelevel(int level) {

    }

    /**
     * Returns an empty string when the dialog is not in edit mode, whatever was typed.
     */
    public String getPassword() {
        return isEdit() ? m_password.getText().toString() : "";
    }

    protected WifiDialog(Context context, final DialogInterface.OnClickListener listener, boolean edit) {
        super(context);
        mEdit = edit;
        mListener = listener;
        // The inflated view is attached only at the end of the constructor through setView, which
        // must happen before the dialog is shown.
        m_ContentView = getLayoutInflater().inflate(R.layout.wifi_item_dialog, null);
        m_passInfo = m_ContentView.findViewById(R.id.pass_info);

        m_password = (EditText) m_ContentView.findViewById(R.id.et_password);
        m_password.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String key = m_password.getText().toString();
                // security type 1: any non-empty key, type 2: at least 8 characters
                if (m_securityType == 1 && key.length() > 0) {
                    enabledConnectButton();
                } else if (m_securityType == 2 && (key.length() >= 8)) {
                    enabledConnectButton();
                } else {
                    disabledConnectButton();
                }
            }
        });
        CheckBox checkBox = (CheckBox) m_ContentView.findViewById(R.id.showPwd);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Keeps the text class and switches only the variation, so toggling shows or masks
                // the same key.
                m_password.setInputType(InputType.TYPE_CLASS_TEXT |
                        (isChecked ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD : InputType.TYPE_TEXT_VARIATION_PASSWORD));

            }
        });
        setView(m_ContentView);

    }

    /**
     * Submit is enabled or disabled by clickability plus text color rather than setEnabled.
     */
    private void enabledConnectButton() {
        getSubmitButton().setClickable(true);
        getSubmitButton().setTextColor(Color.BLACK);
    }

    private void disabledConnectButton() {
        getSubmitButton().setClickable(false);
        getSubmitButton().setTextColor(Color.GRAY);
    }

    @Override
    protected void onStart() {
        // A connected network needs no key, so the password row is hidden. Otherwise a visible row
        // gets a length cap of 16 for type 1 or 63 for type 2, and submit starts disabled until
        // the text watcher accepts the key. Other types get no cap and no disabling.
        if (m_connectStatus) {
            showPassword(false);
        } else {
            if (m_showPassword) {
                if (m_securityType == 1) {
                    m_password.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
                    disabledConnectButton();
                } else if (m_securityType == 2) {
                    m_password.setFilters(new InputFilter[]{new InputFilter.LengthFilter(63)});
                    disabledConnectButton();
                }
            }
        }
        super.onStart();
    }

    @Override
    public Button getSubmitButton() {
        return getButton(BUTTON_SUBMIT);
    }

    @Override
    public Button getForgetButton() {
        return getButton(BUTTON_FORGET);
    }

    @Override
    public Button getCancelButton() {
        return getButton(BUTTON_NEGATIVE);
    }

    @Override
    public void setSubmitButton(CharSequence text) {
        // All three buttons share mListener, which tells them apart by the button constant it
        // receives.
        setButton(BUTTON_SUBMIT, text, mListener);
    }

    @Override
    public void setForgetButton(CharSequence text) {
        setButton(BUTTON_FORGET, text, mListener);
    }

    @Override
    public void setCancelButton(CharSequence text) {
        setButton(BUTTON_NEGATIVE, text, mListener);
    }

    @Override
    public boolean isEdit() {
        return mEdit;
    }

}
