/*
 * Builds and runs the fish finder's settings dialog. The dialog has three tabs of option rows.
 * Each row is a SonarSeekView whose choices are either a string list or a numeric SeekNumItem, and
 * whose current position is read from native code through JNICall.NDKMenuOption. The constructor
 * initialises the native menu, loads units, depth limits and language, then shows the first tab.
 * Each tab click rebuilds the row views from a lazily cached SwitcherItem list, refreshes the
 * depth-dependent rows and disables rows the current mode forbids. Row changes come back through
 * onSeekChanged, which updates dependent rows, relocalises on a language change and forwards the
 * event to an optional outside listener.
 */
package brilelio.fishfinder;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import brilelio.fishfinder.config.JNICall;
import brilelio.fishfinder.util.SharePreference;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Serves as click listener for the three tab labels and as seek listener for every row it builds.
 * currentSeekViews and currentPager always describe the tab last passed to rebuildMenu.
 */
public class SonarMenu implements View.OnClickListener, SonarSeekView.OnSeekChangedListener {
    /**
     * Option ids, passed as the second argument of NDKMenuOption and stored in
     * SwitcherItem.optionsId and SonarSeekView.mOptionsId to tie a row to its setting.
     */
    public static final int FF788_MENU_SENSITIVITY = 0x000;
    public static final int FF788_MENU_DEPTH_RANGE = 0x001;
    public static final int FF788_MENU_DEPTH_UPPER_LIMIT = 0x002;
    public static final int FF788_MENU_DEPTH_LOWER_LIMIT = 0x003;
    public static final int FF788_MENU_FISH_SYMBOLS = 0x004;
    public static final int FF788_MENU_DEPTH_CURSOR = 0x005;
    public static final int FF788_MENU_SIMULATOR = 0x006;
    public static final int FF788_MENU_UNIT = 0x007;
    public static final int FF788_MENU_CONTRAST = 0x008;
    public static final int FF788_MENU_CHART_SPEED = 0x009;
    public static final int FF788_MENU_FISH_ALARM = 0x00a;
    public static final int FF788_MENU_DEPTH_ALARM = 0x00b;
    public static final int FF788_MENU_VOLTAGE_ALARM = 0x00c;
    public static final int FF788_MENU_SONAR_CHART_MODE = 0x00f;
    public static final int FF788_MENU_SURFACE_CLUTTER = 0x010;
    public static final int FF788_MENU_NOISE_REJECTION = 0x011;
    public static final int FF788_MENU_LANGUAGE = 0x012;
    public static final int FF788_MENU_AUTO_SENSITIVITY = 0x013;
    public static final int FF788_MENU_AUTO_DEPTH_RANGE = 0x014;
    public static final int FF788_MENU_BOTTOM_LOCK = 0x015;
    public static final int FF788_MENU_SN = 0x016;
    public static final int FF788_MENU_OPTION_COUNT = 0x018;
    public static final int FF788_MENU_OPTION_TEST = 0x017;
    public static final int FF788_MENU_TRANSPARENCY = 0x00d;
    public static final int FF788_MENU_KEEL_OFFSET = 0x00e;
    /**
     * Ids from 0x064 up get extra handling here: share tracks and temperature offset also go
     * through their own native getters or setters, and the auth row is never read through
     * NDKMenuOption.
     */
    public static final int FF788_MENU_SHARE_TRACKS = 0x064;
    public static final int FF788_MENU_TEMP_OFFSET = 0x065;
    public static final int FF788_MENU_AUTH = 0x066;
    /**
     * Command codes for the first NDKMenuOption argument. The constructor sends Init once, and
     * every read in this class uses GetOption with an option id and a zero third argument.
     */
    public static final int FF788_MenuOptionInit = 0x000;
    public static final int FF788_MenuOptionGetOptionCount = 0x001;
    public static final int FF788_MenuOptionGetOption = 0x002;
    public static final int FF788_MenuOptionCheckOption = 0x003;
    public static final int FF788_MenuOptionSetOption = 0x004;

    /**
     * Language indexes. Their order matches the entries of getLanguageOptions and the cases of
     * getLocale, so the selected position of the language row can serve directly as a language
     * index.
     */
    protected final int FF788_LANGUAGE_ENGLISH = 0;
    protected final int FF788_LANGUAGE_CHINESE = 1;
    protected final int FF788_LANGUAGE_RUSSIA = 2;
    protected final int FF788_LANGUAGE_FRANCE = 3;
    protected final int FF788_LANGUAGE_DEUTSCH = 4;
    protected final int FF788_LANGUAGE_JAPANESE = 5;
    protected final int FF788_LANGUAGE_KOREA = 6;
    protected final int FF788_LANGUAGE_NEDERLANDS = 7;
    protected final int FF788_LANGUAGE_SVENSKA = 8;
    protected final int FF788_LANGUAGE_POLSKA = 9;
    protected final int FF788_LANGUAGE_SUOMI = 10;
    protected final int FF788_LANGUAGE_GREECE = 11;
    protected final int FF788_LANGUAGE_SPANISH = 12;
    protected final int FF788_LANGUAGE_ITALIANO = 13;
    protected final int FF788_LANGUAGE_DANSK = 14;
    protected final int FF788_LANGUAGE_CZECH = 15;
    protected final int FF788_LANGUAGE_PORTUGUESE = 16;
    protected final int FF788_LANGUAGE_TURKISH = 17;
    protected final int FF788_LANGUAGE_SLOVAKIAN = 18;
    protected final int FF788_LANGUAGE_UKRAINIAN = 19;
    protected final int FF788_LANGUAGE_INDONESIA = 20;
    protected final int FF788_LANGUAGE_ROMANIAN = 21;
    protected final int FF788_LANGUAGE_HUNGARIAN = 22;

