// Stand-in for TuSDK's album component options.
package org.lasque.tusdk.impl.components.album;

public class TuAlbumComponentOption {

	private final TuAlbumListOption albumListOption = new TuAlbumListOption();

	public TuAlbumListOption albumListOption() {
		return albumListOption;
	}
}
