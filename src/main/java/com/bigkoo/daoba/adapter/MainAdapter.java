/*
 * Supplies the three pages of the home screen's indicator pager. Each tab gets a view inflated
 * from a shared tab layout, with its title taken by position from a string array and its dot
 * hidden. Each page gets a newly built fragment chosen by position. The pager learns the page
 * count from getCount and then asks getViewForTab and getFragmentForPage for positions 0 to 2, so
 * the string array must hold at least three entries. Returning POSITION_NONE marks every page as
 * changed when the data set is notified.
 */
package com.bigkoo.daoba.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bigkoo.daoba.R;
import com.bigkoo.daoba.fragment.FriendsFragment;
import com.bigkoo.daoba.fragment.HotFragment;
import com.bigkoo.daoba.fragment.LatestFragment;
import com.bigkoo.view.indicator.IndicatorViewPager;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 首页 Tab 的适配器
 */
public class MainAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter{

    private ArrayList<String> tabs;
    private LayoutInflater inflate;
    private Context context;

    public MainAdapter(Context context, FragmentManager fragmentManager) {
        super(fragmentManager);
        this.context = context;
    }

    @Override
    public int getCount() {
        // The fixed count of three matches the three cases in getFragmentForPage; raising it
        // without adding a case makes the extra page's fragment null.
        return 3;
    }

    @Override
    public View getViewForTab(int position, View convertView, ViewGroup container) {
        inflate = LayoutInflater.from(context);
        if (convertView == null) {
            convertView = inflate.inflate(R.layout.view_search_tab, container, false);
        }

        tabs = new ArrayList<>();
        tabs.addAll(Arrays.asList(context.getResources().getStringArray(R.array.main_tabs)));

        TextView textView = (TextView) convertView.findViewById(R.id.tvTitle);
        // The position indexes the resource array directly, so an array shorter than getCount
        // throws IndexOutOfBoundsException here.
        textView.setText(tabs.get(position));

        ImageView imageView = (ImageView)convertView.findViewById(R.id.ivPoint);
        imageView.setVisibility(View.GONE);

        return convertView;
    }

    @Override
    public Fragment getFragmentForPage(int position) {

        // Stays null for any position outside 0 to 2, a range that getCount keeps the pager
        // within.
        Fragment fragment = null;
        switch (position) {
            case 0:
                fragment = new HotFragment();
                break;
            case 1:
                fragment = new LatestFragment();
                break;
            case 2:
                fragment = new FriendsFragment();
                break;

        }

        return fragment;
    }

    @Override
    public int getItemPosition(Object object) {
        return PagerAdapter.POSITION_NONE;
    }

}
