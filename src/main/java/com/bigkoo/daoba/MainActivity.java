/*
 * Builds the home screen: a tabbed ViewPager with a highlight bar, an arc menu that opens photo
 * capture, and a sliding notification panel fed by an HTTP message list. When the list arrives,
 * each unread notification sets a "news" or "admire" flag in the "notify" SharedPreferences, and
 * those flags decide whether the panel is shown, both at startup in init() and after the fetch.
 * Opening the drawer posts a read-status update for every loaded notification, and each successful
 * response clears both flags. onCreate must run initViews before init and initEvents, because both
 * read views that initViews looks up.
 */
package com.bigkoo.daoba;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.lordebex.activity.BaseActivity;
import com.lordebex.utils.Debug;
import com.bigkoo.daoba.activity.MyInfoActivity;
import com.bigkoo.daoba.activity.SearchActivity;
import com.bigkoo.daoba.activity.SharePhotoActivity;
import com.bigkoo.daoba.activity.TakePhotoActivity;
import com.bigkoo.daoba.adapter.MainAdapter;
import com.bigkoo.daoba.adapter.NotifyAdapter;
import com.bigkoo.daoba.model.HttpResult;
import com.bigkoo.daoba.model.MyInfo;
import com.bigkoo.daoba.model.Notify;
import com.bigkoo.daoba.model.User;
import com.bigkoo.daoba.ui.ArcMenu;
import com.bigkoo.daoba.ui.DepthPageTransformer;
import com.bigkoo.daoba.ui.MultiDirectionSlidingDrawer;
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
import org.json.JSONObject;

/**
 * Implements the ArcMenu item listener, so taps on menu items arrive in onClick(View, int) rather
 * than through per-view listeners.
 */
public class MainActivity extends BaseActivity implements ArcMenu.OnMenuItemClickListener{
    private ViewPager viewPager;
    private MultiDirectionSlidingDrawer notifyView;
    private ArcMenu menu;
    private ScrollIndicatorView indicator;
    private IndicatorViewPager indicatorViewPager;
    private ScrollIndicatorView notifyIndicator;//通知面板indictor
    private ViewPager notifyViewPager ;//通知面板 viewpager
    private IndicatorViewPager notifyIndicatorViewPager;//通知面板 viewpager
    private NotifyAdapter notifyAdapter;
    /**
     * Shared between the fetch callback, which appends to it, the NotifyAdapter, which was given
     * this same list, and the drawer-open listener, which walks it; nothing shown ever clears it,
     * so each fetch adds to what is already there.
     */
    private ArrayList<Notify> notifyData = new ArrayList<>();
    /**
     * Static so that other classes can check without an instance; it is true only between onResume
     * and onPause.
     */
    public static boolean isForeground = false;

