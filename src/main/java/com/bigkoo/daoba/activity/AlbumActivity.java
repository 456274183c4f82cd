/*
 * Full-screen viewer for one image: the URL comes from the "avatar" string extra and goes to the
 * shared ImageLoaderUtil, and a tap on the image finishes the activity. Setup keeps the initViews,
 * init, initEvents order, so ivPhoto exists before the image is loaded into it.
 */
package com.bigkoo.daoba.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.lordebex.activity.BaseActivity;
import com.bigkoo.daoba.R;
import com.bigkoo.daoba.util.ImageLoaderUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * 查看大图：显示 extra "avatar" 的图片，点击关闭
 */
public class AlbumActivity extends BaseActivity {
	private ImageView ivPhoto;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
		init();
		initEvents();
	}

	@Override
	protected void initViews() {
		setContentView(R.layout.activity_album);
		ivPhoto = (ImageView) findViewById(R.id.ivPhoto);
	}

	@Override
	protected void init() {
		// getStringExtra returns null when the extra is absent, and that value is passed to the
		// loader as is.
		String url = getIntent().getStringExtra("avatar");
		ImageLoaderUtil.getInstance(this).displayImage(url, ivPhoto);
	}

	@Override
	protected void initEvents() {
		ivPhoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("查看大图");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("查看大图");
		MobclickAgent.onResume(this);
	}
}
