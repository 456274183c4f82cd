/*
 * Lists the first 20 fans of the uid passed in the "user" extra. Each row has a relation button
 * and can be tapped to open that user's profile. The button listener maps the row's current
 * relation to a follow or unfollow action. It posts that action, stores the relation returned by
 * the server on the same User, redraws only that button and adjusts the friend count in MyInfo.
 * userData backs the adapter directly, so it is the one list the load and the row clicks share.
 */
package com.bigkoo.daoba.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lordebex.activity.BaseActivity;
import com.lordebex.adapter.BaseHolderAdapter;
import com.lordebex.adapter.ViewHolderCreator;
import com.lordebex.utils.Debug;
import com.bigkoo.daoba.R;
import com.bigkoo.daoba.holder.UserListHolder;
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
 * 我的粉丝
 */
public class FansActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {
	private ListView listView;

	private BaseHolderAdapter<User> adapter;
	private ArrayList<User> userData = new ArrayList<User>();

	/**
	 * The row position is read from the button's tag as a string. Relation 1 or 2 sends action -1
	 * (unfollow), and -1 or 3 sends action 1 (follow). Relation 0 sends nothing, and so does any
	 * other value.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ImageButton ibtn = (ImageButton) v;
			final int position = Integer.valueOf(ibtn.getTag().toString());
			User user=adapter.getItem(position);
			if (user.getRelation() == 1 || user.getRelation() == 2) {
				updateFriendship(user,-1,v);
			}else if (user.getRelation() == -1 || user.getRelation() == 3) {
				updateFriendship(user,1,v);
			}
		}
	};

	/**
	 * The caller passes the User, the action and the clicked view. On "0001" the new relation is
	 * taken from the response, so the button reflects the server's state rather than a guessed
	 * one. Any other code leaves everything unchanged.
	 */
	private void updateFriendship(final User user, final int action,final View view) {
		final MyInfo myInfo = MyInfo.getInstance();
		RequestParams params = new RequestParams();
		params.add("uid", myInfo.getUid());
		params.add("fid", user.getUid());
		params.add("action", action+"");
		
		HttpUtil.post("http://server.example:8080/app/rest/friendsRest/updateFriendship", params, new JsonHttpResponseHandler(){

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				HttpResult result=new HttpResult(response);
				if(result.getCode().equals("0001")){
					// optInt returns 0 when "status" is absent, and 0 means blacklist in the
					// relation codes listed in updateUI.
					int relation=result.getData().optInt("status");
					user.setRelation(relation);
					
					// The clicked button is redrawn in place, so the list is neither reloaded nor
					// re-bound.
					updateUI(view);
					
					// For example, a count of 10 becomes 11 after a follow, or 9 after an
					// unfollow. An unfollow is the only other action the listener sends.
					if(action==1){//好友数自增
						myInfo.setFriendsNum(myInfo.getFriendsNum()+1);
					}else{//好友数自减1
						myInfo.setFriendsNum(myInfo.getFriendsNum()-1);
					}
				}
			}

			@Override
			public void onFailure(int status, Header[] headers,
					Throwable throwable, JSONObject response) {
				showShortToast(R.string.generic_network_error);
			}
			
		});
		
	}
	
	/**
	 * Reads the position from the button's tag again and draws the icon from that row's stored
	 * relation. Relations 0 and 3 fall to the default branch and show the same icon as -1.
	 */
	private void updateUI(View view) {
		ImageButton ibtn = (ImageButton) view;
		final int position = Integer.valueOf(ibtn.getTag().toString());
		User user=adapter.getItem(position);
		switch (user.getRelation()) {//用户关系(-1无关系 0黑名单 1我=>ta 2互相关注 3ta=>我)
		case -1:
			ibtn.setImageResource(R.drawable.ic_relation_normal);
			break;
		case 1:
			ibtn.setImageResource(R.drawable.ic_relation_followed);
			break;
		case 2:
			ibtn.setImageResource(R.drawable.ic_relation_both);
			break;
		default:
			ibtn.setImageResource(R.drawable.ic_relation_normal);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
		init();
		initEvents();
	}

	@Override
	protected void initViews() {
		// The layout is set here, so every findViewById in this activity runs after it.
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
		tvCenter.setText(R.string.activity_fans);
	}

	/**
	 * The uid arrives as a String extra under "user". Only page 1 with 20 rows is requested, and
	 * there is no further paging.
	 */
	private void initData() {
		String uid = getIntent().getStringExtra("user");

		RequestParams params = new RequestParams();
		params.add("uid", uid);
		params.add("pageSize", "20");
		params.add("page", String.valueOf(1));

		HttpUtil.post("http://server.example:8080/app/rest/friendsRest/getFansList",
				params, new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						HttpResult result = new HttpResult(response);
						if (result.getCode().equals("0001")) {
							JSONArray friends = result.getRows();
							// Each row is parsed on its own, so one bad row throws a JSONException
							// that is caught and the remaining rows still load. The adapter is
							// notified after each added row.
							for (int i = 0; i < friends.length(); i++) {
								try {
									JSONObject obj = friends.getJSONObject(i);
									Debug.d("===============re:"
											+ obj.toString());
									User user = new User();
									user.initJSONData(obj);
									userData.add(user);
									adapter.notifyDataSetChanged();
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						} else {
							showShortToast(result.getDesc());
						}
					}

					@Override
					public void onFailure(int status, Header[] headers,
							Throwable throwable, JSONObject response) {
						showShortToast(R.string.generic_network_error);
					}
				});
	}

	@Override
	protected void init() {
		// The request starts before the adapter exists. This works because the response handler
		// runs only after this method has returned, and that handler uses adapter.
		initData();

		// The adapter wraps userData itself, so adding to that list and notifying the adapter
		// updates the screen. Every row holder shares the one button listener.
		adapter = new BaseHolderAdapter<User>(userData,
				new ViewHolderCreator<UserListHolder>() {
					@Override
					public UserListHolder createHolder() {
						return new UserListHolder(listener);
					}
				});

		listView.setAdapter(adapter);
	}

	@Override
	protected void initEvents() {
		listView.setOnItemClickListener(FansActivity.this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		User user = adapter.getItem(position);
		Bundle bundle = new Bundle();
		// The whole User is passed as a Serializable under "user". This screen itself receives a
		// plain uid string under the same key.
		bundle.putSerializable("user", user);

		startActivity(UserInfoActivity.class, bundle);
	}
	
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("粉丝");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("粉丝");
		MobclickAgent.onResume(this);
	}
}
