/*
 * Turns system connectivity broadcasts into three listener callbacks: connection gone, active and
 * online, and active and offline. When the broadcast and the connection manager both report a
 * connected network, a background OnlineCheckThread is started and its result comes back through
 * OnlineCheckHandler to onOnlineChecked. Otherwise listeners hear of the loss at once. The
 * disconnected flag is shared between these paths, so a check that finishes after the network
 * dropped is still reported as a loss. Listeners live in a list guarded by its own lock.
 */
package galberio.sonarlogs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.atomic.AtomicInteger;

public class ConnectionBroadcastReceiver extends BroadcastReceiver implements OnlineCheckThread.OnlineCheckResultReceiver {

    /**
     * 
     * Connection Change Listener.
     */
    public interface ConnectionChangeListener {
        /**
         * Callback for connection loss.
         */
        void onConnectionGone();
        
        /**
         * Called when connection is re-established and online.
         */
        void onConnectionActiveAndOnline();
        
        /**
         * Called when connection is re-established and offline.
         */
        void onConnectionActiveAndOffline();
    }
    
    private static final String TAG = ConnectionBroadcastReceiver.class.getSimpleName();
    
    /**
     * Set when a loss broadcast arrives and cleared each time a check is started; onOnlineChecked
     * reads it to override a late check result.
     */
    private boolean disconnected;
    private Collection<ConnectionChangeListener> listeners = new ArrayList<ConnectionChangeListener>();
    private IConnectionManager connectionManager;
    private Thread octThread = null;
    
    /**
     * Built with the no-argument Handler constructor, so it is bound to the looper of the thread
     * that constructs this receiver, and check results are delivered on that thread.
     */
    private Handler octHandler = new OnlineCheckHandler(this);
    /**
     * Only numbers the check thread names, e.g. "OnlineCheckThread # 0", then "OnlineCheckThread #
     * 1".
     */
    private AtomicInteger threadNum = new AtomicInteger(0);
    
    /**
     * Constructor.
     * 
     * @param cm Connection Manager
     */
    public ConnectionBroadcastReceiver(ConnectionManager cm) {
        this.connectionManager = cm;
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        // Both conditions must agree: a broadcast without the no-connectivity extra still counts
        // as a loss if the active network is not connected.
        boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
        boolean connected = connectionManager.isActiveNetworkConnected();
        
        if (!noConnectivity && connected) {
           performOnlineCheck();
        } else {
            disconnected = true;
            // Any exception while stopping a running check is logged and ignored, so listeners are
            // still notified below.
            try {
                if (octThread.isAlive()) {
                    octThread.interrupt();
                }
            } catch (Exception ex) {
                Log.d(TAG, "Exc interrupting OnlineCheckThread: " + ex.getMessage());
            }
            notifyListeners(ConnectionStatus.DISCONNECTED);
        }
    }
    
    private void performOnlineCheck() {
        disconnected = false;
        try {
            // At most one check runs at a time; a request while a thread is alive only clears the
            // flag and lets that thread's result be used.
            if ((octThread == null) || (!octThread.isAlive())) {
                octThread = new OnlineCheckThread("OnlineCheckThread # " + threadNum.getAndIncrement(), octHandler);
                octThread.start();
            }
        } catch (Exception ex) {
            Log.d(TAG, "Exc starting new OnlineCheckThread: " + ex.getMessage());
        }
    }
    
    /**
     * Method to allow other classes to request Online Check.
     */
    public void initiateOnlineCheck() {
        performOnlineCheck();
    }
    
    @Override
    public void onOnlineChecked(boolean online) {
        Log.d(TAG, "onOnlineChecked: result = " + online + ", disconnected = " + disconnected);
        
        ConnectionStatus status = online ? ConnectionStatus.ONLINE : ConnectionStatus.OFFLINE;
        // Example: online is true but a loss broadcast arrived while the check ran, so
        // disconnected is true and DISCONNECTED is sent instead of ONLINE.
        notifyListeners(disconnected ? ConnectionStatus.DISCONNECTED : status);
    }  
    
    /**
     * Notifies registered listeners of connectivity change.
     * @param status Connection status.
     */
    private void notifyListeners(ConnectionStatus status) {
        Log.i(TAG, "Connection status changed to " + status.name());
        
        Collection<ConnectionChangeListener> currentListeners;
        // Listeners are copied under the lock and called outside it, so a callback may add or
        // remove listeners without changing the list being iterated.
        synchronized (listeners) {
            currentListeners = new ArrayList<ConnectionChangeListener>(listeners);
        }
        for (ConnectionChangeListener listener : currentListeners) {
            if (listener != null) {
                switch (status) {
                    case DISCONNECTED: 
                    	listener.onConnectionGone();
                    	break;
                    case ONLINE: 
                    	listener.onConnectionActiveAndOnline();
                    	break;
                    case OFFLINE: 
                    	listener.onConnectionActiveAndOffline();
                    	break;
                    default: break;
                }
            }
        }
    }
    
    /**
     * Add connection change listener.
     * 
     * @param listener to add.
     */
    public void addListener(ConnectionChangeListener listener) {
        if (listener == null) {
            return;
        }
        synchronized (listeners) {
            // Duplicates are skipped, so a listener added twice is still called once per change.
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }
    
    /**
     * Remove listener.
     * @param listener to remove.
     * @return true if not null and removed.
     */
    public boolean removeListener(ConnectionChangeListener listener) {
        if (listener == null) {
            return false;
        }
        synchronized (listeners) {
            return listeners.remove(listener);
        }
    }
    
}
