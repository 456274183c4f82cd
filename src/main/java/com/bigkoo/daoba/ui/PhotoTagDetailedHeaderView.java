/*
 * A header view for a photo detail screen that shows the poster's name, avatar, description, time
 * and comma-separated tags, and loads the photo as the background of the tag display cynoRex.
 * setInfo must run before any click, long press or delete, because deletePhoto, report,
 * getRelationship and the avatar click all read the data it stores. For the current user's own
 * photo, ivFollow becomes a delete button behind a confirm dialog. For anyone else's photo it
 * becomes a follow toggle whose state lives in relation. A long press on the image opens a popup
 * list whose first entry saves the background bitmap to the gallery and whose other entries send a
 * report.
 */
package com.bigkoo.daoba.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lordebex.utils.PhotoUtil;
import com.lordebex.utils.TimeUtil;
import com.bigkoo.daoba.R;
import com.bigkoo.daoba.activity.UserInfoActivity;
import com.bigkoo.daoba.listener.OnDeleteMyPhotoListener;
import com.bigkoo.daoba.model.HttpResult;
import com.bigkoo.daoba.model.MyInfo;
import com.bigkoo.daoba.model.PhotoTagDetail;
import com.bigkoo.daoba.model.User;
import com.bigkoo.daoba.util.ImageLoaderUtil;
import com.bigkoo.ui.circleimageview.CircleImageView;
import com.example.iosalertview.CustomDialog;
import com.loopj.android.http.HttpUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.cynorex.CynoRexShow;
import com.cynorex.TagViewClickListener;
import com.cynorex.model.PhotoTag;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.http.Header;
import org.apmem.tools.layouts.FlowLayout;
import org.json.JSONObject;

