/*
 * Callback with no arguments, called after the user's own photo is deleted.
 */
package com.bigkoo.daoba.listener;

/**删除自己的照片后的回调*/
public interface OnDeleteMyPhotoListener {
	public void onDelete();

}
