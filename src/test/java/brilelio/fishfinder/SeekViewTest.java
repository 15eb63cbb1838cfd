/*
 * Robolectric tests of the horizontal picker, SeekView, hosted 300 px wide in a plain activity,
 * with a listener that records each position it reports. Tests set the data and drive the picker
 * with synthetic touch sequences. Then settleMovement steps the clock and main looper frame by
 * frame until the movement rests, and centredText reads whichever child sits exactly in the
 * middle. The tests cover settling on the next item, clamping at visible limits, ignored taps and
 * disabled input, and how numeric and list rows are counted and labelled.
 */
package brilelio.fishfinder;

import static brilelio.fishfinder.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

/** Job 11: the picker, its movements and the rules of its numeric rows. */
@RunWith(RobolectricTestRunner.class)
public class SeekViewTest {

    /**
     * The picker is laid out at this width, so its centre is at x = 150. Drag distances and the
     * centre check are taken from it.
     */
    private static final int WIDTH = 300;
    private SeekView seek;
    /**
     * Positions are recorded in the order the listener reports them. An empty list means no change
     * was announced.
     */
    private final List<Integer> heard = new ArrayList<>();

    @Before
    public void picker() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        seek = new SeekView(host);
        seek.setOnItemChangeListener(heard::add);
        host.setContentView(seek, new ViewGroup.LayoutParams(WIDTH, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private void show(Object data, int position) {
        // Layout is requested again and 100 ms of idle time are allowed, so the children are
        // placed before any test reads them.
        seek.setSeekData(data, position);
        seek.requestLayout();
        idleFor(100);
    }

    /** Runs the picker's movement frame by frame until it rests. */
    private static void settleMovement() {
        // Each step advances the clock by 16 ms, about one frame, and runs one task. The loop is
        // capped at 500 steps (8 s of clock time) so a movement that never rests cannot hang the
        // test.
        for (int i = 0; i < 500 && !shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(16));
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // Any work still pending after the movement rests is run here.
        idle();
    }

    /** A finger going down, moving by dx in steps of 10 ms, and lifting. */
    private void drag(int dx, int steps) {
        long start = SystemClock.uptimeMillis();
        // The drag starts at the picker's centre.
        float x = WIDTH / 2f;
        seek.onTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int i = 1; i <= steps; i++) {
            // Move i is sent 10·i ms after the down event at a linear share of dx. For dx = -200
            // and 20 steps, each move shifts the finger by -10 px.
            seek.onTouchEvent(MotionEvent.obtain(start, start + 10 * i, MotionEvent.ACTION_MOVE, x + dx * i / (float) steps, 10, 0));
        }
        // The finger lifts 10 ms after the last move, at the full offset.
        seek.onTouchEvent(MotionEvent.obtain(start, start + 10 * steps + 10, MotionEvent.ACTION_UP, x + dx, 10, 0));
    }

    private String centredText() {
        for (int i = 0; i < seek.getChildCount(); i++) {
            TextView child = (TextView) seek.getChildAt(i);
            // The child whose bounds cover the centre is the selected one. The sum left + right
            // must equal WIDTH, which means equal margins on both sides, so the child is exactly
            // centred and not just overlapping.
            if (child.getLeft() <= WIDTH / 2 && child.getRight() >= WIDTH / 2) {
                assertEquals(0, child.getLeft() + child.getRight() - WIDTH);
                return child.getText().toString();
            }
        }
        // null means no child covers the centre.
        return null;
    }

    @Test
    public void scrollingCentresTheNextItemAndTellsAfterwards() {
        show(new ArrayList<>(Arrays.asList("Off", "Low", "Medium", "High")), 0);
        assertEquals("Off", centredText());
        // A leftward drag of two thirds of the width over 200 ms announces nothing while the
        // finger moves. Only after the movement rests is position 1 reported once, with "Low"
        // centred.
        drag(-WIDTH * 2 / 3, 20);
        assertTrue(heard.isEmpty());
        settleMovement();
        assertEquals(Arrays.asList(1), heard);
        assertEquals("Low", centredText());
        assertEquals(1, seek.getSelection());
    }

    @Test
    public void flingStopsAtTheLastVisibleItem() {
        // The values run from 0 to 1499, but only 8 through 12 may be reached. From 10, a
        // full-width fling left stops at 12, and the fling back stops at 8, even though the data
        // go further.
        SeekNumItem limit = new SeekNumItem(0, 1499, 1, null, null);
        limit.mVisableMin = 8;
        limit.mVisableMax = 12;
        show(limit, 10);
        drag(-WIDTH, 3);
        settleMovement();
        assertEquals(Arrays.asList(12), heard);
        assertEquals("12", centredText());

        drag(WIDTH, 3);
        settleMovement();
        assertEquals(Arrays.asList(12, 8), heard);
        assertEquals("8", centredText());
    }

    @Test
    public void tapOnTheCentredItemOrALockedPickerChangesNothing() {
        show(new ArrayList<>(Arrays.asList("Off", "On")), 1);
        // A drag of zero distance is a tap on the centred item, and it reports no change.
        drag(0, 1);
        settleMovement();
        // Once disabled, even a full-width drag leaves "On" centred and reports nothing.
        seek.setEnabled(false);
        drag(WIDTH, 3);
        settleMovement();
        assertTrue(heard.isEmpty());
        assertEquals("On", centredText());
    }

    @Test
    public void numericRowsCountShowAndLimitTheirItems() {
        SeekView.DataAdapter adapter = seek.m_adapter;
        // A numeric row has (max − min) / step + 1 items. For 1..100 step 1 that is 100 items, and
        // position 49 is 1 + 49 = 50, shown with its suffix as "50%". For 10..100 step 10 it is 10
        // items, and position 9 is "100%".
        show(new SeekNumItem(1, 100, 1, "%", null), 49);
        assertEquals(100, adapter.getCount());
        assertEquals("50%", ((TextView) adapter.getView(49, null, seek)).getText().toString());
        show(new SeekNumItem(10, 100, 10, "%", null), 0);
        assertEquals(10, adapter.getCount());
        assertEquals("100%", ((TextView) adapter.getView(9, null, seek)).getText().toString());

        // For -3..3 step 0.5 there are 6 / 0.5 + 1 = 13 items. Position 6 is the value 0, which
        // reads as the given "Off" text. Position 1 is -2.5, shown with one decimal place as
        // "-2.5M".
        SeekNumItem keel = new SeekNumItem(-3f, 3f, 0.5f, "M", "Off");
        keel.mKeepDot = 1;
        show(keel, 6);
        assertEquals(13, adapter.getCount());
        assertEquals("Off", ((TextView) adapter.getView(6, null, seek)).getText().toString());
        assertEquals("-2.5M", ((TextView) adapter.getView(1, null, seek)).getText().toString());

        SeekNumItem lower = new SeekNumItem(0, 1499, 1, null, null);
        lower.mVisableMin = 8;
        lower.mVisableMax = 40;
        show(lower, 20);
        // The visible limits become the adapter's minimum and maximum positions, and a start
        // inside them stays centred.
        assertEquals(8, adapter.getMinPostion());
        assertEquals(40, adapter.getMaxPosition());
        assertEquals("20", centredText());

        // A list row counts its strings, and its last position is count − 1. Position 5 lies past
        // the end and still reads the last item, "0-5M".
        show(new ArrayList<>(Arrays.asList("0-3M", "0-5M")), 0);
        assertEquals(2, adapter.getCount());
        assertEquals(1, adapter.getMaxPosition());
        assertEquals("0-5M", ((TextView) adapter.getView(5, null, seek)).getText().toString());
    }
}
