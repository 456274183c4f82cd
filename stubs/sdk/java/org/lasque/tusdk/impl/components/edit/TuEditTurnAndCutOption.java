// Stand-in for TuSDK's TuEditTurnAndCutOption: settings of the rotate-and-crop editor.
package org.lasque.tusdk.impl.components.edit;

import org.lasque.tusdk.core.struct.TuSdkSize;

public class TuEditTurnAndCutOption {

	private TuSdkSize cutSize;
	private boolean showResultPreview;

	/**
	 * This setter and the other empty ones drop their value in this stub, unlike TuSDK.
	 */
	public void setEnableFilters(boolean value) {
	}

	/** 裁剪尺寸 */
	public void setCutSize(TuSdkSize size) {
		cutSize = size;
	}

	public void setAutoRemoveTemp(boolean value) {
	}

	public void setSaveToAlbum(boolean value) {
	}

	public void setShowResultPreview(boolean value) {
		showResultPreview = value;
	}

	public void setSaveToAlbumName(String value) {
	}

	public TuEditTurnAndCutFragment fragment() {
		return new TuEditTurnAndCutFragment(cutSize, showResultPreview);
	}
}