    /**
     * Created once in the constructor and reused; show and close only show or dismiss it.
     */
    protected AlertDialog mDialog;
    protected View mRootView;
    protected Context mContext;
    /**
     * Localised resources for the chosen menu language, replaced by updateResources. Every label
     * built here reads from it, so it must be set before any tab is built.
     */
    protected Resources mResources;
    /**
     * Row views of the visible tab, refilled by rebuildMenu. findSeekView searches only this list,
     * so lookups for rows on other tabs return null.
     */
    protected ArrayList<SonarSeekView> currentSeekViews;
    protected TextView mTableSonar,mTableSetup, mTableAdvanced;
    protected LinearLayout mMenuPager;
    /**
     * 80% of screen width and 90% of screen height in pixels. show uses mHeight as the cap above
     * which the dialog takes the full window height.
     */
    protected int mWidth, mHeight;
    protected float mDensity;
    /**
     * Largest depth offered to the lower limit row, in feet or meters according to
     * mSonarUnitEnglish; set by getDepthValue.
     */
    protected int mSonarDepthRange;
    /**
     * Current native upper and lower depth limits. Each one bounds the other's visible window in
     * getDepthUpperLowerLimitOptions.
     */
    protected int mSonarDepthUpperLimit;
    protected int mSonarDepthLowerLimit;
    /**
     * Derived from the native unit option by getDepthValue: values 2 and 3 mean English depth, and
     * values 0 and 2 mean Celsius.
     */
    protected boolean mSonarUnitEnglish;
    protected boolean mSonarUnitTempC;
    /**
     * Fixed at construction. In demo mode, updateSeekable and onSeekChanged keep the depth range
     * and limit rows disabled.
     */
    protected boolean  mIsDemoMode;
    protected int mDeviceType;

    public SonarMenu(Context context, boolean demoMode){
        AlertDialog.Builder  builder = new AlertDialog.Builder(context);
        builder.setInverseBackgroundForced(true);
        mDialog = builder.create();
        // The dialog's own context, used for inflating the layout and creating row views.
        mContext = mDialog.getContext();
        
        mIsDemoMode = demoMode;
        // Must be read before getDepthValue, which picks the depth range from the device type.
        mDeviceType = JNICall.NDKServerGetDeviceType();
        // The native menu is initialised before any GetOption read that follows.
        JNICall.NDKMenuOption(FF788_MenuOptionInit, 0, 0);
        
        // Units and limits are loaded before the first tab is built, because the depth range and
        // limit rows are computed from them.
        getDepthValue();
        int lang = JNICall.NDKMenuOption(FF788_MenuOptionGetOption,FF788_MENU_LANGUAGE,0);
        // Sets mResources. updateTableText and switchTableSonar both read it, so this call must
        // come first.
        updateResources(lang);

        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        mDensity = metrics.density;
        mWidth = (int)(metrics.widthPixels*.8);
        mHeight = (int)(metrics.heightPixels*.9);
        // Inflated with no parent; the tree is attached to the dialog later through setView.
        mRootView=LayoutInflater.from(mContext).inflate(R.layout.sonar_menu, null);

        mTableSonar=(TextView)mRootView.findViewById(R.id.table_sonar);
        mTableSetup=(TextView)mRootView.findViewById(R.id.table_setup);
        mTableAdvanced=(TextView)mRootView.findViewById(R.id.table_advanced);
        mMenuPager=(LinearLayout)mRootView.findViewById(R.id.menu_pager);
        mTableSonar.setOnClickListener(this);
        mTableSetup.setOnClickListener(this);
        mTableAdvanced.setOnClickListener(this);
        updateTableText();

        // The sonar tab is the one open at start, and its highlight here mirrors the table_sonar
        // branch of onClick.
        switchTableSonar();
        mTableSonar.setBackgroundResource(R.drawable.menu_table_bkg);
        mTableSonar.setTextColor(Color.GREEN);
        
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.setView(mRootView);
    }
    
    /**
     * Receives every row change after SonarMenu has handled it; may stay null.
     */
    public void setOnSeekChangedListener(SonarSeekView.OnSeekChangedListener listener){
        mSeekChangedListener=listener;
    }
    
    /**
     * Re-reads unit and limit values from native code. Example: unit value 3 gives English depth
     * and Fahrenheit, with a depth range of 240 on a TBOX device and 120 otherwise. Unit value 0
     * gives metric depth, Celsius and a range of 80 or 40.
     */
    protected void getDepthValue(){
        int i;
        i=JNICall.NDKMenuOption(FF788_MenuOptionGetOption,FF788_MENU_UNIT,0);
        if (i<2) mSonarUnitEnglish=false;
        else mSonarUnitEnglish=true;
        
        if (i==0||i==2) mSonarUnitTempC=true;
        else mSonarUnitTempC=false;

        if(mDeviceType == MainActivity.XM_FISHFINDER_TBOX) {
            if (mSonarUnitEnglish) mSonarDepthRange = 240;
            else mSonarDepthRange = 80;
        } else {
            if (mSonarUnitEnglish) mSonarDepthRange = 120;
            else mSonarDepthRange = 40;
        }
        // The limits arrive in the current unit and feed the visible windows in
        // getDepthUpperLowerLimitOptions.
        mSonarDepthUpperLimit=JNICall.NDKMenuOption(FF788_MenuOptionGetOption,FF788_MENU_DEPTH_UPPER_LIMIT,0);
        mSonarDepthLowerLimit=JNICall.NDKMenuOption(FF788_MenuOptionGetOption,FF788_MENU_DEPTH_LOWER_LIMIT,0);
    }
    
    /**
     * Measures the inflated tree without constraints (a MeasureSpec of 0 is UNSPECIFIED), then
     * pads it by 33dp in width and 150dp in height. Example: density 2 and a measured height of
     * 800 give 1100 px; on a 1080 px screen mHeight is 972, so the height becomes MATCH_PARENT.
     */
    public void show(View parent){
        mDialog.show();
        mRootView.measure(0, 0);
        
        int popupHeight = mRootView.getMeasuredHeight() + (int)(150 * mDensity);
        if (popupHeight>mHeight) popupHeight = WindowManager.LayoutParams.MATCH_PARENT;
        mDialog.getWindow().setLayout(
                mRootView.getMeasuredWidth() + (int)(33 * mDensity), popupHeight);  
    }
    
