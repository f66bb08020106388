/*
 * Draws a horizontal Android seek bar whose value snaps to sectionCount + 1 evenly spaced stops
 * between a minimum and a maximum, with a two-part track, dots, optional number labels and a
 * ring-and-disc thumb. Settings come from a builder, first with built-in defaults and then partly
 * from XML attributes; each pass ends in initConfigByPriority, which normalizes range, sizes and
 * count, rebuilds the labels and snaps the progress. onMeasure derives the track ends and stop
 * spacing from padding, thumb radius and end-label widths. onDraw and the touch code share those
 * values to map progress to x and back, mirrored right to left, and notify an optional listener.
 */
package com.transsion.widgetslib.widget.seekbar;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.transsion.widgetslib.R;
import com.transsion.widgetslib.util.Utils;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;

/**
 * {@hide}
 * <p>
 * Seekbar whose thumb snaps to evenly spaced sections.
 */
public class OSSectionSeekbar extends View {
    private String TAG = OSSectionSeekbar.class.getSimpleName();

    // progress start and end
    private float mMin, mMax;
    // current progress
    private float mProgress;

    /**
     * Stroke widths in pixels of the part from the thumb to the right end and of the part from the
     * left end to the thumb; normalization keeps the second at least as wide as the first.
     */
    private int mTrackSize, mSecondTrackSize;

    private int mSectionTextSize;

    /**
     * Number of gaps between stops, so there are mSectionCount + 1 stops, dots and possible
     * labels; normalization turns zero or negative values into 10.
     */
    private int mSectionCount;

    /**
     * Outer radius of the thumb in pixels; it also sets the view height, the minimum inset of the
     * track ends and the dot size.
     */
    private int mThumbRadius;

    // config colors
    private int mTrackColor, mSecondTrackColor, mThumbOutColor, mThumbInsideColor, mDotsColor;
    private int mSectionTextColor;
    /**
     * Labels every n-th stop, used only when it divides the section count; normalization raises
     * values below 1 to 1.
     */
    private int mSectionTextInterval;

    /**
     * When false no labels are drawn and the measured height is just the thumb diameter.
     */
    private boolean mDisplayCharacters;

    /**
     * Range width, max - min; normalization makes it positive before it is used as a divisor in
     * the progress-to-position mappings.
     */
    private float mDelta;
    /**
     * Value covered by one section, mDelta / mSectionCount; below 1 it switches the labels to
     * one-decimal floats.
     */
    private float mSectionValue;
    /**
     * Index of the stop nearest the progress, counted from the minimum; onDraw leaves out that
     * stop's dot because the thumb sits over it.
     */
    private int mCurrentSection;
    /**
     * Thumb center x in pixels. While dragging it holds the snapped touch position; otherwise
     * onDraw recomputes it from the progress.
     */
    private float mThumbCenterX;
    private float mTrackLength;
    /**
     * Pixel distance between neighbouring stops, mTrackLength / mSectionCount.
     */
    private float mSectionOffset;
    /**
     * When true the labels use float2String; it comes from the builder, and initConfigByPriority
     * can switch it on but only ever sets it to true.
     */
    private boolean isFloatType;
    /**
     * While true, onDraw keeps the touch-set thumb x instead of deriving it from the progress.
     */
    private boolean isThumbOnDragging;

    /**
     * Gap in pixels between an end label's half width and the track end.
     */
    private final int mTextSpace;
    /**
     * mPaint is shared by dots, labels and both track parts, so each draw step sets its own color,
     * text size or stroke width first; mCirclePaint draws only the thumb.
     */
    private final Paint mPaint, mCirclePaint;
    /**
     * Reused text bounds; after onMeasure it holds the last label's bounds, whose height onDraw
     * uses to place the label row.
     */
    private final Rect mRectText;

    private final Context mContext;

    /**
     * X of the first and last stop in left-to-right terms, set in onMeasure; right-to-left drawing
     * mirrors positions from mRight.
     */
    private float mLeft, mRight;
    /**
     * Last snapped x from a touch, so a move that snaps to the same stop causes no redraw or
     * callback.
     */
    private float mPreThumbCenterX;

