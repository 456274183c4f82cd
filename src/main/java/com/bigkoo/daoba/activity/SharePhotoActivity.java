/*
 * Lets the user attach tags and mentioned friends to a photo whose path arrives in the "image"
 * intent extra, then publishes it in two requests. Tags go into the fixed three-slot tvTags array
 * counted by currentTag. They are chosen by typing in a search view or by tapping suggestions
 * built from History rows. Mentions come back from AtFriendsActivity and are kept in the parallel
 * friendsUid and friendsName lists, alongside a coloured "@name" in the description. Sending first
 * uploads the file; only when the server answers "0001" does the handler gather tags, description
 * and friend ids and post the share.
 */
package com.bigkoo.daoba.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lordebex.activity.BaseActivity;
import com.lordebex.adapter.BaseHolderAdapter;
import com.lordebex.adapter.ViewHolderCreator;
import com.lordebex.utils.PhotoUtil;
import com.bigkoo.daoba.R;
import com.bigkoo.daoba.holder.SearchSuggestHolder;
import com.bigkoo.daoba.model.History;
import com.bigkoo.daoba.model.HttpResult;
import com.bigkoo.daoba.model.MyInfo;
import com.bigkoo.daoba.model.SearchSuggest;
import com.bigkoo.daoba.model.User;
import com.loopj.android.http.HttpUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apmem.tools.layouts.FlowLayout;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

/**
 * 分享图片
 * <p>
 * Photo sharing screen: the user adds up to three tags and @-mentions friends, the photo is
 * uploaded, and then the share is posted with the path the server returns.
 */
public class SharePhotoActivity extends BaseActivity implements View.OnClickListener,View.OnKeyListener{
	
	private ImageView ivPhoto;//配置显示用户所选的图片
	private TextView tvAtFriends;
	private View vAddTags;
	
	private FlowLayout tagsAreaView;	//用于动态添加标签的区域
	private View titleBar,searchView;
	private EditText etSearch,etContent;//搜索输入框、描述输入框
	private TextView tvNum;
	private ImageView btnClean;
	private Button btnCancel;
	private ImageView btnSubmit;//确认发布
	private ListView tagListView;//显示历史记录的列表
	
	/**
	 * Number of filled slots in tvTags: slots 0 to currentTag-1 hold the tags in display order,
	 * and the value can reach 3 because adding stops once it passes 2.
	 */
	private int currentTag;//当前标签个数
	private BaseHolderAdapter<SearchSuggest> tagAdapter;
	/**
	 * Suggestion rows shown under the search box; rebuilt by showAddTagView and updateSuggest and
	 * read by position in tagListItemClickListener.
	 */
	private ArrayList<SearchSuggest> tagDatas = new ArrayList<SearchSuggest>();
	
