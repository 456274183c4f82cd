/*
 * Binds one photo entry of the hot list. createView inflates the row and keeps its views. UpdateUI
 * fills them from a PhotoTagDetail, loads the avatar and the square photo, and attaches click
 * handlers for the user page, photo detail, share panel, like toggle, comment page and follow
 * controls. The field current records the entry bound last, so late image and network callbacks
 * can tell whether the row still shows their entry. Like, unlike, relation lookup and follow
 * changes go to HTTP endpoints, and replies update both the entry and the views.
 */
package com.bigkoo.daoba.holder;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.lordebex.adapter.BaseHolderAdapter;
import com.lordebex.utils.PhotoUtil;
import com.lordebex.utils.TimeUtil;
import com.bigkoo.daoba.R;
import com.bigkoo.daoba.activity.PhotoTagDetailedActivity;
import com.bigkoo.daoba.activity.PushCommentActivity;
import com.bigkoo.daoba.activity.UserInfoActivity;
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
import com.cynorex.CynoRexShow;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 热门列表
 * 
 */
public class HotListHolder implements BaseHolderAdapter.Holder<PhotoTagDetail> {

	private CynoRexShow cynoRex;
	private CircleImageView ivAvatar;
	private TextView tvName;
	private TextView tvTime;
	private TextView tvShare;
	private TextView tvLoveNum;
	private TextView tvAdd;
	private TextView tvCommentNum;
	private View userView;
	/**
	 * Entry passed to UpdateUI most recently. Async callbacks compare their captured entry with it
	 * by reference and skip view updates once the row has been rebound.
	 */
	private PhotoTagDetail current;

