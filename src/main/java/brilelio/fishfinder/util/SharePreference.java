/*
 * A lazily created singleton that wraps one private SharedPreferences file named SN_Info and one
 * shared editor, with typed getters and setters. initShare must be called with a non-null Context
 * before any get or set, since sp and editor stay null until then; once sp exists, later initShare
 * calls return at once.
 */
package brilelio.fishfinder.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharePreference 
{
	private static SharePreference instance = null;	
	private static SharedPreferences.Editor editor;
	private static SharedPreferences sp;
	public static final String MAC_ADDR_KEY = "mac_addr";
	public static final String AUTH_USER_KEY = "auth_user";

	public static boolean isGoogle = false;
	
	public static SharePreference getOb()
	{
		if (instance == null)
		{
			instance = new SharePreference();			
		}

		return instance;
	}
	
	public void initShare(Context context)
	{
		// A null context leaves sp unset, so the next get or set throws NullPointerException.
		if (context == null || sp != null)
		{
			return;
		}
		
		sp = context.getSharedPreferences("SN_Info", Context.MODE_PRIVATE);
		editor = sp.edit();
	}
	
	public void setStringConfig(String key, String value) 
	{
	        // commit writes to storage synchronously before returning, so each setter blocks until
	        // the value is saved.
	        editor.putString(key, value);
	        editor.commit();	      
	}
	
	/**
	 * The second argument is the default returned when the key has no stored value.
	 */
	public  String getStringConfig(String key, String value) 
	{
		return sp.getString(key, value);		
	}
	
	public  void setIntConfig(String key, int value) 
	{
	        editor.putInt(key, value);
	        editor.commit();	      
	}
	
	public  long getLongConfig(String key, long value) 
	{
		return sp.getLong(key, value);		
	}
	
	public  void setLongConfig(String key, long value) 
	{
	       editor.putLong(key, value);
	       editor.commit();	      
	}
	
	public  int getIntConfig(String key, int value) 
	{
		return sp.getInt(key, value);		
	}
	
	public  void setFloatConfig(String key, float value) 
	{
	       editor.putFloat(key, value);
	       editor.commit();	      
	}
}
