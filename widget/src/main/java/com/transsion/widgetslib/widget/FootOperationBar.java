/*
 * Bottom bar that lays out icon-and-title tabs inside an inflated container, built either from a
 * menu resource or from icon and title arrays. In action-bar mode, tabs beyond a visible limit go
 * behind a More tab that opens a ListPopupWindow listing the rest. The constructor picks colors
 * from styled attributes and the OS type, and it registers a pre-draw listener. On its first run
 * that listener moves the bar down by its own height, hides it, and fades it in if it should be
 * shown. Opening and closing are guarded by mShow and mAnim, so a second request during a fade is
 * ignored. Clicks report one flat index to OnFootOptBarClickListener: a visible tab reports its
 * position, and a popup row reports its row plus mVisibleTabCount. mFootItemViews keeps the
 * regular tabs in screen order and drives selection, red-point badges and enlarged touch areas.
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
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.Surface;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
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
import androidx.annotation.DrawableRes;
import androidx.annotation.IntRange;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.core.content.ContextCompat;

import com.transsion.widgetslib.R;
import com.transsion.widgetslib.blur.DynamicBlur;
import com.transsion.widgetslib.util.Utils;
import com.transsion.widgetslib.view.BadgeView;
import com.transsion.widgetslib.widget.timepicker.wheel.EaseCubicInterpolator;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 底部操作bar
 */
public class FootOperationBar extends FrameLayout {
    /**
     * Duration in milliseconds shared by the open fade, the close fade and the red-point hide
     * animation.
     */
    private static final int ANIM_TIME = 150;              //基础动画时间
    /**
     * Holds every tab view, with the More tab last when it exists, so a child index equals a tab
     * index for the regular tabs.
     */
    private LinearLayout mContainer;
    /**
     * Set before the open fade starts and cleared before the close fade starts, so it holds the
     * target state even while a fade is still running.
     */
    private boolean mShow = false;                         //当前显示状态
    /**
     * True from the start of a fade until its end callback; openFootOperationBar and
     * closeFootOperationBar return at once while it is set.
     */
    private boolean mAnim = false;                         //当前是否在动画执行中
    /**
     * Read by the pre-draw listener to decide whether a hidden bar should fade in; comes from the
     * foot_init_show attribute or initShow().
     */
    private boolean mInitShow = false;                     //初始显示状态
    /**
     * Titles of the items past the visible tabs, in item order; it is non-empty only while a More
     * tab exists, and getItemCount relies on that.
     */
    private List<String> mPopupItems;
    /**
     * Null unless a More tab exists; every rebuild of the tabs sets it back to null before a new
     * one may be created.
     */
    private ListPopupWindow mPopup;
    private OnFootOptBarClickListener mItemClickListener;
    /**
     * Half of this width caps the popup content width; it is captured in the constructor and
     * refreshed only by updateFootBarView.
     */
    private int mScreenWidth;
    /**
     * The clickable os_fob_layout inside the More tab, not the tab root; it is selected while the
     * popup is open and disabled during the close fade.
     */
    private View mMoreView;
    /**
     * Enabled flags for popup rows, indexed by popup row, which is the item index minus
     * mVisibleTabCount; the adapter reads them each time it binds a row.
     */
    private boolean[] mMenuEnables;
    private Context mContext;
    /**
     * Title color of an unselected tab; in action-bar mode it is the default entry of the text
     * color state list.
     */
    private int mTextColor;
    /**
     * Title color of a selected tab, or of a pressed tab in action-bar mode.
     */
    private int mClickTextColor;
    /**
     * These flags record whether the styled attributes set a color explicitly, which overrides the
     * OS-based default chosen earlier.
     */
    private boolean mHaveTextColor;
    private boolean mHaveNormalImageTintColor;
    private boolean mHaveClickImageTintColor;
    private int mClickImageTintColor;
    private int mNormalImageTintColor;

    /**
     * Chooses the item layout, pressed rather than selected tinting, the More overflow, and turns
     * off red points and selection changes in setItemSelectState.
     */
    private boolean isFootActionBar;
    private boolean needChangeImgColor = true;
    /**
     * The attribute value is clamped to at least the minimum below, and values above this default
     * still give at most this many slots, More included.
     */
    private static final int DEFAULT_MAX_VISIBLE_TAB_COUNT = 5;
    private static final int DEFAULT_MIN_VISIBLE_TAB_COUNT = 3;
    /**
     * Upper bound on the tab slots, More included, read from foot_max_visible_tab_count after
     * clamping.
     */
    private int mMaxVisibleTabCount;
    /**
     * Regular tabs shown before More: 4 when the maximum is above 5, otherwise maximum minus 1.
     * For example, a maximum of 3 gives 2 tabs plus More, and 8 gives 4 plus More.
     */
    private int mVisibleTabCount;
    /**
     * Regular tab roots in screen order; the More tab is never added here.
     */
    private List<View> mFootItemViews = new ArrayList<>();
    /**
     * More icon taken from the theme attribute os_foot_more, falling back to the library drawable.
     */
    private int mMoreIconRes;
    private int mItemBackgroundRes;
    private int mTintColor = Color.WHITE;
    /**
     * Fraction from 0 to 1 that scales the alpha of mBgColor at the top of the gradient built in
     * setContainerBgColor.
     */
    private float mBlurAlp = 0.9f; //毛玻璃透明度
    /**
     * Last background color applied, either by initDefaultParameter or
     * setContainerBackgroundColor; it is also the bottom color of the gradient.
     */
    private int mBgColor;          //背景颜色
    /**
     * One shared instance: the constructor adds it, the open fade and a shown-state rotation add
     * it again, and it removes itself on each run.
     */
    private final MyOnPreDrawListener mMyOnPreDrawListener;
    /**
     * 12dp inset from each side of a tab, used when the touch area is widened to the whole tab.
     */
    private final int mTabParentHitDelegateInsert;
    /**
     * 6dp added on each side of a tab's clickable area for its default touch delegate; at density
     * 3 this is 18px.
     */
    private final int mTabHitDelegateExpend;
    /**
     * Orientation at the last configuration check, compared in onConfigurationChanged to spot a
     * rotation.
     */
    private int mOrientation;

