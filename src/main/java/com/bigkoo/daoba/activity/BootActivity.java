/*
 * Splash screen that waits two seconds and then opens the login screen if the "init" preference is
 * true, or the guide screen otherwise. It then finishes itself so Back does not return to it. The
 * delayed navigation goes through a Handler, and onDestroy clears that Handler. Push and analytics
 * services are notified on every pause and resume.
 */
package com.bigkoo.daoba.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;

import cn.jpush.android.api.JPushInterface;

import com.lordebex.activity.BaseActivity;
import com.bigkoo.daoba.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 启动页
 * 
 */
public class BootActivity extends BaseActivity {

	private Handler handler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_boot);
		initViews();
		init();
		initEvents();
	}
	

	@Override
	protected void initViews() {
	}

	@Override
	protected void init() {
		SharedPreferences preferences = getSharedPreferences("default",
				MODE_PRIVATE);
		// The flag is read once, before the delay starts. A missing key defaults to false, so a
		// first launch goes to the guide. It is final so the Runnable can read it.
		final boolean init = preferences.getBoolean("init", false);

		handler.postDelayed(new Runnable() {
			public void run() {

				Intent intent = new Intent();
				if (init) {
					intent.setClass(BootActivity.this, LoginActivity.class);
				} else {
					intent.setClass(BootActivity.this, GuideActivity.class);
				}

				startActivity(intent);
				// Finishing removes the splash from the back stack once the next screen is
				// started.
				finish();
			}
		}, 2000); // 延时2000ms
	}

	@Override
	protected void initEvents() {
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false means no options menu is shown on this screen.
		return false;
	}

	@Override
	protected void onDestroy() {
		// A null token removes every pending runnable, so leaving within the two seconds cancels
		// the navigation instead of starting a screen from a destroyed activity.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		JPushInterface.onPause(this);
		super.onPause();
		MobclickAgent.onPageEnd("启动");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		JPushInterface.onResume(this);
		super.onResume();
		MobclickAgent.onPageStart("启动");
		MobclickAgent.onResume(this);
	}
}
