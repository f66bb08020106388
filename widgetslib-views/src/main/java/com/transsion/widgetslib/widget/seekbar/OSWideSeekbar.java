/*
 * A horizontal seek bar view that draws a full-length inactive track with an active track laid
 * over it, running from the left end to a thumb position that maps linearly to a float progress
 * between min and max. Settings arrive through OSSectionSeekBarBuilder.build(), which calls
 * config(). The constructor applies builder defaults first, then XML attributes overwrite min, max
 * and progress, and initConfigByPriority() makes them valid. onMeasure fixes the track ends.
 * onDraw turns progress into thumb x, and onTouchEvent turns touch x back into progress while
 * animating both track widths on press and release and notifying the listener.
 */
package com.transsion.widgetslib.widget.seekbar;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.transsion.widgetslib.R;
import com.transsion.widgetslib.util.Utils;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;

public class OSWideSeekbar extends View {
    /**
     * Kept so colors can be resolved from the theme after construction, in setEnabled,
     * secondTrackColor() and the builder's constructor.
     */
    private final Context mContext;
    /**
     * 画笔
     */
    private final Paint mPaint;
    /**
     * Both track widths grow to this factor while pressed: 8/5 = 1.6, so a 10dp track animates to
     * 16dp. onMeasure reserves the same 1.6 height.
     */
    private static final float THUMB_EFFECT_SCALE = 8 / 5f;
    private static final long MIN_INTERVAL_TIME = 0;

    /**
     * 当前进度
     */
    private float mProgress;
    /**
     * 左右轨道原来的宽度，用于压下抬起时的动画
     **/
    private float mSourceTrackWidth, mSourceSecondTrackWidth;
    /**
     * 当前轨道宽度
     */
    private float mCurrentTrackWidth, mCurrentSecondTrackWidth;
    /**
     * 最小进度
     */
    private float mMin;
    /**
     * 最大进度
     */
    private float mMax;
    /**
     * 最大和最小进度的差值
     */
    private float mDelta;
    private float padding = dp2px(2);
    /**
     * Right end of the active track. onDraw recomputes it from mProgress except while dragging,
     * when the touch position sets it instead.
     */
    private float mThumbCenterX;
    /**
     * Last thumb x accepted during a move, so repeated events at the same x cause no recalculation
     * or listener call.
     */
    private float mPreThumbCenterX;
    /**
     * 未激活轨道颜色
     */
    private int mTrackColor;
    /**
     * 激活轨道颜色
     */
    private int mSecondTrackColor;
    /**
     * 轨道长度（最大距离）
     */
    private float mTrackLength;
    /**
     * 滑块是否在拖拽中
     */
    private boolean isThumbOnDragging;
    private OnProgressChangedListener mProgressListener;

    private long mStartTouchTime = 0;
    private long mStopTouchTime = 0;
    /**
     * ACTION_DOWN 事件的X值
     */
    private float mTouchXDown;
    /**
     * ACTION_MOVE 时相对按下位置的X偏移
     */
    private float mTouchXMove;


    private final Rect mRectText;
    private final int mTextSpace;
    private OSSectionSeekBarBuilder mOSSectionSeekBarBuilder;
    private ValueAnimator pressValueAnimator, unPressValueAnimator;
    /**
     * Track end x coordinates set in onMeasure. Each end is inset by padding, mTextSpace and a
     * full track width, so the round caps, which extend half a stroke width, stay inside the view.
     */
    private float mLeft, mRight;

    public OSWideSeekbar(Context context) {
        this(context, null);
    }

