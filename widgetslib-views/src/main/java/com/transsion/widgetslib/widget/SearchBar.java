/*
 * A search bar that swaps a tappable placeholder text for an editable autocomplete field, and back
 * again. When search starts, a back button slides in while the field narrows and shifts sideways;
 * when search ends, these animations reverse. The constructor inflates the layout, binds the child
 * views and wires their listeners. It then registers a one-shot pre-draw listener that measures
 * the widths both animations read, so those widths stay zero until the first frame is drawn.
 * startSearch and endSearch flip mOnSearch, swap view visibility and notify the optional
 * OnStateChangeListener. A TextWatcher on the field shows or hides the clear button as text
 * changes.
 */
package com.transsion.widgetslib.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.annotation.CallSuper;

import com.transsion.widgetslib.R;
import com.transsion.widgetslib.widget.timepicker.wheel.EaseCubicInterpolator;

import java.util.List;

public class SearchBar extends FrameLayout {

    /**
     * Duration in milliseconds shared by the enter and exit animation sets.
     */
    private static final int ANIM_TIME = 250;
    /**
     * Given in dp; preDraw converts it to px and subtracts it from the back button width to get
     * the sideways shift.
     */
    private static final int LEFT_MARGIN = 16;
    private TextView mClickView;
    private AutoCompleteTextView mSearchView;
    private ImageView mBackView;
    private ImageView mSearchIcon;
    private OnStateChangeListener mStateChangeListener;
    private OnItemClickListener mItemClickListener;
    /**
     * Set by startSearch and cleared by endSearch; read only through isOnSearch.
     */
    private boolean mOnSearch;
    private ImageView mDeleteAll;

    /**
     * These three widths are written once in preDraw and read by both animations.
     */
    private int mFullWidth;
    private int mNarrowWidth;
    private int mMoveWidth;

    /**
     * Default watcher; setTextWatcher removes whatever this field holds before installing a
     * replacement.
     */
    private TextWatcher mTextWatcher = new SearchBarTextWatcher();
    /**
     * Raised only for the duration of setText's programmatic text change.
     */
    private boolean mCompleteInput;
    /**
     * Kept in a field so setBackClickListener can swap it; the default ends the search.
     */
    private OnClickListener mBackClickListener = new BackClickListener();

