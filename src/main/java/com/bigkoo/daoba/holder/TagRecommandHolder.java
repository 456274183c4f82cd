/*
 * Shows one recommended tag as icon, name and a description line formatted into a string-resource
 * template. UpdateTitle restyles the same row as a section title with a fixed height and only the
 * name visible.
 */
package com.bigkoo.daoba.holder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordebex.adapter.BaseHolderAdapter;
import com.bigkoo.daoba.R;
import com.bigkoo.daoba.model.TagRecommendItem;

/**
 * 推荐标签 holder
 *
 */
public class TagRecommandHolder implements BaseHolderAdapter.Holder<TagRecommendItem> {
    public TextView tvContent;
    public TextView tvDesc;
    public ImageView ivIcon;
    private View view;
    
    @Override
    public View createView(Context context) {
        view = LayoutInflater.from(context).inflate(R.layout.holder_tag_recommand, null);
        tvContent=(TextView) view.findViewById(R.id.tvContent);
        tvDesc=(TextView) view.findViewById(R.id.tvDesc);
        ivIcon=(ImageView) view.findViewById(R.id.ivIcon);
        return view;
    }

    @Override
    public void UpdateUI(Context context, int position, TagRecommendItem data) {
        ivIcon.setImageBitmap(data.getIcon());
        tvContent.setText(data.getContent());
        // The description is substituted into the search_recommend_time template with
        // String.format.
        tvDesc.setText(String.format(context.getString(R.string.search_recommend_time), data.getDesc()));
    }

    /**
     * 用于标签名为Title时的规则显示
     */
    public void UpdateTitle(Context context){
    	 //因为是title，避免与普通item效果相似，所以重新设置高度
		 AbsListView.LayoutParams params=new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 90);
		 // Height 90 in pixels; view is the row kept by createView, so this must run after it.
		 view.setLayoutParams(params);
		 tvContent.setBackgroundColor(context.getResources().getColor(R.color.search_title_background));
		 tvContent.setTextColor(context.getResources().getColor(R.color.search_title_text));
		 tvDesc.setVisibility(View.GONE);
		 ivIcon.setVisibility(View.GONE);
    }

}
