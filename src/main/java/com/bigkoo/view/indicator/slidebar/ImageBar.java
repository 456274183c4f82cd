/*
 * ScrollBar that draws a single drawable centred in a tab's area. It uses the set width and
 * height, or the whole tab's size for whichever one is unset.
 */
package com.bigkoo.view.indicator.slidebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

/**
 * 用一张图片作滑块，居中画在 tab 下层。
 */
public class ImageBar implements ScrollBar {

	private final Drawable drawable;
	private int width;
	private int height;

	/**
	 * @param gravity 位置，目前只有 {@link Gravity#CENTENT_BACKGROUND}（居中、画在 tab 下层）
	 */
	public ImageBar(Context context, Drawable drawable, Gravity gravity) {
		this.drawable = drawable;
	}

	/** 滑块宽度（px），不设置时占满 tab 宽度 */
	public void setWidth(int width) {
		this.width = width;
	}

	/** 滑块高度（px），不设置时占满 tab 高度 */
	public void setHeight(int height) {
		this.height = height;
	}

	@Override
	public void draw(Canvas canvas, int tabWidth, int tabHeight) {
		int w = width > 0 ? width : tabWidth;
		int h = height > 0 ? height : tabHeight;
		// Centring example: a 60 px bar in a 100 px tab starts at 20 px, and a bar wider than the
		// tab gets a negative left edge.
		int left = (tabWidth - w) / 2;
		int top = (tabHeight - h) / 2;
		drawable.setBounds(left, top, left + w, top + h);
		drawable.draw(canvas);
	}
}
