/*
 * Feeds a pinned-section list of user search results, laid out like the tag search adapter. Rows
 * up to SearchUserItem.historyNum use a history holder wired to cleanListener, and later rows use
 * a recommend holder wired to actionListener. Type 0 rows are section titles that take their text
 * from the item's content and are pinned by the list. History titles still have their content and
 * clean button filled in, while recommend titles skip UpdateUI, so only non-title recommend rows
 * show user data. Each call creates a new holder and view.
 */
package com.bigkoo.daoba.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bigkoo.daoba.R;
import com.bigkoo.daoba.holder.UserHistoryHolder;
import com.bigkoo.daoba.holder.UserRecommandHolder;
import com.bigkoo.daoba.model.SearchUserItem;
import com.bigkoo.daoba.model.UserHistoryItem;
import com.bigkoo.ui.pinnedsection.PinnedSectionListView;

import java.util.ArrayList;

/**
 * 搜索好友适配器
 */
public class SearchUserAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {

    private ArrayList<SearchUserItem> list;
    private Context context;
    private View.OnClickListener cleanListener;
    private View.OnClickListener actionListener;

    public SearchUserAdapter(Context context, ArrayList<SearchUserItem> list,View.OnClickListener cleanListener,View.OnClickListener actionListener) {
        this.setList(list);
        this.context = context;
        this.cleanListener = cleanListener;
        this.actionListener = actionListener;
    }

    public ArrayList<SearchUserItem> getList() {
        return list;
    }

    /**
     * A null list is replaced by an empty one, so getCount and getItem never work on null.
     */
    public void setList(ArrayList<SearchUserItem> list) {

        if (list != null) {
            this.list = list;
        } else {
            this.list = new ArrayList<SearchUserItem>();
        }

    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public SearchUserItem getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View converView, ViewGroup viewGrop) {

        SearchUserItem searchItem = getItem(position);
        View view;
        // The bound is inclusive, so the row at index historyNum is still drawn as a history row.
        if (position <= SearchUserItem.historyNum) {
            UserHistoryItem historyItem = new UserHistoryItem();

            UserHistoryHolder holder = new UserHistoryHolder(cleanListener);
            view = holder.createView(context);

            // 类型 0 为标题项
            if (searchItem.getType() == 0) {
                String title = searchItem.getContent();
                holder.UpdateTitle(context,view,title);
            }

            historyItem.setContent(searchItem.getContent());
            historyItem.setButton(R.drawable.search_clean_selector);

            holder.UpdateUI(context, position, historyItem);

        } else {
            // Only the user is copied onto this new item before it reaches the holder; the source
            // item's other fields are not passed along.
            SearchUserItem recommendItem = new SearchUserItem();

            UserRecommandHolder holder = new UserRecommandHolder(actionListener);
            view = holder.createView(context);

            if (searchItem.getType() == 0) {
                String title = searchItem.getContent();
                holder.UpdateTitle(context,view,title);
            } else {
                recommendItem.setUser(searchItem.getUser());
                holder.UpdateUI(context, position, recommendItem);
            }

        }

        return view;
    }

    @Override
    public boolean isItemViewTypePinned(int viewType) {
        // Title rows (type 0) are the ones the list keeps pinned at the top while scrolling
        // through their section.
        return viewType == 0;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // The stored type is returned as it is, so it must be 0 or 1 to fit the two view types
        // declared above.
        return getItem(position).getType();
    }

}
