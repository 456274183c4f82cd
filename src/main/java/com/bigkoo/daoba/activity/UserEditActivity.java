/*
 * Edits the current user's avatar, name, sex and location, starting from the shared MyInfo
 * singleton and sending changes to the server. All clicks go through onClick, which stores the
 * clicked view's id in optionsMode so that onOptionsSelect knows whether a picker choice belongs
 * to the sex button or the location button; dismissing either picker resets it. Tapping the avatar
 * opens a list whose position chooses TakePhotoActivity's mode, and the returned image path is
 * kept in avatarPath and shown. Submitting uploads the avatar only when a path was returned, then
 * posts the text fields; MyInfo is changed only when the response code is "0001".
 */
package com.bigkoo.daoba.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lordebex.activity.BaseActivity;
import com.lordebex.utils.PhotoUtil;
import com.bigkoo.daoba.R;
import com.bigkoo.daoba.model.HttpResult;
import com.bigkoo.daoba.model.MyInfo;
import com.bigkoo.daoba.ui.SimpleListPw;
import com.bigkoo.daoba.util.ImageLoaderUtil;
import com.bigkoo.daoba.util.ProvinceCityDatasUtil;
import com.bigkoo.ui.circleimageview.CircleImageView;
import com.loopj.android.http.HttpUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.pickerview.OptionsPopupWindow;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 用户资料
 */
public class UserEditActivity extends BaseActivity implements OptionsPopupWindow.OnOptionsSelectListener, PopupWindow.OnDismissListener, View.OnClickListener, AdapterView.OnItemClickListener{
	
	private CircleImageView ivAvatar;
	private EditText etName;
	private Button btnLocation;
	private Button btnSex;
	//性别，地区选择器
	private OptionsPopupWindow pwLocation,pwSex;
	//拍照选择相册
	private SimpleListPw pwSelectPhoto;
	private Button btnSubmit;
	//保存点击控件的id，用于判断当前是哪个选择对话框
	private int optionsMode = View.NO_ID;
	//性别地址
	private ArrayList<String> provinceOptions=new ArrayList<String>();
	/**
	 * Entry i lists the cities of provinceOptions entry i, and onOptionsSelect relies on this
	 * parallel indexing.
	 */
	private ArrayList<ArrayList<String>> cityOptions=new ArrayList<ArrayList<String>>();
	private ArrayList<String> sexOptions=new ArrayList<String>();
	//头像地址
	private String avatarPath;