	//for receive customer msg from jpush server
	private MessageReceiver mMessageReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // initViews looks up notifyView and menu, which init and initEvents then use, so swapping
        // these calls would dereference null fields.
        initViews();
        init();
        initEvents();
	}

	@Override
	protected void initViews() {
		setContentView(R.layout.activity_main);
        initTitleBar();
        // Only starts an asynchronous request for page 1; the panel list and its visibility are
        // updated later, inside the response callback.
        initNotifyData(1);
        notifyView = (MultiDirectionSlidingDrawer)findViewById(R.id.notifyView);
        //主页面
		viewPager = (ViewPager) findViewById(R.id.tabContent);
        // Passing true makes pages draw in reverse order, so the page in front stays on top while
        // DepthPageTransformer animates the swipe.
        viewPager.setPageTransformer(true, new DepthPageTransformer());
		indicator = (ScrollIndicatorView) findViewById(R.id.tabIndicator);
        Drawable drawable= getResources().getDrawable(R.drawable.ic_tab_highlight);
        ImageBar imageBar = new ImageBar(this, drawable, ScrollBar.Gravity.CENTENT_BACKGROUND);
        // Sizes the bar to the drawable's own pixel dimensions so the highlight image is not
        // stretched across the tab.
        imageBar.setWidth(drawable.getIntrinsicWidth());
        imageBar.setHeight(drawable.getIntrinsicHeight());
        indicator.setScrollBar(imageBar);
		indicatorViewPager = new IndicatorViewPager(indicator, viewPager);
		indicatorViewPager.setAdapter(new MainAdapter(this, getSupportFragmentManager()));
        //主页面右侧中间菜单
        menu = (ArcMenu) findViewById(R.id.menu);

        //通知面板
        notifyViewPager = (ViewPager)findViewById(R.id.notifyContent);
        notifyIndicator = (ScrollIndicatorView) findViewById(R.id.notifyIndicator);
        // The same ImageBar instance is reused for the notification tabs, so both indicators get
        // an identical highlight.
        notifyIndicator.setScrollBar(imageBar);
        notifyIndicatorViewPager = new IndicatorViewPager(notifyIndicator, notifyViewPager);
        // The adapter is given the notifyData list itself, which is why notifyDataSetChanged after
        // the callback appends is enough to show new items.
        notifyAdapter = new NotifyAdapter(this,notifyData, getSupportFragmentManager());
        notifyIndicatorViewPager.setAdapter(notifyAdapter);
	}

    //主页面titlebar设置
    private void initTitleBar(){
        ImageView btnLeft = (ImageView) findViewById(R.id.btnLeft);
        btnLeft.setBackgroundResource(R.drawable.main_search_selector);
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(SearchActivity.class);
            }
        });

        TextView tvCenter = (TextView) findViewById(R.id.tvCenter);
        tvCenter.setText(R.string.app_name);

        ImageView btnRight = (ImageView) findViewById(R.id.btnRight);
        btnRight.setBackgroundResource(R.drawable.main_user_selector);
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(MyInfoActivity.class);
            }
        });
    }

	@Override
	protected void init() {
        //初始化jpush
        JPushInterface.init(this);
        //是否显示实时通知view
        SharedPreferences sp=this.getSharedPreferences("notify", Context.MODE_PRIVATE);
        // Both flags default to false, so with no stored preferences the panel starts hidden until
        // a fetch finds unread items.
        boolean hasNews = sp.getBoolean("news", false);
        boolean hasAdmire = sp.getBoolean("admire",false);
        if(hasNews||hasAdmire){
            notifyView.setVisibility(View.VISIBLE);
        }else{
            notifyView.setVisibility(View.GONE);
        }
    }

	@Override
	protected void initEvents() {
        menu.setOnMenuItemClickListener(this);
		// The receiver registered here is unregistered in onDestroy; the two calls must stay
		// paired.
		registerMessageReceiver();
        notifyView.setOnDrawerOpenListener(onDrawerOpenListener);
	}

    @Override
    public void onClick(View view, int pos) {
        Bundle bundle = new Bundle();
        switch (view.getId()){
            // Mode 0 asks TakePhotoActivity for the camera and mode 1 for the album; any other
            // view id sends a bundle with no "mode" key at all.
            case R.id.tvCamera://相机拍照
                bundle.putInt("mode", 0);
                break;
            case R.id.tvAlbum://相册取图
                bundle.putInt("mode", 1);
                break;
        }
        // Request code 0 is not checked in onActivityResult, so any RESULT_OK result is treated as
        // a photo result.
        startActivityForResult(TakePhotoActivity.class, bundle, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result forwards the "image" path to SharePhotoActivity; a cancelled
        // capture does nothing.
        if(resultCode== Activity.RESULT_OK){
            String imagePath = data.getStringExtra("image");
            Bundle bundle = new Bundle();
            bundle.putString("image", imagePath);
            startActivity(SharePhotoActivity.class, bundle);
        }
    }

    @Override
	protected void onResume() {
        isForeground = true;
		super.onResume();
	}

	@Override
	protected void onPause() {
        isForeground = false;
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Must match the registerReceiver call in initEvents; unregistering a receiver that was
		// never registered throws IllegalArgumentException.
		unregisterReceiver(mMessageReceiver);
		super.onDestroy();
	}

    /**
     * Takes a View visibility constant such as View.VISIBLE or View.GONE and applies it to the
     * panel as is.
     */
    public void showNotifyView(int show){
        notifyView.setVisibility(show);
    }
    /**
     * 初始化通知面板中板块列表
     * @param page
     */
    private void initNotifyData(int page){
        MyInfo myInfo = MyInfo.getInstance();
        RequestParams params = new RequestParams();
        params.add("uid",myInfo.getUid());
        // Twenty items per page, so page n covers items 20*(n-1)+1 through 20*n.
        params.add("pageSize", "20");//每页二十条
        params.add("page", String.valueOf(page));

        HttpUtil.post("http://api.example:8080/daoba/rest/messageRest/getMessageList", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                HttpResult result = new HttpResult(response);
                SharedPreferences sp=getSharedPreferences("notify", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor=sp.edit();
                // Only the response code "0001" is handled; any other code leaves the list, the
                // flags and the panel unchanged.
                if (result.getCode().equals("0001")) {
                    Debug.d("===================response:" + response);
                    JSONArray array = result.getRows();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject json = array.optJSONObject(i);
                        Notify notifyItem = new Notify();
                        User user = new User();
                        user.setAvatar(json.optString("avatar"));
                        user.setName(json.optString("name"));
                        user.setUid(json.optString("uid"));
                        notifyItem.setId(json.optString("id"));
                        notifyItem.setUser(user);
                        notifyItem.setFirstFloorUid(json.optString("firstFloorUid"));
                        notifyItem.setFirstFloorId(json.optString("firstFloorId"));
                        notifyItem.setFid(json.optString("fid"));
                        notifyItem.setContent(json.optString("content"));
                        notifyItem.setTime(json.optLong("createTime"));
                        notifyItem.setPicture(json.optString("targetpic"));
                        notifyItem.setPid(json.optString("targetid"));
                        // optInt and optString return 0 and "" for missing keys, so a row without
                        // "status" or "type" is treated as read and goes to the news branch.
                        int status=json.optInt("status");
                        notifyItem.setReadStatus(status);
                        int action=json.optInt("type");
                        notifyItem.setActionType(action);
                        //类型3、4的未读通知记为admire，其余未读通知记为news
                        if(action==4||action==3){
                            if(notifyItem.getReadStatus()==2){
                                editor.putBoolean("admire", true);
                                editor.commit();
                            }
                        }else{
                            if(notifyItem.getReadStatus()==2){
                                editor.putBoolean("news", true);
                                editor.commit();
                            }
                        }
                        notifyData.add(notifyItem);
                    }
                    notifyAdapter.notifyDataSetChanged();
                    // Reads the flags back after the commits, so the panel stays visible if an
                    // earlier session had already left a flag set, even when this page has no
                    // unread items.
                    showNotifyView(sp.getBoolean("news", false) || sp.getBoolean("admire", false) ? View.VISIBLE : View.GONE);
                }
            }
        });
    }
    /**
     * 更新通知为已读状态
     * @param notifyId
     */
    private void updateNotifyStatus(String notifyId){
        MyInfo myInfo = MyInfo.getInstance();
        RequestParams params = new RequestParams();
        params.add("uid",myInfo.getUid());
        params.add("id", notifyId);

        // Sends one request per notification id; one success clears both flags, whichever
        // notification it was.
        HttpUtil.post("http://api.example:8080/daoba/rest/messageRest/updateStatus", params, new JsonHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                HttpResult result = new HttpResult(response);
                SharedPreferences sp=getSharedPreferences("notify", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor=sp.edit();
                // Only the stored flags change on success; the readStatus values of the items
                // already in notifyData stay as they were.
                if (result.getCode().equals("0001")) {
                    editor.putBoolean("admire",false);
                    editor.putBoolean("news",false);
                    editor.commit();
                }
            }
        });
    }
    //打开通知面板时，把所有通知更新为已读
    private MultiDirectionSlidingDrawer.OnDrawerOpenListener onDrawerOpenListener = new MultiDirectionSlidingDrawer.OnDrawerOpenListener() {
        @Override
        public void onDrawerOpened() {
            // With n loaded notifications, each opening of the drawer sends n separate requests,
            // including for items that are already read.
            for(int i=0;i<notifyData.size();i++){
                updateNotifyStatus(notifyData.get(i).getId());
            }
        }
    };

	
    public void registerMessageReceiver() {
		mMessageReceiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter();
		// High priority places this receiver ahead of lower-priority receivers for ordered
		// broadcasts of this action.
		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
		filter.addAction("com.bigkoo.daoba.jpush.MESSAGE_RECEIVED_ACTION");
		registerReceiver(mMessageReceiver, filter);
	}
	
	public class MessageReceiver extends BroadcastReceiver {

	    @Override
	    public void onReceive(Context context, Intent intent) {
	        // Compares the action again inside onReceive, so intents with any other action are
	        // ignored even if they reach this receiver.
	        if ("com.bigkoo.daoba.jpush.MESSAGE_RECEIVED_ACTION".equals(intent.getAction())) {
	            String messge = intent.getStringExtra("message");
	            intent.getStringExtra("extras");
	            StringBuilder showMsg = new StringBuilder();
	            showMsg.append("message : " + messge + "\n");
	        }
	    }
	}
}
