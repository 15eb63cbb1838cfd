/*
 * Routes each touch event by its masked action to one of six listener callbacks and returns that
 * callback's result. The listener base returns false for every action, so a subclass handles only
 * what it overrides.
 */
package brilelio.fishfinder;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Hands each motion event to the listener by its action, first and further pointers apart.
 */
public class MyGestureDetector {

    private final MySimpleOnGestureListener mListener;

    public MyGestureDetector(Context context, MySimpleOnGestureListener listener) {
        mListener = listener;
    }

    public boolean onTouchEvent(MotionEvent e) {
        // getActionMasked drops the pointer-index bits, so any extra finger going down or up still
        // matches ACTION_POINTER_DOWN or ACTION_POINTER_UP.
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return mListener.onDown(e);
            case MotionEvent.ACTION_POINTER_DOWN:
                return mListener.onPointerDown(e);
            case MotionEvent.ACTION_MOVE:
                return mListener.onMove(e);
            case MotionEvent.ACTION_POINTER_UP:
                return mListener.onPointerUp(e);
            case MotionEvent.ACTION_UP:
                return mListener.onUp(e);
            case MotionEvent.ACTION_CANCEL:
                return mListener.onCancel(e);
            // Actions outside the six, such as hover or outside events, are reported as not
            // handled.
            default:
                return false;
        }
    }

    /**
     * Handles nothing; subclasses override the actions they need.
     */
    public static class MySimpleOnGestureListener {
        public boolean onDown(MotionEvent e) {
            return false;
        }

        public boolean onPointerDown(MotionEvent e) {
            return false;
        }

        public boolean onMove(MotionEvent e) {
            return false;
        }

        public boolean onPointerUp(MotionEvent e) {
            return false;
        }

        public boolean onUp(MotionEvent e) {
            return false;
        }

        public boolean onCancel(MotionEvent e) {
            return false;
        }
    }
}