    public void close(){
        mDialog.dismiss();
    }

    /**
     * Does nothing when the row is not on the visible tab, so callers may name rows from any tab.
     */
    protected void setItemSeekable(int optionsId, boolean seekable){
        SonarSeekView ssv = findSeekView(optionsId);
        if(ssv != null){
            ssv.enableSeek(seekable);
        }
    }
    /**
     * Only disables rows. rebuildMenu creates fresh SonarSeekView objects each time, so this runs
     * after every tab switch. Demo mode takes precedence over the master check. On a non-master
     * device the unit and auto depth range rows are locked as well. On a master device the depth
     * rows lock only while auto depth range reads 1.
     */
    protected void updateSeekable(){
        if(mIsDemoMode){
            setItemSeekable(FF788_MENU_SIMULATOR, false);
            setItemSeekable(FF788_MENU_DEPTH_UPPER_LIMIT, false);
            setItemSeekable(FF788_MENU_DEPTH_LOWER_LIMIT, false);
            setItemSeekable(FF788_MENU_DEPTH_RANGE, false);
            setItemSeekable(FF788_MENU_SURFACE_CLUTTER, false);
        }else if(JNICall.NDKIsMasterDevice() == 0){
            setItemSeekable(FF788_MENU_SIMULATOR, false);
            setItemSeekable(FF788_MENU_DEPTH_RANGE, false);
            setItemSeekable(FF788_MENU_DEPTH_UPPER_LIMIT, false);
            setItemSeekable(FF788_MENU_DEPTH_LOWER_LIMIT, false);
            setItemSeekable(FF788_MENU_AUTO_DEPTH_RANGE, false);
            setItemSeekable(FF788_MENU_UNIT, false);
            setItemSeekable(FF788_MENU_SURFACE_CLUTTER, false);
        }else{
            int iAutoDr = JNICall.NDKMenuOption(FF788_MenuOptionGetOption,FF788_MENU_AUTO_DEPTH_RANGE,0);
            if(iAutoDr == 1){
                setItemSeekable(FF788_MENU_DEPTH_RANGE, false);
                setItemSeekable(FF788_MENU_DEPTH_UPPER_LIMIT, false);
                setItemSeekable(FF788_MENU_DEPTH_LOWER_LIMIT, false);
            }
        }
    }
    
