/*
 * Callback with no arguments asking its implementer to load more items.
 */
package com.bigkoo.daoba.listener;

/**加载更多*/
public interface OnLoadMoreListener {
	public void onLoadMore();
}
