/*
 * Shows one user-history entry with a fixed clock icon, its text and a function button whose
 * clicks go to one listener supplied by the owner. UpdateTitle turns a row into a titled section
 * header with given text and hides the icon and button.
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
import com.bigkoo.daoba.model.UserHistoryItem;

/**
 * 用户历史 holder
 *
 */
public class UserHistoryHolder implements BaseHolderAdapter.Holder<UserHistoryItem> {
    public TextView tvText;
    public ImageButton btnFunction;
    public ImageView ivIcon;
    
    private View.OnClickListener listener;
    
    public UserHistoryHolder(View.OnClickListener listener){
    	this.listener=listener;
    }
    
    @Override
    public View createView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.holder_user_history, null);
        tvText=(TextView) view.findViewById(R.id.tvText);
        btnFunction=(ImageButton) view.findViewById(R.id.btnFunction);
        ivIcon=(ImageView) view.findViewById(R.id.ivIcon);
        return view;
    }

    @Override
    public void UpdateUI(Context context, int position, UserHistoryItem data) {
        // The icon is always the clock drawable, whatever the entry holds.
        ivIcon.setImageResource(R.drawable.ic_clock_dark);
        tvText.setText(data.getContent());
        btnFunction.setImageResource(data.getButton());
        
        // The position is stored as the button's tag so the shared listener can find the item.
        btnFunction.setTag(position);
        btnFunction.setOnClickListener(listener);
    }
    /**
     * 用于标签名为Title时的规则显示
     * @param text 标题文本内容
     * @param context 上下文
     * @param view 控件转换视图
     */
    public void UpdateTitle(Context context,View view,String text){
    	//因为是title，避免与普通item效果相似，所以重新设置高度
        AbsListView.LayoutParams params=new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 90);
        // The row view is passed in, since createView does not keep it; the height 90 is in
        // pixels.
        view.setLayoutParams(params);
        tvText.setBackgroundColor(context.getResources().getColor(R.color.search_title_background));
        tvText.setTextColor(context.getResources().getColor(R.color.search_title_text));
        tvText.setText(text);
        btnFunction.setVisibility(View.GONE);
        ivIcon.setVisibility(View.GONE);
    }

}
