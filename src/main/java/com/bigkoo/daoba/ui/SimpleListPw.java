/*
 * Full-screen PopupWindow that lists strings in a ListView. Row taps go to itemListener. The
 * background view and the cancel view both go to the same clickListener, so that listener must
 * tell them apart by view id if it treats them differently.
 */
package com.bigkoo.daoba.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.bigkoo.daoba.R;

import java.util.List;

/**
 * 底部弹出的选项列表：选项点击交给 itemListener；半透明背景 ivBackground 和“取消” tvOption 的点击交给 clickListener。
 */
public class SimpleListPw extends PopupWindow {

	public SimpleListPw(Context context, List<String> items, AdapterView.OnItemClickListener itemListener,
			View.OnClickListener clickListener) {
		super(context);
		View rootView = LayoutInflater.from(context).inflate(R.layout.pw_simple_list, null);
		ListView listView = (ListView) rootView.findViewById(R.id.lvItems);
		// simple_list_item_1 shows each string in a single TextView, and items are displayed in
		// the order given.
		listView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, items));
		listView.setOnItemClickListener(itemListener);
		rootView.findViewById(R.id.ivBackground).setOnClickListener(clickListener);
		rootView.findViewById(R.id.tvOption).setOnClickListener(clickListener);

		setContentView(rootView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		// Being focusable, together with a non-null background, lets the popup take key events
		// such as back. Using a transparent color keeps the layout's own background visible.
		setFocusable(true);
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}
}
