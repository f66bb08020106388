/*
 * Turns a RecyclerView into a pull-to-refresh list whose header view grows as the list is pulled
 * past its top. A custom top edge effect feeds the pull distance into onOverScrollUpdated.
 * dispatchTouchEvent reads that distance on move and release to resize and style the header. A
 * release past the header height starts a refresh, which either calls the listener or ends itself
 * after two seconds. refreshFinishAnim collapses the header back to one pixel and clears the
 * refresh flags when it ends. For damping adapters, run() makes header rows span the full width in
 * grid and staggered layouts.
 */
package com.transsion.widgetslib.view.damping;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EdgeEffect;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.transsion.widgetslib.R;
import com.transsion.widgetslib.view.LoadingView;
import com.transsion.widgetslib.view.damping.adapter.IDampingAdapter;

/**
 * Runnable is implemented so setAdapter can post this instance, and run() then fixes header spans
 * once the layout manager is in place.
 */
public class OSRefreshRecyclerView extends RecyclerView implements Runnable {
    private static final String TAG = "Wbj";
    private OSDampingLayout.OnRefreshListener mOnRefreshListener;

    /**
     * Cap on the refreshing text's downward shift: 15 dp, which init raises by the loading view
     * height.
     */
    private float mTextRefreshingTransDistance;
    /**
     * Cap on the loading view's downward shift, 6 dp.
     */
    private float mLoadingViewTransDistance;//LoadingView translation
    private int mLoadingViewHeight;//height of LoadingView
    /**
     * Pull distance that triggers a refresh, and also the full header height while refreshing.
     */
    private int mHeightRefreshLayout;//height of Refresh Title

    /**
     * Set when a release passes the threshold and cleared only when the finish animation ends;
     * while it is set, touch events skip the header logic.
     */
    private boolean mIsRefreshing;
    //Layout of Loading Refresh
    private View mLayoutHeader;
    //TextView of Loading Refresh
    private TextView mTextRefreshing;
    //LoadingView
    private LoadingView mLoadingView;
    //Refresh State Recover Animation
    private ValueAnimator mAnimRefreshFinish;
    //Current Over Scroll Distance
    private float mOverScrollDistance;
    //Is Stop Refreshing Manually
    private boolean mIsAbortRefreshing;

    /**
     * Set by setAdapter when the adapter implements IDampingAdapter; run() uses it for the header
     * count.
     */
    private IDampingAdapter mDampingAdapter;
    /**
     * Kept so a color set before inflation is applied in onFinishHeaderInflate; the default is the
     * platform dark gray.
     */
    private int mHeaderTitleColor;
    /**
     * Timed finish used when no refresh listener is set. It is created once and reused, so
     * releaseResource can remove the same instance.
     */
    private Runnable mRunnable;
    /**
     * mHeaderSpanSizeLookup is the wrapper installed by run(). mItemSpanSizeLookup is the lookup
     * it wraps, kept so a later run() does not wrap its own wrapper.
     */
    private GridLayoutManager.SpanSizeLookup mHeaderSpanSizeLookup, mItemSpanSizeLookup;

    /**
     * Held so a background set before inflation reaches the header in onFinishHeaderInflate.
     */
    private Drawable mHeaderLayoutBg;
    /**
     * Collapsed header height in pixels: updateHeaderLayoutParams ignores smaller heights and
     * hides the header at exactly this height, where the finish animation ends.
     */
    private final int mLayoutHeaderMinHeight = 1;

    public OSRefreshRecyclerView(@NonNull Context context) {
        super(context);
        init();
    }

