package galberio.sonarlogs;

import android.content.Context;
import android.graphics.Point;
import android.location.Location;
import android.util.Log;
import android.util.Pair;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import galberio.NativeObject;
import galberio.NavGeoPoint;

public class NavSonarLogHandler extends NativeObject implements ConnectionBroadcastReceiver.ConnectionChangeListener {

	public static final int SONAR_MODE_ANONYMOUS = 0;
	public static final int SONAR_MODE_USER = 1;

	public static final double UNDEFINED_TEMPERATURE = -273.15;

	private static final String TAG = NavSonarLogHandler.class.getSimpleName();

	/**
	 * The format to send date in Simple String.
	 */
	public static final String ISO8601_UTC_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss'Z'";
	
	
	private static NavSonarLogHandler instance;
	private static ConnectionManager connectionManager;
	
	/**
	 * Singleton way to create NavSonarLogHandler
	 * @param context Android context
	 * @param workingPath dir to store temporary files
	 * @return NavSonarLogHandler instance
	 */
	public static NavSonarLogHandler getInstance(Context context, String workingPath) {
		if(instance == null) {
			instance = new NavSonarLogHandler(context, workingPath);
		}
		return instance;
	}

	private NavSonarLogHandler(Context context,  String workingPath) {
		Log.d(TAG, "NavSonarLogHandler workingPath:" + workingPath);
		this.init(workingPath);
		
		if (connectionManager == null) {
		    connectionManager = new ConnectionManager(context);
		}		
		connectionManager.addConnectionChangeListener(this);
	}
	
	public void shutDown() {
		Log.d(TAG, "shutDown");
		if (connectionManager != null) {
            connectionManager.shutDown();
        }
	}
	
	/**
	 * Configures for upload
	 * @param config SonarLogUploadConfig class containing all needed parameters
	 * @return true if success
	 */
	public boolean configureUpload(SonarLogUploadConfig config) {
		return this.configureForSonarLogsUpload(config.serverAddress,
				config.loginToken, config.appToken);
	}

	public void setOffset(float altitude, int currentDegree) {
		this.setSonarLogsOffset(altitude, currentDegree);
	}

	@Override
	protected void free() {
		this.abort();
	}
	
	/**
	 * Adds a track point at the location specified.
	 * @param location Point to add
	 * @param depthInMeters water depth in meters
     * @param temperatureInCelsius temperature of the water in degree Celsius.
	 * @param date when the point is detected
	 * @return true if the point was added
	 */
	public boolean addPoint(NavGeoPoint location, double depthInMeters, double temperatureInCelsius, Date date) {
		boolean isValid = false;
		try {
			SimpleDateFormat format = new SimpleDateFormat(ISO8601_UTC_DATE_FORMAT, Locale.US);
			// The format ends in 'Z', so the time is written in UTC.
			format.setTimeZone(TimeZone.getTimeZone("UTC"));
			String dateStr = format.format(date);
			isValid = this.addPoint(location, depthInMeters, dateStr);
			boolean temperatureSaved = isValid && temperatureInCelsius != UNDEFINED_TEMPERATURE
					? this.addPointInfo(PointField.WATER_TEMP_C, temperatureInCelsius) : false;
			if(isValid && !temperatureSaved) {
				Log.w(TAG, "Point is added but water temperature is not saved!");
			}
			if(!isValid) {
				Log.w(TAG, String.format("Point (%.3f, %.3f) not added", location.getX(), location.getY()));
			}
		}
		catch (Exception e) {
			Log.e(TAG, "Error adding point: " + e.getMessage(), e);
		}
		return isValid;
	}
	
	public void doUpload() {
		int modeId = SONAR_MODE_ANONYMOUS;
		Log.d(TAG, "doUpload - " + (modeId == SONAR_MODE_USER ? "user mode" : "anonymous"));
		uploadSonarLogs(modeId);
	}

