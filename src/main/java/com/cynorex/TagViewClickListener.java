/*
 * Callback that a TagView invokes with its PhotoTag when the tag is clicked.
 */
package com.cynorex;

import com.cynorex.model.PhotoTag;

public interface TagViewClickListener {
	/** 回调 */
	public void onTagViewClick(PhotoTag data);
}
