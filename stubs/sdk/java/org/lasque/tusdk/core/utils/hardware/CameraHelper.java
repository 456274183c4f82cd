// Stand-in for TuSDK's CameraHelper: checks that the device has a camera.
package org.lasque.tusdk.core.utils.hardware;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;

public class CameraHelper {

	/** 设备没有相机时弹出提示并返回true */
	public static boolean showAlertIfNotSupportCamera(Context context) {
		if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) return false;
		new AlertDialog.Builder(context).setMessage("该设备没有相机").setPositiveButton(android.R.string.ok, null).show();
		return true;
	}
}
