/*
 * A standalone header that inflates the same title layout as OSDampingLayout and exposes its text
 * and loading view. Its height is decided from outside: setFixedHeight stores a pixel value and
 * requests a layout, and onMeasure then forces that height, keeping the width the frame measured.
 */
package com.transsion.widgetslib.view.damping;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.transsion.widgetslib.R;
import com.transsion.widgetslib.view.LoadingView;

public class OSRefreshHeader extends FrameLayout {
    /**
     * Starts at 1 pixel, so the header takes almost no room until setFixedHeight is called.
     */
    private int mFixedHeight = 1;
    private boolean mIsSettingFixedHeight = true;
    private TextView mViewTitle;
    private LoadingView mLoadingView;


    public OSRefreshHeader(Context context) {
        super(context);
        init();
    }

    public OSRefreshHeader(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public OSRefreshHeader(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setClickable(false);
        inflate(getContext(), R.layout.os_damping_layout_title, this);
        mLoadingView = findViewById(R.id.loading_view);
        mViewTitle = findViewById(R.id.damping_text_loading);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The measured height is always mFixedHeight, whatever the children asked for. The width
        // is the one the frame measured.
        setMeasuredDimension(getMeasuredWidth(), mFixedHeight);
        mIsSettingFixedHeight = false;
    }

    public void setFixedHeight(int height) {
        mFixedHeight = height;
        mIsSettingFixedHeight = true;
        // requestLayout makes onMeasure run again, so the new height is applied in the next layout
        // pass.
        requestLayout();
    }

    public int getFixedHeight() {
        return mFixedHeight;
    }

    public TextView getViewTitle() {
        return mViewTitle;
    }

    public LoadingView getLoadingView() {
        return mLoadingView;
    }
}
