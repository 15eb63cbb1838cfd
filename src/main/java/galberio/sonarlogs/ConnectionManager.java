/*
 * Wraps the system ConnectivityManager for the network queries the receiver needs, and owns the
 * ConnectionBroadcastReceiver. The constructor registers that receiver for connectivity-change
 * broadcasts, and shutDown unregisters it. Listener and online-check calls are forwarded to the
 * receiver.
 */
package galberio.sonarlogs;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectionManager implements IConnectionManager {
    
    private Context context;
    private ConnectionBroadcastReceiver receiver;
    private ConnectivityManager realConnectivityManager;
    
    /**
     * Constructor.
     * 
     * @param context application context
     */
    public ConnectionManager(Context context) {
        this.context = context;
        realConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        receiver = new ConnectionBroadcastReceiver(this);
        // Registration uses the application context rather than the passed context, and shutDown
        // unregisters from that same context.
        context.getApplicationContext().registerReceiver(receiver, filter);
    }
    
    public void shutDown() {
    	context.getApplicationContext().unregisterReceiver(receiver);
    }

    @Override
    public boolean isActiveNetworkConnected() {
        NetworkInfo info = realConnectivityManager.getActiveNetworkInfo();
        // No active network yields false rather than an exception.
        return info != null ? info.isConnected() : false;
    }
    
    @Override
    public boolean isActiveNetworkAvailable() {
        NetworkInfo info = realConnectivityManager.getActiveNetworkInfo(); 
        // Unlike isActiveNetworkConnected, a network that is still connecting counts as available.
        return info != null ? info.isConnectedOrConnecting() : false;
    }
    
    @Override
    public boolean isAnyNetworkConnected() {
        NetworkInfo[] nets = realConnectivityManager.getAllNetworkInfo();
        for (int i = 0; i < nets.length; i++) {
            if (nets[i].isConnected()) {
                return true;
            }
        }
        return false;
    }
    
    @Override
    public int getActiveConnectionType() {
        NetworkInfo info = realConnectivityManager.getActiveNetworkInfo();
        // -1 means there is no active network; otherwise the value is the type reported by
        // NetworkInfo.
        return info != null ? info.getType() : -1;
    }

	@Override
	public void addConnectionChangeListener(ConnectionBroadcastReceiver.ConnectionChangeListener listener) {
		receiver.addListener(listener);
	}
	
	@Override
	public void removeConnectionChangeListener(ConnectionBroadcastReceiver.ConnectionChangeListener listener) {
		receiver.removeListener(listener);
	}
	
	@Override
	public void startOnlineCheck() {
		receiver.initiateOnlineCheck();
	}
    
}
