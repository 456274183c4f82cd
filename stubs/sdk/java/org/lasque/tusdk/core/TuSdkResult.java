// Stand-in for TuSDK's TuSdkResult: the result of a component (the chosen / edited picture).
package org.lasque.tusdk.core;

import org.lasque.tusdk.core.struct.ImageSqlInfo;

public class TuSdkResult {

	public ImageSqlInfo imageSqlInfo;
}
