package brilelio.fishfinder;

import android.content.Context;

/**
 * Holds the application context for the sonar alarms while the sonar screen is open.
 */
public class AlarmService {

    private static Context sContext;

    public static void setContext(Context context) {
        sContext = context;
    }

    public static void onDestroy() {
        sContext = null;
    }
}
