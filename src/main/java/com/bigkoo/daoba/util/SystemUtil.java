/*
 * Keeps one instance, built on the application context, for reading this app's versionCode. A
 * static helper hands an APK file to the system installer through an ACTION_VIEW intent.
 */
package com.bigkoo.daoba.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.io.File;

/**
 * 系统相关工具：版本号、安装APK
 */
public class SystemUtil {

	private static SystemUtil instance;
	private Context mContext;

	private SystemUtil(Context context) {
		mContext = context.getApplicationContext();
	}

	public static synchronized SystemUtil getInstance(Context context) {
		if (instance == null) {
			// Only the first caller's context is kept; the context argument is ignored on every
			// later call.
			instance = new SystemUtil(context);
		}
		return instance;
	}

	/** 当前应用的versionCode，取不到返回0 */
	public int getAppVersionCode() {
		try {
			return mContext.getPackageManager()
					.getPackageInfo(mContext.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return 0;
		}
	}

	/** 打开系统安装界面安装APK */
	public static void install(Context context, String apkPath) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(apkPath)),
				"application/vnd.android.package-archive");
		// NEW_TASK lets the install screen start even when context is not an Activity, for example
		// the application context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
