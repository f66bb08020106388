/*
 * Watches every touch before NestedScrollView handles it and always passes the event on unchanged,
 * so normal scrolling and the return value come from super. mLastY holds the y of the last event.
 * While the content sits at its top, a downward drag builds up a damped pull in mOverScroll, and
 * subclasses see it through onOverScrollUpdated. The pull is cleared on up or cancel.
 */
package com.transsion.widgetslib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.core.widget.NestedScrollView;

/**
 * A NestedScrollView that reports a downward drag past its top as an over-scroll distance. It
 * moves nothing itself: subclasses decide what the pull shows.
 */
public class OverBoundNestedScrollView extends NestedScrollView {
    /**
     * The over-scroll grows by half the finger's travel.
     */
    private static final float DAMPING = 0.5f;

    private float mLastY;
    private float mOverScroll;

    public OverBoundNestedScrollView(Context context) {
        super(context);
    }

    public OverBoundNestedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OverBoundNestedScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A down only sets the reference y; the pull is cleared by up and cancel instead.
                mLastY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // dy is measured from the previous event, not from the down; at the top, moving y
                // from 100 to 140 adds 40 * 0.5 = 20 to the pull.
                float dy = ev.getY() - mLastY;
                mLastY = ev.getY();
                // Past the top, a drag down grows the pull and a drag up shrinks it.
                if (mOverScroll > 0 || (dy > 0 && !canScrollVertically(-1))) {
                    // Continuing the example, a move up of 60 gives 20 - 30, which is clamped to
                    // 0, so the pull never goes negative.
                    mOverScroll = Math.max(0, mOverScroll + dy * DAMPING);
                    onOverScrollUpdated(mOverScroll);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Cancel resets too, so a gesture taken over by a parent also reports 0.
                mOverScroll = 0;
                onOverScrollUpdated(0);
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Hears the over-scroll distance in px while the view is pulled past its top, and 0 once the
     * finger lifts.
     */
    public void onOverScrollUpdated(float overScroll) {
    }
}
