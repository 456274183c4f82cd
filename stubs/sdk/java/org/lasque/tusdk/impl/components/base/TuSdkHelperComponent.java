// Stand-in for TuSDK's TuSdkHelperComponent: presents TuSDK screens for an activity. There is no camera
// device here, so presenting only binds the fragment to the activity (no UI).
package org.lasque.tusdk.impl.components.base;

import android.app.Activity;
import android.util.Log;

import org.lasque.tusdk.impl.activity.TuFragment;

public class TuSdkHelperComponent {

	private final Activity activity;

	public TuSdkHelperComponent(Activity activity) {
		this.activity = activity;
	}

	public void presentModalNavigationActivity(TuFragment fragment, boolean animated) {
		fragment.setActivity(activity);
		Log.d("TuSdk", "present " + fragment.getClass().getSimpleName());
	}
}
