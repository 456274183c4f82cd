/*
 * BaseAdapter that hands row views to Holder objects supplied by a ViewHolderCreator. A new row
 * gets a holder that creates the view and is stored as the view's tag, while a recycled row reuses
 * the holder from its tag. In both cases UpdateUI binds the item at that position.
 */
package com.lordebex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 通用Adapter：每行的界面交给Holder创建和刷新<br>
 * 保存的是调用者的list引用，修改list后调用notifyDataSetChanged即可
 */
public class BaseHolderAdapter<T> extends BaseAdapter {

	private List<T> mDatas;
	@SuppressWarnings("rawtypes")
	private ViewHolderCreator mCreator;

	@SuppressWarnings("rawtypes")
	public BaseHolderAdapter(List<T> datas, ViewHolderCreator creator) {
		mDatas = datas;
		mCreator = creator;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so no rows are shown.
		return mDatas == null ? 0 : mDatas.size();
	}

	@Override
	public T getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder<T> holder;
		// parent的Context即所在Activity
		Context context = parent.getContext();
		if (convertView == null) {
			holder = (Holder<T>) mCreator.createHolder();
			convertView = holder.createView(context);
			convertView.setTag(holder);
		} else {
			// Expects every convertView to come from this adapter, because the tag is cast to
			// Holder without any check.
			holder = (Holder<T>) convertView.getTag();
		}
		holder.UpdateUI(context, position, mDatas.get(position));
		return convertView;
	}

	/** 每行的Holder */
	public interface Holder<T> {
		View createView(Context context);

		void UpdateUI(Context context, int position, T data);
	}
}
