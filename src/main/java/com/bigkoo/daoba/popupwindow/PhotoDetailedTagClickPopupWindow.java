/*
 * Full-width popup with three text options, shown when a photo tag is tapped. The constructor
 * inflates the layout, looks up the three option views, registers this popup as their click
 * listener and only then sets the content view. show stores the tag before displaying the popup,
 * and onClick forwards the clicked view's id together with that stored tag to the listener.
 * setListener must therefore be called before any option can be tapped.
 */
package com.bigkoo.daoba.popupwindow;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bigkoo.daoba.R;
import com.bigkoo.daoba.listener.OnPhotoDetailedTagOptionsClickListener;
import com.cynorex.model.PhotoTag;

/**
 * 点击标签出现的popupwindow
 */
public class PhotoDetailedTagClickPopupWindow extends PopupWindow implements
		View.OnClickListener {

	private TextView tvCheckHome;
	private TextView tvComment;
	private TextView tvPrise;

	private OnPhotoDetailedTagOptionsClickListener listener;

	private PhotoTag data;
	private View rootView;

	public PhotoDetailedTagClickPopupWindow(Context context) {
		super();
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// A background drawable is set so that setOutsideTouchable can dismiss the popup on a tap
		// outside it.
		setBackgroundDrawable(new BitmapDrawable());
		setOutsideTouchable(true);
		setAnimationStyle(R.style.timepopwindow_anim_style);

		rootView = LayoutInflater.from(context).inflate(
				R.layout.pw_photodetailedtagclick, null);
		// initViews must come first, since initEvents uses the fields it fills.
		initViews();
		initEvents();
		setContentView(rootView);
	}

	private void initViews() {
		tvCheckHome = (TextView) rootView.findViewById(R.id.tvCheckHome);
		tvComment = (TextView) rootView.findViewById(R.id.tvComment);
		tvPrise = (TextView) rootView.findViewById(R.id.tvPrise);
	}

	private void initEvents() {
		tvCheckHome.setOnClickListener(this);
		tvComment.setOnClickListener(this);
		tvPrise.setOnClickListener(this);
	}

	public void show(View parent, int gravity, int x, int y, PhotoTag data) {
		// Each call replaces the stored tag, so a click always reports the tag from the latest
		// show.
		this.data = data;
		showAtLocation(parent, gravity, x, y);
	}

	@Override
	public void onClick(View v) {
		// The receiver tells the options apart by view id: tvCheckHome, tvComment or tvPrise.
		listener.onPhotoDetailedTagOptionsClick(v.getId(), data);
	}

	public void setListener(OnPhotoDetailedTagOptionsClickListener listener) {
		this.listener = listener;
	}

}
