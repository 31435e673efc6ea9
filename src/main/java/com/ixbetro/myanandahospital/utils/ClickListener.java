package com.ixbetro.myanandahospital.utils;

import android.view.View;

/**
 * A tap or a long press on a RecyclerView row, with the row's position (RecyclerTouchListener).
 */
public interface ClickListener {
    void onClick(View view, int position);

    void onLongClick(View view, int position);
}
