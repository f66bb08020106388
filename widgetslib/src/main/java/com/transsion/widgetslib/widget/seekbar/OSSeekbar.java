/*
 * Draws a horizontal slider: a full track, an active track up to the thumb, and a rounded thumb
 * with an outer ring, and maps the thumb's x position to a float progress between min and max.
 * Settings pass through OSSeekBarBuilder, whose build() hands them to config(); config() stores
 * sizes and colours, normalises the range in initConfigByPriority and requests a new layout.
 * onMeasure fixes the span [mLeft, mRight] that the thumb centre may occupy, and onDraw derives
 * the thumb x from mProgress unless a drag or the interval animation currently owns it. Touch
 * events drive three ValueAnimators (scale, width, interval) and two TrackAnimators that onDraw
 * steps once per frame. These all write the shared fields mThumbCenterX, mCurrentThumbInHalfWidth,
 * mCurrentThumbInScal and mProgress, and most of them report changes to the listener.
 */
package com.transsion.widgetslib.widget.seekbar;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.transsion.widgetslib.R;
import com.transsion.widgetslib.anim.TrackAnimator;
import com.transsion.widgetslib.util.Utils;
import com.transsion.widgetslib.widget.timepicker.wheel.EaseCubicInterpolator;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;

public class OSSeekbar extends View {
    private final Context mContext;
    private final Paint mPaint;
    private final Paint mThumbPaint;
    /**
     * mLeft and mRight bound the thumb centre, mTrackLength is their distance, and mDelta is max
     * minus min; progress and x convert through these four values. mPreThumbCenterX holds the last
     * thumb position accepted during a drag.
     */
    private float mLeft, mRight, mThumbCenterX, mThumbCenterY,
            mTrackLength, mDelta, mMin, mMax, mProgress,
            mCurrentThumbInHalfWidth, mPreThumbCenterX;
    /**
     * Pixel sizes taken from the builder; the inner half height is set equal to the inner half
     * width, so the inner thumb at rest is a circle.
     */
    private float mSourceTrackWidth, mSourceSecondTrackWidth, mSourceThumbInHalfWidth,
            mSourceThumbInHalfHeight, mMaxThumbInHalfWidth ; //original size of seekbar
    /**
     * The current scales are animated between 1 and their maximums; mMaxThumbStrokeScal is derived
     * in config() and never drops below 1.
     */
    private float mCurrentThumbInScal = 1F, mCurrentThumbOutScal = 1F, mMaxThumbInScal, mMaxThumbStrokeScal;  //resize size of seekbar
    private int mTrackColor, mSecondTrackColor, mThumbOutColor, mThumbInsideColor;
    private float mThumbStrokeWidth;
    private int mThumbScalType = 0;//0:Align to the left,1:center 2:Align to the right
    private static final int ALIGNLEFT = 0, ALIGNCENTER = 1, ALIGNRIGHT = 2;
    private float mTouchXDown, mTouchXMove;
    /**
     * isThumbOnDragging spans an accepted down to up or cancel, and isCenterXAnimation spans the
     * interval animation; while either is set, onDraw does not recompute the thumb x from
     * progress.
     */
    private boolean isThumbOnDragging, isTouchOnThumb = false, isCenterXAnimation = false;
    private OnProgressChangedListener mProgressListener;
    private OSSeekBarBuilder mOSSeekBarBuilder;
    //thumb increases and decreases animation
    private ValueAnimator mThumbWidthAnimator, mThumbInScalAnimator;
    //thumb interval animation
    private float mFromThumbCenterX, mToThumbCenterX, mFromThumbHalfLen, mCenterThumbHalfLen, mToThumbHalfLen;
    /**
     * The interval animation moves the thumb from mFromThumbCenterX to mToThumbCenterX while its
     * half width runs from mFromThumbHalfLen to a peak mCenterThumbHalfLen at the midpoint and on
     * to mToThumbHalfLen.
     */
    private ValueAnimator mThumbIntervalAnimator;
    /**
     * The x of the previous move event, so each move measures only its own displacement for the
     * thumb stretch.
     */
    private float mTouchThumbX;
    /**
     * isEnterActionMove records that the gesture has had one move event already (the first one
     * only starts the scale-up); isTouchMove records that a move beyond the 1dp threshold has been
     * handled.
     */
    private boolean isEnterActionMove = false, isTouchMove = false;

    /**
     * Target-chasing animators stepped from onDraw instead of by a clock; they follow a moving
     * finger and may be retargeted on every move event.
     */
    private final TrackAnimator mThumbWidthTrackAnimator = new TrackAnimator();
    private final TrackAnimator mThumbCenterXTrackAnimator = new TrackAnimator();

    public OSSeekbar(Context context) {
        this(context, null);
    }

