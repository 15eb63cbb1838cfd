/*
 * Runs MainActivity under Robolectric with the JNICall engine fed by demoData sample lines, then
 * checks the readouts, the drawn picture, the requested orientation and the screen's reaction to
 * touches. start builds the screen for a mode and settle lets its load thread finish, so each test
 * begins with the screen filled. Timing matters: tests idle 100 ms to see the first readout and
 * 1000 ms to step to the next sample. The picture is read straight from the view's private bitmap,
 * and touches are sent as MotionEvents in view coordinates.
 */
package brilelio.fishfinder;

import static brilelio.fishfinder.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import brilelio.fishfinder.config.JNICall;

/** Jobs 5, 7 and 8: the sonar screen, its readouts, controls and touches. */
@RunWith(RobolectricTestRunner.class)
public class SonarScreenTest {

    /**
     * Opaque ARGB colour expected at the picture's top-left pixel while demo data plays.
     */
    private static final int WATER = 0xFF1E5AA0;
    /**
     * Opaque white, the colour the touch cursor is expected to leave in the bitmap column.
     */
    private static final int CURSOR = 0xFFFFFFFF;

    @Before
    public void metricUnitsAndHalfGain() {
        // Each test starts in metres and °C with gain 49, which the screen shows as 50.
        JNICall.NDKMenuOption(SonarMenu.FF788_MenuOptionSetOption, SonarMenu.FF788_MENU_UNIT, 0);
        JNICall.NDKSetSonarGain(49);
    }

    private MainActivity start(int mode) throws ReflectiveOperationException {
        // Mode 0 is what the welcome screen's demo button sends and mode 1 is what connect sends,
        // as WelcomeTest checks; tests here use 0.
        Intent intent = new Intent(app(), MainActivity.class).putExtra("mode", mode);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Without settle, the load thread's work and the first screen update would not have run
        // before the checks.
        settle(activity);
        return activity;
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int level(MainActivity activity, int id) {
        // Battery, signal and toggle buttons report their state as the drawable level, not as
        // text.
        return ((ImageView) activity.findViewById(id)).getDrawable().getLevel();
    }

    @Test
    public void demoPlaysTheSamplesOfTheAsset() throws Exception {
        agreed();
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        idle();
        welcome.findViewById(R.id.btn_demo).performClick();
        // The demo button must start MainActivity with mode 0; that same intent is then used to
        // build the screen.
        Intent demo = nextStarted();
        assertEquals(0, demo.getIntExtra("mode", -1));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, demo).setup().get();
        settle(activity);
        idleFor(100);
        String first = text(activity, R.id.sonar_depth);
        assertEquals("M", text(activity, R.id.sonar_depth_unit));
        assertEquals("\u00B0C", text(activity, R.id.sonar_temper_unit));
        // Gain 49 from the before-hook appears as 50, in percent.
        assertEquals("50", text(activity, R.id.sonar_gain));
        assertEquals("%", text(activity, R.id.sonar_gain_unit));
        idleFor(1000);
        // One second later a different depth is shown, so playback advances.
        assertNotEquals(first, text(activity, R.id.sonar_depth));
        assertEquals(WATER, picture(activity).getPixel(0, 0));
    }

    @Test
    public void readoutsFollowTheSamplesInTheChosenUnits() throws Exception {
        // Each line holds depth, temperature and a third value that the battery icon takes as its
        // level.
        demoData("5.0 18.0 7\n6.0 20.0 8\n");
        MainActivity activity = start(0);
        idleFor(100);
        // 100 ms in, the second line is already on screen: depth 6.0, temperature 20.0, battery 8.
        assertEquals("6.0", text(activity, R.id.sonar_depth));
        assertEquals("20.0", text(activity, R.id.sonar_temper));
        assertEquals(8, level(activity, R.id.img_battery));
        assertEquals(4, level(activity, R.id.img_wifi_signal));
        idleFor(1000);
        // A second later the screen is back at the first line, so playback wraps around the
        // samples.
        assertEquals("5.0", text(activity, R.id.sonar_depth));

        // Unit 3 is feet with °F; the screen picks it up from the engine on its next update, with
        // no menu involved.
        JNICall.NDKMenuOption(SonarMenu.FF788_MenuOptionSetOption, SonarMenu.FF788_MENU_UNIT, 3);
        idleFor(1000);
        // The sample is 6.0/20.0 again: 6.0 m is about 19.7 Ft, and 20.0 °C × 9/5 + 32 = 68.0 °F.
        assertEquals("19.7", text(activity, R.id.sonar_depth));
        assertEquals("Ft", text(activity, R.id.sonar_depth_unit));
        assertEquals("68.0", text(activity, R.id.sonar_temper));
        assertEquals("\u00B0F", text(activity, R.id.sonar_temper_unit));
    }