    public FootOperationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // Screen width captured once here; a later rotation changes it only through
        // updateFootBarView.
        mScreenWidth = getResources().getDisplayMetrics().widthPixels;
        // The root layout is attached to this view, so the container can be looked up right after.
        LayoutInflater.from(context).inflate(R.layout.os_foot_opt_bar_root, this);
        mContainer = findViewById(R.id.os_foot_opt_bar_container);
        mPopupItems = new ArrayList<>();
        // This TypedArray stays open through color selection and menu inflation, and is recycled
        // only after the last attribute read.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FootOperationBar);
        // Read before inflateMenu, because getMenuItem chooses the item layout and tint states
        // from this flag.
        isFootActionBar = a.getBoolean(R.styleable.FootOperationBar_isFootActionBar, false);
        needChangeImgColor = a.getBoolean(R.styleable.FootOperationBar_foot_need_change_img_color, false);
        mItemBackgroundRes = a.getResourceId(R.styleable.FootOperationBar_foot_item_background,
                R.drawable.os_foot_option_bar_item_bg);
        mTintColor = a.getColor(R.styleable.FootOperationBar_foot_item_icon_tint,
                ContextCompat.getColor(mContext, R.color.os_fill_icon_primary_color));
        // Index 0 of the theme array gives clickTextColorDefault and index 1 gives mMoreIconRes;
        // the array is recycled right after.
        int[] themeAttrs = {R.attr.os_platform_basic_color, R.attr.os_foot_more};
        TypedArray typedArray = context.obtainStyledAttributes(themeAttrs);
        int clickTextColorDefault = typedArray.getColor(0, getResources().getColor(R.color.os_platform_basic_color_hios));
        mMoreIconRes = typedArray.getResourceId(1, R.drawable.os_ic_foot_more_hios);
        typedArray.recycle();

        // In action-bar mode, the pressed colors are the normal icon and text colors with alpha
        // replaced by 20 percent.
        if (isFootActionBar) {
            int bright= 255;
            // 0.2 times 255 gives an alpha of 51 out of 255.
            int alpha = (int) (0.2 * bright);
            mNormalImageTintColor = ContextCompat.getColor(mContext, R.color.os_fill_icon_primary_color);
            mClickImageTintColor = Color.argb(alpha, Color.red(mNormalImageTintColor), Color.green(mNormalImageTintColor), Color.blue(mNormalImageTintColor));

            mTextColor = ContextCompat.getColor(mContext, R.color.os_text_primary_color);
            mClickTextColor = Color.argb(alpha, Color.red(mTextColor), Color.green(mTextColor), Color.blue(mTextColor));
        } else {
            // Outside action-bar mode, the defaults depend on which entry of Utils.mOsType matches
            // Utils.getOsType(). The last branch uses the platform basic color for both the
            // selected icon and the selected text.
            mClickTextColor = ContextCompat.getColor(mContext, R.color.os_text_primary_color);
            String osType = Utils.getOsType();
            if (Utils.mOsType[1].equalsIgnoreCase(osType)) {
                mClickImageTintColor = ContextCompat.getColor(mContext, R.color.os_fill_icon_toggle_color);
                mNormalImageTintColor = ContextCompat.getColor(mContext, R.color.os_fill_icon_secondary_color);
                mTextColor = ContextCompat.getColor(mContext, R.color.os_text_tertiary_color);
            } else if (Utils.mOsType[0].equalsIgnoreCase(osType)){
                mClickImageTintColor = ContextCompat.getColor(mContext, R.color.os_fill_icon_tertiary_color);
                mNormalImageTintColor = ContextCompat.getColor(mContext, R.color.os_fill_icon_quaternary_color);
                mTextColor = ContextCompat.getColor(mContext, R.color.os_text_quinary_color);
            } else {
                mClickImageTintColor = Utils.getOsPlatformBasicColor(mContext);
                mNormalImageTintColor = ContextCompat.getColor(mContext, R.color.os_fill_icon_secondary_color);
                mClickTextColor = Utils.getOsPlatformBasicColor(mContext);
                mTextColor = ContextCompat.getColor(mContext, R.color.os_text_tertiary_color);
            }
        }

        // The explicit attribute overrides run after the defaults, so a value set in XML always
        // wins over the OS-based choice.
        mHaveClickImageTintColor = a.hasValue(R.styleable.FootOperationBar_foot_click_image_color);
        if (mHaveClickImageTintColor) {
            mClickImageTintColor = a.getColor(R.styleable.FootOperationBar_foot_click_image_color, Color.WHITE);
        }

        mHaveNormalImageTintColor = a.hasValue(R.styleable.FootOperationBar_foot_normal_image_color);
        if (mHaveNormalImageTintColor) {
            mNormalImageTintColor = a.getColor(R.styleable.FootOperationBar_foot_normal_image_color, Color.RED);
        }

        mHaveTextColor = a.hasValue(R.styleable.FootOperationBar_foot_text_color);
        if (mHaveTextColor) {
            mTextColor = a.getColor(R.styleable.FootOperationBar_foot_text_color, getResources().getColor(R.color.os_text_secondary_color));
        }

        if (a.hasValue(R.styleable.FootOperationBar_foot_click_text_color)) {
            mClickTextColor = a.getColor(R.styleable.FootOperationBar_foot_click_text_color, clickTextColorDefault);
        }

        // A configured value below 3 is raised to 3; for example, 2 becomes 3, which then shows 2
        // tabs plus More.
        mMaxVisibleTabCount = a.getInt(R.styleable.FootOperationBar_foot_max_visible_tab_count, DEFAULT_MAX_VISIBLE_TAB_COUNT);
        if (mMaxVisibleTabCount < DEFAULT_MIN_VISIBLE_TAB_COUNT) {
            mMaxVisibleTabCount = DEFAULT_MIN_VISIBLE_TAB_COUNT;
        }

        // Sets the minimum height, a default background and waterfall padding before any items are
        // added; onMeasure runs it again on every measure.
        initDefaultParameter(context);

        // Must come after the colors and mMaxVisibleTabCount are final, because building the tabs
        // reads all of them.
        if (a.hasValue(R.styleable.FootOperationBar_foot_opt_menu)) {
            inflateMenu(a.getResourceId(R.styleable.FootOperationBar_foot_opt_menu, 0));
        }
        mInitShow = a.getBoolean(R.styleable.FootOperationBar_foot_init_show, false);
        a.recycle();

        // Registered here so the first frame hides and repositions the bar before it is drawn in
        // place.
        mMyOnPreDrawListener = new MyOnPreDrawListener(this);
        getViewTreeObserver().addOnPreDrawListener(mMyOnPreDrawListener);
        // A clickable view consumes touches in onTouchEvent, so taps on the bar's empty space do
        // not fall through to views behind it.
        setClickable(true);

