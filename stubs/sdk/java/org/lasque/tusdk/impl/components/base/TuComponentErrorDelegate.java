// Stand-in for TuSDK's shared component-error callback that the camera and editor delegates extend.
package org.lasque.tusdk.impl.components.base;

import org.lasque.tusdk.core.TuSdkResult;
import org.lasque.tusdk.impl.activity.TuFragment;

public interface TuComponentErrorDelegate {

	void onComponentError(TuFragment fragment, TuSdkResult result, Error error);
}
