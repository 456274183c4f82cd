/*
 * Shows a pinned-section list of tags and searches photos by a tapped tag. tagData holds a history
 * header with up to five history tags read from the History table, then a recommend header, then
 * server tags that addOnlineRecommendData appends page by page as scrollListener reaches the
 * bottom. The static SearchTagItem.historyNum counts the history rows and decides where the
 * recommend header goes; the delete listener given to SearchTagAdapter lowers it. Tapping a
 * non-header row calls getUserPhotoListByTag, whose results replace userTagData and swap the tag
 * list for resultList.
 */
package com.bigkoo.daoba.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lordebex.adapter.BaseHolderAdapter;
import com.lordebex.adapter.ViewHolderCreator;
import com.lordebex.fragment.BaseFragment;
import com.lordebex.utils.Debug;
import com.bigkoo.daoba.R;
import com.bigkoo.daoba.adapter.SearchTagAdapter;
import com.bigkoo.daoba.holder.UserTagHolder;
import com.bigkoo.daoba.model.History;
import com.bigkoo.daoba.model.HttpResult;
import com.bigkoo.daoba.model.PhotoTagDetail;
import com.bigkoo.daoba.model.SearchTagItem;
import com.bigkoo.ui.pinnedsection.PinnedSectionListView;
import com.loopj.android.http.HttpUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

/**
 * 搜索标签Fragment
 */
