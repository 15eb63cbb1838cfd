package galberio;

import android.util.Log;

import java.util.Vector;

/**
 * Geographical point
 */
public class NavGeoPoint extends NativeObject {
	
	private native void initNavGeoPoint(float x, float y);
	private native void initNavGeoPointP(long nativePointer);
	@Override
	protected native void free();
	
	/**
	 * Create the object from its coordinates
	 * @param x X coord
	 * @param y Y coord
	 */
	public NavGeoPoint(float x, float y) {
		initNavGeoPoint(x, y);
	}
	
	/**
	 * Copy constructor
	 * @param p Original object
	 */
	public NavGeoPoint(NavGeoPoint p) {
		this(p.getX(), p.getY());
	}
	
	/**
	 * Create the object from another native object
	 * @param nativePointer NavGeoPoint native pointer
	 */
	public NavGeoPoint(long nativePointer) {
		initNavGeoPointP(nativePointer);
	}
	
	/**
	 * X coord
	 */
	public native float getX();
	
	/**
	 * Y coord
	 */
	public native float getY();
	
	/**
	 * Update coordinates
	 * @param x X coord
	 * @param y Y coord
	 * @return Updated?
	 */
	public native boolean setCoords(float x, float y);
			
	/**
	 * Distance between two points
	 * @param point Another point
	 * @return Distance
	 */
	public native float distanceTo(NavGeoPoint point);
	
	/**
	 * Bearing between two points
	 * @param point Another point
	 * @return Bearing
	 */
	public float bearingTo(NavGeoPoint point) {
		throw new RuntimeException("Not yet implemented");
	}
	
	/**
	 * Returns the point in the given direction and distance
	 * @param length Distance
	 * @return Target point
	 */
	public NavGeoPoint target(float length) {
		throw new RuntimeException("Not yet implemented");
	}
	
	/**
	 * Finds the middle point between two given
	 * @param b Second point
	 * @return Middle point
	 */
	public NavGeoPoint middle(NavGeoPoint b) {
		throw new RuntimeException("Not yet implemented");
	}
	
	/**
	 * Check whether the point is within the polygon
	 * @param polygon Polygon to check
	 * @return Point is inside of the polygon?
	 */
	public boolean isInsidePolygon(Vector<NavGeoPoint> polygon) {
		throw new RuntimeException("Not yet implemented");
	}
	
	/**
	 * Distance multiplication factor (meters to X, Y)
	 * @return Multiplication factor (meters to X, Y)
	 */
	public native float distanceMultiFactor();
	
	/**
	 * Creates points from their pointers
	 * @param pointers Points pointers
	 * @return Points
	 */
	public static Vector<NavGeoPoint> getFromPointer(long[] pointers) {
		int len = pointers.length;
		Vector<NavGeoPoint> result = new Vector<NavGeoPoint>();
		for(int i = 0; i < len; i++) {
			Log.d("NavGeoPoint", "pointer: " + pointers[i]);
			result.add(new NavGeoPoint(pointers[i]));
		}
		return result;
	}
}
