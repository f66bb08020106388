/*
 * Turns a nested scroll view with one child into a pull-to-refresh container. The child is moved
 * into a frame beneath a header that holds a text and a loading view, and the child is shifted
 * down by the over-scroll amount reported through onOverScrollUpdated. Touch events drive the
 * states: pulling past the header height arms a refresh, and releasing there starts it and calls
 * the listener. abortRefreshing, or a 2-second timer when no listener is set, collapses the
 * content back through one shared finish animation. While mIsRefreshing is set, the pull handling
 * is skipped.
 */
package com.transsion.widgetslib.view.damping;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.transsion.widgetslib.R;
import com.transsion.widgetslib.view.LoadingView;
import com.transsion.widgetslib.view.OverBoundNestedScrollView;

public class OSDampingLayout extends OverBoundNestedScrollView {
    private static final String TAG = OSDampingLayout.class.getSimpleName();

    public static final int ANIM_DURATION = 300;
    public static final float REFRESHING_START_ALPHA = 0.0f;
    public static final float REFRESHING_DELTA_ALPHA = 1.0f;
    public static final float REFRESHING_START_SCALE = 0.5f;
    public static final float REFRESHING_DELTA_SCALE = 0.5f;
    public static final float REFRESHING_START_SCALE_LOADING_VIEW = 0.2f;
    public static final float REFRESHING_DELTA_SCALE_LOADING_VIEW = 0.8f;

    /**
     * Pixel height of the loading view. The text's travel cap includes it, and the loading view's
     * own shift is offset by it.
     */
    private int mLoadingViewHeight;
    /**
     * Header height in pixels. Pulling this far arms a refresh, and the content rests at this
     * translation while refreshing.
     */
    private int mHeightRefreshLayout;
    /**
     * Cap on the text's downward shift: 15dp plus mLoadingViewHeight once init has run.
     */
    private float mTextRefreshingTransDistance;
    /**
     * Cap on the loading view's downward shift, 6dp converted to pixels.
     */
    private float mLoadingViewTransDistance;

    private ValueAnimator mAnimatorUnfold;
    private ValueAnimator mAnimRefreshFinish;
    private Runnable mRunnable;

    private TextView mTextRefreshing;
    private LoadingView mLoadingView;
    private View mLayoutContent;

    /**
     * Last amount passed to onOverScrollUpdated. A positive value means pulled down, and 0 means
     * at rest.
     */
    private float mOverScrollDistance;
    private boolean mIsRefreshing;
    /**
     * Set when abortRefreshing runs while the view is still over-scrolled, so the collapse waits
     * until the over-scroll returns to 0.
     */
    private boolean mIsAbortRefreshing;
    private OnRefreshListener mOnRefreshListener;

    public OSDampingLayout(Context context) {
        super(context);
        init();
    }