    public OSSeekbar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OSSeekbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        // Builder defaults are applied first, so the XML attributes read below override only min,
        // max and progress; sizes and colours come from the builder alone.
        getConfigBuilder().build();

        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.OSSeekbar, defStyleAttr, 0);

        mMin = a.getFloat(R.styleable.OSSeekbar_osSeekbarMin, 0);
        mMax = a.getFloat(R.styleable.OSSeekbar_osSeekbarMax, 100);
        // With no progress attribute, progress starts at min.
        mProgress = a.getFloat(R.styleable.OSSeekbar_osSeekbarProgress, mMin);

        // setEnabled also chooses the enabled or gray colour set, replacing the active track and
        // thumb colours that config() just set.
        setEnabled(a.getBoolean(R.styleable.OSSeekbar_android_enabled, isEnabled()));

        a.recycle();
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setTextAlign(Paint.Align.CENTER);

        mThumbPaint = new Paint();
        mThumbPaint.setAntiAlias(true);
        mThumbPaint.setDither(true);
        mThumbPaint.setStrokeCap(Paint.Cap.ROUND);
        mThumbPaint.setTextAlign(Paint.Align.CENTER);

        mThumbCenterXTrackAnimator.setMaxSpeedFractor(0.25f);
        mThumbCenterXTrackAnimator.setMinSpeedFractor(0.25f);

        initConfigByPriority();
        // In right-to-left layouts the whole view is turned 180 degrees, so the drawing and touch
        // math stay left to right internally while the bar appears mirrored; a rotation set
        // beforehand is left as it is.
        if(Utils.isRtl()&&getRotation()==0) {
            setRotation(180f);
        }

    }

    /**
     * Normalises the range so mDelta is never zero or negative; for example min 50, max 10,
     * progress 5 becomes min 10, max 50, progress 10. Equal bounds fall back to 0..100. It ends in
     * setProgress, which reports to the listener with fromUser false.
     */
    private void initConfigByPriority() {
        if (mMin == mMax) {
            mMin = 0;
            mMax = 100;
        }

        if (mMin > mMax) {
            float tmp = mMax;
            mMax = mMin;
            mMin = tmp;
        }

        if (mProgress < mMin) {
            mProgress = mMin;
        }

        if (mProgress > mMax) {
            mProgress = mMax;
        }
        mDelta = mMax - mMin;
        setProgress(mProgress);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Height is twice the largest vertical extent of the thumb: the scaled inner half height
        // plus the scaled stroke. With the defaults this is (4dp × 1.25 + 3dp × 1) × 2 = 16dp,
        // which the 20dp floor below then raises to 20dp.
        int height = (int) ((mSourceThumbInHalfHeight * mMaxThumbInScal + mThumbStrokeWidth * mMaxThumbStrokeScal) * 2f);

        height = (int) Math.max(height, mSourceTrackWidth);

        height += (getPaddingTop() + getPaddingBottom());

        if (height < dp2px(20)) {
            height = dp2px(20);
        }
        // Without an exact or bounded width from the parent, the width defaults to 180dp.
        setMeasuredDimension(resolveSize(dp2px(180), widthMeasureSpec), height);

        // The thumb centre is kept this far from each padded edge, so the thumb at its largest
        // scale stays inside the view at either end of the range.
        float thumbHalfWidth = mSourceThumbInHalfWidth * mMaxThumbInScal + mThumbStrokeWidth * mMaxThumbStrokeScal;
        mLeft = getPaddingLeft() + thumbHalfWidth;
        mRight = getMeasuredWidth() - getPaddingRight() - thumbHalfWidth;

        mTrackLength = mRight - mLeft;

        mThumbCenterY = getMeasuredHeight() * .5f;

    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Locals snapshot the fields for this frame; the track animators may change them further
        // down.
        final float left = mLeft;
        final float right = mRight;
        final float y = mThumbCenterY;

        if (!isThumbOnDragging && !isCenterXAnimation) {
            // Maps progress to x: with mLeft 20, mTrackLength 200 and range 0..100, progress 25
            // gives x = 20 + 2 × 25 = 70.
            mThumbCenterX = left + (mTrackLength / mDelta * (mProgress - mMin));
        }

        mPaint.setColor(mTrackColor);
        mPaint.setStrokeWidth(mSourceTrackWidth);
        canvas.drawLine(left, y, right, y, mPaint);

        // The thumb x is captured before the trackers step below, so the active track and the
        // thumb drawn in this frame share the same x.
        final float curThumbCenterX = mThumbCenterX;
        mPaint.setColor(mSecondTrackColor);
        mPaint.setStrokeWidth(mSourceSecondTrackWidth);
        canvas.drawLine(left, y, curThumbCenterX, y, mPaint);

        mThumbPaint.setColor(mThumbOutColor);
        mThumbPaint.setStyle(Paint.Style.FILL);

        // Steps the track animators; a true result means another frame is needed, which the
        // invalidate at the end of this method requests.
        boolean needUpdate = updateThumbWidthAndCenterXTrack();

        final float currentThumbInScal = mCurrentThumbInScal;
        final float currentThumbInHalfWidth = mCurrentThumbInHalfWidth;

        final float thumbInTop = mThumbCenterY - (mSourceThumbInHalfHeight * currentThumbInScal);
        final float thumbInBottom = mThumbCenterY + (mSourceThumbInHalfHeight * currentThumbInScal);
        final float thumbInLeft;
        final float thumbInRight;
        // The centre case widens the thumb equally on both sides, e.g. half width 4 at scale 1.25
        // spans x ± 5. The left and right cases keep one edge at the source half width and put
        // twice the growth on the other side.
        switch (mThumbScalType) {
            case ALIGNLEFT:
                thumbInLeft = curThumbCenterX - (currentThumbInHalfWidth + (currentThumbInHalfWidth - mSourceThumbInHalfWidth)) * currentThumbInScal;
                thumbInRight = curThumbCenterX + (mSourceThumbInHalfWidth * currentThumbInScal);
                break;
            case ALIGNRIGHT:
                thumbInLeft = curThumbCenterX - (mSourceThumbInHalfWidth * currentThumbInScal);
                thumbInRight = curThumbCenterX + (currentThumbInHalfWidth + (currentThumbInHalfWidth - mSourceThumbInHalfWidth)) * currentThumbInScal;
                break;
            case ALIGNCENTER:
            default:
                thumbInLeft = curThumbCenterX - (currentThumbInHalfWidth * currentThumbInScal);
                thumbInRight = curThumbCenterX + (currentThumbInHalfWidth * currentThumbInScal);
                break;
        }

        // The outer shape is the inner rectangle grown on all sides by the scaled stroke, and its
        // radius grows by the same amount, so the ring keeps an even thickness around the curve.
        final float thumbOutWidthDelta = mThumbStrokeWidth * mCurrentThumbOutScal;

        final float thumbOutLeft = thumbInLeft - thumbOutWidthDelta;
        final float thumbOutTop = thumbInTop - thumbOutWidthDelta;
        final float thumbOutRight = thumbInRight + thumbOutWidthDelta;
        final float thumbOutBottom = thumbInBottom + thumbOutWidthDelta;

        // A corner radius of half the height makes both ends of the thumb semicircular.
        final float thumbInRadius = mSourceThumbInHalfHeight * currentThumbInScal;
        final float thumbOutRadius = thumbInRadius + thumbOutWidthDelta;

        canvas.drawRoundRect(thumbOutLeft, thumbOutTop, thumbOutRight, thumbOutBottom, thumbOutRadius, thumbOutRadius, mThumbPaint);

        mThumbPaint.setStyle(Paint.Style.FILL);
        mThumbPaint.setColor(mThumbInsideColor);
        canvas.drawRoundRect(thumbInLeft, thumbInTop, thumbInRight, thumbInBottom, thumbInRadius, thumbInRadius, mThumbPaint);

        if (needUpdate) {
            invalidate();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A relayout is posted instead of requested directly, so a fresh measure pass recalculates
        // mLeft, mRight and mTrackLength after the current layout has finished.
        post(new Runnable() {
            @Override
            public void run() {
                requestLayout();
            }
        });

    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                performClick();
                // Keeps a scrolling parent from taking over the horizontal drag until the finger
                // lifts.
                getParent().requestDisallowInterceptTouchEvent(true);
                isThumbOnDragging = isEnabled();
                if (isThumbOnDragging) {
                    // A down outside the thumb-centre span returns false, so this view gets no
                    // further events of that gesture.
                    if (event.getX() < mLeft || event.getX() > mRight) {
                        isThumbOnDragging = false;
                        return false;
                    }
                    mTouchXDown = event.getX();
                    if (mProgressListener != null) {
                        mProgressListener.onStartTrackingTouch(this);
                    }
                    // The hit zone is the thumb's largest half extent; with the defaults, 4dp ×
                    // 1.25 + 3dp = 8dp on each side of the thumb centre. A down inside it lets the
                    // first real move stretch the thumb instead of animating it over.
                    float thumbHalfSize = mSourceThumbInHalfWidth * mMaxThumbInScal + mThumbStrokeWidth * mMaxThumbStrokeScal;
                    if (event.getX() > mThumbCenterX + thumbHalfSize || event.getX() < mThumbCenterX - thumbHalfSize) {
                        isTouchOnThumb = false;
                    } else {
                        isTouchOnThumb = true;
                    }
                }
                break;
            // Release: the trackers stop, and if the finger moved, the thumb scales back to 1 and
            // its width returns to the source width. While the interval animation runs, only its
            // end width is retargeted, so two animators never write the width at once.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                if (isThumbOnDragging) {
                    mThumbWidthTrackAnimator.end();
                    mThumbCenterXTrackAnimator.end();

                    // The release point, clamped into [mLeft, mRight], becomes the final thumb
                    // position.
                    final float thumbCenterX = calThumbCxWhenSeekStepSection(event.getX());
                    if (isEnterActionMove) {
                        startThumbScalAnimator(mCurrentThumbInScal, 1.0f);
                        boolean isThumbIntervalRun = isThumbIntervalAnimationRun();
                        if (isThumbIntervalRun) {
                            mToThumbHalfLen = mSourceThumbInHalfWidth;
                        }
                        if (!isThumbIntervalRun && mCurrentThumbInHalfWidth != mSourceThumbInHalfWidth) {
                            startThumbWidthAnimator(mCurrentThumbInHalfWidth, mSourceThumbInHalfWidth);
                        }
                    }
                    // A tap without a move always starts a 500ms animation to the release point.
                    // After a drag, a running interval animation whose last target lies within 6dp
                    // of the release point is retargeted instead of restarted.
                    if (mThumbCenterX != thumbCenterX) {
                        if (isEnterActionMove && isThumbIntervalAnimationRun() && Math.abs(mPreThumbCenterX - thumbCenterX) < dp2px(6)) {
                            mToThumbCenterX = thumbCenterX;
                        } else {
                            startThumbIntervalAnimation(mThumbCenterX, thumbCenterX, 500);
                        }
                    }
                    mPreThumbCenterX = thumbCenterX;
                }
                isThumbOnDragging = false;
                if (mProgressListener != null) {
                    mProgressListener.onStopTrackingTouch(this);
                }
                isEnterActionMove = false;
                isTouchMove = false;
                break;
            // The first move event only starts the scale-up and records the start positions; later
            // move events move and stretch the thumb.
            case MotionEvent.ACTION_MOVE:
                isThumbOnDragging = isEnabled();
                if (isThumbOnDragging) {
                    if (!isEnterActionMove) {
                        startThumbScalAnimator(1.0f, mMaxThumbInScal);
                        mTouchThumbX = event.getX();
                        mPreThumbCenterX = mThumbCenterX;
                    } else {
                        final float x = calThumbCxWhenSeekStepSection(event.getX());
                        mTouchXMove = Math.abs(x - mTouchXDown);
                        //Only react once the thumb position has moved by at least 1dp
                        if (Math.abs(x - mPreThumbCenterX) >= dp2px(1) && mTouchXMove > dp2px(1)) {
                            if (!isTouchMove && !isTouchOnThumb) {
                                //touch started away from the thumb: animate the thumb over to the finger
                                startThumbIntervalAnimation(mThumbCenterX, x, 500);
                            } else {
                                // The stretch is the displacement since the previous move event
                                // times 1.3, with jitter under 1dp ignored. A 10dp step gives a
                                // half width of 4dp + 13dp = 17dp, capped at mMaxThumbInHalfWidth
                                // (40dp by default).
                                float centerXDelta = Math.abs(x - mTouchThumbX);
                                if (centerXDelta < dp2px(1)) {
                                    centerXDelta = 0;
                                }
                                centerXDelta *= 1.3f;
                                //Control the maximum seekbar thumb width
                                mThumbScalType = ALIGNCENTER;
                                float targThumbInHalfWidth = mSourceThumbInHalfWidth + centerXDelta;
                                if (targThumbInHalfWidth > mMaxThumbInHalfWidth) {
                                    targThumbInHalfWidth = mMaxThumbInHalfWidth;
                                }
                                // The trackers are not stepped while the interval animation runs,
                                // so its endpoint and end width are redirected to the finger
                                // instead.
                                if (isThumbIntervalAnimationRun()) {
                                    mToThumbCenterX = x;
                                    mToThumbHalfLen = targThumbInHalfWidth;
                                } else {
                                    // True when neither tracker was running, meaning no onDraw
                                    // loop is active yet; the invalidate below starts one.
                                    // Otherwise the running loop picks up the new targets.
                                    boolean isTrackRun = !mThumbCenterXTrackAnimator.isRunning() && !mThumbWidthTrackAnimator.isRunning();

                                    //scale up and down thumb
                                    startThumbWidthTrackAnimator(mCurrentThumbInHalfWidth, targThumbInHalfWidth);
                                    startThumbCenterXTrackAnimator(mThumbCenterX, x);
                                    if (isTrackRun) {
                                        invalidate();
                                    }
                                }
                            }
                            mPreThumbCenterX = x;
                            isTouchMove = true;
                        } else {
                            // The finger has paused (under 1dp of movement), so the width relaxes
                            // back to the source width unless the interval animation controls it.
                            if (!isThumbIntervalAnimationRun() && mCurrentThumbInHalfWidth != mSourceThumbInHalfWidth) {
                                boolean isTrackRun = !mThumbCenterXTrackAnimator.isRunning() && !mThumbWidthTrackAnimator.isRunning();

                                startThumbWidthTrackAnimator(mCurrentThumbInHalfWidth, mSourceThumbInHalfWidth);

                                if (isTrackRun) {
                                    invalidate();
                                }
                            }
                        }
                        mTouchThumbX = x;
                    }
                }
                // Set on every move, enabled or not, so only the first move of a gesture takes the
                // scale-up branch above.
                isEnterActionMove = true;
                break;
        }
        // The event is consumed while dragging; otherwise the View default handling decides.
        return isThumbOnDragging || super.onTouchEvent(event);
    }

    /**
     * A running tracker keeps its current value and only changes its target, so the motion stays
     * continuous; an idle one is first seeded with the start value.
     */
    private void startThumbWidthTrackAnimator(float fromValue, float toValue) {
        if (!mThumbWidthTrackAnimator.isRunning()) {
            mThumbWidthTrackAnimator.set(fromValue);
        }
        mThumbWidthTrackAnimator.setTargValue(toValue);
    }

    private void startThumbCenterXTrackAnimator(float fromValue, float toValue) {
        if (!mThumbCenterXTrackAnimator.isRunning()) {
            mThumbCenterXTrackAnimator.set(fromValue);
        }
        mThumbCenterXTrackAnimator.setTargValue(toValue);
    }

    /**
     * Steps both trackers by fixed per-frame amounts (0.064 for width, 0.256 for x) and skips them
     * while the interval animation runs, so only one source writes the x and the width. Progress
     * is recomputed from the new x and reported with fromUser true.
     */
    private boolean updateThumbWidthAndCenterXTrack() {
        boolean needUpdate = false;
        if (!isThumbIntervalAnimationRun()) {
            if (mThumbWidthTrackAnimator.isRunning()) {
                needUpdate |= mThumbWidthTrackAnimator.update(0.064f);
                mCurrentThumbInHalfWidth = mThumbWidthTrackAnimator.getAnimatedValue();
            }
            if (mThumbCenterXTrackAnimator.isRunning()) {
                needUpdate |= mThumbCenterXTrackAnimator.update(0.256f);
                mThumbCenterX = mThumbCenterXTrackAnimator.getAnimatedValue();
                mProgress = calculateProgress(mThumbCenterX);
                if (mProgressListener != null) {
                    mProgressListener.onProgressChanged(this, getProgress(), getProgressFloat(), true);
                }
            }
        }
        return needUpdate;
    }

    private boolean isThumbIntervalAnimationRun() {
        return mThumbIntervalAnimator != null && mThumbIntervalAnimator.isRunning();
    }

    /**
     * A lazily created animator is reused when idle and replaced when running; cancel leaves the
     * value where it is, and the new run starts from fromScal.
     */
    private void startThumbScalAnimator(float fromScal, float toScal) {
        if (mThumbInScalAnimator == null) {
            mThumbInScalAnimator = createThumbInScalAnimator(fromScal, toScal);
        } else if (mThumbInScalAnimator.isRunning()) {
            mThumbInScalAnimator.cancel();
            mThumbInScalAnimator = createThumbInScalAnimator(fromScal, toScal);
        } else {
            mThumbInScalAnimator.setFloatValues(fromScal, toScal);
        }
        mThumbInScalAnimator.start();
    }

    private void startThumbWidthAnimator(float fromThumbHalfLen, float toThumbHalfLen) {
        if (mThumbWidthAnimator == null) {
            mThumbWidthAnimator = createThumbWidthAnimator(fromThumbHalfLen, toThumbHalfLen);
        } else if (mThumbWidthAnimator.isRunning()) {
            mThumbWidthAnimator.cancel();
            mThumbWidthAnimator = createThumbWidthAnimator(fromThumbHalfLen, toThumbHalfLen);
        } else {
            mThumbWidthAnimator.setFloatValues(fromThumbHalfLen, toThumbHalfLen);
        }
        mThumbWidthAnimator.start();
    }

    /**
     * The flag is set before start so that onDraw stops deriving x from progress at once. The
     * duration argument overrides the 500ms set when the animator is created.
     */
    private void startThumbIntervalAnimation(float fromCenterX, float toCenterX, long duration) {
        isCenterXAnimation = true;
        if (mThumbIntervalAnimator == null) {
            mThumbIntervalAnimator = createThumbIntervalAnimator();
        } else if (mThumbIntervalAnimator.isRunning()) {
            mThumbIntervalAnimator.cancel();
            mThumbIntervalAnimator = createThumbIntervalAnimator();
        }

        mThumbIntervalAnimator.setDuration(duration);
        mThumbScalType = ALIGNCENTER;
        float centerXDelta = Math.abs(toCenterX - fromCenterX);

        // Only distances beyond one source half width bulge the thumb: moving 104dp with a 4dp
        // half width gives a peak of 4 + (104 − 4) × 0.18 = 22dp at the midpoint, capped at the
        // maximum, and the thumb ends back at 4dp.
        if (centerXDelta > mSourceThumbInHalfWidth) {
            float thumbLenDelta = centerXDelta - mSourceThumbInHalfWidth;

            thumbLenDelta = thumbLenDelta * 0.18f;

            float thumbHalfLen = mSourceThumbInHalfWidth + thumbLenDelta;
            if (thumbHalfLen > mMaxThumbInHalfWidth) {
                thumbHalfLen = mMaxThumbInHalfWidth;
            }

            mFromThumbHalfLen = mCurrentThumbInHalfWidth;
            mCenterThumbHalfLen = thumbHalfLen;
            mToThumbHalfLen = mSourceThumbInHalfWidth;
        } else {
            mFromThumbHalfLen = mCurrentThumbInHalfWidth;
            mCenterThumbHalfLen = mSourceThumbInHalfWidth;
            mToThumbHalfLen = mSourceThumbInHalfWidth;
        }
        mFromThumbCenterX = fromCenterX;
        mToThumbCenterX = toCenterX;
        mThumbIntervalAnimator.start();
    }

    /**
     * A 250ms eased tween of the inner half width, redrawing on each frame.
     */
    private ValueAnimator createThumbWidthAnimator(float fromThumbHalfLen, float toThumbHalfLen) {
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(fromThumbHalfLen, toThumbHalfLen);
        valueAnimator.setDuration(250);
        valueAnimator.setInterpolator(new EaseCubicInterpolator(0.4f, 0.0f, 0.2f, 1.0f));
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mCurrentThumbInHalfWidth = (float) animation.getAnimatedValue();

                invalidate();
            }
        });
        return valueAnimator;
    }

    private ValueAnimator createThumbInScalAnimator(float fromScal, float toScal) {
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(fromScal, toScal);
        valueAnimator.setDuration(250);
        valueAnimator.setInterpolator(new EaseCubicInterpolator(0.25f, 0.0f, 0.0f, 1.0f));
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mCurrentThumbInScal = (float) animation.getAnimatedValue();
                // The outer ring scale follows the inner scale from 1 at rest to the stroke scale at
                // mMaxThumbInScal. With the default stroke scale of 1, it stays at 1.
                if (mMaxThumbInScal != 1) {
                    // For example, with a stroke scale of 1.5 and an inner scale of 1.25, an inner
                    // scale of 1.125 gives an outer scale of 1 + 0.125 × 0.5 / 0.25 = 1.25.
                    mCurrentThumbOutScal = 1F + ((mCurrentThumbInScal - 1F) * (mMaxThumbStrokeScal - 1F) / (mMaxThumbInScal - 1F));
                }
                invalidate();
            }
        });
        return valueAnimator;
    }

    private ValueAnimator createThumbIntervalAnimator() {
        // One eased value from 0 to 1 serves as the fraction of the x travel and, split at 0.5, as
        // the fraction of each half of the width change. The from and to fields are read on every
        // frame, so retargeting them mid-run bends the path without a restart.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 0.5f, 1f);
        valueAnimator.setDuration(500);
        valueAnimator.setInterpolator(new EaseCubicInterpolator(0.4f, 0.0f, 0.2f, 1.0f));
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float curValue = (float) animation.getAnimatedValue();
                mThumbCenterX = mFromThumbCenterX + curValue * (mToThumbCenterX - mFromThumbCenterX);
                mProgress = calculateProgress(mThumbCenterX);
                if (mProgressListener != null) {
                    mProgressListener.onProgressChanged(OSSeekbar.this, getProgress(), getProgressFloat(), true);
                }

                if (curValue <= 0.5f) {
                    // In the first half the width goes from start to peak: at 0.25 it is halfway
                    // between mFromThumbHalfLen and mCenterThumbHalfLen.
                    mCurrentThumbInHalfWidth = mFromThumbHalfLen + (curValue * 2) * (mCenterThumbHalfLen - mFromThumbHalfLen);
                } else {
                    mCurrentThumbInHalfWidth = mCenterThumbHalfLen + ((curValue - 0.5f) * 2) * (mToThumbHalfLen - mCenterThumbHalfLen);
                }

                invalidate();
            }
        });

        // When the animation ends or is cancelled, the flag is cleared, so onDraw again derives x
        // from mProgress, which the last update frame left at the final position.
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                isCenterXAnimation = true;
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                isCenterXAnimation = false;
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                isCenterXAnimation = false;
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
                isCenterXAnimation = true;
            }
        });
        return valueAnimator;
    }


    /**
     * Clamps a touch x into [mLeft, mRight], so derived progress stays within min..max.
     */
    private float calThumbCxWhenSeekStepSection(float touchedX) {

        if (touchedX <= mLeft) {
            return mLeft;
        }

        if (touchedX >= mRight) {
            return mRight;
        }

        return touchedX;
    }

    /**
     * Rounds to one decimal, halves going up: 2.25 becomes 2.3.
     */
    private float formatFloat(float value) {
        BigDecimal bigDecimal = BigDecimal.valueOf(value);
        bigDecimal = bigDecimal.setScale(1, BigDecimal.ROUND_HALF_UP);
        return bigDecimal.floatValue();
    }

    private float calculateProgress(float thumbCenterX) {
        // The inverse of the x mapping in onDraw: with mLeft 20, mTrackLength 200 and range
        // 0..100, x 70 gives 25.
        return (((thumbCenterX - mLeft) * mDelta) / mTrackLength) + mMin;
    }

    public float getMin() {
        return mMin;
    }

    public float getMax() {
        return mMax;
    }

    public void setProgress(float progress) {
        // The value is stored as given, and onDraw maps it to x. postInvalidate lets this be
        // called from any thread.
        mProgress = progress;
        if (mProgressListener != null) {
            mProgressListener.onProgressChanged(OSSeekbar.this, getProgress(), getProgressFloat(), false);
        }
        postInvalidate();
    }

    public int getProgress() {
        // While the interval animation runs, this reports the progress at its destination, not the
        // in-flight value; 24.6 rounds to 25.
        if (mThumbIntervalAnimator != null && mThumbIntervalAnimator.isRunning()) {
            return Math.round(calculateProgress(mToThumbCenterX));
        } else {
            return Math.round(mProgress);
        }
    }

    public float getProgressFloat() {
        if (mThumbIntervalAnimator != null && mThumbIntervalAnimator.isRunning()) {
            return calculateProgress(mToThumbCenterX);
        } else {
            return mProgress;
        }

    }


    public OnProgressChangedListener getOnProgressChangedListener() {
        return mProgressListener;
    }

    public void setOnProgressChangedListener(OnProgressChangedListener onProgressChangedListener) {
        mProgressListener = onProgressChangedListener;
    }

    /**
     * Converts with the system display metrics, not the view's, and truncates toward zero.
     */
    static int dp2px(int dpVal) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpVal,
                Resources.getSystem().getDisplayMetrics());
    }

    static int sp2px(int spVal) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, spVal,
                Resources.getSystem().getDisplayMetrics());
    }

    public void setTrackColor(int trackColor) {
        if (mTrackColor != trackColor) {
            mTrackColor = trackColor;
            invalidate();
        }
    }

    public void setSecondTrackColor(int secondTrackColor) {
        if (mSecondTrackColor != secondTrackColor) {
            mSecondTrackColor = secondTrackColor;
            invalidate();
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // Only progress is saved, alongside the parent View state; sizes, colours and range come
        // from configuration again.
        final Bundle bundle = new Bundle();
        bundle.putParcelable("save_instance", super.onSaveInstanceState());
        bundle.putFloat("progress", mProgress);
        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            mProgress = bundle.getFloat("progress");
            super.onRestoreInstanceState(bundle.getParcelable("save_instance"));
            // The restored value goes through setProgress, so the listener is told about it with
            // fromUser false.
            setProgress(mProgress);
            return;
        }
        super.onRestoreInstanceState(state);
    }


    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Enabled colours come from the theme, disabled ones are fixed grays; the background track
        // colour is unchanged either way.
        if (enabled) {
            mSecondTrackColor = secondTrackColor();
            mThumbOutColor = thumbOutColor();
            mThumbInsideColor = ContextCompat.getColor(mContext, R.color.os_seekbar_thumbinside_color);
        } else {
            mSecondTrackColor = ContextCompat.getColor(mContext, R.color.os_gray_secondary_color);
            mThumbOutColor = ContextCompat.getColor(mContext, R.color.os_gray_solid_primary_color);
            mThumbInsideColor = ContextCompat.getColor(mContext, R.color.os_altitude_secondary_color);
        }
        invalidate();
    }
    public void setThumbOutColor(int thumbColor){
        if (mThumbOutColor != thumbColor) {
            mThumbOutColor = thumbColor;
            invalidate();
        }
    }

    public void setThumbInsideColor(int thumbColor){
        if (mThumbInsideColor != thumbColor) {
            mThumbInsideColor = thumbColor;
            invalidate();
        }
    }

    private int thumbOutColor(){
        TypedValue typedValue = new TypedValue();
        // The theme's os_platform_basic_color attribute is resolved to a colour resource; without
        // it, a fixed colour is used.
        if (mContext.getTheme().resolveAttribute(R.attr.os_platform_basic_color,typedValue,true)){
            return ContextCompat.getColor(mContext,typedValue.resourceId);
        }else {
            return ContextCompat.getColor(mContext,R.color.os_platform_basic_color_hios);
        }
    }
    private int secondTrackColor(){
        TypedValue typedValue = new TypedValue();
        if (mContext.getTheme().resolveAttribute(R.attr.os_platform_basic_color,typedValue,true)){
            return ContextCompat.getColor(mContext,typedValue.resourceId);
        }else {
            return ContextCompat.getColor(mContext,R.color.os_platform_basic_color_hios);
        }
    }

    /**
     * onProgressChanged gets fromUser false from setProgress and config, and true from the
     * animators driven by touch; the other two calls bracket a touch gesture.
     */
    public interface OnProgressChangedListener {
        void onProgressChanged(OSSeekbar seekBar, int progress, float progressFloat, boolean fromUser);
        void onStartTrackingTouch(OSSeekbar seekBar);
        void onStopTrackingTouch(OSSeekbar seekBar);
    }

    /**
     * get a builder instance
     *
     * @return OSSeekBarBuilder instance
     */
    public OSSeekBarBuilder getConfigBuilder() {
        // The builder is created lazily and cleared by config(), so each one is applied once. A
        // new builder starts from defaults, not from the bar's current values, so its build() also
        // resets range and progress unless they are set.
        if (mOSSeekBarBuilder == null) {
            mOSSeekBarBuilder = new OSSeekBarBuilder(this);
        }
        return mOSSeekBarBuilder;
    }

    void config(OSSeekBarBuilder builder) {
        mMin = builder.min;
        mMax = builder.max;
        mProgress = builder.progress;

        // Track colour and widths always apply, whatever the enabled state.
        mTrackColor = builder.trackColor;
        // A disabled bar keeps its gray colours until it is enabled again.
        mSecondTrackColor = isEnabled() ? builder.secondTrackColor : mSecondTrackColor;

        mSourceTrackWidth = builder.trackWidth;

        mThumbOutColor = isEnabled() ? builder.thumbOutColor : mThumbOutColor;
        mThumbInsideColor = isEnabled() ? builder.thumbInsideColor : mThumbInsideColor;

        mSourceSecondTrackWidth = builder.secondTrackWidth;

        // The ring stroke is half the gap between the outer and inner widths; with the defaults,
        // (14dp − 8dp) / 2 = 3dp. A larger inner width gives a stroke of 0.
        mThumbStrokeWidth = (builder.thumbOutWidth - builder.thumbInWidth) * 0.5f;
        if (mThumbStrokeWidth < 0) {
            mThumbStrokeWidth = 0;
        }

        mSourceThumbInHalfWidth = builder.thumbInWidth * 0.5f;
        // A maximum stretch width below the resting width is raised to it, so the stretch cap is
        // never under the resting size.
        if (builder.thumbInMaxWidth < builder.thumbInWidth) {
            builder.thumbInMaxWidth = builder.thumbInWidth;
        }
        mMaxThumbInHalfWidth = builder.thumbInMaxWidth * 0.5f;

        mSourceThumbInHalfHeight = mSourceThumbInHalfWidth;
        mCurrentThumbInHalfWidth = mSourceThumbInHalfWidth;

        mMaxThumbInScal = builder.thumbInMaxScal;
        if(mThumbStrokeWidth!=0) {
            // Chosen so that at full scale the outer width equals thumbOutWidth × thumbOutMaxScal.
            // With the defaults, (14 × 1.142857 − 8 × 1.25) / 6 is just under 1, and the floor
            // below makes it 1.
            mMaxThumbStrokeScal = (builder.thumbOutWidth * builder.thumbOutMaxScal - builder.thumbInWidth * builder.thumbInMaxScal) / (mThumbStrokeWidth * 2);
        }
        if(mMaxThumbStrokeScal<1){
            mMaxThumbStrokeScal =1;
        }

        initConfigByPriority();

        if (mProgressListener != null) {
            mProgressListener.onProgressChanged(this, getProgress(), getProgressFloat(), false);
        }

        // Clearing the builder makes the next getConfigBuilder() call return a fresh builder with
        // defaults.
        mOSSeekBarBuilder = null;

        // A relayout is needed because the new thumb sizes change the measured height and the
        // track ends.
        requestLayout();
    }

    /**
     * Holds the pending settings, with sizes stored in pixels, and refers to its bar only weakly,
     * so a pending builder does not keep the view alive.
     */
    public static class OSSeekBarBuilder {
        float min, max, progress;
        int trackWidth, secondTrackWidth;
        int trackColor, secondTrackColor;
        int thumbOutColor, thumbInsideColor, thumbInWidth, thumbOutWidth,thumbInMaxWidth;
        float thumbInMaxScal,thumbOutMaxScal;

        private WeakReference<OSSeekbar> osSeekbarWeakReference;
        OSSeekBarBuilder(OSSeekbar osSeekbar) {
            if (osSeekbar != null) {
                osSeekbarWeakReference = new WeakReference<OSSeekbar>(osSeekbar);
                min = 0;
                max = 100;
                progress = 0;

                // The default colours come from the same helpers that setEnabled uses.
                trackWidth = dp2px(3);
                secondTrackWidth = dp2px(3);

                trackColor = ContextCompat.getColor(osSeekbar.mContext, R.color.os_gray_tertiary_color);
                secondTrackColor = osSeekbar.secondTrackColor();

                thumbOutColor = osSeekbar.thumbOutColor();
                thumbInsideColor = ContextCompat.getColor(osSeekbar.mContext, R.color.os_seekbar_thumbinside_color);

                // Thumb widths are stored in pixels; the thumb setters below take pixels as given,
                // while trackWidth and secondTrackWidth convert from dp.
                thumbInWidth = dp2px(8);
                thumbOutWidth = dp2px(14);

                thumbInMaxWidth = dp2px(80);
                thumbInMaxScal= 1.25f;
                thumbOutMaxScal= 1.142857f;
            }
        }

        public void build() {
            // Applies only if the bar has not been collected yet.
            if (osSeekbarWeakReference.get() != null) {
                osSeekbarWeakReference.get().config(this);
            }
        }

        /**
         * Setting min also resets progress to min, so progress() must be called after min() to
         * take effect.
         */
        public OSSeekBarBuilder min(float min) {
            this.min = min;
            this.progress = min;
            return this;
        }

        public OSSeekBarBuilder max(float max) {
            this.max = max;
            return this;
        }

        public OSSeekBarBuilder progress(float progress) {
            this.progress = progress;
            return this;
        }

        public OSSeekBarBuilder trackWidth(int dp) {
            this.trackWidth = dp2px(dp);
            return this;
        }

        public OSSeekBarBuilder secondTrackWidth(int dp) {
            this.secondTrackWidth = dp2px(dp);
            return this;
        }

        public OSSeekBarBuilder trackColor(int color) {
            this.trackColor = color;
            return this;
        }

        public OSSeekBarBuilder secondTrackColor(int color) {
            this.secondTrackColor = color;
            return this;
        }

        public OSSeekBarBuilder thumbInWidth(int width) {
            this.thumbInWidth = width;
            return this;
        }

        public OSSeekBarBuilder thumbOutWidth(int width) {
            this.thumbOutWidth = width;
            return this;
        }

        public OSSeekBarBuilder thumbInMaxWidth(int width) {
            this.thumbInMaxWidth = width;
            return this;
        }

        /**
         * The scale setters take an int, which is widened to float.
         */
        public OSSeekBarBuilder thumbInMaxScal(int scal) {
            this.thumbInMaxScal = scal;
            return this;
        }

        public OSSeekBarBuilder thumbOutMaxScal(int scal) {
            this.thumbOutMaxScal = scal;
            return this;
        }
    }
}
