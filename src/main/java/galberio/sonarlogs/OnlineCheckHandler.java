/*
 * Relays online-check results from a Message to the result receiver, on the thread whose looper
 * this handler is bound to. msg.what carries a ConnectionStatus ordinal: OFFLINE maps to false and
 * ONLINE to true. Any other value, DISCONNECTED included, is ignored.
 */
package galberio.sonarlogs;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

/**
 * Handler for Online Check.
 */
public class OnlineCheckHandler extends Handler {
	private static final String TAG = OnlineCheckHandler.class.getSimpleName();
	
	private OnlineCheckThread.OnlineCheckResultReceiver listener;
	
	/**
	 * Constructor.
	 * 
	 * @param listener
	 *            Online Check Result Receiver
	 */
	public OnlineCheckHandler(OnlineCheckThread.OnlineCheckResultReceiver listener) {
		super();
		this.listener = listener;
	}
	
    @Override
    public void handleMessage(Message msg) {
        Log.i(TAG, "handle:" + msg.toString());
        
        if (listener == null) {
            return;
        }
        if (msg.what == ConnectionStatus.OFFLINE.ordinal()) {
            listener.onOnlineChecked(false);
        } else if (msg.what == ConnectionStatus.ONLINE.ordinal()) {
            listener.onOnlineChecked(true);
        }
    }
}
