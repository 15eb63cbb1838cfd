/*
 * Integer codes 0 to 9 for point fields such as temperatures in Celsius or Fahrenheit, speeds,
 * directions and GPS quality; INVALID_POINT_FIELD is one past the last real field.
 */
package galberio.sonarlogs;

public class PointField {
    public static final int WATER_TEMP_C = 0;
    public static final int WATER_TEMP_F = 1;
    public static final int AIR_TEMP_C = 2;
    public static final int AIR_TEMP_F = 3;
    public static final int SOG_KN = 4;
    public static final int WATER_SPEED = 5;
    public static final int WATER_DIR = 6;
    public static final int WIND_SPEED = 7;
    public static final int WIND_DIR = 8;
    public static final int GPS_QUALITY = 9;
    public static final int INVALID_POINT_FIELD = 10;
}
