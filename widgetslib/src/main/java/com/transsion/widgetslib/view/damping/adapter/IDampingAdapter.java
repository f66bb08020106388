/*
 * Contract for an adapter that supplies header rows to an OSRefreshRecyclerView: it is given that
 * view, reports how many leading positions are headers, and builds header holders from a layout
 * id.
 */
package com.transsion.widgetslib.view.damping.adapter;

import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.transsion.widgetslib.view.damping.OSRefreshRecyclerView;

public interface IDampingAdapter {

    /**
     * Fixed view-type codes for header, content and footer rows.
     */
    int VIEW_TYPE_HEADER = 145;

    int VIEW_TYPE_CONTENT = 146;

    int VIEW_TYPE_FOOTER = 147;

    void setRecyclerView(OSRefreshRecyclerView osRecyclerView);

    @LayoutRes
    int getHeaderLayoutId();

    int getHeaderCount();

    boolean isHeaderPosition(int position);

    RecyclerView.ViewHolder getHeaderHolder(@NonNull ViewGroup parent);

}
