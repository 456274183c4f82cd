/*
 * Feeds a pinned-section list of tag search results. Rows up to SearchTagItem.historyNum are drawn
 * as history entries and later rows as recommendations. Every getView call creates a new holder
 * and view instead of using converView, and fills a fresh history or recommend item from the
 * SearchTagItem at that position. Type 0 marks a section title and is the view type the list pins.
 * getItemViewType returns the item's type as it is, so every item's type must be 0 or 1 to fit the
 * two declared view types.
 */
package com.bigkoo.daoba.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bigkoo.daoba.R;
import com.bigkoo.daoba.holder.TagHistoryHolder;
import com.bigkoo.daoba.holder.TagRecommandHolder;
import com.bigkoo.daoba.model.SearchTagItem;
import com.bigkoo.daoba.model.TagHistoryItem;
import com.bigkoo.daoba.model.TagRecommendItem;
import com.bigkoo.ui.pinnedsection.PinnedSectionListView;

import java.util.ArrayList;

/**
 * 标签搜索结果适配器
 */
public class SearchTagAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {

    private ArrayList<SearchTagItem> list;
    private Context context;
    private View.OnClickListener listener;


    public ArrayList<SearchTagItem> getList() {
        return list;
    }

    /**
     * A null list is replaced by an empty one, so getCount and getItem never work on null.
     */
    public void setList(ArrayList<SearchTagItem> list) {

        if (list != null) {
            this.list = list;
        } else {
            this.list = new ArrayList<SearchTagItem>();
        }

    }

    public SearchTagAdapter(Context context, ArrayList<SearchTagItem> list,View.OnClickListener listener) {
        this.setList(list);
        this.context = context;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public SearchTagItem getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View converView, ViewGroup viewGrop) {

        SearchTagItem searchItem = getItem(position);
        View view;
        // The bound is inclusive: with historyNum 3, positions 0 to 3 use the history holder and
        // positions 4 and up use the recommend holder.
        if (position <= SearchTagItem.historyNum) {
            TagHistoryItem historyItem = new TagHistoryItem();

            // The click listener given to the constructor goes only to history holders; recommend
            // holders are built without one.
            TagHistoryHolder holder = new TagHistoryHolder(listener);
            view = holder.createView(context);

            // 类型 0 为标题项
            if (searchItem.getType() == 0) {
                // Title rows then go on to receive the icon, content and clean button set below,
                // just as ordinary history rows do.
                holder.UpdateTitle(context);
            }

            // The clock icon is decoded from resources on every call, which happens once for each
            // row drawn.
            Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_clock_dark);
            historyItem.setIcon(icon);
            historyItem.setContent(searchItem.getContent());
            historyItem.setButton(R.drawable.search_clean_selector);

            holder.UpdateUI(context, position, historyItem);

        } else {
            TagRecommendItem recommendItem = new TagRecommendItem();

            TagRecommandHolder holder = new TagRecommandHolder();
            view = holder.createView(context);

            if (searchItem.getType() == 0) {
                holder.UpdateTitle(context);
            }

            Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_tag_dark);
            recommendItem.setIcon(icon);
            recommendItem.setContent(searchItem.getContent());
            recommendItem.setDesc(searchItem.getDesc());

            holder.UpdateUI(context, position, recommendItem);

        }

        return view;
    }

    @Override
    public boolean isItemViewTypePinned(int viewType) {
        return viewType == 0;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // ListView expects each view type to be between 0 and getViewTypeCount() - 1, so any other
        // type value breaks its view recycling.
        return getItem(position).getType();
    }

}
