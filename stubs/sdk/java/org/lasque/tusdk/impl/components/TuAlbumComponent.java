// Stand-in for TuSDK's TuAlbumComponent: instead of a picker UI it takes the newest picture of the device's
// MediaStore and reports it to the delegate.
package org.lasque.tusdk.impl.components;

import android.app.Activity;
import android.database.Cursor;
import android.provider.MediaStore;

import org.lasque.tusdk.core.TuSdkResult;
import org.lasque.tusdk.core.struct.ImageSqlInfo;
import org.lasque.tusdk.impl.activity.TuFragment;
import org.lasque.tusdk.impl.components.album.TuAlbumComponentOption;
import org.lasque.tusdk.impl.components.base.TuSdkComponent;

/**
 * 相册组件
 */
public class TuAlbumComponent extends TuSdkComponent {

	private final TuAlbumComponentOption option = new TuAlbumComponentOption();

	public TuAlbumComponent(Activity activity, TuSdkComponentDelegate delegate) {
		super(activity, delegate);
	}

	public TuAlbumComponentOption componentOption() {
		return option;
	}

	@Override
	public void showComponent() {
		String path = null;
		// TuSDK shows an album picker; this stub takes the newest MediaStore image without asking,
		// or reports an error if none.
		Cursor c = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DATE_ADDED }, null, null,
				MediaStore.MediaColumns.DATE_ADDED + " DESC");
		if (c != null) {
			if (c.moveToFirst()) path = c.getString(0);
			c.close();
		}
		if (path == null) {
			delegate.onComponentFinished(null, new Error("no image"), null);
			return;
		}
		TuSdkResult result = new TuSdkResult();
		result.imageSqlInfo = new ImageSqlInfo();
		result.imageSqlInfo.path = path;
		TuFragment last = new TuFragment();
		last.setActivity(activity);
		delegate.onComponentFinished(result, null, last);
	}
}
