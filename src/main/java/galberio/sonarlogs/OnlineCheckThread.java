/*
 * Runs a one-shot reachability probe on its own thread: run sends an HTTP HEAD request to a fixed
 * web page and reports the outcome to the handler given at construction. The result arrives as an
 * empty message whose what code is the ordinal of ConnectionStatus.ONLINE or OFFLINE, so the
 * receiving handler must decode it by ordinal. Any exception during the request counts as offline.
 */
package galberio.sonarlogs;

import android.os.Handler;
import android.util.Log;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class OnlineCheckThread extends Thread {
    private static final String TAG = OnlineCheckThread.class.getSimpleName();

    private final String TARGET_PAGE = "http://www.google.com";
    private static final int DEFAULT_REQUEST_TIMEOUT_MILLISECONDS = 2000;
    /**
     * Only the three-argument constructor replaces this default, after the delegated two-argument
     * constructor has run.
     */
    private int timeOut = DEFAULT_REQUEST_TIMEOUT_MILLISECONDS;
    private final Handler octHandler;
    private HttpHead request;

    public interface OnlineCheckResultReceiver {
        void onOnlineChecked(boolean online);
    }

    public OnlineCheckThread(String threadName, Handler octHandler) {
        super(threadName);
        this.octHandler = octHandler;
    }
    public OnlineCheckThread(String threadName, Handler octHandler, int timeOut) {
        this(threadName, octHandler);
        this.timeOut = timeOut;
    }

    @Override
    public void run() {
        checkOnline();
    }

    private void checkOnline() {
        boolean accessible = false;
        try {
            Log.d(TAG, "Checking if internet accessible.. ");
            accessible = performHttpRequest();
        } catch (Exception e) {
            Log.d(TAG, "(Safe) error when checking access: " + e.getMessage());
        }
        Log.d(TAG, "InternetAccessible: " + accessible);
        // The message is sent on both the success and the exception paths, so every run ends with
        // exactly one answer to the handler.
        octHandler.sendEmptyMessage(accessible ? ConnectionStatus.ONLINE.ordinal() : ConnectionStatus.OFFLINE.ordinal());
    }

    private boolean performHttpRequest() throws ClientProtocolException, IOException, InterruptedException {
        request = new HttpHead(TARGET_PAGE);
        HttpParams httpParameters = new BasicHttpParams();
        // The connection setup and each read are bounded by timeOut (2000 ms by default).
        HttpConnectionParams.setConnectionTimeout(httpParameters, timeOut);
        HttpConnectionParams.setSoTimeout(httpParameters, timeOut);
        HttpClient httpClient = new DefaultHttpClient(httpParameters);
        try {
            HttpResponse response = httpClient.execute(request);
            HttpEntity httpEntity = response.getEntity();
            // Closing the content stream releases the connection before the manager is shut down;
            // a HEAD response usually has no body, which the null check allows for.
            if (httpEntity != null)
                httpEntity.getContent().close();
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
        // Any completed response counts as online, whatever its status code; a failure reaches the
        // caller only as an exception.
        return true;
    }
}