    /**
     * Cached row lists per tab, built on first visit. The language handler clears sonarPager and
     * setupPager so they rebuild with new strings. currentPager holds the tab last built.
     */
    protected ArrayList<SwitcherItem> sonarPager,setupPager,advancedPager,currentPager;
    /**
     * Each choice list is a new ArrayList, so no two items hold the same list object.
     */
    protected void switchTableSonar()
    {
        mMenuPager.removeAllViews();
        if(sonarPager == null){
            sonarPager = new ArrayList<SwitcherItem>();
            ArrayList<String> custom=new ArrayList<String>();
            int custom_gain_max = 100;
            custom.add(mResources.getString(R.string.snmnu_off));
            custom.add(mResources.getString(R.string.snmnu_on));
            int iDeviceType = JNICall.NDKServerGetDeviceType();
            // Gain runs from 1 to 120 on a TPOD device and from 1 to 100 otherwise, in steps of 1.
            if(iDeviceType == MainActivity.XM_FISHFINDER_TPOD)
                custom_gain_max = 120;
            sonarPager.add(new SwitcherItem(R.string.snmnu_demo_md, FF788_MENU_SIMULATOR,custom));
            sonarPager.add(new SwitcherItem(R.string.snmnu_gain, FF788_MENU_SENSITIVITY, new SeekNumItem(1,custom_gain_max,1,"%",null)));
            custom = new ArrayList<String>();
            custom.add(mResources.getString(R.string.snmnu_off));
            custom.add(mResources.getString(R.string.snmnu_on));
            sonarPager.add(new SwitcherItem(R.string.snmnu_auto_dr, FF788_MENU_AUTO_DEPTH_RANGE, custom));
            // Range and limit data reflect units and limits at caching time. updateDepthOptions
            // below replaces that data with current values on every visit.
            sonarPager.add(new SwitcherItem(R.string.snmnu_depth_rg, FF788_MENU_DEPTH_RANGE, getDepthRangeOptions()));
            sonarPager.add(new SwitcherItem(R.string.snmnu_upper_lt,FF788_MENU_DEPTH_UPPER_LIMIT,getDepthUpperLowerLimitOptions(true)));
            sonarPager.add(new SwitcherItem(R.string.snmnu_lower_lt,FF788_MENU_DEPTH_LOWER_LIMIT,getDepthUpperLowerLimitOptions(false)));
            custom = new ArrayList<String>();
            custom.add(mResources.getString(R.string.snmnu_off));
            custom.add(mResources.getString(R.string.snmnu_on));
            sonarPager.add(new SwitcherItem(R.string.snmnu_depth_cs, FF788_MENU_DEPTH_CURSOR, custom));
        }
        
        // The rows must exist before updateDepthOptions and updateSeekable run, since both act
        // only on views found in currentSeekViews.
        rebuildMenu(sonarPager);
        updateDepthOptions();
        updateSeekable();
    }
    /**
     * Positions in the units list are the native unit values that getDepthValue decodes: the first
     * two mean metric depth, the last two English depth, and the first and third Celsius.
     */
    protected void switchTableSetup(){
        ArrayList<String> custom;
        if(setupPager == null){
            setupPager = new ArrayList<SwitcherItem>();
            custom = new ArrayList<String>();
            custom.add(mResources.getString(R.string.snmnu_mduc));
            custom.add(mResources.getString(R.string.snmnu_mduf));
            custom.add(mResources.getString(R.string.snmnu_ftduc));
            custom.add(mResources.getString(R.string.snmnu_ftduf));
            setupPager.add(new SwitcherItem(R.string.snmnu_units, FF788_MENU_UNIT,custom));
            // Chart speed runs from 10 to 100 in steps of 10.
            setupPager.add(new SwitcherItem(R.string.snmnu_chart_spd, FF788_MENU_CHART_SPEED, new SeekNumItem(10,100,10,"%",null)));
            custom = new ArrayList<String>();
            custom.add(mResources.getString(R.string.snmnu_off_off));
            custom.add(mResources.getString(R.string.snmnu_on_off));
            custom.add(mResources.getString(R.string.snmnu_on_on));
            setupPager.add(new SwitcherItem(R.string.snmnu_fish_sbl_dp, FF788_MENU_FISH_SYMBOLS, custom));
            custom = new ArrayList<String>();
            custom.add(mResources.getString(R.string.snmnu_off26));
            custom.add(mResources.getString(R.string.snmnu_large));
            // Fish alarm positions add one size each, from off up to the three-size combination.
            custom.add(mResources.getString(R.string.snmnu_large)+"/"+mResources.getString(R.string.snmnu_medium));
            custom.add(mResources.getString(R.string.snmnu_large)+"/"+
                    mResources.getString(R.string.snmnu_medium)+"/"+
                    mResources.getString(R.string.snmnu_small));
            setupPager.add(new SwitcherItem(R.string.snmnu_fish_alm, FF788_MENU_FISH_ALARM, custom));
            setupPager.add(new SwitcherItem(R.string.snmnu_depth_alm, FF788_MENU_DEPTH_ALARM, getDepthAlarm()));
            custom = new ArrayList<String>();
            custom.add(mResources.getString(R.string.snmnu_off));
            custom.add(mResources.getString(R.string.snmnu_on));
            setupPager.add(new SwitcherItem(R.string.snmnu_share_tracks, FF788_MENU_SHARE_TRACKS, custom));
            custom = new ArrayList<String>();
            custom.add(mResources.getString(R.string.snmnu_off));
            custom.add(mResources.getString(R.string.snmnu_on));
            setupPager.add(new SwitcherItem(R.string.snmnu_battery_alm, FF788_MENU_VOLTAGE_ALARM, custom));
            setupPager.add(new SwitcherItem(R.string.snmnu_transparency, FF788_MENU_TRANSPARENCY,
                    new SeekNumItem(0,100,10,"%",null)));

            // The auth row exists only when isGoogle is false. Its list is filled after the item
            // is added, which works because the item keeps the same list reference. rebuildMenu
            // never reads this row from native code, so it starts at position 0.
            if(!SharePreference.isGoogle) {
                custom = new ArrayList<String>();
                setupPager.add(new SwitcherItem(R.string.auth_user, FF788_MENU_AUTH, custom));
                custom.add(mResources.getString(R.string.snmnu_off));
                custom.add(mResources.getString(R.string.snmnu_on));
            }
        }
        rebuildMenu(setupPager);
        updateDepthOptions();
        updateSeekable();
    }
    /**
     * Holds the language row, so it is the visible tab whenever a language change arrives. Its
     * cache is patched by updateTableAdvanced rather than dropped.
     */
    protected void switchTableAdvanced(){
        ArrayList<String> custom;
        if(advancedPager == null){
            advancedPager = new ArrayList<SwitcherItem>();
            custom = new ArrayList<String>();
            custom.add(mResources.getString(R.string.snmnu_off));
            custom.add(mResources.getString(R.string.snmnu_on));
            advancedPager.add(new SwitcherItem(R.string.snmnu_bottom_lk, FF788_MENU_BOTTOM_LOCK, custom));
            advancedPager.add(new SwitcherItem(R.string.snmnu_keel_ofst, FF788_MENU_KEEL_OFFSET, getKeelOffsetOptions()));
            advancedPager.add(new SwitcherItem(R.string.snmnu_temp_offset, FF788_MENU_TEMP_OFFSET, getTempOffsetOptions()));
            custom = new ArrayList<String>();
            custom.add(mResources.getString(R.string.snmnu_white));
            custom.add(mResources.getString(R.string.snmnu_blue_bkg));
            custom.add(mResources.getString(R.string.snmnu_grayscale));
            advancedPager.add(new SwitcherItem(R.string.snmnu_display_co, FF788_MENU_SONAR_CHART_MODE, custom));
            custom = new ArrayList<String>();
            custom.add(mResources.getString(R.string.snmnu_off39));
            custom.add(mResources.getString(R.string.snmnu_low));
            custom.add(mResources.getString(R.string.snmnu_medium41));
            custom.add(mResources.getString(R.string.snmnu_high));
            advancedPager.add(new SwitcherItem(R.string.snmnu_surface_ct, FF788_MENU_SURFACE_CLUTTER, custom));
            custom = new ArrayList<String>();
            custom.add(mResources.getString(R.string.snmnu_off39));
            custom.add(mResources.getString(R.string.snmnu_low));
            custom.add(mResources.getString(R.string.snmnu_medium41));
            custom.add(mResources.getString(R.string.snmnu_high));
            advancedPager.add(new SwitcherItem(R.string.snmnu_noise_ft, FF788_MENU_NOISE_REJECTION, custom));
            // The language and serial rows get their data once; after a language change only their
            // labels are refreshed.
            advancedPager.add(new SwitcherItem(R.string.snmnu_language, FF788_MENU_LANGUAGE, getLanguageOptions()));
            advancedPager.add(new SwitcherItem(R.string.snmnu_sn, FF788_MENU_SN, getSNOptions()));
        }
        
        rebuildMenu(advancedPager);
        updateDepthOptions();
        updateSeekable();
    }

