/*
 * Drives SonarMenu through the JNICall engine and checks the results. Each test builds a menu on a
 * bare activity or opens it from MainActivity, moves a row with onSelectedItemChanged or
 * onSeekChanged, then reads the value back with NDKMenuOption, reads screen views and the locale,
 * or checks which rows are enabled. Engine options carry over between tests of this class. A test
 * that changes a shared option, such as auto depth range, therefore sets it back, and the
 * before-hook registers this phone as master again each time. The unit option decides the depth
 * unit, the temperature unit and the depth range, which in turn size the range and limit rows.
 */
package brilelio.fishfinder;

import static brilelio.fishfinder.TestSupport.*;
import static org.junit.Assert.*;

import android.widget.TextView;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import brilelio.fishfinder.config.JNICall;

/** Job 10: the sonar menu, its rows and the rules that size and lock them. */
@RunWith(RobolectricTestRunner.class)
public class SonarMenuTest {

    /** This phone is the sonar's master, so only the rules under test lock rows. */
    @Before
    public void masterPhone() {
        JNICall.NDKSetMacAddress(new byte[]{2, 17, 34, 51, 68, 85});
        JNICall.NDKSetMasterDevice("abcd1234".getBytes(), "abcd1234".getBytes());
    }

    /**
     * Reads the engine's current value for a row id through the get opcode, passing 0 in the value
     * slot.
     */
    private static int option(int id) {
        return JNICall.NDKMenuOption(SonarMenu.FF788_MenuOptionGetOption, id, 0);
    }

    /**
     * Writes straight into the engine without going through a menu, so a menu built afterwards
     * starts from this value.
     */
    private static void setOption(int id, int value) {
        JNICall.NDKMenuOption(SonarMenu.FF788_MenuOptionSetOption, id, value);
    }

    /**
     * Builds the menu on a plain activity rather than MainActivity, so only the menu's own rows
     * are involved; demo selects the demo-mode locks checked in demoAndSlaveLockTheirRows.
     */
    private static SonarMenu menu(boolean demo) {
        return new SonarMenu(Robolectric.buildActivity(android.app.Activity.class).setup().get(), demo);
    }

    /**
     * A row counts as locked when its inner SeekView is disabled.
     */
    private static boolean enabled(SonarMenu menu, int id) {
        return menu.findSeekView(id).mSeekView.isEnabled();
    }

    @Test
    public void rowsWriteTheEngineAndUpdateTheScreen() throws Exception {
        // Opening the menu from MainActivity, unlike menu(), ties the rows to the real screen, so
        // readouts such as sonar_gain update.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle(main);
        main.findViewById(R.id.btn_menu).performClick();
        SonarMenu menu = main.mSonarMenu;
        // The sonar tab shows 7 rows first; the setup tab has 9 and the advanced tab 8, as checked
        // after each tab click below.
        assertEquals(7, menu.mMenuPager.getChildCount());
        menu.findSeekView(SonarMenu.FF788_MENU_SENSITIVITY).onSelectedItemChanged(59);
        assertEquals(59, option(SonarMenu.FF788_MENU_SENSITIVITY));
        // The gain readout is the engine value plus one: 59 is shown as 60.
        assertEquals("60", ((TextView) main.findViewById(R.id.sonar_gain)).getText().toString());

        menu.onClick(menu.mTableSetup);
        assertEquals(9, menu.mMenuPager.getChildCount());
        menu.findSeekView(SonarMenu.FF788_MENU_TRANSPARENCY).onSelectedItemChanged(5);
        assertEquals(5, option(SonarMenu.FF788_MENU_TRANSPARENCY));
        // Transparency 5 gives alpha 127, one point on the same scale that
        // transparencyFadesTheInfoPanel checks on the screen.
        assertEquals(127, main.findViewById(R.id.sonar_info).getBackground().getAlpha());
        menu.findSeekView(SonarMenu.FF788_MENU_SHARE_TRACKS).onSelectedItemChanged(1);
        // Share tracks is read through its own getter, not through the generic option read.
        assertEquals(1, JNICall.NDKGetShareTracks());

        menu.onClick(menu.mTableAdvanced);
        assertEquals(8, menu.mMenuPager.getChildCount());
        // The temperature offset row lands in the engine's temperature compensation, which also
        // has its own getter.
        menu.findSeekView(SonarMenu.FF788_MENU_TEMP_OFFSET).onSelectedItemChanged(7);
        assertEquals(7, JNICall.NDKGetTemperatureCompensation());
        assertEquals("Sonar", menu.mTableSonar.getText().toString());
        // Language index 1 switches both the app locale and the resource configuration to Chinese,
        // and the tab labels are redrawn in place, so the English label checked just before must
        // change.
        menu.findSeekView(SonarMenu.FF788_MENU_LANGUAGE).onSelectedItemChanged(1);
        assertEquals(1, JNICall.NDKSonarGetLanguage());
        assertEquals("zh", FishFinderApp.mLocale.getLanguage());
        assertEquals("zh", app().getResources().getConfiguration().locale.getLanguage());
        assertEquals("\u58F0\u5450", menu.mTableSonar.getText().toString());
        assertEquals("\u8BBE\u7F6E", menu.mTableSetup.getText().toString());
        assertEquals("\u9AD8\u7EA7", menu.mTableAdvanced.getText().toString());
    }

