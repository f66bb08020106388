/*
 * Draws a 270-degree arc that starts at mAngle. A ValueAnimator that runs from 0 to 360 over a
 * second, repeating forever, updates mAngle and invalidates the view on each frame. With mAutoAnim
 * on, attaching while visible starts the turning, visibility changes start or release it, and
 * detaching releases it. start creates the animator lazily and reuses it; release cancels and
 * drops it, so the next start builds a new one.
 */
package com.transsion.widgetslib.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.annotation.Nullable;

/**
 * A plain spinner: an arc that turns.
 */
public class LoadingView extends View {
    private static final long TURN_DURATION = 1000L;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator mAnimator;
    private float mAngle;
    /**
     * Read only in the attach and visibility callbacks, so a change takes effect at the next
     * attach or visibility change.
     */
    private boolean mAutoAnim = true;

    public LoadingView(Context context) {
        this(context, null);
    }

    public LoadingView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadingView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setColor(0xFF808080);
    }

    /**
     * Whether it turns by itself while attached and shown (default true).
     */
    public void setAutoAnim(boolean autoAnim) {
        mAutoAnim = autoAnim;
    }

    public void start() {
        if (mAnimator == null) {
            mAnimator = ValueAnimator.ofFloat(0f, 360f);
            mAnimator.setDuration(TURN_DURATION);
            // A linear, endlessly repeating 0 to 360 turns the arc at a constant 360 degrees a
            // second, and the wrap from 360 to 0 is the same angle, so the turn shows no jump.
            mAnimator.setRepeatCount(ValueAnimator.INFINITE);
            mAnimator.setInterpolator(new LinearInterpolator());
            mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    mAngle = (float) animation.getAnimatedValue();
                    invalidate();
                }
            });
        }
        // start can be called from both attach and visibility; the guard keeps a running turn from
        // restarting at 0.
        if (!mAnimator.isStarted()) {
            mAnimator.start();
        }
    }

    /**
     * Stops the turning and frees the animator.
     */
    public void release() {
        if (mAnimator != null) {
            mAnimator.cancel();
            // The listener is removed as well as the animator cancelled, so no later frame can
            // touch this view through it.
            mAnimator.removeAllUpdateListeners();
            mAnimator = null;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // getVisibility checks this view alone; hidden ancestors are handled by
        // onVisibilityChanged through isShown.
        if (mAutoAnim && getVisibility() == VISIBLE) {
            start();
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Before attachment nothing starts here; onAttachedToWindow covers that case.
        if (!mAutoAnim || !isAttachedToWindow()) {
            return;
        }
        // isShown needs this view and every ancestor visible, so hiding a parent also releases the
        // animator.
        if (isShown()) {
            start();
        } else {
            release();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        release();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The stroke is a tenth of the shorter side; for a 100x80 view it is 8 px, and the arc's
        // bounds are 8, 8, 92, 72.
        float stroke = Math.min(getWidth(), getHeight()) / 10f;
        mPaint.setStrokeWidth(stroke);
        // Sweeps 270 degrees from mAngle, measured from the 3 o'clock position; passing false
        // draws only the arc, without lines to the centre.
        canvas.drawArc(stroke, stroke, getWidth() - stroke, getHeight() - stroke,
                mAngle, 270f, false, mPaint);
    }
}
