/*
 * Binds one contact from the phone's address book: avatar, name, phone number, and an image button
 * whose icon shows the relation. One click listener given at construction handles every row's
 * button, and each button carries its row position as its tag.
 */
package com.bigkoo.daoba.holder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lordebex.adapter.BaseHolderAdapter;
import com.bigkoo.daoba.R;
import com.bigkoo.daoba.model.User;
import com.bigkoo.daoba.util.ImageLoaderUtil;
import com.bigkoo.ui.circleimageview.CircleImageView;

/**
 * 手机通讯录好友列表
 * 
 */
public class PhoneFriendsListHolder implements BaseHolderAdapter.Holder<User> {

	private CircleImageView ivAvatar;
	private TextView tvName;
	private TextView tvDesc;
	private ImageButton btnFunction;

	private View.OnClickListener listener;

	public PhoneFriendsListHolder(View.OnClickListener listener) {
		this.listener = listener;
	}

	@Override
	public View createView(Context context) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.holder_phone_friends_list, null);
		tvDesc = (TextView) view.findViewById(R.id.tvDesc);
		tvName = (TextView) view.findViewById(R.id.tvName);
		btnFunction = (ImageButton) view.findViewById(R.id.btnFunction);
		ivAvatar = (CircleImageView) view.findViewById(R.id.ivAvatar);
		// Default icon at creation. UpdateUI replaces it on every bind.
		btnFunction.setImageResource(R.drawable.ic_relation_normal);
		return view;
	}

	@Override
	public void UpdateUI(Context context, int position, User data) {
		ImageLoaderUtil loaderUtil = ImageLoaderUtil.getInstance(context);
		loaderUtil.displayImage(data.getAvatar(), ivAvatar);
		tvName.setText(data.getName());
		tvDesc.setText(data.getPhone());

		// Relation 1 shows the followed icon, 2 the mutual icon and 0 the invite icon. -1 and any
		// other value fall back to the normal icon, so 3 shows the normal icon.
		switch (data.getRelation()) {
		
			case 1:
				btnFunction.setImageResource(R.drawable.ic_relation_followed);
				break;
			
			case -1:
				btnFunction.setImageResource(R.drawable.ic_relation_normal);
				break;
			
			case 0:
				btnFunction.setImageResource(R.drawable.ic_relation_invite);
				break;
			
			case 2:
				btnFunction.setImageResource(R.drawable.ic_relation_both);
				break;

			default:
				btnFunction.setImageResource(R.drawable.ic_relation_normal);
				break;
			}

		// The tag is set on every bind, so a reused button reports the position it now shows to
		// the shared listener.
		btnFunction.setTag(position);
		btnFunction.setOnClickListener(listener);
	}
}
