/*
 * Fragment base that mirrors the activity base. Subclasses set mView, and the helpers find views
 * inside it, start activities using the host activity as the context, and show short toasts.
 */
package com.lordebex.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Toast;

/**
 * Fragment基类<br>
 * 子类在onCreateView中给mView赋值，并自己调用 initViews / init / initEvents
 */
public abstract class BaseFragment extends Fragment {

	/** onCreateView中加载的根布局 */
	protected View mView;

	protected abstract void initViews();

	protected abstract void init();

	protected abstract void initEvents();

	/** 在根布局中查找控件 */
	protected View findViewById(int id) {
		// Works only after mView has been assigned; calling it earlier throws a
		// NullPointerException.
		return mView.findViewById(id);
	}

	protected void startActivity(Class<?> cls, Bundle extras) {
		// getActivity() supplies the Context, so these helpers work only while the fragment is
		// attached.
		Intent intent = new Intent(getActivity(), cls);
		if (extras != null) {
			intent.putExtras(extras);
		}
		startActivity(intent);
	}

	/** 结果回到本Fragment的onActivityResult */
	protected void startActivityForResult(Class<?> cls, int requestCode) {
		startActivityForResult(new Intent(getActivity(), cls), requestCode);
	}

	protected void showShortToast(int resId) {
		Toast.makeText(getActivity(), resId, Toast.LENGTH_SHORT).show();
	}

	protected void showShortToast(String text) {
		Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
	}
}