    /**
     * Relabels the advanced tab after a language change. It updates both the live views and the
     * cached advancedPager items, so a later rebuild shows the new strings. It assumes the
     * advanced tab is visible, because findSeekView results are used without a null check.
     */
    protected void updateTableAdvanced(){
        ArrayList<String> custom = new ArrayList<String>();
        custom.add(mResources.getString(R.string.snmnu_off));
        custom.add(mResources.getString(R.string.snmnu_on));
        int i= JNICall.NDKMenuOption(FF788_MenuOptionGetOption,FF788_MENU_BOTTOM_LOCK, 0);
        SonarSeekView ssv = findSeekView(FF788_MENU_BOTTOM_LOCK);
        ssv.setSeekData(custom, i);
        ssv.setSwitcherLable(mResources.getString(R.string.snmnu_bottom_lk));
        SwitcherItem sit = getSwitcherItem(advancedPager,FF788_MENU_BOTTOM_LOCK);
        if(null != sit) sit.optionData = custom;

        i = JNICall.NDKMenuOption(FF788_MenuOptionGetOption,FF788_MENU_KEEL_OFFSET, 0);
        ssv = findSeekView(FF788_MENU_KEEL_OFFSET);
        SeekNumItem sni = getKeelOffsetOptions();
        ssv.setSeekData(sni, i);
        ssv.setSwitcherLable(mResources.getString(R.string.snmnu_keel_ofst));
        sit = getSwitcherItem(advancedPager,FF788_MENU_KEEL_OFFSET);
        if(null != sit)
            sit.optionData = sni;

        // The temperature offset comes from its own native getter, not from NDKMenuOption.
        i = JNICall.NDKGetTemperatureCompensation();
        sni = getTempOffsetOptions();
        ssv = findSeekView(FF788_MENU_TEMP_OFFSET);
        ssv.setSeekData(sni, i);
        ssv.setSwitcherLable(mResources.getString(R.string.snmnu_temp_offset));
        sit = getSwitcherItem(advancedPager,FF788_MENU_TEMP_OFFSET);
        if(null != sit)
            sit.optionData = sni;

        custom = new ArrayList<String>();
        custom.add(mResources.getString(R.string.snmnu_white));
        custom.add(mResources.getString(R.string.snmnu_blue_bkg));
        custom.add(mResources.getString(R.string.snmnu_grayscale));
        i = JNICall.NDKMenuOption(FF788_MenuOptionGetOption,FF788_MENU_SONAR_CHART_MODE, 0);
        ssv = findSeekView(FF788_MENU_SONAR_CHART_MODE);
        ssv.setSeekData(custom, i);
        ssv.setSwitcherLable(mResources.getString(R.string.snmnu_display_co));
        sit = getSwitcherItem(advancedPager,FF788_MENU_SONAR_CHART_MODE);
        if(null != sit) sit.optionData = custom;

        custom = new ArrayList<String>();
        custom.add(mResources.getString(R.string.snmnu_off39));
        custom.add(mResources.getString(R.string.snmnu_low));
        custom.add(mResources.getString(R.string.snmnu_medium41));
        custom.add(mResources.getString(R.string.snmnu_high));
        i = JNICall.NDKMenuOption(FF788_MenuOptionGetOption,FF788_MENU_SURFACE_CLUTTER,0);
        ssv = findSeekView(FF788_MENU_SURFACE_CLUTTER);
        ssv.setSeekData(custom, i);
        ssv.setSwitcherLable(mResources.getString(R.string.snmnu_surface_ct));
        sit = getSwitcherItem(advancedPager,FF788_MENU_SURFACE_CLUTTER);
        if(null != sit) sit.optionData = custom;

        custom = new ArrayList<String>();
        custom.add(mResources.getString(R.string.snmnu_off39));
        custom.add(mResources.getString(R.string.snmnu_low));
        custom.add(mResources.getString(R.string.snmnu_medium41));
        custom.add(mResources.getString(R.string.snmnu_high));
        i = JNICall.NDKMenuOption(FF788_MenuOptionGetOption,FF788_MENU_NOISE_REJECTION, 0);
        ssv = findSeekView(FF788_MENU_NOISE_REJECTION);
        ssv.setSeekData(custom, i);
        ssv.setSwitcherLable(mResources.getString(R.string.snmnu_noise_ft));
        sit = getSwitcherItem(advancedPager,FF788_MENU_NOISE_REJECTION);
        if(null != sit) sit.optionData = custom;
        
        // Only the labels change here; the language names and the serial entry keep their data.
        findSeekView(FF788_MENU_LANGUAGE).setSwitcherLable(mResources.getString(R.string.snmnu_language));
        findSeekView(FF788_MENU_SN).setSwitcherLable(mResources.getString(R.string.snmnu_sn));
    }
    
    /**
     * Linear search that returns the first item with a matching id, or null for a null pager or an
     * unknown id.
     */
    protected SwitcherItem getSwitcherItem(ArrayList<SwitcherItem> pager, int iOptionsId){
        if(null != pager){
            for(SwitcherItem si:pager){
                if(si.optionsId == iOptionsId)
                    return si;
            }
        }
        return null;
    }
    
