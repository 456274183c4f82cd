/*
 * Clickable text span that forwards clicks to a supplied listener and turns on underlining on top
 * of the default link styling.
 */
package com.lordebex.utils;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * 可点击的文字链接(带下划线)，点击转给listener
 */
public class IntentSpan extends ClickableSpan {

	private final View.OnClickListener mOnClickListener;

	public IntentSpan(View.OnClickListener listener) {
		mOnClickListener = listener;
	}

	@Override
	public void onClick(View widget) {
		mOnClickListener.onClick(widget);
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		super.updateDrawState(ds);
		ds.setUnderlineText(true);
	}

}