    /**
     * Label text keyed by stop index; stops skipped by the interval have no entry and draw no
     * label.
     */
    private SparseArray<String> mSectionTextArray = new SparseArray<>();

    private OnProgressChangedListener mProgressListener;

    /**
     * Created on demand by getConfigBuilder and cleared by config, so each builder serves one
     * build.
     */
    private OSSectionSeekBarBuilder mOSSectionSeekBarBuilder;

    public OSSectionSeekbar(Context context) {
        this(context, null);
    }

    public OSSectionSeekbar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Order matters: the builder pass sets every field to defaults and normalizes them, the XML
     * attributes then override range, progress, count and label display, and initConfigByPriority
     * runs again to normalize those values and rebuild the labels.
     */
    public OSSectionSeekbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;

        getConfigBuilder().build();

        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.OSSectionSeekbar, defStyleAttr, 0);
        mMin = a.getFloat(R.styleable.OSSectionSeekbar_osSectionSeekbarMin, 0);
        mMax = a.getFloat(R.styleable.OSSectionSeekbar_osSectionSeekbarMax, 100);
        // Progress defaults to the minimum read just above, not to the builder's progress.
        mProgress = a.getFloat(R.styleable.OSSectionSeekbar_osSectionSeekbarProgress, mMin);
        mCurrentSection = calculateCurrentSection();
        mSectionCount = a.getInteger(R.styleable.OSSectionSeekbar_osSectionSeekbarSectionCount, 5);
        mDisplayCharacters = a.getBoolean(R.styleable.OSSectionSeekbar_osSectionSeekbarDisplayCharacters, true);
        // Goes through the override below, so the thumb ring color follows the enabled state read
        // from XML.
        setEnabled(a.getBoolean(R.styleable.OSSectionSeekbar_android_enabled, isEnabled()));
        a.recycle();

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setTextAlign(Paint.Align.CENTER);

        mCirclePaint = new Paint();
        mCirclePaint.setAntiAlias(true);
        mCirclePaint.setStrokeCap(Paint.Cap.ROUND);
        mCirclePaint.setTextAlign(Paint.Align.CENTER);

        mRectText = new Rect();

        mTextSpace = dp2px(2);
        // Second normalization pass with the XML values. The section text array is built anew.
        initConfigByPriority();
    }

    /**
     * Normalizes fields in place: equal bounds become 0..100 and reversed bounds are swapped, so
     * min 100 and max 0 become 0..100; progress is then clamped into the range. mDelta and
     * mSectionValue are computed only after the bounds and count are fixed.
     */
    private void initConfigByPriority() {
        if (mMin == mMax) {
            mMin = 0;
            mMax = 100;
        }
        if (mMin > mMax) {
            float min = mMax;
            mMax = mMin;
            mMin = min;
        }
        if (mProgress < mMin) {
            mProgress = mMin;
        }
        if (mProgress > mMax) {
            mProgress = mMax;
        }
        // Example: a 16 px track and a 10 px second track raise the second track to 16 px plus
        // 2dp.
        if (mSecondTrackSize < mTrackSize) {
            mSecondTrackSize = mTrackSize + dp2px(2);
        }
        // Keeps the thumb wider than the filled track. Example at a density where 2dp is 2 px:
        // second track 20 px and radius 10 px give a radius of 12 px.
        if (mThumbRadius * 2 <= mSecondTrackSize) {
            mThumbRadius = (mSecondTrackSize / 2) + dp2px(2);
        }
        if (mSectionCount <= 0) {
            mSectionCount = 10;
        }

        mDelta = mMax - mMin;
        mSectionValue = mDelta / mSectionCount;
        // Example: range 0..2 with 5 sections gives 0.4 per section, so the labels read 0.0, 0.4,
        // 0.8, 1.2, 1.6 and 2.0.
        if (mSectionValue < 1) {
            isFloatType = true;
        }
        if (mSectionTextInterval < 1) {
            mSectionTextInterval = 1;
        }

        initSectionTextArray();

        // Snaps the clamped progress to a stop, updates the current section, notifies the listener
        // and schedules a redraw.
        setProgress(mProgress);
    }

    private void initSectionTextArray() {
        // The label interval is honored when it divides the section count; otherwise every
        // section is labelled. Example: count 6 and interval 2 label sections 0, 2, 4 and 6.
        // The array starts empty, so no label of an earlier pass stays in a skipped section.
        mSectionTextArray.clear();
        boolean ifInterval = mSectionTextInterval > 1 && mSectionCount % mSectionTextInterval == 0;
        for (int i = 0; i <= mSectionCount; i++) {
            float sectionValue = mMin + mSectionValue * i;
            if (ifInterval) {
                if (i % mSectionTextInterval != 0) {
                    continue;
                }
                sectionValue = mMin + mSectionValue * i;
            }
            // Whole-number labels are truncated, not rounded: range 0..100 with 3 sections labels
            // the second and third stops 33 and 66.
            mSectionTextArray.put(i, isFloatType ? float2String(sectionValue) : String.valueOf((int) (sectionValue)));
        }
    }

    /**
     * Height is the thumb diameter, plus twice the first label's height when labels show; width
     * defaults to 180dp unless the parent fixes or limits it.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int h = mThumbRadius * 2;

        mPaint.setTextSize(mSectionTextSize);
        String text = mSectionTextArray.get(0);
        mPaint.getTextBounds(text, 0, text.length(), mRectText);
        // Example: radius 20 px and label height 30 px give max(40, 70) + 30 = 100 px.
        if (mDisplayCharacters) {
            h = Math.max(h, mThumbRadius * 2 + mRectText.height());
            h += mRectText.height();
        }

        setMeasuredDimension(resolveSize(dp2px(180), widthMeasureSpec), h);

        // These first inset values are replaced below once the label widths are known.
        mLeft = getPaddingLeft() + mThumbRadius;
        mRight = getMeasuredWidth() - getPaddingRight() - mThumbRadius;

        mPaint.setTextSize(mSectionTextSize);

        // leave room for half of the first and last section texts
        float textWidth = Math.max(mThumbRadius, mRectText.width() / 2f);
        // The left end moves in by the larger of the thumb radius and half the first label's
        // width, plus the text gap, so both the thumb and the centered label fit inside the
        // padding.
        mLeft = getPaddingLeft() + textWidth + mTextSpace;
        // The last label's bounds stay in mRectText for onDraw.
        text = mSectionTextArray.get(mSectionCount);
        mPaint.getTextBounds(text, 0, text.length(), mRectText);
        textWidth = Math.max(mThumbRadius, mRectText.width() / 2f);
        mRight = getMeasuredWidth() - getPaddingRight() - textWidth - mTextSpace;

        // Example: width 300 px, no padding, radius 20 px, gap 4 px and end labels narrower than
        // 40 px give ends 24 and 276, length 252 and 50.4 px per stop for 5 sections.
        mTrackLength = mRight - mLeft;
        mSectionOffset = mTrackLength * 1f / mSectionCount;
    }


    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    /**
     * Draws dots and labels first, then the filled and plain track parts, then the thumb ring and
     * inner disc on top.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Y of the track's center line, one thumb radius below the top padding.
        final float yTop = getPaddingTop() + mThumbRadius;
        mPaint.setColor(mSectionTextColor);
        mPaint.setTextSize(mSectionTextSize);
        final float xLeft = mLeft;
        final float xRight = mRight;
        // The label baseline sits below the track by the thumb radius, the label height and 6dp.
        final float textY = yTop + mRectText.height() + mThumbRadius + dp2px(6);
        // Example: a 10dp thumb gives dots of radius 3dp.
        final float r = (mThumbRadius - dp2px(4)) / 2f;
        for (int i = 0; i <= mSectionCount; i++) {
            float sectionX;
            // In right-to-left layouts stop 0 sits at mRight and positions step leftwards.
            if (Utils.isRtl()) {
                sectionX = xRight - i * mSectionOffset;
            } else {
                sectionX = xLeft + i * mSectionOffset;
            }
            mPaint.setColor(mDotsColor);
            // The thumb covers the current stop, so its dot is skipped.
            if (i != mCurrentSection) {
                canvas.drawCircle(sectionX, yTop, r, mPaint);
            }
            mPaint.setColor(mSectionTextColor);
            // Only indices with a label draw text; setCustomSectionTextArray fills gaps with empty
            // strings.
            if (mSectionTextArray.get(i, null) != null && mDisplayCharacters) {
                canvas.drawText(mSectionTextArray.get(i), sectionX, textY, mPaint);
            }
        }

        // Example: ends 24 and 274, range 0..100 and progress 40 place the thumb at 24 + 250 / 100
        // × 40 = 124, or at 274 − 100 = 174 right to left.
        if (!isThumbOnDragging) {
            if (Utils.isRtl()) {
                mThumbCenterX = xRight - mTrackLength / mDelta * (mProgress - mMin);
            } else {
                mThumbCenterX = xLeft + mTrackLength / mDelta * (mProgress - mMin);
            }
        }

        mPaint.setColor(mSecondTrackColor);
        mPaint.setStrokeWidth(mSecondTrackSize);
        // The second track runs from the left end to the thumb and the plain track from the thumb
        // to the right end, both with round caps.
        canvas.drawLine(xLeft, yTop, mThumbCenterX, yTop, mPaint);

        mPaint.setColor(mTrackColor);
        mPaint.setStrokeWidth(mTrackSize);
        canvas.drawLine(mThumbCenterX, yTop, xRight, yTop, mPaint);

        mCirclePaint.setColor(mThumbOutColor);
        mCirclePaint.setStyle(Paint.Style.STROKE);
        // Example: radius 20 px draws a ring of radius 15 px and stroke 10 px, covering 10 to 20
        // px, with a filled disc of radius 10 px inside.
        mCirclePaint.setStrokeWidth(mThumbRadius >> 1);
        canvas.drawCircle(mThumbCenterX, yTop, (mThumbRadius * 3) >> 2, mCirclePaint);
        mCirclePaint.setStyle(Paint.Style.FILL);
        mCirclePaint.setColor(mThumbInsideColor);
        canvas.drawCircle(mThumbCenterX, yTop, mThumbRadius >> 1, mCirclePaint);
    }

    /**
     * The layout request is posted so it runs after the current pass rather than within it,
     * letting onMeasure recompute the track ends for the new size.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.post(new Runnable() {
            @Override
            public void run() {
                OSSectionSeekbar.this.requestLayout();
            }
        });
    }


    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /**
     * Consumes the gesture while the view is enabled; a tap jumps straight to the nearest stop and
     * a drag moves stop by stop.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                performClick();

                // Stops scrolling parents from taking the gesture while the thumb is held;
                // released again on up or cancel.
                getParent().requestDisallowInterceptTouchEvent(true);
                isThumbOnDragging = isEnabled();
                if (isThumbOnDragging) {
                    // Both fields get the snapped x, so a first move to the same stop is ignored.
                    mThumbCenterX = mPreThumbCenterX = calThumbCxWhenSeekStepSection(event.getX());
                    mProgress = calculateProgress();
                    mCurrentSection = calculateCurrentSection();
                    invalidate();
                    if (mProgressListener != null) {
                        mProgressListener.onStartTrackingTouch(this);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                isThumbOnDragging = false;
                // This runs whenever a listener is set, without checking whether tracking started
                // on down.
                if (mProgressListener != null) {
                    mProgressListener.onProgressChanged(this, getProgress(), getProgressFloat(), true);
                    mProgressListener.onStopTrackingTouch(this);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                isThumbOnDragging = isEnabled();
                if (isThumbOnDragging) {
                    float x;
                    boolean needInvalidate = false;

                    x = calThumbCxWhenSeekStepSection(event.getX());
                    // Moves inside the same stop's snapping zone return the same x and cause no
                    // redraw or callback.
                    if (x != mPreThumbCenterX) {
                        mPreThumbCenterX = x;
                        mThumbCenterX = x;
                        needInvalidate = true;
                    }

                    if (needInvalidate) {
                        mProgress = calculateProgress();
                        mCurrentSection = calculateCurrentSection();

                        invalidate();
                        if (mProgressListener != null) {
                            mProgressListener.onProgressChanged(this, getProgress(), getProgressFloat(), true);
                        }
                    }

                }
                break;
            default:
                break;
        }
        // Returning true keeps the rest of the gesture coming to this view.
        return isThumbOnDragging || super.onTouchEvent(event);
    }

    // snaps the touched x to the nearest section position
    private float calThumbCxWhenSeekStepSection(float touchedX) {
        if (touchedX <= mLeft) {
            return mLeft;
        }
        if (touchedX >= mRight) {
            return mRight;
        }
        // Finds the stop at or left of the touch, then picks it or the next one. Example: left 24
        // and spacing 50 put a touch at 95 on stop 1 (x 74, distance 21) and a touch at 100 on
        // stop 2 (x 124, since 26 is past the 25 midpoint). Stop positions are the same set in
        // both directions; calculateProgress reads them mirrored right to left.
        int i = 0;
        float x = 0;
        while (i <= mSectionCount) {
            x = i * mSectionOffset + mLeft;
            if ((x <= touchedX) && (touchedX - x <= mSectionOffset)) {
                break;
            }
            i++;
        }
        if (touchedX - x <= mSectionOffset / 2) {
            return x;
        } else {
            int tmp = i + 1;
            return tmp * mSectionOffset + mLeft;
        }
    }

    /**
     * Example: a float sum such as 0.4f × 3 prints as 1.2 instead of its long binary expansion.
     */
    private String float2String(float value) {
        return String.valueOf(formatFloat(value));
    }

    /**
     * Rounds to one decimal place with halves going up: 0.25 becomes 0.3.
     */
    private float formatFloat(float value) {
        BigDecimal bigDecimal = BigDecimal.valueOf(value);
        return bigDecimal.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
    }

    /**
     * Inverse of the onDraw mapping. Example: ends 24 and 274, range 0..100 and x 124 give 40 left
     * to right and 60 right to left.
     */
    private float calculateProgress() {
        if (Utils.isRtl()) {
            return (mRight - mThumbCenterX) * mDelta / mTrackLength + mMin;
        } else {
            return (mThumbCenterX - mLeft) * mDelta / mTrackLength + mMin;
        }
    }

    private int calculateCurrentSection() {
        // Counted from the minimum. Example: progress 40, range 0..100 and 5 sections give
        // section 2.
        return Math.round((mProgress - mMin) / mDelta * mSectionCount);
    }

    public float getMin() {
        return mMin;
    }

    public float getMax() {
        return mMax;
    }

    public void setProgress(float progress) {
        // Snaps to the nearest section, counted from the minimum. Example: range 0..100, count 5,
        // input 47 gives round(2.35) = 2, so 40. The listener gets fromUser false, and
        // postInvalidate allows calls from other threads.
        mProgress = Math.round((progress - mMin) / mDelta * mSectionCount) * mDelta / mSectionCount + mMin;
        mCurrentSection = calculateCurrentSection();
        if (mProgressListener != null) {
            mProgressListener.onProgressChanged(this, getProgress(), getProgressFloat(), false);
        }
        postInvalidate();
    }

    /**
     * Rounds the float progress, so a computed 39.99999 reports 40.
     */
    public int getProgress() {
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
     * The color setters redraw only when the value changes; setEnabled overwrites the thumb ring
     * color on each call.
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

    public void setThumbOutColor(int thumbColor) {
        if (mThumbOutColor != thumbColor) {
            mThumbOutColor = thumbColor;
            invalidate();
        }
    }

    public void setThumbInsideColor(int thumbColor) {
        if (mThumbInsideColor != thumbColor) {
            mThumbInsideColor = thumbColor;
            invalidate();
        }
    }

    /**
     * The callback gets the section count and the current labels and returns the map to use. Every
     * index from 0 to the count without a label gets an empty string, so onMeasure can measure the
     * first and last labels. A later config call clears this map and refills it with numbers.
     */
    public void setCustomSectionTextArray(CustomSectionTextArray customSectionTextArray) {
        mSectionTextArray = customSectionTextArray.onCustomize(mSectionCount, mSectionTextArray);
        for (int i = 0; i <= mSectionCount; i++) {
            if (mSectionTextArray.get(i) == null) {
                mSectionTextArray.put(i, "");
            }
        }
        // Label widths change the track insets, so measurement must run again.
        requestLayout();
        invalidate();
    }

    /**
     * Saves only the progress besides the superclass state; other settings are not saved.
     */
    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("save_instance", super.onSaveInstanceState());
        bundle.putFloat("progress", mProgress);
        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            mProgress = bundle.getFloat("progress");
            mCurrentSection = calculateCurrentSection();
            super.onRestoreInstanceState(bundle.getParcelable("save_instance"));
            // Snaps the restored value again and notifies the listener with fromUser false.
            setProgress(mProgress);
            return;
        }
        super.onRestoreInstanceState(state);
    }

    /**
     * Enabling resets the thumb ring to the theme color from thumbOutColor, replacing one set by
     * the builder or setThumbOutColor; disabling sets a fixed gray.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (enabled) {
            mThumbOutColor = thumbOutColor();
        } else {
            mThumbOutColor = ContextCompat.getColor(mContext, R.color.os_gray_solid_primary_color);
        }
        invalidate();
    }

    /**
     * Resolves the theme attribute, following references, and reads its color resource; without
     * the attribute a fixed fallback color is used.
     */
    private int thumbOutColor() {
        TypedValue typedValue = new TypedValue();
        if (mContext.getTheme().resolveAttribute(R.attr.os_platform_basic_color, typedValue, true)) {
            return ContextCompat.getColor(mContext, typedValue.resourceId);
        } else {
            return ContextCompat.getColor(mContext, R.color.os_platform_basic_color_hios);
        }
    }

    /**
     * The builder starts from built-in defaults, not from the view's current settings, so any
     * field not set on it returns to its default on build.
     */
    public OSSectionSeekBarBuilder getConfigBuilder() {
        if (mOSSectionSeekBarBuilder == null) {
            mOSSectionSeekBarBuilder = new OSSectionSeekBarBuilder(this);
        }
        return mOSSectionSeekBarBuilder;
    }

    /**
     * {@hide}
     *
     * @param builder OSSectionSeekBarBuilder
     */
    void config(OSSectionSeekBarBuilder builder) {
        // Copies every builder field over the view's settings, then normalizes them.
        // initConfigByPriority has already notified the listener through setProgress, so a
        // listener receives this change twice.
        mMin = builder.min;
        mMax = builder.max;
        mProgress = builder.progress;
        isFloatType = builder.floatType;
        mTrackSize = builder.trackSize;
        mSecondTrackSize = builder.secondTrackSize;
        mThumbRadius = builder.thumbRadius;
        mTrackColor = builder.trackColor;
        mSecondTrackColor = builder.secondTrackColor;
        // A disabled bar keeps its gray thumb until it is enabled again.
        mThumbOutColor = isEnabled() ? builder.thumbOutColor : mThumbOutColor;
        mThumbInsideColor = builder.thumbInsideColor;
        mDotsColor = builder.dotsColor;
        mSectionCount = builder.sectionCount;
        mSectionTextSize = builder.sectionTextSize;
        mSectionTextColor = builder.sectionTextColor;
        mSectionTextInterval = builder.sectionTextInterval;
        mDisplayCharacters = builder.displayCharacters;

        initConfigByPriority();

        if (mProgressListener != null) {
            mProgressListener.onProgressChanged(this, getProgress(), getProgressFloat(), false);
        }
        // Dropping the builder makes the next getConfigBuilder start from defaults again.
        mOSSectionSeekBarBuilder = null;
        requestLayout();
    }

    /**
     * {@hide}
     * <p>
     * Builder for OSSectionSeekbar
     */
    public static class OSSectionSeekBarBuilder {
        /**
         * Sizes are held in pixels and colors as color ints, converted when set; build copies them
         * into the view through config.
         */
        float min, max, progress;
        int trackSize, secondTrackSize, sectionTextSize, thumbRadius, sectionCount;
        int trackColor, secondTrackColor, thumbOutColor, thumbInsideColor, sectionTextColor, dotsColor;
        int sectionTextInterval;
        boolean floatType, displayCharacters;
        /**
         * Held weakly, so a kept builder does not keep the view alive; build does nothing once the
         * view is gone.
         */
        private WeakReference<OSSectionSeekbar> osSectionSeekbarWeakReference;

        OSSectionSeekBarBuilder(OSSectionSeekbar osSectionSeekbar) {
            if (osSectionSeekbar != null) {
                osSectionSeekbarWeakReference = new WeakReference<>(osSectionSeekbar);

                min = 0;
                max = 100;
                progress = 0;
                trackSize = dp2px(16);
                secondTrackSize = dp2px(16);
                sectionTextSize = sp2px(12);
                thumbRadius = dp2px(10);
                sectionCount = 5;
                floatType = false;
                displayCharacters = true;
                trackColor = ContextCompat.getColor(osSectionSeekbar.mContext, R.color.os_gray_tertiary_color);
                secondTrackColor = ContextCompat.getColor(osSectionSeekbar.mContext, R.color.os_gray_tertiary_color);
                // Uses the same theme lookup as setEnabled.
                thumbOutColor = osSectionSeekbar.thumbOutColor();
                thumbInsideColor = ContextCompat.getColor(osSectionSeekbar.mContext, R.color.os_section_seekbar_thumbinside_color);
                sectionTextColor = ContextCompat.getColor(osSectionSeekbar.mContext, R.color.os_text_tertiary_color);
                dotsColor = ContextCompat.getColor(osSectionSeekbar.mContext, R.color.os_gray_primary_color);
            }
        }

        public void build() {
            if (osSectionSeekbarWeakReference.get() != null) {
                osSectionSeekbarWeakReference.get().config(this);
            }
        }

        /**
         * The minimum value that this OSSectionSeekbar can represent.
         *
         * @param min minimum
         * @return this
         */
        @Deprecated
        public OSSectionSeekBarBuilder min(float min) {
            // Also moves the progress to the new minimum, so progress must be called after min to
            // keep a chosen value.
            this.min = min;
            this.progress = min;
            return this;
        }

        /**
         * The maximum value that this OSSectionSeekbar can represent.
         *
         * @param max maximum
         * @return this
         */
        public OSSectionSeekBarBuilder max(float max) {
            this.max = max;
            return this;
        }

        /**
         * The default value.
         *
         * @param progress the initial value
         * @return this
         */
        public OSSectionSeekBarBuilder progress(float progress) {
            // The value is clamped to the range and snapped to the nearest stop when built.
            this.progress = progress;
            return this;
        }

        /**
         * Shows the section texts as float values.
         *
         * @return this
         */
        public OSSectionSeekBarBuilder floatType() {
            // Ranges whose sections are smaller than 1 switch to float labels even without this
            // call.
            this.floatType = true;
            return this;
        }

        /**
         * Seekbar Track Size in dp.
         * Default trackSize is 16dp.
         *
         * @param dp the size of non-dragged track part.
         * @return this
         */
        public OSSectionSeekBarBuilder trackSize(int dp) {
            // Converted here with the system display metrics and truncated to whole pixels.
            this.trackSize = dp2px(dp);
            return this;
        }

        /**
         * Seekbar Second Track Size in dp.
         * Default secondTrackSize is 16dp.
         *
         * @param dp the size of dragged track part.
         * @return this
         */
        public OSSectionSeekBarBuilder secondTrackSize(int dp) {
            this.secondTrackSize = dp2px(dp);
            return this;
        }

        /**
         * Seekbar Thumb Radius in dp.
         * Default thumbRadius is 10dp.
         *
         * @param dp the radius of thumb
         * @return this
         */
        public OSSectionSeekBarBuilder thumbRadius(int dp) {
            this.thumbRadius = dp2px(dp);
            return this;
        }

        /**
         * Seekbar track color.
         * Default trackColor is R.color.os_gray_tertiary_color.
         *
         * @param color the color of the track
         * @return this
         */
        public OSSectionSeekBarBuilder trackColor(int color) {
            this.trackColor = color;
            return this;
        }

        /**
         * Seekbar track dots color.
         * Default dotsColor is R.color.os_gray_primary_color.
         *
         * @param color the color of the dots
         * @return this
         */
        public OSSectionSeekBarBuilder dotsColor(int color) {
            this.dotsColor = color;
            return this;
        }

        /**
         * Seekbar second track color.
         * Default secondTrackColor is R.color.os_gray_tertiary_color.
         *
         * @param color the color of the dragged track
         * @return this
         */
        public OSSectionSeekBarBuilder secondTrackColor(int color) {
            this.secondTrackColor = color;
            return this;
        }

        /**
         * Seekbar thumb color.
         * Default thumbOutColor is the theme's R.attr.os_platform_basic_color.
         *
         * @param color the color of the thumb
         * @return this
         */
        public OSSectionSeekBarBuilder thumbOutColor(int color) {
            this.thumbOutColor = color;
            return this;
        }

        /**
         * Seekbar inside thumb color.
         * Default thumbInsideColor is R.color.os_section_seekbar_thumbinside_color.
         *
         * @param color the color of inside thumb
         * @return this
         */
        public OSSectionSeekBarBuilder thumbInsideColor(int color) {
            this.thumbInsideColor = color;
            return this;
        }

        /**
         * Seekbar dots section count.
         * Default sectionCount is 5.
         *
         * @param count the steps of section
         * @return this
         */
        public OSSectionSeekBarBuilder sectionCount(int count) {
            // Zero or negative counts become 10 when built.
            this.sectionCount = count;
            return this;
        }

        /**
         * Seekbar section Characters display.
         * Default displayCharacters is true.
         *
         * @param display false if not to display the characters behind the seekbar
         * @return this
         */
        public OSSectionSeekBarBuilder displayCharacters(boolean display) {
            this.displayCharacters = display;
            return this;
        }

        /**
         * Seekbar section Characters size in sp.
         * Default size is 12sp.
         *
         * @param sp textSize
         * @return this
         */
        public OSSectionSeekBarBuilder sectionTextSize(int sp) {
            this.sectionTextSize = sp2px(sp);
            return this;
        }

        /**
         * Seekbar section Characters color.
         * Default sectionTextColor is R.color.os_text_tertiary_color.
         *
         * @param color the color of the section Characters
         * @return this
         */
        public OSSectionSeekBarBuilder sectionTextColor(int color) {
            this.sectionTextColor = color;
            return this;
        }

        /**
         * Seekbar section Characters Interval.
         * Default sectionTextInterval is 1.
         *
         * @param interval OSSectionSeekbar section Characters Interval
         * @return this
         */
        public OSSectionSeekBarBuilder sectionTextInterval(int interval) {
            // Used only when it divides the section count; values below 1 become 1 when built.
            this.sectionTextInterval = interval;
            return this;
        }
    }

    /**
     * onProgressChanged comes with fromUser true from touch moves and gesture ends, and false from
     * setProgress, config and state restore; start comes on an enabled down and stop on every up
     * or cancel.
     */
    public interface OnProgressChangedListener {
        void onProgressChanged(OSSectionSeekbar seekbar, int progress, float progressFloat, boolean fromUser);

        void onStartTrackingTouch(OSSectionSeekbar seekbar);

        void onStopTrackingTouch(OSSectionSeekbar seekbar);
    }

    /**
     * Receives the section count and the current labels keyed by stop index; indices left out of
     * the returned map show an empty label.
     */
    public interface CustomSectionTextArray {
        SparseArray<String> onCustomize(int sectionCount, SparseArray<String> defaultSectionTextArray);
    }

    /**
     * Uses the system display metrics, not the view's context, and truncates: at density 2.75,
     * 10dp is 27.5 and becomes 27 px.
     */
    static int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().getDisplayMetrics());
    }

    /**
     * Works like dp2px but also applies the system font scale.
     */
    static int sp2px(int sp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, Resources.getSystem().getDisplayMetrics());
    }
}
