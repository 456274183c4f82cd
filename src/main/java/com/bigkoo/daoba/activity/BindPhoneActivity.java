/*
 * Sends the phone number typed by the user to the server as an update of the current user's info,
 * and closes with RESULT_OK once the server reports success. The submit button triggers
 * doHttpPost; init has nothing to prepare. On a non-success code the server's desc is shown as a
 * toast and the screen stays open, so the user can edit and submit again. On a network failure a
 * generic error string is shown instead.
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
import com.loopj.android.http.HttpUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 绑定手机号，成功后返回 RESULT_OK
 */
public class BindPhoneActivity extends BaseActivity {
	private EditText etPhone;
	private Button btnSubmit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
		init();
		initEvents();
	}

	@Override
	protected void initViews() {
		setContentView(R.layout.activity_bindphone);
		initTitleBar();

		etPhone = (EditText) findViewById(R.id.etPhone);
		btnSubmit = (Button) findViewById(R.id.btnSubmit);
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
		tvCenter.setText("绑定手机");
	}

	@Override
	protected void init() {
	}

	@Override
	protected void initEvents() {
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doHttpPost();
			}
		});
	}

	/**
	 * Builds the request from the current uid in MyInfo and the field's text. The text is trimmed
	 * first, so a number typed with a leading or trailing space is sent without it.
	 */
	private void doHttpPost() {
		RequestParams params = new RequestParams();
		params.add("uid", MyInfo.getInstance().getUid());
		params.add("phone", etPhone.getText().toString().trim());

		HttpUtil.post("http://server.example:8080/app/rest/userRest/updateUserInfo", params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						HttpResult result = new HttpResult(response);
						// "0001" is the success code described on HttpResult.
						if (result.getCode().equals("0001")) {
							// RESULT_OK is set without an Intent, so the caller receives no
							// extras.
							setResult(RESULT_OK);
							finish();
						} else {
							showShortToast(result.getDesc());
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
						// On failure the activity stays open with the typed number untouched.
						showShortToast(R.string.generic_network_error);
					}
				});
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("绑定手机");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("绑定手机");
		MobclickAgent.onResume(this);
	}
}
