// Stand-in for TuSDK's TuFragment: a screen of a TuSDK navigation, bound to the host activity (no UI).
package org.lasque.tusdk.impl.activity;

import android.app.Activity;
import android.util.Log;

public class TuFragment {

	private Activity activity;

	public Activity getActivity() {
		return activity;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	/** 推入下一个界面（同一个activity），由它开始工作 */
	public void pushFragment(TuFragment next) {
		next.setActivity(activity);
		next.onPushed();
	}

	/** 被推入导航时调用 */
	protected void onPushed() {
		Log.d("TuSdk", getClass().getSimpleName() + " pushed");
	}

	/** 立即关闭进度提示（没有界面，仅记录） */
	public void hubDismissRightNow() {
		Log.d("TuSdk", getClass().getSimpleName() + " hub dismissed");
	}
}
