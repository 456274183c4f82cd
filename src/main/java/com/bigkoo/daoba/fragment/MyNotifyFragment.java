/*
 * Shows the user's notifications in a list and lets the user open the related profile or photo, or
 * reply to a comment. Rows live in notifyData, which the adapter renders through NotifyHolder.
 * initNotifyData appends server pages to that list when onScroll reaches the bottom, keeps only
 * rows that pass the type filter, and flags unread rows in the "notify" preferences. A row tap is
 * routed by its action type. Type 2 stores the row in itemPosition and opens the reply bar, whose
 * send button then posts a reply built from that same row.
 */
package com.bigkoo.daoba.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.lordebex.adapter.BaseHolderAdapter;
import com.lordebex.adapter.ViewHolderCreator;
import com.lordebex.fragment.BaseFragment;
import com.bigkoo.daoba.R;
import com.bigkoo.daoba.activity.PhotoTagDetailedActivity;
import com.bigkoo.daoba.activity.UserInfoActivity;
import com.bigkoo.daoba.holder.NotifyHolder;
import com.bigkoo.daoba.model.HttpResult;
import com.bigkoo.daoba.model.MyInfo;
import com.bigkoo.daoba.model.Notify;
import com.bigkoo.daoba.model.User;
import com.bigkoo.daoba.util.Constant;
import com.loopj.android.http.HttpUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 通知
 */
public class MyNotifyFragment extends BaseFragment {
    private ListView notifyView;

    /**
     * Reply input bar, shown by showReply and hidden both when send is pressed and when the reply
     * request finishes.
     */
    private View loInputComment;
    private EditText etInputComment;
    private Button btnSendComment;

    /**
     * With the three-argument constructor, notifyData is the caller's own list, so rows appended
     * here also show up in that list.
     */
    private ArrayList<Notify> notifyData = new ArrayList<>();
    private BaseHolderAdapter<Notify> notifyAdapter;
    /**
     * Last page asked for. It starts at 1 and is incremented before each request, so the first
     * page this fragment fetches itself is page 2.
     */
    private int notifyPage = 1;
    /**
     * Cleared before a page is asked for, so the repeated onScroll calls at the bottom start only
     * one request. It becomes true again when a page comes back full or fails.
     */
    private boolean mHasMore = true;//服务端是否有更多数据
    /**
     * Filter applied to incoming rows: Constant.ACTION_MSG drops action types 3 and 4,
     * Constant.ACTION_ADMIRE keeps only 3 and 4, and any other value keeps every row.
     */
    private int type = Constant.ACTION_ALL;
    /**
     * Row that the reply bar answers. It is set when a type 2 row is tapped and read by
     * submitReply, so it must still index a valid row of notifyData when send is pressed.
     */
    private int itemPosition = 0;

    /**
     * initNotifyData opens its SharedPreferences through getActivity(), with either constructor.
     */
    public MyNotifyFragment() {
    }

    /**
     * Shares the caller's list and sets the row filter that initNotifyData applies.
     */
    public MyNotifyFragment(Context context, ArrayList<Notify> myNotifyData,
                            int type) {
        this.type = type;
        this.notifyData = myNotifyData;
    }