    /**
     * Describes one row: its label resource, its option id, and its choice data. The choice data
     * is either a list of strings or a SeekNumItem, handed unchanged to SonarSeekView.setSeekData.
     */
    class SwitcherItem{
        int optionsId,labelResId;
        Object optionData;
        SwitcherItem(int _labelResId, int _optionsId, Object _optionData){
            labelResId=_labelResId;
            optionsId=_optionsId;
            optionData=_optionData;
        }
    }
    /**
     * Replaces all row views with fresh ones for the given tab. Each row's position is the native
     * option value; for numeric rows it is shifted to count from the visible minimum rather than
     * the numeric minimum.
     */
    protected void rebuildMenu(ArrayList<SwitcherItem> pager){
        mMenuPager.removeAllViews();
        if(currentSeekViews == null) currentSeekViews = new ArrayList<SonarSeekView>();
        else currentSeekViews.clear();
        for(SwitcherItem s : pager){
            SonarSeekView ssv = new SonarSeekView(mContext);
            ssv.setSwitcherLable(mResources.getString(s.labelResId));
            ssv.setOptionsId(s.optionsId);
            if(s.optionsId == SonarMenu.FF788_MENU_SHARE_TRACKS){
                // The share tracks native getter is called before this row's value is read.
                JNICall.NDKGetShareTracks();
            }
            int iPlace = 0;
            // The auth row has no native option, so its position stays 0.
            if(s.optionsId != FF788_MENU_AUTH) {
                iPlace = JNICall.NDKMenuOption(FF788_MenuOptionGetOption, s.optionsId, 0);
            }
            if(s.optionData instanceof SeekNumItem){
                SeekNumItem sni = (SeekNumItem)s.optionData;
                // Example: the lower limit row has numeric min 0, step 1 and visible min 5
                // (metric, upper limit 2), so a native value of 20 becomes position 15. The int
                // cast truncates toward zero.
                iPlace -= (int)((sni.mVisableMin - sni.mNumMin)/sni.mNumStep);
            }

            ssv.setSeekData(s.optionData, iPlace);
            mMenuPager.addView(ssv.getView());
            // This listener routes the row's changes into onSeekChanged.
            ssv.setOnSelectedItemChangedListener(this);
            currentSeekViews.add(ssv);
        }
        // Recorded only after all rows exist.
        currentPager = pager;
    }
    
    
    /**
     * The position in this list is the native depth range value. TBOX devices get a seventh,
     * deeper entry, and the last entry always equals the mSonarDepthRange that getDepthValue sets
     * for the same unit and device.
     */
    protected ArrayList<String> getDepthRangeOptions(){
        ArrayList<String> rangeOptions=new ArrayList<String>();
        if (mSonarUnitEnglish){
            rangeOptions.add("0-9Ft");
            rangeOptions.add("0-15Ft");
            rangeOptions.add("0-30Ft");
            rangeOptions.add("0-60Ft");
            rangeOptions.add("0-90Ft");
            rangeOptions.add("0-120Ft");
            if (mDeviceType == MainActivity.XM_FISHFINDER_TBOX)
                rangeOptions.add("0-240Ft");
        }else{
            rangeOptions.add("0-3M");
            rangeOptions.add("0-5M");
            rangeOptions.add("0-10M");
            rangeOptions.add("0-20M");
            rangeOptions.add("0-30M");
            rangeOptions.add("0-40M");
            if (mDeviceType == MainActivity.XM_FISHFINDER_TBOX)
                rangeOptions.add("0-80M");
        }
        return rangeOptions;
    }

    /**
     * Both scales span ten steps, 10/1 in Celsius and 80/8 in Fahrenheit.
     */
    protected SeekNumItem getTempOffsetOptions(){
        SeekNumItem sni;
        if (mSonarUnitTempC){
            sni = new SeekNumItem(-5f,5f,1f,"°C",null);
        }else{
            sni = new SeekNumItem(-40f,40f,8f,"°F",null);
        }
        return sni;
    }
    /**
     * Both rows share a numeric scale of 0 to 1499 in steps of 1 and narrow only the visible
     * window. This keeps at least 3 (metric) or 9 (English) units between the two limits. Example,
     * metric with upper 5, lower 20 and range 40: the upper row shows 0 to 17 and the lower row
     * shows 8 to 40.
     */
    protected SeekNumItem getDepthUpperLowerLimitOptions(boolean defUpper){
        SeekNumItem sni = new SeekNumItem(0,1499,1,null,null);
        if(defUpper){
            sni.mVisableMin = 0;
            if (!mSonarUnitEnglish)
                sni.mVisableMax=mSonarDepthLowerLimit-3;
            else
                sni.mVisableMax=mSonarDepthLowerLimit-9;
        }else{
            if (!mSonarUnitEnglish)
                sni.mVisableMin=mSonarDepthUpperLimit+3;
            else
                sni.mVisableMin=mSonarDepthUpperLimit+9;
            sni.mVisableMax=mSonarDepthRange;
        }
        return sni;
    }
    /**
     * Position 0 is Off. In metric, position k means k meters (1 to 30); in English, position k
     * means k+2 feet (3 to 99). That gives 31 or 98 entries in all.
     */
    protected ArrayList<String> getDepthAlarm(){
        ArrayList<String> custom=new ArrayList<String>();
        custom.add("Off");
        if (!mSonarUnitEnglish){
            for (int i=1;i<=30;i++)
                custom.add(i+"M");
        }else{
            for (int i=3;i<=99;i++)
                custom.add(i+"Ft");
        }
        return custom;
    }
    /**
     * Uses steps of 0.1: 60 steps from -3 to 3 meters, or 189 from -9 to 9.9 feet. The localised
     * Off string is passed as the fifth SeekNumItem argument.
     */
    protected SeekNumItem getKeelOffsetOptions(){
        SeekNumItem sni;
        if(mSonarUnitEnglish){
            sni = new SeekNumItem(-9f,9.9f,0.1f,"Ft",mResources.getString(R.string.snmnu_off));
        }else{
            sni = new SeekNumItem(-3f,3f,0.1f,"M",mResources.getString(R.string.snmnu_off));
        }
        sni.mKeepDot=1;
        return sni;
    }

    /**
     * Returns 23 names in the order of the FF788_LANGUAGE_* constants, so a selected position is a
     * language index. The names come from mContext, not mResources.
     */
    protected ArrayList<String> getLanguageOptions(){
        ArrayList<String> custom=new ArrayList<String>();
        custom.add(mContext.getString(R.string.language_en));
        custom.add(mContext.getString(R.string.language_zh));
        custom.add(mContext.getString(R.string.language_ru));
        custom.add(mContext.getString(R.string.language_fr));
        custom.add(mContext.getString(R.string.language_de));
        custom.add(mContext.getString(R.string.language_ja));
        custom.add(mContext.getString(R.string.language_ko));
        custom.add(mContext.getString(R.string.language_nl));
        custom.add(mContext.getString(R.string.language_sv));
        custom.add(mContext.getString(R.string.language_pl));
        custom.add(mContext.getString(R.string.language_fi));
        custom.add(mContext.getString(R.string.language_el));
        custom.add(mContext.getString(R.string.language_es));
        custom.add(mContext.getString(R.string.language_it));
        custom.add(mContext.getString(R.string.language_da));
        custom.add(mContext.getString(R.string.language_cs));
        custom.add(mContext.getString(R.string.language_pt));
        custom.add(mContext.getString(R.string.language_tr));
        custom.add(mContext.getString(R.string.language_sk));
        custom.add(mContext.getString(R.string.language_uk));
        custom.add(mContext.getString(R.string.language_id));
        custom.add(mContext.getString(R.string.language_ro));
        custom.add(mContext.getString(R.string.language_hu));
        return custom;
    }