    public SearchBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating with this as root attaches the layout's children, which initView then looks
        // up; initView must run before initEvent, which uses those fields.
        LayoutInflater.from(context).inflate(R.layout.os_search_bar_layout, this);
        initView();
        initEvent();
        preDraw();
    }

    private void initView() {
        mClickView = findViewById(R.id.text_click);
        mSearchView = findViewById(R.id.text_search);
        mBackView = findViewById(R.id.img_btn_back);
        mSearchIcon = findViewById(R.id.img_search_icon);
        mDeleteAll = findViewById(R.id.img_delete_all);
    }

    private void initEvent() {
        mClickView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startSearch();
            }
        });

        mBackView.setOnClickListener(mBackClickListener);

        mSearchView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mItemClickListener != null) {
                    mItemClickListener.onItemClick(parent, view, position, id);
                }
            }
        });


        mDeleteAll.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing goes through setText(null), which fires the watcher's onTextChanged
                // with empty text and so hides this button.
                boolean isEmpty = TextUtils.isEmpty(mSearchView.getText());
                if (!isEmpty || mSearchView.length() > 0) {
                    mSearchView.setText(null);
                }
            }
        });
        mSearchView.addTextChangedListener(mTextWatcher);
    }

    /**
     * Replaces the default handler, so a custom listener does not end the search unless it calls
     * endSearch itself.
     */
    public void setBackClickListener(OnClickListener backClickListener) {
        mBackClickListener = backClickListener;
        mBackView.setOnClickListener(mBackClickListener);
    }

    /**
     * A null watcher is ignored. A replacement that does not extend SearchBarTextWatcher no longer
     * toggles the clear button.
     */
    public void setTextWatcher(TextWatcher textWatcher) {
        if (null == textWatcher) {
            return;
        }
        mSearchView.removeTextChangedListener(mTextWatcher);
        mTextWatcher = textWatcher;
        mSearchView.addTextChangedListener(mTextWatcher);
    }

    /**
     * Removes the given watcher only; mTextWatcher keeps its reference.
     */
    public void removeTextWatcher(TextWatcher textWatcher) {
        mSearchView.removeTextChangedListener(textWatcher);
    }

    private void preDraw() {
        getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Removing itself first makes the measuring run on the first frame only; returning
                // true lets that frame draw.
                getViewTreeObserver().removeOnPreDrawListener(this);
                // Hide the back button off to the side until search starts
                mBackView.offsetLeftAndRight(-mBackView.getMeasuredWidth());
                mBackView.setVisibility(GONE);

                // mFullWidth is the full bar width and mNarrowWidth the narrowed width once the
                // back button shows. For example, at density 1 with a 300 px bar and a 48 px back
                // button, mMoveWidth = 48 - 16 = 32 and mNarrowWidth = 268.
                mFullWidth = mClickView.getMeasuredWidth();
                int leftMargin = applyDp(LEFT_MARGIN);
                mMoveWidth = mBackView.getMeasuredWidth() - leftMargin;
                mNarrowWidth = mFullWidth - mMoveWidth;

                return true;
            }
        });
    }

    private void backEnterAnim() {
        boolean isRTL = getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        // The back button starts one width outside the leading edge, negative in LTR and positive
        // in RTL.
        int backMove = isRTL ? mBackView.getWidth() : -mBackView.getWidth();

        ObjectAnimator backAnimator = ObjectAnimator.ofFloat(mBackView, "translationX", backMove, 0);
        WidthWrapper wrapper = new WidthWrapper(mSearchView);
        // With the preDraw example, the field narrows from 300 to 268 while shifting by 32, so 32
        // + 268 keeps its far edge at 300.
        ObjectAnimator wrapperAnimator = ObjectAnimator.ofInt(wrapper, "width", mFullWidth, mNarrowWidth);

        int moveWidth = isRTL ? -mMoveWidth : mMoveWidth;
        ObjectAnimator textMoveAnimator = ObjectAnimator.ofFloat(mSearchView, "translationX", 0, moveWidth);
        ObjectAnimator iconMoveAnimator = ObjectAnimator.ofFloat(mSearchIcon, "translationX", 0, moveWidth);

        AnimatorSet set = new AnimatorSet();
        set.setDuration(ANIM_TIME);
        // Cubic Bezier easing with control points (0.4, 0) and (0.2, 1), shared with the exit
        // animation.
        set.setInterpolator(new EaseCubicInterpolator(0.4f, 0f, 0.2f, 1f));
        set.playTogether(backAnimator, wrapperAnimator, textMoveAnimator, iconMoveAnimator);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Shown at the start so its slide-in is visible, but made clickable only once it
                // is in place; endSearch clears clickability before the exit animation.
                mBackView.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mBackView.setClickable(true);
            }
        });
        set.start();
    }

    /**
     * Reverses backEnterAnim, from mNarrowWidth back to mFullWidth and from the shift back to zero.
     */
    private void backExitAnim() {
        boolean isRTL = getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        int backMove = isRTL ? mBackView.getWidth() : -mBackView.getWidth();

        ObjectAnimator backAnimator = ObjectAnimator.ofFloat(mBackView, "translationX", 0, backMove);
        WidthWrapper wrapper = new WidthWrapper(mSearchView);
        ObjectAnimator wrapperAnimator = ObjectAnimator.ofInt(wrapper, "width", mNarrowWidth, mFullWidth);

        int moveWidth = isRTL ? -mMoveWidth : mMoveWidth;
        ObjectAnimator textMoveAnimator = ObjectAnimator.ofFloat(mSearchView, "translationX", moveWidth, 0);
        ObjectAnimator iconMoveAnimator = ObjectAnimator.ofFloat(mSearchIcon, "translationX", moveWidth, 0);

        AnimatorSet set = new AnimatorSet();
        set.setDuration(ANIM_TIME);
        set.setInterpolator(new EaseCubicInterpolator(0.4f, 0f, 0.2f, 1f));
        set.playTogether(backAnimator, wrapperAnimator, textMoveAnimator, iconMoveAnimator);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The keyboard is hidden as the exit begins, not after it.
                InputMethodManager mgr = getContext().getSystemService(InputMethodManager.class);
                if (mgr != null) {
                    mgr.hideSoftInputFromWindow(getWindowToken(), 0);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The views are swapped only after the field has widened back, so the field stays
                // visible during the animation.
                mBackView.setVisibility(GONE);
                mSearchView.setVisibility(GONE);
                mClickView.setVisibility(VISIBLE);

            }
        });
        set.start();
    }

    public void startSearch() {
        mOnSearch = true;
        // The placeholder is swapped for the field before the animation starts so the field is
        // seen narrowing.
        mClickView.setVisibility(GONE);
        mSearchView.setVisibility(VISIBLE);
        backEnterAnim();
        // Focus and the keyboard are requested at once, in parallel with the animation.
        showSoftInput();
        if (mStateChangeListener != null) {
            mStateChangeListener.onSearchStart();
        }
    }

    private void showSoftInput() {
        if (mSearchView != null) {
            mSearchView.requestFocus();

            InputMethodManager inputManager = getContext().getSystemService(InputMethodManager.class);
            if (inputManager != null) {
                inputManager.showSoftInput(mSearchView, 0);
            }
            // Syncs the clear button with any text already in the field, for example text placed
            // by setText before this call.
            if (!TextUtils.isEmpty(mSearchView.getText()) || mSearchView.getText().length() > 0) {
                mDeleteAll.setVisibility(VISIBLE);
            } else {
                mDeleteAll.setVisibility(GONE);
            }
        }
    }

    public void endSearch() {
        mOnSearch = false;
        mDeleteAll.setVisibility(GONE);
        // Clearing here fires the watcher, which hides the clear button again.
        mSearchView.setText(null);
        // Blocks further back taps while the exit animation runs; backEnterAnim restores
        // clickability.
        mBackView.setClickable(false);
        backExitAnim();
        if (mStateChangeListener != null) {
            mStateChangeListener.onSearchEnd();
        }
    }

    public boolean isOnSearch() {
        return mOnSearch;
    }

    public void setHint(CharSequence c) {
        mClickView.setText(c);
        mSearchView.setHint(c);
    }

    /**
     * Resolves the resource id to a string and sets it on both the placeholder and the field.
     */
    public void setHint(int id) {
        setHint(getResources().getString(id));
    }

    public void setSearchSource(Context context, List<String> data) {
        // Each suggestion row is inflated from the library item layout and written into its
        // search_item_text view; the field filters these rows as the user types.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, R.layout.os_search_source_item_layout,
                R.id.search_item_text, data);
        mSearchView.setAdapter(adapter);
    }

    /**
     * The Filterable bound matches what AutoCompleteTextView needs to filter suggestions.
     */
    public <T extends ListAdapter & Filterable> void setAdapter(T adapter) {
        mSearchView.setAdapter(adapter);
    }

    private int applyDp(int value) {
        // For example, 16 dp at density 2 gives 32 px; the cast truncates any fraction.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public void setOnStateChangeListener(OnStateChangeListener listener) {
        mStateChangeListener = listener;
    }

    public interface OnStateChangeListener {
        void onSearchStart();

        void onSearchEnd();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mItemClickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(AdapterView<?> parent, View view, int position, long id);
    }

    // Exposes a view's layout width as an animatable "width" property
    private class WidthWrapper {
        private View view;

        public WidthWrapper(View view) {
            this.view = view;
        }

        /**
         * ObjectAnimator finds getWidth and setWidth by the property name "width", and they act on
         * the layout-params width rather than the measured width.
         */
        public int getWidth() {
            return view.getLayoutParams().width;
        }

        public void setWidth(int width) {
            view.getLayoutParams().width = width;
            // Requesting layout on each frame makes the new width take effect as the animation
            // runs.
            view.requestLayout();
        }
    }

    /**
     * Any later text change recomputes this visibility in the watcher.
     */
    public void setDeleteButtonVisibility(int visibility) {
        mDeleteAll.setVisibility(visibility);
    }

    public class SearchBarTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int before, int count) {
            if (mCompleteInput) {
                return;
            }
        }

        @CallSuper
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Text changes never report a negative count, so visibility follows the trimmed text:
            // "  " hides the button and " a" shows it.
            if (count >= 0 && s.toString().trim().length() > 0) {
                mDeleteAll.setVisibility(VISIBLE);
            } else {
                mDeleteAll.setVisibility(GONE);
            }
            if (mCompleteInput) {
                return;
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (mCompleteInput) {
                return;
            }
        }
    }

    public class BackClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            endSearch();
        }
    }

    public void setText(CharSequence text, boolean submitSearch) {
        // The flag is raised only around this single setText call.
        mCompleteInput = true;
        mSearchView.setText(text);
        mCompleteInput = false;
        // With submitSearch true, the bar also enters search mode, and showSoftInput then shows
        // the clear button if text was set.
        if (submitSearch) {
            startSearch();
        }
    }


}