    /**
     * Inflates the layout, then looks up the views, builds the adapter and attaches listeners;
     * init needs the views from initViews, and initEvents needs both, so the order matters.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.view_notify, null);
        initViews();
        init();
        initEvents();
        return mView;
    }

    protected void initViews() {
        notifyView = (ListView) findViewById(R.id.notifyView);
        loInputComment = findViewById(R.id.loInputComment);
        etInputComment = (EditText) findViewById(R.id.etInputComment);
        btnSendComment = (Button) findViewById(R.id.btnSendComment);
    }

    protected void init() {
        // The adapter is built over notifyData, and new rows are appended to that list followed by
        // notifyDataSetChanged. Each holder gets the avatar and content listeners, which find
        // their row through the clicked view's tag.
        notifyAdapter = new BaseHolderAdapter<Notify>(notifyData,
                new ViewHolderCreator<NotifyHolder>() {
                    @Override
                    public NotifyHolder createHolder() {
                        return new NotifyHolder(avatarListener, notifyListener);
                    }
                });
        notifyView.setAdapter(notifyAdapter);
    }

    protected void initEvents() {
        notifyView.setOnItemClickListener(notifyItemListener);
        notifyView.setOnScrollListener(notifyScrollListener);
        btnSendComment.setOnClickListener(sendListener);
    }

    private AbsListView.OnScrollListener notifyScrollListener = new AbsListView.OnScrollListener() {
        // Latest scroll state, kept so that onScroll loads more only during a touch scroll or
        // fling and not on idle layout passes.
        private int currentScrollState;

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            this.currentScrollState = scrollState;
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            // 滚动到底部时加载下一页
            if ((this.currentScrollState != SCROLL_STATE_IDLE)
                    && visibleItemCount + firstVisibleItem == totalItemCount && mHasMore) {
                // Example: firstVisibleItem 12 plus visibleItemCount 8 equals totalItemCount 20,
                // so the last row is on screen and the next page is requested.
                mHasMore = false;
                notifyPage++;
                initNotifyData(notifyPage);
            }
        }
    };

    private View.OnClickListener notifyListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The row position is stored in the view's tag and read back as text, so a tag that is
            // not a number makes valueOf throw.
            int position = Integer.valueOf(v.getTag().toString());
            String pid = notifyData.get(position).getPid();
            Bundle bundle = new Bundle();
            bundle.putString("ID", pid);

            startActivity(PhotoTagDetailedActivity.class, bundle);
        }
    };

    private View.OnClickListener avatarListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = Integer.valueOf(v.getTag().toString());
            // Opens the profile of the row's user, passing the User object itself as a
            // serializable extra under "user".
            User user = notifyData.get(position).getUser();

            Bundle bundle = new Bundle();
            bundle.putSerializable("user", user);
            startActivity(UserInfoActivity.class, bundle);
        }
    };

    private View.OnClickListener sendListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Hides the input bar and the keyboard before posting; submitReply still reads the
            // text from etInputComment afterwards.
            loInputComment.setVisibility(View.GONE);
            InputMethodManager imm = (InputMethodManager) getActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(etInputComment.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);

            submitReply();
        }
    };

    private AdapterView.OnItemClickListener notifyItemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // This local type is the row's action type and shadows the fragment's filter field.
            // Types 1 and 6 open the user, 3 and 4 open the photo by its pid, 2 opens the reply
            // bar for this row, and any other type does nothing.
            int type = notifyData.get(position).getActionType();
            switch (type) {
                case 1:
                case 6:
                    User user = notifyData.get(position).getUser();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("user", user);
                    startActivity(UserInfoActivity.class, bundle);
                    break;
                case 3:
                case 4:
                    String pid = notifyData.get(position).getPid();
                    Bundle b = new Bundle();
                    b.putString("ID", pid);

                    startActivity(PhotoTagDetailedActivity.class, b);
                    break;
                case 2:
                    itemPosition = position;
                    showReply();
                    break;
            }
        }
    };

    // 得到消息通知
    private void initNotifyData(int page) {
        // Requests one page of 20 messages for the current user; the pageSize must stay in step
        // with the 20 in the full-page test below.
        MyInfo myInfo = MyInfo.getInstance();
        RequestParams params = new RequestParams();
        params.add("uid", myInfo.getUid());
        params.add("pageSize", "20");
        params.add("page", String.valueOf(page));

        HttpUtil.post("http://server.example:8080/daoba/rest/messageRest/getMessageList", params,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        HttpResult result = new HttpResult(response);
                        // getActivity() is called from the network callback, so the fragment must
                        // still be attached when the response arrives.
                        SharedPreferences sp = getActivity()
                                .getSharedPreferences("notify",
                                        Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sp.edit();

                        // Rows are added and mHasMore is updated only when the code is "0001"; on
                        // any other code mHasMore stays cleared from onScroll, so no further page
                        // is asked for.
                        if (result.getCode().equals("0001")) {
                            JSONArray array = result.getRows();
                            // The full-page test counts raw rows before filtering. A page of 20
                            // rows of which 5 are dropped by the filter still counts as full, so
                            // paging continues.
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject json = array.optJSONObject(i);
                                // Missing keys become empty text or 0 through the opt getters.
                                Notify notifyItem = new Notify();
                                User user = new User();
                                user.setAvatar(json.optString("avatar"));
                                user.setName(json.optString("name"));
                                user.setUid(json.optString("uid"));
                                notifyItem.setId(json.optString("id"));
                                notifyItem.setUser(user);
                                notifyItem.setFirstFloorUid(json.optString("firstFloorUid"));
                                notifyItem.setFirstFloorId(json.optString("firstFloorId"));
                                notifyItem.setFid(json.optString("fid"));
                                notifyItem.setContent(json.optString("content"));
                                notifyItem.setTime(json.optLong("createTime"));
                                notifyItem.setPicture(json
                                        .optString("targetpic"));
                                notifyItem.setPid(json.optString("targetid"));
                                // 2-未读
                                notifyItem
                                        .setReadStatus(json.optInt("status"));
                                int action = json.optInt("type");
                                notifyItem.setActionType(action);

                                // The unread check sits outside the action filter, so an unread
                                // type 3 row in the message view still sets "news" even though it
                                // is not listed.
                                if (MyNotifyFragment.this.type == Constant.ACTION_MSG) {
                                    // 消息
                                    if (action != 3
                                            && action != 4) {
                                        MyNotifyFragment.this.notifyData
                                                .add(notifyItem);
                                        notifyAdapter.notifyDataSetChanged();
                                    }
                                    if (notifyItem.getReadStatus() == 2) {
                                        editor.putBoolean("news", true);
                                        editor.commit();
                                    }

                                } else if (MyNotifyFragment.this.type == Constant.ACTION_ADMIRE) {
                                    // 赞赏
                                    if (action == 3
                                            || action == 4) {
                                        MyNotifyFragment.this.notifyData
                                                .add(notifyItem);
                                        notifyAdapter.notifyDataSetChanged();
                                    }

                                    // In the admire view, an unread row of any action type sets
                                    // "admire", including rows the filter dropped.
                                    if (notifyItem.getReadStatus() == 2) {
                                        editor.putBoolean("admire", true);
                                        editor.commit();
                                    }
                                } else {
                                    // With any other filter every row is added and no unread flag
                                    // is written.
                                    MyNotifyFragment.this.notifyData
                                            .add(notifyItem);
                                    notifyAdapter.notifyDataSetChanged();
                                }
                            }
                            // 如果此页小于pageSize,那么下页就没有数据了
                            mHasMore = array.length() == 20;
                        }
                    }

                    @Override
                    public void onFailure(int status, Header[] headers,
                                          Throwable throwable, JSONObject response) {
                        // The failed page is asked for again by the next bottom scroll.
                        notifyPage--;
                        mHasMore = true;
                        showShortToast(R.string.generic_network_error);
                    }
                });
    }

    /**
     * 显示评论界面
     */
    private void showReply() {
        // Focus goes to the input before showSoftInput, because the keyboard is opened for the
        // focused view.
        etInputComment.requestFocus();
        InputMethodManager imm = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(etInputComment, 0);

        loInputComment.setVisibility(View.VISIBLE);
    }

