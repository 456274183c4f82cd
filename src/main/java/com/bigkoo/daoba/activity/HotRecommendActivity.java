/*
 * Shows a grid of recommended tags handed over in the intent, and opens a tag's detail screen when
 * one is tapped. initViews sets the title from the intent, init wraps the passed list in an
 * adapter, and initEvents wires the taps; no network call is made here.
 */
package com.bigkoo.daoba.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordebex.activity.BaseActivity;
import com.lordebex.adapter.BaseHolderAdapter;
import com.lordebex.adapter.ViewHolderCreator;
import com.bigkoo.daoba.R;
import com.bigkoo.daoba.holder.HotRecommendHolder;
import com.bigkoo.daoba.model.RecommendTag;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class HotRecommendActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	private GridView gridView;

	private ArrayList<RecommendTag> mDatas = new ArrayList<RecommendTag>();
	private BaseHolderAdapter<RecommendTag> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initViews();
		init();
		initEvents();
	}

	@Override
	protected void initViews() {
		setContentView(R.layout.activity_hotrecommend);
		initTitleBar();
		gridView = (GridView) findViewById(R.id.gridView);
	}
	
	private void initTitleBar(){
		Bundle bundle = getIntent().getExtras();
		// Reads the title extra through toString, so the intent must carry a non-null title.
		String title = bundle.get("title").toString();
		ImageView btnLeft = (ImageView) findViewById(R.id.btnLeft);
		btnLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});	
		TextView tvCenter = (TextView) findViewById(R.id.tvCenter);
		tvCenter.setText(title);
	}

	@Override
	protected void init() {
		// Replaces the empty initial list with the serializable list under item. Clicks index this
		// same list, so it must stay the adapter's data.
		mDatas = (ArrayList<RecommendTag>) getIntent().getSerializableExtra("item");
		adapter = new BaseHolderAdapter<RecommendTag>(mDatas, new ViewHolderCreator<HotRecommendHolder>() {
			@Override
			public HotRecommendHolder createHolder() {
				return new HotRecommendHolder();
			}
		});
		gridView.setAdapter(adapter);
	}

	@Override
	protected void initEvents() {
		gridView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The detail screen receives only the tapped item's pid, under the key ID.
		String pid = mDatas.get(position).getPid();
		Bundle bundle = new Bundle();
		bundle.putString("ID", pid);
		startActivity(PhotoTagDetailedActivity.class,bundle);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Page name paired with onPageStart in onResume for analytics timing.
		MobclickAgent.onPageEnd("热门推荐");
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("热门推荐");
		MobclickAgent.onResume(this);
	}
}
