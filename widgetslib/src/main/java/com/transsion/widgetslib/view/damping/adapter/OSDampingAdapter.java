/*
 * Base RecyclerView adapter that treats the first mHeaderCount positions as headers, one by
 * default. Subclasses supply the content rows. Header holders are inflated from the header layout
 * and, once setRecyclerView has been called, sized to the view's minimum header height and handed
 * back to it.
 */
package com.transsion.widgetslib.view.damping.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.transsion.widgetslib.R;
import com.transsion.widgetslib.view.damping.OSRefreshRecyclerView;

public abstract class OSDampingAdapter<VH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<VH> implements IDampingAdapter {

    private int mHeaderCount = 1;

    private OSRefreshRecyclerView mRecyclerView;

    @Override
    public void setRecyclerView(OSRefreshRecyclerView osRecyclerView) {
        mRecyclerView = osRecyclerView;
    }

    @LayoutRes
    @Override
    public int getHeaderLayoutId() {
        return R.layout.os_damping_layout_title;
    }

    public void setHeaderCount(int headerCount) {
        mHeaderCount = headerCount;
    }

    @Override
    public int getHeaderCount() {
        return mHeaderCount;
    }

    @Override
    public boolean isHeaderPosition(int position) {
        // With the default count of 1, only position 0 is a header, and a count of 0 makes no
        // position a header.
        return position < mHeaderCount;
    }

    @Override
    public RecyclerView.ViewHolder getHeaderHolder(@NonNull ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(getHeaderLayoutId(), parent, false);
        // Without a recycler view, the header keeps the layout's own height and nothing is
        // notified.
        if (mRecyclerView != null) {
            // Header starts at the recycler view's minimum header height
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            lp.height = mRecyclerView.getLayoutHeaderMinHeight();
            view.setLayoutParams(lp);
            // Runs after the height is set, so the recycler view receives the header already at
            // its minimum height.
            mRecyclerView.onFinishHeaderInflate(view);
        }
        return new HeaderHolder(view);
    }

    public static final class HeaderHolder extends RecyclerView.ViewHolder {

        public HeaderHolder(@NonNull View itemView) {
            super(itemView);
        }

    }

}
