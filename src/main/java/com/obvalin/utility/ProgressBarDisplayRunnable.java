package com.obvalin.utility;

import android.support.v7.widget.RecyclerView;

/**
 * Tells a paged list's adapter that its progress footer was added or removed. The position is
 * the list size after the change: an added footer sits at position - 1, a removed one was at
 * position.
 */
public class ProgressBarDisplayRunnable implements Runnable {

    private final RecyclerView.Adapter adapter;
    private boolean insert;
    private int position;

    public ProgressBarDisplayRunnable(RecyclerView.Adapter adapter) {
        this.adapter = adapter;
    }

    public void setInsert(boolean insert) {
        this.insert = insert;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public void run() {
        if (insert) {
            adapter.notifyItemInserted(position - 1);
        } else {
            adapter.notifyItemRemoved(position);
        }
    }
}
