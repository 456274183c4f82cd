/*
 * Shows one search suggestion, coloring the matched run of characters and leaving the text before
 * and after it plain.
 */
package com.bigkoo.daoba.holder;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lordebex.adapter.BaseHolderAdapter;
import com.bigkoo.daoba.R;
import com.bigkoo.daoba.model.SearchSuggest;

public class SearchSuggestHolder implements BaseHolderAdapter.Holder<SearchSuggest> {
    public TextView tvText;
    
    @Override
    public View createView(Context context) {
        View rowView = LayoutInflater.from(context).inflate(R.layout.holder_search_suggest, null);
        tvText=(TextView) rowView.findViewById(R.id.tvText);
        return rowView;
    }

    @Override
    public void UpdateUI(Context context, int position, SearchSuggest data) {
        // Cleared first because the text is built by appending, and a recycled row would otherwise
        // keep its old text.
        tvText.setText("");
        String text=data.getText();
        int index = data.getIndex();
        int len = data.getLen();

       
        // The match spans [index, index+len). Example: "camera" with index 2 and len 3 gives "ca",
        // a highlighted "mer", then "a"; index+len beyond the text length makes substring throw.
        String beforeText=text.substring(0, index);
        SpannableString highlightText=new SpannableString(text.substring(index, index+len));
        //高亮文本
        highlightText.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.highlight_keyword)), 0, highlightText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
        String afterText=text.substring(index+len,text.length());
        
        tvText.append(beforeText);
        tvText.append(highlightText);
        tvText.append(afterText);
    }

}
