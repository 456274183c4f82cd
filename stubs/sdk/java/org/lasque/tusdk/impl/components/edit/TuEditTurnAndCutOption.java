// Stand-in for TuSDK's TuEditTurnAndCutOption: settings of the rotate-and-crop editor.
package org.lasque.tusdk.impl.components.edit;

import org.lasque.tusdk.core.struct.TuSdkSize;

public class TuEditTurnAndCutOption {

	private boolean enableFilters;
	private TuSdkSize cutSize;
	private boolean autoRemoveTemp;
	private boolean saveToAlbum;
	private boolean showResultPreview;
	private String saveToAlbumName;

	public void setEnableFilters(boolean value) {
		enableFilters = value;
	}

	/** 裁剪尺寸 */
	public void setCutSize(TuSdkSize size) {
		cutSize = size;
	}

	public void setAutoRemoveTemp(boolean value) {
		autoRemoveTemp = value;
	}

	public void setSaveToAlbum(boolean value) {
		saveToAlbum = value;
	}

	public void setShowResultPreview(boolean value) {
		showResultPreview = value;
	}

	public void setSaveToAlbumName(String value) {
		saveToAlbumName = value;
	}

	public TuEditTurnAndCutFragment fragment() {
		return new TuEditTurnAndCutFragment(cutSize, showResultPreview);
	}
}
