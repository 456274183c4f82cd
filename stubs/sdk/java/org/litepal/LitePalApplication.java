// Stand-in for LitePal 1.x's LitePalApplication: an Application that keeps the Context DataSupport opens its database with.
package org.litepal;

import android.app.Application;
import android.content.Context;

/**
 * 保存全局Context供DataSupport使用
 */
public class LitePalApplication extends Application {

	private static Context sContext;

	@Override
	public void onCreate() {
		super.onCreate();
		sContext = this;
	}

	public static Context getContext() {
		if (sContext == null) {
			throw new IllegalStateException("LitePalApplication has not been created");
		}
		return sContext;
	}
}
