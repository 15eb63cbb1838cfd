/*
 * Collects sonar depth and water temperature at each GPS fix and feeds them to the shared
 * NavSonarLogHandler for logging and upload. The static init must run first: it prepares the
 * storage directory, creates the handler, configures upload and starts one upload attempt. An
 * instance then listens for GPS updates between onStartSonarLogCollection and
 * onStopSonarLogCollection. It asks for location permission when needed and continues from
 * onRequestPermissionsResult. Most entry points return at once when the native library flag on
 * FishFinderApp is false.
 */
package galberio.sonarlogs;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import brilelio.fishfinder.FishFinderApp;
import brilelio.fishfinder.MainActivity;
import brilelio.fishfinder.SonarPacketInfo;
import brilelio.fishfinder.config.JNICall;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import galberio.NavGeoPoint;

public class NavSonarLogController implements LocationListener {
	private static final String TAG = NavSonarLogController.class.getSimpleName();
	
	public static final int GPS_PERMISSION_REQUEST_CODE = 900;
	public static final double METERS_IN_FOOT = 0.3048;
	
	private LocationManager locationManager;
    private final MainActivity activity;
	
    private static final String BRAND_PRODUCER = "Vexilar";

	// SERVER PARAMS
	private static final String SONARLOGS_SERVER_URL = "https://store.navionics.com";
	private static final String SONARLOGS_LOGIN_TOKEN = "";	
	private static final String SONARLOGS_APP_VERSION = "3.0";
	private static final String SONARLOGS_APP_TOKEN = "YOUR_SONARLOGS_APP_TOKEN";

	/**
	 * Set by init and used by every instance and static method afterwards, so init must have
	 * succeeded before collection starts.
	 */
	static NavSonarLogHandler handler;
	/**
	 * Read and set only by canShowPopUp.
	 */
	static boolean isAlreadyShown;

	public static File getDiskCacheDir(Context context) {
		// The files directory is preferred; the cache directory is used only when it is null.
		File cacheDir = context.getFilesDir();
		if(cacheDir == null) {
			cacheDir = context.getCacheDir();
		}
		Log.d(TAG, "getDiskCacheDir: " + cacheDir.getName());
		return cacheDir;
	}

	public static void init(Context context) {
		File storagePath = getDiskCacheDir(context);
		// mkdir creates only the last path element, and the check is repeated so that a failed
		// create stops init before the handler is made.
		if (!storagePath.exists() || !storagePath.isDirectory()) {
            storagePath.mkdir();
            if (!storagePath.exists() || !storagePath.isDirectory()) {
                Log.e(TAG, "Cannot create dir: " + storagePath.getName());
                return;
            }
        }
		Log.d(TAG, "Tracks storage path: " + storagePath);

		SonarLogUploadConfig uploadConfig = new SonarLogUploadConfig(SONARLOGS_SERVER_URL + "/", SONARLOGS_LOGIN_TOKEN, SONARLOGS_APP_TOKEN);
		try {
			// The canonical path is given a trailing slash before being passed as the handler's
			// working directory; if it cannot be resolved, the IOException is dropped and the
			// handler stays unset.
			String path = storagePath.getCanonicalPath();
			if(!path.endsWith("/"))
				path += "/";
			
			handler = NavSonarLogHandler.getInstance(context, path);
			handler.configureUpload(uploadConfig);
			handler.doUpload();
		}
		catch (IOException e) {
		}		
	}

	public NavSonarLogController(MainActivity activity) {
		locationManager = (LocationManager)activity.getSystemService(Context.LOCATION_SERVICE);   
		this.activity = activity;
	}
   
    @Override
    public void onLocationChanged(Location location) {
    	if(!FishFinderApp.isNavionicsLibLoaded) {
    		return;
    	}
    	
    	// The handler converts latitude and longitude to local coordinates, which become the
    	// NavGeoPoint stored with the sample.
    	Point mm = handler.latLongToMm(location);
		NavGeoPoint posMeters = new NavGeoPoint(mm.x, mm.y);
		// SONAR DATA
		SonarPacketInfo sonarPacket = new SonarPacketInfo();
		// A point is stored only when the native call returns 0 and fills the sonar packet; any
		// other result skips this fix.
		if (0 == JNICall.NDKGetSonarPacket(sonarPacket)) {
			double depth = sonarPacket.water_depth_origional_reading;
			// A depth not reported in metric units is taken as feet and converted, e.g. 10 ft
			// becomes 3.048 m.
			if(sonarPacket.IsMetricUnit != 1) {
				depth *= METERS_IN_FOOT;
			}
			
			double waterTemperature = sonarPacket.temperature;
			if(sonarPacket.IsCelsiusUnit != 1) {
				// A temperature not in Celsius is treated as Fahrenheit, e.g. 68 becomes (68 - 32)
				// / 1.8 = 20 degrees.
				waterTemperature = (waterTemperature - 32) / 1.8;
			}
			
			Date date = new Date(location.getTime());
			boolean res = handler.addPoint(posMeters, depth, waterTemperature, date);

			Log.i(TAG, "Adding depth:" + depth + " waterTemperature:" + waterTemperature);
			if(res) {
				Log.i(TAG, "Add point success");
			}
			else {
				Log.i(TAG, "Add point not success");
			}
		}
    }
    