	/**
	 * Shared user record: init reads it to fill the form, and the HTTP callbacks write to it after
	 * a successful response.
	 */
	private MyInfo myInfo = MyInfo.getInstance();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
		init();
		initEvents();
	}
	
	@Override
	protected void initViews() {
		setContentView(R.layout.activity_useredit);
		initTitleBar();
		ivAvatar=(CircleImageView)findViewById(R.id.ivAvatar);
		etName=(EditText)findViewById(R.id.etName);
		btnLocation=(Button)findViewById(R.id.btnLocation);
		btnSex=(Button)findViewById(R.id.btnSex);
		btnSubmit = (Button) findViewById(R.id.btnSubmit);
	}
	
	private void initTitleBar() {
		ImageView btnLeft = (ImageView) findViewById(R.id.btnLeft);
		// 返回按钮
		btnLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		TextView tvCenter = (TextView) findViewById(R.id.tvCenter);
		tvCenter.setText(R.string.activity_useredit);
	}
	
	@Override
	protected void init() {
		ImageLoaderUtil imageLoader=ImageLoaderUtil.getInstance(this);
		imageLoader.displayImage(myInfo.getAvatar(), ivAvatar);
		etName.setText(myInfo.getName());
		btnSex.setText(myInfo.getSex());
		btnLocation.setText(myInfo.getLocation());
		// The default avatar drawable is set as the background, so it shows behind the image the
		// loader displays.
		ivAvatar.setBackgroundResource(R.drawable.ic_avatar_default);
		
		pwLocation = new OptionsPopupWindow(this);
		pwSex = new OptionsPopupWindow(this);

		//选项1
		sexOptions.addAll(Arrays.asList(getResources().getStringArray(R.array.sex_options)));

		//选项2
        String area=ProvinceCityDatasUtil.readAssets(this, "area.txt");
		// The same asset text is parsed twice: key "area0" gives the province names and key
		// "area1" gives the per-province city lists.
		provinceOptions = ProvinceCityDatasUtil.getJSONParserResult(area,"area0");
		cityOptions = ProvinceCityDatasUtil.getJSONParserResultArray(area, "area1");

		//二级联动效果
		pwLocation.setPicker(provinceOptions, cityOptions,true);
		pwSex.setPicker(sexOptions);
		//选择图片pw
		pwSelectPhoto = new SimpleListPw(UserEditActivity.this, Arrays.asList(getResources().getStringArray(R.array.select_photo_from)), UserEditActivity.this,UserEditActivity.this);
	}

	@Override
	protected void initEvents() {
		btnLocation.setOnClickListener(this);
		btnSex.setOnClickListener(this);
		pwLocation.setOnoptionsSelectListener(this);
		pwLocation.setOnDismissListener(this);
		pwSex.setOnoptionsSelectListener(this);
		pwSex.setOnDismissListener(this);
		ivAvatar.setOnClickListener(this);
		btnSubmit.setOnClickListener(this);
	}

	@Override
	public void onOptionsSelect(int options1, int options2, int option3) {
		// For example, after btnLocation was clicked, options1=2 and options2=0 produce the third
		// province's name, a space, then that province's first city; the third index is unused.
		switch (optionsMode) {
		case R.id.btnSex:
			btnSex.setText(sexOptions.get(options1));
			break;
		case R.id.btnLocation:
			String tx = provinceOptions.get(options1)
					+ " "
					+ cityOptions.get(options1).get(options2);
			btnLocation.setText(tx);
			break;
		default:
			break;
		}
	}

	@Override
	public void onDismiss() {
		// Resets the mode so that later selections match neither case until a picker button is
		// clicked again.
		optionsMode =View.NO_ID;
	}
	

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// The list is closed before TakePhotoActivity starts, so it is not left showing when the
		// user returns.
		if (pwSelectPhoto.isShowing())
			pwSelectPhoto.dismiss();
		selectPhoto(position);
	}

	private void selectPhoto(int position) {
		Bundle bundle= new Bundle();
		// Position 0 requests the camera (mode 0) and position 1 the album editor (mode 1); any
		// other position puts no mode in the bundle.
		switch (position) {
		case 0:
			bundle.putInt("mode", 0);
			break;
		case 1:
			bundle.putInt("mode", 1);
			break;
		default:
			break;
		}
		startActivityForResult(TakePhotoActivity.class, bundle, 0);
	}

	@Override
	public void onClick(View v) {
		// The id is recorded for every click, including avatar and submit, so optionsMode only
		// matches a picker case after that picker's button was clicked.
		optionsMode=v.getId();
		switch (v.getId()) {
		case R.id.ivAvatar:
			pwSelectPhoto.showAtLocation(v, Gravity.BOTTOM, 0, 0);
			break;
		case R.id.btnSubmit:
			// avatarPath stays null until TakePhotoActivity returns RESULT_OK, so the upload is
			// skipped when no new picture was picked; the profile post still runs.
			if (!TextUtils.isEmpty(avatarPath)) 
				uploadAvatar();
			doHttpPost();
			break;
		case R.id.btnSex:
			pwSex.showAtLocation(v, Gravity.BOTTOM, 0, 0);	
			break;
		case R.id.btnLocation:
			pwLocation.showAtLocation(v, Gravity.BOTTOM, 0, 0);	
			break;
		case R.id.tvOption:
			pwSelectPhoto.dismiss();
			break;
		}
	}
	
	private void uploadAvatar() {
		File file = new File(avatarPath);
		RequestParams params = new RequestParams();
		params.add("uid", myInfo.getUid());
		try {
			// If the file does not exist, the exception is only printed and the request is still
			// sent carrying just the uid.
			params.put("imgFile", file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} 
		HttpUtil.post("http://server.example:8080/app/rest/resourceRest/uploadAvatar", params, new JsonHttpResponseHandler() {
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				HttpResult httpResult=new HttpResult(response);
				// "0001" is treated as success: the server's returned path replaces the avatar in
				// MyInfo; any other code shows the server's description as a toast.
				if (!httpResult.getCode().equals("0001"))
					UserEditActivity.this.showShortToast(httpResult.getDesc());
				else
					myInfo.setAvatar(httpResult.getData().optString("path"));
			};
			@Override
			public void onFailure(int statusCode, Header[] headers,Throwable throwable, JSONObject errorResponse) {
				UserEditActivity.this.showShortToast(R.string.generic_network_error);
			}
			public void onProgress(int bytesWritten, int totalSize) {
				super.onProgress(bytesWritten, totalSize);
			};
		});
	}
	
	private void doHttpPost() {
		RequestParams params = new RequestParams();
		params.add("uid", myInfo.getUid());
		params.add("name", etName.getText().toString());
		// Sex and location are sent as the button texts, so location goes out as "province city"
		// with a single space.
		params.add("sex", btnSex.getText().toString());
		params.add("location", btnLocation.getText().toString());
		HttpUtil.post("http://server.example:8080/app/rest/userRest/updateUserInfo", params, new JsonHttpResponseHandler() {
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				HttpResult httpResult=new HttpResult(response);
				// MyInfo is updated from the form only after the server accepts it, so a rejected
				// or failed post leaves the stored values unchanged.
				if (httpResult.getCode().equals("0001")) {
					myInfo.setName(etName.getText().toString());
					myInfo.setSex(btnSex.getText().toString());
					myInfo.setLocation(btnLocation.getText().toString());
					showInfo();
				} else
					UserEditActivity.this.showShortToast(httpResult.getDesc());
			};
			@Override
			public void onFailure(int statusCode, Header[] headers,Throwable throwable, JSONObject errorResponse) {
				UserEditActivity.this.showShortToast(R.string.generic_network_error);
			}
		});
	}
	
	private void showInfo() {
		showShortToast(R.string.useredit_success);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The request code is not checked; any RESULT_OK reply is expected to carry the "image"
		// path that TakePhotoActivity sets.
		if (resultCode == RESULT_OK) {
			avatarPath = data.getStringExtra("image");
			// The bitmap is loaded from the local file at once, so the new avatar shows before any
			// upload has run.
			Bitmap bm = PhotoUtil.getBitmapFromFile(avatarPath);
			ivAvatar.setImageBitmap(bm);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("修改资料"); // 保证 onPageEnd 在onPause 之前调用,因为 onPause 中会保存信息
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("修改资料"); // 统计页面
		MobclickAgent.onResume(this);
	}
}
