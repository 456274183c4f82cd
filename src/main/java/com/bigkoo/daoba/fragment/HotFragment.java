/*
 * Shows a pull-to-refresh list of hot posts, with a recommendation header, paged five at a time
 * from the server. onCreateView runs initViews, init and initEvents in that order, because init
 * and the listeners use the list and refresh views that initViews finds. init requests the header
 * data and the first page. Each post in a page then gets its own comment request, which fills that
 * post's top tag list in place. Reaching the list end asks for the next page while mHasMore is
 * true, and a pull resets to page one. mLoading stops loadData from starting a second page
 * request, and the header request also clears it when it finishes.
 */
package com.bigkoo.daoba.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.lordebex.adapter.BaseHolderAdapter;
import com.lordebex.adapter.ViewHolderCreator;
import com.lordebex.fragment.BaseFragment;
import com.bigkoo.daoba.R;
import com.bigkoo.daoba.holder.HotListHolder;
import com.bigkoo.daoba.model.HttpResult;
import com.bigkoo.daoba.model.MyInfo;
import com.bigkoo.daoba.model.PhotoTagDetail;
import com.bigkoo.daoba.model.RecommendTag;
import com.bigkoo.daoba.ui.HotHeaderView;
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
 * 热门
 *
 */
public class HotFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener{

