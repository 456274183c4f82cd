/*
 * Supplies the two tabs of the search pager. Each tab view shows a title from TABS, and each page
 * is a new fragment: user search for position 0 and tag search for any other position. getCount
 * returns TABS.length, so adding a tab needs both a title here and a branch in getFragmentForPage.
 */
package com.bigkoo.daoba.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bigkoo.daoba.R;
import com.bigkoo.daoba.fragment.SearchTagFragment;
import com.bigkoo.daoba.fragment.SearchUserFragment;
import com.bigkoo.view.indicator.IndicatorViewPager;

/**
 * 搜索页 Tab 的适配器：0 用户，1 标签
 */
public class SearchAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {

	private static final String[] TABS = { "用户", "标签" };
	private Context context;

	public SearchAdapter(Context context, FragmentManager fragmentManager) {
		super(fragmentManager);
		this.context = context;
	}

	@Override
	public int getCount() {
		return TABS.length;
	}

	@Override
	public View getViewForTab(int position, View convertView, ViewGroup container) {
		// Inflates view_search_tab only when no view is offered for reuse; a reused view just gets
		// its title replaced.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.view_search_tab, container, false);
		}
		TextView textView = (TextView) convertView.findViewById(R.id.tvTitle);
		textView.setText(TABS[position]);

		return convertView;
	}

	@Override
	public Fragment getFragmentForPage(int position) {
		// Creates a new fragment on every call. With two tabs, position 1 is the only other value,
		// and it maps to tag search.
		return position == 0 ? new SearchUserFragment() : new SearchTagFragment();
	}
}
