/*
 * Builds a bottom bar of icon-and-label items from a menu resource or from parallel icon and title
 * arrays, placed in an inflated LinearLayout container above a strip that is shown only under
 * gesture navigation. In action-bar mode, once there are too many items, the extra ones move into
 * a ListPopupWindow opened by a trailing More item. Taps on bar items and popup rows report one
 * 0-based position in full item order through OnFootOptBarClickListener. Showing and hiding fade
 * alpha over 150 ms, with mShow and mAnim letting only one fade run at a time. A shared pre-draw
 * listener hides the bar on a draw and reopens it when initShow or mShow is set. Call changeItems
 * before any enable change, because rebuilding drops enable states.
 */
package com.transsion.widgetslib.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListPopupWindow;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.MenuRes;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.core.content.ContextCompat;

import com.transsion.widgetslib.R;
import com.transsion.widgetslib.util.Utils;
import com.transsion.widgetslib.widget.timepicker.wheel.EaseCubicInterpolator;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class FootOperationBar extends FrameLayout {

    private Context mContext;
    private LinearLayout mContainer;
    private OnFootOptBarClickListener mItemClickListener;
    private List<String> mPopupItems;
    private int mMoreIconRes;
    /**
     * Logical shown state; it flips as soon as a fade starts, not when it ends, and the pre-draw
     * listener and onConfigurationChanged read it.
     */
    private boolean mShow = false;
    private ListPopupWindow mPopup;
    private int mTextColor;
    private int mClickTextColor;
    private int mClickImageTintColor;
    /**
     * Overflow More item, created only when the item count reaches the visible limit in action-bar
     * mode; it is always the container's last child.
     */
    private View mMoreView;
    private final static int ANIM_TIME = 150;
    private int mScreenWidth;
    /**
     * Bottom strip, visible only while gesture navigation is on; background setters color it only
     * while it is visible.
     */
    private View mGuestureView;
    /**
     * True only when the text color attribute was given; in action-bar mode titles are recolored
     * only in that case.
     */
    private boolean mHaveTextColor;
    private boolean mInitShow = false;
    /**
     * True while a fade runs; open and close are ignored until the animator's end callback clears
     * it.
     */
    private boolean mAnim = false;
    private int mItemBackgroundRes;
    /**
     * Per-row enable flags for popup entries, indexed from 0 at the first overflow item; the
     * adapter reads them each time it binds a row.
     */
    private boolean[] mMenuEnables;
    /**
     * A single listener instance, so the open animation, configuration changes and the close
     * animation all add or remove the same object.
     */
    private final MyOnPreDrawListener mMyOnPreDrawListener;
    private boolean isFootActionBar;
    private int mTintColor = -1;
    private static final int DEFAULT_MAX_VISIBLE_TAB_COUNT = 5;
    private static final int DEFAULT_MIN_VISIBLE_TAB_COUNT = 3;

    private int mNormalImageTintColor;
    private boolean mHaveNormalImageTintColor;
    private boolean mHaveClickImageTintColor;
    private boolean needChangeImgColor = true;

    private int mMaxVisibleTabCount;
    /**
     * Number of regular items shown before More in overflow mode, computed as min(max, 5) - 1: a
     * max of 5 or 7 gives 4, and a max of 3 gives 2.
     */
    private int mVisibleTabCount;

    /**
     * Order matters here: the container and strip must exist before initDefaultParameter, and the
     * colors and isFootActionBar must be read before inflateMenu, because item building uses them.
     */
    public FootOperationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mScreenWidth = getResources().getDisplayMetrics().widthPixels;
        LayoutInflater.from(context).inflate(R.layout.os_foot_opt_bar_root, this);
        mContainer = findViewById(R.id.os_foot_opt_bar_container);
        mGuestureView = findViewById(R.id.os_guesture_view);
        if (Utils.isGestureNavigationBarOn(context)) {
            mGuestureView.setVisibility(View.VISIBLE);
        } else {
            mGuestureView.setVisibility(View.GONE);
        }

        mPopupItems = new ArrayList<>();
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.FootOperationBar);
        isFootActionBar = ta.getBoolean(R.styleable.FootOperationBar_isFootActionBar, false);
        needChangeImgColor = ta.getBoolean(R.styleable.FootOperationBar_foot_need_change_img_color, false);
        mHaveTextColor = ta.hasValue(R.styleable.FootOperationBar_foot_text_color);
        // If no text color is given, the secondary text color resource is used.
        mTextColor = ta.getColor(R.styleable.FootOperationBar_foot_text_color, getResources().getColor(R.color.os_text_secondary_color));
        mItemBackgroundRes = ta.getResourceId(R.styleable.FootOperationBar_foot_item_background, R.drawable.os_foot_option_bar_item_bg);
        mTintColor = ta.getColor(R.styleable.FootOperationBar_foot_item_icon_tint, ContextCompat.getColor(mContext, R.color.os_fill_icon_primary_color));

        // Theme lookup where index 0 is the base color and index 1 is the More icon; the indexes
        // below must follow this array.
        int[] attributeResourceIds = {R.attr.os_platform_basic_color, R.attr.os_foot_more};
        TypedArray typedArray = context.obtainStyledAttributes(attributeResourceIds);
        int baseColor = typedArray.getColor(0, getResources().getColor(R.color.os_platform_basic_color_hios));
        mMoreIconRes= typedArray.getResourceId(1, R.drawable.os_ic_foot_more_hios);
        typedArray.recycle();

        // The clicked text color falls back to the theme's platform basic color read just above.
        mClickTextColor = ta.getColor(R.styleable.FootOperationBar_foot_click_text_color, baseColor);
        mHaveClickImageTintColor = ta.hasValue(R.styleable.FootOperationBar_foot_click_image_color);
        if (mHaveClickImageTintColor) {
            mClickImageTintColor = ta.getColor(R.styleable.FootOperationBar_foot_click_image_color, Color.WHITE);
        }
        mHaveNormalImageTintColor = ta.hasValue(R.styleable.FootOperationBar_foot_normal_image_color);
        if (mHaveNormalImageTintColor) {
            mNormalImageTintColor = ta.getColor(R.styleable.FootOperationBar_foot_normal_image_color, Color.RED);
        }
        mMaxVisibleTabCount = ta.getInt(R.styleable.FootOperationBar_foot_max_visible_tab_count, DEFAULT_MAX_VISIBLE_TAB_COUNT);
        // Values below 3 are raised to 3, so at least two regular items stay visible beside More.
        if(mMaxVisibleTabCount < DEFAULT_MIN_VISIBLE_TAB_COUNT){
            mMaxVisibleTabCount = DEFAULT_MIN_VISIBLE_TAB_COUNT;
        }

        initDefaultParameter(context);

        // The menu is inflated here, after all styling fields are set, because getMenuItem reads
        // them for every item.
        if (ta.hasValue(R.styleable.FootOperationBar_foot_opt_menu)) {
            inflateMenu(ta.getResourceId(R.styleable.FootOperationBar_foot_opt_menu, 0));
        }
        // Read after the menu is built; the pre-draw listener checks it on the first draw.
        mInitShow = ta.getBoolean(R.styleable.FootOperationBar_foot_init_show, false);
        ta.recycle();
        mMyOnPreDrawListener = new MyOnPreDrawListener(this);
        getViewTreeObserver().addOnPreDrawListener(mMyOnPreDrawListener);
    }

    /**
     * Holds the bar weakly so the view tree observer does not keep it alive. On each pre-draw it
     * removes itself, shifts the bar down by its measured height and hides it, then makes it
     * visible and calls open if mInitShow or mShow is set. When mShow is already true,
     * openFootOperationBar returns at once, so the bar is only made visible again.
     */
    private static class MyOnPreDrawListener implements ViewTreeObserver.OnPreDrawListener {

        private final WeakReference<FootOperationBar> mFootOperationBar;

        MyOnPreDrawListener(final FootOperationBar footOperationBar) {
            super();
            mFootOperationBar = new WeakReference<>(footOperationBar);
        }

        @Override
        public boolean onPreDraw() {
            final FootOperationBar footOperationBar = mFootOperationBar.get();
            if (footOperationBar != null) {
                footOperationBar.getViewTreeObserver().removeOnPreDrawListener(this);
                footOperationBar.offsetTopAndBottom(footOperationBar.getMeasuredHeight());
                footOperationBar.setVisibility(GONE);
                if (footOperationBar.mInitShow || footOperationBar.mShow) {
                    footOperationBar.setVisibility(VISIBLE);
                    footOperationBar.openFootOperationBar();
                }
            }
            // Returning true lets the current frame draw.
            return true;
        }
    }

    /**
     * Reapplies the default heights, background and curved-edge padding on every measure pass, so
     * they follow rotation without a separate hook.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        initDefaultParameter(getContext());
    }

    /**
     * Sets the minimum heights and the default theme background, then adds curved-edge container
     * padding by rotation on waterfall screens. Returns without change on a null context.
     */
    private void initDefaultParameter(Context context) {
        if (context == null) {
            return;
        }
        setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.os_foot_bar_min_height));
        int gestureHeight = getResources().getDimensionPixelSize(R.dimen.os_foot_bar_guesture_height);
        // The theme background is applied only while none is set, so colors from
        // setContainerBackground survive later measures.
        if (getBackground() == null) {
            int[] colorAttr = {R.attr.OsAltitudePrimary};
            TypedArray typedArray = context.obtainStyledAttributes(colorAttr);
            setBackgroundColor(typedArray.getColor(0, context.getResources().getColor(R.color.os_altitude_primary_color)));
            if (mGuestureView != null && mGuestureView.getVisibility() == VISIBLE) {
                mGuestureView.setBackgroundColor(typedArray.getColor(0, context.getResources().getColor(R.color.os_altitude_primary_color)));
            }
            typedArray.recycle();
        }
        // Context.getDisplay exists only from API 30, so curved-edge handling is skipped below
        // that.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            boolean isCurseScreen = Utils.isWaterfallScreen(mContext);
            if (isCurseScreen) {
                int rotation = mContext.getDisplay().getRotation();
                int paddingDefaultLeft = mContainer.getPaddingLeft();
                int paddingDefaultTop = mContainer.getPaddingTop();
                int paddingDefaultRight = mContainer.getPaddingRight();
                int paddingDefaultBottom = mContainer.getPaddingBottom();
                // Rotations 0 and 180 give both sides the bar padding plus the curve amount; 90
                // pads only the left edge and 270 only the right, and both use the shorter
                // landscape heights. Top and bottom padding keep their current values.
                switch (rotation) {
                    case Surface.ROTATION_0:
                    case Surface.ROTATION_180:
                        paddingDefaultLeft = getResources().getDimensionPixelSize(R.dimen.os_foot_bar_padding) + mContext.getResources().getDimensionPixelSize(R.dimen.os_curve_land);
                        paddingDefaultRight = paddingDefaultLeft;
                        break;
                    case Surface.ROTATION_90:
                        paddingDefaultLeft = mContext.getResources().getDimensionPixelSize(R.dimen.os_curve_land);
                        paddingDefaultRight = 0;
                        setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.os_foot_bar_min_height_curve_land));
                        gestureHeight = getResources().getDimensionPixelSize(R.dimen.os_foot_bar_guesture_height_curve_land);
                        break;
                    case Surface.ROTATION_270:
                        paddingDefaultLeft = 0;
                        paddingDefaultRight = mContext.getResources().getDimensionPixelSize(R.dimen.os_curve_land);
                        setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.os_foot_bar_min_height_curve_land));
                        gestureHeight = getResources().getDimensionPixelSize(R.dimen.os_foot_bar_guesture_height_curve_land);
                        break;
                    default:
                        break;
                }
                mContainer.setPadding(paddingDefaultLeft, paddingDefaultTop, paddingDefaultRight, paddingDefaultBottom);
            }
        } 
        // Applied last so the landscape gesture height chosen in the switch takes effect.
        if(mGuestureView != null){
            mGuestureView.setMinimumHeight(gestureHeight);
        }
    }

    /**
     * Resolves a color resource and applies it to the bar, and to the gesture strip only if the
     * strip is visible.
     */
    public void setContainerBackground(@ColorRes int color) {
        setBackgroundColor(mContext.getResources().getColor(color));
        if (mGuestureView != null && mGuestureView.getVisibility() == VISIBLE) {
            mGuestureView.setBackgroundColor(mContext.getResources().getColor(color));
        }
    }

    /**
     * Same as setContainerBackground, but the visible gesture strip is made fully transparent
     * instead.
     */
    public void setContainerBackgroundNoOverlay(@ColorRes int color) {
        setBackgroundColor(mContext.getResources().getColor(color));
        if (mGuestureView != null && mGuestureView.getVisibility() == VISIBLE) {
            mGuestureView.setBackgroundColor(Color.parseColor("#00000000"));
        }
    }

    /**
     * The MenuBuilder is used only to read each item's icon and title; setMenu rebuilds all views
     * from it.
     */
    @SuppressLint("RestrictedApi")
    public void inflateMenu(@MenuRes int resId) {
        MenuInflater menuInflater = new MenuInflater(getContext());
        MenuBuilder menuBuilder = new MenuBuilder(getContext());
        menuInflater.inflate(resId, menuBuilder);
        setMenu(menuBuilder);
    }

    /**
     * Clears the container, popup entries and popup, then sizes the container by the total count.
     * Overflow applies in action-bar mode when size >= max: with a max of 5 and 6 items, 4 items
     * plus More are shown and 2 go to the popup, while 4 items are all shown with no More.
     */
    @SuppressLint("RestrictedApi")
    private void setMenu(MenuBuilder menuBuilder) {
        mContainer.removeAllViews();
        mPopupItems.clear();
        mPopup = null;
        int size = menuBuilder.size();
        setContainerWidth(size);
        if (isFootActionBar && size > mMaxVisibleTabCount - 1) {
            mVisibleTabCount = mMaxVisibleTabCount > DEFAULT_MAX_VISIBLE_TAB_COUNT ? DEFAULT_MAX_VISIBLE_TAB_COUNT - 1 : mMaxVisibleTabCount - 1;
            addItemView(menuBuilder, mVisibleTabCount);
            mMoreView = getMenuItem(mMoreIconRes, mContext.getResources().getString(R.string.os_foot_opt_bar_more));
            mMoreView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // mPopup is already built when this runs, because setPopupItems creates it
                    // during setMenu; the popup's dismiss listener clears this selection.
                    mMoreView.setSelected(true);
                    mPopup.show();
                }
            });
            mContainer.addView(mMoreView);
            //init others items
            setPopupItems(menuBuilder, size);
        } else {
            addItemView(menuBuilder, size);
        }
    }

    /**
     * Regular item views in on-screen order, excluding More; click positions and
     * setItemSelectState index into this list.
     */
    private List<View> mFootItemViews = new ArrayList<>();

    @SuppressLint("RestrictedApi")
    private void addItemView(MenuBuilder menuBuilder, int size) {
        mFootItemViews.clear();
        for (int i = 0; i < size; i++) {
            MenuItem item = menuBuilder.getItem(i);
            View itemView = getMenuItem(item.getIcon(), item.getTitle().toString());
            addItemView(itemView, i);
        }
    }
    /**
     * Removes the view at the same index from the list and the container, then rebinds every
     * listener so later items report shifted positions: removing 1 from [0,1,2] makes the old item
     * 2 report 1. A position at or past the list size is ignored.
     */
    public void removeItemView(int position) {
        if (mFootItemViews != null && mFootItemViews.size() > position) {
            mFootItemViews.remove(mFootItemViews.get(position));
            mContainer.removeViewAt(position);
            resetClickListener();
            requestLayout();
            invalidate();
        }
    }

    /**
     * Reads only the first size entries, so both arrays must hold at least that many.
     */
    private void addItemView(int[] resId, String[] title, int size) {
        mFootItemViews.clear();
        for (int i = 0; i < size; i++) {
            View itemView = getMenuItem(resId[i], title[i]);
            addItemView(itemView, i);
        }
    }

    /**
     * Appends to the list and the container with a fixed index. A tap reports only when a listener
     * is set, and in option-bar mode it also highlights the tapped item.
     */
    private void addItemView(View itemView, final int index) {
        mFootItemViews.add(itemView);
        itemView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mItemClickListener != null) {
                    mItemClickListener.onItemClick(index);
                    if (!isFootActionBar) {
                        setItemSelectState(index);
                    }
                }
            }
        });
        mContainer.addView(itemView);
    }

    /**
     * Replaces each listener with one that captures the item's current list position; it is needed
     * after any insert or removal.
     */
    public void resetClickListener() {
        for (int j = 0; j < mFootItemViews.size(); j++) {
            View viewAt = mFootItemViews.get(j);
            final int pos = j;
            viewAt.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mItemClickListener != null) {
                        mItemClickListener.onItemClick(pos);
                        if (!isFootActionBar) {
                            setItemSelectState(pos);
                        }
                    }
                }
            });

        }
    }

    /**
     * Builds the item with the same styling as the other items.
     */
    public void addSingleItemView(int menuItemIcon, int menuItemTitle, int pos) {
        View singleItemView = getMenuItem(menuItemIcon, mContext.getResources().getString(menuItemTitle));
        // The new view takes the same index in mFootItemViews as on screen, and the rebind gives
        // each listener its position.
        if (pos <= mFootItemViews.size()) {
            mFootItemViews.add(pos, singleItemView);
            mContainer.addView(singleItemView, pos);
        } else {
            mFootItemViews.add(singleItemView);
            mContainer.addView(singleItemView);
        }
        resetClickListener();
    }

    /**
     * Gives the item at pos the clicked text color and a selected icon, and resets all others; a
     * pos that matches no index clears every item. The selected state drives the ColorStateList
     * from setImageColorStateList.
     */
    public void setItemSelectState(int pos) {
        if (mFootItemViews != null) {
            for (int i = 0; i < mFootItemViews.size(); i++) {
                TextView tx = mFootItemViews.get(i).findViewById(R.id.os_foot_opt_bar_item_text);
                ImageView img = mFootItemViews.get(i).findViewById(R.id.os_foot_opt_bar_item_icon);
                if (i == pos) {
                    tx.setTextColor(mClickTextColor);
                    img.setSelected(true);
                } else {
                    tx.setTextColor(mTextColor);
                    img.setSelected(false);
                }
            }
        }
    }

    /**
     * Recomputes the visible count with the same formula as setMenu, adds every overflow title
     * with its flag enabled, then builds the popup.
     */
    @SuppressLint("RestrictedApi")
    private void setPopupItems(MenuBuilder menuBuilder, int size) {
        mMenuEnables = new boolean[size];
        mVisibleTabCount = mMaxVisibleTabCount >DEFAULT_MAX_VISIBLE_TAB_COUNT?DEFAULT_MAX_VISIBLE_TAB_COUNT - 1:mMaxVisibleTabCount - 1;
        for (int i = mVisibleTabCount; i < size; i++) {
            MenuItem item = menuBuilder.getItem(i);
            mPopupItems.add(item.getTitle().toString());
            mMenuEnables[i - mVisibleTabCount] = true;
        }
        setFootPopupWindow();
    }

    /**
     * One item gets a fixed width and no side padding. Two or three items fill the width with bar
     * padding. Four or more also add the curve amount on waterfall screens.
     */
    private void setContainerWidth(int size) {
        int padding = 0;
        int viewWidth = 0;
        switch (size) {
            case 1:
                viewWidth = mContext.getResources().getDimensionPixelSize(R.dimen.os_foot_bar_one_item_width);
                break;
            case 2:
            case 3:
                viewWidth = LinearLayout.LayoutParams.MATCH_PARENT;
                padding = getResources().getDimensionPixelSize(R.dimen.os_foot_bar_padding);
                break;
            default:
                viewWidth = LinearLayout.LayoutParams.MATCH_PARENT;
                padding = getResources().getDimensionPixelSize(R.dimen.os_foot_bar_padding);
                if (Utils.isWaterfallScreen(mContext)) {
                    padding += mContext.getResources().getDimensionPixelSize(R.dimen.os_curve_land);
                }
                break;
        }
        ViewGroup.LayoutParams params = mContainer.getLayoutParams();
        params.width = viewWidth;
        mContainer.setLayoutParams(params);
        mContainer.setPadding(padding, mContainer.getPaddingTop(), padding, mContainer.getPaddingBottom());
    }

    /**
     * Chooses the layout by mode and gives each item its own background from mItemBackgroundRes.
     * The icon is mutated so tinting does not reach other users of the same drawable. In
     * action-bar mode the icon takes mTintColor, overridden by the normal image color if one is
     * set. Without a title, the layout's default text is kept.
     */
    private View getMenuItem(Drawable icon, String title) {
        View menuItem;
        if (isFootActionBar) {
            menuItem = LayoutInflater.from(getContext()).inflate(R.layout.os_foot_action_bar_item, mContainer, false);
        } else {
            menuItem = LayoutInflater.from(getContext()).inflate(R.layout.os_foot_opt_bar_item, mContainer, false);
        }
        menuItem.setBackground(ContextCompat.getDrawable(getContext(), mItemBackgroundRes));
        ImageView imageView = menuItem.findViewById(R.id.os_foot_opt_bar_item_icon);
        TextView titleView = menuItem.findViewById(R.id.os_foot_opt_bar_item_text);
        if (icon != null) {
            icon.mutate();
            if (isFootActionBar) {
                icon.setTint(mTintColor);
            }
            imageView.setImageDrawable(icon);
            if (isFootActionBar) {
                if (mHaveNormalImageTintColor) {
                    icon.setTint(mNormalImageTintColor);
                }
            } else {
                if (needChangeImgColor) {
                    setImageColorStateList(imageView);
                }
            }
        }
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
            // Option-bar titles always take mTextColor; action-bar titles take it only when the
            // attribute was given.
            if (!isFootActionBar || mHaveTextColor) {
                titleView.setTextColor(mTextColor);
            }
        }
        return menuItem;
    }

    private View getMenuItem(int icon, String title) {
        return getMenuItem(mContext.getDrawable(icon), title);
    }

    /**
     * Applied only when both the clicked and normal colors were given. The selected state comes
     * first because the first matching state wins, and the empty set matches everything.
     */
    private void setImageColorStateList(ImageView imageView) {
        if (mHaveClickImageTintColor && mHaveNormalImageTintColor) {
            int[][] states = new int[2][];
            states[0] = new int[]{android.R.attr.state_selected};
            states[1] = new int[]{};
            int[] colors = new int[]{mClickImageTintColor, mNormalImageTintColor};
            ColorStateList stateList = new ColorStateList(states, colors);
            imageView.setImageTintList(stateList);
        }
    }

    /**
     * pos indexes container children, which include More in overflow mode. The new icon is set
     * straight from the resource, so the drawable tint applied in getMenuItem does not carry over.
     */
    public void changeFootItem(int pos, int icon, String title) {
        View itemView = mContainer.getChildAt(pos);
        ImageView imageView = itemView.findViewById(R.id.os_foot_opt_bar_item_icon);
        TextView titleView = itemView.findViewById(R.id.os_foot_opt_bar_item_text);
        imageView.setImageResource(icon);
        titleView.setText(title);
        if (!isFootActionBar || mHaveTextColor) {
            titleView.setTextColor(mTextColor);
        }
    }

    public void changeFootItem(int pos, int icon, int title) {
        changeFootItem(pos, icon, getResources().getString(title));
    }

    /**
     * Resolves each title id; the String overload sizes the bar from resId.length, so the titles
     * must be at least as many.
     */
    public void changeItems(int[] resId, int[] titleIds) {
        String[] title = new String[titleIds.length];
        for (int i = 0; i < titleIds.length; i++) {
            title[i] = mContext.getResources().getString(titleIds[i]);
        }
        changeItems(resId, title);
    }

    /**
     * Rebuilds all items; it calls removeAllViews(), so previous enable states are lost.
     * Call changeItems(int[] resId, String[] title) first, and then call other changeXXXEnable(ITEM,boolean);
     *
     * @param resId
     * @param title
     */
    public void changeItems(int[] resId, String[] title) {
        // An open popup is dismissed first, because it is discarded below.
        if (mPopup != null && mPopup.isShowing()) {
            mPopup.dismiss();
        }
        mContainer.removeAllViews();
        mPopupItems.clear();
        mFootItemViews.clear();
        mPopup = null;
        int size = resId.length;
        setContainerWidth(size);
        if (isFootActionBar && size > mMaxVisibleTabCount - 1) {
            mVisibleTabCount = mMaxVisibleTabCount > DEFAULT_MAX_VISIBLE_TAB_COUNT ? DEFAULT_MAX_VISIBLE_TAB_COUNT - 1 : mMaxVisibleTabCount - 1;
            addItemView(resId, title, mVisibleTabCount);
            mMoreView = getMenuItem(mMoreIconRes, mContext.getResources().getString(R.string.os_foot_opt_bar_more));
            mMoreView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mMoreView.setSelected(true);
                    // Checks for null and for an already-open popup before showing.
                    if (mPopup != null && !mPopup.isShowing()) {
                        mPopup.show();
                    }
                }
            });
            mContainer.addView(mMoreView);
            setPopupItems(title, size);
        } else {
            addItemView(resId, title, size);
        }
    }

    /**
     * The flag array holds only the overflow count: 7 items with 4 visible give 3 flags.
     */
    private void setPopupItems(String[] title, int size) {
        mMenuEnables = new boolean[size - mVisibleTabCount];
        for (int i = mVisibleTabCount; i < size; i++) {
            mPopupItems.add(title[i]);
            mMenuEnables[i - mVisibleTabCount] = true;
        }
        setFootPopupWindow();
    }

    //更多视图不设定enable, 更多是否可点取决带有更多视图的不同场景
    public void changeItemsEnable(boolean[] enable) {
        if (mPopup != null && mPopup.isShowing()) {
            mPopup.dismiss();
        }
        int childCount = Math.min(enable.length, getItemCount());
        for (int i = 0; i < childCount; i++) {
            changeItemEnable(i, enable[i]);
        }
    }

    /**
     * Without a popup, pos indexes container children directly. With a popup, pos below the
     * visible count toggles a bar item, and higher positions set a popup flag: 4 visible and pos 5
     * set mMenuEnables[1].
     */
    public void changeItemEnable(int pos, boolean enable) {
        if (mPopup == null) {
            View itemView = mContainer.getChildAt(pos);
            viewEnable(itemView, enable);
        } else {
            if (pos < mVisibleTabCount) {
                View itemView = mContainer.getChildAt(pos);
                viewEnable(itemView, enable);
            } else {
                mMenuEnables[pos - mVisibleTabCount] = enable;
            }
        }
    }

    /**
     * Does nothing when there is no More item; disabling it also closes an open popup.
     */
    public void enableMore(boolean enable) {
        if (mMoreView != null) {
            viewEnable(mMoreView, enable);
            if (!enable) {
                //关闭弹出菜单
                if (mPopup != null && mPopup.isShowing()) {
                    mPopup.dismiss();
                }
            }
        }
    }

    /**
     * Disabled views are dimmed to 40% alpha as well as disabled.
     */
    private void viewEnable(View itemView, boolean enable) {
        if (itemView != null) {
            itemView.setEnabled(enable);
            itemView.setAlpha(enable ? 1 : 0.4f);
        }
    }

    /**
     * The content width is the widest row, capped at half the screen width taken at construction
     * or at the last updateFootBarView. The popup is modal and anchored to the container, and its
     * dismissal clears More's selection.
     */
    private void setFootPopupWindow() {
        FootPopupAdapter adapter = new FootPopupAdapter();
        mPopup = new ListPopupWindow(getContext(), null, 0, R.style.OsFootOptPopupStyle);
        mPopup.setAdapter(adapter);
        int width = measureMaxWidth(adapter, mScreenWidth / 2);
        mPopup.setContentWidth(width);
        mPopup.setModal(true);
        mPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mMoreView.setSelected(false);
            }
        });
        mPopup.setAnchorView(mContainer);
        mPopup.setDropDownGravity(8388613);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Posted so the view is attached before getDisplay runs; it then shifts the popup left
            // by the cutout's right safe inset.
            post(new Runnable() {
                @Override
                public void run() {
                    Display display = getDisplay();
                    if (display == null || display.getCutout() == null) {
                        return;
                    }
                    mPopup.setHorizontalOffset(-display.getCutout().getSafeInsetRight());
                }
            });
        }
        // On API 30+ waterfall screens the width grows by a rotation-specific offset and the
        // background matches that rotation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && Utils.isWaterfallScreen(mContext)) {
            //瀑布屏需要调整宽度，改变背景
            int rotation = mContext.getDisplay().getRotation();
            Drawable bgDrawable = null;
            int paddingMore = 0;
            switch (rotation) {
                case Surface.ROTATION_90:
                    bgDrawable = ContextCompat.getDrawable(mContext, R.drawable.os_foot_opt_popup_background_curse_90);
                    paddingMore = mContext.getResources().getDimensionPixelSize(R.dimen.os_curse_offset_land);
                    break;
                case Surface.ROTATION_270:
                    bgDrawable = ContextCompat.getDrawable(mContext, R.drawable.os_foot_opt_popup_background_curse_270);
                    paddingMore = mContext.getResources().getDimensionPixelSize(R.dimen.os_curse_offset_land);
                    break;
                default:
                    bgDrawable = ContextCompat.getDrawable(mContext, R.drawable.os_foot_opt_popup_background_curse_0_180);
                    paddingMore = mContext.getResources().getDimensionPixelSize(R.dimen.os_curse_offset_portrait);
                    break;
            }
            mPopup.setContentWidth(paddingMore + width);
            mPopup.setBackgroundDrawable(bgDrawable);
        }
    }

    /**
     * Measures each row without constraints, reusing one view per view type. It returns the widest
     * row, or the cap as soon as a row reaches it: with a cap of 540, widths 200 and 320 give 320,
     * and any row at 600 gives 540.
     */
    private int measureMaxWidth(ListAdapter adapter, int maxAllowedWidth) {
        View itemView = null;
        int maxWidth = 0;
        int itemType = 0;
        final int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        final int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        final int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            final int positionType = adapter.getItemViewType(i);
            // The recycled view is dropped when the view type changes, so a row of one type is
            // never bound to a view of another.
            if (positionType != itemType) {
                itemType = positionType;
                itemView = null;
            }
            itemView = adapter.getView(i, itemView, null);
            itemView.measure(widthMeasureSpec, heightMeasureSpec);
            final int itemWidth = itemView.getMeasuredWidth();
            if (itemWidth >= maxAllowedWidth) {
                return maxAllowedWidth;
            } else if (itemWidth > maxWidth) {
                maxWidth = itemWidth;
            }
        }
        return maxWidth;
    }

    /**
     * Fades alpha from 0 to 1. At the start it makes the bar visible and re-adds the pre-draw
     * listener; at the end it clears mAnim.
     */
    private void openAnimator() {
        ObjectAnimator oa = ObjectAnimator.ofFloat(this, "alpha", 0.0F, 1.0F);
        oa.setInterpolator(new EaseCubicInterpolator(0.33F, 0.0F, 0.66F, 1.0F));
        oa.setDuration(ANIM_TIME);
        oa.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                setVisibility(VISIBLE);
                getViewTreeObserver().addOnPreDrawListener(mMyOnPreDrawListener);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                mAnim = false;
            }
        });
        oa.start();
    }

    /**
     * Fades alpha to 0. At the end it hides the bar, clears mAnim, re-enables More (disabled in
     * close) and removes the pre-draw listener so a hidden bar is not reshown on the next draw.
     */
    private void closeAnimator() {
        ObjectAnimator oa = ObjectAnimator.ofFloat(this, "alpha", 1.0F, 0.0F);
        oa.setInterpolator(new EaseCubicInterpolator(0.33F, 0.0F, 0.66F, 1.0F));
        oa.setDuration(ANIM_TIME);
        oa.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                setVisibility(GONE);
                mAnim = false;
                if (mMoreView != null) {
                    mMoreView.setEnabled(true);
                }
                getViewTreeObserver().removeOnPreDrawListener(mMyOnPreDrawListener);
            }
        });
        oa.start();
    }

    /**
     * Ignored during a fade or when already shown; mShow is set before the fade starts.
     */
    public void openFootOperationBar() {
        if (!mAnim && !mShow) {
            mAnim = true;
            mShow = true;
            openAnimator();
        }
    }

    /**
     * Closes any open popup and disables More so no popup can open during the fade.
     */
    public void closeFootOperationBar() {
        if (!mAnim && mShow) {
            if (mPopup != null && mPopup.isShowing()) {
                mPopup.dismiss();
            }
            if (mMoreView != null) {
                mMoreView.setEnabled(false);
            }
            mAnim = true;
            mShow = false;
            closeAnimator();
        }
    }

    /**
     * Chooses by mShow, which changes when a fade starts; calls made during a fade are dropped by
     * the guards.
     */
    public void toggleFootOperationBar() {
        if (mShow) {
            closeFootOperationBar();
        } else {
            openFootOperationBar();
        }
    }

    /**
     * set footbar show when init only
     *
     * @param initShow
     */
    public void initShow(boolean initShow) {
        this.mInitShow = initShow;
    }

    /**
     * More counts as a child, so it is subtracted when popup entries exist: 4 items plus More and
     * 3 popup rows give 5 + 3 - 1 = 7.
     */
    public int getItemCount() {
        return mPopupItems.size() > 0 ? mContainer.getChildCount() + mPopupItems.size() - 1 : mContainer.getChildCount();
    }

    /**
     * Refreshes the screen width used to cap the next popup, re-sizes the container by its child
     * count (which includes More), and closes any popup laid out for the old configuration.
     */
    public void updateFootBarView() {
        mScreenWidth = getResources().getDisplayMetrics().widthPixels;
        setContainerWidth(mContainer.getChildCount());
        if (Utils.isGestureNavigationBarOn(mContext)) {
            mGuestureView.setVisibility(View.VISIBLE);
        } else {
            mGuestureView.setVisibility(View.GONE);
        }
        if (mPopup != null && mPopup.isShowing()) {
            mPopup.dismiss();
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateFootBarView();
        // The listener is re-added so the next draw repositions and re-shows the bar.
        if (mShow) {
            getViewTreeObserver().addOnPreDrawListener(mMyOnPreDrawListener);
        }
    }

    /**
     * A null listener makes taps do nothing, including the option-bar highlight, which runs inside
     * the same check.
     */
    public void setOnFootOptBarClickListener(OnFootOptBarClickListener l) {
        mItemClickListener = l;
    }

    /**
     * Ignored in action-bar mode; it affects items built later and the next setItemSelectState,
     * not existing titles.
     */
    public void setFootOptBarTextColor(@ColorInt int color) {
        if (!isFootActionBar) {
            mTextColor = color;
        }
    }

    public void setFootOptBarClickTextColor(@ColorInt int color) {
        if (!isFootActionBar) {
            mClickTextColor = color;
        }
    }

    /**
     * Reads mPopupItems and mMenuEnables at bind time, so changes show when rows are rebound.
     */
    private class FootPopupAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mPopupItems.size();
        }

        @Override
        public Object getItem(int i) {
            return mPopupItems.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            if (view == null) {
                view = LayoutInflater.from(getContext()).inflate(R.layout.os_foot_opt_bar_popup_item, viewGroup, false);
                holder = new ViewHolder();
                holder.title = view.findViewById(R.id.os_foot_opt_bar_popup_item_text);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            holder.title.setText(mPopupItems.get(i));
            viewEnable(view, mMenuEnables[i]);
            // Offsets the row index so popup entries report their full-order position: with 4
            // visible, row 0 reports 4.
            final int index = i + mVisibleTabCount;
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mItemClickListener != null) {
                        mItemClickListener.onItemClick(index);
                    }
                    // The popup closes on any row tap, even with no listener set.
                    mPopup.dismiss();
                }
            });
            return view;
        }

        private class ViewHolder {
            private TextView title;
        }
    }

    /**
     * Receives 0-based positions in full item order, across both bar items and popup rows.
     */
    public interface OnFootOptBarClickListener {
        void onItemClick(int position);
    }

}
