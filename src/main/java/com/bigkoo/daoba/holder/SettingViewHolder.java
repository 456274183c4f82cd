/*
 * Shows one settings entry as a plain title string in a list row.
 */
package com.bigkoo.daoba.holder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lordebex.adapter.BaseHolderAdapter;
import com.bigkoo.daoba.R;

public class SettingViewHolder implements BaseHolderAdapter.Holder<String>{
	
	private TextView tvTitle;
	
	@Override
	public View createView(Context context) {
		View rowView = LayoutInflater.from(context).inflate(R.layout.holder_setting, null);
		tvTitle=(TextView) rowView.findViewById(R.id.tvTitle);
		return rowView;
	}

	@Override
	public void UpdateUI(Context context, int position,String data) {
		// The row holds no state other than this title, so binding just replaces it.
		tvTitle.setText(data);
	}

}
