/*
 * LinearLayout that shows or hides its child with id content when its child with id handle is
 * clicked; content starts GONE after inflation. Only opening goes through open, which also calls
 * the listener; closing from a click just hides content with no callback. Both ids must exist
 * among the inflated children, because onFinishInflate uses them without a null check.
 */
package com.bigkoo.daoba.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.bigkoo.daoba.R;

/**
 * 抽屉：子 View @id/handle 是把手，点击展开/收起 @id/content。方向由 LinearLayout 的 orientation 和子 View 顺序决定。
 */
public class MultiDirectionSlidingDrawer extends LinearLayout implements View.OnClickListener {

	public interface OnDrawerOpenListener {
		void onDrawerOpened();
	}

	private View content;
	private OnDrawerOpenListener onDrawerOpenListener;

	public MultiDirectionSlidingDrawer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		content = findViewById(R.id.content);
		content.setVisibility(GONE);
		findViewById(R.id.handle).setOnClickListener(this);
	}

	public void setOnDrawerOpenListener(OnDrawerOpenListener listener) {
		this.onDrawerOpenListener = listener;
	}

	@Override
	public void onClick(View v) {
		if (content.getVisibility() == VISIBLE) {
			content.setVisibility(GONE);
		} else {
			open();
		}
	}

	/** 展开抽屉并通知监听器 */
	public void open() {
		// Because open is public, other code can open the drawer directly. The listener fires on
		// every call, even when content was already visible.
		content.setVisibility(VISIBLE);
		if (onDrawerOpenListener != null) {
			onDrawerOpenListener.onDrawerOpened();
		}
	}
}
