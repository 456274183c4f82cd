// Stand-in for TuSDK's TuCameraOption: camera settings (kept; there is no camera engine to apply them).
package org.lasque.tusdk.impl.components.camera;

public class TuCameraOption {

	private boolean saveToAlbum;
	private String saveToAlbumName;
	private boolean enableFilters;
	private boolean showFilterDefault;
	private boolean enableFilterConfig;
	private boolean saveLastFilter;
	private boolean autoSelectGroupDefaultFilter;
	private boolean enableLongTouchCapture;

	public void setSaveToAlbum(boolean value) {
		saveToAlbum = value;
	}

	public void setSaveToAlbumName(String value) {
		saveToAlbumName = value;
	}

	public void setEnableFilters(boolean value) {
		enableFilters = value;
	}

	public void setShowFilterDefault(boolean value) {
		showFilterDefault = value;
	}

	public void setEnableFilterConfig(boolean value) {
		enableFilterConfig = value;
	}

	public void setSaveLastFilter(boolean value) {
		saveLastFilter = value;
	}

	public void setAutoSelectGroupDefaultFilter(boolean value) {
		autoSelectGroupDefaultFilter = value;
	}

	public void setEnableLongTouchCapture(boolean value) {
		enableLongTouchCapture = value;
	}

	public TuCameraFragment fragment() {
		return new TuCameraFragment();
	}
}
