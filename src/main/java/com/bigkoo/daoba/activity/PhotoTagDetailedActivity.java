/*
 * Shows a photo's detail page with its tag comments: a header view for the photo and its pinned
 * comments, a paged list of first-floor comments, and a bottom dock for liking, sharing and
 * writing. The detail comes from the launching intent or, when absent, from a request by id;
 * either way the first comment page is requested next. Paging state (page, mLoading, mHasMore) is
 * shared by the scroll listener, loadData and every posting path, and each posting path sets page
 * back to 1 to refresh. The popup options and two broadcast receivers, registered in initEvents
 * and released in onDestroy, write the same fields: mPhotoTag for the comment being acted on and
 * reply for the user being answered.
 */
package com.bigkoo.daoba.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.lordebex.activity.BaseActivity;
import com.lordebex.adapter.BaseHolderAdapter;
import com.lordebex.adapter.ViewHolderCreator;
import com.bigkoo.daoba.R;
import com.bigkoo.daoba.holder.PhotoDetailedHolder;
import com.bigkoo.daoba.listener.OnDeleteMyPhotoListener;
import com.bigkoo.daoba.listener.OnPhotoDetailedTagOptionsClickListener;
import com.bigkoo.daoba.model.HttpResult;
import com.bigkoo.daoba.model.MyInfo;
import com.bigkoo.daoba.model.PhotoTagDetail;
import com.bigkoo.daoba.model.User;
import com.bigkoo.daoba.popupwindow.PhotoDetailedTagClickPopupWindow;
import com.bigkoo.daoba.ui.PhotoTagDetailedHeaderView;
import com.bigkoo.daoba.util.Config;
import com.loopj.android.http.HttpUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.cynorex.TagViewClickListener;
import com.cynorex.model.PhotoTag;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 照片二级评论
 */
