/*
 * Shows a bitmap filled by native code and sends touch input back to the native side in bitmap
 * coordinates. When the layout changes, onLayout calls calcBmpPolicy, updateBmpInfo and createBmp
 * in that order: the first picks the bitmap size, the second uses that size to centre it and build
 * the drawing matrix, and the third allocates it. Touch events pass through the gesture detector
 * to MyGestureListener and then to the Touch methods, which map view pixels into bitmap pixels.
 * When the native call returns nonzero, they re-render through updateBmp and invalidate, and
 * onDraw then paints the bitmap through the matrix.
 */
package brilelio.fishfinder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import brilelio.fishfinder.config.JNICall;

import java.util.ArrayList;
import java.util.List;

public class MyView extends View {
    public static String TAG = "MyView";

    private Matrix m_matrix;

    private Bitmap m_Bitmap;

    /**
     * Offset of the bitmap's top-left corner inside the view, in view pixels. It is never
     * negative, because the scaled bitmap is never larger than the view.
     */
    private int m_offX;
    private int m_offY;

    private int m_bmpWidth;
    private int m_bmpHeight;

    /**
     * Extra vertical stretch on top of density. calcBmpPolicy sets it to a whole number, at least
     * 1.
     */
    private float m_bmpZoom = 1.0f;
    private int m_density;

    private MyGestureDetector mGestureDetector;

