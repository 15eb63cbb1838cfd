package galberio.sonarlogs;

/**
 * Connection Manager Interface.
 */
public interface IConnectionManager {
    
    /**
     * Enquires real Connectivity Manager.
     * @return Whether active network is connected.
     */
    public boolean isActiveNetworkConnected();
    
    /**
     * Enquires real Connectivity Manager.
     * @return Whether active network is connected or connecting.
     */
    public boolean isActiveNetworkAvailable();
    
    /**
     * Enquires real Connectivity Manager.
     * @return Whether ANY network is connected.
     */
    public boolean isAnyNetworkConnected();
    
    /**
     * Enquires real Connectivity Manager.
     * @return Active Connection type - if exists.
     */
    public int getActiveConnectionType();
    
    /**
     * Add Connection Change Listener.
     * 
     * @param listener to add.
     */
    public void addConnectionChangeListener(ConnectionBroadcastReceiver.ConnectionChangeListener listener);
    
    /**
     * Remove Connection Change Listener.
     * 
     * @param listener to remove.
     */
    public void removeConnectionChangeListener(ConnectionBroadcastReceiver.ConnectionChangeListener listener);
    
    /**
     * Begins online check.
     */
    public void startOnlineCheck();
}
