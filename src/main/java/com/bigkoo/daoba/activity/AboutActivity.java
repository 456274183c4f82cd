/*
 * Shows the about screen: a title bar with a back button, the installed version name, and two rows
 * that start an update check or open the protocol screen. onCreate runs initViews, then init, then
 * initEvents. That order matters because init writes into tvVersion and initEvents attaches
 * listeners, and both rely on views that initViews looked up first. The activity is the click
 * listener for both rows and dispatches on view id. Page start and end are reported to the
 * analytics agent from onResume and onPause.
 */
package com.bigkoo.daoba.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordebex.activity.BaseActivity;
import com.bigkoo.daoba.R;
import com.bigkoo.daoba.util.UpdateManager;
import com.umeng.analytics.MobclickAgent;

/**
 * 关于：应用名、版本号、检查更新、用户协议
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener {
	private TextView tvVersion;
	private View tvUpdate;
	private View tvProtocol;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
		init();
		initEvents();
	}

	@Override
	protected void initViews() {
		setContentView(R.layout.activity_about);
		initTitleBar();

		tvVersion = (TextView) findViewById(R.id.tvVersion);
		tvUpdate = findViewById(R.id.tvUpdate);
		tvProtocol = findViewById(R.id.tvProtocol);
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
		tvCenter.setText("关于");
	}

	@Override
	protected void init() {
		try {
			// Reads versionName of this app's own package. NameNotFoundException is only logged,
			// which leaves the version text as the layout set it.
			String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			tvVersion.setText("版本 " + version);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void initEvents() {
		tvUpdate.setOnClickListener(this);
		tvProtocol.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvUpdate:
			// Hands the check to the shared UpdateManager instance with type factitious; the
			// outcome is handled there.
			UpdateManager.getInstance(this).checkUpdate(UpdateManager.Type.factitious);
			break;
		case R.id.tvProtocol:
			startActivity(ProtocolActivity.class);
			break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// onPageEnd comes before onPause, the reverse of onResume, where onPageStart comes first.
		MobclickAgent.onPageEnd("关于");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("关于");
		MobclickAgent.onResume(this);
	}
}
