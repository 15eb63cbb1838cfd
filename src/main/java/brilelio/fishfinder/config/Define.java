/*
 * Shared numeric codes for event kinds, device button keys, task IDs and result values, read by
 * other parts of the app.
 */
package brilelio.fishfinder.config;

public class Define
{
	// Event state
	public static short EVENT_CLICK = 1;
	public static short EVENT_TOUCH = 2;
	
	// Device key code
	public static short BTN_UP = 38;		
	public static short BTN_DOWN = 40;		
	public static short BTN_LEFT = 37;		
	public static short BTN_RIGHT = 39;	
	public static short BTN_ZOOM = 13;	
	public static short BTN_ESC = 27;		
	public static short BTN_MENU = 113;
	public static short BTN_PLAY = 114;
	
	// Task ID
	public static int TASK_SLAVE = 3;
	public static int TASK_MASTER = 2;
	public static int TASK_MAIN = 1;
	public static int TASK_STATEMENT = 4;
	
	// result
	public static int RET_NOWIFI = 17;
    public static int RET_NORMAL = 16;
    public static int RET_MASTER = 18;
    public static int RET_STATEMENT_AGREE = 19;
}
