package com.obvalin.listener;

/**
 * Paging callback, passed the count already loaded.
 */
public interface OnLoadMoreListener {
     /**
        * @param lastCount last count of task.
 */
	public void onLoadMore(int lastCount);
}