        // Converts dp to pixels; at density 3, 12dp becomes 36px and 6dp becomes 18px.
        mTabParentHitDelegateInsert = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        mTabHitDelegateExpend = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics());

        //记录初始的屏幕方向，用于配置切换时判断方向是否变化
        mOrientation = getResources().getConfiguration().orientation;
    }

    /**
     * Holds the bar through a WeakReference, so registering the listener on the view tree observer
     * keeps no strong reference to the bar.
     */
    private static class MyOnPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
        private final WeakReference<FootOperationBar> mFootOperationBar;

        MyOnPreDrawListener(FootOperationBar footOperationBar) {
            mFootOperationBar = new WeakReference<>(footOperationBar);
        }

        @Override
        public boolean onPreDraw() {
            FootOperationBar footOperationBar = mFootOperationBar.get();
            if (null != footOperationBar) {
                // Removes itself first, so each registration runs exactly once.
                footOperationBar.getViewTreeObserver().removeOnPreDrawListener(this);
                // Moves the bar down by its measured height and hides it before deciding whether
                // to show it again.
                footOperationBar.offsetTopAndBottom(footOperationBar.getMeasuredHeight());
                footOperationBar.setVisibility(View.GONE);
                // If mShow is already true, openFootOperationBar returns at once and only the
                // VISIBLE state is restored. A fade starts only when mInitShow is set and the bar
                // is not yet shown.
                if (footOperationBar.mInitShow || footOperationBar.mShow) {
                    footOperationBar.setVisibility(View.VISIBLE);
                    footOperationBar.openFootOperationBar();
                }
            }
            // Returning true lets the current draw go ahead.
            return true;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Runs after super.onMeasure, so a minimum height set here applies from the next measure
        // pass, not this one.
        initDefaultParameter(getContext());
    }

    private void initDefaultParameter(Context context) {
        if (context == null) {
            return;
        }
        // Reset on every call; the waterfall branch below may replace it with the landscape curve
        // height.
        setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.os_foot_bar_min_height));

        // A default color is applied only when there is no background, so a background from XML or
        // from setContainerBackgroundColor is kept.
        if (getBackground() == null) {
            if (Utils.mOsType[0].equalsIgnoreCase(Utils.getOsType())) {
                mBgColor = ContextCompat.getColor(context, R.color.os_altitude_quaternary_color);
            } else {
                mBgColor = ContextCompat.getColor(context, R.color.os_altitude_primary_color);
            }
            setBackgroundColor(mBgColor);
        }

        // Context.getDisplay needs API 30, so waterfall padding is applied only from Android R.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            final boolean isWaterfallScreen = Utils.isWaterfallScreen(mContext);
            if (isWaterfallScreen) {
                int rotation = mContext.getDisplay().getRotation();
                // The current padding is read first so top and bottom are kept, and an unknown
                // rotation leaves all four sides unchanged.
                int left = mContainer.getPaddingLeft();
                int top = mContainer.getPaddingTop();
                int right = mContainer.getPaddingRight();
                int bottom = mContainer.getPaddingBottom();
                switch (rotation) {
                    case Surface.ROTATION_0:
                    case Surface.ROTATION_180:
                        // Portrait and upside down add the same curve width on both sides, on top
                        // of the normal bar padding.
                        left = getResources().getDimensionPixelSize(R.dimen.os_foot_bar_padding) +
                                mContext.getResources().getDimensionPixelSize(R.dimen.os_curve_land);
                        right = left;
                        break;
                    case Surface.ROTATION_90: //横屏 转90度 因此padding left加
                        // Rotation 90 pads only the left side by the curve width and drops the
                        // right padding to 0; rotation 270 mirrors this.
                        left = mContext.getResources().getDimensionPixelSize(R.dimen.os_curve_land);
                        right = 0;
                        setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.os_foot_bar_min_height_curve_land));
                        break;
                    case Surface.ROTATION_270: //横屏 转270度 因此padding right加
                        left = 0;
                        right = mContext.getResources().getDimensionPixelSize(R.dimen.os_curve_land);
                        setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.os_foot_bar_min_height_curve_land));
                        break;
                    default:
                        break;
                }
                mContainer.setPadding(left, top, right, bottom);
            }
        }
        // The container copies the bar's minimum height, so it fills the bar's minimum height.
        mContainer.setMinimumHeight(getMinimumHeight());
    }

    /**
     * 背景设置
     */
    public void setContainerBackground(@ColorRes int colorId) {
        setContainerBackgroundNoOverlay(colorId);
    }

    /**
     * 背景设置
     */
    public void setContainerBackgroundNoOverlay(@ColorRes int colorId) {
        setContainerBackgroundColor(mContext.getResources().getColor(colorId));
    }

    /**
     * Stores the color for the gradient in setContainerBgColor; because a ColorDrawable is now
     * set, initDefaultParameter no longer replaces it.
     */
    public void setContainerBackgroundColor(@ColorInt int color) {
        this.mBgColor = color;
        setBackgroundColor(color);
        if (mBlurredView != null && mOnDrawListener != null) {
            //与blur颜色混合
            setContainerBgColor();
        }
    }

    /**
     * 菜单设置
     */
    @SuppressLint("RestrictedApi")
    public void inflateMenu(int menuRes) {
        // Tabs are built from each item's icon and title, in menu order.
        MenuInflater menuInflater = new MenuInflater(getContext());

        MenuBuilder menuBuilder = new MenuBuilder(getContext());
        menuInflater.inflate(menuRes, menuBuilder);

        setMenu(menuBuilder);
    }

    @SuppressLint("RestrictedApi")
    private void setMenu(MenuBuilder menuBuilder) {
        // Removes the old tabs, popup titles and popup before building new ones; addItemView
        // clears mFootItemViews.
        mContainer.removeAllViews();
        mPopupItems.clear();
        mPopup = null;

        int count = menuBuilder.size();
        // Padding is chosen from the total item count, not from the number of visible tabs.
        setContainerWidth(count);
        // The overflow starts when the count reaches the maximum. For example, with a maximum of 5
        // and 7 items, tabs 0 to 3 are shown, More is the fifth child, and items 4 to 6 are in the
        // popup.
        if (isFootActionBar && count > mMaxVisibleTabCount - 1) {
            mVisibleTabCount = mMaxVisibleTabCount > DEFAULT_MAX_VISIBLE_TAB_COUNT ? (DEFAULT_MAX_VISIBLE_TAB_COUNT - 1) : (mMaxVisibleTabCount - 1);
            addItemView(menuBuilder, mVisibleTabCount);
            View itemView = getMenuItem(mMoreIconRes, mContext.getResources().getString(R.string.os_foot_opt_bar_more));
            mMoreView = itemView.findViewById(R.id.os_fob_layout);
            mMoreView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mMoreView.setSelected(true);
                    mPopup.show();
                }
            });
            mContainer.addView(itemView);
            //设置更多选项界面
            setPopupItems(menuBuilder, count);
        } else {
            addItemView(menuBuilder, count);
        }
    }

    @SuppressLint("RestrictedApi")
    private void addItemView(MenuBuilder menuBuilder, int count) {
        // Clearing first keeps mFootItemViews equal to the tabs built in this pass.
        mFootItemViews.clear();
        for (int i = 0; i < count; i++) {
            MenuItem item = menuBuilder.getItem(i);
            View itemView = getMenuItem(item.getIcon(), item.getTitle().toString());
            addItemView(itemView, i);
        }

    }

    public void removeItemView(int index) {
        // The view is removed at the same index from both the list and the container, so the
        // indexes stay aligned.
        if (mFootItemViews != null && mFootItemViews.size() > index) {
            mFootItemViews.remove(mFootItemViews.get(index));
            mContainer.removeViewAt(index);
            // Listeners captured their index when they were created, so they are rebound here and
            // later tabs report positions one lower.
            resetClickListener();
            requestLayout();
            invalidate();
        }
    }

    /**
     * count may be smaller than the arrays, as when only the visible tabs come before More.
     */
    private void addItemView(@DrawableRes int[] viewItems, String[] titleItems, int count) {
        mFootItemViews.clear();
        for (int i = 0; i < count; i++) {
            View itemView = getMenuItem(viewItems[i], titleItems[i]);
            addItemView(itemView, i);
        }
    }

    /**
     * The index is fixed in the listener when it is created; after an insert or removal,
     * resetClickListener must rebind it.
     */
    private void addItemView(View itemView, int index) {
        mFootItemViews.add(itemView);
        View container = itemView.findViewById(R.id.os_fob_layout);
        // The default touch delegate is built in a posted Runnable, after the tab has a layout.
        expendTabTouchDelegate(container, itemView, false);
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, a tap changes nothing, not even the selection.
                if (mItemClickListener != null) {
                    mItemClickListener.onItemClick(index);
                    if (isFootActionBar) {
                        setItemSelectState(index);
                    } else {
                        setItemSelectState(index, true);
                    }
                }
            }
        });
        mContainer.addView(itemView);
    }

    /**
     * Rebinds each tab to its current position. It also posts the default touch delegate again,
     * which replaces a widened one from expendTabTouchDelegate().
     */
    public void resetClickListener() {
        for (int j = 0; j < mFootItemViews.size(); j++) {
            final int finalIndex = j;
            View itemView = mFootItemViews.get(j);
            View container = itemView.findViewById(R.id.os_fob_layout);
            expendTabTouchDelegate(container, itemView, false);

            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mItemClickListener != null) {
                        mItemClickListener.onItemClick(finalIndex);
                        if (isFootActionBar) {
                            setItemSelectState(finalIndex);
                        } else {
                            setItemSelectState(finalIndex, true);
                        }
                    }
                }
            });
        }
    }

    public void addSingleItemView(@DrawableRes int drawableItems, @StringRes int resTitleItems, int index) {
        View itemView = getMenuItem(drawableItems, mContext.getResources().getString(resTitleItems));
        // The new view takes the same index in mFootItemViews as on screen, and the rebind gives
        // each listener its position.
        if (index <= mFootItemViews.size()) {
            // An index equal to the tab count appends; any larger index also appends to both the
            // list and the container.
            mFootItemViews.add(index, itemView);
            mContainer.addView(itemView, index);
        } else {
            mFootItemViews.add(itemView);
            mContainer.addView(itemView);
        }
        resetClickListener();
    }

    /**
     * Without animation in action-bar mode, the loop returns on its first pass, so no tab state
     * changes; that mode uses pressed-state color lists instead.
     */
    public void setItemSelectState(int pos) {
        setItemSelectState(pos, false);
    }

    /**
     * 选中指定item
     */
    private void setItemSelectState(int pos, boolean isAnimExec) {
        // Tabs before pos are cleared as the loop reaches them. Returning at pos because it is
        // already selected or animating also leaves the tabs after pos unchanged.
        if (mFootItemViews == null) {
            return;
        }
        for (int i = 0; i < mFootItemViews.size(); i++) {
            final TextView text = mFootItemViews.get(i).findViewById(R.id.os_foot_opt_bar_item_text);
            final OSMaskImageView icon = mFootItemViews.get(i).findViewById(R.id.os_foot_opt_bar_item_icon);
            if (i == pos) {
                if (icon.isSelected() || icon.isSelectedAnimRunning()) {
                    return;
                }
                if (isAnimExec) {
                    icon.setSelectedAnim(true, new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            super.onAnimationStart(animation);
                            // The title takes the selected color when the icon animation starts,
                            // not when it ends.
                            text.setTextColor(mClickTextColor);
                        }
                    });
                } else {
                    //不开启动画表示自行控制动画，不需要对此处状态做修改
                    if (isFootActionBar) {
                        return;
                    }
                    icon.setSelected(true);
                    text.setTextColor(mClickTextColor);
                }
            } else {
                if (isFootActionBar) {
                    return;
                }
                // A tab still animating toward selected is cancelled before it is moved back to
                // the normal state.
                if (icon.isSelectedAnimRunning()) {
                    icon.cancelSelectedAnimRunning();
                }
                text.setTextColor(mTextColor);
                if (isAnimExec) {
                    // Only a tab that is actually selected gets the deselect animation.
                    if (icon.isSelected()) {
                        icon.setSelectedAnim(false);
                    }
                } else {
                    icon.setSelected(false);
                }

            }
        }
    }

    /**
     * 设置popup展示的菜单项
     */
    @SuppressLint("RestrictedApi")
    private void setPopupItems(MenuBuilder menuBuilder, int menuSize) {
        // Popup rows start enabled; row r corresponds to item r plus mVisibleTabCount.
        mMenuEnables = new boolean[menuSize];
        // Uses the same formula as setMenu, so the popup starts exactly where the visible tabs
        // end.
        mVisibleTabCount = mMaxVisibleTabCount > DEFAULT_MAX_VISIBLE_TAB_COUNT ? (DEFAULT_MAX_VISIBLE_TAB_COUNT - 1) : (mMaxVisibleTabCount - 1);
        for (int i = mVisibleTabCount; i < menuSize; i++) {
            MenuItem item = menuBuilder.getItem(i);
            mPopupItems.add(item.getTitle().toString());
            mMenuEnables[i - mVisibleTabCount] = true;
        }
        setFootPopupWindow();
    }

    /**
     * 设置整体布局的宽度，会根据展示的内容项目进行调整
     */
    private void setContainerWidth(int count) {
        // Horizontal padding depends on the item count: 99dp for one item, 18dp for two or three,
        // 10dp for five, and the bar padding for any other count. For example, one item at density
        // 2 gives 198px on each side.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int insert;
        switch (count) {
            case 6:
            case 4:
            case 7:
            case 8:
            default:
                insert = getResources().getDimensionPixelSize(R.dimen.os_foot_bar_padding);
                // On a waterfall screen, the default case adds the curve width, as
                // initDefaultParameter does.
                if (Utils.isWaterfallScreen(mContext)) {
                    insert += mContext.getResources().getDimensionPixelSize(R.dimen.os_curve_land);
                }
                break;
            case 5:
                insert = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, dm);
                break;
            case 3:
            case 2:
                insert = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18, dm);
                break;
            case 1:
                insert = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 99, dm);
                break;
        }
        ViewGroup.LayoutParams lp = mContainer.getLayoutParams();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        mContainer.setLayoutParams(lp);

        // This replaces the left and right padding set by initDefaultParameter; top and bottom are
        // kept.
        mContainer.setPadding(insert, mContainer.getPaddingTop(), insert, mContainer.getPaddingBottom());
    }

    /**
     * 获取子项
     */
    private View getMenuItem(Drawable icon, String title) {
        View item;
        if (isFootActionBar) {
            // The item is inflated against the container for its layout params but not attached;
            // the caller adds it.
            item = LayoutInflater.from(getContext()).inflate(R.layout.os_foot_action_bar_item, mContainer, false);
        } else {
            item = LayoutInflater.from(getContext()).inflate(R.layout.os_foot_opt_bar_item, mContainer, false);
        }

        ImageView itemIcon = item.findViewById(R.id.os_foot_opt_bar_item_icon);
        TextView itemText = item.findViewById(R.id.os_foot_opt_bar_item_text);

        if (icon != null) {
            // mutate gives this drawable its own state before it is tinted, so other users of the
            // same resource are not affected.
            icon.mutate();
            itemIcon.setImageDrawable(icon);
            setImageColorStateList(itemIcon);
        }
        // An empty title leaves the text view as inflated, without setting a color.
        if (!TextUtils.isEmpty(title)) {
            itemText.setText(title);
            // In action-bar mode, the title color follows the pressed state; otherwise it starts
            // at mTextColor and setItemSelectState changes it.
            if (isFootActionBar) {
                int[][] states = new int[][]{
                        new int[]{android.R.attr.state_pressed},
                        new int[]{}
                };
                int[] colors = new int[]{
                        mClickTextColor,
                        mTextColor
                };
                ColorStateList colorStateList = new ColorStateList(states, colors);
                itemText.setTextColor(colorStateList);
            } else {
                itemText.setTextColor(mTextColor);
            }
        }
        return item;
    }

    private View getMenuItem(@DrawableRes int icon, String title) {
        return getMenuItem(mContext.getDrawable(icon), title);
    }

    /**
     * ColorStateList uses the first matching entry, so the empty state set must come last as the
     * fallback.
     */
    private void setImageColorStateList(ImageView icon) {
        //设置底部操作栏图标颜色选择器
        int[][] states = null;
        if (isFootActionBar) {
            states = new int[][]{
                    new int[]{android.R.attr.state_pressed},
                    new int[]{}
            };
        } else {
            states = new int[][]{
                    new int[]{android.R.attr.state_selected},
                    new int[]{}
            };
        }
        int[] colors = new int[]{
                mClickImageTintColor,
                mNormalImageTintColor
        };
        ColorStateList colorStateList = new ColorStateList(states, colors);
        icon.setImageTintList(colorStateList);
    }

    /**
     * 修改指定位置处的菜单图标和菜单名字，图标和文字可以独立修改
     */
    public void changeFootItem(final int pos, final Drawable res, final String title) {
        // pos is a container child index, so when More exists, pos equal to mVisibleTabCount
        // addresses the More tab.
        View itemView = mContainer.getChildAt(pos);
        if (itemView == null) {
            return;
        }
        ImageView icon = itemView.findViewById(R.id.os_foot_opt_bar_item_icon);
        if (null != res) {
            // ImageView ignores setting the drawable it already holds, so clearing it first makes
            // the same instance apply again.
            icon.setImageDrawable(null);
            icon.setImageDrawable(res);
        }
        if (null != title) {
            TextView text = itemView.findViewById(R.id.os_foot_opt_bar_item_text);
            text.setText(title);
        }
    }

    public void changeFootItem(final int pos, @DrawableRes final int icon, final String title) {
        Drawable res = ContextCompat.getDrawable(mContext, icon);
        // A null drawable or null title leaves that part of the tab unchanged.
        changeFootItem(pos, res, title);
    }

    /**
     * @param iconRes       图标资源ID
     * @param titleStringId 资源ID
     */
    public void changeFootItem(final int pos, @DrawableRes final int iconRes, @StringRes final int titleStringId) {
        this.changeFootItem(pos, iconRes, this.getResources().getString(titleStringId));
    }

    /**
     * @param title 渲染的字符串
     */
    public void changeFootItem(final int pos, final String title) {
        this.changeFootItem(pos, null, title);
    }

    /**
     * @param drawable 渲染的图标
     */
    public void changeFootItem(final int pos, final Drawable drawable) {
        this.changeFootItem(pos, drawable, null);
    }

    /**
     * 修改元素内容，从而满足转场
     */
    public void changeItems(final @DrawableRes int[] viewItems, final  @StringRes int[] titleStringIds) {
        // Resolves each string resource in order; the icon array decides how many items are built.
        String[] titleItems = new String[titleStringIds.length];
        for (int i = 0; i < titleStringIds.length; i++) {
            titleItems[i] = mContext.getResources().getString(titleStringIds[i]);
        }
        this.changeItems(viewItems, titleItems);
    }

    /**
     * 修改元素内容，从而满足转场
     */
    public void changeItems(final @DrawableRes int[] viewItems, final String[] titleItems) {
        // The popup is dismissed before it is dropped, because the rebuild below sets it to null.
        if (mPopup != null && mPopup.isShowing()) {
            mPopup.dismiss();
        }

        //清除布局
        mContainer.removeAllViews();
        mPopupItems.clear();
        mFootItemViews.clear();
        mPopup = null;

        // The title array must be at least as long as the icon array, because titles are read by
        // the same index.
        int count = viewItems.length;
        setContainerWidth(count);
        if (isFootActionBar && count > mMaxVisibleTabCount - 1) {
            mVisibleTabCount = mMaxVisibleTabCount > DEFAULT_MAX_VISIBLE_TAB_COUNT ? (DEFAULT_MAX_VISIBLE_TAB_COUNT - 1) : (mMaxVisibleTabCount - 1);
            addItemView(viewItems, titleItems, mVisibleTabCount);
            View itemView = getMenuItem(mMoreIconRes, mContext.getResources().getString(R.string.os_foot_opt_bar_more));
            mMoreView = itemView.findViewById(R.id.os_fob_layout);
            mMoreView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mMoreView.setSelected(true);
                    // Shows the popup only if it exists and is not already open.
                    if (mPopup != null && !mPopup.isShowing()) {
                        mPopup.show();
                    }
                }
            });
            mContainer.addView(itemView);
            //设置更多选项界面
            setPopupItems(titleItems, count);
        } else {
            addItemView(viewItems, titleItems, count);
        }
    }

    private void setPopupItems(final String[] titleItems, int menuSize) {
        // Sized to the popup rows only; for example, 7 items with 4 visible gives 3 rows.
        mMenuEnables = new boolean[menuSize - mVisibleTabCount];
        for (int i = mVisibleTabCount; i < menuSize; i++) {
            mPopupItems.add(titleItems[i]);
            mMenuEnables[i - mVisibleTabCount] = true;
        }
        setFootPopupWindow();
    }

    /**
     * 设置元素的enable状态
     */
    public void changeItemsEnable(boolean[] enables) {
        // An open popup is dismissed, so its rows show the new flags when it is next bound.
        if (mPopup != null && mPopup.isShowing()) {
            mPopup.dismiss();
        }
        // getItemCount excludes More, so extra flags beyond the real items are ignored.
        int count = Math.min(enables.length, getItemCount());
        for (int i = 0; i < count; i++) {
            changeItemEnable(i, enables[i]);
        }
    }

    /**
     * 设置元素的enable状态
     */
    public void changeItemEnable(int index, boolean enable) {
        // With no popup, index is the container child index. With a popup, indexes from
        // mVisibleTabCount on are stored for the popup rows and never touch the More tab.
        if (mPopup == null) {
            viewEnable(mContainer.getChildAt(index), enable);
        } else {
            if (index < mVisibleTabCount) {
                viewEnable(mContainer.getChildAt(index), enable);
            } else {
                mMenuEnables[index - mVisibleTabCount] = enable;
            }
        }
    }

    /**
     * 设置 MORE 状态
     */
    public void enableMore(boolean enable) {
        if (mMoreView != null) {
            viewEnable(mMoreView, enable);
            // Disabling More also closes an open popup.
            if (!enable) {
                if (mPopup != null && mPopup.isShowing()) {
                    mPopup.dismiss();
                }
            }
        }
    }

    /**
     * view的enable状态
     */
    private void viewEnable(View view, boolean enable) {
        if (view != null) {
            // On a tab, the flag and dim go to its inner clickable layout; a view without that
            // layout gets them directly. Disabled views are drawn at 40 percent alpha.
            View fobLayout = view.findViewById(R.id.os_fob_layout);
            if (fobLayout == null) {
                view.setEnabled(enable);
                view.setAlpha(enable ? 1f : 0.4f);
            } else {
                fobLayout.setEnabled(enable);
                fobLayout.setAlpha(enable ? 1f : 0.4f);
            }
        }
    }

    /**
     * 设置popup，用于展示内容和调整参数
     */
    private void setFootPopupWindow() {
        FootPopupAdapter adapter = new FootPopupAdapter();
        mPopup = new ListPopupWindow(getContext(), null, 0,
                R.style.OsFootOptPopupEdgeStyle);
        mPopup.setAdapter(adapter);
        // Content width is the widest popup row, capped at half the screen width; for example, on
        // a 1080px screen the cap is 540px.
        final int contentWidth = measureMaxWidth(adapter, mScreenWidth / 2);
        mPopup.setContentWidth(contentWidth);
        mPopup.setModal(true);
        mPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Called after every dismiss, including the one after a row click, so More loses
                // its selected state.
                mMoreView.setSelected(false);
            }
        });

        mPopup.setAnchorView(mContainer);
        mPopup.setDropDownGravity(Gravity.END);
        // In landscape from API 29, a posted Runnable shifts the popup left by the right cutout
        // safe inset, and is skipped when no display or cutout is available.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            post(new Runnable() {
                @Override
                public void run() {
                    final Display display = FootOperationBar.this.getDisplay();
                    if (null != display && null != display.getCutout()) {
                        mPopup.setHorizontalOffset(-display.getCutout().getSafeInsetRight());
                    }
                }
            });
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            final boolean isWaterfallScreen = Utils.isWaterfallScreen(mContext);
            if (isWaterfallScreen) {
                Drawable popupBackground;
                int offsetWidth;
                int rotation = mContext.getDisplay().getRotation();
                switch (rotation) {
                    case Surface.ROTATION_90:
                        popupBackground = ContextCompat.getDrawable(mContext, R.drawable.os_foot_opt_popup_background_curse_90);
                        offsetWidth = mContext.getResources().getDimensionPixelSize(R.dimen.os_curse_offset_land);
                        break;
                    case Surface.ROTATION_270:
                        popupBackground = ContextCompat.getDrawable(mContext, R.drawable.os_foot_opt_popup_background_curse_270);
                        offsetWidth = mContext.getResources().getDimensionPixelSize(R.dimen.os_curse_offset_land);
                        break;
                    case Surface.ROTATION_0:
                    case Surface.ROTATION_180:
                    default:
                        popupBackground = ContextCompat.getDrawable(mContext, R.drawable.os_foot_opt_popup_background_curse_0_180);
                        offsetWidth = mContext.getResources().getDimensionPixelSize(R.dimen.os_curse_offset_portrait);
                }
                // On a waterfall screen, the curve offset is added after the cap, so the final
                // width may exceed half the screen.
                mPopup.setContentWidth(contentWidth + offsetWidth);
                mPopup.setBackgroundDrawable(popupBackground);
            }
        }
    }

    /**
     * Measures each row with unspecified specs, reusing one view per view type. It returns the cap
     * as soon as any row reaches it: with widths 200 and 600 and a cap of 540, it returns 540 at
     * the second row. An empty adapter gives 0.
     */
    private int measureMaxWidth(ListAdapter adapter, int maxAllowedWidth) {
        int maxWidth = 0;
        View itemView = null;
        int itemType = 0;

        final int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        final int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        final int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            final int positionType = adapter.getItemViewType(i);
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
     * make a animator
     */
    private void openAnimator() {
        ObjectAnimator oa;
        // Fades alpha from 0 to 1 over ANIM_TIME with a cubic ease.
        oa = ObjectAnimator.ofFloat(this, "alpha", 0f, 1f);
        oa.setInterpolator(new EaseCubicInterpolator(0.33f, 0, 0.66f, 1));
        oa.setDuration(ANIM_TIME);
        oa.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // The bar is made visible when the fade starts, and the pre-draw listener is
                // queued again for the next frame.
                setVisibility(View.VISIBLE);
                getViewTreeObserver().addOnPreDrawListener(mMyOnPreDrawListener);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Clearing mAnim only at the end keeps open and close blocked for the whole fade.
                mAnim = false;
            }
        });
        oa.start();
    }

    private void closeAnimator() {
        ObjectAnimator oa;
        oa = ObjectAnimator.ofFloat(this, "alpha", 1f, 0f);
        oa.setInterpolator(new EaseCubicInterpolator(0.33f, 0, 0.66f, 1));
        oa.setDuration(ANIM_TIME);
        oa.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The bar is hidden only after the fade finishes. More is enabled again, and a
                // pre-draw listener still queued by an earlier open is removed.
                setVisibility(View.GONE);
                mAnim = false;
                if (mMoreView != null) {
                    mMoreView.setEnabled(true);
                }
                getViewTreeObserver().removeOnPreDrawListener(mMyOnPreDrawListener);
            }
        });
        oa.start();
    }

    public void openFootOperationBar() {
        // Ignored while a fade runs or when the bar is already shown.
        if (mAnim || mShow) {
            return;
        }
        mAnim = true;
        mShow = true;
        openAnimator();
    }

    public void closeFootOperationBar() {
        if (mAnim || !mShow) {
            return;
        }
        // The popup is closed and More disabled before the fade, so the overflow cannot reopen
        // while the bar fades out.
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

    public void toggleFootOperationBar() {
        // Decides by the target state in mShow; while a fade runs, either direction is ignored
        // because of mAnim.
        if (mShow) {
            closeFootOperationBar();
        } else {
            openFootOperationBar();
        }
    }

    public void initShow(boolean initShow) {
        // Takes effect only when the pre-draw listener next runs, such as before the first draw.
        mInitShow = initShow;
    }

    public int getItemCount() {
        // When the popup exists, the child count includes More, so 1 is subtracted. For example, 4
        // tabs plus More plus 3 popup titles gives 5 + 3 - 1 = 7.
        return mPopupItems.size() > 0
                ? (mContainer.getChildCount() + mPopupItems.size() - 1)
                : mContainer.getChildCount();
    }

    public void updateFootBarView() {
        mScreenWidth = getResources().getDisplayMetrics().widthPixels;
        // The item count, as setMenu and changeItems pass it: popup items count, More does not.
        setContainerWidth(getItemCount());
        if (mPopup != null && mPopup.isShowing()) {
            mPopup.dismiss();
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateFootBarView();
        // The orientation is recorded on every call, so a rotation while hidden is not missed by
        // the next one. Nothing beyond the width update is done while the bar is hidden. An
        // orientation change while shown queues the pre-draw step again for the new layout.
        int orientation = getResources().getConfiguration().orientation;
        boolean isNeedChangeVisibility = mOrientation != orientation;
        mOrientation = orientation;
        if (!mShow) {
            return;
        }
        if (isNeedChangeVisibility) {
            getViewTreeObserver().addOnPreDrawListener(mMyOnPreDrawListener);
        }
    }

    public void setOnFootOptBarClickListener(OnFootOptBarClickListener onItemClickListener) {
        // Needed for selection changes too, since tab clicks change selection only when a listener
        // is set.
        mItemClickListener = onItemClickListener;
    }

    public void setFootOptBarTextColor(@ColorInt int color) {
        // Affects tabs built later and tabs recolored by a selection change; current titles keep
        // their color until then.
        mTextColor = color;
    }

    public void setFootOptBarClickTextColor(@ColorInt int color) {
        mClickTextColor = color;
    }

    /**
     * Reads mPopupItems and mMenuEnables each time it binds a row, so it shows their current
     * values.
     */
    private class FootPopupAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mPopupItems.size();
        }

        @Override
        public Object getItem(int position) {
            return mPopupItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(
                        R.layout.os_foot_opt_bar_popup_item, parent, false);
                holder = new ViewHolder();
                holder.title = convertView.findViewById(R.id.os_foot_opt_bar_popup_item_text);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.title.setText(mPopupItems.get(position));
            // Row enablement comes from mMenuEnables at the same row position.
            viewEnable(convertView, mMenuEnables[position]);

            // Maps the row back to its flat item index; for example, row 0 with 4 visible tabs
            // reports 4.
            final int index = position + mVisibleTabCount;
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mItemClickListener != null) {
                        mItemClickListener.onItemClick(index);
                    }
                    // Dismisses after every row click, even with no listener set.
                    mPopup.dismiss();
                }
            });
            return convertView;
        }

        private class ViewHolder {
            private TextView title;
        }
    }

    public interface OnFootOptBarClickListener {
        void onItemClick(int position);
    }


    /***************************** 毛玻璃**************************/

    private DynamicBlur mBlur;                                          //模糊工具类
    private ViewTreeObserver.OnDrawListener mOnDrawListener;            //模糊的监听者，主要是监听原图的Draw
    private View mBlurredView;                                          //模糊的原图View，即参与绘制的给需要被模糊化的那个View

    /**
     * 设置blur透明度
     *
     * @param alpha 0 - 255
     */
    public void setBlurAlp(@IntRange(from = 0, to = 255) int alpha) {
        // Values outside 0 to 255 are ignored; 128 gives about 0.502.
        if (alpha < 0 || alpha > 255) {
            return;
        }
        mBlurAlp = 1f * alpha / 255;
    }

    /**
     * 动态模糊效果，当前为空实现
     */
    public void toggleDynamicBlur(final View blurredView) {
    }

    /**
     * 背景颜色与Blur混合，并设置给Container
     */
    private void setContainerBgColor() {
        // The top color keeps the RGB of mBgColor with its alpha scaled by mBlurAlp. For example,
        // alpha 255 with 0.9 gives 229.
        final int alpha = Color.alpha(mBgColor);
        final int newColor = Color.argb((int) (mBlurAlp * alpha),
                Color.red(mBgColor),
                Color.green(mBgColor),
                Color.blue(mBgColor));
        ShapeDrawable bgBlur  =  new ShapeDrawable();
        final Paint  paint   =  bgBlur.getPaint();
        // The posted Runnable reads the measured height when it runs and draws a vertical gradient
        // from that color down to mBgColor on the container, not the bar.
        post(new Runnable() {
            @Override
            public void run() {
                paint.setShader(
                        new LinearGradient(0,0,0,getMeasuredHeight(),newColor,mBgColor,
                                Shader.TileMode.CLAMP));
                mContainer.setBackground(bgBlur);
            }
        });
    }

    /**
     * 关闭模糊效果，当前为空实现
     */
    public void closeDynamicBlur() {
    }

    /**
     * 关闭模糊效果并恢复背景，当前为空实现
     */
    public void closeDynamicBlurWithRestoreBackground() {
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        closeDynamicBlur();
    }

    /***************************** end **************************/

    @Retention(RetentionPolicy.SOURCE)
    public @interface RedPointType{}

    //-----------------------------------红点相关---------------------------------------

    /**
     * 红点消失的动画
     * */
    private void redPointHideAnim(final View badgeView) {
        // Only a visible badge is animated; a hidden one is left as it is.
        if (badgeView.getVisibility() != View.VISIBLE) {
            return;
        }
        badgeView.animate()
                .alpha(0)
                .scaleX(0.5f)
                .scaleY(0.5f)
                .setInterpolator(new EaseCubicInterpolator(0.4f,0,1,1))
                .setDuration(ANIM_TIME)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // After the fade to zero alpha and half scale, the badge is hidden and
                        // reset to full size and opacity, so the next show starts in its normal
                        // state.
                        badgeView.setVisibility(View.GONE);
                        //还原状态
                        badgeView.setScaleX(1.0f);
                        badgeView.setScaleY(1.0f);
                        badgeView.setAlpha(1.0f);
                    }
                })
                .start();
    }

    /**
     * 获得某个item的BadgeView
     *
     * @param pos item的位置
     * @return BadgeView
     */
    @Nullable
    public BadgeView getItemRedPoint(int pos) {
        // Red points exist only outside action-bar mode and for positions inside mFootItemViews.
        if (mFootItemViews == null || isFootActionBar) {
            return null;
        }
        int itemSize = mFootItemViews.size();
        if (pos < 0 || pos > itemSize - 1) {
            return null;
        }
        BadgeView badgeView = null;
        TextView text = mFootItemViews.get(pos).findViewById(R.id.os_foot_opt_bar_item_text);
        // The ViewStub is inflated on the first request, and the badge is cached on the title's
        // tag, since later lookups go through that tag.
        if (text.getTag() == null) {
            ViewStub which = mFootItemViews.get(pos).findViewById(R.id.os_stub_fpb_red_point);
            badgeView = (BadgeView) which.inflate();
            //保存已经inflate的BadgeView
            text.setTag(badgeView);
        } else {
            // A tag that is not a BadgeView yields null.
            Object textTag = text.getTag();
            if (textTag instanceof BadgeView) {
                badgeView = (BadgeView) textTag;
            }
        }
        return badgeView;
    }

    /**
     * 设置某个item的红点状态
     *  @param pos          item的位置
     * @param isVisible    是否显示
     * @param redPointType 红点类型
     * @param num          红点数字
     */
    public void setItemRedPointState(int pos, boolean isVisible, @RedPointType int redPointType, int num) {
        BadgeView badgeView = getItemRedPoint(pos);
        if (badgeView == null) {
            return;
        }
        // The type is changed only when it differs from the current one.
        if (badgeView.getRedPointType() != redPointType) {
            badgeView.setRedPointType(redPointType);
        }
        // The badge is shown only if isVisible is true and num is above 0; otherwise it is hidden
        // at once, without the hide animation.
        badgeView.setVisibility(num > 0 && isVisible ? View.VISIBLE : View.GONE);
        if (badgeView.getVisibility() == View.VISIBLE) {
            badgeView.setNum(num);
        }
    }

    /**
     * 更新数字
     *
     * @param pos item的位置
     * @param num 红点数字
     */
    public void updateItemRedPointNum(int pos, int num) {
        BadgeView badgeView = getItemRedPoint(pos);
        if (badgeView == null) {
            return;
        }
        // A count of zero or less runs the hide animation; a positive count shows the badge if
        // needed and updates the number.
        if (num <= 0) {
            redPointHideAnim(badgeView);
        } else {
            if (badgeView.getVisibility() != View.VISIBLE) {
                badgeView.setVisibility(View.VISIBLE);
            }
            badgeView.setNum(num);
        }
    }

    /**
     * 某个item的BadgeView当前是否是显示状态
     *
     * @param pos item的位置
     * @return 是否显示
     */
    public boolean hasItemRedPoint(int pos) {
        if (mFootItemViews == null || isFootActionBar) {
            return false;
        }
        int itemSize = mFootItemViews.size();
        if (pos < 0 || pos > itemSize - 1) {
            return false;
        }
        // Looks only at the cached tag, so this never inflates a badge.
        TextView text = mFootItemViews.get(pos).findViewById(R.id.os_foot_opt_bar_item_text);
        Object textTag = text.getTag();
        if (textTag instanceof BadgeView) {
            BadgeView badgeView = (BadgeView) textTag;
            return badgeView.getVisibility() == View.VISIBLE;
        }
        return false;
    }


    private void expendTabTouchDelegate(View container, View parentView, boolean isParentExpend) {
        // Posted so both hit rects are read after layout. A view holds one TouchDelegate, so each
        // call replaces the previous one.
        parentView.post(new Runnable() {
            @Override
            public void run() {
                Rect bounds = new Rect();
                container.getHitRect(bounds);

                Rect parentBounds = new Rect();
                parentView.getHitRect(parentBounds);

                // The touch area always covers the tab's full height.
                bounds.top = 0;
                bounds.bottom = parentBounds.height();

                if (isParentExpend) {
                    // Whole-tab mode spans from the inset to the width minus the inset; for
                    // example, a 200px tab at density 3 gives 36 to 164.
                    bounds.left = mTabParentHitDelegateInsert;
                    bounds.right = parentBounds.width() - mTabParentHitDelegateInsert;
                } else {
                    // The default mode widens the clickable area by 6dp on each side and keeps
                    // that rect in the tag for restoreTabTouchDelegate; for example, 60 to 140 at
                    // density 3 becomes 42 to 158.
                    bounds.left -= mTabHitDelegateExpend;
                    bounds.right += mTabHitDelegateExpend;
                    container.setTag(bounds);
                }

                parentView.setTouchDelegate(new TouchDelegate(bounds, container));
            }
        });
    }

    /** 扩大 Foot OP Bar 中 item 的 touch 层级 */
    public void expendTabTouchDelegate() {
        // Leaves the stored tags untouched, so a later restore returns to the default widened
        // rects.
        for (View parentView : mFootItemViews) {
            View container = parentView.findViewById(R.id.os_fob_layout);
            expendTabTouchDelegate(container, parentView, true);
        }
    }

    /** 还原 Foot OP Bar 中 item 的 touch 层级 */
    public void restoreTabTouchDelegate() {
        for (View parentView : mFootItemViews) {
            View container = parentView.findViewById(R.id.os_fob_layout);
            Object tag = container.getTag();
            // Only tabs whose default delegate has already run have a Rect tag; the others are
            // skipped.
            if (tag instanceof Rect) {
                Rect rect = (Rect) tag;
                parentView.setTouchDelegate(new TouchDelegate(rect, container));
            }
        }
    }
}
