package com.chad.library.adapter.base;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Stand-in for BaseRecyclerViewAdapterHelper's BaseViewHolder (the library is not served): the
 * view holder of a row.
 */
public class BaseViewHolder extends RecyclerView.ViewHolder {

    public BaseViewHolder(View view) {
        super(view);
    }
}
