/*
 * ListView that draws a copy of the current section header over its rows. Its own scroll listener,
 * installed in the constructor, first forwards events to any listener the app sets, then calls
 * updatePinned. updatePinned walks back from the first visible row to the nearest header, builds a
 * detached view for it, and computes an upward offset when the next header nears the top.
 * dispatchDraw then paints that view after the rows. A data observer registered on the adapter
 * drops the cached header whenever the data changes.
 */
package com.bigkoo.ui.pinnedsection;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 分组标题吸顶的 ListView：第一个可见行之上（含）最近的标题行一直画在顶部，下一个标题行到达时把它顶上去。
 */
public class PinnedSectionListView extends ListView {

	public interface PinnedSectionListAdapter extends ListAdapter {
		/** 该类型的行是否是要吸顶的标题 */
		boolean isItemViewTypePinned(int viewType);
	}

	private OnScrollListener delegate;
	/** 吸顶的标题 View（按位置缓存，数据变化后重建） */
	private View pinnedView;
	private int pinnedPosition = -1;
	private int pinnedOffset;

	private final DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			clearPinned();
		}

		@Override
		public void onInvalidated() {
			clearPinned();
		}
	};

	private final OnScrollListener scrollListener = new OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (delegate != null) {
				delegate.onScrollStateChanged(view, scrollState);
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			if (delegate != null) {
				delegate.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}
			updatePinned(firstVisibleItem, visibleItemCount);
		}
	};

	public PinnedSectionListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Registration goes through super because the override below only stores the app's
		// listener; without this call, pinning would never update.
		super.setOnScrollListener(scrollListener);
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		delegate = l;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		ListAdapter old = getAdapter();
		if (old != null) {
			old.unregisterDataSetObserver(dataObserver);
		}
		if (adapter != null) {
			adapter.registerDataSetObserver(dataObserver);
		}
		// The cached header was built from the old adapter's data, so it is discarded before the
		// new adapter is attached.
		clearPinned();
		super.setAdapter(adapter);
	}

	private void clearPinned() {
		pinnedView = null;
		pinnedPosition = -1;
	}

	private boolean isPinned(PinnedSectionListAdapter adapter, int position) {
		return adapter.isItemViewTypePinned(adapter.getItemViewType(position));
	}

	private void updatePinned(int first, int visibleCount) {
		if (!(getAdapter() instanceof PinnedSectionListAdapter) || visibleCount == 0) {
			clearPinned();
			return;
		}
		PinnedSectionListAdapter adapter = (PinnedSectionListAdapter) getAdapter();
		// Clamps to the last valid index so the adapter is never asked for the view type of a
		// position beyond getCount().
		int position = Math.min(first, adapter.getCount() - 1);
		while (position >= 0 && !isPinned(adapter, position)) {
			position--;
		}
		if (position < 0) {
			clearPinned();
			invalidate();
			return;
		}
		// A new header view is built only when the section changes or after clearPinned, not on
		// every scroll frame.
		if (position != pinnedPosition || pinnedView == null) {
			pinnedView = createPinnedView(adapter, position);
			pinnedPosition = position;
		}
		// 下一个可见的标题行把吸顶标题往上顶
		pinnedOffset = 0;
		for (int i = 1; i < visibleCount && first + i < adapter.getCount(); i++) {
			if (isPinned(adapter, first + i)) {
				int top = getChildAt(i).getTop() - getPaddingTop();
				// When the next header is closer to the top than the pinned header's height, the
				// pinned view is pushed up. A 40 px header with the next header at 25 px gives an
				// offset of -15; with the next header at 60 px the offset stays 0.
				pinnedOffset = Math.min(0, top - pinnedView.getHeight());
				break;
			}
		}
		invalidate();
	}

	private View createPinnedView(ListAdapter adapter, int position) {
		// Passing null as convertView produces a fresh view that stays outside the list's
		// recycling.
		View view = adapter.getView(position, null, this);
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		// Width is forced to the list's content width. Height uses the layout's fixed value when
		// one is given; otherwise the view measures itself unconstrained.
		int heightSpec = lp != null && lp.height > 0
				? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		return view;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (pinnedView != null) {
			canvas.save();
			canvas.translate(getPaddingLeft(), getPaddingTop() + pinnedOffset);
			canvas.clipRect(0, 0, pinnedView.getWidth(), pinnedView.getHeight());
			pinnedView.draw(canvas);
			canvas.restore();
		}
	}
}
