package brilelio.fishfinder;

public class SonarPacketInfo {
    public int IsMetricUnit;
    public int IsCelsiusUnit;
    /**
     * The shown code does not set these fields, so their units are not fixed here.
     */
    public float water_depth;
    public float water_depth_origional_reading;
    public int depth_reading_state;
    public float temperature;
}
