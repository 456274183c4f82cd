/*
 * Drives a user-search screen with four panels, only one shown at a time: a pinned-section list of
 * recent search history and server-recommended users, a phone-contacts list, a Weibo-friends list
 * and a bind prompt. onCreateView runs initViews, init and initEvents in that order. init builds
 * the history rows from local History records and starts the first recommendation request. The
 * radio group then switches panels, going through the bind prompt when no phone number or Weibo
 * account is linked. The three row lists are shared by their adapters, the scroll listeners that
 * page them and the asynchronous HTTP callbacks that fill them, and follow buttons in every list
 * go through updateRelationship.
 */
package com.bigkoo.daoba.fragment;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.Contacts;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import com.lordebex.adapter.BaseHolderAdapter;
import com.lordebex.adapter.ViewHolderCreator;
import com.lordebex.fragment.BaseFragment;
import com.bigkoo.daoba.R;
import com.bigkoo.daoba.activity.BindPhoneActivity;
import com.bigkoo.daoba.activity.BindWeiboActivity;
import com.bigkoo.daoba.activity.UserInfoActivity;
import com.bigkoo.daoba.adapter.SearchUserAdapter;
import com.bigkoo.daoba.holder.PhoneFriendsListHolder;
import com.bigkoo.daoba.holder.UserListHolder;
import com.bigkoo.daoba.model.History;
import com.bigkoo.daoba.model.HttpResult;
import com.bigkoo.daoba.model.MyInfo;
import com.bigkoo.daoba.model.SearchUserItem;
import com.bigkoo.daoba.model.User;
import com.bigkoo.ui.pinnedsection.PinnedSectionListView;
import com.loopj.android.http.HttpUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.openapi.InviteAPI;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

public class SearchUserFragment extends BaseFragment {

	/**
	 * Rows of the first panel: type 0 entries are section headers, and type 1 entries are either
	 * history searches (no user) or recommended users. History rows sit directly after index 0,
	 * and their count is kept in the static SearchUserItem.historyNum.
	 */
	ArrayList<SearchUserItem> recommendDatas = new ArrayList<SearchUserItem>();	
	private ArrayList<User> phoneDatas = new ArrayList<User>();
    private ArrayList<User> weiboDatas = new ArrayList<User>();
    private SearchUserAdapter recommendAdapter;
    private BaseHolderAdapter<User> phoneAdapter;
    private BaseHolderAdapter<User> weiboAdapter;
    private View bindView,phoneView,weiboView;//绑定页面
    private PinnedSectionListView recommendView; //初始页面  
    private ListView phoneFriendsList,weiboFriendsList;   
    private RadioGroup rgType;
    
    /**
     * currentTab records the last chosen radio tab so onActivityResult knows which list to reload
     * after binding; the page counters are advanced by the scroll listeners before each load.
     */
    private int currentTab = 0,//   0：手机联系人，1：微博好友
    				currentPhonePage = 0,//手机联系人当前分页
    				currentWeiboPage = 0,//微博好友当前分页
    				currentRecommendPage = 1;//推荐用户分页
    /**
     * These flags gate the scroll listeners: each is cleared before a load starts, so repeated
     * onScroll calls at the bottom trigger a single request, and it is set again from the size of
     * the returned page.
     */
    private boolean mHasMorePhone = true,//手机联系人是否还有下一页
    				mHasMoreRecommend;//推荐用户是否还有下一页(有整页返回时才为true)
    
    
    
    /**
     * 历史删除事件监听器
     */
    private OnClickListener historyCleanListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The delete button's tag is parsed as the row's adapter position.
			int position = Integer.valueOf(v.getTag().toString());
	        String content = recommendAdapter.getItem(position).getContent();
	        // Only the last five type-0 History records are searched, newest first, matching what
	        // initData shows; with 3 records i runs 2, 1, 0, -1, -2 and the negative indexes are
	        // skipped by the check below.
	        List<History> historys = DataSupport.where("type=?","0").find(History.class);
	        int historysSize = historys.size();
	        for(int i=historysSize-1;i>historysSize-6;i--){
	        	if(i >= 0){
	        		History history = historys.get(i);
	        		if(history.getContent().equals(content)){
	        			history.delete();//删除浏览历史
	        			// The first match is deleted from the database and from the list and
	        			// historyNum drops by one; break stops after a single deletion even if
	        			// several records share the same content.
	        			recommendDatas.remove(position);
	        			updateHistoryUserNum(-1);
	        			break;
	        		}
	        	}
	        }
	        
