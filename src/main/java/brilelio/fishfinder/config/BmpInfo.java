/*
 * Hands itself to the native NDKLoadBmp call with a resource ID and target size, then decodes
 * m_buf up to m_bufSize into a Bitmap. The no-argument getBitmap decodes whatever the last Load
 * left in these fields.
 */
package brilelio.fishfinder.config;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BmpInfo
{
    public byte[] m_buf;
    public int m_bufSize;
    
    public void Load(int resID, int width, int height)
    {
    	JNICall.NDKLoadBmp(this, resID, width, height);
    }
    
    public Bitmap getBitmap()
    {
    	return BitmapFactory.decodeByteArray(m_buf, 0, m_bufSize);
    }
       
    public Bitmap getBitmap(int resID, int width, int height)
    {
    	Load(resID, width, height);
    	return BitmapFactory.decodeByteArray(m_buf, 0, m_bufSize);
    }
}