    public OSDampingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public OSDampingLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        mTextRefreshingTransDistance = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 15f, metrics);
        mLoadingViewTransDistance = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 6f, metrics);
        mHeightRefreshLayout = getResources().getDimensionPixelSize(
                R.dimen.os_damping_layout_loading_title);
        mLoadingViewHeight = getResources().getDimensionPixelSize(
                R.dimen.os_damping_layout_loading_view);
        // The text sits below the loading view, so its travel cap adds the loading view height to
        // the 15dp.
        mTextRefreshingTransDistance += mLoadingViewHeight;
    }

    /**
     * Records the distance for the next touch event. If a refresh was aborted while over-scrolled,
     * reaching 0 here starts the collapse.
     */
    public void onOverScrollUpdated(float overScroll) {
        mOverScrollDistance = overScroll;
        if (mIsRefreshing && overScroll == 0 && mIsAbortRefreshing) {
            refreshFinishAnim();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Only a single child is wrapped. Otherwise mLayoutContent stays null, and the touch
        // handling and abortRefreshing do nothing.
        if (getChildCount() != 1) {
            return;
        }
        mLayoutContent = getChildAt(0);
        // Nested scrolling and the scroll bar of the child are turned off, leaving scrolling to
        // this view.
        mLayoutContent.setNestedScrollingEnabled(false);
        mLayoutContent.setVerticalScrollBarEnabled(false);
        setFillViewport(true);
        // The child's original layout params go to the wrapping frame, so the wrapper takes the
        // child's place in this view.
        ViewGroup.LayoutParams layoutParams = mLayoutContent.getLayoutParams();
        removeView(mLayoutContent);
        View layoutRefresh = inflate(getContext(), R.layout.os_damping_layout_title, null);
        FrameLayout layoutParent = new FrameLayout(getContext());
        layoutParent.addView(mLayoutContent, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // The header is added after the content, so it draws over the content's top, with height
        // mHeightRefreshLayout.
        layoutParent.addView(layoutRefresh, LayoutParams.MATCH_PARENT, mHeightRefreshLayout);
        addView(layoutParent, layoutParams);

        // Both views come from the inflated header. They start shrunk and transparent and grow as
        // the pull deepens.
        mTextRefreshing = findViewById(R.id.damping_text_loading);
        mTextRefreshing.setScaleX(REFRESHING_START_SCALE);
        mTextRefreshing.setScaleY(mTextRefreshing.getScaleX());
        mTextRefreshing.setAlpha(REFRESHING_START_ALPHA);

        mLoadingView = findViewById(R.id.loading_view);
        mLoadingView.setScaleX(REFRESHING_START_SCALE_LOADING_VIEW);
        mLoadingView.setScaleY(mLoadingView.getScaleX());
        mLoadingView.setAlpha(REFRESHING_START_ALPHA);
        mLoadingView.setAutoAnim(false);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        releaseResource();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Until onFinishInflate has wrapped a child there is nothing to move, so events pass
        // straight through.
        if (mLayoutContent == null) {
            return super.dispatchTouchEvent(ev);
        }
        // Pull handling runs before the scroll view gets the event, so it sees the over-scroll
        // from the previous update.
        if (!mIsRefreshing) {
            handleTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    private void handleTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE: {
                // Only a downward over-scroll matters. Within the header height the content
                // follows the finger; past it, the content is sent to the header height by the
                // unfold animation.
                if (mOverScrollDistance > 0) {
                    if (mOverScrollDistance <= mHeightRefreshLayout) {
                        mLayoutContent.setTranslationY(mOverScrollDistance);
                        mTextRefreshing.setText(R.string.os_dampingl_down_pull_refresh);
                        refreshTitleLayout(mOverScrollDistance);
                    } else {
                        mTextRefreshing.setText(R.string.os_dampingl_release_for_refresh);
                        // This check keeps the unfold from being started again once the content
                        // already rests at the header height.
                        if (mLayoutContent.getTranslationY() < mHeightRefreshLayout) {
                            playAnimatorUnfold();
                        }
                    }
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                // A release at or past the header height starts a refresh. A shorter pull
                // collapses back at once.
                if (mOverScrollDistance >= mHeightRefreshLayout) {
                    mIsRefreshing = true;
                    mTextRefreshing.setText(R.string.os_dampingl_refreshing);
                    mLoadingView.start();
                    if (mLayoutContent.getTranslationY() < mHeightRefreshLayout) {
                        playAnimatorUnfold();
                    }
                    if (mOnRefreshListener != null) {
                        mOnRefreshListener.onRefresh();
                    } else {
                        // The runnable is made once and reused, so releaseResource can remove the
                        // same instance.
                        if (mRunnable == null) {
                            mRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    refreshFinishAnim();
                                }
                            };
                        }
                        // Without a listener the refresh ends on its own after 2000 ms. With no
                        // handler, nothing is posted and the refresh stays on.
                        if (getHandler() != null) {
                            getHandler().postDelayed(mRunnable, 2000L);
                        }
                    }
                } else {
                    refreshFinishAnim();
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * use this method to indicate refreshing is finished
     * if {@link OSDampingLayout#setOnRefreshListener} is not called ,
     * the default behavior is make the refresh ui disappear
     */
    public void abortRefreshing() {
        if (mLayoutContent == null) {
            return;
        }
        // At rest, the collapse can start at once. While still over-scrolled, only the text
        // changes, and onOverScrollUpdated collapses the content once it reports 0.
        if (mOverScrollDistance == 0) {
            mIsAbortRefreshing = false;
            if (mIsRefreshing) {
                refreshFinishAnim();
            }
        } else {
            mIsAbortRefreshing = true;
            mLoadingView.release();
            mTextRefreshing.setText(R.string.os_dampingl_refresh_finish);
        }
    }

    private void releaseResource() {
        cancelAnim(mAnimatorUnfold);
        cancelAnim(mAnimRefreshFinish);
        if (mLoadingView != null) {
            mLoadingView.release();
        }
        Handler handler = getHandler();
        if (handler != null && mRunnable != null) {
            handler.removeCallbacks(mRunnable);
            // The removed timed finish would never run, so a refresh without a listener ends here.
            if (mIsRefreshing && mOnRefreshListener == null) {
                refreshFinishAnim();
                // end() jumps to the final value and runs the end listener at once, so the flags
                // and views are reset before detaching.
                mAnimRefreshFinish.end();
            }
        }
    }

    private void playAnimatorUnfold() {
        // One animator is created lazily and reused for every unfold.
        if (mAnimatorUnfold == null) {
            mAnimatorUnfold = ValueAnimator.ofFloat();
        }
        // A running unfold is left alone, so repeated move events don't restart it from a new
        // start value.
        if (mAnimatorUnfold.isRunning()) {
            return;
        }
        // Runs 50 ms from the current translation to the header height. With a 120 px header and
        // content at 80 px, it goes 80 to 120.
        mAnimatorUnfold.setFloatValues(mLayoutContent.getTranslationY(), mHeightRefreshLayout);
        mAnimatorUnfold.setDuration(50);
        mAnimatorUnfold.setInterpolator(new LinearInterpolator());
        // The animator is reused, so the listener of an earlier unfold is dropped first.
        mAnimatorUnfold.removeAllUpdateListeners();
        mAnimatorUnfold.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Object object = animation.getAnimatedValue();
                if (object instanceof Float) {
                    float value = (float) object;
                    mLayoutContent.setTranslationY(value);
                    refreshTitleLayout(value);
                }
            }
        });
        mAnimatorUnfold.start();
    }

    /**
     * Collapses the content from its current translation back to 0. The shared end listener clears
     * the refresh state and stops the loading view.
     */
    private void refreshFinishAnim() {
        float value = mLayoutContent.getTranslationY();
        // Content shifted upward is not animated, and no flags are reset.
        if (value < 0) {
            return;
        }
        // Built once. Later calls only change the start value before starting again.
        if (mAnimRefreshFinish == null) {
            mAnimRefreshFinish = ValueAnimator.ofFloat(0.0f, 0.0f);
            mAnimRefreshFinish.setDuration(ANIM_DURATION);
            mAnimRefreshFinish.setInterpolator(AnimationUtils
                    .loadInterpolator(getContext(), R.anim.os_damping_collapse));
            mAnimRefreshFinish.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    Object object = animation.getAnimatedValue();
                    if (object instanceof Float) {
                        float value = (float) object;
                        mLayoutContent.setTranslationY(value);
                        refreshTitleLayout(value);
                    }
                }
            });
            mAnimRefreshFinish.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    mIsRefreshing = false;
                    mIsAbortRefreshing = false;
                    mTextRefreshing.setText(R.string.os_dampingl_refresh_finish);
                    mLoadingView.release();
                }
            });
        }
        // Each call starts from the current translation down to 0, for example 120 px to 0 over
        // ANIM_DURATION ms.
        mAnimRefreshFinish.setFloatValues(value, 0);
        mAnimRefreshFinish.start();
    }

    private void refreshTitleLayout(float value) {
        try {
            // Beyond the header height the header is fully shown, so larger values change nothing.
            if (value > mHeightRefreshLayout) {
                return;
            }
            // The factor runs from 0 to 1 over the pull. With a 120 px header and a 60 px pull it
            // is 0.5, which gives text scale 0.75, alpha 0.5 and loading view scale 0.6.
            float factor = value / mHeightRefreshLayout;
            //scale
            mTextRefreshing.setScaleX(REFRESHING_START_SCALE + factor * REFRESHING_DELTA_SCALE);
            mTextRefreshing.setScaleY(mTextRefreshing.getScaleX());

            //alpha
            mTextRefreshing.setAlpha(REFRESHING_START_ALPHA + factor * REFRESHING_DELTA_ALPHA);

            //translation
            float v = value;
            // The text follows the pull only up to its cap and then stays put.
            if (v > mTextRefreshingTransDistance) {
                v = mTextRefreshingTransDistance;
            }
            mTextRefreshing.setTranslationY(v);

            //loadingView
            v = value - mLoadingViewHeight;
            // The loading view shift is the pull minus its own height, capped at 6dp. With a small
            // pull it is negative, so the view sits shifted up.
            if (v > mLoadingViewTransDistance) {
                v = mLoadingViewTransDistance;
            }
            //scale
            mLoadingView.setScaleX(REFRESHING_START_SCALE_LOADING_VIEW +
                    factor * REFRESHING_DELTA_SCALE_LOADING_VIEW);
            mLoadingView.setScaleY(mLoadingView.getScaleX());

            //alpha
            mLoadingView.setAlpha(REFRESHING_START_ALPHA + factor * REFRESHING_DELTA_ALPHA);

            //translation
            mLoadingView.setTranslationY(v);
        } catch (Exception e) {
            // Any exception during an update is logged and swallowed, and the caller carries on.
            Log.e(TAG, "refreshTitleLayout, error", e);
        }
    }

    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        mOnRefreshListener = onRefreshListener;
    }

    public boolean isRefreshing() {
        return mIsRefreshing;
    }

    public void setTextColor(int color) {
        if (mTextRefreshing != null) {
            mTextRefreshing.setTextColor(color);
        }
    }

    public LoadingView getLoadingView() {
        return mLoadingView;
    }

    /**
     * Only running animators are cancelled. A null one, never created, is skipped.
     */
    private void cancelAnim(Animator animator) {
        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }
    }

    public interface OnRefreshListener {
        void onRefresh();
    }

}
