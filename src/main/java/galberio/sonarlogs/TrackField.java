/*
 * Enum of track fields, each pairing a numeric code with a display name that toString returns;
 * getByValue maps a code back to its constant and falls back to UNKNOWN.
 */
package galberio.sonarlogs;

import android.util.Log;

public enum TrackField {
    UNKNOWN(-1, ""),
    PLOTTER_MODEL(0, "Plotter model"),
    SONAR_MODEL(1, "Sonar model"),
    SONAR_OFFSET_METER(2, "Sonar offset meter"),
    SONAR_FREQUENCY_KHZ(3, "Sonar frequency khz"),
    SONAR_APERTURE_DEG(4, "Sonar aperture deg"),
    PLOTTER_SW_VERSION(5, "Plotter sw version"),
    GPS_MODEL(6, "Gps model"),
    BRAND_PRODUCER(7, "Brand producer"),
    INVALID_TRACK_FIELD(8, "Invalid track field");
    
    private int value;
	private String fieldName;

    TrackField(int value, String fieldName) {
       this.value = value;
    	this.fieldName = fieldName;
    }
    public int getValue() {
    	return value;
    }
    public String toString() {
    	return fieldName;
    }
    public static TrackField getByValue(int value) {
    	TrackField[] t = TrackField.class.getEnumConstants();
    	// Fast path: the constant at this ordinal usually carries the same value
    	if (value < t.length && value >= 0 && t[value].value == value) {
    		return t[value];
    	}
    	else {
    	    // Codes sit one below ordinals because UNKNOWN comes first; for example, getByValue(3)
    	    // checks t[3], SONAR_OFFSET_METER with value 2, so this scan returns
    	    // SONAR_FREQUENCY_KHZ.
    	    for (TrackField trackField : t) {
    	    	if (trackField.value == value) {
    	    		return trackField;
    	    	}
    	    }
    	    // Reached only for codes outside -1 to 8; -1 itself matches UNKNOWN in the scan
    	    // without logging.
    	    Log.e(TrackField.class.getSimpleName(), "No enum with value "+value);
    	    return UNKNOWN;
    	}
    }
}
