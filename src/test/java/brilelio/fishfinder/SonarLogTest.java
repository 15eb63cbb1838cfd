/*
 * A Robolectric test of sonar logging while the app is in device mode. The log handler is built
 * once per JVM, so the class has one test that walks the whole sequence. The helpers read
 * track.txt from the app's files dir, filter its lines by kind once the sonar screen has settled,
 * and count upload attempts in the handler's log tag. The test covers a denied GPS permission, a
 * granted one, the point and info lines written for a fix, an upload retry when the app goes
 * online, and the GPS-off alert, which is not opened a second time.
 */
package brilelio.fishfinder;

import static brilelio.fishfinder.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.widget.PopupWindow;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;

import brilelio.fishfinder.config.JNICall;
import galberio.sonarlogs.ConnectionBroadcastReceiver;
import galberio.sonarlogs.GPSAlertView;
import galberio.sonarlogs.NavSonarLogController;

/**
 * Job 17: sonar logs in device mode. The app makes its sonar-log handler once per JVM, with the
 * files dir of the first test's application, so this class keeps to one test.
 */
@RunWith(RobolectricTestRunner.class)
public class SonarLogTest {

    /**
     * This is the equatorial radius in metres, used to work out the expected spherical Mercator
     * coordinates of the point line.
     */
    private static final double EARTH_R = 6378137.0;

    private static List<String> track() throws Exception {
        File file = new File(app().getFilesDir(), "track.txt");
        // A missing file reads as an empty list, so checks made before anything is written still
        // pass.
        return file.exists() ? Files.readAllLines(file.toPath()) : Collections.emptyList();
    }

    /** The track's lines of one kind ("T", "P" or "I"), once the sonar screen's load thread is done. */
    private static List<String> lines(MainActivity activity, String kind) throws Exception {
        settle(activity);
        return track().stream().filter(l -> l.startsWith(kind + " ")).collect(Collectors.toList());
    }

    private static long uploads() {
        // Only log entries with exactly this message count as upload attempts.
        return ShadowLog.getLogsForTag("NavSonarLogHandler").stream()
                .filter(l -> l.msg.equals("doUpload - anonymous")).count();
    }

    private static ConnectionBroadcastReceiver connectionReceiver() {
        for (ShadowApplication.Wrapper w : shadowOf(app()).getRegisteredReceivers()) {
            BroadcastReceiver receiver = w.getBroadcastReceiver();
            if (receiver instanceof ConnectionBroadcastReceiver) {
                return (ConnectionBroadcastReceiver) receiver;
            }
        }
        // The test fails at once if the handler never registered its connection receiver.
        throw new AssertionError("no ConnectionBroadcastReceiver registered");
    }

    @Test
    public void deviceModeRecordsTheTrackAndRetriesUploads() throws Exception {
        // One upload attempt has already been logged before the sonar screen is built.
        assertEquals(1, uploads());
        phone(MAC);
        // The demo line's values 5.0 and 18.0 appear later as the point line's fourth field and
        // the info line's third.
        demoData("5.0 18.0 7\n");
        JNICall.NDKMenuOption(SonarMenu.FF788_MenuOptionSetOption, SonarMenu.FF788_MENU_UNIT, 3);
        Intent intent = new Intent(app(), MainActivity.class).putExtra("mode", 1);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        assertTrue(lines(activity, "T").isEmpty());

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(45.0);
        fix.setLongitude(10.0);
        fix.setTime(1_700_000_000_000L);
        LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        String[] asked = {Manifest.permission.ACCESS_FINE_LOCATION};
        // While the GPS permission is denied, a fix writes no point line, and the GPS alert popup
        // appears.
        activity.onRequestPermissionsResult(NavSonarLogController.GPS_PERMISSION_REQUEST_CODE, asked,
                new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(lm).simulateLocation(fix);
        assertTrue(lines(activity, "P").isEmpty());
        idle();
        assertTrue(popup().getContentView() instanceof GPSAlertView);
        closeAlert();

        locationGranted();
        activity.onRequestPermissionsResult(NavSonarLogController.GPS_PERMISSION_REQUEST_CODE, asked,
                new int[]{PackageManager.PERMISSION_GRANTED});
        // Once the permission is granted, lines of kind T are written whose keys, sorted, are
        // exactly 1, 6 and 7.
        List<String> keys = lines(activity, "T").stream().map(l -> l.split(" ")[1]).sorted().collect(Collectors.toList());
        assertEquals(List.of("1", "6", "7"), keys);

        shadowOf(lm).simulateLocation(fix);
        List<String> points = lines(activity, "P");
        assertEquals(1, points.size());
        String[] p = points.get(0).split(" ");
        // The point is stored as Mercator metres, rounded to whole metres. x = R · toRadians(10) ≈
        // 1113195 and y = R · ln(tan(π/4 + toRadians(45)/2)) ≈ 5.62 million.
        assertEquals(Math.round(EARTH_R * Math.toRadians(10.0)), Double.parseDouble(p[1]), 0.0);
        assertEquals(Math.round(EARTH_R * Math.log(Math.tan(Math.PI / 4 + Math.toRadians(45.0) / 2))),
                Double.parseDouble(p[2]), 0.0);
        assertEquals(5.0, Double.parseDouble(p[3]), 0.001);
        // The time field is the fix time written in ISO-8601 form in UTC, with a Z suffix.
        assertEquals("2023-11-14T22:13:20Z", p[4]);
        String[] info = lines(activity, "I").get(0).split(" ");
        assertEquals("0", info[1]);
        assertEquals(18.0, Double.parseDouble(info[2]), 0.001);
        // The info line comes after the point line, so it is the last line in the file.
        assertEquals("I", track().get(track().size() - 1).split(" ")[0]);

        // Going online starts a fresh upload attempt, which raises the count to 2.
        connectionReceiver().onOnlineChecked(true);
        assertEquals(2, uploads());

        // Turning the GPS provider off shows the GPS alert with the gps_off_error text.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        idle();
        PopupWindow alert = popup();
        assertTrue(alert.getContentView() instanceof GPSAlertView);
        assertEquals(text(R.string.gps_off_error), alertText());
        // Turning the provider back on and then off again leaves the same popup as the latest one,
        // so a second alert is not opened.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        idle();
        assertSame(alert, shadowOf(app()).getLatestPopupWindow());
    }
}
