/*
 * Shows another user's profile. onCreate binds the views, then initData reads the User passed in
 * the intent and posts its uid to fetch full details. The success callback fills that User and
 * calls initUser, which fills in the header, loads the background image and starts the photo-list
 * and relationship requests. Every request is asynchronous, and its handler writes into the shared
 * user, imageItems and oldRelation fields and the bound views. Tapping the relation icon toggles
 * following on screen and posts the change; taps on the avatar, fans, friends and photos open
 * other screens with a Bundle.
 */
package com.bigkoo.daoba.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordebex.activity.BaseActivity;
import com.lordebex.adapter.BaseHolderAdapter;
import com.lordebex.adapter.ViewHolderCreator;
import com.bigkoo.daoba.R;
import com.bigkoo.daoba.holder.UserPhotoHolder;
import com.bigkoo.daoba.model.HttpResult;
import com.bigkoo.daoba.model.MyInfo;
import com.bigkoo.daoba.model.PhotoTagDetail;
import com.bigkoo.daoba.model.User;
import com.bigkoo.daoba.util.ImageLoaderUtil;
import com.bigkoo.ui.circleimageview.CircleImageView;
import com.loopj.android.http.HttpUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Handles clicks for the back button, avatar, relation icon and fans and friends panels in one
 * onClick; grid item taps go to photoListener instead.
 */
public class UserInfoActivity extends BaseActivity implements View.OnClickListener{

    private User user;
    private CircleImageView ivAvatar;
    private TextView tvLocation,tvPhotoNum,tvName,tvSex,tvFriends,tvFans,tvAdmire;
    private ImageView btnBack,ivSex,ivRelation,ivOfficial;
    private GridView photoView;
    private View backgroundView,fansView,friendsView;

    /**
     * Relation status last reported by getFriendStatus. Taps on the relation icon never change it,
     * so re-following can restore the mutual icon.
     */
    private int oldRelation;

    /**
     * Backing list for photoAdapter. getUserPhotos only appends to it, and the photo-count label
     * is computed from its size.
     */
    private ArrayList<PhotoTagDetail> imageItems = new ArrayList<PhotoTagDetail>();
    private BaseHolderAdapter<PhotoTagDetail> photoAdapter;

    /**
     * Only a completed load does anything. Started, failed and cancelled loads leave
     * backgroundView with its layout background.
     */
    private ImageLoadingListener imageLoadingListener = new ImageLoadingListener() {
        @Override
        public void onLoadingStarted(String imageUri, View view) {
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // Wraps the downloaded bitmap with this activity's resources so it scales for the
            // screen density, then uses it as the header background.
            Drawable bgDrawable = new BitmapDrawable(UserInfoActivity.this.getResources(), loadedImage);
            backgroundView.setBackground(bgDrawable);
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
        }
    };

    private AdapterView.OnItemClickListener photoListener = new AdapterView.OnItemClickListener(){
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // Hands the tapped photo's PhotoTagDetail to the detail screen under the key "Data";
            // the holder class must be Serializable for putSerializable.
            PhotoTagDetail detail = (PhotoTagDetail) photoView.getItemAtPosition(position);
            Bundle bundle = new Bundle();
            bundle.putSerializable("Data", detail);
            startActivity(PhotoTagDetailedActivity.class,bundle);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The views must be bound first, because init's network callbacks and initEvents both use
        // the view fields.
        initViews();
        init();
        initEvents();
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_userinfo);

