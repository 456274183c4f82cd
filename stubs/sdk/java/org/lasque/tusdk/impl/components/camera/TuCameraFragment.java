// Stand-in for TuSDK's TuCameraFragment: the camera screen. There is no camera device, so it never captures.
package org.lasque.tusdk.impl.components.camera;

import org.lasque.tusdk.core.TuSdkResult;
import org.lasque.tusdk.impl.activity.TuFragment;
import org.lasque.tusdk.impl.components.base.TuComponentErrorDelegate;

public class TuCameraFragment extends TuFragment {

	public void setDelegate(TuCameraFragmentDelegate delegate) {
	}

	public interface TuCameraFragmentDelegate extends TuComponentErrorDelegate {

		void onTuCameraFragmentCaptured(TuCameraFragment fragment, TuSdkResult result);

		/** 返回true表示由调用方异步处理 */
		boolean onTuCameraFragmentCapturedAsync(TuCameraFragment fragment, TuSdkResult result);
	}
}
