/*
 * Draws a vertical index of letters along one edge of a FrameLayout, turns touches on that strip
 * into letter callbacks, and shows a floating bubble with the touched letter. The nested
 * LetterSelectorConfig writes straight into this layout's fields. letterSelectorMeasure then
 * builds the LetterBlock rows lazily from draw, whenever the size changes or requestMeasure is
 * set. Touch handling finds the row whose vertical band holds the finger, reports it through
 * LetterSelectorListener, and starts ValueAnimators that grow and fade the bubble in and, after a
 * delay, out. When the rows run past the padded area, a Handler message shifts every row by one
 * grid step as the finger moves.
 */
package com.transsion.widgetslib.view.letter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.transsion.sort.SortUtil;
import com.transsion.widgetslib.R;
import com.transsion.widgetslib.util.ImageUtils;
import com.transsion.widgetslib.util.Utils;
import com.transsion.widgetslib.widget.timepicker.wheel.EaseCubicInterpolator;

import io.github.inflationx.calligraphy3.HasTypeface;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LetterSelectorLayout extends FrameLayout implements HasTypeface {
    /**
     * The heart mark; initLettersSort moves it to the front of the strip after sorting.
     */
    public static final String mHeart = "♡";
    /**
     * Action codes passed to onTouchLetter: DOWN for the first touch on an enabled letter, MOVE
     * while dragging, and UP on release, which carries a null letter and index 0.
     */
    public static final int LETTER_TOUCH_ACTION_DOWN = 1;
    public static final int LETTER_TOUCH_ACTION_UP = 2;
    public static final int LETTER_TOUCH_MOVE = 3;

    /**
     * Colors for letters that are in mLetters and for those that are not. drawLetters applies one
     * of them to txtPaint for every block on every draw; initConfig or setSelectorFontColor fills
     * them.
     */
    private int mEnableColor;
    private int mDisableColor;

    /**
     * The bubble grows from 0.13 to 1.0 scale and from alpha 0 to 255 on show; the hide animators
     * run these back.
     */
    private final float SHOW_FROM_SCALE = 0.13f;
    private final float SHOW_TO_SCALE = 1.0f;
    private final int SHOW_TO_ALPHA = 255;
    /**
     * True from the start of the show animation until ACTION_UP or ACTION_CANCEL; the show
     * animator's end listener queues the hide only while this is false.
     */
    private boolean mTouched;
    /**
     * Set when a hide animator ends and cleared when a show starts; drawLetterIndicator skips the
     * bubble while it is true.
     */
    private boolean animationFinish;
    private ValueAnimator mHideAlphaAnimation, mHideScaleAnimation;
    private ValueAnimator mShowAnimation;
    /**
     * True while the bubble is shown or showing; a move event starts the show animation only when
     * this is false, for example after a down on a disabled letter.
     */
    private boolean mAnimationShowed;
    private Runnable mHideScaleRunnable;
    private int mAlpha;
    private float mScale;
    /**
     * Android calls onAnimationEnd after onAnimationCancel, so this flag keeps a cancelled show
     * from queuing a hide from its end callback.
     */
    private boolean mShowAnimationCancel;
    /**
     * Row pitch in pixels: the letter height plus 7dp. It is also the scroll step and the distance
     * a finger must move before a scroll is tried.
     */
    private int mLetterGridHeight;
    /**
     * Bottom of the last row in the unscrolled layout: rows times pitch plus the top padding.
     */
    private float mLetterHeight;

    private final int MSG_SCROLL = 0x01;
    /**
     * Set by handleTouchMoveLetter. UP_TO_BOTTOM means the finger moved down, which shifts the
     * rows up by one pitch.
     */
    private int mDirection;
    private static final int DIRECTION_UP_TO_BOTTOM = 0;
    private static final int DIRECTION_BOTTOM_TO_UP = 1;
    /**
     * Half of the descent-to-ascent span of txtPaint. It is measured once in init from the size
     * set there, and setSelectorFontSize does not measure it again.
     */
    private float mTextHeight = 0;

    /**
     * Each constructor ends in init, which sets pixel defaults that LetterSelectorConfig may later
     * replace.
     */
    public LetterSelectorLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    public LetterSelectorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public LetterSelectorLayout(Context context) {
        super(context);

        init();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Any new measure pass marks the letter rows for rebuilding at the next draw.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        requestMeasure = true;
    }

    /**
     * Truncates toward zero: 7dp at density 2.75 is 19.25, which gives 19.
     */
    private int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /**
     * Same conversion for any TypedValue unit; init uses it for the sp letter sizes.
     */
    private int valueToDimen(int unit, int value) {
        return (int) TypedValue.applyDimension(unit, value, getResources().getDisplayMetrics());
    }

    /**
     * Shapes the letter-move progress computed in draw; setSelectorAnimationInterpolator replaces
     * a null with a linear one.
     */
    Interpolator animationInterpolator = new DecelerateInterpolator();

    /**
     * txtPaint draws normal letters. txtAnimationPaint is used only to measure baselines and the
     * width of the bubble letter. indicatorPaint fills the bubble, indicatorLetterPaint draws its
     * letter, and selectedLetterPaint draws the highlighted letter.
     */
    private final Paint txtPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint txtMaxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint txtAnimationPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint indicatorLetterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectedLetterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private float letterSize;
    private float letterMaxSize;
    private float letterIndicatorSize;
    /**
     * Baseline offsets from getTextHeightOffset for the strip size and the bubble size, used as
     * row height and as the vertical text shift in the bubble.
     */
    private float precLetterHeight;
    private float precLetterIndicatorHeight;

    /**
     * Length in ms of the time-based letter-move animation; the bubble indicator progress in draw
     * uses 80% of it.
     */
    private long duration = 200;
    /**
     * A release sooner than this many ms after the down delays the indicator restart by the
     * remainder.
     */
    private long letterIndicatorMinDurationTime = 1000;

    /**
     * Whether the strip sits on the left edge; checkLayoutDirection derives it from alignRight and
     * the layout direction.
     */
    private boolean isLeft = false;
    private boolean alignRight = true;

    private LetterSelectorConfig alphabetSearchConfig;
    /**
     * Letters supplied by the caller; a laid-out letter is enabled only when this list contains
     * it.
     */
    private List<String> mLetters;
    /**
     * Letters actually laid out, in strip order from top to bottom.
     */
    private final List<String> mAllLetters = new ArrayList<>();
    /**
     * Marks that initLettersSort allows next to A to Z when it decides whether to show the full
     * alphabet.
     */
    private static final List<String> SPECIAL_LETTERS = Arrays.asList("♡", "#", "…", "♤", "☆", "Λ");
    private final List<String> mChangelessLetters = Arrays.asList("A", "B", "C", "D", "E", "F", "G", "H",
            "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U",
            "V", "W", "X", "Y", "Z");

    /**
     * Width of the touchable band measured from the strip's edge. touchFrameOffset insets that
     * band by 5dp from the view edge.
     */
    private float letterTouchAbleWidth = 0;
    private float touchFrameOffset = 0;

    /**
     * Range within which updateTouchDistanceValue gives a block a touch distance; set to
     * letterIndicatorStart minus selectorPaddingStart at each measure.
     */
    private float letterTouchVerticalDistance;

    /**
     * Null until the first measure; rebuilt only when the letters or their order change.
     */
    private LetterBlock[] mLetterBlocks = null;

    /**
     * Bubble circle radius, bubble centre distance from the strip edge, and strip paddings, all in
     * pixels.
     */
    private int letterIndicatorRadius;
    private int letterIndicatorStart;
    private int selectorPaddingTop;
    private int selectorPaddingBottom;
    private int selectorPaddingStart;

    /**
     * width and height hold the size used by the last measure, so a size change forces a new one.
     */
    private boolean requestMeasure = false;
    private int width = 0;
    private int height = 0;

    /**
     * The visible band of rows. drawLetters skips rows above mTop and stops at the first below
     * mBottom, and canScroll compares the end rows with these.
     */
    private int mBottom;
    private int mTop;

    /**
     * ARGB defaults for the bubble fill and the bubble letter.
     */
    private int indicatorColor = 0xff00b2ed;
    private int letterIndicatorColor = 0xffffffff;

    private int selectedLetterColor = 0xff7a7a7a;
    /**
     * Highlighted with selectedLetterPaint only while no finger is down. A touch sets
     * selectedLetter, so the touched letter shows as selected after release.
     */
    private String selectedLetter;
    private ArrayList<String> selectedLetters;

    /**
     * When true, touchEnable accepts touches above the first row or below the last.
     */
    private boolean topAndBottomClickableEnable = false;

    private Bitmap letterIndicatorBitmap;
    private int letterIndicatorBitmapWidth;
    private boolean letterIndicatorBitmapEnable;

    /**
     * Reused for every bubble draw so draw allocates no rectangle.
     */
    private final RectF tmpRect = new RectF();
    /**
     * Scaled touch slop; with touchSlotEnable, a move must pass it on either axis before it counts
     * as a drag.
     */
    private float touchSlot = 0;
    private boolean touchSlotEnable = true;
    /**
     * When false, draw paints only the children and onTouchEvent passes events to FrameLayout.
     * setShowSelector stores only the flag, while the private showSelector(boolean) also resets
     * every paint alpha and invalidates.
     */
    private boolean showSelector = true;

    public boolean isShowSelector() {
        return showSelector;
    }

    public void setShowSelector(boolean showSelector) {
        this.showSelector = showSelector;
    }

    private LetterSelectorConfig.LetterSelectorListener letterSelectorListener;
    private LetterAnimationStatus animationStatus = new LetterAnimationStatus();

    /**
     * Time-based animation state, where draw derives a 0 to 1 progress from uptime rather than
     * from a ValueAnimator.
     */
    private class LetterAnimationStatus {
        public boolean indicator = false;
        public long indicatorTime;
        public float indicatorValue;

        public boolean letterMove = false;
        public long letterMoveTime;
        public float letterMoveValue;

        public boolean letterMoving = false;

        /**
         * A restart while a run is unfinished moves the start back by the remaining fraction of
         * duration. With duration 200 and indicatorValue 0.25, indicatorTime moves 150 ms back;
         * draw divides by 160 ms, so the next value is about 0.94.
         */
        public void startIndicator() {

            indicatorTime = SystemClock.uptimeMillis();

            if (indicator && indicatorValue < 1) {
                float delta = 1 - indicatorValue;
                long deltaTime = (long) (duration * delta);
                indicatorTime -= deltaTime;
            }

            indicator = true;
        }

        /**
         * The letterMoving guard makes only the first call of a drag start the move animation,
         * since updateTouchDistance calls this on every move.
         */
        public void startLetterTouchMove() {
            if (letterMoving) {
                return;
            }
            letterMoving = true;

            startLetterMove();
        }

        /**
         * Uses the same backdating as startIndicator, but against the full duration.
         */
        private void startLetterMove() {

            letterMoveTime = SystemClock.uptimeMillis();

            if (letterMove && letterMoveValue < 1) {
                float delta = 1 - letterMoveValue;
                long deltaTime = (long) (duration * delta);
                letterMoveTime -= deltaTime;
            }

            letterMove = true;

        }

        /**
         * Clears letterMoving so the next drag starts afresh, and restarts the move animation,
         * which draw runs in reverse because touching is false by then.
         */
        public void startLetterTouchUp() {
            letterMoving = false;
            startLetterMove();
        }
    }

    /**
     * mTouchBlock is the row the bubble shows and may be null after moving over disabled rows.
     * mLastTouchBlock is the last raw row under the finger, used to skip repeat callbacks.
     * mMoveStart is the y where the last scroll check was made.
     */
    private LetterBlock mTouchBlock = null;
    private LetterBlock mLastTouchBlock;
    private float mMoveStart;

    /**
     * setWillNotDraw(false) lets FrameLayout call draw for its own content, and setClickable keeps
     * the view in touch dispatch. measureTextHeight must follow txtPaint's size, and the bitmap
     * flag starts false because no bitmap is set yet.
     */
    private void init() {
        setWillNotDraw(false);
        setClickable(true);

        selectorPaddingTop = dpToPx(30);
        selectorPaddingBottom = dpToPx(30);
        selectorPaddingStart = dpToPx(14);
        touchFrameOffset = dpToPx(5);

        letterSize = valueToDimen(TypedValue.COMPLEX_UNIT_SP, 12);
        letterMaxSize = valueToDimen(TypedValue.COMPLEX_UNIT_SP, 40);
        letterIndicatorSize = valueToDimen(TypedValue.COMPLEX_UNIT_SP, 30);
        letterIndicatorRadius = getContext().getResources().getDimensionPixelOffset(R.dimen.letter_indicator_radius);
        letterIndicatorStart = dpToPx(72);

        txtPaint.setTextSize(letterSize);
        txtPaint.setColor(mEnableColor);
        txtPaint.setStyle(Paint.Style.FILL);
        measureTextHeight(txtPaint);
        txtMaxPaint.setTextSize(letterMaxSize);
        txtMaxPaint.setColor(mEnableColor);

        selectedLetterPaint.setColor(selectedLetterColor);
        selectedLetterPaint.setTextSize(letterSize);
        indicatorLetterPaint.setColor(letterIndicatorColor);
        indicatorLetterPaint.setTextSize(letterIndicatorSize);

        // 0.5 of 0xff truncates to 127, so the default bubble fill is about half transparent until
        // drawLetterIndicator sets mAlpha.
        indicatorPaint.setColor(toAlphaColor(0.5f, indicatorColor));
        indicatorPaint.setStyle(Paint.Style.FILL);

        touchSlot = ViewConfiguration.get(getContext().getApplicationContext()).getScaledTouchSlop();

        letterIndicatorBitmapWidth = dpToPx(64);
        letterIndicatorBitmapEnable = letterIndicatorBitmap != null;

        updateFontHeight();
        initAnimation();
    }

    /**
     * Removes the pending indicator and hide runnables and queued scroll messages so none run
     * after the view leaves the window.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (getHandler() != null) {
            getHandler().removeCallbacks(touchIndicatorRunnable);
            getHandler().removeCallbacks(mHideScaleRunnable);
        }

        mHandler.removeMessages(MSG_SCROLL);
    }

    /**
     * Both baselines are measured with the shared txtAnimationPaint, which is left at the bubble
     * letter size; drawLetterIndicator relies on that size when it measures the bubble letter
     * width.
     */
    private void updateFontHeight() {
        txtAnimationPaint.setTextSize(letterSize);
        precLetterHeight = getTextHeightOffset(txtAnimationPaint);

        txtAnimationPaint.setTextSize(letterMaxSize);

        txtAnimationPaint.setTextSize(letterIndicatorSize);
        precLetterIndicatorHeight = getTextHeightOffset(txtAnimationPaint);
    }

    /**
     * Does nothing when the state is unchanged; otherwise sets every paint to alpha 255 or 0 and
     * redraws.
     */
    private void showSelector(boolean isShow) {
        if (isShow == showSelector) {
            return;
        }
        showSelector = isShow;
        selectedLetterPaint.setAlpha(showSelector ? 255 : 0);
        txtPaint.setAlpha(showSelector ? 255 : 0);
        txtAnimationPaint.setAlpha(showSelector ? 255 : 0);
        txtMaxPaint.setAlpha(showSelector ? 255 : 0);
        indicatorPaint.setAlpha(showSelector ? 255 : 0);
        indicatorLetterPaint.setAlpha(showSelector ? 255 : 0);
        invalidate();

    }

    /**
     * Keeps the RGB and replaces the alpha: 0.5 with 0xff00b2ed gives 0x7f00b2ed; the mask keeps
     * the value in one byte.
     */
    private int toAlphaColor(float alpha, int color) {
        return Color.argb((int) (alpha * 0xff) & 0xff, Color.red(color), Color.green(color), Color.blue(color));
    }

    /**
     * Scales 0 to 1 into 0 to 255, truncating.
     */
    private int toAlpha(float alpha) {
        return (int) (alpha * 0xff);
    }

    /**
     * Creates the config once and requests a measure; later calls reuse it and update only
     * alignRight and dimenDP. dimenDP affects only setters called afterward, and alignRight is
     * applied when the rows are next laid out.
     */
    public LetterSelectorConfig getLetterSelectorConfig(boolean alignRight, boolean dimenDP) {
        if (alphabetSearchConfig == null) {
            alphabetSearchConfig = new LetterSelectorConfig(this);
            requestMeasure = true;
        }
        this.alignRight = alignRight;
        alphabetSearchConfig.dimenDP = dimenDP;
        return alphabetSearchConfig;
    }

    /**
     * Fluent configuration that writes straight into the owning layout's fields. Most setters
     * neither redraw nor re-lay out, so callers follow them with requestSelectorInvalidate or
     * requestSelectorLayout.
     */
    public static class LetterSelectorConfig {
        private final LetterSelectorLayout letterSelector;
        private final Context context;

        public static int dpToPx(Context context, int dp) {
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
        }

        /**
         * Converts with the sp unit despite the parameter name, so the user's font scale applies.
         */
        public static int spToPx(Context context, int dp) {
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, dp, context.getResources().getDisplayMetrics());
        }

        /**
         * With dimenDP the argument is read as dp; otherwise it is taken as pixels. For example,
         * 14 at density 3 gives 42.
         */
        private int dimenSize(int size) {
            if (dimenDP) {
                return dpToPx(context, size);
            }
            return size;
        }

        private int dimenSpSize(int size) {
            if (dimenDP) {
                return spToPx(context, size);
            }
            return size;
        }

        /**
         * Default true; getLetterSelectorConfig overwrites it on every call.
         */
        private boolean dimenDP = true;

        /**
         * Reachable only through getLetterSelectorConfig, which keeps one config per layout.
         */
        private LetterSelectorConfig(LetterSelectorLayout alphabetSearchLayout) {
            letterSelector = alphabetSearchLayout;
            context = letterSelector.getContext();
        }

        /**
         * Loads padding, font sizes, colors, the touch background bitmap and the touch width from
         * resources. Each value goes through the public setters, so dimenDP scaling applies to it
         * as it does to caller values.
         */
        public void initConfig(Context context) {

            Resources res = context.getResources();

            setSelectorPadding(context.getResources().getDimensionPixelSize(R.dimen.letter_top_padding),
                    res.getDimensionPixelSize(R.dimen.letter_bottom_padding),
                    res.getDimensionPixelSize(Utils.isWaterfallScreen(context) ? R.dimen.os_letter_padding_curse:R.dimen.os_letter_padding));

            setSelectorFontSize(res.getDimensionPixelSize(R.dimen.blade_list_section_font_Size),
                    res.getDimensionPixelSize(R.dimen.blade_list_section_max_font_Size),
                    res.getDimensionPixelSize(R.dimen.blade_list_section_indicate_font_Size));

            letterSelector.mEnableColor = ContextCompat.getColor(context, R.color.os_text_secondary_color);
            letterSelector.mDisableColor = ContextCompat.getColor(context, R.color.os_text_quaternary_color);
            setSelectorFontColor(letterSelector.mEnableColor, letterSelector.mDisableColor,
                    ContextCompat.getColor(context, R.color.letter_select_color));
            String osType = Utils.getOsType();
            int selectorColor = R.color.os_platform_basic_color_hios;
            // An empty OS type or the first entry of Utils.mOsType keeps the default color; the
            // next two entries pick their own colors, and any other value also keeps the default.
            if (TextUtils.isEmpty(osType) || osType.equalsIgnoreCase(Utils.mOsType[0])) {
                selectorColor = R.color.os_platform_basic_color_hios;
            } else if (osType.equalsIgnoreCase(Utils.mOsType[1])) {
                selectorColor = R.color.os_platform_basic_color_xos;
            } else if (osType.equalsIgnoreCase(Utils.mOsType[2])) {
                selectorColor = R.color.os_platform_basic_color_itel;
            }
            setSelectorSelectedLetterColor(ContextCompat.getColor(context, selectorColor));

            Drawable touchBg = ContextCompat.getDrawable(context, R.drawable.ic_touch_bg);
            Bitmap bitmap = ImageUtils.drawable2Bitmap(touchBg);
            // Under RTL the bitmap is passed through ImageUtils.convert before use, so the bubble
            // shape follows the strip's side.
            if (Utils.isRtl()) {
                bitmap = ImageUtils.convert(bitmap);
            }
            // The setter stores only the draw width; drawLetterIndicator takes the height from the
            // bitmap itself.
            setSelectorLetterIndicatorBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight());
            setTouchFrameStart(res.getDimensionPixelSize(R.dimen.blade_touch_width));
        }

        /**
         * One listener is kept; registering again replaces it.
         */
        public LetterSelectorConfig registerLetterSelectorListener(LetterSelectorListener letterSelectorTouchListener) {
            this.letterSelector.letterSelectorListener = letterSelectorTouchListener;
            return this;
        }

        /**
         * onTouchLetter gets a null letter on UP. Returning false from enabledDrawLetters stops
         * both drawing and touch handling.
         */
        public interface LetterSelectorListener {
            void onTouchLetter(String letter, int i, int action, boolean enable);
            boolean enabledDrawLetters();
        }

        /**
         * Stores only; the new padding is used at the next measure, which requestSelectorLayout
         * forces.
         */
        public LetterSelectorConfig setSelectorPadding(int paddingTop, int paddingBottom, int paddingStart) {
            letterSelector.selectorPaddingTop = dimenSize(paddingTop);
            letterSelector.selectorPaddingBottom = dimenSize(paddingBottom);
            letterSelector.selectorPaddingStart = dimenSize(paddingStart);
            return this;
        }

        /**
         * Unlike setSelectorPadding, this also schedules a re-layout of the rows.
         */
        public LetterSelectorConfig updateSelectorTopPadding(int paddingTop) {
            letterSelector.selectorPaddingTop = dimenSize(paddingTop);
            requestSelectorLayout();
            return this;
        }

        /**
         * Sets letterTouchAbleWidth, the width of the band touchEnable accepts from the strip
         * edge.
         */
        public LetterSelectorConfig setTouchFrameStart(int touchStart) {
            letterSelector.letterTouchAbleWidth = dimenSize(touchStart);
            return this;
        }

        /**
         * Moves the bubble centre; at the next measure it also changes
         * letterTouchVerticalDistance.
         */
        public LetterSelectorConfig setSelectorLetterIndicatorStart(int letterIndicatorStart) {
            letterSelector.letterIndicatorStart = dimenSize(letterIndicatorStart);
            return this;
        }

        /**
         * Updates every paint and the baselines at once. mTextHeight and the row pitch change only
         * when the rows are measured again.
         */
        public LetterSelectorConfig setSelectorFontSize(int letterSize, int letterMaxSize, int letterIndicatorSize) {
            letterSelector.letterSize = dimenSpSize(letterSize);
            letterSelector.letterMaxSize = dimenSpSize(letterMaxSize);
            letterSelector.letterIndicatorSize = dimenSpSize(letterIndicatorSize);

            letterSelector.txtPaint.setTextSize(letterSelector.letterSize);
            letterSelector.selectedLetterPaint.setTextSize(letterSelector.letterSize);
            letterSelector.txtMaxPaint.setTextSize(letterSelector.letterMaxSize);
            letterSelector.indicatorLetterPaint.setTextSize(letterSelector.letterIndicatorSize);
            letterSelector.updateFontHeight();
            return this;
        }

        /**
         * The third color is for the letter drawn inside the bubble, not for the strip.
         */
        public LetterSelectorConfig setSelectorFontColor(int enableColor, int disableColor, int letterIndicatorColor) {
            letterSelector.mEnableColor = enableColor;
            letterSelector.mDisableColor = disableColor;
            letterSelector.txtPaint.setColor(enableColor);
            letterSelector.txtMaxPaint.setColor(enableColor);
            letterSelector.letterIndicatorColor = letterIndicatorColor;
            letterSelector.indicatorLetterPaint.setColor(letterIndicatorColor);
            return this;
        }

        public LetterSelectorConfig setSelectorFontColor(int enableColor, int disableColor) {
            setSelectorFontColor(enableColor, disableColor, ContextCompat.getColor(context, R.color.letter_select_color));
            return this;
        }

        /**
         * Replaces the half-alpha default from init; drawLetterIndicator still overwrites the
         * alpha with mAlpha on each bubble draw.
         */
        public LetterSelectorConfig setSelectorIndicatorColor(int indicatorColor) {
            letterSelector.indicatorColor = indicatorColor;
            letterSelector.indicatorPaint.setColor(indicatorColor);
            return this;
        }

        public LetterSelectorConfig setSelectorIndicatorSize(int radiusTouchIndicator, int radiusLetterIndicator) {
            letterSelector.letterIndicatorRadius = dimenSize(radiusLetterIndicator);
            return this;
        }

        public LetterSelectorConfig setSelectorLetterIndicatorMinDurationTime(long letterIndicatorMinDurationTime) {
            letterSelector.letterIndicatorMinDurationTime = letterIndicatorMinDurationTime;
            return this;
        }

        /**
         * A null interpolator becomes a LinearInterpolator.
         */
        public LetterSelectorConfig setSelectorAnimationInterpolator(Interpolator animationInterpolator) {
            if (animationInterpolator == null) {
                animationInterpolator = new LinearInterpolator();
            }
            letterSelector.animationInterpolator = animationInterpolator;
            return this;
        }

        public LetterSelectorConfig requestSelectorInvalidate() {
            letterSelector.invalidate();
            return this;
        }

        /**
         * Forces letterSelectorMeasure on the next draw, which also resets any scroll offset.
         */
        public LetterSelectorConfig requestSelectorLayout() {
            letterSelector.requestMeasure = true;
            letterSelector.invalidate();
            return this;
        }

        public LetterSelectorConfig setTouchIndicator(int indicatorColor, int indicatorRadius) {
            letterSelector.indicatorPaint.setColor(indicatorColor);
            return this;
        }

        /**
         * Used for the selected letter or letters when no finger is down.
         */
        public LetterSelectorConfig setSelectorSelectedLetterColor(int selectedLetterColor) {
            letterSelector.selectedLetterColor = selectedLetterColor;
            letterSelector.selectedLetterPaint.setColor(selectedLetterColor);
            return this;
        }

        /**
         * A null or unchanged letter returns without redrawing, so a null cannot clear the
         * selection.
         */
        public LetterSelectorConfig setSelectorSelectedLetter(String selectedLetter) {
            if (selectedLetter == null || selectedLetter.equals(letterSelector.selectedLetter)) {
                return this;
            }

            letterSelector.selectedLetter = selectedLetter;
            letterSelector.invalidate();
            return this;
        }

        /**
         * The list is kept by reference, so later changes to it show at the next draw.
         */
        public LetterSelectorConfig setSelectorSelectedLetters(ArrayList<String> letters) {
            letterSelector.selectedLetters = letters;
            letterSelector.invalidate();
            return this;
        }

        public LetterSelectorConfig setSelectorTopAndBottomClickableEnable(boolean topAndBottomClickableEnable) {
            letterSelector.topAndBottomClickableEnable = topAndBottomClickableEnable;
            return this;
        }

        /**
         * A null bitmap switches the bubble back to a circle of letterIndicatorRadius.
         */
        public LetterSelectorConfig setSelectorLetterIndicatorBitmap(Bitmap letterIndicatorBitmap, int bitmapDrawWidth, int bitmapDrawHeight) {
            letterSelector.letterIndicatorBitmap = letterIndicatorBitmap;
            letterSelector.letterIndicatorBitmapWidth = dimenSize(bitmapDrawWidth);
            letterSelector.letterIndicatorBitmapEnable = letterIndicatorBitmap != null;
            return this;
        }

        public LetterSelectorConfig setAlphabetAnimationDuration(int duration) {
            letterSelector.duration = duration;
            return this;
        }

        /**
         * Shows every letter A to Z, plus the given others first; letters not given are disabled.
         */
        @Deprecated
        public LetterSelectorConfig setSelectorLetters(String[] letters) {
            // setSelectorLettersAll must run first, because initAllLetters reads the mLetters it
            // fills.
            setSelectorLettersAll(letters);
            initAllLetters();
            return this;
        }

        /**
         * Shows the letters sorted in the locale's order, the heart first. When they are all A to
         * Z or special marks, every letter A to Z shows and those not given are disabled.
         */
        @Deprecated
        public LetterSelectorConfig setSelectorLettersSort(String[] letters) {
            setSelectorLettersAll(letters);
            initLettersSort();
            return this;
        }

        /**
         * purgeAZ stays true only when each entry is one character that is either a special mark
         * or A to Z. For {"♡","A","C"} the strip gets A to Z plus the heart; A and C are skipped
         * as already present. For {"A","Ab"} only the given letters show. An empty array leaves
         * purgeAZ true, so all of A to Z show disabled.
         */
        private void initLettersSort() {
            boolean purgeAZ = true;
            for (String letter : letterSelector.mLetters) {
                if (letter == null || letter.length() != 1) {
                    purgeAZ = false;
                    break;
                }
                if (SPECIAL_LETTERS.contains(letter)) {
                    continue;
                }

                char ascii = letter.charAt(0);
                if (ascii < 'A' || ascii > 'Z') {
                    purgeAZ = false;
                    break;
                }
            }

            letterSelector.mAllLetters.clear();
            if (purgeAZ) {
                letterSelector.mAllLetters.addAll(letterSelector.mChangelessLetters);
                for (String letter : letterSelector.mLetters) {
                    if (letterSelector.mChangelessLetters.contains(letter)) {
                        continue;
                    }
                    letterSelector.mAllLetters.add(letter);
                }
            } else {
                letterSelector.mAllLetters.addAll(letterSelector.mLetters);
            }

            // The combined list is handed to SortUtil.sortString, and then the heart is moved to
            // the front.
            SortUtil sortUtil = new SortUtil(context);
            sortUtil.sortString(letterSelector.mAllLetters);

            if (letterSelector.mAllLetters.contains(mHeart)) {
                // remove(Object) takes out the first heart only, and it is re-inserted at index 0.
                letterSelector.mAllLetters.remove(mHeart);
                letterSelector.mAllLetters.add(0, mHeart);
            }
        }

        /**
         * Puts the given letters that are not A to Z first, in their given order, then all of A to
         * Z. {"#","B"} gives "#", A to Z, with only # and B enabled.
         */
        private void initAllLetters() {
            letterSelector.mAllLetters.clear();
            for (String letter : letterSelector.mLetters) {
                if (letterSelector.mChangelessLetters.contains(letter)) {
                    continue;
                }
                letterSelector.mAllLetters.add(letter);
            }
            letterSelector.mAllLetters.addAll(letterSelector.mChangelessLetters);
        }

        /**
         * Arrays.asList is backed by the caller's array, so mLetters follows later writes to it,
         * while mAllLetters gets a copy. A null array throws. Rows already built change only after
         * requestSelectorLayout.
         */
        public LetterSelectorConfig setSelectorLettersAll(String[] letters) {
            letterSelector.mLetters = Arrays.asList(letters);

            letterSelector.mAllLetters.clear();
            letterSelector.mAllLetters.addAll(letterSelector.mLetters);
            return this;
        }

        public LetterSelectorConfig showSelector(boolean isShow, boolean animation) {
            return this;
        }

        /**
         * Goes through the private showSelector, which also sets paint alphas and redraws.
         */
        public LetterSelectorConfig showSelector(boolean isShow) {
            letterSelector.showSelector(isShow);
            return this;
        }

        public boolean isSelectorTouching() {
            return letterSelector.touching;
        }

        /**
         * When false, a down updates the touch distances at once and moves skip the slop check.
         */
        public LetterSelectorConfig setTouchSlotEnable(boolean touchSlotEnable) {
            letterSelector.touchSlotEnable = touchSlotEnable;
            return this;
        }
    }

    /**
     * Requires built rows. Unless topAndBottomClickableEnable is set, y must lie within the first
     * and last rows' touch bands, which move with scrolling. x must lie in a band of
     * letterTouchAbleWidth inset by touchFrameOffset; for width 1080, band 60 and inset 14, a
     * right strip accepts x from 1006 to 1066.
     */
    private boolean touchEnable(float x, float y) {
        if (mLetterBlocks == null || mLetterBlocks.length == 0) {
            return false;
        }
        if (!topAndBottomClickableEnable) {
            if (y < mLetterBlocks[0].yTouchStart || y > mLetterBlocks[mLetterBlocks.length - 1].yTouchEnd) {
                return false;
            }
        }

        return (isLeft && x <= letterTouchAbleWidth + touchFrameOffset && x >= touchFrameOffset)
                || (!isLeft && x >= width - letterTouchAbleWidth - touchFrameOffset && x <= width - touchFrameOffset);
    }

    /**
     * isLeft is true when RTL matches alignRight: a right-aligned strip in an RTL layout sits on
     * the left, and so does a left-aligned one in an LTR layout.
     */
    private void checkLayoutDirection() {
        boolean isRTL = getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        isLeft = isRTL && alignRight
                || !isRTL && !alignRight;
    }

    /**
     * Called from draw. Returns early unless the size changed or a measure was requested;
     * otherwise it recomputes every row's position and resets any scroll offset.
     */
    private void letterSelectorMeasure() {
        if (width != getWidth() || height != getHeight()) {
            requestMeasure = true;
        }
        if (!requestMeasure) {
            return;
        }
        // Works on a snapshot so the loop sees one consistent letter list.
        String[] letters = mAllLetters.toArray(new String[0]);

        checkLayoutDirection();

        // Cleared before computing, so a request made during draw is honoured at the next draw.
        requestMeasure = false;

        width = getWidth();
        height = getHeight();

        mBottom = height - selectorPaddingBottom;
        mTop = selectorPaddingTop;

        final float textHeight = precLetterHeight;
        final int lettersSize = letters.length;

        // With precLetterHeight 30 and 7dp equal to 21px, the pitch is 51 and its half is 25.
        mLetterGridHeight = (int) (textHeight + dpToPx(7));
        final int letterGridHeightHalf = (int) (mLetterGridHeight * 0.5f);
        boolean needRecreate = true;
        LetterBlock[] sourceLetterBlock = mLetterBlocks;
        // Rows are reused only when the count and each letter match in order; otherwise a new
        // array is filled and swapped in at the end.
        if (sourceLetterBlock != null && sourceLetterBlock.length == lettersSize) {
            boolean fullEqual = true;
            for (int i = 0; i < lettersSize; ++i) {
                final String letter = letters[i];
                if (!letter.equals(sourceLetterBlock[i].letter)) {
                    fullEqual = false;
                    break;
                }
            }

            if (fullEqual) {
                needRecreate = false;
            }
        }
        LetterBlock[] blockArray = null;
        if (needRecreate) {
            blockArray = new LetterBlock[lettersSize];
        }
        float maxLetterWidth = 0;
        // The first baseline is half a pitch below the top padding: with a padding of 90 the rows
        // sit at 115, 166 and 217.
        int yStart = letterGridHeightHalf + selectorPaddingTop;

        // Each band runs from mTextHeight plus yEndOffset above the baseline to yEndOffset below
        // it. With pitch 51 and mTextHeight 20, yEndOffset is 18, so the first band is 77 to 133
        // and the next 128 to 184; bands overlap, and getTouchLetter takes the earlier row.
        final int yEndOffset = (int) ((mLetterGridHeight - mTextHeight) * 0.6f);
        mLetterHeight = mLetterGridHeight * lettersSize + mTop;
        for (int i = 0; i < lettersSize; ++i) {
            final String letter = letters[i];

            LetterBlock letterBlock;
            if (needRecreate) {
                letterBlock = new LetterBlock();
                blockArray[i] = letterBlock;
            } else {
                letterBlock = sourceLetterBlock[i];
            }

            letterBlock.letter = letter;
            letterBlock.index = i;
            letterBlock.y = yStart;

            letterBlock.yTouchStart = (int) (yStart - mTextHeight - yEndOffset);
            letterBlock.yTouchEnd = yStart + yEndOffset;

            float txtWidth = txtPaint.measureText(letter);
            letterBlock.letterNormalWidth = txtWidth;
            letterBlock.letterNormalWidthHalf = txtWidth * 0.5f;
            letterBlock.enable = mLetters.contains(letter);

            maxLetterWidth = Math.max(maxLetterWidth, txtWidth);

            yStart += mLetterGridHeight;
        }
        if (needRecreate) {
            mLetterBlocks = blockArray;
        }

        // A second pass is needed because centering uses the widest letter, known only after the
        // first loop.
        for (int i = 0; i < lettersSize; ++i) {
            LetterBlock alphabetBlock = mLetterBlocks[i];
            if (isLeft) {
                alphabetBlock.x = selectorPaddingStart + (maxLetterWidth - alphabetBlock.letterNormalWidth) * 0.5f;
            } else {
                // Right side: with width 1080, padding 42, widest 30 and letter 20, x is 1080 - 42
                // - 5 - 20 = 1013, so letters centre in a column ending at the padding.
                alphabetBlock.x = width - selectorPaddingStart - (maxLetterWidth - alphabetBlock.letterNormalWidth) * 0.5f - alphabetBlock.letterNormalWidth;
            }
        }

        letterTouchVerticalDistance = letterIndicatorStart - selectorPaddingStart;
    }

    /**
     * Returns textSize minus half the extra font box height: with textSize 36 and bottom minus top
     * 44, dy is 4 and the offset 32.
     */
    private float getTextHeightOffset(Paint textPaint) {
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float dy = (((fm.bottom - fm.top) - textPaint.getTextSize()) / 2f);
        float textHeightY = -dy;
        textHeightY += textPaint.getTextSize();

        return textHeightY;
    }


    /**
     * Fraction of elapsed time; 80 ms of 160 gives 0.5. The callers pass only times below the
     * duration.
     */
    private float toDeltaTime(long time, long pduration) {
        return (float) (time * 1.0 / pduration);
    }

    /**
     * touching is true from handleTouchDownLetter or any handled move until handleTouchUpLetter;
     * touchMoving turns true once a move passes the slop.
     */
    boolean touching = false;
    //滑动
    boolean touchMoving = false;
    /**
     * True while a delayed indicator restart is pending, during which draw leaves the indicator
     * progress untouched.
     */
    boolean touchIndicatorEnable = false;

    @Override
    public void draw(Canvas canvas) {
        // super.draw first, so the children lie under the strip and the bubble.
        super.draw(canvas);
        if (!showSelector) {
            return;
        }
        // Progress is sampled at each draw; redraws come from touch handling and the ValueAnimator
        // listeners, since draw posts none itself.
        if (letterSelectorListener != null && !letterSelectorListener.enabledDrawLetters()) {
            return;
        }
        if (mLetterBlocks == null || mLetterBlocks.length == 0 || requestMeasure) {
            letterSelectorMeasure();
        }

        LetterAnimationStatus animationStatus = this.animationStatus;

        boolean finishLetterMoveAnimation = true;
        boolean finishIndicatorAnimation = true;
        // With the default 200 ms duration, the indicator progress runs over 160 ms.
        float indicatorDuration = duration * 0.8f;
        if (!touchIndicatorEnable && animationStatus.indicator) {
            long time = SystemClock.uptimeMillis() - animationStatus.indicatorTime;
            if (time < indicatorDuration) {
                finishIndicatorAnimation = false;
                animationStatus.indicatorValue = toDeltaTime(time, (long) indicatorDuration);
            } else {
                animationStatus.indicator = false;
            }
        }

        float valueLetterMove = 1;
        if (animationStatus.letterMove) {
            long time = SystemClock.uptimeMillis() - animationStatus.letterMoveTime;
            if (time < duration) {
                finishLetterMoveAnimation = false;
                animationStatus.letterMoveValue = toDeltaTime(time, duration);
                valueLetterMove = animationStatus.letterMoveValue;
                // After release the progress runs backward: at 50 ms of 200 the raw value 0.25
                // becomes 0.75 before the interpolator is applied.
                if (!touching) {
                    valueLetterMove = 1.0f - valueLetterMove;
                }
                valueLetterMove = animationInterpolator.getInterpolation(valueLetterMove);
            } else {
                animationStatus.letterMove = false;
                if (!touching) {
                    // When the reversed run ends, every row's touch distance is cleared.
                    clearLetterTouchDistance();
                }
            }
        }

        drawLetters(canvas, valueLetterMove, finishLetterMoveAnimation);

        // save and restore bracket the bubble because it scales the canvas.
        canvas.save();
        drawLetterIndicator(canvas, finishIndicatorAnimation);
        canvas.restore();
    }

    /**
     * Skips the bubble when no row has been touched or a hide has ended. The bubble centre is
     * mEnableTouchY clamped to the visible band: past mBottom it becomes mBottom minus half the
     * text height, and above mTop it becomes mTop plus that half.
     */
    private void drawLetterIndicator(Canvas canvas, boolean animFinish) {
        if (mTouchBlock == null || animationFinish) {
            return;
        }
        final float txtMeasure = txtAnimationPaint.measureText(mTouchBlock.letter);
        float pivotY = mEnableTouchY > mBottom
                ? mBottom - mTextHeight / 2 : (mEnableTouchY < mTop
                ? mTop + mTextHeight / 2 : mEnableTouchY);

        // mAlpha from the show and hide animators overrides the alpha of both bubble paints.
        indicatorLetterPaint.setAlpha(mAlpha);
        indicatorPaint.setAlpha(mAlpha);
        final float textHeight = precLetterIndicatorHeight;
        float txtX = -txtMeasure * 0.5f;
        float cx;
        final float dx;
        // Left strip: centre at letterIndicatorStart with the text shifted 2dp right; right strip:
        // centre at width minus letterIndicatorStart.
        if (isLeft) {
            dx = letterIndicatorStart;
            cx = dx;
            txtX += dx + dpToPx(2);
        } else {
            dx = letterIndicatorStart;
            cx = width - dx;
            txtX += cx;
        }
        if (letterIndicatorBitmapEnable) {
            int sizeWidth = letterIndicatorBitmapWidth;
            float heightHalf = letterIndicatorBitmap.getHeight() / 2.0f;
            RectF tmpRect = this.tmpRect;
            // The rect takes its height from the bitmap and its width from
            // letterIndicatorBitmapWidth. For a right strip with width 1080, start 216, bitmap
            // height 150 and width 192: cx 864, left 789, right 981, and the scale pivot at 981,
            // the edge nearest the strip.
            float start = cx - heightHalf - (isLeft ? selectorPaddingStart - txtMeasure * 0.5f : 0);
            float end = cx + sizeWidth - heightHalf - (isLeft ? selectorPaddingStart - txtMeasure * 0.5f : 0);
            tmpRect.set(start, pivotY - heightHalf, end, pivotY + heightHalf);
            float pivotX = isLeft ? start : start + sizeWidth;
            canvas.scale(mScale, mScale, pivotX, pivotY);
            canvas.drawBitmap(letterIndicatorBitmap, null, tmpRect, indicatorPaint);
        } else {
            canvas.drawCircle(cx, pivotY, letterIndicatorRadius, indicatorPaint);
        }
        // The letter is centred on cx and its baseline is half the bubble letter height below the
        // centre line.
        canvas.drawText(mTouchBlock.letter, txtX, pivotY + textHeight * 0.5f, indicatorLetterPaint);

    }

    private void drawLetters(Canvas canvas, float deltaTime, boolean animFinish) {
        // Rows are in ascending y, so rows above mTop are skipped and the loop stops at the first
        // row below mBottom.
        for (LetterBlock block : mLetterBlocks) {
            if (block.y < mTop) {
                continue;
            } else if (block.y > mBottom) {
                break;
            }
            if (!touching && (block.letter.equals(selectedLetter)
                    || selectedLetters != null && selectedLetters.contains(block.letter))) {
                canvas.drawText(block.letter, block.x, block.y, selectedLetterPaint);
            } else {
                if (block.enable) {
                    // txtPaint's color is set for every row because enabled and disabled rows
                    // share the paint.
                    txtPaint.setColor(mEnableColor);
                } else {
                    txtPaint.setColor(mDisableColor);
                }
                canvas.drawText(block.letter, block.x, block.y, txtPaint);
            }
        }
    }

    /**
     * Builds the three bubble animators once. The local duration of 200 hides the field, so
     * setAlphabetAnimationDuration does not change the bubble timing.
     */
    private void initAnimation() {
        int duration = 200;
        int alphaDuration = 100;
        if (mShowAnimation == null) {
            mShowAnimation = ValueAnimator.ofFloat(0, duration);
            mShowAnimation.setDuration(duration);
            mShowAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (float) animation.getAnimatedValue();
                    // value runs 0 to 200, so cent runs 0 to 1; at value 100 the alpha is 127 and
                    // the scale 0.13 + 0.87 × 0.5 = 0.565.
                    float cent = value / duration;
                    mAlpha = (int) (cent * SHOW_TO_ALPHA);
                    mScale = SHOW_FROM_SCALE + (SHOW_TO_SCALE - SHOW_FROM_SCALE) * cent;
                    invalidate();
                }
            });
            mShowAnimation.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // The hide is queued only if the show was not cancelled, the finger is up and
                    // neither hide animator is running; a release during the show relies on this.
                    if (!mShowAnimationCancel && !mTouched
                            && mHideScaleAnimation != null && !mHideScaleAnimation.isRunning()
                            && mHideAlphaAnimation != null && !mHideAlphaAnimation.isRunning()) {
                        startHideAnimation();
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    mShowAnimationCancel = true;
                }
            });
            mShowAnimation.setInterpolator(new EaseCubicInterpolator(0.2f, 0, 0.1f, 1.0f));
        }
        if (mHideScaleAnimation == null) {
            mHideScaleAnimation = ValueAnimator.ofFloat(0, duration);
            mHideScaleAnimation.setDuration(duration);
            mHideScaleAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (float) animation.getAnimatedValue();
                    float centScale = value / duration;
                    // Scale falls from 1.0 to 0.13 over 200 ms.
                    mScale = SHOW_TO_SCALE - (SHOW_TO_SCALE - SHOW_FROM_SCALE) * centScale;
                    invalidate();
                }
            });
            mHideScaleAnimation.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // The end of the scale run also marks the bubble as not shown, so the next
                    // move may start the show again.
                    animationFinish = true;
                    mAnimationShowed = false;
                    invalidate();
                }
            });
            mHideScaleAnimation.setInterpolator(new EaseCubicInterpolator(0.4f, 0, 1.0f, 1.0f));
            // Started 300 ms after startHideAnimation; it runs both hide animators together, and
            // the running check keeps a second post from restarting them.
            mHideScaleRunnable = new Runnable() {
                @Override
                public void run() {
                    if (mHideScaleAnimation != null && !mHideScaleAnimation.isRunning()) {
                        mHideScaleAnimation.start();
                        mHideAlphaAnimation.start();
                    }
                }
            };
        }
        if (mHideAlphaAnimation == null) {
            // The value runs 0 to 100 over 150 ms, so centAlpha still runs 0 to 1. This listener
            // invalidates nothing; the scale animator beside it redraws.
            mHideAlphaAnimation = ValueAnimator.ofFloat(0, alphaDuration);
            mHideAlphaAnimation.setDuration(150L);
            mHideAlphaAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (float) animation.getAnimatedValue();
                    float centAlpha = value / alphaDuration;
                    mAlpha = (int) (SHOW_TO_ALPHA - SHOW_TO_ALPHA * centAlpha);
                }
            });
            mHideAlphaAnimation.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // This ends at 150 ms, before the 200 ms scale run, so the bubble stops
                    // drawing once the fade ends.
                    animationFinish = true;
                }
            });
            mHideAlphaAnimation.setInterpolator(new EaseCubicInterpolator(0.4f, 0, 1.0f, 1.0f));
        }
    }

    /**
     * Cancels running animators and pending runnables first, then posts the hide 300 ms later;
     * when the view is not attached, no handler exists and nothing is scheduled.
     */
    private void startHideAnimation() {
        cancelAnimation();
        if (getHandler() != null) {
            getHandler().postDelayed(mHideScaleRunnable, 300);
        }
    }

    /**
     * Drops pending hides and running hide animators, then starts the show only when it is not
     * already running; the flags are set only in that case.
     */
    private void startShowAnimation() {
        if (getHandler() != null) {
            getHandler().removeCallbacks(touchIndicatorRunnable);
            getHandler().removeCallbacks(mHideScaleRunnable);
        }
        if (mHideScaleAnimation != null && mHideScaleAnimation.isRunning()) {
            mHideScaleAnimation.cancel();
        }
        if (mHideAlphaAnimation != null && mHideAlphaAnimation.isRunning()) {
            mHideAlphaAnimation.cancel();
        }
        if (mShowAnimation != null && !mShowAnimation.isRunning()) {
            mShowAnimation.start();
            mTouched = true;
            animationFinish = false;
            mAnimationShowed = true;
            mShowAnimationCancel = false;
        }
    }

    /**
     * Stops every bubble animator and pending runnable without queuing anything.
     */
    private void cancelAnimation() {
        if (getHandler() != null) {
            getHandler().removeCallbacks(touchIndicatorRunnable);
            getHandler().removeCallbacks(mHideScaleRunnable);
        }
        if (mShowAnimation != null && mShowAnimation.isRunning()) {
            mShowAnimation.cancel();
        }
        if (mHideScaleAnimation != null && mHideScaleAnimation.isRunning()) {
            mHideScaleAnimation.cancel();
        }
        if (mHideAlphaAnimation != null && mHideAlphaAnimation.isRunning()) {
            mHideAlphaAnimation.cancel();
        }
    }

    // Claims a down event that lands inside the letter strip so the parent cannot take it
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (isSelectorDisable()) {
            return super.onInterceptTouchEvent(ev);
        }
        if (ev.getAction() == MotionEvent.ACTION_DOWN
                && touchEnable(ev.getX(), ev.getY())) {
            requestDisallowInterceptTouchEvent(true);
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Rows are built on the first draw, so touches pass through untouched until the strip has been
     * drawn once.
     */
    private boolean isSelectorDisable() {
        return mLetterBlocks == null || mLetterBlocks.length == 0
                || (letterSelectorListener != null && !letterSelectorListener.enabledDrawLetters())
                ;
    }

    /**
     * touchTime is the down uptime used for the minimum indicator time, downX and downY are the
     * slop origin, mEnableTouchY is the bubble's y, and mTouchY against mLastTouchY gives the drag
     * direction.
     */
    long touchTime;
    long touchMove;
    float downX, downY;
    float touchX, touchY;
    float mEnableTouchY;
    float mLastTouchY;
    float mTouchY;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        // A finger still down when the strip becomes disabled is ended through the normal release
        // path.
        if (isSelectorDisable() || !showSelector) {
            if (touching) {
                handleTouchUpLetter();
            }
            return super.onTouchEvent(event);
        }
        touchX = x;
        touchY = y;
        mTouchY = touchY;
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Returning false on a down outside the strip means Android sends this view none of
            // the rest of that gesture.
            if (!touchEnable(x, y)) {
                return false;
            }
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastTouchY = y;
                mMoveStart = y;
                mLastTouchBlock = null;
                requestDisallowInterceptTouchEvent(true);
                touchMoving = false;
                touchTime = SystemClock.uptimeMillis();
                touchMove = -1;
                downX = x;
                downY = y;
                LetterBlock touchBlock = getTouchLetter(y);
                // Only an enabled row reports a DOWN and positions the bubble.
                if (touchBlock != null && touchBlock.enable) {
                    mEnableTouchY = touchBlock.y - mTextHeight / 2;
                    callTouchLetter(touchBlock, LETTER_TOUCH_ACTION_DOWN);
                }
                if (touchBlock == null) {
                    return false;
                }
                // A down on a disabled row keeps the gesture (true is returned) but shows nothing
                // until a move reaches an enabled row.
                if (!touchBlock.enable) {
                    break;
                }
                handleTouchDownLetter(y);
                startShowAnimation();
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                mHandler.removeMessages(MSG_SCROLL);
                if (touchY > mLetterHeight) {
                    touchY = mLetterHeight + precLetterHeight / 2f;
                }
                handleTouchUpLetter();
                mTouched = false;
                // If the show is still running, its end listener queues the hide because mTouched
                // is now false.
                if (mShowAnimation != null && mShowAnimation.isRunning()) {
                } else if (mHideScaleAnimation != null && !mHideScaleAnimation.isRunning()) {
                    startHideAnimation();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Moves outside the strip are consumed but ignored.
                if (!touchEnable(x, y)) break;
                if (touchSlotEnable && !touchMoving) {
                    // With a slop of 24, a 30 px move on either axis starts the drag; until then
                    // moves do nothing.
                    if (Math.abs(y - downY) > touchSlot ||
                            Math.abs(x - downX) > touchSlot) {
                        touchMoving = true;
                    }
                    if (!touchMoving) break;
                }
                if (!mAnimationShowed) startShowAnimation();
                handleTouchMoveLetter(touchY, LETTER_TOUCH_MOVE);
                // Recorded after handling, so the next move compares against this one for
                // direction.
                mLastTouchY = mTouchY;
                invalidate();
                break;
        }
        // Every event past the down checks is consumed.
        return true;
    }

    /**
     * Redraws only the strip side up to the bubble's far edge. With radius 40 and bitmap width
     * 192, maxRadius is 96, so a right strip redraws from width minus 216 minus 96.
     */
    private void invalidateClip() {
        final int maxRadius = Math.round(Math.max(letterIndicatorRadius, letterIndicatorBitmapWidth * 0.5f));

        if (isLeft) {
            invalidate(0, 0, letterIndicatorStart + maxRadius, height);
        } else {
            invalidate(width - letterIndicatorStart - maxRadius, 0, width, height);
        }
    }

    /**
     * Posted by handleTouchUpLetter after a short press, so the indicator restarts only once the
     * minimum time has passed.
     */
    private final Runnable touchIndicatorRunnable = new Runnable() {
        @Override
        public void run() {
            touchIndicatorEnable = false;
            animationStatus.startIndicator();
            invalidateClip();
        }
    };

    /**
     * Held less than the minimum, the restart is delayed by the rest: with 1000 ms minimum and 300
     * ms held, it runs 700 ms later. The UP callback is sent even when no letter was touched.
     */
    private void handleTouchUpLetter() {
        long deltaTime = SystemClock.uptimeMillis() - touchTime;
        if (touching) {
            if (deltaTime < letterIndicatorMinDurationTime) {
                touchIndicatorEnable = true;
                if (getHandler() != null) {
                    getHandler().postDelayed(touchIndicatorRunnable, letterIndicatorMinDurationTime - deltaTime);
                }
            } else {
                animationStatus.startIndicator();
            }
        }
        if (letterSelectorListener != null) {
            letterSelectorListener.onTouchLetter(null, 0, LETTER_TOUCH_ACTION_UP, false);
        }
        animationStatus.startLetterTouchUp();
        for (LetterBlock block : mLetterBlocks) {
            block.unpressed();
        }
        touching = false;
    }

    /**
     * Passing one more than the range makes each row take the reset branch of
     * updateTouchDistanceValue.
     */
    private void clearLetterTouchDistance() {
        for (LetterBlock block : mLetterBlocks) {
            block.updateTouchDistanceValue(letterTouchVerticalDistance + 1);
        }
    }

    /**
     * A new down cancels any delayed indicator restart from the previous press and restarts the
     * indicator at once.
     */
    private void handleTouchDownLetter(float y) {
        LetterBlock touchBlock = getTouchLetter(y);
        if (touchBlock == null) {
            return;
        }
        mTouchBlock = touchBlock;
        if (touchBlock.enable) {
            selectedLetter = touchBlock.letter;
        }
        touching = true;
        touchIndicatorEnable = false;
        if (getHandler() != null) {
            getHandler().removeCallbacks(touchIndicatorRunnable);
        }
        animationStatus.startIndicator();
        if (!touchSlotEnable) {
            updateTouchDistance();
        }
    }

    /**
     * Distance from the finger to each row's middle: touchY 200, row y 166 and half height 15 give
     * 19.
     */
    private void updateTouchDistance() {
        float textHeight = precLetterHeight;
        float textHeightHalf = textHeight * 0.5f;
        float touchY = this.touchY;
        for (LetterBlock block : mLetterBlocks) {
            block.updateTouchDistanceValue(touchY - block.y - textHeightHalf);
        }
        animationStatus.startLetterTouchMove();
    }

    /**
     * Each time the finger has moved at least one pitch from mMoveStart, a scroll is tried in that
     * direction and mMoveStart resets, even when nothing can scroll. With pitch 51, mMoveStart 300
     * and y 352 the direction is UP_TO_BOTTOM.
     */
    private void handleTouchMoveLetter(float y, int actionMove) {
        final LetterBlock touchBlock = getTouchLetter(y);
        touching = true;
        if (touchBlock != null) {
            if (Math.abs(y - mMoveStart) >= mLetterGridHeight) {
                if (y > mMoveStart) {
                    mDirection = DIRECTION_UP_TO_BOTTOM;
                } else {
                    mDirection = DIRECTION_BOTTOM_TO_UP;
                }
                if (canScroll()) mHandler.sendEmptyMessage(MSG_SCROLL);
                mMoveStart = y;
            }
            // A repeat of the same row returns before updateTouchDistance, so distances refresh
            // only when the row changes.
            if (mLastTouchBlock != null && touchBlock.letter.equals(mLastTouchBlock.letter)) {
                return;
            }
            mLastTouchBlock = touchBlock;
            if (touchBlock.enable) {
                mTouchBlock = touchBlock;
                mEnableTouchY = mTouchBlock.y - mTextHeight / 2;
            } else {
                // Over a disabled row, the callback goes to the nearest enabled row in the drag
                // direction, while the bubble stays at the raw row's height; when none exists,
                // mTouchBlock is null and no callback is sent.
                mTouchBlock = getNextEnableLetter(touchBlock.index);
                mEnableTouchY = touchBlock.y - mTextHeight / 2;
            }
            if (mTouchBlock != null) {
                selectedLetter = mTouchBlock.letter;
                callTouchLetter(mTouchBlock, actionMove);
            }
        }
        updateTouchDistance();
    }

    /**
     * The search includes the start index. With rows A enabled, B disabled and C enabled, moving
     * down onto B gives C and moving up gives A. At the last row going down, or the first going
     * up, the result is null.
     */
    private LetterBlock getNextEnableLetter(int index) {
        if (mTouchY > mLastTouchY) {
            if (index == mLetterBlocks.length - 1) {
                return null;
            }
            for (int i = index; i < mLetterBlocks.length; i++) {
                if (mLetterBlocks[i].enable) {
                    return mLetterBlocks[i];
                }
            }
        } else {
            if (index == 0) {
                return null;
            }
            for (int i = index; i >= 0; i--) {
                if (mLetterBlocks[i].enable) {
                    return mLetterBlocks[i];
                }
            }
        }
        return null;
    }

    /**
     * Returns the first row whose band holds y. While touching, a y above the first band maps to
     * the first row and one below the last band to the last. Rows checked before the match are
     * unpressed; rows after it keep their state.
     */
    private LetterBlock getTouchLetter(float y) {
        LetterBlock touchBlock = null;
        final int size = mLetterBlocks.length;
        for (int i = 0; i < size; ++i) {
            LetterBlock block = mLetterBlocks[i];
            if (block.inTouch(y)) {
                touchBlock = block;
                break;
            } else if (touching && i == 0 && block.isTouchTop(y)) {
                touchBlock = block;
                break;
            } else if (touching && i == size - 1 && block.isTouchBottom(y)) {
                touchBlock = block;
                break;
            } else {
                block.unpressed();
            }
        }
        return touchBlock;
    }

    private void callTouchLetter(LetterBlock block, int action) {
        if (letterSelectorListener != null) {
            letterSelectorListener.onTouchLetter(String.valueOf(block.letter), block.index, action, block.enable);
        }
        // The row is marked pressed after the listener has run.
        block.pressed();
    }

    /**
     * One laid-out letter: y is its text baseline, and yTouchStart to yTouchEnd is its inclusive
     * touch band.
     */
    public class LetterBlock {
        public int index;
        public String letter;

        public int y;
        public int yTouchStart;
        public int yTouchEnd;

        public float x;

        public boolean enable = true;
        public float letterNormalWidth;
        public float letterNormalWidthHalf;

        public boolean pressed = false;

        public float targetTouchDistance = 0;
        public float targetTouchScale = 1;
        public boolean targetTouchMove = false;

        public boolean inTouch(float ty) {
            return ty >= yTouchStart && ty <= yTouchEnd;
        }

        public boolean isTouchTop(float ty) {
            return ty < yTouchStart;
        }

        public boolean isTouchBottom(float ty) {
            return ty > yTouchEnd;
        }

        /**
         * Returns whether the state changed; pressing twice returns false the second time.
         */
        public boolean pressed() {
            if (pressed) {
                return false;
            }
            pressed = true;
            return true;
        }

        public boolean unpressed() {
            if (!pressed) {
                return false;
            }
            pressed = false;
            return true;
        }

        /**
         * Turns distance into closeness: with a range of 174 and a distance of 19,
         * targetTouchDistance is 155 and targetTouchScale about 0.89. At 174 or more, all three
         * targets reset.
         */
        public void updateTouchDistanceValue(float touchDistance) {
            final float absTouchDistance = Math.abs(touchDistance);
            if (absTouchDistance >= letterTouchVerticalDistance) {
                targetTouchMove = false;
                targetTouchScale = 1;
                targetTouchDistance = 0;
                return;
            }

            final float distance = letterTouchVerticalDistance - absTouchDistance;
            targetTouchMove = true;
            targetTouchDistance = distance;
            targetTouchScale = targetTouchDistance / letterTouchVerticalDistance;
        }
    }

    @Override
    public void setTypeface(Typeface typeface) {
        // Applies the typeface to all six paints, without re-measuring or redrawing, so letter
        // widths change at the next row layout.
        if (txtPaint != null) {
            txtPaint.setTypeface(typeface);
        }
        if (txtMaxPaint != null) {
            txtMaxPaint.setTypeface(typeface);
        }

        if (txtAnimationPaint != null) {
            txtAnimationPaint.setTypeface(typeface);
        }
        if (indicatorPaint != null) {
            indicatorPaint.setTypeface(typeface);
        }
        if (indicatorLetterPaint != null) {
            indicatorLetterPaint.setTypeface(typeface);
        }
        if (selectedLetterPaint != null) {
            selectedLetterPaint.setTypeface(typeface);
        }
    }

    /**
     * Bound to the looper of the thread that builds the view, so scroll steps run there.
     */
    Handler mHandler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SCROLL:
                    scrollLetters();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Re-checks canScroll because the rows may have moved between sending and handling. It shifts
     * every row and its touch band by one pitch, so touch lookup follows the scrolled rows until
     * the next measure resets them.
     */
    private void scrollLetters() {
        if (mLetterBlocks == null || mLetterBlocks.length <= 0) return;
        if (!canScroll()) return;
        float dis = mDirection == DIRECTION_UP_TO_BOTTOM ? -mLetterGridHeight : mLetterGridHeight;
        for (LetterBlock letterBlock : mLetterBlocks) {
            letterBlock.y += dis;
            letterBlock.yTouchStart += dis;
            letterBlock.yTouchEnd += dis;
        }
        invalidate();
    }

    /**
     * Moving down may scroll while the last row's baseline is below mBottom; moving up, while the
     * first row's baseline is above mTop.
     */
    private boolean canScroll() {
        if (mDirection == DIRECTION_UP_TO_BOTTOM) {
            return mLetterBlocks[mLetterBlocks.length - 1].y > mBottom;
        }
        return mLetterBlocks[0].y < mTop;
    }

    /**
     * Half the ascent-to-descent span: ascent -28 and descent 8 give 18.
     */
    private void measureTextHeight(Paint paint) {
        if (null == paint) {
            mTextHeight = 0;
            return;
        }
        final Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        mTextHeight = (fontMetrics.descent - fontMetrics.ascent) * 0.5f;
    }
}
