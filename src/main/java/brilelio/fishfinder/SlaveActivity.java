/*
 * Lets the user choose between joining as slave, which opens MainActivity in mode 1, and master
 * setup, which opens MasterActivity. Both choices first need the application to report valid
 * Wi-Fi; otherwise an alert appears whose closing sets RET_NOWIFI and finishes this screen. When a
 * child screen returns RET_NOWIFI or RET_MASTER, this screen finishes too. attachBaseContext
 * applies the application's stored locale when one is set.
 */
package brilelio.fishfinder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import brilelio.fishfinder.config.Define;

public class SlaveActivity extends Activity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_slave);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        String language = getResources().getConfiguration().locale.getLanguage();
        if(language.equals("zh")){//中文版本
            View rootView = findViewById(R.id.top_level);
            rootView.setPadding(0, dm.heightPixels / 4, 0, 0);
        }

        int windowWidth = dm.widthPixels;
        // Uses the same 320:76 ratio as the setup screen's logo, e.g. a 720 px wide screen gives
        // 720 * 76 / 320 = 171 px.
        int sonarLogHeight = windowWidth * 76 / 320;
        View sonarLog = findViewById(R.id.sonar_log);
        if(sonarLog != null) {
            sonarLog.getLayoutParams().height = sonarLogHeight;
        }

        // This activity is the click listener for both buttons; onClick tells them apart by view
        // id.
        findViewById(R.id.btn_slave).setOnClickListener(this);
        findViewById(R.id.btn_master).setOnClickListener(this);
    }

    public void onClick(View v) {
        int id = v.getId();

        FishFinderApp app = (FishFinderApp)getApplication();

        // The check comes before the button is identified, so neither path starts without valid
        // Wi-Fi.
        if (app.wifiIsValid() == 0) {
            onNoWifi();
            return;
        }

        if (id == R.id.btn_slave) {
            finish();
            startMainActivity();
        } else if (id == R.id.btn_master) {
            startMasterSetup();
        }
    }

    protected void startMainActivity() {
        Intent intent = new Intent();
        intent.putExtra("mode", 1);
        intent.setClass(this, MainActivity.class);
        startActivityForResult(intent, Define.TASK_MAIN);
    }

    protected void startMasterSetup() {
        Intent intent = new Intent();
        intent.putExtra("from", "SlaveActivity");
        intent.setClass(this, MasterActivity.class);
        // Started for a result under TASK_MASTER, so its RET_NOWIFI or RET_MASTER answer reaches
        // onActivityResult below.
        startActivityForResult(intent, Define.TASK_MASTER);
    }

    protected void onNoWifi() {
        final SimpleAlertView alertView = new SimpleAlertView(this);

        TextView textView = alertView.getTextView();
        textView.setText(R.string.no_wifi_selected);

        Button button = alertView.getButton();
        // The alert's button text is replaced with the esc string, whereas the setup screen keeps
        // the text from the alert layout.
        button.setText(R.string.esc);

        View rootView = (View) findViewById(R.id.btn_slave).getParent();
        alertView.showAtLocation(rootView, Gravity.CENTER, 0, 0);
        alertView.setOnCloseListener(new SimpleAlertView.OnCloseListener() {
            @Override
            public void onClose(Object self) {
                setResult(Define.RET_NOWIFI);
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result code, including a plain return from the child, leaves this screen open.
        if(resultCode == Define.RET_NOWIFI || resultCode == Define.RET_MASTER) {
            finish();
        }
    }


    @Override
    protected void attachBaseContext(Context newBase) {
        // Without a stored locale the context is used unchanged. Otherwise it is wrapped before
        // the activity's resources are set up, so strings load in that language.
        if(FishFinderApp.mLocale == null) {
            super.attachBaseContext(newBase);
        } else {
            Log.i("SlaveActivity", "sonar attachBaseContext Slave ...");
            super.attachBaseContext(MyContextWrapper.wrap(newBase, FishFinderApp.mLocale));
        }
    }
}