    class MyOnTouchListener implements OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Every touch event goes to the gesture detector, and its result becomes this
            // listener's result.
            return mGestureDetector.onTouchEvent(event);
        }
    }


    class MyGestureListener extends MyGestureDetector.MySimpleOnGestureListener {

        @Override
        public boolean onCancel(MotionEvent e) {
            TouchCancel();
            return true;
        }

        @Override
        public boolean onPointerUp(MotionEvent e) {
            // The action index of the lifted pointer is passed to the native cancel call.
            TouchPointerUp(e.getActionIndex());
            return true;
        }

        @Override
        public boolean onPointerDown(MotionEvent e) {
            float x0 = (int) e.getX(0);
            float y0 = e.getY(0);
            float x1 = e.getX(1);
            float y1 = e.getY(1);
            TouchPointerDown(x0, y0, x1, y1);
            return super.onPointerDown(e);
        }


        @Override
        public boolean onDown(MotionEvent e) {
            float x0 = e.getX();
            float y0 = e.getY();
            TouchDown(x0, y0);
            return true;
        }

        @Override
        public boolean onUp(MotionEvent e) {
            // Touch id 0 is always passed, whichever pointer lifted last.
            TouchUp(0);
            return true;
        }

        @Override
        public boolean onMove(MotionEvent e) {
            // at most two pointers are passed on to the native side
            int pc = e.getPointerCount();
            if (pc > 2) {
                pc = 2;
            }

            float x0 = e.getX(0);
            float y0 = e.getY(0);
            float x1 = 0;
            float y1 = 0;
            if (pc == 2) {
                x1 = e.getX(1);
                y1 = e.getY(1);
            }

            TouchMove(pc, x0, y0, x1, y1);
            return true;
        }
    }

    public MyView(Context context, AttributeSet attrs) {
        super(context, attrs);

        {
            // Density is cut to a whole number, at least 1, and capped at 2, so the bitmap scale is
            // always 1 or 2 and pixel sizes divide evenly.
            m_density = Math.max(1, (int) context.getResources().getDisplayMetrics().density);
            if (m_density > 2) {
                m_density = 2;
            }

            mGestureDetector = new MyGestureDetector(context, new MyGestureListener());
            setOnTouchListener(new MyOnTouchListener());
        }
    }

    protected void TouchPointerUp(int tid) {
        JNICall.NDKServerTouchCancelled(tid);
    }

    protected void TouchCancel() {
        // -1 is passed in place of a pointer index.
        JNICall.NDKServerTouchCancelled(-1);
    }

    protected void TouchPointerDown(float x0, float y0, float x1, float y1) {
        // Each view coordinate has the offset removed and is then divided by the matrix scale:
        // density for x, and zoom times density for y. With density 2 and m_offX 10, a touch at x
        // 210 maps to (210-10)/2 = 100.
        int ret = JNICall.NDKServerTouchBegin(2, (x0 - m_offX) / m_density, (y0 - m_offY) / (m_bmpZoom * m_density), (x1 - m_offX) / m_density, (y1 - m_offY) / (m_bmpZoom * m_density));
        if (ret != 0) {
            if (updateBmp()) {
                invalidate();
            }
        }
    }

    protected void TouchDown(float x0, float y0) {
        int ret = JNICall.NDKServerTouchBegin(1, (x0 - m_offX) / m_density, (y0 - m_offY) / (m_bmpZoom * m_density), 0, 0);
        if (ret != 0) {
            if (updateBmp()) {
                invalidate();
            }
        }
    }

    /**
     * np is 1 or 2. With one pointer the second pair arrives as 0,0 and is still converted.
     */
    protected void TouchMove(int np, float x0, float y0, float x1, float y1) {
        int ret = JNICall.NDKServerTouchMoved(np, (x0 - m_offX) / m_density, (y0 - m_offY) / (m_bmpZoom * m_density), (x1 - m_offX) / m_density, (y1 - m_offY) / (m_bmpZoom * m_density));
        if (ret != 0) {
            if (updateBmp()) {
                invalidate();
            }
        }
    }

    protected void TouchUp(int tid) {
        int ret = JNICall.NDKServerTouchEnded(tid);
        if (ret != 0) {
            if (updateBmp()) {
                invalidate();
            }
        }
    }


    /**
     * Needs m_bmpWidth, m_bmpHeight and m_bmpZoom from calcBmpPolicy. The offsets set here must
     * match the matrix, because the Touch methods undo exactly this transform.
     */
    private void updateBmpInfo() {
        m_matrix = new Matrix();

        // center the scaled bitmap in the view
        m_offX = (getWidth() - m_bmpWidth * m_density) / 2;
        m_offY = (getHeight() - (int) (m_bmpHeight * m_bmpZoom * m_density)) / 2;
        m_matrix.preTranslate(m_offX, m_offY);
        m_matrix.preScale(m_density, m_bmpZoom * m_density);

        Log.i(TAG, "sonar m_density=" + m_density + ",m_bmpZoom=" + m_bmpZoom);
    }

    /**
     * Any earlier bitmap is recycled before a new one is made at the current size, cleared to
     * white.
     */
    private void createBmp() {
        if (m_Bitmap != null)
            m_Bitmap.recycle();

        Log.i(TAG, "sonar m_bmpWidth=" + m_bmpWidth + ",m_bmpHeight=" + m_bmpHeight);
        m_Bitmap = Bitmap.createBitmap(m_bmpWidth, m_bmpHeight, Bitmap.Config.RGB_565);
        m_Bitmap.eraseColor(Color.WHITE);
    }

    public interface OnLayoutListener {
        void onLayouted(View v, int w, int h);
    }

    private OnLayoutListener mLayoutListener;

    /**
     * Returns false when no bitmap exists, as before layout or after destroy. Otherwise it returns
     * true only when the native render reports a nonzero result, and callers redraw only on true.
     */
    public boolean updateBmp() {
        if (m_Bitmap == null)
            return false;
        int ret = JNICall.NDKRenderView(m_Bitmap, 0);

        if (ret != 0)
            return true;
        else
            return false;
    }

    /**
     * After this, onDraw and updateBmp return early until the next changed layout creates a bitmap
     * again.
     */
    public void destroy() {
        if (m_Bitmap != null) {
            m_Bitmap.recycle();
            m_Bitmap = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (m_Bitmap == null)
            return;
        if (m_matrix != null) {
            canvas.drawBitmap(m_Bitmap, m_matrix, null);
        }

    }

    /**
     * Width is rounded down to a multiple of 4 in bitmap pixels. For w 1085 at density 2, bw is
     * 542 and m_bmpWidth is 540. For h 2000, bh is 1000, which is above 900, so zoom is
     * (int)(1.111+0.99) = 2 and m_bmpHeight is 500.
     */
    public void calcBmpPolicy(int w, int h) {
        int bw = w / m_density;
        int bh = h / m_density;
        // bitmap heights above this are rendered smaller and stretched vertically
        int thd = 900;

        m_bmpWidth = (bw / 4) * 4;
        if (bh > thd) {
            m_bmpZoom = (int) (bh / ((float) thd) + 0.99);
            m_bmpHeight = (int) (bh / m_bmpZoom);
        } else {
            m_bmpHeight = bh;
            m_bmpZoom = 1;
        }

        requestLayout();
    }

    public void setOnLayoutListener(OnLayoutListener listener) {
        mLayoutListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Always takes the full size given by each spec, whatever its mode.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Work runs only when the bounds changed. The listener receives the bitmap size, not the
        // view size.
        if (changed) {
            calcBmpPolicy(getWidth(), getHeight());
            updateBmpInfo();
            createBmp();
            if (mLayoutListener != null) {
                mLayoutListener.onLayouted(this, m_bmpWidth, m_bmpHeight);
            }
        }
    }

    class Range {
        int mMin;
        int mMax;
        int mZoom;
        /**
         * Index at which the range was added to its RangeMng.
         */
        int pos;

        Range() {
        }

        Range(int min, int max, int zoom) {
            mMin = min;
            mMax = max;
            mZoom = zoom;
        }
    }

    class RangeMng {
        List<Range> mRange;

        RangeMng(int count) {
            mRange = new ArrayList<Range>(count);
        }

        void add(Range range) {
            if (range != null)
                range.pos = mRange.size();
            mRange.add(range);
        }

        Range getRange(int idx) {
            return mRange.get(idx);
        }

        /**
         * First scans from the last range back and returns the last one whose inclusive bounds
         * contain h. If none does, it returns the last range whose max is at most h, otherwise
         * null. With [0,100] and [50,200], h 80 gives the second range, h 300 also gives the
         * second, and h -5 gives null.
         */
        Range selectRange(int h) {
            int i;
            for (i = mRange.size() - 1; i >= 0; i--) {
                Range range = mRange.get(i);
                if (h >= range.mMin && h <= range.mMax) {
                    return range;
                }
            }

            for (i = mRange.size() - 1; i >= 0; i--) {
                Range range = mRange.get(i);
                if (h >= range.mMax) {
                    return range;
                }
            }
            return null;
        }
    }
}
