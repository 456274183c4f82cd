/*
 * Lets the user pick one person from a list fetched from the server and returns that User to the
 * caller. init builds the adapter over userData and attaches it to the ListView before initData
 * posts the request. The asynchronous response therefore only appends parsed users to userData and
 * calls notifyDataSetChanged. A row tap puts the chosen User in an Intent under "friend", sets
 * RESULT_OK and finishes. The title bar's back button finishes without setting a result.
 */
package com.bigkoo.daoba.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lordebex.activity.BaseActivity;
import com.lordebex.adapter.BaseHolderAdapter;
import com.lordebex.adapter.ViewHolderCreator;
import com.bigkoo.daoba.R;
import com.bigkoo.daoba.holder.AtUserListHolder;
import com.bigkoo.daoba.model.HttpResult;
import com.bigkoo.daoba.model.MyInfo;
import com.bigkoo.daoba.model.User;
import com.loopj.android.http.HttpUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @好友：列出我关注的人，点击后以 "friend" 返回
 */
public class AtFriendsActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	private ListView listView;

	/**
	 * Filled by the response handler in initData. The adapter built in init is given this list and
	 * is refreshed after each fill.
	 */
	private ArrayList<User> userData = new ArrayList<User>();
	private BaseHolderAdapter<User> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
		init();
		initEvents();
	}

	@Override
	protected void initViews() {
		setContentView(R.layout.view_user_list);
		initTitleBar();

		listView = (ListView) findViewById(R.id.listView);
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
		tvCenter.setText("@好友");
	}

	/**
	 * Asks only for page 1 with a page size of 20 for the current uid from MyInfo; this class
	 * fetches no further pages.
	 */
	private void initData() {
		RequestParams params = new RequestParams();
		params.add("uid", MyInfo.getInstance().getUid());
		params.add("pageSize", "20");
		params.add("page", "1");
		HttpUtil.post("http://backend.example:8080/app/rest/friendsRest/getFriendsList", params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						HttpResult result = new HttpResult(response);
						// "0001" is the success code described on HttpResult. Any other code shows
						// the server's desc as a toast and leaves the list unchanged.
						if (result.getCode().equals("0001")) {
							JSONArray friendsArray = result.getRows();
							// Rows are parsed one at a time, so a JSONException on one row is
							// logged and skipped while the rest are still added. A missing rows
							// field reaches here as an empty array and adds nothing.
							for (int i = 0; i < friendsArray.length(); i++) {
								try {
									User user = new User();
									user.initJSONData(friendsArray.getJSONObject(i));
									userData.add(user);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							// A single refresh after the whole loop rather than one per row.
							adapter.notifyDataSetChanged();
						} else {
							showShortToast(result.getDesc());
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
						// Network or HTTP failures show only a generic message; userData stays as
						// it was.
						showShortToast(R.string.generic_network_error);
					}
				});
	}

	@Override
	protected void init() {
		adapter = new BaseHolderAdapter<User>(userData, new ViewHolderCreator<AtUserListHolder>() {
			@Override
			public AtUserListHolder createHolder() {
				return new AtUserListHolder();
			}
		});
		listView.setAdapter(adapter);
		initData();
	}

	@Override
	protected void initEvents() {
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent();
		// User implements Serializable, which lets it travel as an extra in the result Intent.
		intent.putExtra("friend", adapter.getItem(position));
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("@好友");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("@好友");
		MobclickAgent.onResume(this);
	}
}
