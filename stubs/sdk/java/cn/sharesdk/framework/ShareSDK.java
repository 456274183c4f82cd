// Stand-in for ShareSDK's ShareSDK: init and one Platform handle per name for the process.
package cn.sharesdk.framework;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * 第三方平台入口
 */
public class ShareSDK {

	private static final Map<String, Platform> sPlatforms = new HashMap<String, Platform>();

	public static void initSDK(Context context) {
		Log.d("ShareSDK", "initSDK from " + context.getClass().getSimpleName());
	}

	public static synchronized Platform getPlatform(String name) {
		Platform p = sPlatforms.get(name);
		if (p == null) {
			p = new Platform(name);
			sPlatforms.put(name, p);
		}
		return p;
	}
}