public class SearchTagFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    private PinnedSectionListView listView;
    private ListView resultList;
    private SearchTagAdapter adapter;
    /**
     * Rows in display order: the history header at 0 when history exists, up to five history rows,
     * the recommend header, then the server tags.
     */
    ArrayList<SearchTagItem> tagData = new ArrayList<>();
    /**
     * Photos found for the last tapped tag, replaced on each successful search.
     */
    ArrayList<PhotoTagDetail> userTagData = new ArrayList<>();
    private BaseHolderAdapter<PhotoTagDetail> resultAdapter;
    /**
     * Last recommend page asked for; page 1 is fetched by initData, later pages by scrollListener.
     */
    private int currentPage=1;
    /**
     * Cleared before the next page is asked for, so the repeated onScroll calls at the bottom
     * start only one request. It becomes true again only when a page comes back full.
     */
    private boolean mHasMore;//服务端是否有更多数据

    /**
     * Adjusts the static history count, which every instance shares and which places the recommend
     * header.
     */
    private void updateHistoryTagNum(int num) {
        SearchTagItem.historyNum = SearchTagItem.historyNum + num;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_search_tag, null);
        initViews();
        init();
        initEvents();
        return mView;
    }

    @Override
    protected void initViews() {
        listView = (PinnedSectionListView) mView.findViewById(R.id.listView);
        resultList = (ListView) mView.findViewById(R.id.resultList);
    }

    void initData() {
        // Reads every History record of type 1; the loop below takes them from the last one found
        // backward.
        List<History> myTagDatas = DataSupport.where("type=?", String.valueOf(1)).find(History.class);
        //添加历史搜索标签
        if (!myTagDatas.isEmpty()) {
            SearchTagItem item = new SearchTagItem();
            item.setType(0);
            item.setContent(getString(R.string.search_history));
            tagData.add(0, item);

            int index = myTagDatas.size();
            // Takes at most five records, walking back from the end. Example with three records:
            // i=1 adds get(2), i=2 adds get(1), i=3 adds get(0); index is then 0, so i=4 and i=5
            // add nothing, and historyNum ends at 3.
            for (int i = 1; i <= 5; i++) {
                int j = index - 1;
                if (index > 0) {
                    SearchTagItem historyItem = new SearchTagItem();
                    historyItem.setType(1);
                    historyItem.setContent(myTagDatas.get(j).getContent());
                    tagData.add(i, historyItem);
                    SearchTagItem.historyNum = i;
                }
                index = j;
            }
        }

        //添加推荐搜索标签
        SearchTagItem item = new SearchTagItem();
        item.setType(0);
        item.setContent(getString(R.string.search_recommend_tag));

        // With historyNum 3 the header lands at 4, right after the history header and its three
        // rows; with 0 it goes first. historyNum is static and assigned here only when history
        // exists, so any value already held also counts.
        int pos = (SearchTagItem.historyNum == 0) ? 0 : (SearchTagItem.historyNum + 1);
        tagData.add(pos, item);

        // 得到服务器端的标签推荐
        addOnlineRecommendData(currentPage);
    }

    /**
     * 得到服务器端的标签推荐
     */
    private void addOnlineRecommendData(int page) {
        RequestParams params = new RequestParams();
        // The pageSize of 20 must match the full-page test in onSuccess.
        params.add("pageSize", "20");
        params.add("page", String.valueOf(page));
        HttpUtil.post("http://server.example:8080/daoba/rest/tagRest/getTagList", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                HttpResult result = new HttpResult(response);
                if (result.getCode().equals("0001")) {
                    JSONArray datas = result.getRows();
                    // Server tags are appended at the end, below the recommend header, and the
                    // "num" field becomes the row's desc.
                    for (int i = 0; i < datas.length(); i++) {
                        try {
                            JSONObject data = datas.getJSONObject(i);
                            SearchTagItem item = new SearchTagItem();
                            item.setType(1);
                            item.setContent(data.optString("tag"));
                            item.setDesc(Integer.valueOf(data.optString("num")));
                            tagData.add(item);
                            adapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    mHasMore = datas.length() == 20;// 如果此页小于pageSize,那么下页就没有数据了
                }
            }

            @Override
            public void onFailure(int status, Header[] headers, Throwable throwable, JSONObject response) {
                // The failed page is asked for again by the next bottom scroll.
                currentPage = page - 1;
                mHasMore = true;
            }
        });
    }

    @Override
    protected void init() {
        // initData must run before the adapter is built so the headers and history rows are
        // already in tagData. A view recreated on this instance keeps the rows it already has.
        if (tagData.isEmpty()) {
            initData();
        }
        adapter = new SearchTagAdapter(getActivity(), tagData, listener);
        listView.setAdapter(adapter);
    }

    /**
     * Deletes a history tag. The clicked view's tag holds the row position, and the row's text is
     * matched against the last five History records, from the end backward. The first match is
     * deleted from the database, its row removed, and historyNum lowered by one. Example: with
     * history rows A and B, clicking B deletes it and historyNum goes from 2 to 1.
     */
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = Integer.valueOf(v.getTag().toString());
            String title = adapter.getItem(position).getContent();
            // 删除历史搜索
            List<History> historyDatas = DataSupport.where("type=?", "1").find(History.class);
            int pos = historyDatas.size();
            for (int i = 0; i < 5; i++) {
                int j = pos - 1;
                if (pos > 0) {
                    History history = historyDatas.get(j);
                    if (history.getContent().equals(title)) {
                        history.delete();
                        tagData.remove(position);
                        updateHistoryTagNum(-1);
                        break;
                    }
                }
                pos = j;
            }
            //如果历史搜索标签全部删除，则移除“搜索历史”标题
            if (SearchTagItem.historyNum == 0) {
                // This check runs after every click. When the last history row has just been
                // deleted, row 0 is the history header, and removing it moves the recommend header
                // to the top.
                tagData.remove(0);
            }
            adapter.notifyDataSetChanged();
        }
    };

    @Override
    protected void initEvents() {
        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(scrollListener);
    }

    /**
     * Bottom-of-list paging, as in the notify list: a request starts only while scrolling, and
     * only when first plus visible equals the total, for example 15 + 5 = 20. mHasMore starts
     * false, so no page is asked for by scrolling until one comes back full or fails.
     */
    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        private int currentScrollState;

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            this.currentScrollState = scrollState;
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if ((this.currentScrollState != SCROLL_STATE_IDLE) && ((visibleItemCount + firstVisibleItem) == totalItemCount) && mHasMore) {
                mHasMore = false;
                currentPage=currentPage+1;
                addOnlineRecommendData(currentPage);
            }
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        SearchTagItem item = adapter.getItem(position);
        // Type 0 rows are section headers and start no search.
        if (item.getType() != 0) {
            // 根据标签搜索所有这个标签的照片
            getUserPhotoListByTag(item);
        }
    }

    /**
     * 根据搜索标签，得到含有相同标签的照片列表
     */
    private void getUserPhotoListByTag(SearchTagItem tagTtem) {
        // Sends the tag text as "tags"; only a "0001" code replaces the results, and any other
        // code shows the server's description.
        RequestParams params = new RequestParams();
        params.add("tags", tagTtem.getContent());
        HttpUtil.post("http://server.example:8080/daoba/rest/photosRest/search", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Debug.d("==========================response:" + response);
                super.onSuccess(statusCode, headers, response);
                HttpResult result = new HttpResult(response);

                if (result.getCode().equals("0001")) {
                    JSONArray photos = result.getRows();
                    // Entries that are not JSON objects throw JSONException; the stack trace is
                    // printed and the entry is skipped.
                    userTagData.clear();
                    for (int i = 0; i < photos.length(); i++) {
                        JSONObject photo;
                        try {
                            photo = photos.getJSONObject(i);
                            PhotoTagDetail item = new PhotoTagDetail(photo);
                            userTagData.add(item);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    showSearchResult();
                } else {
                    showShortToast(result.getDesc());
                }
            }

            @Override
            public void onFailure(int status, Header[] headers, Throwable throwable, JSONObject response) {
                showShortToast(R.string.generic_network_error);
            }
        });
    }

    private void showSearchResult() {
        // Builds a fresh adapter over userTagData on every search, then hides the tag list and
        // shows the result list.
        resultAdapter = new BaseHolderAdapter<>(userTagData, new ViewHolderCreator<UserTagHolder>() {
            @Override
            public UserTagHolder createHolder() {
                return new UserTagHolder(getActivity());
            }
        });
        resultList.setAdapter(resultAdapter);

        listView.setVisibility(View.GONE);
        resultList.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPause() {
        // Ends the analytics page and session under the same name that onResume starts.
        super.onPause();
        MobclickAgent.onPageEnd("搜索标签");
        MobclickAgent.onPause(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("搜索标签");
        MobclickAgent.onResume(getActivity());
    }
}
