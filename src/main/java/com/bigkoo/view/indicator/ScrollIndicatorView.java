/*
 * LinearLayout of equal-width tabs that draws a ScrollBar behind them, at a position interpolated
 * from the pager's scroll state. IndicatorViewPager drives it through setTab, setCurrentItem and
 * onPageScrolled.
 */
package com.bigkoo.view.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.bigkoo.view.indicator.slidebar.ScrollBar;

/**
 * 横向等宽 tab 条，滑块跟随页面滑动画在当前 tab 下层。tab 由 {@link IndicatorViewPager} 填充。
 */
public class ScrollIndicatorView extends LinearLayout {

	private ScrollBar scrollBar;
	private int position;
	private float offset;

	public ScrollIndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	public void setScrollBar(ScrollBar scrollBar) {
		this.scrollBar = scrollBar;
		invalidate();
	}

	/** 第 index 个 tab 换成 tab（等宽） */
	void setTab(int index, View tab) {
		if (index < getChildCount()) {
			removeViewAt(index);
		}
		// Zero width with weight 1 splits the strip evenly among all tabs.
		addView(tab, index, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
	}

	/** 选中第 position 个 tab */
	void setCurrentItem(int position) {
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setSelected(i == position);
		}
	}

	/** 页面滑动：position 为左侧页面，offset 为滑向下一页的比例 */
	void onPageScrolled(int position, float offset) {
		this.position = position;
		this.offset = offset;
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		int count = getChildCount();
		if (scrollBar != null && count > 0) {
			// Clamped so that a stored position past the last tab, for example after tabs were
			// removed, still uses the last tab.
			View tab = getChildAt(Math.min(position, count - 1));
			float left = tab.getLeft();
			if (position + 1 < count) {
				// The slider's left edge is interpolated between neighbouring tabs: with tab 1 at
				// 100 px, tab 2 at 200 px and offset 0.25, it sits at 125.
				left += (getChildAt(position + 1).getLeft() - tab.getLeft()) * offset;
			}
			canvas.save();
			canvas.translate(left, tab.getTop());
			scrollBar.draw(canvas, tab.getWidth(), tab.getHeight());
			canvas.restore();
		}
		// The slider is drawn before the children so that it sits beneath the tab contents.
		super.dispatchDraw(canvas);
	}
}
