/*
 * Builds a two-tab notification pager from one shared list of Notify items. Each tab view shows a
 * title from a string array and a dot whose visibility comes from a boolean in the "notify"
 * SharedPreferences file. getFragmentForPage splits the list by action type: types 3 and 4 go to
 * the second page and every other type goes to the first. Because the two tests are exact
 * opposites, each item appears on exactly one page. Returning POSITION_NONE marks pages as changed
 * on notify, so a rebuilt page filters the list's current contents again.
 */
package com.bigkoo.daoba.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bigkoo.daoba.R;
import com.bigkoo.daoba.fragment.MyNotifyFragment;
import com.bigkoo.daoba.model.Notify;
import com.bigkoo.daoba.util.Constant;
import com.bigkoo.view.indicator.IndicatorViewPager;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 通知页面
 */
public class NotifyAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter{

    private Context context;
    private ArrayList<String> tabs;
    private LayoutInflater inflate;
    /**
     * Kept by reference rather than copied, so items the caller adds later are included the next
     * time a page is built.
     */
    private ArrayList<Notify> notifyData;

    public NotifyAdapter(Context context,ArrayList<Notify> notifyData, FragmentManager fragmentManager) {
        super(fragmentManager);
        this.context = context;
        this.notifyData = notifyData;
     }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public View getViewForTab(int position, View convertView, ViewGroup container) {
        inflate = LayoutInflater.from(context);
        if (convertView == null) {
            convertView = inflate.inflate(R.layout.view_search_tab, container, false);
        }

        tabs = new ArrayList<>();
        tabs.addAll(Arrays.asList(context.getResources().getStringArray(R.array.notify_tabs)));

        TextView textView = (TextView) convertView.findViewById(R.id.tvTitle);
        textView.setText(tabs.get(position));

        ImageView imageView = (ImageView)convertView.findViewById(R.id.ivPoint);

        boolean hasNews = false;
        SharedPreferences sp = context.getSharedPreferences("notify", Context.MODE_PRIVATE);
        // Tab 0 reads the "news" flag and any other position reads "admire". A key that was never
        // written defaults to false, which hides the dot.
        if(position == 0){
            hasNews = sp.getBoolean("news",false);
        }else{
            hasNews = sp.getBoolean("admire",false);
        }

        if(hasNews){
            imageView.setVisibility(View.VISIBLE);
        }else{
            imageView.setVisibility(View.GONE);
        }



        return convertView;
    }

    @Override
    public Fragment getFragmentForPage(int position) {

        // Stays null for any position other than 0 or 1, a range that getCount keeps the pager
        // within.
        Fragment fragment = null;

        switch (position) {
            case 0:
                //消息
                ArrayList<Notify> newsData = new ArrayList<>();
                // Example: items with action types 1, 3, 2 and 4 give this page the items typed 1
                // and 2, and the second page the items typed 3 and 4.
                for(int i = 0; i < notifyData.size(); i++){
                    int actionType = notifyData.get(i).getActionType();
                    if(actionType!= 3 && actionType!= 4){
                        newsData.add(notifyData.get(i));
                    }
                }
                // The fragment gets a new filtered list, so adding to or removing from that list
                // does not change notifyData.
                fragment = new MyNotifyFragment(context,newsData, Constant.ACTION_MSG);
                break;
            case 1:
                //赞
                ArrayList<Notify> admireData = new ArrayList<>();
                for(int i = 0; i < notifyData.size(); i++){
                    int actionType = notifyData.get(i).getActionType();
                    if(actionType== 3 || actionType== 4){
                        admireData.add(notifyData.get(i));
                    }
                }
                fragment = new MyNotifyFragment(context,admireData, Constant.ACTION_ADMIRE);
                break;
        }

        return fragment;
    }

    @Override
    public int getItemPosition(Object object) {
        return PagerAdapter.POSITION_NONE;
    }

}
