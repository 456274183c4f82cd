/*
 * Settings screen: a list whose rows come from a string array resource, each row opening a screen
 * or running an action, plus a logout button. onCreate runs initViews, init and initEvents in that
 * order, because init puts the adapter on the ListView and initEvents attaches listeners to views
 * that initViews looked up. Logout revokes the third-party login, wipes the saved account
 * preferences and the in-memory MyInfo, then opens LoginActivity. Page analytics are started in
 * onResume and ended in onPause.
 */
package com.bigkoo.daoba.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.lordebex.activity.BaseActivity;
import com.lordebex.adapter.BaseHolderAdapter;
import com.lordebex.adapter.ViewHolderCreator;
import com.bigkoo.daoba.R;
import com.bigkoo.daoba.holder.SettingViewHolder;
import com.bigkoo.daoba.model.MyInfo;
import com.bigkoo.daoba.util.Config;
import com.bigkoo.daoba.util.DataCleanManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Arrays;

public class SettingActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private ListView listView;
	private Button btnLogout;
	/**
	 * Backs the adapter and is filled once in init from R.array.settings_items, so the order of
	 * that array decides what each row position does in onItemClick.
	 */
	private ArrayList<String> itemsText=new ArrayList<String>();
	private BaseHolderAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
		init();
		initEvents();
	}
	
	@Override
	protected void initViews() {
		setContentView(R.layout.activity_setting);
		listView = (ListView) findViewById(R.id.listView);
		btnLogout = (Button) findViewById(R.id.btnLogout);
		
		initTitleBar();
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
		tvCenter.setText(R.string.activity_setting);
	}

	@Override
	protected void init() {
		itemsText.addAll(Arrays.asList(getResources().getStringArray(R.array.settings_items)));
		adapter=new BaseHolderAdapter<String>(itemsText,new ViewHolderCreator<SettingViewHolder>() {
			
			@Override
			public SettingViewHolder createHolder() {
				return new SettingViewHolder();
			}
		});
		listView.setAdapter(adapter);
	}

	@Override
	protected void initEvents() {
		listView.setOnItemClickListener(this);
		
		btnLogout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MyInfo myInfo=MyInfo.getInstance();
				
				ShareSDK.initSDK(SettingActivity.this);
				// The platform name is read from MyInfo here, before myInfo.clear() below wipes
				// it; removeAccount(true) then asks ShareSDK to drop the account it holds for that
				// platform.
				Platform mPlatform = ShareSDK.getPlatform(myInfo.getPlatform());
				mPlatform.removeAccount(true);
				
				cleanAccountInfo();
				myInfo.clear();//清空个人信息
				startActivity(LoginActivity.class);
			}
		});
	}
	
	//清空登录时保存的账户信息
	public void cleanAccountInfo() {
		// Overwrites the "account" preferences instead of deleting them: each text field becomes
		// the literal string "null" and both counts become 0, and commit writes them synchronously
		// before logout goes on.
		SharedPreferences mySharedPreferences= getSharedPreferences("account", MODE_PRIVATE); 
		SharedPreferences.Editor editor = mySharedPreferences.edit(); 
		editor.putString("uid", "null"); 
		editor.putString("name", "null"); 
		editor.putString("avatar", "null"); 
		editor.putString("sex", "null"); 
		editor.putString("location", "null"); 
		editor.putString("background", "null");
		editor.putInt("fans", 0);
		editor.putInt("friends", 0);
		editor.commit();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions follow the order of R.array.settings_items, so reordering or adding entries
		// there needs matching cases here; any position above 5 does nothing.
		switch (position) {
		case 0:
			startActivity(UserEditActivity.class);
			break;
		case 1:
			showSharePanel();
			break;
		case 2:
			doClean();
			break;
		case 3:
			doRemark();
			break;
		case 4:
			startActivity(FeedbackActivity.class);
			break;
		case 5:
			startActivity(AboutActivity.class);
			break;
		}
	}
	
	/** 跳转到应用市场进行评分 */
	private void doRemark() {
		Uri uri = Uri.parse("market://details?id=" + getPackageName());
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		// FLAG_ACTIVITY_NEW_TASK opens the store in its own task; if no installed app handles
		// market URIs, startActivity throws, the exception is swallowed and the tap has no visible
		// effect.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// 没有可打开应用市场的应用
		}
	}
	
	//清除数据
	private void doClean() {
		// The returned amount is formatted with two decimals, so 1.5 becomes "1.50", and that text
		// is placed into R.string.setting_clean.
		double cleanedMb = DataCleanManager.cleanApplicationData(this, 3);
		showShortToast(String.format(getString(R.string.setting_clean),String.format("%.2f", cleanedMb)));
	}

	//分享
	private void showSharePanel() {
		// ShareSDK is initialised on each call, as in the logout handler, before the OnekeyShare
		// panel is built and configured.
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		//关闭sso授权
		oks.disableSSOWhenAuthorize(); 
		// 分享标题
		oks.setTitle(getString(R.string.share));
		// 分享文本
		oks.setText(getString(R.string.app_name));
		// 本地图片路径
		oks.setImagePath(Config.LOCAL_APP_ICON);
		// 分享链接
		oks.setUrl("http://daoba.example/");
		oks.show(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		 // The page name must match the one passed to onPageStart in onResume so the analytics
		 // calls pair up.
		 MobclickAgent.onPageEnd("设置");
		 MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("设置");
		MobclickAgent.onResume(this);
	}
}
