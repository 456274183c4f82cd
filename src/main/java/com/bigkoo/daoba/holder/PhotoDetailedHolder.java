/*
 * Binds one comment on a photo to a reused list row: avatar, name, time, text, praise count and
 * its replies drawn as tappable text lines. The first mTopCount positions form a ranked group with
 * a header on position 0 and a rank badge on each row, and the row at index mTopCount opens the
 * second group. Replies are fetched once per comment: UpdateUI gives a comment with no reply list
 * an empty one and posts a request, and the response fills that same list and redraws only if the
 * row still shows that comment. Taps either open the user-info screen or go out as broadcasts
 * carrying the comment, reply or position.
 */
package com.bigkoo.daoba.holder;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordebex.adapter.BaseHolderAdapter;
import com.lordebex.utils.IntentSpan;
import com.lordebex.utils.ResourceUtil;
import com.lordebex.utils.TimeUtil;
import com.bigkoo.daoba.R;
import com.bigkoo.daoba.activity.UserInfoActivity;
import com.bigkoo.daoba.model.HttpResult;
import com.bigkoo.daoba.model.MyInfo;
import com.bigkoo.daoba.model.User;
import com.bigkoo.daoba.util.ImageLoaderUtil;
import com.bigkoo.ui.circleimageview.CircleImageView;
import com.loopj.android.http.HttpUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.cynorex.model.PhotoTag;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 图片详细页列表holder
 * 
 */
public class PhotoDetailedHolder implements BaseHolderAdapter.Holder<PhotoTag>{

	/**
	 * Root row view, kept so UpdateUI can attach the item click listener on each bind.
	 */
	View view;
	private CircleImageView ivAvatar;
	private TextView tvNickName;
	private TextView tvTime;
	private TextView tvPraiseCount;
	private TextView tvCommentCount;
	private TextView tvMsg;
	private LinearLayout loReplys;
	private TextView tvGroupTitle;
	private View loGroupTitle;
	private View vDivider;
	private ImageView ivWeight;
	/**
	 * Number of leading positions in the ranked group; zero turns the group off. It must be set
	 * through setTopCount before rows are bound.
	 */
	private int mTopCount;
	/**
	 * Comment most recently bound to this row, compared in the reply-load callback because the row
	 * may have been rebound by then.
	 */
	private PhotoTag current;
	
	/**
	 * Inflates the row without a parent and caches its child views once; UpdateUI relies on every
	 * one of these fields being set.
	 */
	@Override
	public View createView(Context context) {
		view = LayoutInflater.from(context).inflate(R.layout.holder_item_phototagdetailedlist, null);
		loGroupTitle = view.findViewById(R.id.loGroupTitle);
		loReplys = (LinearLayout) view.findViewById(R.id.loReplys);
		
		vDivider = view.findViewById(R.id.vDivider);
		
		ivAvatar = (CircleImageView) view.findViewById(R.id.ivAvatar);
		tvGroupTitle = (TextView) view.findViewById(R.id.tvGroupTitle);
		tvNickName = (TextView) view.findViewById(R.id.tvNickName);
		tvTime = (TextView) view.findViewById(R.id.tvTime);
		tvCommentCount = (TextView) view.findViewById(R.id.tvCommentCount);
		tvPraiseCount = (TextView) view.findViewById(R.id.tvPraiseCount);
		tvMsg = (TextView) view.findViewById(R.id.tvMsg);
		ivWeight = (ImageView) view.findViewById(R.id.ivWeight);
		return view;
	}

	@Override
	public void UpdateUI(Context context, int position , PhotoTag data) {
		
		current = data;
		view.setOnClickListener(new OnItemClickListener(position));
		// Rows are recycled, so replies, count, headers, badge and divider are reset before this
		// position's state is applied; otherwise a header or badge from an earlier position would
		// stay.
		loReplys.removeAllViews();
		loReplys.setVisibility(View.GONE);
		tvCommentCount.setText("");
		
		loGroupTitle.setVisibility(View.GONE);
		ivWeight.setVisibility(View.GONE);
		vDivider.setVisibility(View.VISIBLE);
		
		// Example with mTopCount 3: positions 0, 1 and 2 get badges top_0 to top_2, position 0
		// also gets the first header, position 2 hides its divider, and position 3 gets the second
		// header below.
		if (mTopCount != 0 && position < mTopCount) {
			
			if (position == 0) {
				loGroupTitle.setVisibility(View.VISIBLE);
				tvGroupTitle.setText(context.getString(R.string.photodetail_list_group_title1));
			}
			ivWeight.setVisibility(View.VISIBLE);
			// The badge drawable is looked up by a name built from the position, so a drawable
			// must exist for each position below mTopCount.
			ivWeight.setImageResource(ResourceUtil.getResId("ic_photodetailed_comments_top_" + position, R.drawable.class));
			
			if (position == mTopCount - 1) {
				vDivider.setVisibility(View.GONE);
			}
		}
		// With mTopCount 0 this is position 0, so a list without a ranked group shows only the
		// second header.
		if (position - mTopCount == 0) {
			loGroupTitle.setVisibility(View.VISIBLE);
			tvGroupTitle.setText(context.getString(R.string.photodetail_list_group_title2));
		}
		
		// 点击头像 -> 跳转至用户詳情界面
		ivAvatar.setOnClickListener(new OnNameClickListener(data.getUid()));
		
		// 空地址时显示默认头像（同时取消该行上一条评论头像的加载）
		ImageLoaderUtil.getInstance(context.getApplicationContext()).displayImage(data.getCommentAvatar(), ivAvatar);
		
		tvNickName.setText(data.getCommentName());
		tvTime.setText(TimeUtil.getChatTime(data.getCommentTime()));
		tvMsg.setText(data.getComment());
		// The count is turned into a String so setText shows the number rather than reading it as
		// a resource id.
		tvPraiseCount.setText(data.getAdmire()+"");
		
		tvPraiseCount.setOnClickListener(new OnPraiseListener(data));
		
		// A null list means never requested. Installing an empty list before the request stops
		// later binds from posting again; until the reply arrives, showReplyList finds it empty
		// and shows nothing.
		if(data.getReplyList()==null){
			data.setReplyList(new ArrayList<PhotoTag>());
			loadReplyList(data);
		}else{
			showReplyList(data);
		}
		
		// The comment is passed as both comment and reply, so this broadcast means a reply to the
		// top-level comment itself.
		tvCommentCount.setOnClickListener(new OnReplyItemClickListener(data,data));
		
	}
	
