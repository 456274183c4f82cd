/*
 * Shows one PhotoTagDetail as a row with its tags, a description and a photo grid; tapping a grid
 * cell opens PhotoTagDetailedActivity for that item. createView inflates the layout and builds a
 * nested BaseHolderAdapter over photoItems whose cells are drawn by TagPhotosHolder. UpdateUI
 * replaces the content of photoItems with the row's own data and notifies the adapter, so the grid
 * shows one cell per row. The Activity given to the constructor is the one that starts the detail
 * screen.
 */
package com.bigkoo.daoba.holder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.lordebex.adapter.BaseHolderAdapter;
import com.lordebex.adapter.ViewHolderCreator;
import com.bigkoo.daoba.R;
import com.bigkoo.daoba.activity.PhotoTagDetailedActivity;
import com.bigkoo.daoba.model.PhotoTagDetail;

import java.util.ArrayList;

/**
 * 标签搜索类
 */
public class UserTagHolder implements BaseHolderAdapter.Holder<PhotoTagDetail> {
	private TextView tvTag;
	private TextView tvDesc;
	private GridView gvPhotos;

	private BaseHolderAdapter<PhotoTagDetail> photoAdapter;
	private ArrayList<PhotoTagDetail> photoItems = new ArrayList<PhotoTagDetail>();

	private Activity activity;

	public UserTagHolder(Activity activity) {
		this.activity = activity;
	}

	@Override
	public View createView(Context context) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.holder_user_tag, null);
		tvTag = (TextView) view.findViewById(R.id.tvTag);
		tvDesc = (TextView) view.findViewById(R.id.tvDesc);
		gvPhotos = (GridView) view.findViewById(R.id.gvPhoto);

		photoAdapter = new BaseHolderAdapter<PhotoTagDetail>(photoItems,
				new ViewHolderCreator<TagPhotosHolder>() {
					@Override
					public TagPhotosHolder createHolder() {
						return new TagPhotosHolder();
					}
				});
		gvPhotos.setAdapter(photoAdapter);
		return view;
	}

	@Override
	public void UpdateUI(Context context, int position, PhotoTagDetail data) {
		tvTag.setText(data.getTags());
		// getString inserts the admire count into the search_tag_result resource; the outer
		// String.format gets no arguments of its own.
		tvDesc.setText(String.format(
				context.getString(R.string.search_tag_result, data.getAdmire())));

		// Clearing first keeps the grid at exactly one item, the current row's data, even when
		// this holder is reused for another row.
		photoItems.clear();
		photoItems.add(data);
		photoAdapter.notifyDataSetChanged();

		gvPhotos.setOnItemClickListener(photoListener);
	}

	/**
	 * Created with the holder and reads gvPhotos at click time, so it resolves the item from this
	 * holder's own grid.
	 */
	private AdapterView.OnItemClickListener photoListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, final View view,
				int position, long id) {
			PhotoTagDetail item = (PhotoTagDetail) gvPhotos
					.getItemAtPosition(position);
			Intent intent = new Intent(activity, PhotoTagDetailedActivity.class);
			intent.putExtra("Data", item);
			activity.startActivity(intent);
		}
	};

}
