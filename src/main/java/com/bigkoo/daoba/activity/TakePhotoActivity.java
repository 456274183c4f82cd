/*
 * Lets the user take a picture with the TuSDK camera or pick one from the album, then rotates and
 * crops it to 640×640 and returns its path to the activity that started this one. init reads the
 * integer extra "mode": 0 opens the camera, 1 opens the album picker, and any other value opens
 * nothing. A camera capture and an album pick both lead into openTuEditTurnAndCut, which pushes
 * the rotate-and-crop editor onto the fragment that produced the image. When editing finishes, the
 * path goes back as the "image" extra with RESULT_OK and the activity finishes. TuSdk.init runs
 * first in init, before either component is built.
 */
package com.bigkoo.daoba.activity;

import android.content.Intent;
import android.os.Bundle;

import com.lordebex.activity.BaseActivity;
import com.bigkoo.daoba.R;

import org.lasque.tusdk.core.TuSdk;
import org.lasque.tusdk.core.TuSdkResult;
import org.lasque.tusdk.core.struct.TuSdkSize;
import org.lasque.tusdk.core.utils.hardware.CameraHelper;
import org.lasque.tusdk.impl.activity.TuFragment;
import org.lasque.tusdk.impl.components.TuAlbumComponent;
import org.lasque.tusdk.impl.components.base.TuSdkComponent;
import org.lasque.tusdk.impl.components.base.TuSdkHelperComponent;
import org.lasque.tusdk.impl.components.camera.TuCameraFragment;
import org.lasque.tusdk.impl.components.camera.TuCameraOption;
import org.lasque.tusdk.impl.components.edit.TuEditTurnAndCutFragment;
import org.lasque.tusdk.impl.components.edit.TuEditTurnAndCutOption;

/**
 * 使用TuSDK+实现相机
 */
public class TakePhotoActivity extends BaseActivity implements TuCameraFragment.TuCameraFragmentDelegate,TuEditTurnAndCutFragment.TuEditTurnAndCutFragmentDelegate{

	/**
	 * Helper bound to this activity that presents the camera fragment as a modal navigation
	 * activity; it is built in the constructor because it needs the activity instance.
	 */
	private TuSdkHelperComponent mComponent;
	
	public TakePhotoActivity() {
		mComponent = new TuSdkHelperComponent(this);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
		init();
		initEvents();
	}
	
	@Override
	protected void initViews() {
		
	}
	
	@Override
	protected void init(){
		// 初始化SDK，根据mode打开相机或相册
	    TuSdk.init(this, "YOUR_TUSDK_APP_KEY");
	    // A missing extra reads as 0, so a caller that passes no mode gets the camera.
	    int mode = getIntent().getIntExtra("mode", 0);
	    switch (mode) {
		case 0:
			cameraComponentHandler();
			break;
		case 1:
			editAndCutComponentHandler();
			break;
		default:
			break;
		}
	}

	@Override
	protected void initEvents() {
		
	}
	
	/*
	 * 相机示例
	 */
    private void cameraComponentHandler() {
    	// If the device cannot use a camera, the helper shows its alert and returns true, and
    	// nothing is opened.
    	if (CameraHelper.showAlertIfNotSupportCamera(this)) return;
    	TuCameraOption option = new TuCameraOption();
    	
    	// 设置是否保存到相册中
    	option.setSaveToAlbum(true);
    	
    	// 保存到相册的专辑名称
    	option.setSaveToAlbumName(getString(R.string.app_name));
    	
    	// 是否打开滤镜
    	option.setEnableFilters(true);
    	
    	// 是否显示所有滤镜选项
    	option.setShowFilterDefault(true);
    	
    	// 是否允许设置参数
    	option.setEnableFilterConfig(true);
    	
    	// 是否保存最后一次选择的滤镜组
    	option.setSaveLastFilter(true);
    	
    	// 自动选中默认的滤镜
    	option.setAutoSelectGroupDefaultFilter(true);
  
    	// 是否允许长按拍摄
    	option.setEnableLongTouchCapture(true);
    	
        TuCameraFragment fragment = option.fragment();
        // Captures are delivered to onTuCameraFragmentCaptured on this activity, which hands them
        // on to the editor.
        fragment.setDelegate(this);
        mComponent.presentModalNavigationActivity(fragment, true);
    }
    