	/**
	 * Rebuilds the reply lines from scratch; an empty list leaves the container hidden and the
	 * count blank as UpdateUI set it.
	 */
	private void showReplyList(PhotoTag data){
		
		Context context = loReplys.getContext();
		
		loReplys.removeAllViews();
		loReplys.setVisibility(View.GONE);
		if(data.getReplyList().isEmpty()) return;
		
		loReplys.setVisibility(View.VISIBLE);
		int i = 1;
		tvCommentCount.setText(data.getReplyList().size()+"");
		// More than three replies sets hasMore on the model; nothing here clears it.
		if(data.getReplyList().size()>3)
			data.setHasMore(true);
		// i counts from 1, so with hasMore only the first three lines stay visible. Example: 5
		// replies give 3 visible lines, 2 hidden ones and a trailing show-all line.
		for(PhotoTag reply : data.getReplyList()){
			
			TextView text = new TextView(context);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			text.setClickable(true);
			StringBuffer sb = new StringBuffer();
			sb.append(reply.getCommentName());
			// A reply with no reply-to name, or one equal to its own author, reads "name:
			// comment"; otherwise it reads name, the reply word, the target name, then ": " and
			// the comment.
			if(reply.getReplyName()==null || reply.getReplyName().equals("") || reply.getReplyName().equals(reply.getCommentName()))
				sb.append(": ");
			else
				sb.append(context.getString(R.string.reply)+reply.getReplyName()+": ");
			sb.append(reply.getComment());
			text.setText(sb);
			
			SpannableString sp = new SpannableString(text.getText().toString().trim());
			// The commenter's name, from offset 0, opens that user's info screen when tapped.
			sp.setSpan(new IntentSpan(new OnNameClickListener(reply.getUid())), 0, reply.getCommentName().length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);  //添加点击事件

			if(reply.getReplyName()!=null && !reply.getReplyName().equals("") && !reply.getReplyName().equals(reply.getCommentName())){
				sb.append(context.getString(R.string.reply)+reply.getReplyName()+": ");
				// The target name starts after the commenter's name and the reply word. Example:
				// commenter "Ann" and a reply word of length r give start 3 + r, and target "Bo"
				// gives end 5 + r.
				int start= reply.getCommentName().length()+context.getString(R.string.reply).length();
				int end = start+reply.getReplyName().length();
				sp.setSpan(new IntentSpan(new OnNameClickListener(reply.getReplyUid())), start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
			}
			
			text.setText(sp);
			// LinkMovementMethod is what lets the clickable spans receive taps inside the
			// TextView.
			text.setMovementMethod(LinkMovementMethod.getInstance());//开始响应点击事件
			
			if(data.isHasMore()&&i>3)
				text.setVisibility(View.GONE);
			
			text.setPadding(5, 5, 5, 5);//设置四周补白大小
			// A tap on the line outside the name spans broadcasts the parent comment together with
			// this reply.
			text.setOnClickListener(new OnReplyItemClickListener(data,reply));
			loReplys.addView(text, params);
			i++;
		}
		// The show-all line is added last; its listener removes it and reveals the hidden lines.
		if(data.isHasMore()){
			TextView text = new TextView(context);
			text.setText(R.string.checkAllReply);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			text.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER);
			text.setTextColor(context.getResources().getColor(R.color.text_lightblue));
			text.setOnClickListener(new OnCheckMoreClickListener(loReplys));
			loReplys.addView(text,params);
		}
		
	}
	