    /**
     * Returns a single entry holding the device serial string from native code.
     */
    protected ArrayList<String> getSNOptions(){
        String sn=JNICall.NDKGetDeviceSN();
        ArrayList<String> custom=new ArrayList<String>();
        custom.add(sn);
        return custom;
    }

    
    /**
     * Rebuilds the clicked tab first, then marks it with the tab drawable and green text. The
     * other two tabs are reset to a transparent background with black text. Any other view id does
     * nothing.
     */
    @Override
    public void onClick(View v){
        switch(v.getId()){
            case R.id.table_sonar:{
                switchTableSonar();
                mTableSonar.setBackgroundResource(R.drawable.menu_table_bkg);
                mTableSonar.setTextColor(Color.GREEN);
                mTableSetup.setBackgroundColor(Color.TRANSPARENT);
                mTableSetup.setTextColor(Color.BLACK);
                mTableAdvanced.setBackgroundColor(Color.TRANSPARENT);
                mTableAdvanced.setTextColor(Color.BLACK);
                break;
            }
            case R.id.table_setup:{
                switchTableSetup();
                mTableSonar.setBackgroundColor(Color.TRANSPARENT);
                mTableSonar.setTextColor(Color.BLACK);
                mTableSetup.setBackgroundResource(R.drawable.menu_table_bkg);
                mTableSetup.setTextColor(Color.GREEN);
                mTableAdvanced.setBackgroundColor(Color.TRANSPARENT);
                mTableAdvanced.setTextColor(Color.BLACK);
                break;
            }
            case R.id.table_advanced:{
                switchTableAdvanced();
                mTableSonar.setBackgroundColor(Color.TRANSPARENT);
                mTableSonar.setTextColor(Color.BLACK);
                mTableSetup.setBackgroundColor(Color.TRANSPARENT);
                mTableSetup.setTextColor(Color.BLACK);
                mTableAdvanced.setBackgroundResource(R.drawable.menu_table_bkg);
                mTableAdvanced.setTextColor(Color.GREEN);
                break;
            }
        }
    }
    
    /**
     * Linear search of the visible rows; returns null when the option sits on another tab. The
     * list is created by the constructor's first rebuildMenu, so it exists once construction
     * finishes.
     */
    protected SonarSeekView findSeekView(int optionsId){
        SonarSeekView result = null;
        for(SonarSeekView ssv : currentSeekViews){
            if(ssv.mOptionsId == optionsId){
                result = ssv;
                break;
            }
        }
        return result;
    }
    
    /**
     * Reloads native values into whichever gain, depth range, alarm, offset and limit rows are on
     * the visible tab, rebuilding their choice data from current units and limits. Rows on other
     * tabs are skipped through the null checks. The limit windows come from the mSonarDepth
     * fields, so getDepthValue must run first when those may have changed.
     */
    protected void updateDepthOptions(){
        int i=JNICall.NDKMenuOption(FF788_MenuOptionGetOption,FF788_MENU_SENSITIVITY, 0);
        SonarSeekView ssv = findSeekView(FF788_MENU_SENSITIVITY);
        if (null != ssv) {
            // Gain is rebuilt with the same device-dependent maximum used when the sonar tab was
            // cached.
            int iDeviceType = JNICall.NDKServerGetDeviceType();
            if(iDeviceType == MainActivity.XM_FISHFINDER_TPOD) {
                SeekNumItem sni = new SeekNumItem(1, 120, 1, "%", null);
                ssv.setSeekData(sni, i);
            } else {
                SeekNumItem sni = new SeekNumItem(1, 100, 1, "%", null);
                ssv.setSeekData(sni, i);
            }
        }

        i=JNICall.NDKMenuOption(FF788_MenuOptionGetOption,FF788_MENU_DEPTH_RANGE, 0);
        ssv = findSeekView(FF788_MENU_DEPTH_RANGE);
        if (null != ssv) ssv.setSeekData(getDepthRangeOptions(), i);

        i=JNICall.NDKMenuOption(FF788_MenuOptionGetOption,FF788_MENU_DEPTH_ALARM, 0);
        ssv = findSeekView(FF788_MENU_DEPTH_ALARM);
        if (null != ssv) ssv.setSeekData(getDepthAlarm(), i);

        i=JNICall.NDKMenuOption(FF788_MenuOptionGetOption,FF788_MENU_KEEL_OFFSET, 0);
        ssv = findSeekView(FF788_MENU_KEEL_OFFSET);
        if (null != ssv) ssv.setSeekData(getKeelOffsetOptions(), i);

        // As in updateTableAdvanced, the temperature row reads its own native getter.
        i=JNICall.NDKGetTemperatureCompensation();
        ssv = findSeekView(FF788_MENU_TEMP_OFFSET);
        if (null != ssv) ssv.setSeekData(getTempOffsetOptions(), i);

        i=JNICall.NDKMenuOption(FF788_MenuOptionGetOption,FF788_MENU_DEPTH_UPPER_LIMIT, 0);
        SeekNumItem sni = getDepthUpperLowerLimitOptions(true);
        ssv = findSeekView(FF788_MENU_DEPTH_UPPER_LIMIT);
        if (null != ssv) ssv.setSeekData(sni, i);

        i=JNICall.NDKMenuOption(FF788_MenuOptionGetOption,FF788_MENU_DEPTH_LOWER_LIMIT, 0);
        sni = getDepthUpperLowerLimitOptions(false);
        ssv = findSeekView(FF788_MENU_DEPTH_LOWER_LIMIT);
        if (null != ssv) ssv.setSeekData(sni, i);
    }
    
