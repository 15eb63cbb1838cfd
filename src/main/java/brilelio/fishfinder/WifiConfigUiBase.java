package brilelio.fishfinder;

import android.widget.Button;

/**
 * The buttons of a Wi-Fi network dialog and whether it takes a password.
 */
public interface WifiConfigUiBase {
    boolean isEdit();

    Button getSubmitButton();

    Button getForgetButton();

    Button getCancelButton();

    void setSubmitButton(CharSequence text);

    void setForgetButton(CharSequence text);

    void setCancelButton(CharSequence text);
}