    public OSRefreshRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public OSRefreshRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs,
                                 int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    private void init() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Converted with the display density, so at density 3 this is 45 px.
        mTextRefreshingTransDistance = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, dm);
        mLoadingViewTransDistance = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, dm);
        mHeightRefreshLayout =
                getResources().getDimensionPixelSize(R.dimen.os_damping_layout_loading_title);
        mLoadingViewHeight =
                getResources().getDimensionPixelSize(R.dimen.os_damping_layout_loading_view);
        // The text can therefore move down by the loading view height plus 15 dp before its shift
        // stops growing.
        mTextRefreshingTransDistance += mLoadingViewHeight;
        mHeaderTitleColor = ContextCompat.getColor(getContext(), android.R.color.darker_gray);
        // A pull past the top reaches the top edge effect: its pull distance is the over scroll.
        setEdgeEffectFactory(new EdgeEffectFactory() {
            @NonNull
            @Override
            protected EdgeEffect createEdgeEffect(@NonNull RecyclerView view, int direction) {
                // Only the top edge drives the refresh header; the other edges keep the default
                // effect.
                if (direction != DIRECTION_TOP) {
                    return super.createEdgeEffect(view, direction);
                }
                return new EdgeEffect(view.getContext()) {
                    @Override
                    public void onPull(float deltaDistance, float displacement) {
                        super.onPull(deltaDistance, displacement);
                        // deltaDistance is a fraction of the view height, so multiplying gives
                        // pixels: in a 2000 px tall list, a delta of 0.01 adds 20 px. The sum is
                        // clamped at 0, so pulling back never gives a negative distance.
                        onOverScrollUpdated(Math.max(0,
                                mOverScrollDistance + deltaDistance * view.getHeight()));
                    }

                    @Override
                    public void onRelease() {
                        super.onRelease();
                        // Releasing the edge effect resets the distance; onOverScrollUpdated then
                        // completes a refresh whose abort was deferred.
                        onOverScrollUpdated(0);
                    }
                };
            }
        });
    }

    /**
     * The over scroll distance update
     *
     * @param overScrollDistance over scroll distance
     */
    public void onOverScrollUpdated(float overScrollDistance) {
        mOverScrollDistance = overScrollDistance;
        // These checks complete an abortRefreshing call made while the list was still pulled: the
        // collapse from full height starts only once the pull has returned to 0.
        if (mIsRefreshing && overScrollDistance == 0 && mIsAbortRefreshing) {
            refreshFinishAnim(mHeightRefreshLayout);
        }
    }

    /**
     * Resource load complete of the refresh header layout.
     *
     * @param layoutHeader The damping layout header.
     */
    public void onFinishHeaderInflate(View layoutHeader) {
        // With a null header, all header fields stay unset and touch handling stays off.
        if (layoutHeader == null) {
            return;
        }
        mLayoutHeader = layoutHeader;
        mTextRefreshing = layoutHeader.findViewById(R.id.damping_text_loading);
        // The starting scale and alpha match what refreshTitleLayout gives at progress 0, so the
        // first pull frame does not jump.
        mTextRefreshing.setScaleX(OSDampingLayout.REFRESHING_START_SCALE);
        mTextRefreshing.setScaleY(mTextRefreshing.getScaleX());
        mTextRefreshing.setAlpha(OSDampingLayout.REFRESHING_START_ALPHA);
        mTextRefreshing.setTextColor(mHeaderTitleColor);

        mLoadingView = layoutHeader.findViewById(R.id.loading_view);
        mLoadingView.setScaleX(OSDampingLayout.REFRESHING_START_SCALE_LOADING_VIEW);
        mLoadingView.setScaleY(mLoadingView.getScaleX());
        mLoadingView.setAlpha(OSDampingLayout.REFRESHING_START_ALPHA);
        // Auto animation is switched off here; handleTouchEvent calls start() itself when a
        // refresh begins.
        mLoadingView.setAutoAnim(false);
        mLayoutHeader.setBackground(mHeaderLayoutBg);
        // Stays hidden until a pull gives it a height above the one pixel minimum.
        mLayoutHeader.setVisibility(INVISIBLE);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        releaseResource();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        // Header handling runs only when idle and inflated. The event always goes on to super, so
        // scrolling and the edge effect still receive it.
        if (!mIsRefreshing && mLayoutHeader != null) {
            handleTouchEvent(e);
        }
        return super.dispatchTouchEvent(e);
    }

    private void handleTouchEvent(MotionEvent e) {
        Log.d(TAG, "handleTouchEvent: " + e.getAction() + ", : " + mOverScrollDistance + "---" + mHeightRefreshLayout);
        switch (e.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Reaching exactly the header height counts: with a 120 px header, a release at
                // 120 px starts a refresh, while one at 119 px collapses from 119.
                if (mOverScrollDistance >= mHeightRefreshLayout) {
                    mIsRefreshing = true;
                    mTextRefreshing.setText(R.string.os_dampingl_refreshing);
                    mLoadingView.start();
                    playAnimatorUnfold();
                    if (mOnRefreshListener == null) {
                        if (mRunnable == null) {
                            mRunnable = new Runnable() {
                                public void run() {
                                    refreshFinishAnim(mHeightRefreshLayout);
                                }
                            };
                        }
                        // Without a handler the timed finish is not posted, and the refresh lasts
                        // until abortRefreshing is called.
                        if (getHandler() != null) {
                            getHandler().postDelayed(mRunnable, 2000);
                        }
                    } else {
                        // The refresh then lasts until abortRefreshing is called.
                        mOnRefreshListener.onRefresh();
                    }
                } else {
                    // Short pulls collapse from where they stopped. A distance of 0 animates only
                    // from 0 to 1, leaving the header hidden.
                    refreshFinishAnim(mOverScrollDistance);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // The header follows the pull up to its full height; past that it stays at full
                // height and shows the release prompt.
                if (mOverScrollDistance > 0) {
                    if (mOverScrollDistance <= mHeightRefreshLayout) {
                        updateHeaderLayoutParams((int) mOverScrollDistance);
                        mTextRefreshing.setText(R.string.os_dampingl_down_pull_refresh);
                        refreshTitleLayout(mOverScrollDistance);
                    } else {
                        mTextRefreshing.setText(R.string.os_dampingl_release_for_refresh);
                        playAnimatorUnfold();
                    }
                }
                break;
        }
    }

    /**
     * Manually stop the refreshing animation.
     */
    public void abortRefreshing() {
        // With no pull in progress, the refresh can collapse at once, so the pending-abort flag is
        // cleared.
        if (mOverScrollDistance == 0) {
            mIsAbortRefreshing = false;
            if (mIsRefreshing) {
                refreshFinishAnim(mHeightRefreshLayout);
            }
        } else {
            // When closing the header layout, it is only up to finished refreshing text if there
            // is any over scroll distance. Remember mIsAbortRefreshing state, and real stop
            // refreshing animation when over scroll is ending. @see onOverScrollUpdated()
            mIsAbortRefreshing = true;
            // The loading view is released and the finished text shown now; the header stays open
            // until the pull ends.
            mLoadingView.release();
            mTextRefreshing.setText(R.string.os_dampingl_refresh_finish);
        }
    }

    private void releaseResource() {
        // Cancelling a running ValueAnimator also fires its end listener, which clears the refresh
        // flags.
        cancelAnim(mAnimRefreshFinish);
        if (mLoadingView != null) {
            mLoadingView.release();
        }
        Handler handler = getHandler();
        // Without a handler the posted timed finish cannot be removed, and nothing more is done.
        if (handler == null) {
            return;
        }
        if (mRunnable != null) {
            handler.removeCallbacks(mRunnable);
            // The removed timed finish would never run, so a refresh without a listener ends here.
            if (mIsRefreshing && mOnRefreshListener == null) {
                refreshFinishAnim(mHeightRefreshLayout);
                // end() jumps the just-started animation to its final value, so the header reaches
                // one pixel and the end listener clears the flags straight away.
                mAnimRefreshFinish.end();
            }
        }
    }

    private void playAnimatorUnfold() {
        // Sets full height and full style at once, with no animation.
        updateHeaderLayoutParams(mHeightRefreshLayout);
        refreshTitleLayout(mHeightRefreshLayout);
    }

    private void refreshFinishAnim(float start) {
        // A negative start is ignored and no animation runs.
        if (start < 0) {
            return;
        }
        if (mAnimRefreshFinish == null) {
            // Built once with placeholder values; each call sets the real range before starting.
            mAnimRefreshFinish = ValueAnimator.ofFloat(0f, 0f);
            mAnimRefreshFinish.setDuration(OSDampingLayout.ANIM_DURATION);
            mAnimRefreshFinish.setInterpolator(
                    AnimationUtils.loadInterpolator(getContext(), R.anim.os_damping_collapse));
            mAnimRefreshFinish.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    Object animatedValue = animation.getAnimatedValue();
                    if (!(animatedValue instanceof Float)) {
                        return;
                    }
                    float value = (Float) animatedValue;
                    // Each frame sets both the header height and the matching text and loading
                    // style, so the header shrinks and fades together.
                    updateHeaderLayoutParams((int) value);
                    refreshTitleLayout(value);
                }
            });
            mAnimRefreshFinish.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // The flags clear only here, so isRefreshing stays true for the whole
                    // collapse.
                    mIsRefreshing = false;
                    mIsAbortRefreshing = false;
                    mTextRefreshing.setText(R.string.os_dampingl_refresh_finish);
                    mLoadingView.release();
                }
            });
        }
        // Always animates down to 1, the minimum height, where updateHeaderLayoutParams hides the
        // header.
        mAnimRefreshFinish.setFloatValues(start, 1);
        mAnimRefreshFinish.start();
    }

    /**
     * Animation of smooth change refresh layout
     *
     * @param progress layout progress
     */
    private void refreshTitleLayout(float progress) {
        try {
            // Progress above the header height leaves the style as it is; playAnimatorUnfold sets
            // it at exactly full height.
            if (progress > mHeightRefreshLayout) {
                return;
            }
            // percent runs from 0 to 1. With a 120 px header and 60 px of progress it is 0.5, so
            // scale and alpha sit halfway between their start values and start plus delta.
            float percent = progress / mHeightRefreshLayout;
            // Change TextStyle
            mTextRefreshing.setScaleX(OSDampingLayout.REFRESHING_START_SCALE
                    + OSDampingLayout.REFRESHING_DELTA_SCALE * percent);
            mTextRefreshing.setScaleY(mTextRefreshing.getScaleX());
            mTextRefreshing.setAlpha(OSDampingLayout.REFRESHING_START_ALPHA
                    + OSDampingLayout.REFRESHING_DELTA_ALPHA * percent);

            float posTextRefreshing = progress;
            // The text follows the pull one to one until the cap, then stays there.
            if (posTextRefreshing > mTextRefreshingTransDistance) {
                posTextRefreshing = mTextRefreshingTransDistance;
            }
            mTextRefreshing.setTranslationY(posTextRefreshing);

            //Change LoadingStyle
            float posLoadingView = progress - mLoadingViewHeight;
            if (posLoadingView > mLoadingViewTransDistance) {
                posLoadingView = mLoadingViewTransDistance;
            }
            mLoadingView.setScaleX(OSDampingLayout.REFRESHING_START_SCALE_LOADING_VIEW
                    + OSDampingLayout.REFRESHING_DELTA_SCALE_LOADING_VIEW * percent);
            mLoadingView.setScaleY(mLoadingView.getScaleX());
            mLoadingView.setAlpha(OSDampingLayout.REFRESHING_START_ALPHA
                    + OSDampingLayout.REFRESHING_DELTA_ALPHA * percent);
            mLoadingView.setTranslationY(posLoadingView);

        } catch (Exception e) {
            Log.e(TAG, "refreshTitleLayout, error", e);
        }
    }

    /**
     * The callback of refresh action.
     */
    public void setOnRefreshListener(OSDampingLayout.OnRefreshListener onRefreshListener) {
        // Null is allowed; the next refresh then ends itself after two seconds.
        mOnRefreshListener = onRefreshListener;
    }

    /**
     * Returns false once the refresh finish animation has ended.
     */
    public boolean isRefreshing() {
        // Stays true from the release that starts a refresh until the finish animation ends.
        return mIsRefreshing;
    }

    /**
     * Set the title color.
     *
     * @param color color value
     */
    public void setTextColor(@ColorInt int color) {
        // Stored first, so a color set before inflation is still applied later.
        mHeaderTitleColor = color;
        if (mTextRefreshing == null) {
            return;
        }
        mTextRefreshing.setTextColor(color);
    }

    /**
     * Set refresh layout background.
     *
     * @param color color value
     */
    public void setHeaderLayoutBg(@ColorInt int color) {
        setHeaderLayoutBg(new ColorDrawable(color));
    }

    /**
     * Set refresh layout background.
     *
     * @param drawable mHeaderLayoutBg
     */
    public void setHeaderLayoutBg(Drawable drawable) {
        // Stored first, so a background set before inflation is still applied later.
        mHeaderLayoutBg = drawable;
        if (mLayoutHeader == null) {
            return;
        }
        mLayoutHeader.setBackground(drawable);
    }

    /**
     * Get LoadingView.
     */
    public LoadingView getLoadingView() {
        return mLoadingView;
    }

    private void cancelAnim(Animator anim) {
        if (anim == null || !anim.isRunning()) {
            return;
        }
        anim.cancel();
    }

    private void updateHeaderLayoutParams(int height) {
        // Nothing changes before the header is inflated or for heights below the minimum.
        if (mLayoutHeader == null || height < mLayoutHeaderMinHeight) {
            return;
        }
        // One pixel counts as collapsed and hides the header; any larger height shows it.
        mLayoutHeader.setVisibility(height == mLayoutHeaderMinHeight ? INVISIBLE : VISIBLE);
        ViewGroup.LayoutParams layoutParams = mLayoutHeader.getLayoutParams();
        // Setting the params back makes the view lay out again with the new height.
        layoutParams.height = height;
        mLayoutHeader.setLayoutParams(layoutParams);
    }

    public int getLayoutHeaderMinHeight() {
        return mLayoutHeaderMinHeight;
    }

    @Override
    public void setAdapter(@Nullable final Adapter adapter) {
        // Only a damping adapter receives this view and the posted span fix.
        super.setAdapter(adapter);
        if (adapter instanceof IDampingAdapter) {
            mDampingAdapter = (IDampingAdapter) adapter;
            mDampingAdapter.setRecyclerView(this);
            // 用于处理 StaggeredGridLayoutManager ，post 到 on measure 之后
            post(this);
        }
    }

    @Override
    public void run() {
        final Adapter adapter = getAdapter();
        // Skipped when no damping adapter was registered or the adapter was removed before the
        // posted run.
        if (mDampingAdapter == null || adapter == null) {
            return;
        }

        LayoutManager layoutManager = getLayoutManager();
        //  处理 spanSizeLookup
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager manager = (GridLayoutManager) layoutManager;
            final int spanCount = manager.getSpanCount();
            // A lookup set here before is not wrapped again: the one it wraps is used instead.
            final GridLayoutManager.SpanSizeLookup spanSizeLookup = manager.getSpanSizeLookup() == mHeaderSpanSizeLookup
                    ? mItemSpanSizeLookup : manager.getSpanSizeLookup();
            mItemSpanSizeLookup = spanSizeLookup;
            // Header rows take every span. Other positions are shifted by the header count before
            // the wrapped lookup sees them: with one header, position 3 is passed to it as 2.
            mHeaderSpanSizeLookup = new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    if (adapter.getItemViewType(position) == IDampingAdapter.VIEW_TYPE_HEADER) {
                        return spanCount;
                    }
                    return spanSizeLookup.getSpanSize(position - mDampingAdapter.getHeaderCount());
                }
            };
            manager.setSpanSizeLookup(mHeaderSpanSizeLookup);
            // The new lookup takes effect on the next layout.
            requestLayout();
        }
        //  处理 StaggeredGridLayoutManager
        if (layoutManager instanceof StaggeredGridLayoutManager) {
            // Walks child indices up to the adapter item count. getChildAt returns null past the
            // attached children, so only an attached header child can match.
            final int itemCount = adapter.getItemCount();
            for (int position = 0; position < itemCount; position++) {
                View child = getChildAt(position);
                if (child == mLayoutHeader) {
                    StaggeredGridLayoutManager.LayoutParams params =
                            (StaggeredGridLayoutManager.LayoutParams) child.getLayoutParams();
                    // Full span lays the header across every column.
                    params.setFullSpan(true);
                }
            }
        }
    }


}
