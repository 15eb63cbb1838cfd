package brilelio.fishfinder;

public class SonarPacketInfo {
    public int IsMetricUnit;
    public int IsCelsiusUnit;
    /**
     * Filled by JNICall.NDKGetSonarPacket: depth in metres or feet as IsMetricUnit says, temperature
     * in Celsius or Fahrenheit as IsCelsiusUnit says.
     */
    public float water_depth;
    public float water_depth_origional_reading;
    public int depth_reading_state;
    public float temperature;
}
