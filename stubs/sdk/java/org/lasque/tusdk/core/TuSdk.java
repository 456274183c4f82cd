// Stand-in for TuSDK's TuSdk: SDK init and the album component factory (no camera/filter engine).
package org.lasque.tusdk.core;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import org.lasque.tusdk.impl.components.TuAlbumComponent;
import org.lasque.tusdk.impl.components.base.TuSdkComponent;

/**
 * TuSDK入口
 */
public class TuSdk {

	public static void init(Context context, String appKey) {
		Log.d("TuSdk", "init " + appKey + " from " + context.getClass().getSimpleName());
	}

	/** 相册组件（SDK原拼写） */
	public static TuAlbumComponent albumCommponent(Activity activity, TuSdkComponent.TuSdkComponentDelegate delegate) {
		return new TuAlbumComponent(activity, delegate);
	}
}