public class PhotoTagDetailedHeaderView extends RelativeLayout implements
        View.OnLongClickListener, View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Kept apart from getContext() and used for the delete dialog and for toasts inside the HTTP
     * callbacks.
     */
    private Context context;
    private CynoRexShow cynoRex;
    private SimpleListPw pwSelectOption;
    private ImageView ivFollow;
    private TagViewClickListener onTagViewClickListener;
    /**
     * Friend status from getFriendStatus or from the local toggle in onClick: 1 and 2 get the
     * followed and both icons, -1 gets the normal icon, and 3 is handled only by the toggle.
     */
    int relation;
    /**
     * Null until setInfo receives a non-null value; the request methods and the avatar click
     * dereference it.
     */
    PhotoTagDetail data;
    private TextView tvNickName;
    private TextView tvDescribe;
    private CircleImageView ivAvatar;
    private TextView tvCreateTime;
    private FlowLayout loTags;
    private String[] tags;
    private OnDeleteMyPhotoListener onDeleteMyPhotoListener;

    public PhotoTagDetailedHeaderView(Context context) {
        this(context, null);
        this.context = context;
    }

    /**
     * Views must be found before initEvents attaches listeners to them, so the call order here
     * matters.
     */
    public PhotoTagDetailedHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
        init();
        initEvents();
    }

    private void initViews() {
        // Inflating with this as root attaches the layout's children to this view, so the
        // findViewById calls below resolve against it.
        LayoutInflater.from(getContext()).inflate(
                R.layout.view_phototagdetailed_header, this);
        cynoRex = (CynoRexShow) findViewById(R.id.cynoRex);
        ivFollow = (ImageView) findViewById(R.id.ivFollow);
        tvNickName = (TextView) findViewById(R.id.tvNickName);
        tvDescribe = (TextView) findViewById(R.id.tvDescribe);
        ivAvatar = (CircleImageView) findViewById(R.id.ivAvatar);
        tvCreateTime = (TextView) findViewById(R.id.tvCreateTime);
        loTags = (FlowLayout) findViewById(R.id.loTags);
    }

    private void init() {
        // This view is passed as both click and item-click listener, so popup taps arrive in
        // onClick (tvOption) and onItemClick.
        pwSelectOption = new SimpleListPw(getContext(), Arrays
                .asList(getContext().getResources().getStringArray(
                        R.array.select_photolongclick_from)), this, this);

    }

    private void initEvents() {
        cynoRex.setImageOnLongClickListener(this);
        ivFollow.setOnClickListener(this);
        // The ivFollow listener set here is replaced in setInfo when the photo belongs to the
        // current user.
        ivAvatar.setOnClickListener(this);
    }

    /**
     * A null argument is ignored and leaves any earlier data in place.
     */
    public void setInfo(PhotoTagDetail data) {
        if (data != null) {
            this.data = data;
            tvNickName.setText(data.getUserName());
            tvDescribe.setText(data.getContent());
            tvCreateTime.setText(TimeUtil.getChatTime(data.getCreateTime()));
            if (!data.getAvatar().isEmpty())
                ImageLoaderUtil.getInstance(
                        getContext().getApplicationContext()).displayImage(
                        data.getAvatar(), ivAvatar);
            if (!data.getPath().isEmpty()) {
                // loadImage is used instead of displayImage because the bitmap goes onto cynoRex's
                // background, where selectOption later reads it back for saving.
                ImageLoaderUtil.getInstance(
                        getContext().getApplicationContext()).loadImage(
                        data.getPath(), new ImageLoadingListener() {

                            @Override
                            public void onLoadingStarted(String imageUri,
                                    View view) {

                            }

                            @Override
                            public void onLoadingFailed(String imageUri,
                                    View view, FailReason failReason) {

                            }

                            @Override
                            public void onLoadingComplete(String imageUri,
                                    View view, Bitmap loadedImage) {
                                cynoRex
                                        .setBackground(PhotoUtil
                                                .bitmap2Drawable(loadedImage));
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri,
                                    View view) {

                            }
                        });
            }
           
            // Ownership is decided by comparing the logged-in uid with the photo's uid.
            if (MyInfo.getInstance().getUid().equals(data.getUid())) {
                ivFollow.setImageResource(R.drawable.ic_relation_delete);
                ivFollow.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        CustomDialog.Builder ibuilder = new CustomDialog.Builder(context);
                        // Only the positive button calls deletePhoto; the negative button has a
                        // null listener, so it just closes the dialog.
                        ibuilder.setMessage("确定删除？")
                                .setPositiveButton("确定",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {
                                                deletePhoto();
                                            }
                                        }).setNegativeButton("取消", null);
                        ibuilder.create().show();

                    }
                });

            } else {
                // Puts this view back as the listener in case an earlier setInfo installed the
                // delete handler, then fetches the current status asynchronously.
                ivFollow.setOnClickListener(this);
                getRelationship();
            }
            // The literal string "null" is treated as having no tags. For example, "a,b," splits
            // into ["a","b"] because String.split drops trailing empty strings, so two tag views
            // are added.
            if (!data.getTags().isEmpty() && !data.getTags().equals("null")) {
                tags = data.getTags().split(",");
                for (int i = 0; i < tags.length; i++) {

                    TextView tag = (TextView) LayoutInflater.from(getContext())
                            .inflate(R.layout.view_flowlayout_tag, null);
                    tag.setText(tags[i]);
                    // Tag views are appended to loTags, and no existing children are removed
                    // first.
                    loTags.addView(tag);
                }

            }

        }
    }

    /**
     * Posts the current uid and the photo id. Only a result code of "0001" counts as success, and
     * only then is the delete listener notified. Any other code shows the server's description.
     * setOnDeleteMyPhotoListener must have been called beforehand.
     */
    protected void deletePhoto() {
        RequestParams params = new RequestParams();
        params.add("uid", MyInfo.getInstance().getUid());
        params.add("pid", data.getId());
        HttpUtil.post("http://server.example:8080/app/rest/photosRest/deleteMyPhone",
                params, new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                            JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        HttpResult result = new HttpResult(response);
                        if (!result.getCode().equals("0001")) {
                            Toast.makeText(context, result.getDesc(), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        onDeleteMyPhotoListener.onDelete();
                        Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show();
                    }

                });
    }

    public void setTopData(ArrayList<PhotoTag> datas) {
        cynoRex.setTopDatas(datas);
    }

    public void setData(ArrayList<PhotoTag> datas) {
        cynoRex.addNormalDatas(datas);
    }

    @Override
    public boolean onLongClick(View v) {
        // Anchored to the long-pressed view at the bottom of the window. Returning true consumes
        // the event, so no click follows the long press.
        pwSelectOption.showAtLocation(v, Gravity.BOTTOM, 0, 0);
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.ivAvatar:
            // The User passed to the profile screen carries only the uid.
            Intent intent = new Intent(v.getContext(), UserInfoActivity.class);
            User user = new User();
            user.setUid(data.getUid());
            intent.putExtra("user", user);
            v.getContext().startActivity(intent);
            break;
        case R.id.tvOption:
            pwSelectOption.dismiss();
            break;
        case R.id.ivFollow:
            // The toggle updates the icon and relation right away, without waiting for the server,
            // and updateRelationship ignores the reply. Trace: relation 3, tap sends action 1 and
            // sets relation to 2; a second tap sends -1 and sets relation to -1; a third tap sends
            // 1 and sets relation to 1.
            if (relation == 2 || relation == 1) {
                updateRelationship(data.getUid(), -1);
                ivFollow.setImageResource(R.drawable.ic_relation_normal);
                relation = -1;
            } else {
                updateRelationship(data.getUid(), 1);
                if (relation == 3) {

                    ivFollow.setImageResource(R.drawable.ic_relation_both);
                    relation = 2;

                } else {

                    ivFollow.setImageResource(R.drawable.ic_relation_followed);
                    relation = 1;

                }
            }

            break;
        }
    }

    public TagViewClickListener getOnTagViewClickListener() {
        return onTagViewClickListener;
    }

    /**
     * Stored here and also forwarded to cynoRex, which dispatches the tag taps.
     */
    public void setOnTagViewClickListener(
            TagViewClickListener onTagViewClickListener) {
        this.onTagViewClickListener = onTagViewClickListener;
        this.cynoRex.setOnTagItemClickListener(onTagViewClickListener);
    }

    public void showTopTag(PhotoTag data) {
        this.cynoRex.onTagViewClick(data);
    }

    /**
     * Requires data to be set. The request and its callback run asynchronously, so the icon may
     * change after setInfo returns.
     */
    public void getRelationship() {
        RequestParams params = new RequestParams();
        params.add("uid", MyInfo.getInstance().getUid());
        params.add("fid", data.getUid());

        HttpUtil.post("http://server.example:8080/app/rest/friendsRest/getFriendStatus",
                params, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                    JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                HttpResult result = new HttpResult(response);
                if (result.getCode().equals("0001")) {
                    // optInt yields 0 when "status" is missing. Relation is still assigned in that
                    // case, but 0, 3 and any value other than 1, -1 or 2 leave the icon unchanged.
                    relation = result.getData().optInt("status");

                    if (relation == 1) {
                        ivFollow.setImageResource(R.drawable.ic_relation_followed);
                    } else if (relation == -1) {
                        ivFollow.setImageResource(R.drawable.ic_relation_normal);

                    } else if (relation == 2) {
                        ivFollow.setImageResource(R.drawable.ic_relation_both);
                    }

                }
            }
        });
    }

    public OnDeleteMyPhotoListener getOnDeleteMyPhotoListener() {
        return onDeleteMyPhotoListener;
    }

    public void setOnDeleteMyPhotoListener(
            OnDeleteMyPhotoListener onDeleteMyPhotoListener) {
        this.onDeleteMyPhotoListener = onDeleteMyPhotoListener;
    }

    /**
     * The action is sent as text, for example "-1" to unfollow. onSuccess only calls super, so the
     * outcome never reaches the UI.
     */
    private void updateRelationship(String fid, int action) {
        MyInfo myInfo = MyInfo.getInstance();

        RequestParams paramsFriends = new RequestParams();
        paramsFriends.add("uid", myInfo.getUid());
        paramsFriends.add("fid", fid);
        paramsFriends.add("action", "" + action);
        HttpUtil.post(
                "http://server.example:8080/app/rest/friendsRest/updateFriendship",
                paramsFriends, new JsonHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                            JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                    }
                });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // The popup is dismissed first so it is closed before a toast or request starts.
        if (pwSelectOption.isShowing()) {
            pwSelectOption.dismiss();
        }
        selectOption(position);
    }

    private void selectOption(int position) {
        // Position 0 saves the photo; every other position sends a report.
        switch (position) {
        case 0:
            // The bitmap comes from cynoRex's background, which is set only after the image load
            // in setInfo completes.
            if (saveImageToGallery(getContext(),
                    PhotoUtil.drawable2Bitmap(cynoRex.getBackground())))
                Toast.makeText(getContext(), "保存成功", Toast.LENGTH_SHORT).show();
            break;
        default:
            report();
            break;
        }

    }

    /**
     * Writes the bitmap as a JPEG at quality 100 into a "Daoba" folder on external storage, named
     * by the current time in milliseconds. Returns false only when opening or writing the file
     * throws. A failure in the media-store step is only logged and still returns true.
     */
    public static boolean saveImageToGallery(Context context, Bitmap bmp) {

        // 首先保存图片
        File appDir = new File(Environment.getExternalStorageDirectory(),
                "Daoba");
        if (!appDir.exists()) {
            // The mkdir result is not checked. If the folder cannot be created, the
            // FileOutputStream below throws FileNotFoundException and the method returns false.
            appDir.mkdir();
        }
        String fileName = System.currentTimeMillis() + ".jpg";
        File file = new File(appDir, fileName);
        // try-with-resources closes the stream even when compress or flush throws.
        try (FileOutputStream fos = new FileOutputStream(file)) {
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        // 其次把文件插入到系统图库
        try {
            // insertImage adds the saved file to the system media store under fileName as its
            // title.
            MediaStore.Images.Media.insertImage(context.getContentResolver(),
                    file.getAbsolutePath(), fileName, null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // 最后通知图库更新
        context.sendBroadcast(new Intent(
                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://"
                        + file.getAbsolutePath())));
        return true;
    }

    /**
     * Posts the current uid and the photo id. onFailure is overridden with an empty body, so
     * failed requests show nothing. onSuccess shows its toast without checking the result code.
     */
    private void report() {
        RequestParams params = new RequestParams();
        params.add("uid", MyInfo.getInstance().getUid());
        params.add("pid", data.getId());
        HttpUtil.post("http://server.example:8080/app/rest/reportpicRest/insert", params,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onFailure(int status, Header[] headers, Throwable t, JSONObject tr) {

                    }
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                            JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        Toast.makeText(getContext(), "举报成功", Toast.LENGTH_SHORT).show();

                    }

                });

    }

}