	/**
	 * Requests the first page of up to 50 replies for this comment, keyed by photo id and the
	 * comment's author and id.
	 */
	private void loadReplyList(PhotoTag data){
		RequestParams params = new RequestParams();
		params.add("pid", String.valueOf(data.getPid()));
		params.add("firstFloorUid", String.valueOf(data.getUid()));
		params.add("firstFloorId", String.valueOf(data.getId()));
		params.add("page", String.valueOf(1)); //页码
		params.add("pageSize", String.valueOf(50)); //每页记录数
		HttpUtil.post("http://server.example:8080/app/rest/commentRest/getOtherFloorList", params, new JsonHttpResponseHandler() {
			public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
                HttpResult jResult = new HttpResult(response);
                // 若检查成功
                if (jResult.getCode().equals("0001")) {
                    ArrayList<PhotoTag> datas = new ArrayList<PhotoTag>();
                    // 获取回复列表
                    JSONArray array = jResult.getRows();
                    for (int i = 0; i < array.length(); i++) {
                        try {
                            JSONObject json = array.getJSONObject(i);
                            PhotoTag item = new PhotoTag(json);
                            datas.add(item);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // Results go into the list object installed by UpdateUI, so a later rebind of
                    // this comment shows them without a new request.
                    data.getReplyList().addAll(datas);
                    if (data == current) // 该行可能已复用于其他评论
                        showReplyList(data);
                }
                super.onSuccess(statusCode, headers, response);
            }
            
            @Override
            public void onFinish() {
                super.onFinish();
            }
 		});	
	}
	
	/**
	 * Broadcasts a tap on a comment or reply, with extras under the keys "Comment" and "Reply".
	 */
	class OnReplyItemClickListener implements View.OnClickListener{
		
		private PhotoTag data;
		private PhotoTag reply;

		public OnReplyItemClickListener(PhotoTag data,PhotoTag reply) {
			this.data = data;
			this.reply = reply;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setAction("com.daoba.broadcast.commentreplyclick");
			intent.putExtra("Comment", data);
			intent.putExtra("Reply", reply);
			v.getContext().sendBroadcast(intent);
		}

	}
	
	class OnCheckMoreClickListener implements View.OnClickListener{
		
		private LinearLayout loReplys;

		public OnCheckMoreClickListener(LinearLayout loReplys) {
			this.loReplys = loReplys;
		}
		
		@Override
		public void onClick(View v) {
			// The show-all view is removed first, so the loop only makes reply lines visible.
			loReplys.removeView(v);
			for (int i = 0; i < loReplys.getChildCount(); i++) {
				loReplys.getChildAt(i).setVisibility(View.VISIBLE);
			}
		}
		
	}
	
	// 点击用户 -> 跳转至用户详情界面
	class OnNameClickListener implements View.OnClickListener {
		
		private String id;

		public OnNameClickListener(String id) {
			this.id = id;
		}

		/**
		 * Opens the user-info screen, passing a User whose only field set here is the uid.
		 */
		public void onClick(View v) {
			Intent intent = new Intent(v.getContext(), UserInfoActivity.class);
			User user = new User();
			user.setUid(id);
			intent.putExtra("user", user);
			v.getContext().startActivity(intent);
		}
	}
	
	/**
	 * Adds one praise to the comment, raising the count in the model and the view before the
	 * request; the handler only wraps the response, and nothing in it changes the count
	 * afterwards.
	 */
	class OnPraiseListener implements View.OnClickListener{

		private PhotoTag data;

		public OnPraiseListener(PhotoTag data) {
			this.data = data;
		}

		@Override
		public void onClick(View v) {
			
			// The cast holds because this listener is attached only to tvPraiseCount.
			TextView tvPraiseCount = (TextView) v;
			// The model object is changed, so binding this comment again shows the raised count.
			data.setAdmire(data.getAdmire()+1); 
			tvPraiseCount.setText(data.getAdmire()+""); 
			
			RequestParams params = new RequestParams();//请求参数
	        params.add("id", String.valueOf(data.getId())); // 要赞的ID
	        params.add("uid",MyInfo.getInstance().getUid()); // 当前用户ID
	        
	        HttpUtil.post("http://server.example:8080/app/rest/photosRest/admirePhoto", params, new JsonHttpResponseHandler() {
	        	public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
	        		new HttpResult(response);// 结果集

	                super.onSuccess(statusCode, headers, response);
	            }
	        });
			
		}

	}

	/**
	 * 列表项的点击事件
	 *
	 */
	class OnItemClickListener implements View.OnClickListener {

		/**
		 * Position captured at bind time, sent as "ItemPhotoTagPosition" when the row is tapped.
		 */
		private int position;

		public OnItemClickListener(int position) {
			this.position = position;
		}

		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setAction("com.daoba.broadcast.phototagonitemclick");
			intent.putExtra("ItemPhotoTagPosition", position);
			v.getContext().sendBroadcast(intent);
		}

	}

	public int getTopCount() {
		return mTopCount;
	}

	/**
	 * Read by UpdateUI on every bind, so changing it affects only rows bound afterwards.
	 */
	public void setTopCount(int topCount) {
		this.mTopCount = topCount;
	}

}