	        // With no history rows left, index 0 holds the now-empty history header, so it is
	        // removed and the recommendation header moves to the top.
	        if(SearchUserItem.historyNum == 0){
	        	recommendDatas.remove(0);//历史记录全部被删除,去掉“浏览历史”Tag
	        }
	        
	        recommendAdapter.notifyDataSetChanged();
		}
	};
	
	/**
	 * 用户推荐列表关注事件监听
	 */
	private OnClickListener recommendListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
		    	// Relations 1 and 2 send action -1, and relations -1 and 3 send action 1; any
		    	// other relation value makes the button do nothing.
		    	int position = Integer.valueOf(v.getTag().toString());
		        User user = recommendAdapter.getItem(position).getUser();
		        if(user.getRelation() == 1 || user.getRelation() == 2){
		        	updateRelationship(user,-1,v);
		        }else if(user.getRelation() == -1 || user.getRelation() == 3){
		        	updateRelationship(user,1,v);
		        }
		}
	};

	
	/**
	 * 手机联系人监听器
	 */
	private OnScrollListener phoneScrollListener = new OnScrollListener() {
		private int currentScrollState;
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			currentScrollState = scrollState;
		}
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// Loading only happens while the user is scrolling or flinging, so onScroll calls made
			// in the idle state do not trigger it.
			if (currentScrollState != SCROLL_STATE_IDLE) {
				if((visibleItemCount+firstVisibleItem)==totalItemCount && mHasMorePhone){//自动加载
					// The flag is cleared first; readContacts runs synchronously on this thread
					// and recomputes it from the cursor size before returning.
					mHasMorePhone = false;
					// currentPhonePage starts at 0, so the first bottom reach reads contact page 1
					// (rows 0 to 19) and appends those rows after the server-provided ones.
					currentPhonePage++;
					readContacts(getActivity(),currentPhonePage);
			      	phoneAdapter.notifyDataSetChanged();
				}
			}
			
		}
	};
	
	/**
	 * 微博好友监听器
	 */
	private OnScrollListener weiboScrollListener = new OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}
				
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// Reaching the last row only advances currentWeiboPage; no request is issued from this
			// listener.
			if ((visibleItemCount + firstVisibleItem) == totalItemCount) {
				currentWeiboPage++;
			}

		}
	};
	
	/**
	 * 初始页面监听器
	 */
	private OnScrollListener recommendScrollListener = new OnScrollListener() {
		private int currentScrollState;
		
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			this.currentScrollState = scrollState;
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			if (currentScrollState != SCROLL_STATE_IDLE) {
				// mHasMoreRecommend stays false until a full page of 20 arrives, so a short first
				// page disables paging. Clearing it before the request keeps further onScroll
				// calls from sending the same page twice.
				if( (visibleItemCount+firstVisibleItem)==(totalItemCount) && mHasMoreRecommend){//自动加载
					mHasMoreRecommend = false;
					currentRecommendPage++;
					addOnlineRecommandUser(currentRecommendPage);
				}
			}
		}
	};


	/**
	 * 推荐用户项目事件点击事件
	 */
	 private OnItemClickListener recommendItemClick = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			SearchUserItem item = recommendAdapter.getItem(position);
		    // Only type 1 rows react; header rows (type 0) are ignored.
		    if(item.getType() == 1){//buttons项
		    	//历史点击
		    	if(item.getUser() == null){//如果是帽子Item,直接搜索
		    		EditText etSearch = (EditText) getActivity().findViewById(R.id.etSearch);
		        	etSearch.setText(item.getContent());
		    	}else{//用户
		    		Bundle bundle = new Bundle();
	            	bundle.putSerializable("user", item.getUser());
	            	startActivity(UserInfoActivity.class,bundle);
		    	}
		    }
		}
	 };
	
	/**
	 * 手机联系人项目点击事件
	 */
	private OnItemClickListener phoneItemClick = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			User item = phoneAdapter.getItem(position);
			// Relation 0 is the value readContacts gives every local contact; such rows show an
			// invite toast instead of opening a profile.
			if(item.getRelation() == 0){
				showShortToast(item.getName() + getString(R.string.search_phone_invite_toast));
			}else{
			    Bundle bundle = new Bundle();
			    bundle.putSerializable("user", item);
			    startActivity(UserInfoActivity.class,bundle);
			}
		}
	};

	/**
	 * 微博好友项目点击事件
	 */
	private OnItemClickListener weiboItemClick = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			User item = weiboAdapter.getItem(position);
			// Rows with relation 0 are not opened; instead a Weibo invite is sent to the row's
			// uid, which getWeiboFriends fills from the weiboid field.
			if(item.getRelation() != 0){
				Bundle bundle = new Bundle();
				bundle.putSerializable("user", item);
				startActivity(UserInfoActivity.class,bundle);
			}else{		
				//请求邀请
				Oauth2AccessToken token = new Oauth2AccessToken();
		        // The invite is authorised with the signed-in user's uid and token taken from
		        // MyInfo.
		        token.setUid(MyInfo.getInstance().getUid());
		        token.setToken(MyInfo.getInstance().getToken());
				JSONObject content = new JSONObject();//JSONObject对象 
				try {
					content.put("text", "快来玩刀吧");
					content.put("url", "http://app.example");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				InviteAPI inviteAPI= new InviteAPI(getActivity(),"YOUR_WEIBO_APP_KEY",token);
				inviteAPI.sendInvite(item.getUid(),content,null);
			}
		}
	};		
	
	/**
	 * 手机联系人，微博点击事件监听
	 */
	private OnClickListener phonelistener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			int position = Integer.valueOf(v.getTag().toString());
			User user = phoneAdapter.getItem(position);
			MyInfo myInfo = MyInfo.getInstance();
			// Relation -1 sends a follow request; every other relation opens the SMS app with an
			// invite text addressed to the row's phone number.
			if(user.getRelation() == -1){
				updateRelationship(user,1,v);
			}else{
				Uri uri = Uri.parse("smsto:"+ user.getPhone()); 
				Intent sendIntent = new Intent(Intent.ACTION_VIEW,uri);  
				sendIntent.putExtra("sms_body", String.format(getString(R.string.search_phone_invite_sms),myInfo.getName()));   
				startActivity(sendIntent);
			}
		}
	};
	
	private OnClickListener weibolistener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			int position = Integer.valueOf(v.getTag().toString());
			User user = weiboAdapter.getItem(position);
			// Only relation -1 reacts; with other relations the button does nothing here.
			if(user.getRelation() == -1){
				updateRelationship(user,1,v);
			}
		}
	};
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_search_user, null);
		// initViews must run before init, which attaches adapters to the views it looks up;
		// initEvents comes last, so listeners are registered on lists that already have adapters.
		initViews();
		init();
		initEvents();
		return mView;
	}	
	
	/**
	 * 数据初始化
	 */
	private void initData(){
		//浏览历史
		List<History> historys = DataSupport.where("type=?","0").find(History.class);
        // With no stored history, neither the history header nor any history rows are added.
        if(!historys.isEmpty()){
        	int historysSize = historys.size();
        	SearchUserItem buttonItem = new SearchUserItem();//标题
        	buttonItem.setType(0);
        	buttonItem.setContent(getString(R.string.search_history));
        	recommendDatas.add(0,buttonItem);
            // i is the list index, and j walks History from the newest record backwards, stopping
            // after five rows or when records run out. With 3 records the rows land at indexes 1,
            // 2 and 3, and historyNum ends at 3.
            for(int i=1,j=historysSize-1;i<=5;i++,j--){//只显示5个
            	if(j >= 0){//小于五个历史记录显示
            		SearchUserItem item = new SearchUserItem();
                	item.setType(1);
                	item.setContent(historys.get(j).getContent());
            		recommendDatas.add(i, item);
            		SearchUserItem.historyNum = i;
            	}else{
            		break;
            	}
            }
        }
        
        //推荐好友
        SearchUserItem buttonItem = new SearchUserItem();
    	buttonItem.setType(0);
    	buttonItem.setContent(getString(R.string.search_recommend_user));
    	
    	// The recommendation header goes right after the history block: with historyNum 3 it sits
    	// at index 4, and with historyNum 0 at index 0.
    	int recommendTag = SearchUserItem.historyNum==0?0:SearchUserItem.historyNum+1;
    	recommendDatas.add(recommendTag,buttonItem);
        // Page 1 is requested here; the response handler appends its rows after this header.
        addOnlineRecommandUser(currentRecommendPage);
	}

	
	/**
	 * 数据请求适配器加载
	 * @param page
	 */
	private void addOnlineRecommandUser(int page){
		MyInfo myInfo = MyInfo.getInstance();	
		RequestParams mParams = new RequestParams();
		mParams.add("uid", myInfo.getUid());
		// The page size of 20 must match the full-page test in onSuccess, which decides whether
		// scrolling may load another page.
		mParams.add("pageSize", "20");
		mParams.add("page",page+"");
		HttpUtil.post("http://server.example:8080/app/rest/userRest/selectRecommendList", mParams, new JsonHttpResponseHandler(){
    		@Override
    		public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
    			super.onSuccess(statusCode, headers, response);
    			
    			HttpResult result = new HttpResult(response);
    			// Only code "0001" is treated as success; any other code leaves the list and
    			// mHasMoreRecommend unchanged.
    			if(result.getCode().equals("0001")){
    				JSONArray array = result.getRows();
    				for(int i=0;i<array.length();i++){
    					try {
							JSONObject json = array.getJSONObject(i);
							User user = new User();
							user.initJSONData(json);
							// The signed-in user is dropped from the recommendations, so a page
							// may add fewer than 20 rows while still counting as full below.
							if(!myInfo.getUid().equals(user.getUid())){
								SearchUserItem item = new SearchUserItem();
	    						item.setType(1);
								item.setUser(user);
								recommendDatas.add(item);
							}
							recommendAdapter.notifyDataSetChanged();
						} catch (JSONException e) {
							e.printStackTrace();
						}
    				}
    				// Example: 20 rows returned leaves paging on; 13 rows turns it off.
    				mHasMoreRecommend = array.length() == 20;//如果此页小于pageSize,那么下页就没有数据了
    			}
    		} 
        		
    		@Override
    		public void onFailure(int statusCode, Header[] headers,Throwable throwable, JSONObject errorResponse) {
    			// Rolling the counter back and re-enabling the flag makes the next scroll to the
    			// bottom request the same page again.
    			currentRecommendPage = page - 1;//下次滚动到底部时重新请求这一页
    			mHasMoreRecommend = true;
    			showShortToast(R.string.generic_network_error);
    		};
    	});
	}
	
	
	@Override
	protected void initViews() {
		bindView = mView.findViewById(R.id.bindView);
		weiboView = findViewById(R.id.weiboFriendsView);
        phoneView = findViewById(R.id.phoneFriendsView);
	    rgType = (RadioGroup)mView.findViewById(R.id.rgType);
		recommendView = (PinnedSectionListView) findViewById(R.id.recommendView);
		phoneFriendsList = (ListView) mView.findViewById(R.id.phoneView);
		weiboFriendsList = (ListView) mView.findViewById(R.id.weiboView);
	}

	@Override
	protected void init() {
		// initData starts the first recommendation request before recommendAdapter exists; the
		// adapter is created right after, and the response handler that uses it runs later.
		initData();
		// The adapter receives the history-delete and follow listeners; both read the clicked
		// view's tag as the row position.
		recommendAdapter = new SearchUserAdapter(getActivity(), recommendDatas, historyCleanListener,recommendListener);
		recommendView.setAdapter(recommendAdapter);
		
		// Both holder adapters wrap the same lists that the network callbacks and readContacts
		// change, so changes only appear after notifyDataSetChanged.
		phoneAdapter = new BaseHolderAdapter<User>(phoneDatas, new ViewHolderCreator<PhoneFriendsListHolder>() {
			@Override
			public PhoneFriendsListHolder createHolder() {
				return new PhoneFriendsListHolder(phonelistener);
			}
		});
        phoneFriendsList.setAdapter(phoneAdapter);

        weiboAdapter = new BaseHolderAdapter<User>(weiboDatas, new ViewHolderCreator<UserListHolder>() {
			@Override
			public UserListHolder createHolder() {
				return new UserListHolder(weibolistener);
			}
		});
        weiboFriendsList.setAdapter(weiboAdapter);

	}

	@Override
	protected void initEvents() {
		rgType.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The recommendation panel is hidden on any tab change and is not shown again by
				// this listener.
				recommendView.setVisibility(View.GONE);
				switch(checkedId){
				case R.id.rbPhone:
					currentTab = 0;//手机联系人
					// An empty list means the tab has not been loaded yet. For phones, the server
					// is first asked whether a number is bound; a filled list is simply shown
					// again.
					if(phoneDatas.isEmpty()){
						showPhoneFriendsView();
					}else{
						showView(phoneView);
					}
					break;
				case R.id.rbWeibo:
					currentTab = 1;//微博联系人
					if(weiboDatas.isEmpty()){
						MyInfo myInfo = MyInfo.getInstance();
						// Weibo binding is read from the local MyInfo rather than from the server.
						if( myInfo.isBindWeibo() ){
							showSearchView(1);
						}else{
							showBindView(1);
						}
					}else{
						showView(weiboView);
					}
					break;
				}
			}
		});
		 		
		phoneFriendsList.setOnScrollListener(phoneScrollListener);
		weiboFriendsList.setOnScrollListener(weiboScrollListener);
		recommendView.setOnScrollListener(recommendScrollListener);

		phoneFriendsList.setOnItemClickListener(phoneItemClick);
		weiboFriendsList.setOnItemClickListener(weiboItemClick);
		recommendView.setOnItemClickListener(recommendItemClick);
	}

	
	/**
	 * 关注接口调用 更新关系
	 * @param user 关注对象
	 * @param action 关注动作
	 * @param view 需要更新的按钮
	 */
	private void updateRelationship(final User user,final int action,final View view){
		// The request sends the signed-in uid, the target uid, and action 1 to follow or -1 to
		// unfollow.
		final MyInfo myInfo = MyInfo.getInstance();
		RequestParams mParams = new RequestParams();
		mParams.add("uid", myInfo.getUid());
		mParams.add("fid", user.getUid());
		mParams.add("action", String.valueOf(action));
		HttpUtil.post("http://server.example:8080/app/rest/friendsRest/updateFriendship", mParams, new JsonHttpResponseHandler(){
    		@Override
			public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				HttpResult result = new HttpResult(response);
                if (result.getCode().equals("0001")){
                	JSONObject json = result.getData();
                	// The server's status replaces the local relation, so the button icon shows
                	// what the server returned rather than the requested action.
                	int relation = json.optInt("status");
                	user.setRelation(relation);
                	updateUI(user,view);
                	// The friends count in MyInfo moves by one in the requested direction,
                	// whatever status was returned.
                	if(action == 1){
                		myInfo.setFriendsNum(myInfo.getFriendsNum()+1);
                	}else{
                		myInfo.setFriendsNum(myInfo.getFriendsNum()-1);
                	}
                }
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				showShortToast(R.string.generic_network_error);
			}
        });
	}
	
	
	/**
	 * 更新UI和数据
	 */
	private void updateUI(User user,View view){
		// The view passed in must be an ImageButton; the cast throws ClassCastException for any
		// other view type.
		ImageButton button = (ImageButton)view;
		// Relation 1 shows the followed icon and 2 the both icon; -1, 3 and every other value fall
		// back to the normal icon.
		switch (user.getRelation()){
		case -1:
			button.setImageResource(R.drawable.ic_relation_normal);
			break;
		case 1:
			button.setImageResource(R.drawable.ic_relation_followed);
			break;
		case 2:
			button.setImageResource(R.drawable.ic_relation_both);
			break;
		default:
			button.setImageResource(R.drawable.ic_relation_normal);
		}
	}
	
	/**
	 * 更新历史人数
	 * @param number 变化人数    +1，-1等
	 */
	private void updateHistoryUserNum(int number){
		// historyNum is static on SearchUserItem, so the count is shared by every instance of this
		// fragment in the process.
		SearchUserItem.historyNum += number;
	}
	
	
	/**
	 * 显示手机联系人输入账号页面
	 */
	private void showPhoneFriendsView(){
		MyInfo myInfo = MyInfo.getInstance();
		RequestParams mParams = new RequestParams();
		mParams.add("uid", myInfo.getUid());
		HttpUtil.post("http://server.example:8080/app/rest/userRest/selectUserById", mParams, new JsonHttpResponseHandler(){
    		@Override
    		public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
    			super.onSuccess(statusCode, headers, response);

    			HttpResult result = new HttpResult(response);
    			// A code other than 0001 shows nothing and leaves the current panel in place.
    			if(result.getCode().equals("0001")){
    				JSONObject json = result.getData();
    				String phone = json.optString("phone");
    				// Besides an empty value, the literal text "null" counts as no phone, so that
    				// answer leads to the bind prompt.
    				if(!TextUtils.isEmpty(phone) && !phone.equals("null")){
    					showSearchView(0);
    			    }else{
    				    showBindView(0);
    			    }
    			}
    		} 
        		
    		@Override
    		public void onFailure(int statusCode, Header[] headers,Throwable throwable, JSONObject errorResponse) {
    			showShortToast(R.string.generic_network_error);
    		};
    	});
	}
	
    /**
     * 显示绑定提示页面
     * @param tab
     */
	private void showBindView(final int tab){
    	// The bind prompt is shared by both tabs; tab 0 shows the phone texts and tab 1 the Weibo
    	// texts.
    	showView(bindView);
    	TextView tv = (TextView) bindView.findViewById(R.id.tvBind);
		Button btnBind = (Button)bindView.findViewById(R.id.btnBind);
		if(tab == 0){
			tv.setText(R.string.contact_unbinding);
			btnBind.setText(R.string.contact_bind);
		}else{
			tv.setText(R.string.weibo_unbinding);
			btnBind.setText(R.string.weibo_bind);
		}
		
		// Each call replaces the button's click listener, so the button launches the bind activity
		// for the tab passed in last.
		btnBind.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(tab == 0){
					// Both bind activities use request code 1; onActivityResult decides what to
					// reload from currentTab, not from the code.
					startActivityForResult(BindPhoneActivity.class,1);
				}else{
					startActivityForResult(BindWeiboActivity.class,1);
				}
			}
		});
    }
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than RESULT_CANCELED is taken as a successful bind.
		if(resultCode == Activity.RESULT_CANCELED){//取消绑定,仍显示绑定提示
			return;
		}
		bindView.setVisibility(View.GONE);
		if(currentTab == 0){
			// The phone tab goes back through the server check for a bound number before contacts
			// load, while Weibo goes straight to the friends list.
			showPhoneFriendsView();
		}else{
			showSearchView(1);
		}
	}
	
	/**
	 * 显示手机搜索页面
	 * @param tab
	 */
	private void showSearchView(int tab){
		bindView.setVisibility(View.GONE);
		if(tab == 0){
			getPhoneConstants();
			
		}else{
			getWeiboFriends();
		}
	}
	
	/**
	 * 循环读取手机联系人
	 * @param context
	 * @param page
	 */
	public void readContacts(Context context,int page) {              
		        // 获取手机联系人  
		        ContentResolver resolver = context.getContentResolver();  
		        // All contacts are queried, sorted by display name with localized collation, so
		        // each page is a fixed 20-row window of this ordering.
		        Cursor phoneCursor =  resolver.query(Contacts.CONTENT_URI, null, null,null, "display_name COLLATE LOCALIZED ASC");  
		        
		        // page is 1-based: page 1 starts at row 0 and page 2 at row 20; a page past the
		        // end fails moveToPosition and adds nothing.
		        if(phoneCursor.moveToPosition((page-1)*20)) {
		        	for(int i=0;i<20;i++){
		        		// The first iteration uses the row moveToPosition landed on, and later
		        		// ones advance the cursor; once moveToNext fails, the body is skipped for
		        		// the remaining slots.
		        		if(i==0 || phoneCursor.moveToNext()){
	        				String contactId = phoneCursor.getString(phoneCursor.getColumnIndex(Contacts._ID));  
		        			String name = phoneCursor.getString(phoneCursor.getColumnIndex(Contacts.DISPLAY_NAME)); //获取联系人姓名  
		        			int phoneCount  = phoneCursor.getInt(phoneCursor.getColumnIndex(Contacts.HAS_PHONE_NUMBER )); //是否有电话号码  
		        			String number = null;
		        			if(phoneCount > 0) {  
		        				// Only the first phone number of the contact is read, with dashes
		        				// removed.
		        				Cursor phones = context.getContentResolver().query(CommonDataKinds.Phone.CONTENT_URI, null, CommonDataKinds.Phone.CONTACT_ID+" = "+ contactId , null, null);  
		        				if (phones.moveToFirst()) { 
		        					number = phones.getString(phones.getColumnIndex(CommonDataKinds.Phone.NUMBER)).replace("-", ""); 
		        				} 
		        				phones.close();
		        			}
		        			
		        			// 没有号码或不是11位手机号的联系人跳过
		        			if(number == null || !(number.startsWith("1") && number.length() == 11)){
		        				// Skipped contacts still use one of the 20 slots, so a page can
		        				// add fewer than 20 rows.
		        				continue;
		        			}
		        			
		        			User user = new User();
		        			// Local contacts get a default avatar and relation 0, so a row tap
		        			// shows the invite toast and the row button opens the SMS app.
		        			user.setAvatar( "http://server.example:8080/app/default/ic_avatar_default.png" );
		                	user.setName(name);
		                	user.setPhone(number);
		                	user.setRelation( 0 );
		                	phoneDatas.add(user);
		        		}
		        	}    
		        }
		        // Example: with 45 contacts this is true after page 2 (45 > 40) and false after
		        // page 3 (45 is not greater than 60).
		        mHasMorePhone = phoneCursor.getCount() > page*20;//还有下一页联系人
		        phoneCursor.close();  
		    }        
	
	
	    /**
	     * 获取通讯录好友接口
	     */
		void getPhoneConstants(){
			showView(phoneView);
			// The list is cleared before the request, so the panel is empty until the response
			// arrives, and rows added by contact paging are dropped on reload.
			phoneDatas.clear();//联系人页面初始化
			MyInfo myInfo = MyInfo.getInstance();
			RequestParams mParams = new RequestParams();
			mParams.add("uid", myInfo.getUid());
			// Only the first page of 50 bound contacts is fetched here; further rows come from
			// readContacts when scrolling.
			mParams.add("pageSize", "50");
			mParams.add("page",String.valueOf(1));
			HttpUtil.post("http://server.example:8080/app/rest/bindRest/getBindList", mParams, new JsonHttpResponseHandler(){
	    		@Override
				public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					HttpResult result = new HttpResult(response);
	                if (result.getCode().equals("0001")){
	                	JSONArray array = result.getRows();
	                	for(int i=0;i<array.length();i++){
	                		JSONObject json = array.optJSONObject(i);
	                		User user = new User();
	                		user.setUid(json.optString("uid"));
	                		user.setName( json.optString("friendName") );
	                		user.setAvatar( json.optString("avatar") );
	                		user.setPhone( json.optString("friendPhone") );
	                		// recommendStatus becomes the relation that phoneItemClick and
	                		// phonelistener branch on.
	                		user.setRelation( json.optInt("recommendStatus") );   
	                		phoneDatas.add(user);
	                		phoneAdapter.notifyDataSetChanged();
	                	}
	                }else{
	                	// A non-success code shows the server's description text.
	                	showShortToast(result.getDesc());
	                }
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
					showShortToast(R.string.generic_network_error);
				}
	        });
		}
		
        /**
         * 获取微博好友接口
         */
        void getWeiboFriends(){
        	showView(weiboView);
        	MyInfo myInfo = MyInfo.getInstance();
        	String uid = myInfo.getUid();
        	
    		RequestParams mParams = new RequestParams();
    		mParams.add("uid", uid);
    		mParams.add("pageSize", "20");
    		mParams.add("page",String.valueOf(1));
    		
    		HttpUtil.post("http://server.example:8080/app/rest/weiboRest/getWeiboBindList", mParams, new JsonHttpResponseHandler(){
    	    	 @Override
    	    	 public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
    	    		 super.onSuccess(statusCode, headers, response);
    	    		 HttpResult result = new HttpResult(response);
    	             if (result.getCode().equals("0001")){
    	            	 JSONArray weiboArray = result.getRows();
    	            	 // Unlike the phone list, the old rows are cleared only after a successful
    	            	 // response, so a failure keeps what was shown.
    	            	 weiboDatas.clear();
    	            	 for(int i=0;i<weiboArray.length();i++){
    	            		 JSONObject json = weiboArray.optJSONObject(i);
    	                	 User user = new User();
    	                	 // The Weibo id is stored as the user uid; weiboItemClick sends
    	                	 // invites to this id.
    	                	 user.setUid( json.optString("weiboid") );
    	                	 user.setName( json.optString("weiboname") );
    	                	 user.setAvatar( json.optString("weiboavatar") );
    	                	 user.setRelation( json.optInt("recommendStatus") ); 
    	                	 weiboDatas.add(user);
    	            	 }
    	            	 weiboAdapter.notifyDataSetChanged();
    	             }
    	    	 }
    	    	 @Override
    	    	 public void onFailure(int statusCode, Header[] headers,Throwable throwable, JSONObject errorResponse) {
    	    		 showShortToast(R.string.generic_network_error);
    	    	 }	                	 
    	     }); 
        }
        
        /**
         * 展示微博好友
         * @param user
         */
        void showWeiBoView(User[] user){
        	
        	// Replaces the Weibo rows with the given array in order; a null array throws at
        	// user.length.
        	weiboDatas.clear();
        	
        	for(int i=0;i<user.length;i++){
        		weiboDatas.add(user[i]);
        	}
        	weiboAdapter.notifyDataSetChanged();
        }
        
        
        /**
         * 切换显示View
         * @param view 被显示的组件
         */
        private void showView(View view){
        	// All four panels are hidden before the target is made visible, so only the given one
        	// of the four stays visible.
        	recommendView.setVisibility(View.GONE);
        	bindView.setVisibility(View.GONE);
            weiboView.setVisibility(View.GONE);
        	phoneView.setVisibility(View.GONE);
        	view.setVisibility(View.VISIBLE);
        }
	
	@Override
	public void onPause() {
		super.onPause();
		// Page end and pause are reported on each onPause, using the same page name as the starts
		// in onResume, so the analytics can pair them and time the screen.
		MobclickAgent.onPageEnd("搜索用户");
		MobclickAgent.onPause(getActivity());
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("搜索用户");
		MobclickAgent.onResume(getActivity());
	}
	
}
