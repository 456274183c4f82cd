/*
 * Feedback form that shows the current user's avatar and name from MyInfo. Send posts the typed
 * content and email together with the uid. When the server returns "0001", a success toast is
 * shown and the screen closes. Any other code shows the server's description and keeps the form
 * open. A network failure shows a failure toast instead.
 */
package com.bigkoo.daoba.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordebex.activity.BaseActivity;
import com.bigkoo.daoba.R;
import com.bigkoo.daoba.model.HttpResult;
import com.bigkoo.daoba.model.MyInfo;
import com.bigkoo.daoba.util.ImageLoaderUtil;
import com.bigkoo.ui.circleimageview.CircleImageView;
import com.loopj.android.http.HttpUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 意见反馈
 */
public class FeedbackActivity extends BaseActivity {
	private CircleImageView ivAvatar;
	private TextView tvName;
	private EditText etContent;
	private EditText etEmail;
	private Button btnSend;

	/**
	 * Captured when the activity is constructed. init reads the avatar and name from it.
	 */
	private MyInfo myInfo = MyInfo.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
		init();
		initEvents();
	}

	@Override
	protected void initViews() {
		// The layout is set before the views are looked up, and init needs ivAvatar and tvName to
		// be assigned.
		setContentView(R.layout.activity_feedback);

		initTitleBar();

		ivAvatar = (CircleImageView) findViewById(R.id.ivAvatar);
		tvName = (TextView) findViewById(R.id.tvName);
		etContent = (EditText) findViewById(R.id.etContent);
		etEmail = (EditText) findViewById(R.id.etEmail);
		btnSend = (Button) findViewById(R.id.btnSend);
	}

	private void initTitleBar() {
		ImageView btnLeft = (ImageView) findViewById(R.id.btnLeft);
		btnLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		TextView tvCenter = (TextView) findViewById(R.id.tvCenter);
		tvCenter.setText(R.string.activity_feedback);
	}

	@Override
	protected void init() {
		ImageLoaderUtil loaderUtil = ImageLoaderUtil.getInstance(this);
		loaderUtil.displayImage(myInfo.getAvatar(), ivAvatar);

		tvName.setText(myInfo.getName());
	}

	@Override
	protected void initEvents() {
		btnSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doHttpPost();
			}
		});
	}

	private void doHttpPost() {
		// MyInfo is fetched again here instead of using the field, and the uid for the request
		// comes from this fetch.
		MyInfo myInfo = MyInfo.getInstance();

		// Empty fields are sent as empty strings, because nothing is checked before the post.
		String content = etContent.getText().toString();
		String email = etEmail.getText().toString();

		RequestParams params = new RequestParams();
		params.add("uid", myInfo.getUid());
		params.add("email", email);
		params.add("content", content);

		HttpUtil.post("http://server.example:8080/app/rest/feedbackRest/insert", params,
				new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);

						HttpResult result = new HttpResult(response);
						if (result.getCode().equals("0001")) {
							showShortToast(R.string.feedback_success);
							finish();
						} else {
							// The server's description text is shown as is, and the typed input
							// stays in the form so it can be resent.
							showShortToast(result.getDesc());
						}
					}

					@Override
					public void onFailure(int status, Header[] headers,
							Throwable throwable, JSONObject response) {
						showShortToast(R.string.feedback_fail);
					}
				});
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The page name must match the one passed to onPageStart in onResume so the analytics can
		// pair the two calls.
		MobclickAgent.onPageEnd("反馈");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("反馈");
		MobclickAgent.onResume(this);
	}
}
