/*
 * Search screen with two tabs, where tab 0 searches people and tab 1 searches tags. Each change to
 * the typed text fetches page 1 of suggestions from the current tab's endpoint, and
 * doSearchMatching keeps only entries containing the text. Scrolling to the end of the list
 * fetches further pages, coordinated through currentSuggestPage and mHasMore. Picking a suggestion
 * saves it as history and shows the tab's result view: a user list, or a tag header with a photo
 * grid. Tapping a user or photo opens its detail screen. The suggestion list and the two result
 * views share one area; showView shows one of them, and back hides a visible one before leaving.
 */
package com.bigkoo.daoba.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lordebex.activity.BaseActivity;
import com.lordebex.adapter.BaseHolderAdapter;
import com.lordebex.adapter.ViewHolderCreator;
import com.lordebex.utils.Debug;
import com.bigkoo.daoba.R;
import com.bigkoo.daoba.adapter.SearchAdapter;
import com.bigkoo.daoba.holder.SearchSuggestHolder;
import com.bigkoo.daoba.holder.TagPhotosHolder;
import com.bigkoo.daoba.holder.UserListHolder;
import com.bigkoo.daoba.model.History;
import com.bigkoo.daoba.model.HttpResult;
import com.bigkoo.daoba.model.PhotoTagDetail;
import com.bigkoo.daoba.model.SearchSuggest;
import com.bigkoo.daoba.model.User;
import com.bigkoo.view.indicator.IndicatorViewPager;
import com.bigkoo.view.indicator.ScrollIndicatorView;
import com.bigkoo.view.indicator.slidebar.ImageBar;
import com.bigkoo.view.indicator.slidebar.ScrollBar;
import com.loopj.android.http.HttpUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索页
 */
public class SearchActivity extends BaseActivity implements View.OnClickListener, View.OnKeyListener, View.OnTouchListener {

	private ListView suggestView;
	private ListView usersResultView;
	private View tagsResultView;
	private TextView tvTag;
	private TextView tvDesc;
	private GridView gvPhotos;
	private Button btnCancel;
	private EditText etSearch;
	private ImageView btnClean;
	/**
	 * 头部的导航条.
	 */
	private ScrollIndicatorView indicator;

	/**
	 * 导航条的ViewPager
	 */
	private ViewPager viewPager;

	/**
	 * 管理导航条和ViewPager
	 */
	private IndicatorViewPager indicatorViewPager;

	/**
	 * Built in init over the matching list fields; after changing a list the code calls
	 * notifyDataSetChanged on that list's adapter.
	 */
	private BaseHolderAdapter<SearchSuggest> suggestAdapter;
	private BaseHolderAdapter<PhotoTagDetail> photoAdapter;
	private BaseHolderAdapter<User> userResultAdapter;

