/*
 * ScrollView that forwards its vertical scroll offset and its touch down, up and cancel events to
 * one optional Callbacks object. With no callbacks set it behaves like a plain ScrollView.
 */
package com.bigkoo.daoba.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * 把滚动位置和按下/抬起事件通知给 {@link Callbacks} 的 ScrollView。
 */
public class ObservableScrollView extends ScrollView {

	public interface Callbacks {
		void onScrollChanged(int scrollY);

		void onDownMotionEvent();

		void onUpOrCancelMotionEvent();
	}

	private Callbacks callbacks;

	public ObservableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCallbacks(Callbacks callbacks) {
		this.callbacks = callbacks;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (callbacks != null) {
			// Only the new top offset t is passed on; the horizontal and old values are dropped.
			callbacks.onScrollChanged(t);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (callbacks != null) {
			switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				callbacks.onDownMotionEvent();
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				callbacks.onUpOrCancelMotionEvent();
				break;
			}
		}
		// Callbacks run before the ScrollView handles the event, and super's return value is
		// passed back unchanged. Observing therefore does not change which touches are consumed.
		return super.onTouchEvent(ev);
	}
}
