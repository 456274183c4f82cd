/*
 * Shows a paged feed of PhotoTagDetail entries in a swipe-to-refresh list. loadData posts uid,
 * page and pageSize, then appends each returned row to mDatas and calls loadTags for it. loadTags
 * fetches up to five rows for that entry and adds to its tag list those with an admire count above
 * zero. Scrolling to the end while mHasMore is set calls onLoadMore for the next page, and a swipe
 * refresh resets to page 1. mLoading stops page requests from overlapping and is cleared in
 * onFinish whether or not the call succeeded.
 */
package com.bigkoo.daoba.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lordebex.adapter.BaseHolderAdapter;
import com.lordebex.adapter.ViewHolderCreator;
import com.lordebex.fragment.BaseFragment;
import com.lordebex.utils.Debug;
import com.bigkoo.daoba.R;
import com.bigkoo.daoba.activity.PhotoTagDetailedActivity;
import com.bigkoo.daoba.holder.HotListHolder;
import com.bigkoo.daoba.model.HttpResult;
import com.bigkoo.daoba.model.MyInfo;
import com.bigkoo.daoba.model.PhotoTagDetail;
import com.loopj.android.http.HttpUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.cynorex.model.PhotoTag;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 好友关注
 */
public class FriendsFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener {

    private ArrayList<PhotoTagDetail> mDatas = new ArrayList<>();

    private ListView listView;
    /**
     * True while a page request is in flight; loadData, onRefresh and onLoadMore do nothing while
     * it is set.
     */
    private boolean mLoading;
    /**
     * Set only when a page returns exactly pageSize rows, and cleared by the scroll listener
     * before it loads more, so reaching the bottom once starts at most one request.
     */
    private boolean mHasMore;
    private SwipeRefreshLayout swipeRefreshLayout;

    private BaseHolderAdapter<PhotoTagDetail> adapter;
    private View footerView;

    /**
     * Page number sent to the server, starting at 1; onRefresh resets it and onLoadMore moves it
     * forward.
     */
    private int page = 1;
    private int pageSize = 5;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_main_hot, null);
        // initViews must run first, because init and initEvents use the list and refresh layout it
        // looks up.
        initViews();
        init();
        initEvents();
        return mView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    @Override
    protected void initViews() {

        listView = (ListView) findViewById(R.id.listView);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);

    }

    @Override
    protected void init() {

        footerView = LayoutInflater.from(getActivity()).inflate(R.layout.view_footer, null);
        // The footer is added before setAdapter, which older ListView versions require.
        listView.addFooterView(footerView);

        // The adapter is given mDatas itself; later code changes mDatas and then calls
        // notifyDataSetChanged to redraw the list.
        adapter = new BaseHolderAdapter<>(mDatas, new ViewHolderCreator<HotListHolder>() {
            @Override
            public HotListHolder createHolder() {
                return new HotListHolder();
            }
        });

        listView.setAdapter(adapter);

        adapter.notifyDataSetChanged();

        loadData();

    }

    @Override
    protected void initEvents() {

        swipeRefreshLayout.setOnRefreshListener(this);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // 滚动到底部且还有更多数据时加载下一页
                if (visibleItemCount + firstVisibleItem == totalItemCount && mHasMore) {
                    // Clearing the flag first keeps repeated onScroll calls at the bottom from
                    // starting more requests before the response sets it again.
                    mHasMore = false;
                    ((TextView) footerView.findViewById(R.id.tvInfo)).setText(R.string.main_list_bottom);
                    onLoadMore();
                }
            }
        });

    }

    @Override
    public void onRefresh() {
        // A refresh during a running load is ignored, but the spinner is still stopped below.
        if (!mLoading) {
            page = 1;
            // Clearing and notifying here empties the list at once instead of waiting for the
            // response.
            mDatas.clear();
            adapter.notifyDataSetChanged();
            loadData();
        }
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Posts the entry's id with page 1 and page size 5. Each parsed PhotoTag with an admire count
     * above zero is added to the entry's getTagTopList, and the list is redrawn after every parsed
     * row.
     */
    private void loadTags(final PhotoTagDetail data) {

        RequestParams params = new RequestParams();
        params.add("pid", data.getId());
        params.add("page", "1");
        params.add("pageSize", "5");

        HttpUtil.post("http://app-server.example:8080/app/rest/commentRest/getFirstFloorList", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                HttpResult result = new HttpResult(response);
                // Rows are read only when the code equals "0001"; any other code leaves the
                // entry's tag list as it was.
                if (result.getCode().equals("0001")) {
                    JSONArray rows = result.getRows();
                    for (int i = 0; i < rows.length(); i++) {
                        try {
                            JSONObject json = rows.getJSONObject(i);
                            PhotoTag tag = new PhotoTag(json);
                            if (tag.getAdmire() > 0) {
                                data.getTagTopList().add(tag);
                            }

                            adapter.notifyDataSetChanged();

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                }

                super.onSuccess(statusCode, headers, response);
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    private void loadData() {
        if (!mLoading) {
            // Set before the request, so a refresh or scroll that arrives while it is in flight
            // returns at once.
            mLoading = true;
            MyInfo myInfo = MyInfo.getInstance();

            RequestParams params = new RequestParams();
            params.add("uid", myInfo.getUid());
            params.add("page", String.valueOf(page));
            params.add("pageSize", String.valueOf(pageSize));

            HttpUtil.post("http://app-server.example:8080/app/rest/photosRest/getFriendsList", params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                    Debug.d("==================response:" + response);
                    HttpResult result = new HttpResult(response);
                    if (result.getCode().equals("0001")) {

                        // On page 1, existing rows are dropped before appending, so a refresh
                        // replaces the list instead of adding to it.
                        if (page == 1) {
                            mDatas.clear();
                        }
                        JSONArray rows = result.getRows();
                        for (int i = 0; i < rows.length(); i++) {
                            try {
                                JSONObject json = rows.getJSONObject(i);
                                PhotoTagDetail data = new PhotoTagDetail(json);
                                mDatas.add(data);

                                adapter.notifyDataSetChanged();

                                // Starts one extra request per row. The responses may arrive in
                                // any order, and each one changes only its own entry's tag list.
                                loadTags(data);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        // Example: with pageSize 5, a response of 5 rows sets mHasMore true and 3
                        // rows sets it false, which stops further loading on scroll. A code other
                        // than "0001" leaves mHasMore unchanged.
                        mHasMore = rows.length() == pageSize;
                    }

                    super.onSuccess(statusCode, headers, response);
                }

                @Override
                public void onFinish() {
                    // Cleared in onFinish, so the guard is also released after a failed request.
                    mLoading = false;
                    super.onFinish();
                }
            });
        }
    }

    public void onLoadMore() {

        if (!mLoading) {
            // The page number moves forward only when no load is running.
            page += 1;

            loadData();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The position indexes mDatas directly, and the chosen entry is passed to the detail
        // screen under the "Data" extra.
        PhotoTagDetail data = mDatas.get(position);

        Intent intent = new Intent(getActivity(), PhotoTagDetailedActivity.class);
        intent.putExtra("Data", data);
        startActivity(intent);

    }

    @Override
    public void onPause() {
        super.onPause();
        // The application turns off automatic Activity tracking, so this fragment reports its own
        // page time. onPageStart and onPageEnd use the same label, paired with onResume and
        // onPause.
        MobclickAgent.onPageEnd("首页关注");
        MobclickAgent.onPause(getActivity());

    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("首页关注");
        MobclickAgent.onResume(getActivity());
    }

}
