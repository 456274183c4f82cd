/*
 * Exposes an AlertDialog.Builder subclass under the name CustomDialog.Builder, adding no behaviour
 * of its own.
 */
package com.example.iosalertview;

import android.app.AlertDialog;
import android.content.Context;

/**
 * iOS 风格确认对话框的构建器，基于系统的 AlertDialog。
 */
public class CustomDialog {

	public static class Builder extends AlertDialog.Builder {

		public Builder(Context context) {
			super(context);
		}
	}
}
