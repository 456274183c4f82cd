// Stand-in for TuSDK's TuCameraOption: camera settings (ignored: there is no camera engine to apply them).
package org.lasque.tusdk.impl.components.camera;

public class TuCameraOption {

	public void setSaveToAlbum(boolean value) {
	}

	public void setSaveToAlbumName(String value) {
	}

	public void setEnableFilters(boolean value) {
	}

	public void setShowFilterDefault(boolean value) {
	}

	public void setEnableFilterConfig(boolean value) {
	}

	public void setSaveLastFilter(boolean value) {
	}

	public void setAutoSelectGroupDefaultFilter(boolean value) {
	}

	public void setEnableLongTouchCapture(boolean value) {
	}

	public TuCameraFragment fragment() {
		return new TuCameraFragment();
	}
}