    private void submitReply() {
        // Builds the reply from the row at itemPosition: pid names the photo, replyUid takes the
        // row's fid, and x, y and direction are fixed at 0, 0 and 1.
        MyInfo myInfo = MyInfo.getInstance();
        RequestParams params = new RequestParams();

        String pid = notifyData.get(itemPosition).getPid();
        params.add("pid", pid);
        params.add("uid", myInfo.getUid());
        params.add("comment", etInputComment.getText().toString());
        params.add("replyUid", notifyData.get(itemPosition).getFid());
        params.add("x", "0");
        params.add("y", "0");
        params.add("direction", "1");
        params.add("firstFloorUid", notifyData.get(itemPosition).getFirstFloorUid());

        // 没有firstFloorId时使用照片ID
        String firstFloorId = notifyData.get(itemPosition).getFirstFloorId();
        // The literal text "null" is also treated as missing, since optString on the Android JSON
        // library returns it for a JSON null value.
        if (TextUtils.isEmpty(firstFloorId)||firstFloorId.equals("null")) {
            firstFloorId=pid;
        }
        params.add("firstFloorId", firstFloorId);

        HttpUtil.post("http://server.example:8080/daoba/rest/commentRest/postComment", params,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        HttpResult result = new HttpResult(response);
                        // Any code other than "0001" shows the server's description; success shows
                        // nothing.
                        if (!result.getCode().equals("0001")) {
                            showShortToast(result.getDesc());
                        }
                    }

                    @Override
                    public void onFailure(int status, Header[] headers,
                                          Throwable throwable, JSONObject response) {
                        showShortToast(R.string.generic_network_error);
                    }

                    @Override
                    public void onFinish() {
                        // onFinish runs after both success and failure, so the input box always
                        // closes; a refused or failed reply is told by a toast.
                        loInputComment.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Ends the analytics page and session under the same page name that onResume starts, so the
     * two names must stay matched.
     */
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("消息通知");
        MobclickAgent.onPause(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("消息通知");
        MobclickAgent.onResume(getActivity());
    }
}