	@Override
	public View createView(final Context context) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.holder_item_hotlist, null);

		cynoRex = (CynoRexShow) view.findViewById(R.id.cynoRex);
		ivAvatar = (CircleImageView) view.findViewById(R.id.ivAvatar);
		tvName = (TextView) view.findViewById(R.id.tvName);
		tvTime = (TextView) view.findViewById(R.id.tvTime);
		tvShare = (TextView) view.findViewById(R.id.tvShare);
		tvLoveNum = (TextView) view.findViewById(R.id.tvLoveNum);
		tvCommentNum = (TextView) view.findViewById(R.id.tvCommentNum);
		tvAdd = (TextView) view.findViewById(R.id.tvAdd);
		userView = view.findViewById(R.id.userView);

		return view;
	}

	@Override
	public void UpdateUI(final Context context, int position,
			final PhotoTagDetail data) {

		current = data;
		cynoRex.setTopDatas(data.getTagTopList());

		// Page type 2 shows the time and hides the follow button from the start. For other types
		// the follow button shows until the relation handling below adjusts it.
		if (data.getPageType() == 2) {
			tvAdd.setVisibility(View.GONE);
			tvTime.setVisibility(View.VISIBLE);
		}else{
			tvAdd.setVisibility(View.VISIBLE);
			tvTime.setVisibility(View.GONE);
		}
		
		tvName.setText(data.getUserName());
		tvLoveNum.setText(data.getLoveCount());
		tvCommentNum.setText(data.getComment());
		tvTime.setText(TimeUtil.getChatTime(data.getCreateTime()));

		// 按屏幕宽度设置正方形的图片区域
		WindowManager manager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);

		// Width of the default display in pixels, used for both sides. A screen 1080 pixels wide
		// gives a 1080 by 1080 photo area.
		int width = manager.getDefaultDisplay().getWidth();
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width,
				width);
		cynoRex.setLayoutParams(params);
		
		
		// The placeholder stays as the background until onLoadingComplete replaces it, while the row
		// still shows this item. A failed or cancelled load keeps the placeholder.
		cynoRex.setBackgroundResource(R.drawable.ic_picture_loading);
		ImageLoaderUtil.getInstance(context.getApplicationContext()).displayImage(data.getAvatar(), ivAvatar);

		// loadImage has no target view, so the bitmap arrives only through this listener. Only
		// onLoadingComplete acts on it, by setting cynoRex's background.
		ImageLoaderUtil.getInstance(context.getApplicationContext()).loadImage(data.getPath(),new ImageLoadingListener() {
			
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				
			}
			
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				
			}
			
			@SuppressWarnings("deprecation")
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				if (data == current)
					cynoRex.setBackground(PhotoUtil.bitmap2Drawable(loadedImage));
			}
			
			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				
			}
		});
		
		
		// Opens the user page with a new User that carries only the author's uid. Its other fields
		// stay unset.
		userView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(v.getContext(),
						UserInfoActivity.class);
				User user = new User();
				user.setUid(data.getUid());
				intent.putExtra("user", user);
				v.getContext().startActivity(intent);
			}
		});
		
		// A new listener is made on every bind, so the detail page always gets the entry bound
		// last rather than one from an earlier bind of this row.
		cynoRex.setOnClickListener(new OnTagViewClickListener(context, data));
		tvShare.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The photo path rides on the view's tag, because showSharePanel reads the image
				// URL from v.getTag().
				v.setTag(data.getPath());
				showSharePanel(context, v);
			}

		});

		tvLoveNum.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The choice between cancelPrise and prise follows the admired flag at click time.
				// The count and icon change only when a reply with code 0001 arrives.
				if (data.isAdmired())
					cancelPrise(data, tvLoveNum);
				else
					prise(data, tvLoveNum);
			}

		});
		tvCommentNum.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(context, PushCommentActivity.class);
				i.putExtra("Data", data);
				context.startActivity(i);
			}

		});

		
		// The heart icon is set from the stored flag on every bind, so a reused row does not keep
		// the previous entry's icon.
		if (data.isAdmired()) {
			tvLoveNum.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.ic_main_love_selected, 0, 0, 0);
		} else {
			tvLoveNum.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.ic_main_love_normal, 0, 0, 0);
		}
		
		

		// Relation handling is skipped for the current user's own entries; those are set up at the
		// end of this method.
		if(!data.getUid().equals(MyInfo.getInstance().getUid())){
			// An entry with relation -1 on a page other than type 2 asks the server. A reply of
			// status -1 stores -1 again, so such entries are looked up again on every bind.
			if(data.getRelation()==-1 && data.getPageType()!=2){
				
				RequestParams paramsRelationShip = new RequestParams();
				paramsRelationShip.add("uid", MyInfo.getInstance().getUid());
				paramsRelationShip.add("fid", data.getUid());
				// The request sends the current user's uid and the author's uid as fid.
				HttpUtil.post("http://app.example:8080/app/rest/friendsRest/getFriendStatus", paramsRelationShip, new JsonHttpResponseHandler() {
					
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						HttpResult result = new HttpResult(response);
						// Only code "0001" is handled, while the row still shows this item. Otherwise the
						// views and the stored relation stay unchanged, and the next bind asks again.
						if (result.getCode().equals("0001") && data == current) {
							// Status 1 and 2 show the time view and -1 shows the follow button.
							// Any other status leaves the views as they were, but it is still
							// stored on the entry below.
							int status = result.getData().optInt("status");
							if (status == 1) {
								
								tvAdd.setVisibility(View.GONE);
								tvTime.setVisibility(View.VISIBLE);
							} else if (status == -1) {
								tvAdd.setVisibility(View.VISIBLE);
								tvTime.setVisibility(View.GONE);
							}else if(status==2){
								tvTime.setVisibility(View.VISIBLE);
								tvAdd.setVisibility(View.GONE);
							}
							data.setRelation(status);
						}
					}
				});
			}else{
				// A relation other than -1 is applied from the entry without a request. Page type
				// 2 keeps the views chosen at the top.
				if(data.getPageType()!=2){
					int status = data.getRelation();
					
					if (status == 1) {
						tvAdd.setVisibility(View.GONE);
						tvTime.setVisibility(View.VISIBLE);
					} else if (status == -1) {
						tvAdd.setVisibility(View.VISIBLE);
						tvTime.setVisibility(View.GONE);
					}else if(status==2){
						tvTime.setVisibility(View.VISIBLE);
						tvAdd.setVisibility(View.GONE);
					}
				}
				
			}
		}
		
		tvAdd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// tvAdd sends action 1 and tvTime sends -1. Both swap the views at once, without
				// waiting for the reply, and store the new relation in data for later binds.
				updateRelationship(data.getUid(), 1);
				data.setRelation(1);
				tvTime.setVisibility(View.VISIBLE);
				tvAdd.setVisibility(View.GONE);
			}

		});

		
		tvTime.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				tvTime.setVisibility(View.GONE);
				tvAdd.setVisibility(View.VISIBLE);
				updateRelationship(data.getUid(), -1);
				data.setRelation(-1);
			}

		});

		// For the current user's own entries, the time is always shown and its click is disabled,
		// overriding the page-type setting. setOnClickListener marks a view clickable, so
		// setClickable(false) must come after the tvTime listener above, or that call would undo
		// it. A later rebind re-enables the click the same way.
		if(data.getUid().equals(MyInfo.getInstance().getUid())){
			tvTime.setVisibility(View.VISIBLE);
			tvAdd.setVisibility(View.GONE);
			tvTime.setClickable(false);
		}
		
	}

	/**
	 * Sends a follow change: action 1 or -1 as a decimal string, plus both uids. The reply is not
	 * inspected, so the callers' view and relation changes stand whatever the server answers.
	 */
	private void updateRelationship(String fid, int action) {

		MyInfo myInfo = MyInfo.getInstance();
		RequestParams params = new RequestParams();

		params.add("uid", myInfo.getUid());
		params.add("fid", fid);
		params.add("action", action + "");

		HttpUtil.post("http://app.example:8080/app/rest/friendsRest/updateFriendship", params,
				new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
					}
				});

	}

	/**
	 * Opens the share panel with title and text from string resources, a fixed link, and the image
	 * URL taken from v's tag. The tag must be set before the call; tvShare's click sets it to the
	 * photo path.
	 */
	private void showSharePanel(Context context, View v) {

		ShareSDK.initSDK(context);

		OnekeyShare oks = new OnekeyShare();

		// 关闭sso授权
		oks.disableSSOWhenAuthorize();

		oks.setTitle(context.getString(R.string.share));
		oks.setText(context.getString(R.string.app_name));
		oks.setImageUrl(v.getTag().toString());

		oks.setUrl("http://app.example/");

		// 启动分享 GUI
		oks.show(context);

	}

	/**
	 * A reply with code "0001" flips the admired flag and moves the shown count by one. For
	 * example, "12" becomes "13" when the flag turns true. A refused reply changes nothing.
	 */
	private void prise(final PhotoTagDetail data,final TextView tvLoveNum) {

		RequestParams params = new RequestParams();
		params.add("id", data.getId());
		params.add("uid", MyInfo.getInstance().getUid());
		HttpUtil.post("http://app.example:8080/app/rest/photosRest/admirePhoto", params,
				new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {

						System.out.println(response);
						if (!new HttpResult(response).getCode().equals("0001"))
							return;

						// Flipping rather than setting true means the result follows the flag at
						// reply time. The count is read back from the view's text, so tvLoveNum
						// must hold only an integer.
						data.setAdmired(!data.isAdmired());

						if (data.isAdmired()) {
							tvLoveNum
									.setText((Integer.valueOf(tvLoveNum
											.getText().toString()) + 1)
											+ "");
							tvLoveNum
									.setCompoundDrawablesWithIntrinsicBounds(
											R.drawable.ic_main_love_selected,
											0, 0, 0);
						} else {
							tvLoveNum
									.setText((Integer.valueOf(tvLoveNum
											.getText().toString()) - 1)
											+ "");
							tvLoveNum
									.setCompoundDrawablesWithIntrinsicBounds(
											R.drawable.ic_main_love_normal,
											0, 0, 0);
						}

						super.onSuccess(statusCode, headers, response);
					}
				});

	}

	/**
	 * Same reply handling as prise, against the cancel endpoint. With code 0001 the flag flips,
	 * normally from true to false, and the count drops by one, for example "13" becomes "12".
	 */
	private void cancelPrise(final PhotoTagDetail data,final TextView tvLoveNum) {

		RequestParams params = new RequestParams();
		params.add("id", data.getId());
		params.add("uid", MyInfo.getInstance().getUid());

		HttpUtil.post("http://app.example:8080/app/rest/photosRest/cancelAdmire", params,
				new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {

						if (!new HttpResult(response).getCode().equals("0001"))
							return;
						System.out.println(response);
						data.setAdmired(!data.isAdmired());
						if (data.isAdmired()) {
							tvLoveNum
									.setText((Integer.valueOf(tvLoveNum
											.getText().toString()) + 1)
											+ "");
							tvLoveNum
									.setCompoundDrawablesWithIntrinsicBounds(
											R.drawable.ic_main_love_selected,
											0, 0, 0);
						} else {
							tvLoveNum
									.setText((Integer.valueOf(tvLoveNum
											.getText().toString()) - 1)
											+ "");
							tvLoveNum
									.setCompoundDrawablesWithIntrinsicBounds(
											R.drawable.ic_main_love_normal,
											0, 0, 0);
						}

						super.onSuccess(statusCode, headers, response);

					}
				});

	}

	/**
	 * Opens the photo detail page for the entry given at construction. UpdateUI makes a fresh one
	 * on every bind.
	 */
	class OnTagViewClickListener implements View.OnClickListener {

		private Context context;
		private PhotoTagDetail data;

		public OnTagViewClickListener(Context context, PhotoTagDetail data) {
			this.context = context;
			this.data = data;
		}

		@Override
		public void onClick(View v) {
			Intent i = new Intent(context, PhotoTagDetailedActivity.class);
			i.putExtra("Data", data);
			context.startActivity(i);
		}

	}

}