	private String photoPath;//照片路径
	private TextView[] tvTags = new TextView[3];//动态添加的标签
	/**
	 * Kept index-aligned with friendsName: onActivityResult appends to both lists and onKey
	 * removes the same index from both, so entry i of each describes one friend.
	 */
	private ArrayList<String> friendsUid = new ArrayList<String>();//@的好友
	private ArrayList<String> friendsName = new ArrayList<String>();//好友姓名
	private MyInfo myInfo=MyInfo.getInstance();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
		init();
		initEvents();
	}

	@Override
	protected void initViews() {
		setContentView(R.layout.activity_sharephoto);
		initTitleBar();
		
		ivPhoto=(ImageView) findViewById(R.id.ivPhoto);
		vAddTags=findViewById(R.id.vAddTags);
		tvAtFriends=(TextView) findViewById(R.id.tvAtFriends);
		
		tagsAreaView=(FlowLayout) findViewById(R.id.tagsAreaView);
		searchView = findViewById(R.id.searchView);
		titleBar = findViewById(R.id.titleBar);
		tagListView = (ListView) findViewById(R.id.tagListView);
		
		etSearch = (EditText) searchView.findViewById(R.id.etSearch);
		etSearch.setHint(R.string.sharephoto_search_text);
		btnClean = (ImageView) searchView.findViewById(R.id.btnClean);
		btnCancel = (Button) searchView.findViewById(R.id.btnCancel);
		
		btnSubmit = (ImageView) findViewById(R.id.btnRight);
		etContent = (EditText) findViewById(R.id.etContent);
		tvNum = (TextView) findViewById(R.id.tvNum);
		tvNum.setText(String.format(getString(R.string.sharephoto_text_num), 0));
	}
	
	private void initTitleBar() {
		ImageView btnLeft = (ImageView) findViewById(R.id.btnLeft);
		btnLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView tvTitle = (TextView) findViewById(R.id.tvCenter);
		tvTitle.setText(R.string.activity_sharephoto);
		
		ImageView btnRight = (ImageView) findViewById(R.id.btnRight);
        btnRight.setBackgroundResource(R.drawable.ic_button_send);
	}

	@Override
	protected void init() {
		Intent intent=getIntent();
		photoPath=intent.getStringExtra("image");
		ivPhoto.setImageBitmap(PhotoUtil.getBitmapFromFile(photoPath));
		// Limits a typed tag to 10 characters.
		etSearch.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
	}

	@Override
	protected void initEvents() {
		vAddTags.setOnClickListener(this);
		tvAtFriends.setOnClickListener(this);
		btnClean.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		etSearch.setOnKeyListener(this);
		etSearch.addTextChangedListener(searchWatcher);
		tagListView.setOnItemClickListener(tagListItemClickListener);
		btnSubmit.setOnClickListener(this);
		etContent.addTextChangedListener(etContentWatcher);
		etContent.setOnKeyListener(this);
	}
	
	//添加动态标签
	private void addTagsForPhoto(final String text){
		// Only slots 0, 1 and 2 exist, so a fourth tag is dropped silently here; showAddTagView
		// shows the limit message before the search box can open.
		if(currentTag<=2){
			//设置TextView的属性  
	        FlowLayout.LayoutParams params=new FlowLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);  
	        params.setMargins(10, 10, 10, 10);  
	        
	        //加载布局文件  
	        View view=LayoutInflater.from(this).inflate(R.layout.view_share_tag, null);
	        tvTags[currentTag]=(TextView) view.findViewById(R.id.text);
	        tvTags[currentTag].setText(text);
	        tvTags[currentTag].setLayoutParams(params);
	        tvTags[currentTag].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((ViewGroup)	v.getParent()).removeView(v);
					// Tapping a tag removes its view and its slot; the later tags move up one slot.
					int i = java.util.Arrays.asList(tvTags).indexOf(v);
					// Example with tags A, B, C: tapping B gives i = 1, and one element is copied
					// so tvTags[1] becomes C; currentTag then drops to 2.
					System.arraycopy(tvTags, i + 1, tvTags, i, tvTags.length - 1 - i);
					currentTag--;
				}
			}); 

	        // The view is inserted at index currentTag of tagsAreaView, then the count moves on to
	        // the next free slot.
	        tagsAreaView.addView(tvTags[currentTag],currentTag);
	        currentTag++;
		}
    }
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.vAddTags:
			showAddTagView();
			break;
		case R.id.tvAtFriends:
			startActivityForResult(AtFriendsActivity.class, null, 0);
			break;
		case R.id.btnRight:
			// Only the upload starts here; the share request is sent later from handler, once the
			// server has returned the stored path.
			uploadPhoto();
			hideSearchView();
			break;
		case R.id.btnCancel:
			hideSearchView();
			break;
		case R.id.btnClean:
			etSearch.setText("");
			break;
		}
	}
	
	//上传图片到服务器
	private void uploadPhoto() {
		File file = new File(photoPath);  
        RequestParams params = new RequestParams();  
        params.add("uid",myInfo.getUid());
        try {
			params.put("imgFile", file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
  
		HttpUtil.post("http://daoba.example:8080/daoba/rest/resourceRest/uploadPhoto", params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						HttpResult result=new HttpResult(response);
						// The server signals success with code "0001"; the returned path is passed
						// to handler in a Bundle under "image", the key handleMessage reads. Any
						// other code shows the server's description text.
						if(result.getCode().equals("0001")){
							Message msg = handler.obtainMessage();
							Bundle bundle=new Bundle();
							String path=result.getData().optString("path");
							bundle.putString("image", path);
							msg.setData(bundle);
							handler.sendMessage(msg);
						}else{
							showShortToast(result.getDesc());
						}
					}

					@Override
					public void onFailure(int status, Header[] headers,
							Throwable throwable, JSONObject response) {
						showShortToast(R.string.generic_network_error);
					}

					@Override
					public void onProgress(int bytesWritten, int totalSize) {
						super.onProgress(bytesWritten, totalSize);
					}
					
					
				});
    }
	
	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and can read etContent and the tag views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String path=msg.getData().getString("image");
			
			//标签
			StringBuffer tags=new StringBuffer();
			// Tags are joined with a comma after each one, for example "beach,sunset,"; with no
			// tags the string is empty. Friend ids below are joined the same way.
			for(int i=0;i<currentTag;i++){
				if (tvTags[i] != null) {
					tags.append(tvTags[i].getText().toString());
					tags.append(",");
				}
			}
			
			//用户id
			String uid=myInfo.getUid();
			
			//标签
			String tag=tags.toString();
			
			//描述
			String content=etContent.getText().toString();
			
			//@的好友id
			StringBuffer friendUid=new StringBuffer();
			for(int i=0;i<friendsUid.size();i++){
				friendUid.append(friendsUid.get(i));
				friendUid.append(",");
			}
			String friends=friendUid.toString();
			updateData(uid,path,content, tag,friends);
		}
	};
	
	public void updateData(String uid, String path,
			final String content, String tags, String friends) {
		// All five values go as form fields; tags and friends are the comma-terminated lists built
		// in handleMessage.
		RequestParams params = new RequestParams();
		params.add("uid",uid);
		params.add("path",path);
		params.add("tags", tags);
		params.add("friends", friends);
		params.add("content", content);
		HttpUtil.post("http://daoba.example:8080/daoba/rest/photosRest/sharePhoto", params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						HttpResult result = new HttpResult(response);
						if (result.getCode().equals("0001")) {
							showShortToast(R.string.sharephoto_success);
							// A successful share closes the screen; an error code shows the
							// server's description and leaves the screen open for another try.
							finish();
						} else
							showShortToast(result.getDesc());
					}

					@Override
					public void onFailure(int status, Header[] headers,
							Throwable throwable, JSONObject response) {
						showShortToast(R.string.feedback_fail);
					}
				});
	}
	
	/**
	 * Restores the normal layout by hiding the search box and suggestion list and showing the
	 * title bar; etSearch keeps its text.
	 */
	private void hideSearchView() {
		searchView.setVisibility(View.GONE);
		titleBar.setVisibility(View.VISIBLE);
		tagListView.setVisibility(View.GONE);
	}
	
	/**
	 * 展示要输入标签的layout
	 */
	private void showAddTagView() {
		titleBar.setVisibility(View.GONE);
		searchView.setVisibility(View.VISIBLE);
		etSearch.setFocusable(true);
        etSearch.setFocusableInTouchMode(true);
        etSearch.requestFocus();
        InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// Brings up the soft keyboard for etSearch, which has just taken focus.
		inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		// Same three-slot limit as addTagsForPhoto; when all slots are used, the search view is
		// closed again and the limit message is shown instead of suggestions.
		if(currentTag<=2){
			//把历史记录加载到ListView中
			tagDatas.clear();
			List<History> historyData = DataSupport.findAll(History.class);//去数据库中查找出来搜索历史
			// Walks the stored history backwards, so the last stored entries appear first. Only
			// type 2 entries (saved by saveToDatabase) are kept.
			for (int i = historyData.size() - 1; i>=0; i--) {
				History history = historyData.get(i);
				if(history.getType()==2){
					SearchSuggest tagSuggest = new SearchSuggest();
					String text = history.getContent();
					tagSuggest.setText(text);
					// An index at the end of the text with length 0 matches what updateSuggest
					// sets for empty input, where no part of a suggestion is matched.
					tagSuggest.setIndex(text.length());
					tagSuggest.setLen(0);
					tagDatas.add(tagSuggest);
				}
			}
			// A new adapter is made each time the view opens; updateSuggest relies on it already
			// existing when it calls notifyDataSetChanged.
			tagAdapter = new BaseHolderAdapter<SearchSuggest>(tagDatas,new ViewHolderCreator<SearchSuggestHolder>() {
				@Override
				public SearchSuggestHolder createHolder() {
					return new SearchSuggestHolder();
				}
			});
			tagListView.setAdapter(tagAdapter);
			tagListView.setVisibility(View.VISIBLE);
		} else{
			//超过三个进行提示
			hideSearchView();
			showShortToast(getString(R.string.sharephoto_tag_limit));
		}
	}
	
	/**
	 * 处理标签输入框的回车和描述中@的删除
	 */
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		switch (v.getId()) {
		case R.id.etSearch:
			// Enter on key down hides the keyboard, records the text as tag history, adds it as a
			// tag and closes the search view; returning true consumes the key so the EditText does
			// not handle Enter itself.
			if (event.getAction() == KeyEvent.ACTION_DOWN
					&& keyCode == KeyEvent.KEYCODE_ENTER) {
				InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(INPUT_METHOD_SERVICE);
			    if (imm.isActive()) {
			        imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
			    }
			    saveToDatabase();
			    
			    //获取用户输入的标签名称并进行添加
			    String text=etSearch.getText().toString();
			    addTagsForPhoto(text);
			    hideSearchView();
			    
				return true;
			}
			break;
		case R.id.etContent:
			//处理@的删除
			if (event.getAction() == KeyEvent.ACTION_DOWN
			&& keyCode == KeyEvent.KEYCODE_DEL){
				String text=etContent.getText().toString();
				int current=etContent.getSelectionStart();
				char[] chars=text.toCharArray(); 
				// With the cursor at the start there is nothing before it to remove, so the key
				// goes on to default handling.
				if(current==0)
					return false;
				for(int i=0;i<friendsName.size();i++){
					int len=friendsName.get(i).length();
					// Checks whether "@" plus friend i's name ends at the cursor. For text "hi
					// @Tom" with the cursor at 7 and name "Tom" (len 3), chars[3] is '@' and "Tom"
					// starts at 4, so the whole range 3 to 7 is deleted.
					if(current>len&&chars[current-len-1]=='@'&&text.startsWith(friendsName.get(i),current-len)){//删除用户列表中的对应信息
						etContent.getText().delete(current-len-1, current);
						// The same index is removed from both lists to keep them aligned;
						// returning true stops the ordinary one-character delete from also
						// running.
						friendsName.remove(i);
						friendsUid.remove(i);
						return true;
					}
				}
				etContent.getText().delete(current, current);
				// No mention ends at the cursor, so returning false leaves the key to the
				// EditText's normal delete.
				return false;
			}
		
		}
		return false;
	}
	
	/**
	 * 保存输入的标签到数据库中
	 */
	private void saveToDatabase() {
		// Type 2 marks the row as tag history, the only type showAddTagView reads back.
		History history = new History();
		history.setType(2);
		history.setContent(etSearch.getText().toString());
		history.save();
	}
	
	private TextWatcher searchWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Runs on every change to etSearch, including the clear done by btnClean.
			String userInput = s.toString();
			//更新提示
			updateSuggest(userInput);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};
	
	private TextWatcher etContentWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Shows the description length in characters, any "@name" mentions included, through
			// R.string.sharephoto_text_num.
			int size=s.toString().length();
			tvNum.setText(String.format(getString(R.string.sharephoto_text_num), size));
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};
	
	private AdapterView.OnItemClickListener tagListItemClickListener = new AdapterView.OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,	long id) {

			//获取用户选择的标签名称并进行添加
		    String text=tagDatas.get(position).getText().toString();
		    addTagsForPhoto(text);
		    
			//隐藏搜索视图
			hideSearchView();
		}
		
	};
	
	/**
	 * 更新标签提示列表
	 * 
	 * @param input
	 */
	private void updateSuggest(String input) {

		// The list is rebuilt from every History row on each change to the search text.
		tagDatas.clear();
		List<History> historyDatas = DataSupport.findAll(History.class);
		for (int i = 0; i < historyDatas.size(); i++) {
			String data = historyDatas.get(i).getContent();
			if (input.isEmpty()) {
				// 如果输入的内容为空,则把所有的标签都显示
				SearchSuggest tagSuggest = new SearchSuggest();
				tagSuggest.setText(data);
				tagSuggest.setIndex(data.length());
				tagSuggest.setLen(0);
				
				tagDatas.add(tagSuggest);
			} else {
				// Example: data "sunset beach" with input "beach" gives index 7 and length 5, the
				// matched part; rows that don't contain the input are left out.
				if (data.contains(input)) {
					// 如果包含则把匹配的内容索引和长度记录下来
					SearchSuggest tagSuggest = new SearchSuggest();
					tagSuggest.setText(data);
					tagSuggest.setIndex(data.indexOf(input));
					tagSuggest.setLen(input.length());
					
					tagDatas.add(tagSuggest);
				}
			}
		}
		tagAdapter.notifyDataSetChanged();// 更新显示
	}
	
	@Override
	public void onBackPressed() {
		// Back first closes an open search view; the screen itself closes only when that view is
		// hidden.
		if(searchView.isShown()){
			hideSearchView();
		}else{
			super.onBackPressed();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any OK result is taken as a friend pick, since AtFriendsActivity is the only screen
		// started for a result here; a cancelled pick changes nothing.
		if (resultCode == RESULT_OK) {
			User user=(User) data.getSerializableExtra("friend");
			String name=user.getName();
			friendsUid.add(user.getUid());
			friendsName.add(user.getName());
			SpannableString	atString=new SpannableString("@"+name);
			// SPAN_EXCLUSIVE_EXCLUSIVE keeps the colour from spreading to text typed right before
			// or after the mention; the cursor is then moved to the end.
			atString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.at_friends)), 0, atString.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
			etContent.append(atString);
			etContent.setSelection(etContent.getText().length());
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		 // The page name must match the one passed to onPageStart in onResume so the analytics
		 // calls pair up.
		 MobclickAgent.onPageEnd("发布照片"); 
		 MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("发布照片"); 
		MobclickAgent.onResume(this);
	}

}