    @Override
    public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}
	
   public static String getDeviceType() {
	   if(!FishFinderApp.isNavionicsLibLoaded) {
			return "";
		}
		
		String type = "Unknown";
		// Codes 0 to 3 map to fixed names; any other value gives "T-BOX".
		switch (JNICall.NDKServerGetDeviceType()) {
			case 0 : type = "Unknown"; break;
			case 1 : type = "TPod";    break;
			case 2 : type = "TBox";    break;
			case 3 : type = "T200";    break;
			default: type = "T-BOX";   break;
		}
		return type;
   }
   
	public void onStartSonarLogCollection(MainActivity activity) {
		if(!FishFinderApp.isNavionicsLibLoaded) {
			return;
		}

		// start location collection
		try {
			// With GPS off, no updates are requested, but the track info below is still added.
			boolean gpsOn = locationManager.isProviderEnabled (LocationManager.GPS_PROVIDER);
			if (gpsOn) {
				boolean fineLocationAccessPermissionGranted = ContextCompat.checkSelfPermission(activity,
						Manifest.permission.ACCESS_FINE_LOCATION)
						== PackageManager.PERMISSION_GRANTED;
				boolean coarseLocationAccessPermissionGranted = ContextCompat.checkSelfPermission(activity,
						Manifest.permission.ACCESS_COARSE_LOCATION)
						== PackageManager.PERMISSION_GRANTED;

				// Updates are requested when either fine or coarse permission is held. When both
				// are missing, only fine is requested, and the method returns before adding track
				// info so that onRequestPermissionsResult can repeat the start.
				if(!fineLocationAccessPermissionGranted && !coarseLocationAccessPermissionGranted) {
					// we need to check and we need to request
					ActivityCompat.requestPermissions(activity,
							new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
							GPS_PERMISSION_REQUEST_CODE);

					return;
				}
				else {
					// ok, go and request periodic location updates
					locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 10, this);
				}
			}
		}
		catch (Exception e) {
		    // Any failure here, such as a missing GPS provider, ends the start before track info
		    // is added.
		    Log.e(TAG, "Cannot find GPS Provider:" + e.toString(), e);
		    return;
		}

		// Sonar model, brand and phone model are sent as track info keyed by TrackField values,
		// then committed by the handler.
		List<Pair<Integer, String>> tiList = new ArrayList<Pair<Integer, String>>();
		String gpsModel = Build.MODEL;
		tiList.add(new Pair<Integer, String>(TrackField.SONAR_MODEL.getValue(), getDeviceType()));
		tiList.add(new Pair<Integer, String>(TrackField.BRAND_PRODUCER.getValue(), BRAND_PRODUCER));
		tiList.add(new Pair<Integer, String>(TrackField.GPS_MODEL.getValue(), gpsModel));
		handler.addTrackInfos(tiList);
	}
	
	public void onRequestPermissionsResult(int requestCode,
										   String[] permissions, int[] grantResults) {
		// Only the fine location permission is checked here, so a grant of coarse permission alone
		// shows the GPS alert.
		if(requestCode == GPS_PERMISSION_REQUEST_CODE) {
			// if we reached this, then either we got the permission or we didn't (and so we can show the notification again)
			boolean fineLocationAccessPermissionGranted = ContextCompat.checkSelfPermission(activity,
					Manifest.permission.ACCESS_FINE_LOCATION)
					== PackageManager.PERMISSION_GRANTED;

			if(!fineLocationAccessPermissionGranted) {
				// ok, user didn't grant us the permission, so we need to show pop-up.
				activity.showGPSAlert();
			}
			else {
				// granted now: request the location updates and add the track info that the start
				// skipped
				onStartSonarLogCollection(activity);
			}
		}
	}

	public void onStopSonarLogCollection() {
		if(!FishFinderApp.isNavionicsLibLoaded) {
			return;
		}

		// stop location collection
		if(locationManager != null) {
			// Removes this listener from GPS updates; the handler and its connectivity receiver
			// stay registered until shutDown.
			locationManager.removeUpdates(this);
		}
	}
	
	public static void shutDown() {
		if(!FishFinderApp.isNavionicsLibLoaded) {
			return;
		}
		
		// The connectivity receiver is unregistered before finalize is called on the handler.
		handler.shutDown();
		handler.finalize();
	}

	public static boolean isGPSOff(Context context) {
		if(!FishFinderApp.isNavionicsLibLoaded) {
			return false;
		}
		
		try {
			LocationManager locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
			// Returns true only when the GPS provider is reported disabled; a lookup failure is
			// logged and counts as not off.
			boolean isOn = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
			
			if(!isOn) {
				return true;
			}
		}
		catch (Exception e) {
		    Log.e(TAG, "Cannot find GPS Provider:" + e.toString(), e);
		}
		return false;
	}
	
	/**
	 * Synchronized so that exactly one caller ever gets true, the first one after the library is
	 * loaded; later calls get false.
	 */
	public static synchronized boolean canShowPopUp() {
		if(!FishFinderApp.isNavionicsLibLoaded) {
			return false;
		}
		
		if(!isAlreadyShown) {
			isAlreadyShown = true;
			return true;
		}
		return false;
	}
}
