package com.bigkoo.view.indicator.slidebar;

import android.graphics.Canvas;

/**
 * tab 条上跟随页面滑动的滑块
 */
public interface ScrollBar {

	/** 滑块相对 tab 的位置 */
	enum Gravity {
		/** 居中，画在 tab 内容的下层（作背景） */
		CENTENT_BACKGROUND
	}

	/**
	 * 在一个 tab 的区域内画滑块；画布原点已移到该 tab 的左上角。
	 */
	void draw(Canvas canvas, int tabWidth, int tabHeight);
}
