// Stand-in for TuSDK's album-list options.
package org.lasque.tusdk.impl.components.album;

public class TuAlbumListOption {

	/** 是否直接进入照片列表（本替身直接取最新照片） */
	public void setAutoSkipToPhotoList(boolean autoSkip) {
	}
}
