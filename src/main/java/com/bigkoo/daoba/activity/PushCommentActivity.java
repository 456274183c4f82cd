/*
 * Lets the user place a comment tag on a photo and send it to the server. onCreate binds the
 * layout and title bar, reads the photo passed in the intent and loads its image as the background
 * of the tag editor. Half a second after each resume, a handler message asks the editor to set up
 * its tag view. Tapping the send text in the title bar posts the tag's comment, position and
 * direction with the user id and photo id; only a success code returns RESULT_OK and closes the
 * screen. Analytics page start and end are paired in onResume and onPause.
 */
package com.bigkoo.daoba.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordebex.activity.BaseActivity;
import com.lordebex.utils.PhotoUtil;
import com.bigkoo.daoba.R;
import com.bigkoo.daoba.model.HttpResult;
import com.bigkoo.daoba.model.MyInfo;
import com.bigkoo.daoba.model.PhotoTagDetail;
import com.bigkoo.daoba.util.ImageLoaderUtil;
import com.loopj.android.http.HttpUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.cynorex.CynoRexEdit;
import com.cynorex.model.PhotoTag;
import com.umeng.analytics.MobclickAgent;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 发表评论.
 */
public class PushCommentActivity extends BaseActivity implements View.OnClickListener {

	private CynoRexEdit cynoRex;
	private PhotoTagDetail mData;

	/**
	 * Views are bound first, then the picture is loaded into them, then listeners are attached;
	 * init() relies on cynoRex already being set.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
		init();
		initEvents();
	}

	@Override
	protected void initViews() {
		setContentView(R.layout.acitvity_pushcomment);
		initTitleBar();
		cynoRex = (CynoRexEdit) findViewById(R.id.cynoRex);
	}

	/**
	 * The left button closes the screen and the centre title and right image are hidden, so the
	 * right text, labelled as the send button, is the only action; its clicks go to this
	 * activity's onClick.
	 */
	private void initTitleBar() {
		ImageView btnLeft = (ImageView) findViewById(R.id.btnLeft);
		btnLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView tvCenter = (TextView) findViewById(R.id.tvCenter);
		tvCenter.setVisibility(View.GONE);
		ImageView btnRight = (ImageView) findViewById(R.id.btnRight);
		btnRight.setVisibility(View.GONE);
		TextView tvRight = (TextView) findViewById(R.id.tvRight);
		tvRight.setText(R.string.button_send);
		tvRight.setVisibility(View.VISIBLE);
		tvRight.setOnClickListener(this);
	}

	@Override
	protected void init() {
		// The caller passes the photo as a serializable extra under "Data"; submit() later reads
		// its id and sends nothing without it.
		mData = (PhotoTagDetail) getIntent().getSerializableExtra("Data");

		// The image is requested only when there is a non-empty path. The bitmap arrives
		// asynchronously and becomes the editor background on completion; a failed or cancelled
		// load leaves the background unchanged.
		if ((mData != null) && !mData.getPath().isEmpty()) {
			ImageLoaderUtil.getInstance(getApplicationContext()).loadImage(mData.getPath(), new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					cynoRex.setBackground(PhotoUtil.bitmap2Drawable(loadedImage));
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {
				}
			});
		}
	}

	@Override
	protected void initEvents() {

	}
	
	/**
	 * Created with no looper argument, so it is bound to the looper of the thread that builds the
	 * activity, and setTagView runs on that thread whatever the message's what value is.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			cynoRex.setTagView();
			super.handleMessage(msg);
		}
	};
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("发表评论");
		MobclickAgent.onResume(this);
		
		// Each resume schedules one setTagView call 500 ms later, so returning to the screen
		// repeats it.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mHandler.sendEmptyMessage(0);
			}
		}, 500);
	}

	/**
	 * 提交评论.
	 */
	private void submit() {
		// Without the photo there is nothing to comment on.
		if (mData == null) {
			return;
		}
		PhotoTag mTag = cynoRex.getPhotoTag();
		// 构造一个http请求来提交评论
		RequestParams params = new RequestParams();
		params.add("uid", MyInfo.getInstance().getUid());
		params.add("pid", mData.getId());
		params.add("comment", mTag.getComment());
		// Only y is rescaled, to a 640-unit height; x and direction are sent as they are. For
		// example, an editor 1280 px high with the tag at y 300 gives 640 / 1280 × 300 = 150.0,
		// sent as "150.0".
		String y = (640f / cynoRex.getHeight())*mTag.getY()+"";//记录相对640的y坐标
		params.add("x", mTag.getX() + "");
		params.add("y", y);
		params.add("direction", mTag.getDirection() + "");
		HttpUtil.post("http://api.example:8080/app/rest/commentRest/postComment",params,new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
				// 请求正确到达服务器，但是可能没返回正确的数据
				HttpResult result = new HttpResult(response);
				// Any code other than "0001", and any HTTP failure, leaves the screen open so the
				// user can send again.
				boolean ret = result.getCode().equals("0001");
				if(ret){
					setResult(RESULT_OK);
					finish();
				}
				super.onSuccess(statusCode, headers, response);
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
			}
			@Override
			public void onFinish() {
				super.onFinish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Only the send text uses this listener; the back button has its own.
		switch (v.getId()) {
			case R.id.tvRight://发表评论
				submit();
				break;
			default:
				break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("发表评论");
		MobclickAgent.onPause(this);
	}

}
