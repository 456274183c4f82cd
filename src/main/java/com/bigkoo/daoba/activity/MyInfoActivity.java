/*
 * Shows the signed-in user's own profile page. The header is filled from the shared MyInfo
 * singleton on every resume. The page also runs HTTP posts that load notification pages and the
 * first page of the user's photos into lists, and each list backs a holder adapter. Two tabs
 * switch between the notification list and the photo grid, and scrolling the notification list to
 * its end requests the next page, gated by notifyPage and mHasMore. Tapping a notification opens a
 * photo, a user page or a reply box, and the reply box posts a comment for the notification at
 * itemPosition. Picking a background goes through TakePhotoActivity for a result; the image is
 * shown locally, then uploaded, and the stored path is updated.
 */
package com.bigkoo.daoba.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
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
import com.lordebex.utils.PhotoUtil;
import com.bigkoo.daoba.R;
import com.bigkoo.daoba.holder.NotifyHolder;
import com.bigkoo.daoba.holder.UserPhotoHolder;
import com.bigkoo.daoba.model.HttpResult;
import com.bigkoo.daoba.model.MyInfo;
import com.bigkoo.daoba.model.Notify;
import com.bigkoo.daoba.model.PhotoTagDetail;
import com.bigkoo.daoba.model.User;
import com.bigkoo.daoba.ui.ObservableScrollView;
import com.bigkoo.daoba.ui.SimpleListPw;
import com.bigkoo.daoba.util.ImageLoaderUtil;
import com.bigkoo.ui.circleimageview.CircleImageView;
import com.loopj.android.http.HttpUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Handles clicks for its own header and tab views, and takes ObservableScrollView callbacks so it
 * can place the tab indicator as the top area scrolls.
 */
public class MyInfoActivity extends BaseActivity implements View.OnClickListener, ObservableScrollView.Callbacks {
    /**
     * Popup listing the photo-source choices from the select_photo_from array, with
     * backgroundListener as its item listener. The array order matters, because positions 0 and 1
     * become modes 0 and 1 in selectBackground.
     */
    private SimpleListPw pwSelectBackground;

    private CircleImageView ivAvatar;
    private TextView tvName;
    private ImageView ivSex;
    private TextView tvSex;
    private TextView tvLocation;
    private TextView tvFriends;
    private TextView tvFans;
    private TextView tvAdmire;

    private ImageView ivUserBackground;

    private ImageView btnBack;
    private ImageView btnSetting;

    private View infoLineView;
    private View fansView;
    private View friendsView;
    private View admireView;
    private View backgroundView;

    private GridView photoView;

    private TextView tvNotifyTab;
    private TextView tvPhotoTab;

    private ListView notifyView;

    private View tabIndicator;

    private ObservableScrollView topView;

    private EditText etInputComment;
    private Button btnSendComment;
    private View loInputComment;

    /**
     * Backing list shared with notifyAdapter. Each page is appended to it, and click positions,
     * view tags and itemPosition are all used directly as indexes into it.
     */
    private ArrayList<Notify> notifyData = new ArrayList<Notify>();
    private BaseHolderAdapter<Notify> notifyAdapter;

    private BaseHolderAdapter<PhotoTagDetail> photoAdapter;
    /**
     * Backing list for photoAdapter, filled once from the first page of the user's photos.
     */
    private ArrayList<PhotoTagDetail> imageItems = new ArrayList<PhotoTagDetail>();

    /**
     * Last notification page requested. It is raised before each next-page request and lowered
     * again when a page above 1 fails.
     */
    private int notifyPage = 1;
    /**
     * Set true when a page comes back with exactly 20 rows or when a later page fails. It is
     * cleared as soon as the next page is requested, so further scroll events during that request
     * start no second one.
     */
    private boolean mHasMore;

    private MyInfo myInfo;

   

