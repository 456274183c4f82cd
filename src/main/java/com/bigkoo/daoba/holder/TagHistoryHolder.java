/*
 * Shows one tag-history entry as icon, text and a function button whose clicks all go to one
 * listener supplied by the owner. UpdateTitle restyles the same row as a section title, with a
 * fixed height, title colors and the icon and button hidden.
 */
package com.bigkoo.daoba.holder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordebex.adapter.BaseHolderAdapter;
import com.bigkoo.daoba.R;
import com.bigkoo.daoba.model.TagHistoryItem;

/**
 * 标签历史 holder
 *
 */
public class TagHistoryHolder implements BaseHolderAdapter.Holder<TagHistoryItem> {
    public TextView tvText;
    public ImageButton btnFunction;
    public ImageView ivIcon;
    private View view;
    /**
     * One listener shared by every row; it tells rows apart by the button's tag.
     */
    private View.OnClickListener listener;
    
    public TagHistoryHolder(View.OnClickListener listener){
    	this.listener=listener;
    }
    
    @Override
    public View createView(Context context) {
        view = LayoutInflater.from(context).inflate(R.layout.holder_tag_history, null);
        tvText=(TextView) view.findViewById(R.id.tvText);
        btnFunction=(ImageButton) view.findViewById(R.id.btnFunction);
        ivIcon=(ImageView) view.findViewById(R.id.ivIcon);
        return view;
    }

    @Override
    public void UpdateUI(Context context, int position, TagHistoryItem data) {
        ivIcon.setImageBitmap(data.getIcon());
        tvText.setText(data.getContent());
        btnFunction.setImageResource(data.getButton());
        
        // The position is stored as the button's tag so the shared listener can find the item.
        btnFunction.setTag(position);
        btnFunction.setOnClickListener(listener);
    }
    /**
     * 用于标签名为Title时的规则显示
     */
    public void UpdateTitle(Context context){
    	//因为是title，避免与普通item效果相似，所以重新设置高度
    	 AbsListView.LayoutParams params=new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 90);
    	 // The height of 90 is in pixels; view is the row kept by createView, so this must be
    	 // called after it.
    	 view.setLayoutParams(params);
    	 tvText.setBackgroundColor(context.getResources().getColor(R.color.search_title_background));
    	 tvText.setTextColor(context.getResources().getColor(R.color.search_title_text));
    	 
    	 // UpdateUI sets no visibility, so these views stay hidden on this holder's row after it
    	 // has been shown as a title.
    	 ivIcon.setVisibility(View.GONE);
		 btnFunction.setVisibility(View.GONE);
    }

}