    @Test
    public void unitsDecodeIntoDepthAndTemperature() {
        SonarMenu menu = menu(false);
        // Each case is {unit option, expects English depth, expects Celsius, expected depth
        // range}: 0 is metres with °C, 1 metres with °F, 2 feet with °C, 3 feet with °F, and the
        // range is 40 in metres and 120 in feet.
        int[][] cases = {{0, 0, 1, 40}, {1, 0, 0, 40}, {2, 1, 1, 120}, {3, 1, 0, 120}};
        for (int[] c : cases) {
            setOption(SonarMenu.FF788_MENU_UNIT, c[0]);
            // getDepthValue reads the unit option from the engine again and recomputes the three
            // fields checked below.
            menu.getDepthValue();
            assertEquals(c[1] == 1, menu.mSonarUnitEnglish);
            assertEquals(c[2] == 1, menu.mSonarUnitTempC);
            assertEquals(c[3], menu.mSonarDepthRange);
        }
        // The unit is still 3 from the last case, so a TBOX in feet gets range 240 and a seventh
        // option, 0-240Ft.
        menu.mDeviceType = MainActivity.XM_FISHFINDER_TBOX;
        menu.getDepthValue();
        assertEquals(240, menu.mSonarDepthRange);
        assertEquals("0-240Ft", menu.getDepthRangeOptions().get(6));
        setOption(SonarMenu.FF788_MENU_UNIT, 0);
        // A TPOD in metres lists exactly six ranges, ending at 0-40M.
        menu.mDeviceType = MainActivity.XM_FISHFINDER_TPOD;
        menu.getDepthValue();
        assertEquals(Arrays.asList("0-3M", "0-5M", "0-10M", "0-20M", "0-30M", "0-40M"), menu.getDepthRangeOptions());
    }

    @Test
    public void changingUnitsResizesTheLimitRows() {
        // The engine values are written before the menu is built, so the limit rows are sized from
        // them.
        setOption(SonarMenu.FF788_MENU_UNIT, 0);
        setOption(SonarMenu.FF788_MENU_DEPTH_UPPER_LIMIT, 5);
        setOption(SonarMenu.FF788_MENU_DEPTH_LOWER_LIMIT, 20);
        SonarMenu menu = menu(false);
        SeekNumItem upper = menu.getDepthUpperLowerLimitOptions(true);
        SeekNumItem lower = menu.getDepthUpperLowerLimitOptions(false);
        // In metres each limit stays 3 away from the other row's value: upper 5 makes the lower
        // row start at 8, lower 20 caps the upper row at 17, and the lower row tops out at the 40
        // M range.
        assertEquals(17, upper.mVisableMax, 0);
        assertEquals(8, lower.mVisableMin, 0);
        assertEquals(40, lower.mVisableMax, 0);
        // The row's adapter must agree with the SeekNumItem bounds and keep the stored 20
        // selected.
        SeekView lowerRow = menu.findSeekView(SonarMenu.FF788_MENU_DEPTH_LOWER_LIMIT).mSeekView;
        assertEquals(8, lowerRow.m_adapter.getMinPostion());
        assertEquals(40, lowerRow.m_adapter.getMaxPosition());
        assertEquals(20, lowerRow.getSelection());

        menu.onClick(menu.mTableSetup);
        // Unit 2 is feet with °C, so the depth rows are rebuilt in feet while the temperature
        // offset keeps °C.
        menu.findSeekView(SonarMenu.FF788_MENU_UNIT).onSelectedItemChanged(2);
        assertTrue(menu.mSonarUnitEnglish);
        // After the switch the limits are bounded at 11 and 14, still 3 apart.
        assertEquals(11, menu.getDepthUpperLowerLimitOptions(true).mVisableMax, 0);
        assertEquals(14, menu.getDepthUpperLowerLimitOptions(false).mVisableMin, 0);
        assertEquals("0-9Ft", menu.getDepthRangeOptions().get(0));
        assertEquals("3Ft", menu.getDepthAlarm().get(1));
        assertEquals("\u00B0C", menu.getTempOffsetOptions().mNumUnit);
    }