	/**
	 * Its top edge is the lowest translation the tab indicator can take in onScrollChanged.
	 */
	private View mPlaceholderView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views must be looked up before init sets adapters on them and before initEvents attaches
        // listeners, so this order cannot change.
        initViews();
        init();
        initEvents();
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_myinfo);

        ivAvatar = (CircleImageView) findViewById(R.id.ivAvatar);
        tvName = (TextView) findViewById(R.id.tvName);
        ivSex = (ImageView) findViewById(R.id.ivSex);
        tvSex = (TextView) findViewById(R.id.tvSex);
        tvLocation = (TextView) findViewById(R.id.tvLocation);
        tvFriends = (TextView) findViewById(R.id.tvFriends);
        tvFans = (TextView) findViewById(R.id.tvFans);
        tvAdmire = (TextView) findViewById(R.id.tvAdmire);

        btnBack = (ImageView) findViewById(R.id.btnBack);
        btnSetting = (ImageView) findViewById(R.id.btnSetting);

        infoLineView = findViewById(R.id.infoLineView);
        fansView = findViewById(R.id.fansView);
        friendsView = findViewById(R.id.friendsView);
        admireView = findViewById(R.id.admireView);
        backgroundView = findViewById(R.id.backgroundView);

        ivUserBackground = (ImageView) findViewById(R.id.ivUserBackground);

        photoView = (GridView) findViewById(R.id.photoView);

        tvNotifyTab = (TextView) findViewById(R.id.tvNotifyTab);
        tvPhotoTab = (TextView) findViewById(R.id.tvPhotoTab);
        mPlaceholderView = findViewById(R.id.placeholder);

        topView = (ObservableScrollView) findViewById(R.id.topView);

        tabIndicator = findViewById(R.id.tabIndicator);

        notifyView = (ListView) findViewById(R.id.notifyView);

        etInputComment = (EditText) findViewById(R.id.etInputComment);
        btnSendComment = (Button) findViewById(R.id.btnSendComment);
        loInputComment = findViewById(R.id.loInputComment);
        
    }

    @Override
    protected void init() {
        pwSelectBackground = new SimpleListPw(this, Arrays.asList(getResources().getStringArray(R.array.select_photo_from)), backgroundListener, this);

        // The first request starts before notifyAdapter is created, and its success handler calls
        // notifyAdapter, so the adapter must be assigned before any response is delivered.
        initNotifyData(notifyPage);
        notifyAdapter = new BaseHolderAdapter<Notify>(notifyData, new ViewHolderCreator<NotifyHolder>() {
            @Override
            public NotifyHolder createHolder() {
                // Every holder gets the same two listeners, which work out the clicked row from
                // the view's tag.
                return new NotifyHolder(avatarListener, pictureListener);
            }
        });
        notifyView.setAdapter(notifyAdapter);

        // Only page 1 of photos (20 items) is requested; the grid has no further paging.
        getUserPhotos();
        photoAdapter = new BaseHolderAdapter<PhotoTagDetail>(imageItems, new ViewHolderCreator<UserPhotoHolder>() {
            @Override
            public UserPhotoHolder createHolder() {
                return new UserPhotoHolder();
            }
        });
        photoView.setAdapter(photoAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Page analytics start here and are paired with the end call in onPause.
        MobclickAgent.onPageStart("我"); // 统计页面
        MobclickAgent.onResume(this);

        // MyInfo is read again on each resume, so any change to the shared profile since the last
        // visit shows on return. This also assigns the field that onActivityResult and
        // uploadBackground use.
        myInfo = MyInfo.getInstance();
        ImageLoaderUtil imageLoaderUtil = ImageLoaderUtil.getInstance(this);

        imageLoaderUtil.displayImage(myInfo.getAvatar(), ivAvatar);
        tvName.setText(myInfo.getName());

        tvSex.setText(myInfo.getSex());
        // The sex text is compared to two fixed values to choose an icon; any other value,
        // including an empty one, gets the guess icon.
        if (myInfo.getSex().equals("男")) {
            ivSex.setImageResource(R.drawable.ic_userinfo_male);
        } else if (myInfo.getSex().equals("女")) {
            ivSex.setImageResource(R.drawable.ic_userinfo_female);
        } else {
            ivSex.setImageResource(R.drawable.ic_userinfo_guess);
        }

        tvLocation.setText(myInfo.getLocation());

        // The counts are turned into strings because setText with an int would be read as a string
        // resource id.
        tvFriends.setText(String.valueOf(myInfo.getFriendsNum()));
        tvFans.setText(String.valueOf(myInfo.getFansNum()));
        tvAdmire.setText(String.valueOf(myInfo.getAdmireNum()));

        String background = myInfo.getBackground();
        // The stored background is loaded only when a path exists and the view is still empty. An
        // image just picked in onActivityResult, which runs before onResume, is therefore not
        // replaced by the older stored path.
        if (!TextUtils.isEmpty(background) && ivUserBackground.getDrawable() == null) {
            // Loads asynchronously; the bitmap reaches ivUserBackground only through
            // imageLoadingListener.onLoadingComplete.
            imageLoaderUtil.loadImage(background, imageLoadingListener);
        }
    }

    /**
     * Posts uid, a page size of 20 and the page number. When the result code matches, it builds a
     * Notify for each row, appends it to notifyData and refreshes the adapter; any other code
     * changes nothing.
     */
    private void initNotifyData(int page) {
        MyInfo myInfo = MyInfo.getInstance();
        RequestParams requestParams = new RequestParams();
        requestParams.add("uid", myInfo.getUid());
        requestParams.add("pageSize", "20");
        requestParams.add("page", String.valueOf(page));

        HttpUtil.post("http://app.example:8080/app/rest/messageRest/getMessageList", requestParams, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                HttpResult httpResult = new HttpResult(response);
                if (httpResult.getCode().equals("0001")) {
                    JSONArray array = httpResult.getRows();
                    // Rows are walked from last to first, so each page is appended in reverse of
                    // the server order: rows a, b, c are added as c, b, a at the end of the list.
                    for (int i = array.length() - 1; i >= 0; i--) {
                        JSONObject jsonObject = array.optJSONObject(i);
                        Notify notify = new Notify();

                        User user = new User();
                        user.setAvatar(jsonObject.optString("avatar"));
                        user.setName(jsonObject.optString("name"));
                        user.setUid(jsonObject.optString("uid"));
                        notify.setUser(user);
                        notify.setFirstFloorUid(jsonObject.optString("firstFloorUid"));
                        notify.setFirstFloorId(jsonObject.optString("firstFloorId"));
                        notify.setFid(jsonObject.optString("fid"));

                        notify.setContent(jsonObject.optString("content"));
                        // The opt getters fall back to defaults when a key is missing: "" for
                        // strings, 0 for createTime and type. A row with no type gets 0 and falls
                        // into the default branch of notifyListener, so tapping it does nothing.
                        notify.setTime(jsonObject.optLong("createTime"));
                        notify.setPicture(jsonObject.optString("targetpic"));
                        notify.setPid(jsonObject.optString("targetid"));

                        int type = jsonObject.optInt("type");
                        notify.setActionType(type);

                        notifyData.add(notify);
                    }
                    notifyAdapter.notifyDataSetChanged();
                    // A full page allows more paging: 20 rows gives true, while 13 rows gives
                    // false and scrolling stops loading. A non-matching code leaves the flag as it
                    // was, which is false after a scroll-started request.
                    mHasMore = array.length() == 20;
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // When page 1 fails, notifyPage stays 1 and mHasMore stays false, so scrolling
                // does not request it again.
                showShortToast(R.string.generic_network_error);
                // a later page that failed is asked for again at the next scroll
                if (page > 1) {
                    notifyPage--;
                    mHasMore = true;
                }
            }
        });
    }

    @Override
    protected void initEvents() {
        btnBack.setOnClickListener(this);
        btnSetting.setOnClickListener(this);

        ivAvatar.setOnClickListener(this);

        fansView.setOnClickListener(this);
        friendsView.setOnClickListener(this);

        notifyView.setOnItemClickListener(notifyListener);
        photoView.setOnItemClickListener(photoListener);

        tvPhotoTab.setOnClickListener(this);
        tvNotifyTab.setOnClickListener(this);

        topView.setCallbacks(this);
        // The placeholder's top is only known after layout, so the indicator position is applied
        // again on every layout pass. The listener is never removed.
        topView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                onScrollChanged(topView.getScrollY());
            }
        });

        notifyView.setOnScrollListener(notifyScrollListener);

        admireView.setOnClickListener(this);
        infoLineView.setOnClickListener(this);

        tvName.setOnClickListener(this);
        
        btnSendComment.setOnClickListener(sendListener);
    }

    /**
     * Only completion is handled. After a failed load the background view stays empty, so the next
     * onResume tries the load again.
     */
    private ImageLoadingListener imageLoadingListener = new ImageLoadingListener() {
        @Override
        public void onLoadingStarted(String s, View view) {

        }

        @Override
        public void onLoadingFailed(String s, View view, FailReason failReason) {

        }

        @Override
        public void onLoadingComplete(String s, View view, Bitmap bitmap) {
            ivUserBackground.setImageBitmap(bitmap);
        }

        @Override
        public void onLoadingCancelled(String s, View view) {

        }
    };

    private AbsListView.OnScrollListener notifyScrollListener = new AbsListView.OnScrollListener() {
        // Most recent scroll state. Loading starts only while the list is not idle, so onScroll
        // calls caused by layout or data changes alone start no request.
        private int currentScrollState;

        @Override
        public void onScrollStateChanged(AbsListView absListView, int scrollState) {
            currentScrollState = scrollState;
        }

        @Override
        public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (currentScrollState != SCROLL_STATE_IDLE) {
                // This is one past the last visible index. With first 15, visible 5 and total 20,
                // the sum is 20, which equals the total, so page 2 is requested if mHasMore is
                // set.
                int lastVisiblePosition = firstVisibleItem + visibleItemCount;
                if (lastVisiblePosition == totalItemCount && mHasMore) {
                    mHasMore = false;
                    notifyPage++;
                    initNotifyData(notifyPage);
                }
            }
        }
    };

    private AdapterView.OnItemClickListener photoListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The grid item is read from the adapter and passed whole, as a serializable extra, to
            // the detail screen.
            PhotoTagDetail photoTagDetail = (PhotoTagDetail) photoView.getItemAtPosition(position);
            Bundle bundle = new Bundle();
            bundle.putSerializable("Data", photoTagDetail);
            startActivity(PhotoTagDetailedActivity.class, bundle);
        }
    };

    private AdapterView.OnItemClickListener notifyListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The click position is used directly as an index into notifyData.
            int actionType = notifyData.get(position).getActionType();

            // Types 3 and 4 open the photo by its pid, types 1 and 6 open the sender's profile,
            // and type 2 opens the reply box; every other type does nothing.
            switch (actionType) {
                case 3:
                case 4:
                    String pid = notifyData.get(position).getPid();
                    Bundle bundle3 = new Bundle();
                    bundle3.putString("ID", pid);
                    startActivity(PhotoTagDetailedActivity.class, bundle3);
                    break;
                case 1:
                case 6:
                    User user = notifyData.get(position).getUser();
                    Bundle bundle2 = new Bundle();
                    bundle2.putSerializable("user", user);
                    startActivity(UserInfoActivity.class, bundle2);
                    break;
                case 2:
                    // Stored so that submitReply later knows which notification the reply belongs
                    // to.
                    itemPosition = position;
                    showReply();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        MyInfo myInfo = MyInfo.getInstance();
        // A single bundle is created for every click; only some cases fill it.
        Bundle bundle = new Bundle();

        switch (v.getId()) {
            case R.id.btnBack:
                finish();
                break;
            case R.id.tvPhotoTab:
                showPhotoView();
                break;
            case R.id.tvNotifyTab:
                showNotifyView();
                break;
            case R.id.backgroundView:
                pwSelectBackground.showAtLocation(v, Gravity.BOTTOM, 0, 0);
                break;
            case R.id.tvOption:
                pwSelectBackground.dismiss();
                break;
            case R.id.ivBackground:
                pwSelectBackground.dismiss();
                break;
            case R.id.ivAvatar:
                bundle.putString("avatar", myInfo.getAvatar());
                startActivity(AlbumActivity.class, bundle);
                break;
            case R.id.fansView:
                // A zero count makes the tap do nothing, and the same holds for friends below.
                if (myInfo.getFansNum() != 0) {
                    bundle.putString("user", myInfo.getUid());
                    startActivity(FansActivity.class, bundle);
                }
                break;
            case R.id.friendsView:
                if (myInfo.getFriendsNum() != 0) {
                    bundle.putString("user", myInfo.getUid());
                    startActivity(FriendsActivity.class, bundle);
                }
                break;
            case R.id.btnSetting:
                startActivity(SettingActivity.class);
                break;
        }
    }

    /**
     * The tabs only swap backgrounds and visibility; both lists keep their loaded data.
     */
    private void showPhotoView() {
        tvPhotoTab.setBackgroundResource(R.drawable.ic_myinfo_button_selected);
        tvNotifyTab.setBackgroundResource(R.drawable.ic_myinfo_button_unselected);

        notifyView.setVisibility(View.GONE);
        photoView.setVisibility(View.VISIBLE);
    }

    private void showNotifyView() {
        tvPhotoTab.setBackgroundResource(R.drawable.ic_myinfo_button_unselected);
        tvNotifyTab.setBackgroundResource(R.drawable.ic_myinfo_button_selected);

        notifyView.setVisibility(View.VISIBLE);
        photoView.setVisibility(View.GONE);
    }

    private AdapterView.OnItemClickListener backgroundListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The popup is closed before the result screen opens.
            if (pwSelectBackground.isShowing()) {
                pwSelectBackground.dismiss();
            }
            selectBackground(position);
        }
    };

    /**
     * Position 0 sends mode 0 and position 1 sends mode 1; any other position opens the screen
     * with no "mode" extra. Request code 0 is used.
     */
    private void selectBackground(int position) {
        Bundle bundle = new Bundle();

        switch (position) {
            case 0:
                bundle.putInt("mode", 0);
                break;
            case 1:
                bundle.putInt("mode", 1);
                break;
        }
        startActivityForResult(TakePhotoActivity.class, bundle, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled and the request code is not checked. The returned intent is
        // expected to carry the chosen file path under "image".
        if (resultCode == RESULT_OK) {
            String imagePath = data.getStringExtra("image");
            // The image is shown at once from the local file; the upload below runs separately and
            // is not waited on.
            Drawable drawable = new BitmapDrawable(getResources(), PhotoUtil.getBitmapFromFile(imagePath));
            ivUserBackground.setImageDrawable(drawable);
            // Relies on the myInfo field set in onResume, which has already run before this screen
            // could launch TakePhotoActivity.
            uploadBackground(myInfo.getUid(), imagePath);
        }
    }

    private void getUserPhotos() {
        MyInfo myInfo = MyInfo.getInstance();

        RequestParams requestParams = new RequestParams();
        requestParams.add("uid", myInfo.getUid());
        requestParams.add("pageSize", "20");
        requestParams.add("page", String.valueOf(1));

        HttpUtil.post("http://app.example:8080/app/rest/photosRest/getPhotosByUid", requestParams, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                HttpResult httpResult = new HttpResult(response);
                // On a matching code each row becomes a PhotoTagDetail in server order; any other
                // code shows the server's description as a toast.
                if (httpResult.getCode().equals("0001")) {
                    JSONArray contents = httpResult.getRows();

                    for (int i = 0; i < contents.length(); i++) {
                        JSONObject jsonObject = contents.optJSONObject(i);
                        PhotoTagDetail photoTagDetail = new PhotoTagDetail(jsonObject);
                        imageItems.add(photoTagDetail);
                    }
                    photoAdapter.notifyDataSetChanged();
                } else {
                    showShortToast(httpResult.getDesc());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                showShortToast(R.string.generic_network_error);
            }

            // Only delegates to the base handler.
            @Override
            public void onProgress(int bytesWritten, int totalSize) {
                super.onProgress(bytesWritten, totalSize);
            }
        });
    }

    private void uploadBackground(String uid, String imagePath) {
        File backgroundFile = new File(imagePath);

        RequestParams requestParams = new RequestParams();
        // Sends the field's uid together with the chosen file as a multipart field.
        requestParams.add("uid", myInfo.getUid());
        try {
            // If the file does not exist, put throws, the trace is printed, and the request is
            // still sent without the image.
            requestParams.put("imgFile", backgroundFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        HttpUtil.post("http://app.example:8080/app/rest/resourceRest/uploadBackground", requestParams, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                HttpResult httpResult = new HttpResult(response);
                if (httpResult.getCode().equals("0001")) {
                    MyInfo myInfo = MyInfo.getInstance();
                    // The returned server path is stored in the shared MyInfo. Since the view
                    // already holds the local image, onResume will not reload it in this screen.
                    myInfo.setBackground(httpResult.getData().optString("path"));
                } else {
                    showShortToast(httpResult.getDesc());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                showShortToast(R.string.generic_network_error);
            }

            @Override
            public void onProgress(int bytesWritten, int totalSize) {
                super.onProgress(bytesWritten, totalSize);
            }
        });
    }

    @Override
    public void onScrollChanged(int scrollY) {
    	 // The indicator never rises above the placeholder and follows the scroll once past it.
    	 // With the placeholder top at 300, scrollY 100 gives 300, while scrollY 450 gives 450.
    	 tabIndicator.setTranslationY(Math.max(mPlaceholderView.getTop(),
                 scrollY));
        
    }

    /**
     * Required by ObservableScrollView.Callbacks; touch events need no handling here, and the same
     * holds for the next callback.
     */
    @Override
    public void onDownMotionEvent() {

    }

    @Override
    public void onUpOrCancelMotionEvent() {

    }

    @Override
    protected void onPause() {
        super.onPause();

        // Ends the page analytics started in onResume.
        MobclickAgent.onPageEnd("我");
        MobclickAgent.onPause(this);
    }
    
   
    /**
     * Index into notifyData of the notification being answered; it is set by a type-2 tap and
     * defaults to 0.
     */
    private int itemPosition = 0;
    private void showReply(){
    	// Focusing the field first lets the soft keyboard attach to it; the input bar is then
    	// shown.
    	etInputComment.requestFocus();

        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.showSoftInput(etInputComment, 0);

        loInputComment.setVisibility(View.VISIBLE);
    }
    
    
    private View.OnClickListener avatarListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The holder's view tag must hold the row position as text; it is parsed to an int and
            // used as an index into notifyData.
            User user = notifyData.get(Integer.valueOf(v.getTag().toString())).getUser();
            Bundle bundle = new Bundle();
            bundle.putSerializable("user", user);
            startActivity(UserInfoActivity.class, bundle);
        }
    };
    private View.OnClickListener pictureListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String id = notifyData.get(Integer.valueOf(v.getTag().toString())).getPid();
            Bundle bundle = new Bundle();
            bundle.putString("ID", id);
            startActivity(PhotoTagDetailedActivity.class, bundle);
        }
    };
    /**
     * 提交回复
     */
    private View.OnClickListener sendListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The bar and keyboard are hidden before sending; the typed text is still in the field
            // when submitReply reads it.
            loInputComment.setVisibility(View.GONE);

            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(etInputComment.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

            submitReply();
        }
    };
    /**
     * Posts a comment on the photo of the notification at itemPosition. It replies to that
     * notification's fid and carries its first-floor user and id; x, y and direction are sent as
     * fixed values.
     */
    private void submitReply(){
        MyInfo myInfo = MyInfo.getInstance();
        RequestParams requestParams = new RequestParams();

        String pid = notifyData.get(itemPosition).getPid();

        requestParams.add("pid", pid);
        requestParams.add("uid", myInfo.getUid());
        requestParams.add("comment", etInputComment.getText().toString());
        requestParams.add("replyUid", notifyData.get(itemPosition).getFid());
        requestParams.add("x", "0");
        requestParams.add("y", "0");
        requestParams.add("direction", "1");
        requestParams.add("firstFloorUid", notifyData.get(itemPosition).getFirstFloorUid());

        String firstFloorId = notifyData.get(itemPosition).getFirstFloorId();
        // For a JSON null, optString returns the text "null", so both that text and an empty id
        // fall back to the pid. For example, firstFloorId "null" with pid 42 sends 42.
        if (TextUtils.isEmpty(firstFloorId) || firstFloorId.equals("null")) {
            firstFloorId = pid;
        }
        requestParams.add("firstFloorId", firstFloorId);
        HttpUtil.post("http://app.example:8080/app/rest/commentRest/postComment", requestParams, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // Only a non-matching code gives feedback, shown as a toast of the description; a
                // matching code finishes silently.
                HttpResult result = new HttpResult(response);
                if (!result.getCode().equals("0001")) {
                    showShortToast(result.getDesc());
                }
            }

            @Override
            public void onFailure(int status, Header[] headers, Throwable throwable, JSONObject response) {
                showShortToast(R.string.generic_network_error);
            }

            @Override
            public void onFinish() {
                // onFinish runs after either success or failure, so the input bar is hidden in
                // both cases.
                loInputComment.setVisibility(View.GONE);
            }
        });
    }
}