	/**
	 * 某时间某类型搜索的联想.
	 */
	private ArrayList<SearchSuggest> systemSuggestData = new ArrayList<SearchSuggest>();
	/**
	 * 当前搜索类型.
	 */
	private int currentTab = 0;
	/**
	 * 网络返回的数据.
	 */
	private ArrayList<String> networkDatas = new ArrayList<String>();
	/**
	 * 当前搜索联想的Page数.
	 */
	private int currentSuggestPage = 1;
	/**
	 * True only after a response with a full page of 20 rows, or after a later page failed; the
	 * scroll listener clears it before requesting, so one request runs at a time.
	 */
	private boolean mHasMore;//服务端是否有更多联想
	private ArrayList<User> usersResultDatas = new ArrayList<User>();
	private ArrayList<PhotoTagDetail> photoItems = new ArrayList<PhotoTagDetail>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
		init();
		initEvents();
	}

	@Override
	protected void initViews() {
		setContentView(R.layout.activity_search);
		suggestView = (ListView) findViewById(R.id.suggestList);
		usersResultView = (ListView) findViewById(R.id.usersResultView);
		tagsResultView = findViewById(R.id.tagsResultView);
		tvTag = (TextView) findViewById(R.id.tvTag);
		tvDesc = (TextView) findViewById(R.id.tvDesc);
		gvPhotos = (GridView) findViewById(R.id.gvPhotos);
		btnCancel = (Button) findViewById(R.id.btnCancel);
		etSearch = (EditText) findViewById(R.id.etSearch);
		btnClean = (ImageView) findViewById(R.id.btnClean);

		viewPager = (ViewPager) findViewById(R.id.tabContent);
		indicator = (ScrollIndicatorView) findViewById(R.id.tabIndicator);

		// The highlight bar is sized to the drawable's intrinsic width and height rather than
		// stretched to the tab.
		Drawable drawable = getResources().getDrawable(R.drawable.ic_tab_highlight);
		ImageBar imageBar = new ImageBar(this, drawable, ScrollBar.Gravity.CENTENT_BACKGROUND);
		imageBar.setWidth(drawable.getIntrinsicWidth());
		imageBar.setHeight(drawable.getIntrinsicHeight());
		indicator.setScrollBar(imageBar);
		indicatorViewPager = new IndicatorViewPager(indicator, viewPager);
		indicatorViewPager.setAdapter(new SearchAdapter(this, getSupportFragmentManager()));
	}

	@Override
	protected void init() {
		suggestAdapter = new BaseHolderAdapter<SearchSuggest>(systemSuggestData, new ViewHolderCreator<SearchSuggestHolder>() {
			@Override
			public SearchSuggestHolder createHolder() {
				return new SearchSuggestHolder();
			}
		});
		suggestView.setAdapter(suggestAdapter);

		photoAdapter = new BaseHolderAdapter<PhotoTagDetail>(photoItems, new ViewHolderCreator<TagPhotosHolder>() {
			@Override
			public TagPhotosHolder createHolder() {
				return new TagPhotosHolder();
			}
		});
		gvPhotos.setAdapter(photoAdapter);
		
		userResultAdapter = new BaseHolderAdapter<User>(usersResultDatas, new ViewHolderCreator<UserListHolder>() {
			@Override
			public UserListHolder createHolder() {
				return new UserListHolder(null);
			}
		});
		usersResultView.setAdapter(userResultAdapter);
	}

	@Override
	protected void initEvents() {
		btnCancel.setOnClickListener(this);
		btnClean.setOnClickListener(this);
		// Switching tabs hides both result views but does not query again; suggestions for the new
		// tab come only when the text next changes.
		indicatorViewPager.setOnIndicatorPageChangeListener(new IndicatorViewPager.OnIndicatorPageChangeListener() {
			@Override
			public void onIndicatorPageChange(int preItem, int currentItem) {
				currentTab = currentItem;
				usersResultView.setVisibility(View.GONE);
				tagsResultView.setVisibility(View.GONE);
			}
		});
		etSearch.setOnTouchListener(this);
		etSearch.setOnKeyListener(this);
		etSearch.addTextChangedListener(suggestTextWatcher);
		suggestView.setOnItemClickListener(itemClickListener);
		suggestView.setOnScrollListener(suggestScrollListener);
		gvPhotos.setOnItemClickListener(photoListener);
		usersResultView.setOnItemClickListener(resultItemListener);
	}

	/**
	 * 请求网络数据.
	 * 
	 * @param clearLastData
	 *            是否清除上次联想的结果
	 */
	private void requestNetWorkData(String keyword, int page, boolean clearLastData) {
		// 向服务器请求最新的联想数据
		switch (currentTab) {
		// Any other tab index sends no request.
		case 0:
			searchUserName(keyword, page, clearLastData);// 搜人
			break;
		case 1:
			searchTagName(keyword, page, clearLastData);// 搜标签
			break;
		}
	}

	/**
	 * 搜索联想用户名.
	 * 
	 * @param clearLastData
	 *            是否清除上次联想的结果(第1页)
	 */
	private void searchUserName(String keyword, int page, final boolean clearLastData) {
		// 构造一个http请求来提交信息
		RequestParams params = new RequestParams();
		params.add("name", keyword);
		params.add("page", page + "");
		params.add("pageSize", "20");
		HttpUtil.post("http://api.example:8080/app/rest/userRest/selectUserSimpleList", params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				// 输入已改变时丢弃旧关键字的联想结果
				if (!keyword.equals(etSearch.getText().toString())) {
					return;
				}
				HttpResult result = new HttpResult(response);
				boolean ret = result.getCode().equals("0001");
				try {
					if (ret) {
						// Rows are plain strings. A page of 20 sets mHasMore so scrolling can load
						// page 2; a page of 13 stops paging. A code other than "0001" changes
						// nothing, so mHasMore keeps its value.
						JSONArray datas = result.getRows();
						networkDatas.clear();
						for (int i = 0; i < datas.length(); i++) {
							String text = datas.getString(i);
							networkDatas.add(text);
						}
						doSearchMatching(keyword, networkDatas, clearLastData);
						mHasMore = datas.length() == 20;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int status, Header[] headers, Throwable throwable, JSONObject response) {
				showShortToast(R.string.generic_network_error);
				// a later page that failed is asked for again at the next scroll
				if (!clearLastData) {
					currentSuggestPage--;
					mHasMore = true;
				}
			}
		});
	}

	/**
	 * 搜索联想标签名.
	 * 
	 * @param clearLastData
	 *            是否清除上次联想的结果(第1页)
	 */
	private void searchTagName(String keyword, int page, final boolean clearLastData) {
		// 构造一个http请求来提交信息
		RequestParams params = new RequestParams();
		params.add("tag", keyword);
		params.add("page", page + "");
		params.add("pageSize", "20");
		HttpUtil.post("http://api.example:8080/app/rest/tagRest/getTagList", params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				// 输入已改变时丢弃旧关键字的联想结果
				if (!keyword.equals(etSearch.getText().toString())) {
					return;
				}
				HttpResult result = new HttpResult(response);
				boolean ret = result.getCode().equals("0001");
				try {
					if (ret) {
						JSONArray datas = result.getRows();
						networkDatas.clear();
						for (int i = 0; i < datas.length(); i++) {
							// Rows here are objects; a row without a "tag" field yields an empty
							// string, which doSearchMatching drops unless the keyword is also
							// empty.
							String text = datas.getJSONObject(i).optString("tag");
							networkDatas.add(text);
						}
						doSearchMatching(keyword, networkDatas, clearLastData);
						mHasMore = datas.length() == 20;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int status, Header[] headers, Throwable throwable, JSONObject response) {
				showShortToast(R.string.generic_network_error);
				// Same rollback as for user suggestions, so the failed page is asked for again at
				// the next scroll.
				if (!clearLastData) {
					currentSuggestPage--;
					mHasMore = true;
				}
			}
		});
	}

	/**
	 * 筛选出和关键字符合的部分
	 * 
	 * @param first
	 *            是否首次输入
	 */
	public void doSearchMatching(String keyword, ArrayList<String> results, boolean first) {
		// Matching is a case-sensitive substring test, so a page of 20 may add fewer rows. For
		// keyword "ab" and word "cabd", the entry gets index 1 and length 2.
		if (first) {// 如果是首次匹配到,清除掉之前的所有联想
			systemSuggestData.clear();
		}
		for (int i = 0; i < results.size(); i++) {
			SearchSuggest obj = new SearchSuggest();
			String word = results.get(i);
			if (word.contains(keyword)) {
				obj.setText(word);
				obj.setIndex(word.indexOf(keyword));
				obj.setLen(keyword.length());
				systemSuggestData.add(obj);
			}
		}
		suggestAdapter.notifyDataSetChanged();
	}
	
	/**
	 * 保存用户搜索的历史记录.
	 */
	private void saveHistory(String content){
		// 保存
		History histrory = new History();
		// The entry is stored with the current tab number as its type, 0 for people and 1 for
		// tags.
		histrory.setType(currentTab); //历史记录类型
		histrory.setContent(content);// 内容
		histrory.save();
	}
	
	/**
	 * 展示搜索结果.
	 */
	private void showSearchResult(String content) {
		// Any tab other than 0 is treated as the tag tab, and only page 1 of results is requested.
		if (currentTab == 0) {//搜人
			showView(usersResultView);
			searchUsers(content, 1);
		} else {//搜标签
			showView(tagsResultView);
			searchTags(content,1);
		}
	}
	
	/**
	 * 获取用户搜索结果.
	 */
	private void searchUsers(String name,int page){
		// 构造一个http请求来提交信息
		RequestParams params = new RequestParams();
		params.add("name", name);
		params.add("page", page + "");
		params.add("pageSize", "20");
		HttpUtil.post("http://api.example:8080/app/rest/userRest/searchUser", params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				HttpResult result = new HttpResult(response);
				boolean ret = result.getCode().equals("0001");
				if (ret) {
					// The old results are cleared only on a "0001" code; on failure they stay and
					// a toast is shown. Unlike suggestions, a reply is not checked against the
					// current text.
					usersResultDatas.clear();
					try {
						JSONArray datas = result.getRows();
						for (int i = 0; i < datas.length(); i++) {
							JSONObject row = datas.getJSONObject(i);
							User user = new User();
							user.initJSONData(row);
							usersResultDatas.add(user);
						}
						userResultAdapter.notifyDataSetChanged();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			@Override
			public void onFailure(int status, Header[] headers, Throwable throwable, JSONObject response) {
				showShortToast(R.string.generic_network_error);
			}
		});
	}
	
	/**
	 * 根据标签获取图片列表.
	 */
	private void searchTags(final String tag,int page){
		// 构造一个http请求来提交信息
		RequestParams params = new RequestParams();
		params.add("tags", tag);
		params.add("page", page + "");
		params.add("pageSize", "20");
		HttpUtil.post("http://api.example:8080/app/rest/photosRest/searchByTag", params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				HttpResult result = new HttpResult(response);
				boolean ret = result.getCode().equals("0001");
				if (ret) {
					photoItems.clear();
					try {
						// The total comes from the response as a whole, not from the number of
						// rows, so the header can show more than the 20 photos in the grid.
						int total = result.getTotal();
						JSONArray datas = result.getRows();
						for (int i = 0; i < datas.length(); i++) {
							JSONObject row = datas.getJSONObject(i);
							PhotoTagDetail item = new PhotoTagDetail(row);
							photoItems.add(item);
						}
						updateTagSearchResult(tag,total);//更新标签搜索结果
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			@Override
			public void onFailure(int status, Header[] headers, Throwable throwable, JSONObject response) {
				showShortToast(R.string.generic_network_error);
			}
		});
	}
	
	/**
	 * 更新所搜索的标签及其被标记的次数等信息.
	 * @param tag 标签名
	 * @param total 被标记的次数
	 */
	private void updateTagSearchResult(String tag,int total){
		tvTag.setText(tag);
		// For example, a total of 35 shows as "35 次被标签".
		tvDesc.setText(total+" 次被标签");
		photoAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// All three views are hidden before finishing.
		case R.id.btnCancel:
			hideView(suggestView);
			hideView(usersResultView);
			hideView(tagsResultView);
			finish();
			break;
		case R.id.btnClean:
			// Clearing the text fires afterTextChanged, which empties the suggestion list without
			// a request.
			etSearch.setText("");
			break;
		}
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		boolean handled = false;
		// Only the key-down of Enter is handled; it hides the keyboard and records in the "search"
		// preferences that a search has happened, but starts no search. Results come only from
		// picking a suggestion. Returning true consumes the key.
		if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
			// 隐藏键盘
			InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(
					Context.INPUT_METHOD_SERVICE);
			if (imm.isActive()) {
				imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
			}
			SharedPreferences sp = getSharedPreferences("search", MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putBoolean("first_search", false);
			editor.commit();
			handled = true;
		}
		return handled;
	}

	private TextWatcher suggestTextWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Runs on every change, including the setText made when a suggestion is picked.
			currentSuggestPage = 1;// 重置
			suggestView.setVisibility(View.VISIBLE);// 显示联想
			String userInput = s.toString();
			if (!TextUtils.isEmpty(userInput)) {
				// clearLastData true makes the reply replace the list instead of appending to it.
				requestNetWorkData(userInput, 1, true);// 请求网络数据
			} else {
				systemSuggestData.clear();
				suggestAdapter.notifyDataSetChanged();
			}
		}
	};

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			String content = systemSuggestData.get(position).getText();
			// This setText fires afterTextChanged, which shows the list and requests page 1 again;
			// the next line hides the list once more.
			etSearch.setText(content);// 更新text
			suggestView.setVisibility(View.GONE);// 隐藏联想
			saveHistory(content);//保存搜索内容
			showSearchResult(content);// 展示搜索结果
		}
	};

	private AdapterView.OnItemClickListener resultItemListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent intent = new Intent(SearchActivity.this, UserInfoActivity.class);
			User user = usersResultDatas.get(position);
			intent.putExtra("user", user);
			startActivity(intent);
		}
	};

	private AdapterView.OnItemClickListener photoListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Debug.d("==============click");
			// The item is read through the grid's adapter at the tapped position and passed under
			// the key "Data".
			PhotoTagDetail item = (PhotoTagDetail) gvPhotos.getItemAtPosition(position);
			Bundle bundle = new Bundle();
			bundle.putSerializable("Data", item);
			startActivity(PhotoTagDetailedActivity.class, bundle);
		};
	};

	private AbsListView.OnScrollListener suggestScrollListener = new AbsListView.OnScrollListener() {
		// Starts at 0, the value of SCROLL_STATE_IDLE, so nothing pages before the first
		// scroll-state callback.
		private int currentScrollState;

		public void onScrollStateChanged(AbsListView view, int scrollState) {
			currentScrollState = scrollState;
		}

		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// The next page loads only while the user is scrolling and the last row is visible. A
			// short list that fits on screen, seen while idle, never pages. Cleared before loading so
			// the repeated callbacks start only one request; a full page sets it again.
			if ((currentScrollState != SCROLL_STATE_IDLE) && (firstVisibleItem + visibleItemCount == totalItemCount) && mHasMore) {
				mHasMore = false;
				currentSuggestPage += 1;// 继续请求下个页码的数据联想
				// The page is fetched for the text now in the box, with clearLastData false, so
				// matches are appended.
				requestNetWorkData(etSearch.getText().toString(), currentSuggestPage, false);
			}
		}
	};

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
		case R.id.etSearch:
			// Every touch on the search box brings the suggestion list back and hides both result
			// views.
			showView(suggestView);
			break;
		}
		return v.performClick();
	}

	@Override
	public void onBackPressed() {
		// The checks short-circuit, so one press hides only the first visible view in this order;
		// the activity closes only when none is shown. With results visible, the first back hides
		// them and the second leaves.
		if (!hideView(suggestView) && !hideView(usersResultView) && !hideView(tagsResultView)) {
			super.onBackPressed();
		}
	}

	private void showView(View view) {
		// Afterwards exactly one of the three views is visible.
		suggestView.setVisibility(View.GONE);
		usersResultView.setVisibility(View.GONE);
		tagsResultView.setVisibility(View.GONE);
		view.setVisibility(View.VISIBLE);
	}

	private boolean hideView(View view) {
		boolean result = false;
		// isShown is false when the view or any of its ancestors is hidden; the result reports
		// whether this call hid the view.
		if (view.isShown()) {
			view.setVisibility(View.GONE);
			result = true;
		}
		return result;
	}
}
