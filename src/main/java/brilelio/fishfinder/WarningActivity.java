/*
 * A launch gate that decides between the statement and the welcome screen. It reads AGREED from
 * the preferences file. Before agreement, the language index comes from the device locale and is
 * pushed to native code; after agreement, it is read back from native code. Agreement with index 1
 * goes straight to WelcomeActivity with AUTO_CONNECT. Every other case shows the warning layout
 * and, after 4000 ms, opens StatementActivity with a page matching the native language.
 */
package brilelio.fishfinder;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

import brilelio.fishfinder.config.Define;
import brilelio.fishfinder.config.JNICall;
import brilelio.fishfinder.util.SharePreference;

import java.util.Locale;

public class WarningActivity extends Activity {

    private SharedPreferences m_preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        FishFinderApp app = (FishFinderApp) getApplication();

        SharePreference.getOb().initShare(getApplicationContext());
        m_preferences = getApplicationContext().getSharedPreferences("preferences", 0);

        // Anything but the exact text YES, including the default NO for a missing key, counts as
        // not agreed.
        String agreed = m_preferences.getString(StatementActivity.PREF_KEY_AGREED, "NO");

        JNICall.NDKSetDataPath(WelcomeActivity.PATH);
        int lang_index;
        if (!agreed.equals("YES")) {
            lang_index = app.languageToIndex(Locale.getDefault().getLanguage());
            JNICall.NDKSonarSetLanguage(lang_index);
        } else {
            lang_index = JNICall.NDKSonarGetLanguage();
        }


        // Agreement alone is not enough: an agreed user whose index is not 1 still goes through
        // the warning and the statement.
        if (agreed.equals("YES") && (lang_index == 1)) {
            app.setSysLang(lang_index);

            Intent welcome = new Intent();
            welcome.setClass(this, WelcomeActivity.class);
            welcome.putExtra(WelcomeActivity.AUTO_CONNECT, true);
            startActivity(welcome);
            finish();
        } else {
            app.setSysLang(lang_index);
            setContentView(R.layout.first_warning);
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    Intent intent = new Intent();

                    intent.setClass(WarningActivity.this, StatementActivity.class);
                    // The language is read from native code when the timer fires; index 1 picks
                    // Apple_chn.html, and any other index picks the English page.
                    if (JNICall.NDKSonarGetLanguage() == 1) {
                        intent.putExtra("PageAddress", "file:///android_asset/Apple_chn.html");
                    } else {
                        intent.putExtra("PageAddress", "file:///android_asset/Apple.html");
                    }
                    startActivityForResult(intent, Define.TASK_STATEMENT);
                    finish();
                }
            }, 4000);
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Ending the process after the default back handling also drops the pending 4-second
        // runnable, so StatementActivity does not open afterwards.
        System.exit(0);
    }

}
