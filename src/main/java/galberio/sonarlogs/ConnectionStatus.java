package galberio.sonarlogs;

/**
 * Enum for the connection status.
 */
public enum ConnectionStatus {
	DISCONNECTED, OFFLINE, ONLINE
}
