/*
 * Callback for a tag option tap, carrying the tapped view's id and the tag.
 */
package com.bigkoo.daoba.listener;

import com.cynorex.model.PhotoTag;

public interface OnPhotoDetailedTagOptionsClickListener {
	public void onPhotoDetailedTagOptionsClick(int viewid, PhotoTag data);
}