    /**
     * Optional outside listener set through setOnSeekChangedListener.
     */
    SonarSeekView.OnSeekChangedListener mSeekChangedListener;
    @Override
    public void onSeekChanged(int optionsId, int selectedPlace){
        if(optionsId == FF788_MENU_AUTO_DEPTH_RANGE){
            updateDepthOptions();
            // Position 0 of the auto depth range row is Off; only then, and outside demo mode, are
            // the range and limit rows enabled. These rows share the sonar tab with auto depth
            // range, so the lookups find them.
            if(selectedPlace == 0 && !mIsDemoMode){
                findSeekView(FF788_MENU_DEPTH_RANGE).enableSeek(true);
                findSeekView(FF788_MENU_DEPTH_UPPER_LIMIT).enableSeek(true);
                findSeekView(FF788_MENU_DEPTH_LOWER_LIMIT).enableSeek(true);
            }else{
                findSeekView(FF788_MENU_DEPTH_RANGE).enableSeek(false);
                findSeekView(FF788_MENU_DEPTH_UPPER_LIMIT).enableSeek(false);
                findSeekView(FF788_MENU_DEPTH_LOWER_LIMIT).enableSeek(false);
            }
        }
        if (optionsId==FF788_MENU_LANGUAGE)
        {
            // mResources must change before the tab titles and advanced rows are relabelled. The
            // advanced cache is kept and patched, while the other two caches are dropped and
            // rebuilt on their next visit.
            updateResources(selectedPlace);
            sonarPager=null;
            setupPager=null;
            updateTableText();
            updateTableAdvanced();
        }
        if (optionsId==FF788_MENU_SIMULATOR){
            // Simulator, range, limit and unit changes can move the units or limits, so those
            // values are re-read before the depth rows are refreshed.
            getDepthValue();
            updateDepthOptions();
        }
        if (optionsId==FF788_MENU_DEPTH_RANGE){
            getDepthValue();
            updateDepthOptions();
        }
        if (optionsId==FF788_MENU_DEPTH_UPPER_LIMIT){
            getDepthValue();
            updateDepthOptions();
        }
        if (optionsId==FF788_MENU_DEPTH_LOWER_LIMIT){
            getDepthValue();
            updateDepthOptions();
        }
        if (optionsId==FF788_MENU_UNIT){
            getDepthValue();
            updateDepthOptions();
        }
        if (optionsId==FF788_MENU_SHARE_TRACKS){
            // The new share tracks position is handed to its native setter.
            JNICall.NDKSetShareTracks(selectedPlace);
        }
        if (optionsId==FF788_MENU_TEMP_OFFSET){
            // The temperature offset position goes to its own native setter rather than through
            // NDKMenuOption.
            JNICall.NDKSetTemperatureCompensation(selectedPlace);
        }

        // Forwarded only after local handling, so the outside listener sees rows already
        // refreshed.
        if(null != mSeekChangedListener){
            mSeekChangedListener.onSeekChanged(optionsId, selectedPlace);
        }
    }

    /**
     * Sets the app's system language first and only then takes its resources, so strings read
     * through mResources follow the chosen index. Relies on the application context being a
     * FishFinderApp.
     */
    protected void updateResources(int language) {
        FishFinderApp app = (FishFinderApp) mContext.getApplicationContext();
        app.setSysLang(language);
        mResources = app.getResources();
    }

    /**
     * Tab titles are read from mResources, so they follow the current menu language.
     */
    protected void updateTableText()
    {
        mTableSonar.setText(mResources.getString(R.string.snmnu_sornar));
        mTableSetup.setText(mResources.getString(R.string.snmnu_setup));
        mTableAdvanced.setText(mResources.getString(R.string.snmnu_advanced));
    }

    /**
     * Maps a language index to its ISO 639 language code. Any index outside 0 to 22 falls back to
     * English.
     */
    protected Locale getLocale(int language) {
        Locale result= null;

        switch(language) {
            case FF788_LANGUAGE_ENGLISH: result = new Locale("en"); break;
            case FF788_LANGUAGE_CHINESE: result = new Locale("zh"); break;
            case FF788_LANGUAGE_RUSSIA: result = new Locale("ru"); break;
            case FF788_LANGUAGE_FRANCE: result = new Locale("fr"); break;
            case FF788_LANGUAGE_DEUTSCH: result = new Locale("de"); break;
            case FF788_LANGUAGE_JAPANESE: result = new Locale("ja"); break;
            case FF788_LANGUAGE_KOREA: result = new Locale("ko"); break;
            case FF788_LANGUAGE_NEDERLANDS: result = new Locale("nl"); break;
            case FF788_LANGUAGE_SVENSKA: result = new Locale("sv"); break;
            case FF788_LANGUAGE_POLSKA: result = new Locale("pl"); break;
            case FF788_LANGUAGE_SUOMI: result = new Locale("fi"); break;
            case FF788_LANGUAGE_GREECE: result = new Locale("el"); break;
            case FF788_LANGUAGE_SPANISH: result = new Locale("es"); break;
            case FF788_LANGUAGE_ITALIANO: result = new Locale("it"); break;
            case FF788_LANGUAGE_DANSK: result = new Locale("da"); break;
            case FF788_LANGUAGE_CZECH: result = new Locale("cs"); break;
            case FF788_LANGUAGE_PORTUGUESE: result = new Locale("pt"); break;
            case FF788_LANGUAGE_TURKISH: result = new Locale("tr"); break;
            case FF788_LANGUAGE_SLOVAKIAN: result = new Locale("sk"); break;
            case FF788_LANGUAGE_UKRAINIAN: result = new Locale("uk"); break;
            case FF788_LANGUAGE_INDONESIA: result = new Locale("id"); break;
            case FF788_LANGUAGE_ROMANIAN: result = new Locale("ro"); break;
            case FF788_LANGUAGE_HUNGARIAN: result = new Locale("hu"); break;
            default: result = new Locale("en"); break;
        }
        return result;
    }
}
