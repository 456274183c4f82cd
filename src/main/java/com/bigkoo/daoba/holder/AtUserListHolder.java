/*
 * Row holder for a list of users. createView inflates the row and keeps the name and avatar views.
 * UpdateUI then fills them from a User, or UpdateTitle turns the same row into a section title.
 * createView must run before either method, because both use the stored views.
 */
package com.bigkoo.daoba.holder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lordebex.adapter.BaseHolderAdapter;
import com.bigkoo.daoba.R;
import com.bigkoo.daoba.model.User;
import com.bigkoo.ui.circleimageview.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class AtUserListHolder implements BaseHolderAdapter.Holder<User> {
	
	public TextView tvName;
	public CircleImageView ivAvatar;

	@Override
	public View createView(Context context) {
		View view = LayoutInflater.from(context).inflate(R.layout.holder_at_user_list, null);
		tvName = (TextView) view.findViewById(R.id.tvName);
		ivAvatar = (CircleImageView) view.findViewById(R.id.ivAvatar);
		return view;
	}

	@Override
	public void UpdateUI(Context context, int position, User data) {
		
		// 配置图片加载及显示选项
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true).build();
		ImageLoader imageLoader = ImageLoader.getInstance();
		// displayImage needs the shared loader to be initialized, so init runs on every bind with
		// a default configuration built from the given context, before the avatar is requested.
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));

		imageLoader.displayImage(data.getAvatar(), ivAvatar, options);
		
		tvName.setText(data.getName());
	}
	
	
	/**
	 * Hides the avatar and recolors the name as a header using colors from resources. UpdateUI
	 * does not restore the avatar's visibility or these colors, so a view passed here keeps this
	 * look.
	 */
	public void UpdateTitle(Context context,String title){
		ivAvatar.setVisibility(View.GONE);
		tvName.setBackgroundColor(context.getResources().getColor(R.color.search_title_background));
		tvName.setTextColor(context.getResources().getColor(R.color.search_title_text));
		tvName.setText(title);
	}

}
