/*
 * Shows one SearchUserItem as a row with avatar, name and a relation icon button, for use by
 * BaseHolderAdapter. createView inflates the layout and keeps the three child views in fields, so
 * it must run before UpdateUI or UpdateTitle, which both write to those fields. UpdateUI stores
 * the row position in the button's tag and attaches the one shared click listener, so that
 * listener can tell which row was pressed. UpdateTitle turns the same view into a section header
 * instead.
 */
package com.bigkoo.daoba.holder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordebex.adapter.BaseHolderAdapter;
import com.bigkoo.daoba.R;
import com.bigkoo.daoba.model.SearchUserItem;
import com.bigkoo.daoba.util.ImageLoaderUtil;

/**
 * 用户推荐类
 */
public class UserRecommandHolder implements BaseHolderAdapter.Holder<SearchUserItem> {
	/**
	 * Shared by every row; it learns which row was pressed by reading the Integer position from
	 * the clicked button's tag.
	 */
	private View.OnClickListener listener;
	private TextView tvText;
	private ImageButton btnFunction;
	private ImageView ivIcon;

	public UserRecommandHolder(View.OnClickListener listener) {
		this.listener = listener;
	}

	@Override
	public View createView(Context context) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.holder_user_recommand, null);
		tvText = (TextView) view.findViewById(R.id.tvText);
		btnFunction = (ImageButton) view.findViewById(R.id.btnFunction);
		ivIcon = (ImageView) view.findViewById(R.id.ivIcon);
		return view;
	}

	@Override
	public void UpdateUI(Context context, int position, SearchUserItem data) {
		ImageLoaderUtil loader = ImageLoaderUtil.getInstance(context);
		loader.displayImage(data.getUser().getAvatar(), ivIcon);
		tvText.setText(data.getUser().getName());
		// relation: -1 none, 1 followed, 2 mutual
		switch (data.getUser().getRelation()) {
		case -1:
			btnFunction.setImageResource(R.drawable.ic_relation_normal);
			break;
		case 1:
			btnFunction.setImageResource(R.drawable.ic_relation_followed);
			break;
		case 2:
			btnFunction.setImageResource(R.drawable.ic_relation_both);
			break;
		// Any relation value other than 1 or 2, not only -1, shows the plain icon.
		default:
			btnFunction.setImageResource(R.drawable.ic_relation_normal);
			break;
		}

		// Set on each bind because views are reused; without it a recycled button would report its
		// previous row.
		btnFunction.setTag(position);
		btnFunction.setOnClickListener(listener);
	}

	public void UpdateTitle(Context context,View view,String title) {
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, 90);
		view.setLayoutParams(params);
		tvText.setBackgroundColor(context.getResources().getColor(
				R.color.search_title_background));
		tvText.setTextColor(context.getResources().getColor(
				R.color.search_title_text));
		tvText.setText(title);
		// UpdateUI never sets visibility or colors back, so these changes stay on this view.
		btnFunction.setVisibility(View.GONE);
		ivIcon.setVisibility(View.GONE);
	}
}
