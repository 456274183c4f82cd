/*
 * Shows the first-run guide screen. Tapping the start button stores the boolean "init" as true in
 * the private "default" preferences, opens the login screen and finishes this one. commit writes
 * synchronously before the next activity starts, so any later read of the flag sees it set.
 */
package com.bigkoo.daoba.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.lordebex.activity.BaseActivity;
import com.bigkoo.daoba.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 引导页：首次启动时显示，点击开始使用后记下 init，之后启动页直接进入登录
 */
public class GuideActivity extends BaseActivity {
	private Button btnStart;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
		init();
		initEvents();
	}

	@Override
	protected void initViews() {
		setContentView(R.layout.activity_guide);
		btnStart = (Button) findViewById(R.id.btnStart);
	}

	@Override
	protected void init() {
	}

	@Override
	protected void initEvents() {
		btnStart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SharedPreferences.Editor editor = getSharedPreferences("default", MODE_PRIVATE).edit();
				editor.putBoolean("init", true);
				editor.commit();
				startActivity(LoginActivity.class);
				// Finishing removes the guide from the back stack, so pressing back on the login
				// screen does not return here.
				finish();
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("引导");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("引导");
		MobclickAgent.onResume(this);
	}
}
