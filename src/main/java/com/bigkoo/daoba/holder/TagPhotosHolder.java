/*
 * Shows one photo thumbnail for a tag in a grid or list row, loaded by path through the app's
 * image loader.
 */
package com.bigkoo.daoba.holder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.lordebex.adapter.BaseHolderAdapter;
import com.bigkoo.daoba.R;
import com.bigkoo.daoba.model.PhotoTagDetail;
import com.bigkoo.daoba.util.ImageLoaderUtil;

public class TagPhotosHolder implements BaseHolderAdapter.Holder<PhotoTagDetail> {

	private ImageView ivPhoto;

	@Override
	public View createView(Context context) {
		View rowView = LayoutInflater.from(context).inflate(R.layout.holder_userphoto, null);

		ivPhoto = (ImageView) rowView.findViewById(R.id.ivPhoto);
		return rowView;
	}

	@Override
	public void UpdateUI(Context cxt, int position, PhotoTagDetail item) {
		ImageLoaderUtil imageLoader = ImageLoaderUtil.getInstance(cxt);
		// The loading drawable is shown while the image at the given path loads into the view.
		imageLoader.displayImage(item.getPath(), ivPhoto, R.drawable.ic_picture_loading);
	}

}
