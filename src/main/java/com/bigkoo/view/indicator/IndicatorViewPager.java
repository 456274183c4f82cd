/*
 * Links a ScrollIndicatorView tab strip and a ViewPager in both directions. The page change
 * listener added in the constructor moves the slider during scrolls and marks the selected tab. A
 * shared click listener turns a tab's child index into a page change. setAdapter gives the pager
 * the adapter's inner FragmentStatePagerAdapter, links the adapter back to this object, and builds
 * the tabs, so later notifyDataSetChanged calls refresh pages and tabs together.
 */
package com.bigkoo.view.indicator;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

/**
 * 把 tab 条 {@link ScrollIndicatorView} 和 ViewPager 连起来：点 tab 翻页，翻页选中 tab。
 */
public class IndicatorViewPager {

	private final ScrollIndicatorView indicator;
	private final ViewPager viewPager;
	private IndicatorFragmentPagerAdapter adapter;
	private OnIndicatorPageChangeListener listener;
	private int currentItem;

	public IndicatorViewPager(ScrollIndicatorView indicator, ViewPager viewPager) {
		this.indicator = indicator;
		this.viewPager = viewPager;
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				IndicatorViewPager.this.indicator.onPageScrolled(position, positionOffset);
			}

			@Override
			public void onPageSelected(int position) {
				// The previous page is tracked here so the listener receives both the old and the
				// new index.
				int preItem = currentItem;
				currentItem = position;
				IndicatorViewPager.this.indicator.setCurrentItem(position);
				if (listener != null) {
					listener.onIndicatorPageChange(preItem, position);
				}
			}
		});
	}

	public void setAdapter(IndicatorFragmentPagerAdapter adapter) {
		this.adapter = adapter;
		// This back reference lets the adapter's notifyDataSetChanged rebuild these tabs; an
		// adapter that is never passed here refreshes only its pages.
		adapter.host = this;
		viewPager.setAdapter(adapter.pagerAdapter);
		currentItem = viewPager.getCurrentItem();
		refreshTabs();
		// Places the slider under the current page right away, instead of waiting for the first
		// scroll event.
		indicator.onPageScrolled(currentItem, 0);
	}

	public void setOnIndicatorPageChangeListener(OnIndicatorPageChangeListener listener) {
		this.listener = listener;
	}

	/** 按 adapter 重建/刷新 tab，已有的 tab View 交给 getViewForTab 复用 */
	private void refreshTabs() {
		int count = adapter.getCount();
		for (int i = 0; i < count; i++) {
			View old = i < indicator.getChildCount() ? indicator.getChildAt(i) : null;
			View tab = adapter.getViewForTab(i, old, indicator);
			// A tab is replaced only when the adapter returns a different view, so a convertView
			// updated in place stays as the existing child.
			if (tab != old) {
				indicator.setTab(i, tab);
			}
			tab.setOnClickListener(tabClickListener);
		}
		// Drops tabs beyond the new count; for example, going from 5 tabs to 3 removes children 3
		// and 4.
		if (indicator.getChildCount() > count) {
			indicator.removeViews(count, indicator.getChildCount() - count);
		}
		indicator.setCurrentItem(viewPager.getCurrentItem());
	}

	private final View.OnClickListener tabClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Relies on tab i being child i of the strip, which refreshTabs maintains by placing
			// each tab at its own index.
			viewPager.setCurrentItem(indicator.indexOfChild(v));
		}
	};

	/**
	 * 页面 + tab 的适配器。页面由 FragmentStatePagerAdapter 管理，getItemPosition 返回
	 * POSITION_NONE 时 notifyDataSetChanged 会用 getFragmentForPage 重新创建页面。
	 */
	public static abstract class IndicatorFragmentPagerAdapter {

		private IndicatorViewPager host;
		private final PagerAdapter pagerAdapter;

		public IndicatorFragmentPagerAdapter(FragmentManager fragmentManager) {
			pagerAdapter = new FragmentStatePagerAdapter(fragmentManager) {
				@Override
				public int getCount() {
					return IndicatorFragmentPagerAdapter.this.getCount();
				}

				@Override
				public Fragment getItem(int position) {
					return getFragmentForPage(position);
				}

				@Override
				public int getItemPosition(Object object) {
					return IndicatorFragmentPagerAdapter.this.getItemPosition(object);
				}
			};
		}

		public abstract int getCount();

		public abstract View getViewForTab(int position, View convertView, ViewGroup container);

		public abstract Fragment getFragmentForPage(int position);

		/**
		 * The default UNCHANGED means notifyDataSetChanged keeps every existing page fragment as
		 * it is.
		 */
		public int getItemPosition(Object object) {
			return PagerAdapter.POSITION_UNCHANGED;
		}

		/** 刷新页面和 tab */
		public void notifyDataSetChanged() {
			// Pages are refreshed before tabs, so refreshTabs then reads the pager's updated
			// current item for the selection.
			pagerAdapter.notifyDataSetChanged();
			if (host != null) {
				host.refreshTabs();
			}
		}
	}

	public interface OnIndicatorPageChangeListener {
		void onIndicatorPageChange(int preItem, int currentItem);
	}
}
