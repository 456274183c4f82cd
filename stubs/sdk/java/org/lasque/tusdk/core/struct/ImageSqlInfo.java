// Stand-in for TuSDK's image record: the picture's file path.
package org.lasque.tusdk.core.struct;

public class ImageSqlInfo {

	public String path;
}
