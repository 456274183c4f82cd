/*
 * Binds one notification row: the author's avatar and name, the action and content text, a
 * relative time and an optional picture. The two click listeners come from the creator and are
 * shared by every row. Each clickable view carries its row position as its tag, so a listener can
 * find the entry it belongs to.
 */
package com.bigkoo.daoba.holder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordebex.adapter.BaseHolderAdapter;
import com.bigkoo.daoba.R;
import com.bigkoo.daoba.model.Notify;
import com.bigkoo.daoba.util.ImageLoaderUtil;
import com.bigkoo.ui.circleimageview.CircleImageView;

import java.util.Date;

public class NotifyHolder implements BaseHolderAdapter.Holder<Notify> {
	
	private CircleImageView ivAvatar;
	private TextView tvName;
	private TextView tvAction;
	private TextView tvContent;
	private TextView tvTime;
	private ImageView ivPhoto;
	
	private View.OnClickListener notifyListener;
	private View.OnClickListener avatarListener;
	
	public NotifyHolder(View.OnClickListener avatarListener,View.OnClickListener notifyListener) {
		this.notifyListener = notifyListener;
		this.avatarListener = avatarListener;
	}

	@Override
	public View createView(Context context) {
		View view = LayoutInflater.from(context).inflate(R.layout.holder_notify, null);
		ivAvatar = (CircleImageView) view.findViewById(R.id.ivAvatar);
		tvName = (TextView) view.findViewById(R.id.tvName);
		tvAction = (TextView) view.findViewById(R.id.tvAction);
		tvContent = (TextView) view.findViewById(R.id.tvContent);
		tvTime = (TextView) view.findViewById(R.id.tvTime);
		ivPhoto = (ImageView) view.findViewById(R.id.ivPhoto);
		return view;
	}

	@Override
	public void UpdateUI(Context context, int position, Notify data) {
		ImageLoaderUtil loaderUtil = ImageLoaderUtil.getInstance(context);
		loaderUtil.displayImage(data.getUser().getAvatar(),ivAvatar);
		ivAvatar.setOnClickListener(avatarListener);
		// The tag is reset on every bind, so a reused avatar reports the position it now shows.
		ivAvatar.setTag(position);
		tvName.setText(data.getUser().getName());
		tvAction.setText(data.getAction());
		tvContent.setText(data.getContent());
		tvTime.setText(calculateTime(data.getTime()));
		
		String pic = data.getPicture();
		// A picture field holding the text "null" hides the thumbnail. In that branch its listener
		// and tag are left as they were from any earlier bind.
		if(!pic.equals("null")){
			loaderUtil.displayImage(pic, ivPhoto, R.drawable.ic_picture_loading);
			ivPhoto.setVisibility(View.VISIBLE);
			ivPhoto.setOnClickListener(notifyListener);
			ivPhoto.setTag(position);
		}else{
			ivPhoto.setVisibility(View.GONE);
		}

	}
	
	/**
	 * Turns a millisecond timestamp into a coarse age using integer division and the largest whole
	 * unit. For example, 90 minutes gives hour 1 and shows "1小时前". Anything under a minute, or a
	 * time in the future, keeps "刚刚".
	 */
	private String calculateTime(long data) {
		String time = "刚刚";
		long now = new Date().getTime();
		long period = now - data;
		int day = (int) (period / 1000 / 60 / 60 / 24);
		int hour = (int) (period / 1000 / 60 / 60);
		int minute = (int) (period / 1000 / 60);

		if (day > 0) {
			time = day + "天前";
		} else if (hour > 0) {
			time = hour + "小时前";
		} else if (minute > 0) {
			time = minute + "分钟前";
		}
		return time;
	}


}