	/*
	 * 相册编辑组件示例
	 * 相册选择照片 - 单张图片编辑 - 旋转裁切
     */
    private void editAndCutComponentHandler() {
    	// When the album component finishes, its result and its last fragment go straight to
    	// openTuEditTurnAndCut, with any error passed along.
    	final TuAlbumComponent comp = TuSdk.albumCommponent(this, new TuSdkComponent.TuSdkComponentDelegate() {
			@Override
			public void onComponentFinished(TuSdkResult result, Error error,TuFragment lastFragment) {
				// 打开编辑，传入lastFragment作为导航。返回时，自动回到lastFragment
				openTuEditTurnAndCut(result, error, lastFragment);
			}
		});
    	// Shows the album list first instead of jumping directly into a photo list.
    	comp.componentOption().albumListOption().setAutoSkipToPhotoList(false);
    	comp.showComponent();
    }
    
    /**
     * 单张图片编辑- 旋转裁切
     */
    private void openTuEditTurnAndCut(TuSdkResult result, Error error,TuFragment lastFragment)
    {
    	// Opens no editor when the album reported an error, returned no result, or has no fragment
    	// to push onto; the camera path always passes a null error.
    	if (result == null || lastFragment == null || error != null) return;
    	
    	// 设置选项
    	TuEditTurnAndCutOption option = new TuEditTurnAndCutOption();
        
        // 打开滤镜功能
        option.setEnableFilters(true);
        
        // 设置裁剪尺寸
        option.setCutSize(new TuSdkSize(640, 640));
        
        // 是否自动删除临时文件
        option.setAutoRemoveTemp(false);
        
        // 保存到相册
        option.setSaveToAlbum(true);
        
        // 是否显示结果浮层
        option.setShowResultPreview(false);
        
        // 保存到相册的专辑名称
        option.setSaveToAlbumName(getString(R.string.app_name));
        TuEditTurnAndCutFragment fragment = option.fragment();
        // The editor works on the image described by the incoming result's imageSqlInfo.
        fragment.setImageSqlInfo(result.imageSqlInfo);
        fragment.setDelegate(this);

        // 启动编辑组件. 传入lastFragment作为导航。返回时，自动回到lastFragment
        lastFragment.pushFragment(fragment);
    }
    
    /**
     * 单张图片编辑回调
     */
	@Override
	public void onTuEditTurnAndCutFragmentEdited(TuEditTurnAndCutFragment fragment, TuSdkResult result) {
		// 是否显示结果浮层
		if(!fragment.isShowResultPreview()){
			// openTuEditTurnAndCut turns the result preview off, so for editors opened here this
			// branch runs: it closes the progress hub and the editor's activity before this one
			// finishes.
			fragment.hubDismissRightNow();
	 		fragment.dismissActivityWithAnim();
		}
		// 编辑完成后将结果返回主界面
		String path=result.imageSqlInfo.path;
		Intent intent = new Intent();
		intent.putExtra("image", path);
		// UserEditActivity reads the "image" extra only when the result code is RESULT_OK.
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * 相机组件回调
	 */
	@Override
	public void onTuCameraFragmentCaptured(TuCameraFragment fragment,
			TuSdkResult result) {
		// 关闭提示框，打开编辑界面
		fragment.hubDismissRightNow();
		// The camera fragment serves as the navigation parent, so backing out of the editor
		// returns to the camera; the error is passed as null.
		openTuEditTurnAndCut(result, null, fragment);
	}

	/**
	 * 无需实现的方法
	 */
	@Override
	public void onComponentError(TuFragment fragment, TuSdkResult result,
			Error error) {}
	
	@Override
	public boolean onTuEditTurnAndCutFragmentEditedAsync(TuEditTurnAndCutFragment fragment,
			TuSdkResult result) {
		// Returns false; the edited result is handled only in onTuEditTurnAndCutFragmentEdited.
		return false;
	}
	
	@Override
	public boolean onTuCameraFragmentCapturedAsync(TuCameraFragment fragment,
			TuSdkResult result) {
		// Returns false; captures are handled only in onTuCameraFragmentCaptured.
		return false;
	}

	@Override
	protected void onRestart() {
		// Each time this activity is restarted after being stopped, it finishes rather than
		// staying open.
		finish();
		super.onRestart();
	}
	
	
}
