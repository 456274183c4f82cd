/*
 * Activity base that declares three setup hooks for subclasses to implement. It also provides
 * shortcuts for starting activities by class, with optional extras and request codes, and for
 * showing short toasts. Both start helpers build their Intent in buildIntent.
 */
package com.lordebex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

/**
 * Activity基类<br>
 * 子类在onCreate中自己依次调用 initViews / init / initEvents
 */
public abstract class BaseActivity extends FragmentActivity {

	/** 初始化控件 */
	protected abstract void initViews();

	/** 初始化数据 */
	protected abstract void init();

	/** 初始化事件 */
	protected abstract void initEvents();

	protected void startActivity(Class<?> cls) {
		startActivity(cls, null);
	}

	/** extras 作为Intent的附加数据，可为null */
	protected void startActivity(Class<?> cls, Bundle extras) {
		startActivity(buildIntent(cls, extras));
	}

	protected void startActivityForResult(Class<?> cls, Bundle extras, int requestCode) {
		startActivityForResult(buildIntent(cls, extras), requestCode);
	}

	private Intent buildIntent(Class<?> cls, Bundle extras) {
		Intent intent = new Intent(this, cls);
		// Null extras leave the Intent with no extras instead of failing.
		if (extras != null) {
			intent.putExtras(extras);
		}
		return intent;
	}

	protected void showShortToast(int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
	}

	protected void showShortToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}
}
