/*
 * Shows a horizontal, swipeable picker: a ViewGroup that lays out one TextView per item side by
 * side, keeps the selected item centered and reports the selected index to a listener. The inner
 * DataAdapter renders the items. setSeekData picks their source: either a list of strings or a
 * numeric range described by a SeekNumItem. Touches pass through a GestureDetector. Drags and
 * flings reach trackMotionScroll, which shifts, detaches and refills children and then selects
 * whichever child covers the center. FlingRunnable drives flings and snapping animations one frame
 * at a time with a Scroller. Selection reports are held back while a gesture or animation runs and
 * are posted through a Handler once motion ends. Fill, detach, hit-test and selection code all
 * keep child index i matched to adapter position mFirstPosition + i.
 */
package brilelio.fishfinder;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Scroller;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The view is its own GestureDetector listener, so onDown, onScroll, onFling and onSingleTapUp
 * below are the callbacks that onTouchEvent feeds through the detector.
 */
public class SeekView extends ViewGroup implements GestureDetector.OnGestureListener {

    private static final String TAG = "SeekView";
    // animation duration
    private int mAnimationDuration = 400;
    /**
     * Field initializers run after the ViewGroup constructor, so the getContext() call inside
     * FlingRunnable's constructor already has a context.
     */
    private FlingRunnable mFlingRunnable = new FlingRunnable();
    /**
     * Gap in pixels between neighbouring items; with 0 the items touch.
     */
    private int mSpacing = 0;
    /**
     * Adapter position under the finger at the last onDown, or -1 when no child was hit;
     * FlingRunnable.run also overwrites it every frame.
     */
    private int mDownTouchPosition;
    private View mDownTouchView;
    private int mItemCount;
    /**
     * Adapter position of the child at index 0.
     */
    private int mFirstPosition = 0;
    /**
     * Adapter position of the centered, selected item.
     */
    private int mSelectedPosition = -1;
    /**
     * Last position reported to the listener; checkSelectionChanged compares the current selection
     * with it.
     */
    private int mOldSelectedPosition = -1;
    /**
     * Requested position, applied at the next layout; it is also what getSelectedItemPosition
     * returns.
     */
    private int mNextSelectedPosition = -1;
    /**
     * Allocated once by pointToPosition and reused for every hit test.
     */
    private Rect mTouchFrame;
    /**
     * While true, checkSelectionChanged reports nothing. onDown, onFling and scrollToChild set it,
     * and only onFinishedMovement clears it.
     */
    private boolean mSuppressSelectionChanged;
    private final RecycleBin mRecycler = new RecycleBin();
    private View mSelectedChild;
    /**
     * The fill methods set it when they rebuild from no children. FlingRunnable.run clears it
     * before each frame and ends the fling if it was set during that frame.
     */
    private boolean mShouldStopFling;
    /**
     * Once true, onLayout returns at once. onLayout and layout set it, and only setSeekData clears
     * it, so onLayout builds children once per data set and later rebuilds go through layout().
     */
    private boolean mBlockLayoutRequests;
    /**
     * Outermost edges seen on recycled views in makeAndAddView; layout resets both to 0.
     */
    private int mLeftMost;
    private int mRightMost;
    private GestureDetector mGestureDetector;
    /**
     * Created without a Looper argument, so it is bound to the thread that constructs the view. A
     * message with what 1 carries the selected position in arg1 and is forwarded to the listener.
     */
    private Handler m_handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            int position = msg.arg1;
            switch (msg.what) {
                case 1://selectionChanged
                    if (m_pListener != null) {
                        m_pListener.onSelectedItemChanged(position);
                    }
                    break;
            }
        }
    };
    /**
     * setAdapter casts whatever it receives to DataAdapter, so this is always that inner class or
     * null.
     */
    protected DataAdapter m_adapter;
    /**
     * list data
     */
    protected ArrayList<String> mSeekData;
    /**
     * numeric data
     */
    protected SeekNumItem mSeekNumData;
    /**
     * whether the data is numeric or a list, default is list
     */
    protected int mOptionType = OPTION_TYPE_NORMAL;
    /**
     * Default position passed to setSeekData.
     */
    protected int m_currPos;
    public final int INVALID_POSITION = -1;

    /**
     * select listener
     */
    private OnSelectedItemChangedListener m_pListener = null;
    /**
     * Registered in setAdapter, and unregistered from the previous adapter when a new one is set.
     */
    private DataSetObserver mDataSetObserver;
    public static final int OPTION_TYPE_NORMAL = 0;
    public static final int OPTION_TYPE_NUMBER = 1;
    private int mOldItemCount;
    private AdapterView.OnItemClickListener mOnItemClickListener;

    public SeekView(Context context) {
        this(context, null);
    }

    public SeekView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SeekView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setFocusable(true);
        setFocusableInTouchMode(true);

        mGestureDetector = new GestureDetector(context, this);
        setStaticTransformationsEnabled(true);
        // No data exists yet, so the count is 0 and the selection becomes -1. mOldSelectedPosition
        // is also -1, so no change is reported.
        setAdapter(new DataAdapter(context));
        mOptionType = OPTION_TYPE_NORMAL;
    }

    public void setOnItemChangeListener(OnSelectedItemChangedListener listener) {
        m_pListener = listener;
    }

    /**
     * Any object that is not a SeekNumItem is cast to a list of strings. Every position field is
     * set to defValue, mOldSelectedPosition included, so the default itself is never reported to
     * the listener.
     */
    public void setSeekData(Object data, int defValue) {
        // removeAllViews requests a new layout; clearing the block flag lets that onLayout pass
        // rebuild the children around defValue.
        removeAllViews();
        mBlockLayoutRequests = false;
        if (data instanceof SeekNumItem) {
            mOptionType = OPTION_TYPE_NUMBER;
            mSeekNumData = (SeekNumItem) data;
        } else {
            mOptionType = OPTION_TYPE_NORMAL;
            mSeekData = (ArrayList<String>) data;
        }

        m_currPos = defValue;
        // Read only after the type and data are set, because getCount depends on both.
        mItemCount = m_adapter.getCount();
        mOldSelectedPosition = m_currPos;
        mFirstPosition = m_currPos;
        setSelectedPositionInt(m_currPos);
        setNextSelectedPositionInt(m_currPos);
        mRecycler.clear();
        m_adapter.notifyDataSetChanged();
        // mOldSelectedPosition already equals defValue, so setSelectionInt finds no change here.
        // The children come from the onLayout pass instead of from layout().
        setActiveItem(m_currPos);
    }

    public void setSelection(int position) {
        setSelection(position, false);
    }

    public int getSelection() {
        // Returns the pending position, which equals mSelectedPosition once a layout has run.
        return getSelectedItemPosition();
    }

    public void setActiveItem(int p) {
        setSelection(p);
    }


    public boolean onTouchEvent(MotionEvent event) {
        // When disabled, default ViewGroup handling applies and nothing scrolls.
        if (!isEnabled()) {
            return super.onTouchEvent(event);
        }

        // The detector runs before the up check. A fling started in onFling has therefore already
        // made the scroller busy when onUp looks at it, so onUp does not snap and cut the fling
        // short.
        boolean retValue = mGestureDetector.onTouchEvent(event);
        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP) {
            onUp();
        } else if (action == MotionEvent.ACTION_CANCEL) {
            onCancel();
        }

        return retValue;
    }

    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        // Hands focus to the selected child so that it shows as focused and selected.
        if (gainFocus && mSelectedChild != null) {
            mSelectedChild.requestFocus(direction);
            mSelectedChild.setSelected(true);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Sizes the view from item 0. Height always follows that item's measured height; width
        // follows the parent spec unless the spec is UNSPECIFIED.
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize;
        int heightSize;

        widthSize = MeasureSpec.getSize(widthMeasureSpec);
        heightSize = MeasureSpec.getSize(heightMeasureSpec);

        View view = mRecycler.get(0);
        if (view == null) {
            view = m_adapter.getView(0, null, this);
        }

        if (view != null) {
            // The item is parked in the recycler under position 0, so a later makeAndAddView(0,
            // ...) can reuse it instead of asking the adapter again.
            mRecycler.put(0, view);
            measureChild(view, widthMeasureSpec, heightMeasureSpec);
            if (widthMode == MeasureSpec.UNSPECIFIED) {
                widthSize = view.getMeasuredWidth();
            }

            heightSize = view.getMeasuredHeight();
        }

        setMeasuredDimension(widthSize, heightSize);
    }

    private void dispatchUnpress() {
        // Clears the pressed state on every child and on the view itself once a touch ends.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            getChildAt(i).setPressed(false);
        }

        setPressed(false);
    }

    void onUp() {
        // Snaps only when no fling or animation is running; a running one snaps by itself in
        // endFling.
        if (mFlingRunnable.mScroller.isFinished()) {
            scrollIntoSlots();
        }

        dispatchUnpress();
    }

    void onCancel() {
        onUp();
    }

    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Places the selected item with its left edge at x 0 and then fills right and left. Each
        // item is measured to the full view width, so the right fill stops at once and the left
        // fill starts at edge 0; only the selected child is added here.
        if (mBlockLayoutRequests) {
            return;
        }
        mBlockLayoutRequests = true;

        // A pending position below the lowest visible one is not applied. An example is -1 after
        // onInvalidated, when that minimum is 0 or more.
        if (mNextSelectedPosition >= m_adapter.getMinPostion()) {
            setSelectedPositionInt(mNextSelectedPosition);
        }

        View sel = makeAndAddView(mSelectedPosition, 0, 0, true);
        sel.offsetLeftAndRight(0);

        fillToGalleryRightLtr();
        fillToGalleryLeftLtr();

        Log.i(TAG, "seek 222");
        checkSelectionChanged();
        setNextSelectedPositionInt(mSelectedPosition);
        updateSelectedItemMetadata();
    }

    public int pointToPosition(int x, int y) {
        // Scans from the last child down and returns the adapter position of the first visible
        // child whose hit rectangle holds the point.
        Rect frame = mTouchFrame;
        if (frame == null) {
            mTouchFrame = new Rect();
            frame = mTouchFrame;
        }

        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (child.getVisibility() == View.VISIBLE) {
                child.getHitRect(frame);
                if (frame.contains(x, y)) {
                    return mFirstPosition + i;
                }
            }
        }
        return INVALID_POSITION;
    }

    public boolean onDown(MotionEvent e) {
        // Stops any fling without snapping, presses the touched child and holds back selection
        // reports until the movement finishes. Returning true lets the detector deliver the rest
        // of the gesture.
        mFlingRunnable.stop(false);
        mDownTouchPosition = pointToPosition((int) e.getX(), (int) e.getY());
        Log.i(TAG, "mDownTouchPosition=" + mDownTouchPosition);
        if (mDownTouchPosition >= 0) {
            mDownTouchView = getChildAt(mDownTouchPosition - mFirstPosition);
            mDownTouchView.setPressed(true);
        }
        mSuppressSelectionChanged = true;
        return true;
    }

    public void onShowPress(MotionEvent e) { }

    public boolean onSingleTapUp(MotionEvent e) {
        // A tap on an item scrolls it to the center.
        if (mDownTouchPosition >= 0) {
            scrollToChild(mDownTouchPosition - mFirstPosition);
            return true;
        }
        return false;
    }

    public void onLongPress(MotionEvent e) { }

    private boolean scrollToChild(int childPosition) {
        // Example: on a 400 px wide view, a child spanning 300..400 has its center at 350, so dis
        // = 200 - 350 = -150. The animation then moves the children 150 px left.
        View child = getChildAt(childPosition);

        if (child != null) {
            mSuppressSelectionChanged = true;
            int childCenter = getCenterOfView(child);
            int dis = getCenterOfGallery() - childCenter;
            mFlingRunnable.startUsingDistance(dis);

            // Both values are adapter positions. Tapping the item that is already selected posts
            // the click message, which also cancels a queued selection report.
            if (mDownTouchPosition == mSelectedPosition) {
                clickOnSelectedItem();
            }

            return true;
        }

        return false;
    }

    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // distanceX is the previous finger x minus the current one, so negating it gives the
        // content's movement. Dragging right by 30 px gives distanceX -30 and delta +30, which
        // shifts the children right.
        trackMotionScroll(((int) distanceX) * -1);
        return true;
    }

    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        mSuppressSelectionChanged = true;
        // Negating turns a leftward fling (negative velocityX) into a positive scroller velocity.
        // FlingRunnable turns that into negative deltas, which move toward the end.
        int velocityRefer = (int) (-1 * velocityX);
        mFlingRunnable.startUsingVelocity(velocityRefer);
        return true;
    }

    /**
     * get the center of turn
     *
     * @return int
     */
    private int getCenterOfGallery() {
        return getWidth() / 2;
    }

    private int getCenterOfView(View view) {
        return view.getLeft() + view.getWidth() / 2;
    }

    private void scrollIntoSlots() {
        // Animates the selected child's center onto the view's center, or reports the selection at
        // once when it is already there. When called from endFling, the distance animation
        // finishes with another endFling(true), which then finds distance 0 and reports.
        if (getChildCount() == 0 || mSelectedChild == null)
            return;
        int selectedCenter = getCenterOfView(mSelectedChild);
        int targetCenter = getCenterOfGallery();
        // scroll to center
        int dis = targetCenter - selectedCenter;
        if (dis == 0) {
            // Already centered, no scrolling needed
            onFinishedMovement();
        } else {
            mFlingRunnable.startUsingDistance(dis);
        }
    }

    private void onFinishedMovement() {
        // Clearing the flag before the check lets exactly one report through for each finished
        // movement.
        if (mSuppressSelectionChanged) {
            mSuppressSelectionChanged = false;
            Log.i(TAG, "seek 1111");
            checkSelectionChanged();
        }

    }

    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private void setUpChild(View child, int offset, int x, boolean isLTR) {
        // offset is the item's position minus the selected position, and only offset 0 is marked
        // selected. Index -1 appends for rightward fills and index 0 prepends for leftward ones,
        // which keeps child order equal to adapter order.
        ViewGroup.LayoutParams lp = child.getLayoutParams();
        if (lp == null) {
            lp = generateDefaultLayoutParams();
        }
        addView(child, isLTR ? -1 : 0, lp);
        child.setSelected(offset == 0);
        // A bare AT_MOST mode with a size as the child dimension gives EXACTLY that size, so each
        // item fills the view, as its MATCH_PARENT params ask.
        int childHeightSpec = ViewGroup.getChildMeasureSpec(MeasureSpec.AT_MOST, 0,
                getHeight());
        int childWidthSpec = ViewGroup.getChildMeasureSpec(MeasureSpec.AT_MOST, 0,
                getWidth());
        child.measure(childWidthSpec, childHeightSpec);
        int childLeft;
        int childTop = 0;
        int childBottom = child.getMeasuredHeight() + childTop;
        int childWidth = child.getMeasuredWidth();
        int childRight = 0;
        // x is the child's left edge when isLTR and its right edge otherwise; every child sits at
        // top 0.
        if (isLTR) {
            childRight = x + childWidth;
            childLeft = x;
        } else {
            childLeft = x - childWidth;
            childRight = x;
        }

        child.layout(childLeft, childTop, childRight, childBottom);

    }

    private View makeAndAddView(int position, int offset, int x,
                                boolean isLTR) {

        // Reuses a view held in the recycler for this position, or asks the adapter for a new one
        // without a convertView. Before a reused view is moved, its old bounds widen mLeftMost and
        // mRightMost.
        View view = mRecycler.get(position);
        if (view != null) {
            int childLeft = view.getLeft();
            int childRight = childLeft + view.getMeasuredWidth();
            mRightMost = Math.max(mRightMost, childRight);
            mLeftMost = Math.min(mLeftMost, childLeft);

            setUpChild(view, offset, x, isLTR);
        } else {
            view = m_adapter.getView(position, null, null);
            setUpChild(view, offset, x, isLTR);
        }

        return view;
    }

    /**
     * Fills the gallery to the right.
     */
    private void fillToGalleryRightLtr() {

        // Continues after the last child, at position mFirstPosition + childCount, with the next
        // left edge at that child's right plus the spacing. It stops at the view's width, the item
        // count or the highest visible position, whichever comes first.
        int itemSpacing = mSpacing;
        int end = getRight() - getLeft();
        int pos = 0;
        int childCount = getChildCount();
        int itemcount = mItemCount;
        View lastChild = getChildAt(childCount - 1);
        int nextLeft = 0;
        if (lastChild != null) {
            nextLeft = lastChild.getRight() + itemSpacing;
            pos = childCount + mFirstPosition;
        } else {
            // No children: restarts at left edge 0 from the highest visible number or the last
            // list item, records that as mFirstPosition and flags a running fling to stop.
            if (mOptionType == OPTION_TYPE_NUMBER) {
                pos = m_adapter.getMaxPosition();
                mFirstPosition = pos;
            } else {
                pos = mItemCount - 1;
                mFirstPosition = pos;
            }
            mShouldStopFling = true;
        }
        for (; nextLeft < end && pos < itemcount; pos++) {
            if (pos > m_adapter.getMaxPosition())
                break;
            View child = makeAndAddView(pos, pos - mSelectedPosition,
                    nextLeft, true);
            nextLeft = child.getRight() + itemSpacing;
        }
    }

    /**
     * Fills the gallery to the left.
     */
    private void fillToGalleryLeftLtr() {

        // Continues before the first child, giving each new child a right edge at the previous
        // child's left minus the spacing. mFirstPosition moves down with every added child, so
        // index 0 stays matched. It stops once an edge reaches 0 or the position falls below the
        // lowest visible one.
        int itemSpacing = mSpacing;
        int end = getRight() - getLeft();
        int pos = 0;
        View firstChild = getChildAt(0);
        int nextRight = 0;
        if (firstChild != null) {
            nextRight = firstChild.getLeft() - itemSpacing;
            pos = mFirstPosition - 1;
        } else {
            // No children: starts from the lowest visible position with its right edge at the view
            // width, and flags a running fling to stop.
            if (mOptionType == OPTION_TYPE_NUMBER) {
                pos = m_adapter.getMinPostion();
            } else {
                pos = 0;
            }
            nextRight = end;
            mShouldStopFling = true;
        }
        for (; nextRight > 0 && pos >= 0; pos--) {
            if (pos < m_adapter.getMinPostion())
                break;
            View child = makeAndAddView(pos, pos - mSelectedPosition,
                    nextRight, false);
            mFirstPosition = pos;
            nextRight = child.getLeft() - itemSpacing;
        }
    }

    int getLimitedMotionScrollAmount(boolean motionToEnd, int deltaX) {
        // Limits a drag so the extreme item cannot pass a third of the width. Example, width 300,
        // moving toward the end: the last item's center is 150 and deltaX is -80. width/3 - 150 =
        // -50, and max(-50, -80) = -50, so the item stops with its center at 100. Toward the
        // start, the first item's center stops at 200.
        int extremeItemPosition = motionToEnd ? m_adapter.getMaxPosition() : m_adapter.getMinPostion();
        // The movement is limited only when the extreme item is currently a child; otherwise
        // deltaX passes through unchanged.
        View extremeItem = getChildAt(extremeItemPosition - mFirstPosition);
        if (extremeItem == null) {
            return deltaX;
        }

        int extremeItemCenter = getCenterOfView(extremeItem);

        int centerDifference = 0;

        if (motionToEnd) {
            if (extremeItemCenter <= 0) {
                // The extreme item is already past its limit.
                return 0;
            }
            centerDifference = (getWidth() / 3) - extremeItemCenter;
            return Math.max(centerDifference, deltaX);

        } else {
            if (extremeItemCenter >= getWidth()) {
                // The extreme item is already past its limit.
                return 0;
            }
            centerDifference = (getWidth() * 2 / 3) - extremeItemCenter;
            return Math.min(centerDifference, deltaX);
        }
    }

    private void offsetChildrenLeftAndRight(int offset) {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            getChildAt(i).offsetLeftAndRight(offset);
        }
    }

    private void detachOffScreenChildren(boolean toLeft) {
        // Moving toward the end removes leading children whose right edge is left of 0 and
        // advances mFirstPosition by their count. Otherwise it removes trailing children whose
        // left edge is beyond the width, which leaves mFirstPosition unchanged. Removed views go
        // into the recycler under their positions.
        int numChildren = getChildCount();
        int firstPosition = mFirstPosition;
        int start = 0;
        int count = 0;

        if (toLeft) {
            final int galleryLeft = 0;
            for (int i = 0; i < numChildren; i++) {
                final View child = getChildAt(i);
                if (child.getRight() >= galleryLeft) {
                    break;
                } else {
                    count++;
                    mRecycler.put(firstPosition + i, child);
                }
            }
        } else {
            final int galleryRight = getWidth();
            for (int i = numChildren - 1; i >= 0; i--) {
                final View child = getChildAt(i);
                if (child.getLeft() <= galleryRight) {
                    break;
                } else {
                    // start ends as the lowest index removed, so the trailing run from start
                    // through start + count - 1 is removed.
                    start = i;
                    count++;
                    mRecycler.put(firstPosition + i, child);
                }
            }
        }

        // removeViewsInLayout does not request another layout while children are being shifted.
        removeViewsInLayout(start, count);

        if (toLeft) {
            mFirstPosition += count;
        }
    }

    void setSelectedPositionInt(int position) {
        mSelectedPosition = position;
        updateSelectedItemMetadata();
    }

    /**
     * Update the status of the selected item view to match
     * {@link #mSelectedPosition}.
     */
    private void updateSelectedItemMetadata() {
        View oldSelectedChild = mSelectedChild;
        // If the selected position is not among the children, mSelectedChild becomes null and the
        // previously selected child keeps its selected state.
        View child = mSelectedChild = getChildAt(mSelectedPosition
                - mFirstPosition);

        if (child == null) {
            return;
        }

        child.setSelected(true);
        child.setFocusable(true);

        // Moves focus to the new child only when this view already holds focus.
        if (this.hasFocus()) {
            child.requestFocus();
        }

        if (oldSelectedChild != null && oldSelectedChild != child) {
            oldSelectedChild.setSelected(false);
            oldSelectedChild.setFocusable(false);
        }
    }

    public void setSelection(int position, boolean animate) {
        // Animation is considered only when the target position is currently one of the children.
        boolean shouldAnimate = animate && mFirstPosition <= position
                && position <= mFirstPosition + getChildCount() - 1;
        setSelectionInt(position, shouldAnimate);
    }

    public int getSelectedItemPosition() {
        return mNextSelectedPosition;
    }

    void setNextSelectedPositionInt(int position) {
        mNextSelectedPosition = position;
    }

    void selectionChanged() {

        // Takes a pooled Message and drops any queued what-1 message first. At most one report is
        // pending, it carries the latest position, and it is delivered later from the handler's
        // queue.
        Message msg = Message.obtain();
        msg.what = 1;
        msg.arg1 = mSelectedPosition;
        m_handler.removeMessages(1);
        m_handler.sendMessage(msg);
    }

    void clickOnSelectedItem() {
        // Posts a what-2 message after cancelling any queued selection report; the handler above
        // acts only on what 1.
        Message msg = Message.obtain();
        msg.what = 2;
        //just removeMessages on selectionChanged
        m_handler.removeMessages(1);
        m_handler.sendMessage(msg);
    }

    void checkSelectionChanged() {
        // Reports only a position that differs from the last reported one and only while no
        // gesture suppresses it. Updating mOldSelectedPosition stops repeated calls from
        // resending.
        if ((mSelectedPosition != mOldSelectedPosition)
                && !mSuppressSelectionChanged) {
            mOldSelectedPosition = mSelectedPosition;
            selectionChanged();
        }
    }

    void setSelectionInt(int position, boolean animate) {
        // A request equal to the last reported position is ignored.
        if (position != mOldSelectedPosition) {
            int delta = position - mSelectedPosition;
            setNextSelectedPositionInt(position);
            layout(delta, animate);
        }
    }

    void layout(int delta, boolean animate) {
        // Rebuilds every child around the selection. Unlike onLayout, it centers the selected item
        // and then fills both sides.
        int width = getRight() - getLeft();

        // Nothing is placed when there are no items or the view has no width yet.
        if (mItemCount == 0 || width == 0) {
            return;
        }

        // Set before removeAllViews, so the onLayout that its layout request triggers returns at
        // once and does not rebuild a second time.
        mBlockLayoutRequests = true;

        if (mNextSelectedPosition >= m_adapter.getMinPostion()) {
            setSelectedPositionInt(mNextSelectedPosition);
        }

        removeAllViews();
        mRightMost = 0;
        mLeftMost = 0;
        mFirstPosition = mSelectedPosition;

        View sel = makeAndAddView(mSelectedPosition, 0, 0, true);
        // Example: on a 400 px wide view, a 100 px child is shifted by 200 - 50 = 150 and spans
        // 150..250.
        sel.offsetLeftAndRight(width / 2 - sel.getWidth() / 2);

        fillToGalleryRightLtr();
        fillToGalleryLeftLtr();

        // Views left in the recycler are dropped once the rebuild is done.
        mRecycler.clear();
        invalidate();
        Log.i(TAG, "seek 000");
        checkSelectionChanged();
        setNextSelectedPositionInt(mSelectedPosition);
        updateSelectedItemMetadata();
    }

    private void setSelectionToCenterChild() {
        // Selects the child under the view's center after a scroll step, or, when no child covers
        // it, the child with an edge nearest the center.
        View selView = mSelectedChild;
        if (selView == null) {
            return;
        }

        int galleryCenter = getCenterOfGallery();

        // Check if selection already contains the center
        if (selView.getLeft() <= galleryCenter
                && selView.getRight() >= galleryCenter) {
            return;
        }

        int closestEdgeDistance = Integer.MAX_VALUE;
        int newSelectedChildIndex = 0;
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (child.getLeft() <= galleryCenter
                    && child.getRight() >= galleryCenter) {
                // We're in the child that contains the center, no need to keep thinking
                newSelectedChildIndex = i;
                break;
            }

            // Find the closest edge to the center of the Gallery
            int childClosestEdgeDistance = Math.min(
                    Math.abs(child.getLeft() - galleryCenter),
                    Math.abs(child.getRight() - galleryCenter));
            // The scan runs from the last child down and needs a strictly smaller distance, so a
            // tie keeps the higher index.
            if (childClosestEdgeDistance < closestEdgeDistance) {
                closestEdgeDistance = childClosestEdgeDistance;
                newSelectedChildIndex = i;
            }
        }

        int newPos = mFirstPosition + newSelectedChildIndex;
        Log.i(TAG, "seek new pos=" + newPos);
        // The report goes out only if no gesture is suppressing it; otherwise it waits for
        // onFinishedMovement.
        if (newPos != mSelectedPosition) {
            setSelectedPositionInt(newPos);
            setNextSelectedPositionInt(newPos);
            Log.i(TAG, "seek 555");
            checkSelectionChanged();

        }
    }

    void trackMotionScroll(int delta) {
        // Shifts all children by delta pixels (positive is right), then removes the ones pushed
        // off one side, refills the other side and re-selects the centered child.
        if (getChildCount() == 0) {
            return;
        }
        boolean movingTowardEnd = delta < 0;
        final int limitedDelta = getLimitedMotionScrollAmount(movingTowardEnd,
                delta);
        // When the limit cut the move, the fling stops without snapping and the movement counts as
        // finished, so any pending selection is reported.
        if (limitedDelta != delta) {
            mFlingRunnable.endFling(false);
            onFinishedMovement();
        }

        offsetChildrenLeftAndRight(limitedDelta);
        detachOffScreenChildren(movingTowardEnd);
        if (movingTowardEnd) {
            fillToGalleryRightLtr();
        } else {
            fillToGalleryLeftLtr();
        }
        // Views stored during the detach are dropped after the fill.
        mRecycler.clear();
        setSelectionToCenterChild();

        // Movement offsets the children rather than changing scrollX, so listeners are told of a
        // change with all-zero coordinates.
        onScrollChanged(0, 0, 0, 0);
        invalidate();
    }

    /**
     * A Scroller supplies positions. Each run() is posted to the view's queue and turns the change
     * since mLastFlingX into one trackMotionScroll step.
     */
    private class FlingRunnable implements Runnable {
        private Scroller mScroller;
        private int mLastFlingX;

        public FlingRunnable() {
            mScroller = new Scroller(getContext());
        }

        private void startCommon() {
            // Remove any pending flings
            removeCallbacks(this);
        }

        public void startUsingVelocity(int initialVelocity) {
            // A negative velocity starts at Integer.MAX_VALUE and a positive one at 0, with bounds
            // 0..MAX_VALUE, so the scroller has room in whichever direction it moves.
            if (initialVelocity == 0)
                return;

            startCommon();

            int initialX = initialVelocity < 0 ? Integer.MAX_VALUE : 0;
            mLastFlingX = initialX;

            mScroller.fling(initialX, 0,
                    initialVelocity, 0, 0, Integer.MAX_VALUE, 0,
                    Integer.MAX_VALUE);

            post(this);
        }

        public void startUsingDistance(int distance) {
            // Scrolls from 0 to -distance, so a positive distance gives run() positive deltas that
            // move the children right by distance in total. The duration is |distance| * 400 /
            // 200, so 150 px takes 300 ms.
            if (distance == 0)
                return;

            startCommon();

            mLastFlingX = 0;
            mScroller.startScroll(0, 0, -distance, 0, Math.abs(distance)
                    * mAnimationDuration / 200);

            post(this);
        }

        public void stop(boolean scrollIntoSlots) {
            // Removing the posted callback prevents one more frame from running after the scroller
            // is finished.
            removeCallbacks(this);
            endFling(scrollIntoSlots);
        }

        private void endFling(boolean scrollIntoSlots) {
            // forceFinished makes isFinished true, which onUp checks before snapping.
            mScroller.forceFinished(true);

            if (scrollIntoSlots)
                scrollIntoSlots();
        }

        public void run() {
            // With no items there is nothing to move; scrollIntoSlots returns because there are no
            // children.
            if (mItemCount == 0) {
                endFling(true);
                return;
            }

            // Cleared before the step, so only a rebuild from no children during this frame ends
            // the fling.
            mShouldStopFling = false;

            final Scroller scroller = mScroller;
            boolean more = scroller.computeScrollOffset();
            final int x = scroller.getCurrX();

            // Flip sign to convert finger direction to list items direction
            int delta = mLastFlingX - x;

            // Pretend that each frame of a fling scroll is a touch scroll
            if (delta > 0) {
                // Records the first or last visible position as if it had been touched.
                mDownTouchPosition = mFirstPosition;

                // Don't fling more than the view width per frame
                delta = Math.min(getWidth(), delta);
            } else {
                mDownTouchPosition = mFirstPosition + getChildCount() - 1;

                // Don't fling more than the view width per frame
                delta = Math.max(-getWidth(), delta);
            }
            // Each frame moves at most one view width; any excess that frame is dropped, because
            // mLastFlingX is updated to x regardless.
            trackMotionScroll(delta);

            // The fling continues while the scroller still has motion. At the end, endFling(true)
            // snaps the nearest item into the center.
            if (more && !mShouldStopFling) {
                mLastFlingX = x;
                post(this);
            } else {
                endFling(true);
            }

        }
    }

    public SpinnerAdapter getAdapter() {
        return m_adapter;
    }

    public void setAdapter(SpinnerAdapter adapter) {
        // Stops the old adapter's data changes from reaching this view.
        if (null != m_adapter) {
            m_adapter.unregisterDataSetObserver(mDataSetObserver);
        }
        // Any adapter other than DataAdapter fails this cast.
        m_adapter = (DataAdapter) adapter;

        // Forgets the last reported position, so the next check against any valid selection
        // reports it.
        mOldSelectedPosition = INVALID_POSITION;
        if (m_adapter != null) {
            mOldItemCount = mItemCount;
            mItemCount = m_adapter.getCount();

            mDataSetObserver = new AdapterDataSetObserver();
            m_adapter.registerDataSetObserver(mDataSetObserver);

            // Selects position 0 when there are items, or -1 when there are none.
            int position = mItemCount > 0 ? 0 : INVALID_POSITION;

            setSelectedPositionInt(position);
            setNextSelectedPositionInt(position);
            if (mItemCount == 0) {
                // Nothing selected
                Log.i(TAG, "seek 333");
                checkSelectionChanged();
            }
        } else {
            // Nothing selected
            Log.i(TAG, "seek 444");
            checkSelectionChanged();
        }

        requestLayout();
    }

    /**
     * Holds at most one detached view per adapter position; get removes what it returns, so a view
     * is handed out only once.
     */
    class RecycleBin {

        private final SparseArray<View> mScrapHeap = new SparseArray<View>();

        public void put(int position, View v) {
            mScrapHeap.put(position, v);
        }

        View get(int position) {
            View result = mScrapHeap.get(position);
            if (result != null) {
                mScrapHeap.delete(position);
            }
            return result;
        }

        void clear() {
            mScrapHeap.clear();
        }
    }

    /**
     * onChanged does nothing, so notifyDataSetChanged alone does not trigger a relayout.
     */
    class AdapterDataSetObserver extends DataSetObserver {

        @Override
        public void onChanged() {
        }

        @Override
        public void onInvalidated() {
            // Clears the pending selection, which the minimum-position checks in onLayout and
            // layout then leave unapplied.
            mNextSelectedPosition = INVALID_POSITION;
        }

        public void clearSavedState() {
        }
    }

    public interface OnSelectedItemChangedListener {
        public void onSelectedItemChanged(int position);
    }

    public class DataAdapter extends BaseAdapter {
        int mGalleryItemBackground;

        public DataAdapter(Context context) {
        }

        public int getCount() {
            // Example: min 0, max 10 and step 2 give (10 - 0 + 2) / 2 = 6 positions, 0..5, showing
            // 0 through 10. The int cast truncates a fractional result.
            if (mOptionType == OPTION_TYPE_NUMBER) {
                return (int) ((mSeekNumData.mNumMax - mSeekNumData.mNumMin + mSeekNumData.mNumStep) / mSeekNumData.mNumStep);
            } else {
                if (null == mSeekData)
                    return 0;
                return mSeekData.size();
            }
        }

        public int getMinPostion() {
            if (mOptionType == OPTION_TYPE_NUMBER) {
                // Example: with min 0 and step 2, a visible minimum of 4 gives position (4 - 0) /
                // 2 = 2.
                return (int) ((mSeekNumData.mVisableMin - mSeekNumData.mNumMin) / mSeekNumData.mNumStep);
            }
            return 0;
        }

        /***
         * support the calc maxposition for the data
         *
         * @return the highest visible position
         */
        public int getMaxPosition() {
            // Example: with min 0 and step 2, a visible maximum of 8 gives position 4. For a list
            // it is the last index, so an empty list gives -1.
            int visableMax = 0;
            if (mOptionType == OPTION_TYPE_NUMBER) {
                visableMax = (int) ((mSeekNumData.mVisableMax - mSeekNumData.mNumMin) / mSeekNumData.mNumStep);
            } else {
                visableMax = getCount() - 1;
            }
            return visableMax;
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            TextView tv;
            // Reuses a convertView when one is given; a new TextView fills its parent and centers
            // its text.
            if (convertView == null) {
                tv = new TextView(getContext());
                tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                tv.setGravity(Gravity.CENTER);
            } else {
                tv = (TextView) convertView;
            }

            if (mOptionType == OPTION_TYPE_NUMBER) {
                // Example: min 0 and step 2 give position 3 the value 0 + 3 * 2 = 6.
                float num = mSeekNumData.mNumMin + (position * mSeekNumData.mNumStep);
                StringBuilder builder = new StringBuilder();
                // A value of exactly zero shows the zero text when one is set, and then no unit is
                // added.
                if (num == 0 && mSeekNumData.mNumZeroRep != null) {
                    builder.append(mSeekNumData.mNumZeroRep);
                } else {
                    // mKeepDot sets the number of decimals, so 1 gives "%.1f" and 6 shows as "6.0"
                    // followed by the unit. String.format uses the default locale, so the decimal
                    // separator follows it.
                    builder.append(String.format("%." + mSeekNumData.mKeepDot + "f", num));
                    if (mSeekNumData.mNumUnit != null)
                        builder.append(mSeekNumData.mNumUnit);
                }
                tv.setText(builder.toString());
            } else {
                int pos = position;
                // Positions past the end show the last list item.
                if (position >= mSeekData.size()) {
                    pos = mSeekData.size() - 1;
                }
                tv.setText(mSeekData.get(pos));
            }
            return tv;
        }
    }
}
