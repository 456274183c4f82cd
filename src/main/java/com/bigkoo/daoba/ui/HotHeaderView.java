/*
 * Header that cycles through a list of RecommendTag items, showing one item's title, participant
 * count and background image at a time. A progress bar runs from 0 to 100 over ten seconds and
 * repeats forever, and each repeat moves mIndex on and redraws, so the bar also works as the
 * carousel timer. setData copies the list and goes back to the first item; attaching to a window
 * starts the animation only when there is data, and detaching cancels it. A tap opens
 * HotRecommendActivity with the whole list and the title now shown.
 */
package com.bigkoo.daoba.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.daoba.R;
import com.bigkoo.daoba.activity.HotRecommendActivity;
import com.bigkoo.daoba.model.RecommendTag;
import com.bigkoo.daoba.util.ImageLoaderUtil;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.ArrayList;

public class HotHeaderView extends RelativeLayout implements
		Animator.AnimatorListener, View.OnClickListener {
	private ProgressBar progressBar;
	private ImageView ivBg;
	private TextView tvTitle;
	private TextView tvCount;
	private Context context;
	private ObjectAnimator mObjectAnimator;

	private ArrayList<RecommendTag> mDatas = new ArrayList<RecommendTag>();
	/**
	 * Index of the item on screen; kept below mDatas.size() by the wrap in onAnimationRepeat and
	 * reset to 0 in notifyDataChange.
	 */
	private int mIndex = 0;

	public HotHeaderView(Context context) {
		this(context, null);
		this.context = context;
	}

	public HotHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews();
		init();
		initEvents();
		initAnimation();
	}

	private void initViews() {
		LayoutInflater.from(getContext()).inflate(
				R.layout.view_main_hot_header, this);
		ivBg = (ImageView) findViewById(R.id.ivBg);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvCount = (TextView) findViewById(R.id.tvCount);
	}

	private void init() {
	}

	private void initEvents() {
		setOnClickListener(this);
	}

	public void setData(ArrayList<RecommendTag> datas) {
		mDatas.clear();
		// Copying into the header's own list means later changes to the caller's list do not
		// change which items it cycles through.
		mDatas.addAll(datas);
		notifyDataChange();
	}

	public void initAnimation() {
		// ObjectAnimator drives the bar through its progress property, so the bar fills as time
		// passes.
		mObjectAnimator = ObjectAnimator.ofInt(progressBar, "progress", 0, 100);
		// 10000 ms, so each item stays on screen for ten seconds.
		mObjectAnimator.setDuration(10000);
		mObjectAnimator.setRepeatMode(ObjectAnimator.RESTART);
		mObjectAnimator.setRepeatCount(ObjectAnimator.INFINITE);
		mObjectAnimator.addListener(this);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (!mDatas.isEmpty()) {
			mObjectAnimator.start();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// the endless animation stops with the screen and starts again when the header shows
		mObjectAnimator.cancel();
		super.onDetachedFromWindow();
	}

	@Override
	public void onAnimationCancel(Animator animation) {
	}

	@Override
	public void onAnimationEnd(Animator animation) {
	}

	@Override
	public void onAnimationRepeat(Animator animation) {
		// each progress cycle shows the next recommended tag
		if (mDatas.isEmpty()) {
			return;
		}
		// With 3 items the index goes 0, 1, 2, then the wrap below sets it back to 0.
		mIndex++;
		if (mIndex >= mDatas.size()) {
			mIndex = 0;
		}
		setUpViews();
	}

	@Override
	public void onAnimationStart(Animator animation) {
	}

	public void notifyDataChange() {
		mIndex = 0;
		// With an empty list nothing is redrawn, the views keep what they showed before and
		// onAnimationRepeat returns early.
		if (!mDatas.isEmpty()) {
			setUpViews();
			// Starting here means data that arrives after the view is attached still starts the
			// cycle.
			mObjectAnimator.start();
		}
	}

	private void setUpViews() {
		RecommendTag data = mDatas.get(mIndex);
		tvTitle.setText(data.getTitle());
		tvCount.setText(getResources().getString(
				R.string.hotlist_headerview_tag_numberofparticipants, data.getCount()));

		ImageLoaderUtil.getInstance(context).displayImage(data.getImage(), ivBg, R.drawable.ic_picture_loading);
	}

	@Override
	public void onClick(View v) {
		Bundle bundle = new Bundle();
		// The list travels as one Serializable extra, so every RecommendTag in it must be
		// serializable for the extra to be written.
		bundle.putSerializable("item", mDatas);
		// Read from the view, so it is the title of the item shown at the moment of the tap.
		bundle.putString("title", tvTitle.getText().toString());
		Intent intent = new Intent(getContext(), HotRecommendActivity.class);
		intent.putExtras(bundle);
		getContext().startActivity(intent);
	}

}
