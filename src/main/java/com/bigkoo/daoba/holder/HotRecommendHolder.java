/*
 * Row holder that shows a recommended tag's image. createView keeps the single ImageView. UpdateUI
 * asks ImageLoaderUtil to load the tag's image URL into it, with the loading picture shown as the
 * placeholder until the load completes.
 */
package com.bigkoo.daoba.holder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.lordebex.adapter.BaseHolderAdapter;
import com.bigkoo.daoba.R;
import com.bigkoo.daoba.model.RecommendTag;
import com.bigkoo.daoba.util.ImageLoaderUtil;

public class HotRecommendHolder implements BaseHolderAdapter.Holder<RecommendTag> {
	
	private ImageView ivPhoto;

	@Override
	public View createView(Context context) {
		View view = LayoutInflater.from(context).inflate(R.layout.holder_hotrecommend, null);
		ivPhoto = (ImageView) view.findViewById(R.id.ivPhoto);
		return view;
	}

	@Override
	public void UpdateUI(Context context, int position, RecommendTag data) {
		ImageLoaderUtil loaderUtil = ImageLoaderUtil.getInstance(context);
		loaderUtil.displayImage(data.getImage(), ivPhoto, R.drawable.ic_picture_loading);
	}

}
