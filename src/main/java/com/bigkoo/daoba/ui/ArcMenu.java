/*
 * Custom ViewGroup that lays out a toggle and a fan of menu items. The first child is the toggle,
 * centered vertically at the right edge inside the padding; every later child is an item, hidden
 * until the menu opens. Any click on a child flips the opened state, so picking an item also
 * closes the menu. Item clicks reach the listener with positions counted from 0 after the toggle.
 * onLayout places the items on a half circle to the left of the toggle.
 */
package com.bigkoo.daoba.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 弧形菜单：第一个子 View 是开关，靠右垂直居中；其余子 View 是菜单项，打开时在开关左侧排成半圆弧。
 */
public class ArcMenu extends ViewGroup implements View.OnClickListener {

	public interface OnMenuItemClickListener {
		void onClick(View view, int pos);
	}

	private OnMenuItemClickListener listener;
	private boolean opened;
	private final int maxRadius;

	public ArcMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 100dp converted to pixels; for example, density 2.0 gives 200 px.
		maxRadius = (int) (100 * context.getResources().getDisplayMetrics().density);
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Needs at least one child after inflation, because child 0 is used as the toggle without
		// a check.
		getChildAt(0).setOnClickListener(this);
		for (int i = 1; i < getChildCount(); i++) {
			getChildAt(i).setOnClickListener(this);
			getChildAt(i).setVisibility(GONE);
		}
	}

	@Override
	public void onClick(View v) {
		// Index 0 is the toggle, so only items (index 1 and up) are reported, shifted down by one.
		int index = indexOfChild(v);
		toggle();
		if (index > 0 && listener != null) {
			listener.onClick(v, index - 1);
		}
	}

	/** 打开/关闭菜单项 */
	private void toggle() {
		opened = !opened;
		for (int i = 1; i < getChildCount(); i++) {
			getChildAt(i).setVisibility(opened ? VISIBLE : GONE);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		// The menu's own size comes from the measure specs and the suggested minimum, not from the
		// children. The children are measured only so onLayout can read their sizes.
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (getChildCount() == 0) {
			return;
		}
		View toggle = getChildAt(0);
		int cx = getWidth() - getPaddingRight() - toggle.getMeasuredWidth() / 2;
		int cy = getHeight() / 2;
		layoutCentered(toggle, cx, cy);
		int items = getChildCount() - 1;
		// Tracks the largest side of any item, so items on the arc stay inside vertically. For
		// example, height 400, top padding 0 and a largest item of 80 give cy 200 and a limit of
		// 200 - 40 = 160, which maxRadius may then lower.
		int maxItem = 0;
		for (int i = 1; i <= items; i++) {
			View item = getChildAt(i);
			maxItem = Math.max(maxItem, Math.max(item.getMeasuredWidth(), item.getMeasuredHeight()));
		}
		// 半径不超过 100dp，且弧上的菜单项不出上下边界
		int radius = Math.max(0, Math.min(maxRadius, cy - getPaddingTop() - maxItem / 2));
		for (int i = 1; i <= items; i++) {
			// Splits half a turn into items+1 steps and skips both ends. For example, 3 items sit
			// at 45°, 90° and 135°. Sine moves each item left of cx, while cosine puts the first
			// above cy, the second level with it and the third below.
			double angle = Math.PI * i / (items + 1);
			layoutCentered(getChildAt(i), cx - (int) (radius * Math.sin(angle)),
					cy - (int) (radius * Math.cos(angle)));
		}
	}

	private static void layoutCentered(View child, int cx, int cy) {
		int w = child.getMeasuredWidth();
		int h = child.getMeasuredHeight();
		// Right and bottom add the full size to the integer-halved offset, which keeps the exact
		// width; for example, w 5 at cx 10 spans 8 to 13.
		child.layout(cx - w / 2, cy - h / 2, cx - w / 2 + w, cy - h / 2 + h);
	}
}