    private SwipeRefreshLayout swipeRefreshLayout;
	private BaseHolderAdapter<PhotoTagDetail> adapter;
    private ListView listView;
	private View footerView;
	private HotHeaderView headerView;
    /**
     * Backs the adapter directly, so clearing or appending here and then calling
     * notifyDataSetChanged is how the list changes; items are also changed later, when their tag
     * requests return.
     */
    private ArrayList<PhotoTagDetail> mDatas = new ArrayList<>();
	/**
	 * Filled only by initTopData, which runs once per view creation from init.
	 */
	private ArrayList<RecommendTag> mRecommendDatas = new ArrayList<>();
	/**
	 * Starts at 1; onLoadMore increments it and onRefresh resets it, and a page-1 response
	 * replaces mDatas instead of appending to it.
	 */
	private int page = 1;//加载的帖子页数
	private int pageSize = 5;//一页多少个
	/**
	 * Set only after a page response with the expected code, true when that page came back full;
	 * the scroll listener clears it before asking for more.
	 */
	private boolean mHasMore;//服务端端是否有更多数据
	/**
	 * Set by loadData before posting and cleared in onFinish, which the handler runs after success
	 * or failure.
	 */
	private boolean mLoading;//是否正在加载数据
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_main_hot, null);
        initViews();
        init();
        initEvents();
		return mView;
	}

    @Override
    protected void initViews() {
        listView = (ListView) findViewById(R.id.listView);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
    }

    @Override
	protected void init() {
        // Header and footer are added before setAdapter, which older ListView versions require.
        headerView = new HotHeaderView(getActivity());
        initTopData();
        listView.addHeaderView(headerView);
		footerView = LayoutInflater.from(getActivity()).inflate(R.layout.view_footer, null);
		listView.addFooterView(footerView);

		adapter = new BaseHolderAdapter<>(mDatas,new ViewHolderCreator<HotListHolder>() {

			@Override
			public HotListHolder createHolder() {
				return new HotListHolder();
			}
		});
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		// First page request; page is still 1 here.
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
                // True when the last visible row is the last row, header and footer included: with
                // a header, five posts and the footer there are 7 rows, so first visible 2 plus 5
                // visible rows equals 7 and the bottom is reached.
                if(visibleItemCount + firstVisibleItem == totalItemCount && mHasMore){
                    // Cleared first, so further scroll callbacks at the bottom do not ask again
                    // before the next response.
                    mHasMore = false;
                    ((TextView)footerView.findViewById(R.id.tvInfo)).setText(R.string.main_list_bottom);
                    //加载更多
                    onLoadMore();
                }
            }
        });
    }

	/**
	 * Posts a request with no parameters. Each returned row becomes a RecommendTag appended to
	 * mRecommendDatas, and the header gets the whole list after every append. A row that fails to
	 * parse is logged and skipped.
	 */
	private void initTopData() {
		RequestParams params = new RequestParams();
		HttpUtil.post("http://server.example:8080/daoba/rest/photosRest/getMainTop",params,new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
								  JSONObject response) {
				HttpResult result = new HttpResult(response);

				// Rows are read only for result code "0001"; any other code leaves the header
				// unchanged.
				if(result.getCode().equals("0001")){
					JSONArray recommends = result.getRows();
					for (int i = 0; i < recommends.length(); i++) {
						try {
							JSONObject recommend = recommends.getJSONObject(i);
							String path = recommend.optString("path");
							String tags = recommend.optString("tags");
							String admire = recommend.optString("admire");
							String uid = recommend.optString("uid");
							String pid = recommend.optString("id");
							RecommendTag mRecommendTag = new RecommendTag();
							mRecommendTag.setCount(admire);
							mRecommendTag.setTitle(tags);
							mRecommendTag.setImage(path);
							mRecommendTag.setPid(pid);
							mRecommendTag.setUid(uid);
							mRecommendDatas.add(mRecommendTag);
							headerView.setData(mRecommendDatas);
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
				// Uses the same flag as loadData, so the end of this request also clears it.
				mLoading = false;
				super.onFinish();
			}
		});
	}

    /**
     * 下拉刷新
     */
    @Override
    public void onRefresh() {
        //防止重复加载
        if(!mLoading){
            // Reset before loadData so the request asks for page 1 and its response fills the
            // emptied list.
            page = 1;
            mDatas.clear();
            adapter.notifyDataSetChanged();
            loadData();
        }
        // The indicator is hidden at once, also when a running load makes this pull send nothing.
        swipeRefreshLayout.setRefreshing(false);
    }

	/**
	 * 加载标签详细数据
	 */
	private void loadTags(final PhotoTagDetail data) {
		// Asks for the first five comments of one post for the current user. Each parsed PhotoTag
		// with admire above zero is appended to that post's top tag list, and the list is redrawn
		// after every row. It runs once per post and does not check mLoading.
		RequestParams params = new RequestParams();
		params.add("pid", data.getId());
		params.add("uid", MyInfo.getInstance().getUid());
		//把当前的页数告诉服务器
		params.add("page", "1");
		//把当前的条数告诉服务器
		params.add("pageSize", "5");

		HttpUtil.post("http://server.example:8080/daoba/rest/commentRest/getFirstFloorList", params,new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
								  JSONObject response) {
				HttpResult result = new HttpResult(response);
				if(result.getCode().equals("0001")){
					JSONArray tagsArr = result.getRows();
					for (int i = 0; i < tagsArr.length(); i++) {
						try {
							JSONObject tagObj = tagsArr.getJSONObject(i);
							PhotoTag tag = new PhotoTag(tagObj);
							// Tags with zero or negative admire are not shown.
							if(tag.getAdmire() > 0){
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

	/**
	 * 加载分页数据
	 */
	private void loadData(){
		// Returns without posting while a request is in flight.
		if(!mLoading){
			mLoading = true;

			RequestParams params = new RequestParams();
			//把当前的页数告诉服务器
			params.add("page", String.valueOf(page));
			//把当前的条数告诉服务器
			params.add("pageSize", String.valueOf(pageSize));
			params.add("uid", MyInfo.getInstance().getUid());
			HttpUtil.post("http://server.example:8080/daoba/rest/photosRest/getHotList",params,new JsonHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers,
									  JSONObject response) {
					HttpResult result = new HttpResult(response);
					if(result.getCode().equals("0001")){
						//下拉刷新的时候清除数据
						if(page == 1){
							mDatas.clear();
						}
						JSONArray tags = result.getRows();
						for (int i = 0; i < tags.length(); i++) {
							try {
								JSONObject tag = tags.getJSONObject(i);
								PhotoTagDetail data = new PhotoTagDetail(tag);
								mDatas.add(data);
								adapter.notifyDataSetChanged();
								// One extra request per post, so a full page starts five comment
								// requests.
								loadTags(data);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						// For example 5 rows gives true and paging goes on, while 3 or 0 rows
						// gives false; an error code keeps the old value.
						mHasMore = tags.length() == pageSize;// 如果此页小于pageSize,那么下页就没有数据了
					}
					super.onSuccess(statusCode, headers, response);
				}

				@Override
				public void onFinish() {
					mLoading = false;
					super.onFinish();
				}
			});
		}
	}

	public void onLoadMore() {
		if(!mLoading){
			// The page advances only when loadData will actually send a request.
			page ++;
			loadData();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Page tracking pairs onPageEnd here with onPageStart in onResume under the same page
		// name.
		MobclickAgent.onPageEnd("首页热门");
		MobclickAgent.onPause(getActivity());
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("首页热门");
		MobclickAgent.onResume(getActivity());
	}

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