public class PhotoTagDetailedActivity extends BaseActivity implements View.OnClickListener, TagViewClickListener, OnPhotoDetailedTagOptionsClickListener,OnDeleteMyPhotoListener {
    private String id;
    /**
     * Detail passed in the intent under "Data", or filled in later by loadInfo; it stays null
     * until then when the activity was opened by id.
     */
    private PhotoTagDetail mData;
    /**
     * Backing list of the adapter: after a first-page load it holds the pinned comments first and
     * then the rest, and later pages are appended to its end.
     */
    private ArrayList<PhotoTag> mDatas = new ArrayList<PhotoTag>();
    private PhotoTagDetailedHeaderView headerView;
    private ListView listView;
    private View footerView;
    private View loComment;
    private View loInputComment;
    private View loBottom;
    private View vMask;
    private ImageView ivPrise;
    private ImageView ivShare;
    private ImageView ivComment;
    private ImageView ivBack;
    private TextView tvCommentCount;
    private TextView tvLoveCount;
    private EditText etInputComment;
    private Button btnSendComment;
    /**
     * True while a comment page request is in flight; loadData and onLoadMore both check it before
     * starting another.
     */
    private boolean mLoading;
    /**
     * True only when the last page came back full, which lets the scroll listener ask for the next
     * page.
     */
    private boolean mHasMore;
    private int page = 1;//第一页
    private int pageSize = 5;// 每页显示多少条
    private CommentReplyClickBroadcastReceiver receiver;
    private ItemClickBroadcastReceiver receiverItemClick;
    private BaseHolderAdapter adapter;
    PhotoDetailedTagClickPopupWindow pwClick;
    /**
     * Comment last chosen in the popup or sent by the reply broadcast; its position, direction and
     * ids are copied into posted comments, and its id is used to like it.
     */
    private PhotoTag mPhotoTag; //当前tag
	/**
	 * Set by the reply broadcast and cleared by the popup's reply option. A null value makes the
	 * send button post a first-floor comment, and a non-null value posts a reply addressed to this
	 * comment's author.
	 */
    private PhotoTag reply; //当前回复
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        // initViews runs first because init and initEvents both use the views it looks up.
        super.onCreate(savedInstanceState);
        initViews();
        init();
        initEvents();
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_phototagdetailed);
        listView = (ListView) findViewById(R.id.listView);
        loComment = findViewById(R.id.loComment);
        loInputComment= findViewById(R.id.loInputComment);
        loBottom = findViewById(R.id.loBottom);
        vMask = findViewById(R.id.vMask);
        etInputComment = (EditText) findViewById(R.id.etInputComment);
        btnSendComment = (Button) findViewById(R.id.btnSendComment);
        ivPrise = (ImageView) findViewById(R.id.ivPrise);
        ivComment = (ImageView) findViewById(R.id.ivComment);
        ivShare = (ImageView) findViewById(R.id.ivShare);
        ivBack = (ImageView) findViewById(R.id.ivBack);
        tvLoveCount = (TextView) findViewById(R.id.tvLoveCount);
        tvCommentCount = (TextView) findViewById(R.id.tvCommentCount);
    }

    @Override
    protected void init() {
        // The extra may be missing, and then mData is null and the else branch below loads the
        // detail by id.
        mData= (PhotoTagDetail) getIntent().getSerializableExtra("Data");
        headerView = new PhotoTagDetailedHeaderView(PhotoTagDetailedActivity.this);
        footerView = LayoutInflater.from(this).inflate(R.layout.view_footer, null);
        listView.addHeaderView(headerView);
        listView.addFooterView(footerView);
        adapter = new BaseHolderAdapter<PhotoTag>(
                mDatas, new ViewHolderCreator<PhotoDetailedHolder>() {
            // Each holder is told how many pinned comments the passed-in detail has; when mData is
            // null (opened by id) no count is set.
            public PhotoDetailedHolder createHolder() {
                PhotoDetailedHolder holder = new PhotoDetailedHolder();
                //计算有几层置顶评论
                if(mData!=null&&mData.getTagTopList()!=null){
                    holder.setTopCount(mData.getTagTopList().size());//置顶个数
                }
                return holder;
            }
        });
        listView.setAdapter(adapter);
        if(mData!=null){
            id=mData.getId();
            // The pinned comments from the passed-in detail show at once and are replaced when the
            // first page arrives, since page 1 clears mDatas.
            mDatas.addAll(mData.getTagTopList());
            headerView.setInfo(mData);
            tvCommentCount.setText(mData.getComment());
            tvLoveCount.setText(mData.getLoveCount());
        }else{
            //加载详细
            id=getIntent().getStringExtra("ID");
            // The request is asynchronous, so loadData below starts without waiting for it; both
            // use the id read just above.
            loadInfo();
        }
        loadData();
        // The popup reports the chosen option back through onPhotoDetailedTagOptionsClick.
        pwClick=new PhotoDetailedTagClickPopupWindow(PhotoTagDetailedActivity.this);
        pwClick.setListener(this);
        headerView.setOnDeleteMyPhotoListener(this);
    }

    @Override
    protected void initEvents() {
        loComment .setOnClickListener(this);
        ivPrise.setOnClickListener(this);
        ivShare.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        btnSendComment.setOnClickListener(this);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view,
                                             int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // 判断是否滚动到底部
                if (firstVisibleItem + visibleItemCount == totalItemCount) {
                    // 还有更多数据时加载下一页
                    if (mHasMore && !mLoading) {
                        // Cleared before loading so the repeated onScroll calls while resting at
                        // the bottom start only one request; the next response sets it again.
                        mHasMore = false;
                        onLoadMore();
                    }
                }
            }
        });
        headerView.setOnTagViewClickListener(this);
        vMask.setOnClickListener(this);
        receiver = new CommentReplyClickBroadcastReceiver();
        // These action strings have to match the ones the list items broadcast, or the receivers
        // never fire.
        IntentFilter filter = new IntentFilter("com.daoba.broadcast.commentreplyclick");
        registerReceiver(receiver, filter);
        receiverItemClick = new ItemClickBroadcastReceiver();
        IntentFilter filterItemClick = new IntentFilter("com.daoba.broadcast.phototagonitemclick");
        registerReceiver(receiverItemClick,filterItemClick);
    }

    /**
     * 注销监听广播
     */
    @Override
    protected void onDestroy() {
        // Both receivers were registered in initEvents; unregistering them here stops broadcasts
        // from reaching a finished activity.
        unregisterReceiver(receiver);
        unregisterReceiver(receiverItemClick);
        super.onDestroy();
    }

    /**
     * 加载详细信息
     */
    private void loadInfo() {
        RequestParams p=new RequestParams();
        p.add("id", id);
        HttpUtil.post("http://photos.example:8080/daoba/rest/photosRest/getPhotoById", p, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  JSONObject response) {
                HttpResult result = new HttpResult(response);
                // Only the code "0001" counts as success; any other code leaves the header and
                // counters unchanged.
                if (result.getCode().equals("0001")) {
                    mData=new PhotoTagDetail(result.getData());
                    headerView.setInfo(mData);
                    tvCommentCount.setText(mData.getComment());
                    tvLoveCount.setText(mData.getLoveCount());
                }
                super.onSuccess(statusCode, headers, response);
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

	private void loadData(){
		// Blocks overlapping page requests. The flag is reset in onFinish, which runs after
		// success and after failure alike and then loads the page set meanwhile.
		if(!mLoading){
			mLoading=true;
		    RequestParams p = new RequestParams();
	        p.add("pid",id);
	        p.add("page", String.valueOf(page));
	        p.add("pageSize", String.valueOf(pageSize));
	        // The requested page is captured because page can change before the response arrives
	        // (a post sets it back to 1), and onFinish compares the two.
	        final int loadPage = page;
	        HttpUtil.post("http://photos.example:8080/daoba/rest/commentRest/getFirstFloorList", p, new JsonHttpResponseHandler() {
	
	            @Override
	            public void onSuccess(int statusCode, Header[] headers,
	                                  JSONObject response) {
	                HttpResult result = new HttpResult(response);
	                if (result.getCode().equals("0001")) {
	                    ArrayList<PhotoTag> datasTop = new ArrayList<PhotoTag>();
	                    ArrayList<PhotoTag> datas = new ArrayList<PhotoTag>();
	                    JSONArray jarr = result.getRows();
	                    for (int i = 0; i < jarr.length(); i++) {
	                        try {
	                            JSONObject obj = jarr.getJSONObject(i);
	                            PhotoTag photoTag = new PhotoTag(obj);
                                // Only on the first page do comments with at least one admire go
                                // to the pinned group; on later pages every comment is appended as
                                // an ordinary row.
                                if(photoTag.getAdmire()>0&&loadPage==1){
                                    //最赞评论,添加到置顶集合中
                                    datasTop.add(photoTag);
                                }else{
                                    datas.add(photoTag);
                                }
	                        } catch (JSONException e) {
	                            e.printStackTrace();
	                        }
	                    }
						    // Page 1 replaces the whole list, pinned rows first, so a refresh
						    // after posting does not duplicate comments already shown.
						    if (loadPage == 1) {
                                mDatas.clear();
	                            headerView.setTopData(datasTop);
                                mDatas.addAll(datasTop);
                                mDatas.addAll(datas);
                            } else {
                            	headerView.setData(datas);
                                mDatas.addAll(datas);
                            }
	
                            adapter.notifyDataSetChanged();
	                        // A full page suggests there is more: with pageSize 5, a page of 5
	                        // rows enables the next load, while a page of 3 stops paging.
	                        mHasMore = jarr.length() == pageSize;

	                }
	                super.onSuccess(statusCode, headers, response);
	            }
	
	            @Override
	            public void onFinish() {
					mLoading=false;
					// A refresh asked for while another page was loading runs now.
					if (page != loadPage) {
						// For example, a post that finishes while page 3 is loading sets page to
						// 1; here loadPage 3 differs from it, so page 1 is fetched.
						loadData();
					}
	                super.onFinish();
	            }
	        });
		}
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSendComment://发送评论
                if(reply==null){
                    sendComment();
                }else{
                    sendReply();
                }
                break;
            // The mask is shown together with the input bar, and tapping it closes the keyboard
            // and brings the dock back.
            case R.id.vMask:
                hideSoftInput();
                break;
            case R.id.ivBack://返回
                finish();
                break;
            case R.id.ivShare://分享
                showSharePanel();
                break;
            case R.id.ivPrise://赞
                prise();
                break;
            case R.id.loComment://评论
                Intent intent=new Intent(PhotoTagDetailedActivity.this,PushCommentActivity.class);
                intent.putExtra("Data",mData);
                // onActivityResult refreshes the comments when this screen returns RESULT_OK; the
                // request code is not checked there.
                startActivityForResult(intent,0);
                break;
        }

    }

    /**
     * 发送首层评论
     */
    private void sendComment(){
        RequestParams p = new RequestParams();
        p.add("pid",id);
        p.add("uid", MyInfo.getInstance().getUid());
        p.add("comment", etInputComment.getText().toString());
        // Position, direction and first-floor ids come from mPhotoTag, and replyUid is that same
        // comment's author.
        p.add("x",String.valueOf(mPhotoTag.getX()));
        p.add("y",String.valueOf(mPhotoTag.getY()));
        p.add("direction",String.valueOf(mPhotoTag.getDirection()));
        p.add("replyUid",mPhotoTag.getUid());
        p.add("firstFloorUid",String.valueOf(mPhotoTag.getUid()));
        p.add("firstFloorId",String.valueOf(mPhotoTag.getId()));
        HttpUtil.post("http://photos.example:8080/daoba/rest/commentRest/postComment", p,
                new JsonHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        HttpResult result = new HttpResult(response);
                        super.onSuccess(statusCode, headers, response);
                    }

                    @Override
                    public void onFinish() {
                        // onFinish runs after success and failure alike, so the input is cleared
                        // and the list reloads from page 1 either way.
                        hideSoftInput();
                        etInputComment.setText("");
                        etInputComment.setHint(R.string.inputcomment_hint);
                        page=1;//回复完成 刷新评论
                        loadData();
                        super.onFinish();
                    }

                });
    }

    /**
     * 发送回复
     */
    private void sendReply(){
        // An empty input sends nothing and keeps both the reply target and the chosen comment.
        if(!etInputComment.getText().toString().isEmpty()){
            RequestParams p = new RequestParams();
            p.add("pid",id);
            p.add("uid", MyInfo.getInstance().getUid());
            p.add("comment", etInputComment.getText().toString());
            p.add("x", String.valueOf(mPhotoTag.getX()));
            p.add("y", String.valueOf(mPhotoTag.getY()));
            p.add("direction",String.valueOf(mPhotoTag.getDirection()));
            // Unlike sendComment, replyUid is the author of reply, while the first-floor fields
            // still describe mPhotoTag.
            p.add("replyUid",reply.getUid());
            p.add("firstFloorUid",String.valueOf(mPhotoTag.getUid()));
            p.add("firstFloorId",String.valueOf(mPhotoTag.getId()));
            HttpUtil.post("http://photos.example:8080/daoba/rest/commentRest/postComment", p,
                    new JsonHttpResponseHandler() {

                        @Override
                        public void onSuccess(int statusCode, Header[] headers,
                                              JSONObject response) {
                            HttpResult result = new HttpResult(response);
                            super.onSuccess(statusCode, headers, response);
                        }

                        @Override
                        public void onFinish() {
                            //回复完成 刷新评论
                            page=1;
                            loadData();
                            // Both targets are cleared once the post ends, so the next send needs
                            // a new popup choice or reply broadcast.
                            mPhotoTag=null;
                            reply=null;
                            etInputComment.setText("");
                            etInputComment.setHint("");
                            hideSoftInput();
                            super.onFinish();
                        }

                    });
        }
    }

    private void prise() {
        // The icon switches to its liked state before the request is sent and whatever the
        // response turns out to be.
        ivPrise.setImageResource(R.drawable.ic_dock_love_pre);
        RequestParams p = new RequestParams();
        p.add("id",id);
        p.add("uid",MyInfo.getInstance().getUid());
        HttpUtil.post("http://photos.example:8080/daoba/rest/photosRest/admirePhoto", p, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  JSONObject response) {
                HttpResult result = new HttpResult(response);
                // The server's description is shown for any code it returns, as feedback on both
                // success and refusal.
                Toast.makeText(getApplicationContext(), result.getDesc(),
                        Toast.LENGTH_SHORT).show();
                super.onSuccess(statusCode, headers, response);
            }

        });
    }

    /**
     * 评论点赞
     */
    private void priseCommend(){
        RequestParams p = new RequestParams();
        // Same request as prise, with the chosen comment's id in place of the photo id.
        p.add("id",String.valueOf(mPhotoTag.getId()));
        p.add("uid",MyInfo.getInstance().getUid());
        HttpUtil.post("http://photos.example:8080/daoba/rest/photosRest/admirePhoto", p, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  JSONObject response) {
                HttpResult result = new HttpResult(response);
                Toast.makeText(getApplicationContext(), result.getDesc(),
                        Toast.LENGTH_SHORT).show();
                super.onSuccess(statusCode, headers, response);
            }

        });
    }
    /**
     * 加载更多评论
     */
	public void onLoadMore(){
		// Skipped while a page is loading, so page never moves past a page that has not been shown
		// yet.
		if (!mLoading) {
        	page += 1;
            loadData();
	    }
	}

    @Override
    public void onTagViewClick(PhotoTag data) {
        // Opens the option popup for the tapped tag at the bottom, anchored on the list.
        pwClick.show(listView, Gravity.BOTTOM, 0, 0, data);
    }

    @Override
    public void onPhotoDetailedTagOptionsClick(int id, PhotoTag data) {
        // Stored for every option, since a later send and the like request both read mPhotoTag.
        mPhotoTag=data;
        switch(id){
            case R.id.tvCheckHome://查看主页
                Intent userInfo = new Intent(PhotoTagDetailedActivity.this,
                        UserInfoActivity.class);
                // Only the uid is filled in on this User before it is passed to the profile
                // screen.
                User userCheck=new User();
                userCheck.setUid(data.getUid());
                userInfo.putExtra("user", userCheck);
                startActivity(userInfo);
                break;
            case R.id.tvComment://回复
                // The popup is dismissed before the keyboard and input bar are shown. A reply
                // target left by an earlier reply broadcast no longer holds.
                reply=null;
                etInputComment.setHint(R.string.inputcomment_hint);
                pwClick.dismiss();
                showSoftInput();
                break;
            case R.id.tvPrise://点赞
                priseCommend();
                break;
        }
    }

    private void hideSoftInput(){
        // Hides the keyboard and swaps the input bar and mask for the bottom dock; showSoftInput
        // does the exact reverse.
        InputMethodManager im=(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        im.hideSoftInputFromWindow(etInputComment.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        loInputComment.setVisibility(View.GONE);
        vMask.setVisibility(View.GONE);
        loBottom.setVisibility(View.VISIBLE);
    }

    private void showSoftInput(){
        etInputComment.requestFocus();
        InputMethodManager im=(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        im.showSoftInput(etInputComment, 0);
        loInputComment.setVisibility(View.VISIBLE);
        vMask.setVisibility(View.VISIBLE);
        loBottom.setVisibility(View.GONE);
    }


    public class CommentReplyClickBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Object comment = intent.getSerializableExtra("Comment");
            Object replyExtra = intent.getSerializableExtra("Reply");//回复
            // Comment must be a PhotoTag; Reply may be absent, but when present it must be a
            // PhotoTag too, otherwise the broadcast is ignored.
            if (!(comment instanceof PhotoTag)
                    || (replyExtra != null && !(replyExtra instanceof PhotoTag))) {
                return;
            }
           mPhotoTag = (PhotoTag) comment;
           reply =(PhotoTag) replyExtra;
            // Opens the input bar and, when there is a reply target, puts that user's name in the
            // hint.
            showReply();
        }
    }

    public class ItemClickBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Position 1 is used when the extra is missing, and it is then range-checked like any
            // other value.
            int position = intent.getIntExtra("ItemPhotoTagPosition",1) ;
            // Positions outside mDatas are dropped, which includes every position while the list
            // is still empty.
            if (position < 0 || position >= mDatas.size()) {
                return;
            }
            // The position indexes mDatas directly, so after a first-page load the pinned comments
            // come first.
            headerView.showTopTag(mDatas.get(position));
        }
    }

    private void showReply(){
        showSoftInput();
        // When reply is null the hint keeps whatever text it had before.
        if(reply!=null){
            String name=reply.getCommentName();
            etInputComment.setHint(getString(R.string.reply)+name);
        }
    }

    private void showSharePanel(){

        // The sharing SDK is initialised on each call, before the panel is built.
        ShareSDK.initSDK(this);
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();

        // title标题
        oks.setTitle(getString(R.string.share));

        // text是分享文本
        oks.setText(getString(R.string.app_name));

        // imagePath是图片的本地路径
        oks.setImagePath(Config.LOCAL_APP_ICON);

        // 分享链接
        oks.setUrl("http://photos.example/");

        // 启动分享GUI
        oks.show(this);
    }

    @Override
    public void onDelete() {
        //照片删除后关闭页面
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK changes anything: the comment icon turns to its posted state and the list
        // reloads from page 1.
        if (resultCode == RESULT_OK) {
            ivComment.setImageResource(R.drawable.ic_dock_comment_pre);
            page=1;//回复完成 刷新评论
            loadData();
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // This page name has to match the one passed to onPageStart in onResume so the analytics
        // page time pairs up.
        MobclickAgent.onPageEnd("照片详情");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("照片详情");
        MobclickAgent.onResume(this);
    }
}
