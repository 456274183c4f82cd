/*
 * Shows one user in a friend list with avatar, name and a relation button. The button is hidden on
 * the signed-in user's own row; on other rows its icon follows the relation code and its clicks go
 * to one listener supplied by the owner, with the position as tag.
 */
package com.bigkoo.daoba.holder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lordebex.adapter.BaseHolderAdapter;
import com.bigkoo.daoba.R;
import com.bigkoo.daoba.model.MyInfo;
import com.bigkoo.daoba.model.User;
import com.bigkoo.daoba.util.ImageLoaderUtil;
import com.bigkoo.ui.circleimageview.CircleImageView;

/**
 * 好友列表
 * holder
 *
 */
public class UserListHolder implements BaseHolderAdapter.Holder<User> {
    public TextView tvName;
    public ImageButton btnFunction;
    public CircleImageView ivAvatar;
    
    private View.OnClickListener listener;
    
    public UserListHolder(View.OnClickListener listener){
    	this.listener=listener;
    }
    
    @Override
    public View createView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.holder_user_list, null);
        tvName=(TextView) view.findViewById(R.id.tvName);
        btnFunction=(ImageButton) view.findViewById(R.id.btnFunction);
        ivAvatar=(CircleImageView) view.findViewById(R.id.ivAvatar);
        // Default icon set at creation; UpdateUI replaces it for rows of other users.
        btnFunction.setImageResource(R.drawable.ic_relation_normal);
        return view;
    }

    @Override
    public void UpdateUI(Context context,  int position,User data) {
        ImageLoaderUtil imageLoader=ImageLoaderUtil.getInstance(context);
        imageLoader.displayImage(data.getAvatar(), ivAvatar);
        tvName.setText(data.getName());
        
        String fid = data.getUid();
        MyInfo info = MyInfo.getInstance();
        // 若是自己则隐藏关系按钮
        if (info.getUid().equals(fid)) {
        	btnFunction.setVisibility(View.GONE);
        }else{
            btnFunction.setVisibility(View.VISIBLE);
            // Codes -1, 0, 1 and 2 each select a relation drawable; any other value gets the same
            // icon as -1.
            switch (data.getRelation()){
	            case -1:
	            	btnFunction.setImageResource(R.drawable.ic_relation_normal);
	            	break;
	            case 0:
	            	btnFunction.setImageResource(R.drawable.ic_relation_invite);
	            	break;
	            case 1:
	            	btnFunction.setImageResource(R.drawable.ic_relation_followed);
	            	break;
	            case 2:
	            	btnFunction.setImageResource(R.drawable.ic_relation_both);
	            	break;
	            default:
	            	btnFunction.setImageResource(R.drawable.ic_relation_normal);
	            	break;
            }
            
            // The position is stored as the button's tag so the shared listener can find the user.
            btnFunction.setTag(position);
            btnFunction.setOnClickListener(listener);
        }
        
    }
    
}