    public OSWideSeekbar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OSWideSeekbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        // Applies builder defaults (0..100, 10dp widths, theme colors) through config() before any
        // XML value is read. mPaint is still null here, and config does not use it.
        getConfigBuilder().build();
        TypedArray typedArray =
                context.obtainStyledAttributes(
                        attrs, R.styleable.OSWideSeekbar, defStyleAttr, 0);
        mMin = typedArray.getFloat(R.styleable.OSWideSeekbar_osWideSeekbarMin, 0);
        mMax = typedArray.getFloat(R.styleable.OSWideSeekbar_osWideSeekbarMax, 100);
        // With no progress attribute, progress starts at the min just read.
        mProgress = typedArray.getFloat(R.styleable.OSWideSeekbar_osWideSeekbarProgress, mMin);
        // Besides enabling, this picks the active track color: the theme color when enabled, gray
        // when disabled.
        setEnabled(typedArray.getBoolean(R.styleable.OSWideSeekbar_android_enabled, isEnabled()));
        typedArray.recycle();
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mRectText = new Rect();
        mTextSpace = dp2px(2);
        // Runs validation again, because the XML values replaced the ones config() already
        // checked.
        initConfigByPriority();
        if (Utils.isRtl()) {
            // Under RTL the whole view is rotated, so the same left-to-right drawing appears to
            // fill from the right.
            setRotation(180);
        }
    }


    /**
     * 优先级初始化，优先级按最小值，最大值，当前刻度的优先级初始化当前值的数据的合法性
     */
    private void initConfigByPriority() {
        // Equal bounds would make mDelta zero and divide by zero in onDraw and calculateProgress.
        // For example, min 5 and max 5 become 0..100.
        if (mMin == mMax) {
            mMin = 0;
            mMax = 100;
        }
        // Reversed bounds are swapped, so min 80 and max 20 become 20..80.
        if (mMin > mMax) {
            float tmp = mMax;
            mMax = mMin;
            mMin = tmp;
        }
        // Progress is clamped into the bounds. With 0..100, a progress of 120 becomes 100.
        if (mProgress < mMin) {
            mProgress = mMin;
        }
        if (mProgress > mMax) {
            mProgress = mMax;
        }
        mDelta = mMax - mMin;
        // Notifies the listener with fromUser false and schedules a redraw.
        setProgress(mProgress);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Height is the active track at pressed scale plus vertical padding plus two text spaces.
        // With a 10dp track and 2dp spacing, that is 16 + 4 = 20dp plus padding. Width prefers
        // 180dp.
        int height = (int) (mSourceSecondTrackWidth * 1.6) + getPaddingTop() + getPaddingBottom();
        height += mTextSpace * 2;
        setMeasuredDimension(resolveSize(dp2px(180), widthMeasureSpec), height);
        // Uses the track width at measure time, so the ends move only when layout runs again.
        mLeft = getPaddingLeft() + mTextSpace + mCurrentTrackWidth;
        mRight = getMeasuredWidth() - getPaddingRight() - mTextSpace - mCurrentTrackWidth;
        mTrackLength = mRight - mLeft;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float xLeft = mLeft;
        float xRight = mRight;
        // Vertical line of both tracks: top padding, plus 0.6 of the unscaled active width, plus
        // two text spaces.
        float yTop = getPaddingTop() + mSourceSecondTrackWidth * 0.6F + mTextSpace * 2;
        if (!isThumbOnDragging) {
            //计算当前进度对应滚动条的位置
            mThumbCenterX = xLeft + mTrackLength / mDelta * (mProgress - mMin);
        }
        // 绘制轨道
        mPaint.setColor(mTrackColor);
        mPaint.setStrokeWidth(mCurrentTrackWidth);
        canvas.drawLine(xLeft, yTop, xRight, yTop, mPaint);
        // 绘制已激活部分轨道
        mPaint.setColor(mSecondTrackColor);
        mPaint.setStrokeWidth(mCurrentSecondTrackWidth);
        // Drawn after the inactive track, so the active part covers it from the left end to the
        // thumb.
        canvas.drawLine(xLeft, yTop, mThumbCenterX, yTop, mPaint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The posted requestLayout reruns onMeasure after the current pass, so mLeft, mRight and
        // mTrackLength follow the new width.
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

    /**
     * Starts from the current active-to-original width ratio. If a release animation is cut short
     * at 1.3, the press continues from 1.3 instead of jumping to 1.
     */
    private ValueAnimator createPressValueAnimator() {
        float start = (mCurrentSecondTrackWidth / mSourceSecondTrackWidth);
        float end = THUMB_EFFECT_SCALE;
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(start, end);
        valueAnimator.setDuration(250);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mCurrentSecondTrackWidth = mSourceSecondTrackWidth * (float) animation.getAnimatedValue();
                mCurrentTrackWidth = mSourceTrackWidth * (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        return valueAnimator;
    }

    /**
     * Mirror of the press animator, scaling both widths back to their original size from wherever
     * they are now.
     */
    private ValueAnimator createUnPressValueAnimator() {
        float start = (mCurrentSecondTrackWidth / mSourceSecondTrackWidth);
        float end = 1F;
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(start, end);
        valueAnimator.setDuration(250);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mCurrentSecondTrackWidth = mSourceSecondTrackWidth * (float) animation.getAnimatedValue();
                mCurrentTrackWidth = mSourceTrackWidth * (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        return valueAnimator;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                performClick();
                //申请不被拦截
                getParent().requestDisallowInterceptTouchEvent(true);
                // A disabled bar does not drag. It breaks out and returns the result of the
                // superclass handler.
                isThumbOnDragging = isEnabled();
                if (!isThumbOnDragging) {
                    break;
                }
                // A press outside the track span returns false, so this view receives no more
                // events from that gesture and no tracking callbacks fire.
                if ((event.getX() < mLeft) || (event.getX() > mRight)) {
                    isThumbOnDragging = false;
                    return false;
                }
                mTouchXDown = event.getX();
                mStartTouchTime = System.currentTimeMillis();
                // A running release animation is cancelled first, so the two animators never write
                // the widths at the same time.
                if (unPressValueAnimator != null) {
                    if (unPressValueAnimator.isRunning()) {
                        unPressValueAnimator.cancel();
                    }
                }

                pressValueAnimator = createPressValueAnimator();
                pressValueAnimator.start();


                if (mProgressListener != null) {
                    mProgressListener.onStartTrackingTouch(this);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                isThumbOnDragging = isEnabled();
                //毫秒
                mStopTouchTime = System.currentTimeMillis();
                //触摸时间
                long touchDurationMove = (mStopTouchTime - mStartTouchTime);
                if (isThumbOnDragging) {//true 可以滑动
                    boolean needInvalidate = true;
                    // Clamps the touch into [mLeft, mRight].
                    float touchX = calThumbCxWhenSeekStepSection(event.getX());
                    mTouchXMove = Math.abs(touchX - mTouchXDown);
                    // Moves are accepted only beyond 1dp from the down point, not from the last
                    // move. At density 3, a finger within 3px of where it landed leaves progress
                    // unchanged.
                    if (touchX != mPreThumbCenterX && mTouchXMove > dp2px(1)) {
                        mPreThumbCenterX = mThumbCenterX = touchX;
                        needInvalidate = true;
                    } else {
                        needInvalidate = false;
                    }
                    if (needInvalidate) {
                        // Progress follows the new thumb x and is reported with fromUser true.
                        mProgress = calculateProgress();
                        invalidate();
                        if (mProgressListener != null) {
                            mProgressListener.onProgressChanged(
                                    this, getProgress(), getProgressFloat(), true);
                        }
                    }

                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Up and cancel are handled the same way.
                mStopTouchTime = System.currentTimeMillis();
                //申请不被拦截
                getParent().requestDisallowInterceptTouchEvent(false);

                //触摸时间
                long touchDurationUp = (mStopTouchTime - mStartTouchTime);
                // The final position ignores the 1dp threshold, so a tap inside the track sets
                // progress to the tapped point when the finger lifts.
                if (isThumbOnDragging) {//true 可以滑动
                    float touchX = event.getX();
                    mThumbCenterX = mPreThumbCenterX = calThumbCxWhenSeekStepSection(touchX);
                    mProgress = calculateProgress();
                    if (mProgressListener != null) {
                        mProgressListener.onProgressChanged(
                                this, getProgress(), getProgressFloat(), true);
                    }
                }
                // Any unfinished press animation is cancelled so the release animator starts from
                // the current width.
                if (pressValueAnimator != null) {
                    if (pressValueAnimator.isRunning()) {
                        pressValueAnimator.cancel();
                    }
                }
                unPressValueAnimator = createUnPressValueAnimator();
                unPressValueAnimator.start();
                // Cleared before the stop callback, so the next onDraw derives the thumb from
                // mProgress again.
                isThumbOnDragging = false;
                if (mProgressListener != null) {
                    mProgressListener.onStopTrackingTouch(this);
                }
                break;
            default:
                break;
        }
        // While dragging, the view claims the gesture. Otherwise the superclass handler decides.
        return isThumbOnDragging || super.onTouchEvent(event);
    }

    /**
     * Example: with ends 20 and 220, a touch at 250 gives 220 and a touch at 5 gives 20.
     */
    private float calThumbCxWhenSeekStepSection(float touchX) {
        float thumbCenterX;
        if (touchX <= mLeft) {
            thumbCenterX = mLeft;
        } else if (touchX >= mRight) {
            thumbCenterX = mRight;
        } else {
            thumbCenterX = touchX;
        }
        return thumbCenterX;
    }

    /**
     * Rounds to one decimal place, half up, so 2.25 becomes 2.3.
     */
    private float formatFloat(float f) {
        BigDecimal bd = BigDecimal.valueOf(f);
        bd = bd.setScale(1, BigDecimal.ROUND_HALF_UP);
        return bd.floatValue();
    }

    /**
     * 根据当前滑块的位置计算进度
     */
    private float calculateProgress() {
        // Inverse of the onDraw mapping: thumb 70 gives (70 - 20) * 100 / 200 + 0 = 25.
        return (mThumbCenterX - mLeft) * mDelta / mTrackLength + mMin;
    }

    public float getMin() {
        return mMin;
    }

    public float getMax() {
        return mMax;
    }

    /**
     * Stores the value as given, without clamping, and reports it with fromUser false.
     * postInvalidate also works when called off the UI thread.
     */
    public void setProgress(float progress) {
        mProgress = progress;
        if (mProgressListener != null) {
            mProgressListener.onProgressChanged(this, getProgress(), getProgressFloat(), false);
        }
        postInvalidate();
    }

    public int getProgress() {
        // Math.round rounds halves up, so 24.5 reports 25.
        return Math.round(mProgress);
    }

    public float getProgressFloat() {
        return mProgress;
    }

    public OnProgressChangedListener getOnProgressChangedListener() {
        return mProgressListener;
    }

    public void setOnProgressChangedListener(OnProgressChangedListener onProgressChangedListener) {
        mProgressListener = onProgressChangedListener;
    }

    /**
     * The redraw is skipped when the color is unchanged. The same holds in setSecondTrackColor.
     */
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
        Bundle bundle = new Bundle();
        // The superclass state is nested in the bundle beside progress, and the restore method
        // reads it back by the same keys.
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
            // setProgress notifies the listener and redraws with the restored value.
            setProgress(mProgress);
        } else {
            super.onRestoreInstanceState(state);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Toggling replaces any active color set through setSecondTrackColor or the builder.
        if (enabled) {
            mSecondTrackColor = secondTrackColor();
        } else {
            mSecondTrackColor = ContextCompat.getColor(mContext, R.color.os_gray_secondary_color);
        }
        invalidate();
    }

    private int secondTrackColor() {
        TypedValue typedValue = new TypedValue();
        // Uses the theme attribute's color resource when the theme defines one, otherwise a fixed
        // fallback color.
        if (mContext.getTheme().resolveAttribute(R.attr.os_platform_basic_color, typedValue, true)) {
            return ContextCompat.getColor(mContext, typedValue.resourceId);
        } else {
            return ContextCompat.getColor(mContext, R.color.os_platform_basic_color_hios);
        }
    }

    public OSSectionSeekBarBuilder getConfigBuilder() {
        // Created lazily. Because config() nulls it, each later call starts a fresh builder from
        // defaults, not from current values, so building with one setter resets every other
        // setting.
        if (mOSSectionSeekBarBuilder == null) {
            mOSSectionSeekBarBuilder = new OSSectionSeekBarBuilder(this);
        }
        return mOSSectionSeekBarBuilder;
    }

    /**
     * Copies builder values, validates them, reports progress and requests a new measure.
     */
    void config(OSSectionSeekBarBuilder builder) {
        this.mMin = builder.min;
        this.mMax = builder.max;
        this.mProgress = builder.progress;
        this.mCurrentTrackWidth = builder.trackWidth;
        this.mCurrentSecondTrackWidth = builder.secondTrackWidth;
        this.mTrackColor = builder.trackColor;
        // A disabled bar keeps its gray active track until it is enabled again.
        this.mSecondTrackColor = isEnabled() ? builder.secondTrackColor : mSecondTrackColor;
        // Original widths are reset here, so press animations scale from the newly configured
        // sizes.
        this.mSourceTrackWidth = builder.trackWidth;
        this.mSourceSecondTrackWidth = builder.secondTrackWidth;

        initConfigByPriority();

        if (mProgressListener != null) {
            mProgressListener.onProgressChanged(this, getProgress(), getProgressFloat(), false);
        }

        mOSSectionSeekBarBuilder = null;
        requestLayout();
    }

    /**
     * Collects settings for config(). It holds the view only weakly, so a builder the caller keeps
     * does not keep the view alive.
     */
    public static class OSSectionSeekBarBuilder {
        float min;
        float max;
        float progress;
        int trackWidth;
        int secondTrackWidth;
        int trackColor;
        int secondTrackColor;
        private WeakReference<OSWideSeekbar> osWideSeekbarWeakReference;

        OSSectionSeekBarBuilder(OSWideSeekbar osWideSeekbar) {
            if (osWideSeekbar != null) {
                osWideSeekbarWeakReference = new WeakReference<>(osWideSeekbar);
                this.min = 0.0F;
                this.max = 100;
                this.progress = 0.0F;
                // Width defaults are in pixels from the start, and the width setters convert dp
                // right away.
                this.trackWidth = dp2px(10);
                this.secondTrackWidth = dp2px(10);
                this.trackColor = ContextCompat.getColor(osWideSeekbar.mContext, R.color.os_gray_tertiary_color);
                this.secondTrackColor = osWideSeekbar.secondTrackColor();
            }
        }

        public void build() {
            // If the view has already been collected, build() does nothing.
            if (osWideSeekbarWeakReference.get() != null) {
                osWideSeekbarWeakReference.get().config(this);
            }
        }

        public OSSectionSeekBarBuilder min(float min) {
            this.min = min;
            // Setting min also resets progress to it, so progress() must be called after min() to
            // take effect.
            this.progress = min;
            return this;
        }

        public OSSectionSeekBarBuilder max(float max) {
            this.max = max;
            return this;
        }

        public OSSectionSeekBarBuilder progress(float progress) {
            this.progress = progress;
            return this;
        }

        public OSSectionSeekBarBuilder trackWidth(int trackWidth) {
            this.trackWidth = OSWideSeekbar.dp2px(trackWidth);
            return this;
        }

        public OSSectionSeekBarBuilder secondTrackWidth(int secondTrackWidth) {
            this.secondTrackWidth = OSWideSeekbar.dp2px(secondTrackWidth);
            return this;
        }

        public OSSectionSeekBarBuilder trackColor(int trackColor) {
            this.trackColor = trackColor;
            return this;
        }

        public OSSectionSeekBarBuilder secondTrackColor(int secondTrackColor) {
            this.secondTrackColor = secondTrackColor;
            return this;
        }
    }

    /**
     * Start fires on a down inside the track, changed fires on accepted moves, on release and on
     * programmatic updates, and stop fires on up or cancel.
     */
    public interface OnProgressChangedListener {
        void onStartTrackingTouch(OSWideSeekbar seekBar);

        void onStopTrackingTouch(OSWideSeekbar seekBar);

        void onProgressChanged(
                OSWideSeekbar seekBar, int progress, float progressFloat, boolean fromUser);
    }

    /**
     * Uses system display metrics rather than the view's context and truncates the result: 2dp at
     * density 2.625 gives 5.25, which becomes 5px.
     */
    static int dp2px(int dp) {
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().getDisplayMetrics());
    }

    /**
     * Same conversion for sp, which also applies the system font scale.
     */
    static int sp2px(int sp) {
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP, sp, Resources.getSystem().getDisplayMetrics());
    }

}
