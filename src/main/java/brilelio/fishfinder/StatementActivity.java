/*
 * Shows an HTML statement in a WebView, taken from the PageAddress extra or from a default English
 * asset. Following a URL that contains android_asset/close stores AGREED as YES in the preferences
 * file and opens WelcomeActivity. http and https links open in an outside viewer, and a JavaScript
 * alert reading Q&A close finishes the screen without storing anything. The zoom level follows
 * screen density, and Back walks the page history before leaving.
 */
package brilelio.fishfinder;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings.ZoomDensity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class StatementActivity extends Activity {

    /**
     * WarningActivity reads this key from the same preferences file and treats only the exact text
     * YES as agreement.
     */
    public static final String PREF_KEY_AGREED = "AGREED";
    private SharedPreferences m_preferences;
    private WebView webView;
    private String pageAddress;
    private Handler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.statement);

        m_preferences = getApplicationContext().getSharedPreferences("preferences", 0);

        webView = (WebView) findViewById(R.id.web_view);

        webView.setWebViewClient(new WebViewClient() {
            // Set on the first close link, so a second one arriving before the activity is gone
            // neither stores the flag nor starts WelcomeActivity again.
            int flag = 0;

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {


                if (flag == 0 && url.contains("android_asset/close")) {
                    flag = 1;

                    SharedPreferences.Editor edit = m_preferences.edit();
                    edit.putString(PREF_KEY_AGREED, "YES");
                    // commit writes synchronously, so the flag is stored before this screen starts
                    // WelcomeActivity and finishes.
                    edit.commit();

                    Intent intent = new Intent();
                    intent.setClass(StatementActivity.this, WelcomeActivity.class);
                    startActivity(intent);
                    finish();
                    return true;
                } else if (url.startsWith("http://") || url.startsWith("https://")) {

                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    Uri uri = Uri.parse(url);
                    intent.setData(uri);
                    startActivity(intent);
                    return true;
                }

                // Other URLs, such as further asset pages, keep the default handling and load
                // inside the WebView.
                return super.shouldOverrideUrlLoading(view, url);
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                if (message.equals("Q&A close")) {
                    // The JavaScript alert is answered before the activity finishes; any other
                    // message gets the default alert handling.
                    result.confirm();
                    finish();
                    return true;
                }
                return super.onJsAlert(view, url, message, result);
            }
        });

        DisplayMetrics metrics = getResources().getDisplayMetrics();

        int densityDpi = metrics.densityDpi;

        ZoomDensity zoomDensity = ZoomDensity.MEDIUM;

        // Densities up to 160 dpi map to CLOSE or MEDIUM and anything higher maps to FAR, e.g. a
        // 480 dpi screen gets FAR.
        if (densityDpi <= DisplayMetrics.DENSITY_LOW) { //120
            zoomDensity = ZoomDensity.CLOSE;
        } else if (densityDpi <= DisplayMetrics.DENSITY_MEDIUM) { //160
            zoomDensity = ZoomDensity.MEDIUM;
        } else if (densityDpi <= DisplayMetrics.DENSITY_HIGH) { //240
            zoomDensity = ZoomDensity.FAR;
        } else {
            zoomDensity = ZoomDensity.FAR;
        }


        webView.getSettings().setDefaultZoom(zoomDensity);
        // JavaScript must be on for the page's alert to reach onJsAlert.
        webView.getSettings().setJavaScriptEnabled(true);

        Intent intent = getIntent();

        pageAddress = intent.getStringExtra("PageAddress");
        if (pageAddress == null) {
            pageAddress = "file:///android_asset/Apple.html";
        }

        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 0) {
                    webView.loadUrl(pageAddress);
                }
            }
        };
        // Sending the message queues the load on the main loop, so it runs after onCreate returns
        // rather than inline.
        mHandler.sendEmptyMessage(0);


    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through WebView history only when there is some; on the first page it falls
        // through and closes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {

            webView.goBack(); //goBack()表示返回webView的上一页面

            return true;

        }



        return super.onKeyDown(keyCode, event);

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