	// ConnectionChangeListener methods
	@Override
	public void onConnectionActiveAndOnline() {
		Log.d(TAG, "onConnectionActiveAndOnline");
		doUpload();
	}
	
	@Override
	public void onConnectionActiveAndOffline() {
		Log.d(TAG, "onConnectionActiveAndOffline");
	}
	
	@Override
	public void onConnectionGone() {
		Log.d(TAG, "onConnectionGone");
	}	

	public Point latLongToMm(Location location) {
		int[] coords = latLongToMm(location.getLatitude(), location.getLongitude());
		return new Point(coords[0], coords[1]);
	}

	private native void init(String workingPath);

	private native void abort();

	/**
	 * Convert latitude and longitude into local coordinates
	 * @param latitude Latitude in degrees
	 * @param longitude Longitude in degrees
	 * @return Local coordinates
	 */
	private native int[] latLongToMm(double latitude, double longitude);
	
	/**
	 * Adds a track point at the location specified.
	 * @param location - Point to add
	 * @param depth - Depth to add
	 * @param date - Date to add ("yyyy-MM-dd'T'HH:mm:ss'Z'")
	 * @return true if successful
	 */
	private native boolean addPoint(NavGeoPoint location, double depth, String date);
	
	/**
	 * Configure and validate config for upload to SONARLOGS server
	 * @param serverAddress server base address
	 * @param loginToken login token
	 * @param appToken app token
	 * @return true if success, otherwise - param is not valid
	 */
	private native boolean configureForSonarLogsUpload(String serverAddress, String loginToken, String appToken);

	/**
     * Sets offsets in Altitude and Compass angle
     * @param altitude 
     * @param currentDegree 
     */
	private native void setSonarLogsOffset(float altitude, int currentDegree);

	/**
	 * Uploads tracks if available to SONARLOGS server
	 * @param flag 0 - can be uploaded anonymously, 1 - can be uploaded if user has logged in
	 * @return true if success, otherwise - no tracks to upload
	 */
	public native boolean uploadSonarLogs(int flag);

	/**
	 * Add a TrackInfo entry for the track
	 * @param key and info to add
	 * @return true if success, otherwise no key
	 */
	private native boolean addTracksInfo(int key, int info);
	
	/**
	 * Add a TrackInfo entry for the track
	 * @param key and info to add
	 * @return true if success, otherwise no key
	 */
	private native boolean addTracksInfo(int key, double info);
	
	/**
	 * Add a TrackInfo entry for the track
	 * @param key and info to add
	 * @return true if success, otherwise no key
	 */
	private native boolean addTracksInfo(int key, String info);
	
	/**
	 * Wraps up the TrackInfo entries previously added, and prepares them for storage.
	 * @return true if success, otherwise store not found
	 */
	private native boolean setTracksInfo();

	/**
	 * Add a PointInfo entry for the point.
	 * @param key and info
	 * @return if the operation is successful
	 */
	private native boolean addPointInfo(int key, int info);
	
	/**
	 * Add a PointInfo entry for the point.
	 * @param key and info
	 * @return if the operation is successful
	 */
	private native boolean addPointInfo(int key, double info);
	
	/**
	 * Add a PointInfo entry for the point.
	 * @param key and info
	 * @return if the operation is successful
	 */
	private native boolean addPointInfo(int key, String info);
	
	/**
	 * @return if there is a track present
	 */
	public native boolean isTrackPresent();

	public void addTrackInfos(List<Pair<Integer, String>> tiList) {
		for(int i = 0; i < tiList.size(); i++) {
			boolean res = addTracksInfo(tiList.get(i).first, tiList.get(i).second.toString());
			if(!res) {
				Log.e(TAG, "Failed to add " + TrackField.getByValue(tiList.get(i).first).toString() + ": " + tiList.get(i).second.toString());
			}
		}
		boolean res = setTracksInfo();
		if (!res) {
			Log.e(TAG, "Failed to add Track Info");
		}
	}
}
