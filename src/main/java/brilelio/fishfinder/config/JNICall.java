/*
 * Declares the Java side of the native fishfinder library as static native methods: rendering into
 * a Bitmap, forwarding touch, click and key input, starting, monitoring and stopping the network
 * server, master and slave device pairing, sonar gain, temperature and packet access, and app
 * settings such as language and data path. The static block loads the library when the class is
 * initialized, so the first native call from any class triggers the load. The meaning of the int
 * codes these methods return is defined in native code.
 */
package brilelio.fishfinder.config;

import android.graphics.Bitmap;
import android.util.Log;

import brilelio.fishfinder.SonarPacketInfo;

public class JNICall
{
	static
	{
		try
		{
			// A load failure is logged, so the class still loads and the first native call then
			// throws UnsatisfiedLinkError.
			System.loadLibrary("fishfinder");
		}
		catch (UnsatisfiedLinkError e)
		{
			Log.e("JNICall", "Cannot load the fishfinder library", e);
		}
	}
	
	// Show bitmap by render view
	public static native int NDKRenderView(Bitmap bmp, long animationInt);	
	// Send event when touch or click
	public static native int NDKSendEvent(int type, float x, float y);	
	public static native void NDKSetIPAddress(String strIP);
	public static native void NDKSetMacAddress(byte[] addr);
	/**
	 * BmpInfo.Load passes its own instance here and does not read the boolean result, so
	 * BmpInfo.getBitmap decodes m_buf and m_bufSize whatever this call returns.
	 */
	public static native boolean NDKLoadBmp(BmpInfo bmpInfo, int resID, int width, int height);
	public static native void NDKSetDemoData(byte[] buf);
	
	public static native String  NDKGetDeviceSN();
	
	public static native int NDKServerDetect();
	public static native int NDKServerKey(int key);
	/**
	 * Begin and moved take a point count plus two coordinate pairs, so a two-finger gesture fits
	 * in one call; ended and cancelled take only the count.
	 */
	public static native int NDKServerTouchBegin(int count, float x1, float y1, float x2, float y2);
	public static native int NDKServerTouchEnded(int count);
	public static native int NDKServerTouchMoved(int count, float x1, float y1, float x2, float y2);
	public static native void NDKServerTouchCancelled(int count);
	public static native int NDKServerUpdatePacket();
	public static native int NDKServerSetViewMode(int mode, int vlcount, int zoom);
	public static native void NDKServerStart();
	/**
	 * This flag, like bValid in NDKSetShareTracks, is passed as an int rather than a boolean.
	 */
	public static native void NDKServerSetWifiState(int bValid);
	public static native int NDKServerGetDevicePowerState();
	public static native int NDKServerGetDeviceType();
	public static native int NDKServerNetworkMonitor();
	public static native int NDKServerCheckPacketFromWiFi();
	public static native int NDKServerStopNetworkTask();
	
	public static native int NDKIsSlaveMode();
	public static native int NDKIsMasterDevice();
	public static native int NDKWifiIsValid();
	public static native int NDKSetMasterDevice(byte[] psn, byte[] mac);
	
	public static native int NDKLoad(int nFishIcon);
	public static native int NDKUnload(int nRet);
	
	public static native int NDKGetFrequencyWorkMode();
	public static native int NDKGetSonarPacket(SonarPacketInfo info);
	public static native int NDKSetSonarGain(int value);
	public static native int NDKGetSonarGain();
	public static native int NDKSetTemperatureCompensation(int value);
	public static native int NDKGetTemperatureCompensation();
	public static native int NDKServerGetZoomState();
	
	public static native int NDKGetTransparency();
	public static native int NDKGetScreenUpdateSeconds();
	public static native int NDKGetShareTracks();
	public static native int NDKSetShareTracks(int bValid);
	public static native void NDKSetDataPath(String inPath);
	public static native int NDKSonarGetLanguage();
	public static native int NDKSonarSetLanguage(int nLang);
	
	public static native int NDKMenuOption(int nOption, int x, int y);
	
	public static native int NDKServerGetLockState();	
	public static native int NDKSetViewMode(int nScreenIdex, int nVLCount, int bZoomEdit);
	public static native int NDKIsMasterConfig();
}