        ivAvatar = (CircleImageView) findViewById(R.id.ivAvatar);
        tvName = (TextView) findViewById(R.id.tvName);
        ivSex = (ImageView) findViewById(R.id.ivSex);
        tvSex = (TextView) findViewById(R.id.tvSex);
        tvLocation = (TextView) findViewById(R.id.tvLocation);
        tvFriends = (TextView) findViewById(R.id.tvFriends);
        tvFans = (TextView) findViewById(R.id.tvFans);
        tvAdmire = (TextView) findViewById(R.id.tvAdmire);
        tvPhotoNum = (TextView) findViewById(R.id.tvPhotoNum);
        btnBack = (ImageView) findViewById(R.id.btnBack);
        photoView = (GridView) findViewById(R.id.gvPhoto);
        ivRelation = (ImageView) findViewById(R.id.ivRelation);
        ivOfficial = (ImageView) findViewById(R.id.ivOfficial);
        backgroundView = findViewById(R.id.backgroundView);
        fansView = findViewById(R.id.fansView);
        friendsView = findViewById(R.id.friendsView);
    }

    @Override
    protected void init() {
        initData();
    }

    /**
     * Fills the profile views from the fully loaded user; it runs only from the selectUserById
     * success callback. That callback runs after onCreate has finished, so initEvents has already
     * called setOnClickListener. Android makes a view clickable in setOnClickListener, so the fans
     * and friends setClickable(false) calls below win when a count is 0.
     */
    private void initUser(){
        final ImageLoaderUtil imageLoader = ImageLoaderUtil.getInstance(this);
        imageLoader.displayImage(user.getAvatar(),ivAvatar);
        tvName.setText(user.getName());
        tvSex.setText(user.getSex());
        // An exact match on the two sex strings picks the male or female icon. Any other value,
        // including an empty one, shows the guess icon. A null sex would throw here.
        if (user.getSex().equals("男")){
            ivSex.setImageResource(R.drawable.ic_userinfo_male);
        }else if (user.getSex().equals("女")) {
            ivSex.setImageResource(R.drawable.ic_userinfo_female);
        }else{
            ivSex.setImageResource(R.drawable.ic_userinfo_guess);
        }
        tvLocation.setText(user.getLocation());
        tvFriends.setText(String.valueOf(user.getFriendsNum()));
        tvFans.setText(String.valueOf(user.getFansNum()));
        tvAdmire.setText(String.valueOf(user.getAdmireNum()));
        // A type of exactly 4 shows the official badge; every other type hides it.
        if (user.getType()==4){
            ivOfficial.setVisibility(View.VISIBLE);
        }else
            ivOfficial.setVisibility(View.GONE);

        // At this point the photo request has not returned and imageItems is empty, so the label
        // is formatted with 0. The success handler of getUserPhotos formats it again with the real
        // count.
        tvPhotoNum.setText(String.format(getResources().getString(R.string.userinfo_photonum), imageItems.size()));
        getUserPhotos(user.getUid());
        // A new ViewHolderCreator builds one UserPhotoHolder per grid cell. The adapter holds
        // imageItems itself, so later appends show up after notifyDataSetChanged.
        photoAdapter = new BaseHolderAdapter<PhotoTagDetail>(imageItems, new ViewHolderCreator<UserPhotoHolder>() {
            @Override
            public UserPhotoHolder createHolder() {
                return new UserPhotoHolder();
            }
        });
        photoView.setAdapter(photoAdapter);

        // The background image loads only when the user has a non-empty background URL; otherwise
        // the layout's own background stays.
        String background = user.getBackground();
        //背景图
        if (!TextUtils.isEmpty(background)){
            imageLoader.loadImage(background, imageLoadingListener);
        }

        //“粉丝”点击功能是否开启
        if(user.getFansNum()==0)
            fansView.setClickable(false);
        else
            fansView.setClickable(true);

        //“关注”点击功能是否开启
        if(user.getFriendsNum()==0)
            friendsView.setClickable(false);
        else
            friendsView.setClickable(true);

        //获取与当前用户的关系
        getRelationship(user.getUid());
    }

    private void initData() {
        // Requires a User stored as a Serializable extra under "user". Only its uid is needed
        // here; the rest is overwritten by initJSONData on success.
        user = (User) getIntent().getSerializableExtra("user");

        RequestParams params = new RequestParams();
        params.add("uid",user.getUid());
        HttpUtil.post("http://api.example:8080/daoba/rest/userRest/selectUserById", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                HttpResult result = new HttpResult(response);
                // Only the code "0001" counts as success. Any other code shows the server's
                // description as a toast and leaves the views unfilled.
                if (result.getCode().equals("0001")) {
                    JSONObject data = result.getData();
                    user.initJSONData(data);
                    initUser();
                } else {
                    showShortToast(result.getDesc());
                }
        }
        @Override
        public void onFailure(int status, Header[] headers, Throwable throwable, JSONObject obj) {
            showShortToast(R.string.generic_network_error);
        }

        });
    }

    /**
     * 获取用户图片列表
     * @param uid 用户id
     */
    private void getUserPhotos(String uid){
        RequestParams params = new RequestParams();
        params.add("uid",uid);
        HttpUtil.post("http://api.example:8080/daoba/rest/photosRest/getPhotosByUid", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                HttpResult result = new HttpResult(response);
                if (result.getCode().equals("0001")) {
                    // Each row becomes a PhotoTagDetail appended to imageItems. If a row is not an
                    // object, optJSONObject passes null to the constructor.
                    JSONArray contents = result.getRows();
                    for (int i=0; i< contents.length(); i++) {
                        JSONObject data = contents.optJSONObject(i);
                        PhotoTagDetail detail = new PhotoTagDetail(data);
                        imageItems.add(detail);
                    }
                    photoAdapter.notifyDataSetChanged();
                    // The label is refreshed from the list size after the append. For example, 5
                    // rows added to an empty list give 5.
                    tvPhotoNum.setText(String.format(getResources().getString(R.string.userinfo_photonum), imageItems.size()));
                } else {
                    showShortToast(result.getDesc());
                }
            }
            @Override
            public void onFailure(int status, Header[] headers, Throwable throwable, JSONObject obj) {
                showShortToast(R.string.generic_network_error);
            }
            @Override
            public void onProgress(int bytesWritten, int totalSize) {
                super.onProgress(bytesWritten, totalSize);
            }
        });
    }

    /**
     * 获取与当前用户的关系网
     * @param fid 目标用户id
     */
    private void getRelationship(String fid){
        final MyInfo myInfo = MyInfo.getInstance();
        // The user is viewing their own profile, so the follow icon is hidden and no status
        // request is sent.
        if(myInfo.getUid().equals(fid)){
            ivRelation.setVisibility(View.GONE);
            return;
        }
        RequestParams params = new RequestParams();
        params.add("uid",myInfo.getUid());
        params.add("fid",fid);
        HttpUtil.post("http://api.example:8080/daoba/rest/friendsRest/getFriendStatus", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                HttpResult result = new HttpResult(response);
                if (result.getCode().equals("0001")) {
                    JSONObject data = result.getData();
                    // optInt returns 0 when "status" is missing. 0 matches none of the three
                    // branches below, so the icon keeps its layout image.
                    final int relation = data.optInt("status");
                    oldRelation = relation;
                    user.setRelation(relation);

                    // 1 shows the followed icon, -1 the normal (not following) icon and 2 the
                    // mutual icon. A non-success code changes nothing and shows no toast.
                    if (relation ==1)
                        ivRelation.setImageResource(R.drawable.ic_relation_followed);
                    else if(relation ==-1)
                        ivRelation.setImageResource(R.drawable.ic_relation_normal);
                    else if(relation ==2)
                        ivRelation.setImageResource(R.drawable.ic_relation_both);
                }
            }
            @Override
            public void onFailure(int status, Header[] headers, Throwable throwable, JSONObject obj) {
                showShortToast(R.string.generic_network_error);
            }
        });
    }

    @Override
    protected void initEvents() {
        // The single onClick below handles all five views, dispatching on the view id.
        btnBack.setOnClickListener(this);
        ivAvatar.setOnClickListener(this);
        ivRelation.setOnClickListener(this);
        fansView.setOnClickListener(this);
        friendsView.setOnClickListener(this);
        photoView.setOnItemClickListener(photoListener);
    }

    @Override
    public void onClick(View v) {
        // Built fresh for each click; only the avatar, friends and fans cases put anything in it.
        Bundle bundle = new Bundle();

        switch (v.getId()) {
            case R.id.ivAvatar:
                bundle.putString("avatar",user.getAvatar());
                startActivity(AlbumActivity.class,bundle);
                break;

            case R.id.btnBack:
                finish();
                break;

            case R.id.friendsView:
                bundle.putString("user",user.getUid());
                startActivity(FriendsActivity.class,bundle);
                break;

            case R.id.fansView:
                bundle.putString("user",user.getUid());
                startActivity(FansActivity.class,bundle);
                break;

            case R.id.ivRelation:
                // When the shown relation is 1 or 2, a tap unfollows; otherwise it follows. The
                // icon and user.relation change at once, without waiting for the server. Example:
                // the server reported 2, so the first tap sets -1 and the second tap sets 2 again,
                // because oldRelation is still 2. If the server reported -1, a tap sets 1.
                if(user.getRelation()==2||user.getRelation() ==1){
                    updateRelationship(user.getUid(), -1);
                    ivRelation.setImageResource(R.drawable.ic_relation_normal);
                    user.setRelation(-1);
                }
                else {
                    updateRelationship(user.getUid(), 1);
                    if(oldRelation==2) {
                        ivRelation.setImageResource(R.drawable.ic_relation_both);
                        user.setRelation(2);
                    }
                    else{
                        ivRelation.setImageResource(R.drawable.ic_relation_followed);
                        user.setRelation(1);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 更新好友关系
     * @param fid 目标id
     * @param action 行为：-1表示取消关注；1表示添加关注
     */
    private void updateRelationship(String fid, final int action){
        final MyInfo myInfo = MyInfo.getInstance();
        RequestParams params = new RequestParams();
        params.add("uid",myInfo.getUid());
        params.add("fid",fid);
        // The action is sent as its decimal string, "1" to follow or "-1" to unfollow.
        params.add("action",action+"");
        HttpUtil.post("http://api.example:8080/daoba/rest/friendsRest/updateFriendship", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // The cached friend count in MyInfo changes only when the server answers "0001".
                // Following adds one and unfollowing subtracts one, so 10 becomes 11 or 9.
                if(!new HttpResult(response).getCode().equals("0001"))
                    return;
                if(action==1)
                    myInfo.setFriendsNum(myInfo.getFriendsNum()+1);
                else
                    myInfo.setFriendsNum(myInfo.getFriendsNum()-1);
            }
            @Override
            public void onFailure(int status, Header[] headers, Throwable throwable, JSONObject obj) {
                showShortToast(R.string.generic_network_error);
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Umeng page tracking needs the same page name in onPageStart and onPageEnd so that the
        // visit is paired; the onResume/onPause calls track the session.
        MobclickAgent.onPageEnd("查看他人");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("查看他人");
        MobclickAgent.onResume(this);
    }
}
