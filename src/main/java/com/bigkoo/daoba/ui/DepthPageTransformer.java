/*
 * A ViewPager.PageTransformer for a depth effect. position 0 is the page in view, negative values
 * lie to the left and positive values to the right. Pages one full width away or more are hidden
 * with alpha 0.
 */
package com.bigkoo.daoba.ui;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * 纵深翻页效果：左边的页面正常滑出；右边的页面原地淡入，并从 0.75 倍放大到原大小。
 */
public class DepthPageTransformer implements ViewPager.PageTransformer {

	private static final float MIN_SCALE = 0.75f;

	@Override
	public void transformPage(View page, float position) {
		if (position <= -1 || position >= 1) {
			// 完全在屏幕外
			page.setAlpha(0);
		} else if (position <= 0) {
			// 左边的页面：默认滑动
			page.setAlpha(1);
			page.setTranslationX(0);
			page.setScaleX(1);
			page.setScaleY(1);
		} else {
			// 右边的页面：抵消滑动留在原地，淡入并放大
			page.setAlpha(1 - position);
			// The negative translation cancels the pager's own offset so the page stays in place.
			// For example, position 0.5 gives alpha 0.5 and scale 0.75 + 0.25 × 0.5 = 0.875.
			page.setTranslationX(-page.getWidth() * position);
			float scale = MIN_SCALE + (1 - MIN_SCALE) * (1 - position);
			page.setScaleX(scale);
			page.setScaleY(scale);
		}
	}
}
