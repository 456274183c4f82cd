// Stand-in for TuSDK's TuSdkComponent: a component run for an activity, reporting to a delegate.
package org.lasque.tusdk.impl.components.base;

import android.app.Activity;

import org.lasque.tusdk.core.TuSdkResult;
import org.lasque.tusdk.impl.activity.TuFragment;

public abstract class TuSdkComponent {

	protected final Activity activity;
	protected final TuSdkComponentDelegate delegate;

	protected TuSdkComponent(Activity activity, TuSdkComponentDelegate delegate) {
		this.activity = activity;
		this.delegate = delegate;
	}

	public abstract void showComponent();

	public interface TuSdkComponentDelegate {
		void onComponentFinished(TuSdkResult result, Error error, TuFragment lastFragment);
	}
}