    @Test
    public void autoDepthRangeLocksTheManualRows() {
        SonarMenu menu = menu(false);
        // The option goes into the engine first and the menu is told afterwards; the reopened menu
        // below sees only the engine value.
        JNICall.NDKMenuOption(SonarMenu.FF788_MenuOptionSetOption, SonarMenu.FF788_MENU_AUTO_DEPTH_RANGE, 1);
        menu.onSeekChanged(SonarMenu.FF788_MENU_AUTO_DEPTH_RANGE, 1);
        assertFalse(enabled(menu, SonarMenu.FF788_MENU_DEPTH_RANGE));
        assertFalse(enabled(menu, SonarMenu.FF788_MENU_DEPTH_UPPER_LIMIT));
        assertFalse(enabled(menu, SonarMenu.FF788_MENU_DEPTH_LOWER_LIMIT));
        menu.onSeekChanged(SonarMenu.FF788_MENU_AUTO_DEPTH_RANGE, 0);
        assertTrue(enabled(menu, SonarMenu.FF788_MENU_DEPTH_RANGE));
        assertTrue(enabled(menu, SonarMenu.FF788_MENU_DEPTH_LOWER_LIMIT));

        // A new menu reads auto range from the engine when it is built and locks the manual rows
        // at once, while unrelated rows such as the simulator stay usable.
        SonarMenu reopened = menu(false);
        assertFalse(enabled(reopened, SonarMenu.FF788_MENU_DEPTH_RANGE));
        assertTrue(enabled(reopened, SonarMenu.FF788_MENU_SIMULATOR));
        // Engine options outlive each test in this class, so auto range is turned off again for
        // the tests that follow.
        setOption(SonarMenu.FF788_MENU_AUTO_DEPTH_RANGE, 0);
    }

    @Test
    public void demoAndSlaveLockTheirRows() {
        // Demo mode locks the simulator and the depth range row but leaves auto range usable.
        SonarMenu demo = menu(true);
        assertFalse(enabled(demo, SonarMenu.FF788_MENU_SIMULATOR));
        assertFalse(enabled(demo, SonarMenu.FF788_MENU_DEPTH_RANGE));
        assertTrue(enabled(demo, SonarMenu.FF788_MENU_AUTO_DEPTH_RANGE));
        // Turning auto range off in demo mode does not unlock the depth range row, unlike in
        // autoDepthRangeLocksTheManualRows.
        demo.onSeekChanged(SonarMenu.FF788_MENU_AUTO_DEPTH_RANGE, 0);
        assertFalse(enabled(demo, SonarMenu.FF788_MENU_DEPTH_RANGE));

        // A different MAC no longer matches the master registered in the before-hook, so the menu
        // is built as for a slave: auto range and unit lock, while chart speed stays usable.
        JNICall.NDKSetMacAddress(new byte[]{6, 5, 4, 3, 2, 1});
        SonarMenu slave = menu(false);
        assertFalse(enabled(slave, SonarMenu.FF788_MENU_AUTO_DEPTH_RANGE));
        slave.onClick(slave.mTableSetup);
        assertFalse(enabled(slave, SonarMenu.FF788_MENU_UNIT));
        assertTrue(enabled(slave, SonarMenu.FF788_MENU_CHART_SPEED));
    }

    @Test
    public void serialNumberRowShowsTheSerial() {
        SonarMenu menu = menu(false);
        menu.onClick(menu.mTableAdvanced);
        SeekView sn = menu.findSeekView(SonarMenu.FF788_MENU_SN).mSeekView;
        // The serial row is a one-item list whose only view shows the engine's serial.
        assertEquals(1, sn.getAdapter().getCount());
        assertEquals(JNICall.NDKGetDeviceSN(), ((TextView) sn.getAdapter().getView(0, null, sn)).getText().toString());
        // The expected serial follows from the MAC set in masterPhone.
        assertEquals("021122334455", JNICall.NDKGetDeviceSN());
    }
}
