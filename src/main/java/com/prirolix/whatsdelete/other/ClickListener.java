package com.prirolix.whatsdelete.other;

import android.view.View;

/**
 * Row taps of a RecyclerView, with the row's adapter position.
 */
public interface ClickListener {
    void onClick(View view, int position);

    void onLongClick(View view, int position);
}