    @Test
    public void temperatureOutOfRangeBlinks() throws Exception {
        // 50.0 is past the accepted temperature range, while 49.9 further down is within it.
        demoData("5.0 50.0 7\n");
        MainActivity activity = start(0);
        idleFor(100);
        TextView temperature = activity.findViewById(R.id.sonar_temper);
        // An out-of-range temperature shows dashes with its unit hidden, and a second later the
        // text itself blinks off.
        assertEquals("--.-", temperature.getText().toString());
        assertEquals(View.VISIBLE, temperature.getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.sonar_temper_unit).getVisibility());
        idleFor(1000);
        assertEquals(View.INVISIBLE, temperature.getVisibility());

        // New demo data replaces the samples while the screen runs, and the next update shows the
        // value normally again.
        demoData("5.0 49.9 7\n");
        idleFor(1000);
        assertEquals("49.9", temperature.getText().toString());
        assertEquals(View.VISIBLE, temperature.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.sonar_temper_unit).getVisibility());
    }

    @Test
    public void controlsReachTheEngine() throws Exception {
        demoData("5.0 18.0 7\n");
        MainActivity activity = start(0);
        activity.findViewById(R.id.btn_up).performClick();
        // Up raises the engine gain from 49 to 50, shown as 51; two downs then give 48, shown as
        // 49.
        assertEquals("51", text(activity, R.id.sonar_gain));
        activity.findViewById(R.id.btn_down).performClick();
        activity.findViewById(R.id.btn_down).performClick();
        assertEquals("49", text(activity, R.id.sonar_gain));

        activity.findViewById(R.id.btn_zoom).performClick();
        // Zoom sets its icon level to 1, and back returns it to 0.
        assertEquals(1, level(activity, R.id.btn_zoom));
        activity.findViewById(R.id.btn_back).performClick();
        assertEquals(0, level(activity, R.id.btn_zoom));

        activity.findViewById(R.id.btn_play).performClick();
        assertEquals(1, level(activity, R.id.btn_play));
        // Holding the picture pins the current orientation, which is portrait by default, and
        // releasing it unpins the orientation.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, activity.getRequestedOrientation());
        activity.findViewById(R.id.btn_play).performClick();
        assertEquals(0, level(activity, R.id.btn_play));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());

        activity.findViewById(R.id.btn_help).performClick();
        // Help opens HelpActivity and closes this screen with a normal result.
        assertEquals(HelpActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(brilelio.fishfinder.config.Define.RET_NORMAL, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    @Config(qualifiers = "land")
    public void holdOnALandscapeScreenPinsLandscape() throws Exception {
        MainActivity activity = start(0);
        activity.findViewById(R.id.btn_play).performClick();
        // With the land qualifier, the same button pins landscape instead.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        activity.findViewById(R.id.btn_play).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
    }

    @Test
    @Config(qualifiers = "ldpi")
    public void aLowDensityScreenShowsThePicture() throws Exception {
        MainActivity activity = start(0);
        View view = activity.findViewById(R.id.image_area);
        // The picture is the view width rounded down to a multiple of 4; for example, 322 px gives
        // 320.
        assertEquals(view.getWidth() / 4 * 4, picture(activity).getWidth());
    }

    @Test
    public void exitAndBackReturnNormally() throws Exception {
        MainActivity activity = start(0);
        activity.findViewById(R.id.btn_esc).performClick();
        // Escape ends the screen with RET_NORMAL, as help does.
        assertEquals(brilelio.fishfinder.config.Define.RET_NORMAL, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void transparencyFadesTheInfoPanel() throws Exception {
        MainActivity activity = start(0);
        View info = activity.findViewById(R.id.sonar_info);
        // The info panel starts fully opaque.
        assertEquals(255, info.getBackground().getAlpha());
        JNICall.NDKMenuOption(SonarMenu.FF788_MenuOptionSetOption, SonarMenu.FF788_MENU_TRANSPARENCY, 3);
        // onSeekChanged is called by hand after writing the engine, as the menu would call it
        // after a row change.
        activity.onSeekChanged(SonarMenu.FF788_MENU_TRANSPARENCY, 3);
        // Level 3 gives 178 here, and level 5 gives 127 in SonarMenuTest; both fit 255 × (10 − n)
        // / 10 truncated, and 12 drops to 0 rather than below.
        assertEquals(178, info.getBackground().getAlpha());
        JNICall.NDKMenuOption(SonarMenu.FF788_MenuOptionSetOption, SonarMenu.FF788_MENU_TRANSPARENCY, 12);
        activity.onSeekChanged(SonarMenu.FF788_MENU_TRANSPARENCY, 12);
        assertEquals(0, info.getBackground().getAlpha());
    }

    @Test
    public void beamAngleByDeviceTypeAndFrequency() throws Exception {
        MainActivity activity = start(0);
        // The beam drawable depends on type and frequency: TPOD and the NULL type get 30; TBOX
        // gets 20 for 1 and 4, 40 for 2 and 5, and 30 for 3.
        assertEquals(R.drawable.sonar_angle_30, activity.getBeamAngle(MainActivity.XM_FISHFINDER_TPOD, 1));
        assertEquals(R.drawable.sonar_angle_20, activity.getBeamAngle(MainActivity.XM_FISHFINDER_TBOX, 1));
        assertEquals(R.drawable.sonar_angle_20, activity.getBeamAngle(MainActivity.XM_FISHFINDER_TBOX, 4));
        assertEquals(R.drawable.sonar_angle_40, activity.getBeamAngle(MainActivity.XM_FISHFINDER_TBOX, 2));
        assertEquals(R.drawable.sonar_angle_40, activity.getBeamAngle(MainActivity.XM_FISHFINDER_TBOX, 5));
        assertEquals(R.drawable.sonar_angle_30, activity.getBeamAngle(MainActivity.XM_FISHFINDER_TBOX, 3));
        assertEquals(R.drawable.sonar_angle_30, activity.getBeamAngle(MainActivity.XM_FISHFINDER_NULL, 1));
        ImageView beam = activity.findViewById(R.id.sonar_beam_angle);
        // After start, the image on screen is the sonar_angle_30 drawable.
        assertEquals(R.drawable.sonar_angle_30, shadowOf(beam.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void fontSizesFollowTheSystemSize() throws Exception {
        MainActivity activity = start(0);
        // A fresh TextView gives the system text size; the buttons take a truncated fraction of
        // it, 0.65 for escape and 0.5 for gain.
        float system = new TextView(activity).getTextSize();
        assertEquals((int) (system * 0.65), ((TextView) activity.findViewById(R.id.btn_esc)).getTextSize(), 0.01);
        assertEquals((int) (system * 0.5), ((TextView) activity.findViewById(R.id.btn_gain)).getTextSize(), 0.01);
    }

    @Test
    public void rotationRebuildsTheScreen() throws Exception {
        MainActivity activity = start(0);
        View before = activity.findViewById(R.id.image_area);
        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // A landscape configuration makes the screen inflate a new layout, so image_area becomes a
        // new view; the mode image hides and sonar_dshape shows.
        activity.onConfigurationChanged(landscape);
        assertNotSame(before, activity.findViewById(R.id.image_area));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.img_sonar_mode).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.sonar_dshape).getVisibility());
    }

    private static Bitmap picture(MainActivity activity) throws Exception {
        // m_Bitmap is private to MyView, so it is read through reflection.
        Field field = MyView.class.getDeclaredField("m_Bitmap");
        field.setAccessible(true);
        return (Bitmap) field.get(activity.findViewById(R.id.image_area));
    }

    private static MotionEvent event(int action, float... xy) {
        // Coordinates come in x,y pairs, one pair per pointer, with pointer ids counting up from
        // 0; event(ACTION_DOWN, 10, 20) is one pointer at (10, 20).
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        // Only the pointer count, properties and coordinates vary; meta state, buttons, device,
        // edge flags, source and flags are 0, and both precisions are 1.
        return MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void touchesReachTheEngineInBitmapCoordinates() throws Exception {
        demoData("5.0 18.0 7\n");
        MainActivity activity = start(0);
        MyView view = activity.findViewById(R.id.image_area);
        // Takes the middle column of the bitmap and the gap above it when the bitmap is centred
        // vertically in the view, so view y offY + 20 is bitmap row 20.
        int column = picture(activity).getWidth() / 2;
        int offY = (view.getHeight() - picture(activity).getHeight()) / 2;

        shadowOf(view).clearWasInvalidated();
        view.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, column, offY + 20));
        // A touch inside the picture invalidates the view and draws the cursor at the touched row.
        assertTrue(shadowOf(view).wasInvalidated());
        assertEquals(CURSOR, picture(activity).getPixel(column, 20));

        view.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, column, offY + 40));
        assertEquals(CURSOR, picture(activity).getPixel(column, 40));
        // Moving redraws the cursor at the new row and clears it from the old one.
        assertNotEquals(CURSOR, picture(activity).getPixel(column, 20));

        view.dispatchTouchEvent(event(MotionEvent.ACTION_UP, column, offY + 40));
        // Lifting the finger removes the cursor.
        assertNotEquals(CURSOR, picture(activity).getPixel(column, 40));

        view.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, column, offY + 30));
        // A second pointer going down, with index 1 packed into the action, keeps the cursor at
        // the first pointer's row.
        view.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                column, offY + 30, column, offY + 60));
        assertEquals(CURSOR, picture(activity).getPixel(column, 30));
        view.dispatchTouchEvent(event(MotionEvent.ACTION_CANCEL, column, offY + 30));
        // After cancel, updateBmp must report a redraw, and the cursor is gone.
        assertTrue(view.updateBmp());
        assertNotEquals(CURSOR, picture(activity).getPixel(column, 30));

        shadowOf(view).clearWasInvalidated();
        // A touch 5 px above the picture is ignored and causes no redraw.
        view.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, column, offY - 5));
        assertFalse(shadowOf(view).wasInvalidated());
    }
}
