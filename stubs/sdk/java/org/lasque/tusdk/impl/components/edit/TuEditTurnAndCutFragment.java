// Stand-in for TuSDK's TuEditTurnAndCutFragment: when pushed it does the editor's work at once -- centre-crops
// and scales the picture to the cut size and writes it as JPEG to <filesDir>/tusdk/<timestamp>.jpg.
package org.lasque.tusdk.impl.components.edit;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.lasque.tusdk.core.TuSdkResult;
import org.lasque.tusdk.core.struct.ImageSqlInfo;
import org.lasque.tusdk.core.struct.TuSdkSize;
import org.lasque.tusdk.impl.activity.TuFragment;
import org.lasque.tusdk.impl.components.base.TuComponentErrorDelegate;

public class TuEditTurnAndCutFragment extends TuFragment {

	private final TuSdkSize cutSize;
	private final boolean showResultPreview;
	private ImageSqlInfo imageSqlInfo;
	private TuEditTurnAndCutFragmentDelegate delegate;

	TuEditTurnAndCutFragment(TuSdkSize cutSize, boolean showResultPreview) {
		this.cutSize = cutSize;
		this.showResultPreview = showResultPreview;
	}

	public void setImageSqlInfo(ImageSqlInfo info) {
		imageSqlInfo = info;
	}

	public void setDelegate(TuEditTurnAndCutFragmentDelegate delegate) {
		this.delegate = delegate;
	}

	public boolean isShowResultPreview() {
		return showResultPreview;
	}

	/** 关闭编辑界面 */
	public void dismissActivityWithAnim() {
		// Only logs here; TuSDK closes the editor screen.
		Log.d("TuSdk", "TuEditTurnAndCutFragment dismissed");
	}

	/**
	 * TuSDK shows a rotate-and-crop screen; this stub centre-crops at once with no user input and
	 * calls the delegate before pushFragment returns.
	 */
	@Override
	protected void onPushed() {
		Bitmap src = imageSqlInfo == null ? null : BitmapFactory.decodeFile(imageSqlInfo.path);
		if (src == null) {
			delegate.onComponentError(this, null, new Error("cannot decode image"));
			return;
		}
		int w = cutSize != null ? cutSize.width : src.getWidth();
		int h = cutSize != null ? cutSize.height : src.getHeight();
		float scale = Math.max(w / (float) src.getWidth(), h / (float) src.getHeight());
		int cw = Math.min(src.getWidth(), Math.round(w / scale));
		int ch = Math.min(src.getHeight(), Math.round(h / scale));
		int x = (src.getWidth() - cw) / 2;
		int y = (src.getHeight() - ch) / 2;
		Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		new Canvas(out).drawBitmap(src, new Rect(x, y, x + cw, y + ch), new Rect(0, 0, w, h), new Paint(Paint.FILTER_BITMAP_FLAG));
		File dir = new File(getActivity().getFilesDir(), "tusdk");
		dir.mkdirs();
		File file = new File(dir, System.currentTimeMillis() + ".jpg");
		try (FileOutputStream os = new FileOutputStream(file)) {
			out.compress(Bitmap.CompressFormat.JPEG, 90, os);
		} catch (IOException e) {
			delegate.onComponentError(this, null, new Error(e.toString()));
			return;
		}
		TuSdkResult result = new TuSdkResult();
		result.imageSqlInfo = new ImageSqlInfo();
		result.imageSqlInfo.path = file.getPath();
		delegate.onTuEditTurnAndCutFragmentEdited(this, result);
	}

	public interface TuEditTurnAndCutFragmentDelegate extends TuComponentErrorDelegate {

		void onTuEditTurnAndCutFragmentEdited(TuEditTurnAndCutFragment fragment, TuSdkResult result);

		/** 返回true表示由调用方异步处理 */
		boolean onTuEditTurnAndCutFragmentEditedAsync(TuEditTurnAndCutFragment fragment, TuSdkResult result);
	}
}
