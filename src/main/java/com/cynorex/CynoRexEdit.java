/*
 * Single-tag editor layout that takes every touch for itself. The first tap on an empty layout, or
 * a call to setTagView, creates a tag. Dragging moves the tag within the bounds and writes the
 * clamped position back into its PhotoTag. A tap on a tag puts it into Edit status. onTouch,
 * hasView and moveView share the gesture fields, and getPhotoTag reads the model of the most
 * recently added view. Unlike CynoRex, it has no timing, long press or mode.
 */
package com.cynorex;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.cynorex.TagView.Direction;
import com.cynorex.TagView.Status;
import com.cynorex.model.PhotoTag;

public class CynoRexEdit extends RelativeLayout implements View.OnTouchListener {
    /**
     * Tag being dragged in the current gesture. It is set on down by hasView and cleared on up.
     */
    private TagView touchView;

    /**
     * Down position, the origin for drag offsets and the tap test.
     */
    private int startX = 0;
    private int startY = 0;

    /**
     * Tag position at down. moveView adds the finger's travel to it.
     */
    private int startTouchViewLeft = 0;
    private int startTouchViewTop = 0;

    //超过这个值就是拖动
    private static final int CLICKRANGE = 5;
    /**
     * Tag currently in Edit status. The next down resets it to Normal.
     */
    private TagView clickView;

    public CynoRexEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CynoRexEdit(Context context) {
        this(context, null);
    }

    private void init() {
        setOnTouchListener(this);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Always intercepts, so child tags never receive touches and all dragging happens in
        // onTouch.
        return true;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Cleared so that a tag from an earlier gesture is never moved.
                touchView = null;
                if (clickView != null) {
                    clickView.setStatus(Status.Normal);
                    clickView = null;
                }
                startX = (int) event.getX();
                startY = (int) event.getY();
                // hasView sets touchView and brings the hit tag to the front.
                if (hasView(startX, startY)) {
                    startTouchViewLeft = touchView.getLeft();
                    startTouchViewTop = touchView.getTop();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                moveView((int) event.getX(), (int) event.getY());
                break;
            case MotionEvent.ACTION_UP:
                int endX = (int) event.getX();
                int endY = (int) event.getY();
                // Same 5 px tap threshold as CynoRex. No time is measured, so there is no
                // long press here.
                boolean isClick = (Math.abs(endX - startX) < CLICKRANGE) && (Math.abs(endY - startY) < CLICKRANGE);
                if (isClick) {
                    if (touchView != null) {
                        touchView.setStatus(Status.Edit);
                        clickView = touchView;
                    } else if (getChildCount() == 0) {
                        mPhotoTag = new PhotoTag(startX, startY, Direction.LeftTop.getValue());
                        addItem(mPhotoTag);
                    }
                }
                touchView = null;
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Last view created by addItem, read by getPhotoTag and setTagView. It is null until the first
     * tag is added.
     */
    private TagView itemView;

    /**
     * Same clamping as CynoRex.addItem: top stays between 0 and height minus tag height, and
     * left is capped at width minus tag width.
     */
    private TagView addItem(PhotoTag data) {
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        TagView tagView = new TagView(getContext(), data);
        layoutParams.topMargin = data.getY();
        layoutParams.leftMargin = data.getX();

        if (layoutParams.topMargin < 0) {
            layoutParams.topMargin = 0;
        } else if (layoutParams.topMargin + TagView.getViewHeight() > getHeight()) {//控件重合底线排除
            layoutParams.topMargin = getHeight() - TagView.getViewHeight();
        }

        //控件重合右线排除
        int maxLeft = getWidth() - TagView.getViewWidth();
        if (layoutParams.leftMargin > maxLeft) {
            layoutParams.leftMargin = maxLeft;
        }
        // Updated on every add, so with several tags it refers to the newest one.
        itemView = tagView;
        addView(tagView, layoutParams);
        return tagView;
    }

    /**
     * Same movement and edge clamping as CynoRex.moveView. For example, start top 30, down y 200
     * and current y 150 give top −20, clamped to 0 with direction Top.
     */
    private void moveView(int endX, int endY) {
        if (touchView != null) {
            LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            layoutParams.leftMargin = endX - startX + startTouchViewLeft;
            layoutParams.topMargin = endY - startY + startTouchViewTop;

            if (layoutParams.leftMargin < 0) {
                layoutParams.leftMargin = 0;
                touchView.setDirectionLR(Direction.Left);
            } else if (layoutParams.leftMargin + touchView.getWidth() > getWidth()) {//控件重合右线排除
                layoutParams.leftMargin = getWidth() - touchView.getWidth();
                touchView.setDirectionLR(Direction.Right);
            }

            if (layoutParams.topMargin < 0) {
                layoutParams.topMargin = 0;
                touchView.setDirectionTB(Direction.Top);
            } else if (layoutParams.topMargin + touchView.getHeight() > getHeight()) {//控件重合底线排除
                layoutParams.topMargin = getHeight() - touchView.getHeight();
                touchView.setDirectionTB(Direction.Bottom);
            }

            // The dragged tag's model follows the clamped position.
            touchView.getData().setX(layoutParams.leftMargin);
            touchView.getData().setY(layoutParams.topMargin);

            touchView.setLayoutParams(layoutParams);
            requestLayout();
        }
    }

    @SuppressLint("NewApi")
    private boolean hasView(int left, int top) {
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            int x = (int) view.getX();
            int y = (int) view.getY();
            int right = view.getRight();
            int bottom = view.getBottom();

            Rect rect = new Rect(x, y, right, bottom);
            boolean isInside = rect.contains(left, top);
            if (isInside) {
                touchView = (TagView) view;
                touchView.bringToFront();
                return true;
            }
        }
        touchView = null;
        return false;
    }

    /**
     * Model created by the last tap or setTagView. getPhotoTag reads itemView's data instead.
     */
    private PhotoTag mPhotoTag;


    /**
     * Requires that a tag has already been added, because itemView is dereferenced.
     */
    public PhotoTag getPhotoTag() {
        return itemView.getData();
    }

    /**
     * Adds a tag at the top-left corner already in Edit status. Recording it as clickView lets the
     * next down reset it to Normal. Each call adds another tag.
     */
    public void setTagView() {
        mPhotoTag = new PhotoTag(0, 0, Direction.LeftTop.getValue());
        addItem(mPhotoTag);
        itemView.setStatus(Status.Edit);
        clickView = itemView;
    }
}
