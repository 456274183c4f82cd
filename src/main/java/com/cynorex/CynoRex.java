/*
 * Lays PhotoTag markers out as TagView children over this layout and lets the user drag them, tap
 * one into Edit status or long-press the whole layout. In Edit mode, a tap on an empty layout
 * creates the first tag. On attach it posts one delayed runnable per entry in datas. Each runnable
 * adds and animates its tag, and the runnable for the last index schedules the entries from
 * FIXEDCOUNT onward to be posted again, so later tags keep reappearing. onTouch, hasView and
 * moveView share the gesture state in touchView, startX/startY and startTouchViewLeft/Top.
 * onTagViewClick toggles one extra pinned view on top.
 */
package com.cynorex;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.cynorex.TagView.Direction;
import com.cynorex.TagView.Status;
import com.cynorex.model.PhotoTag;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class CynoRex extends RelativeLayout implements View.OnTouchListener, TagViewClickListener {
    /**
     * Tag under the finger for the current gesture. hasView sets it on ACTION_DOWN, moveView drags
     * it, and ACTION_UP clears it.
     */
    private TagView touchView;

    /**
     * Finger position at ACTION_DOWN. It is the origin for drag offsets and for the tap test on
     * ACTION_UP.
     */
    private int startX = 0;
    private int startY = 0;

    /**
     * Tag position at ACTION_DOWN, so moveView can place it at this position plus the finger's
     * travel.
     */
    private int startTouchViewLeft = 0;
    private int startTouchViewTop = 0;

    //超过这个值就是拖动
    private static final int CLICKRANGE = 5;
    /**
     * Time of ACTION_DOWN in ms. A tap held longer than longClickTime (2000 ms) counts as a long
     * press.
     */
    private long startTime;
    private static final int longClickTime = 2000;
    private OnLongClickListener onLongClickListener;
    /**
     * Tag that the last tap put into Edit status. The next ACTION_DOWN resets it to Normal.
     */
    private TagView clickView;
    /**
     * The first five positions animate with show() and later ones with showAfterDissmiss().
     * Reaching the last index schedules posting from index 5 again.
     */
    private static final int FIXEDCOUNT = 5;

    /**
     * Show lets children receive their own touches. Edit makes onInterceptTouchEvent route every
     * touch to onTouch.
     */
    private Mode mMode = Mode.Show;
    /**
     * Data and extra view of the tag toggled by onTagViewClick. While pinsTag is set, addItem
     * inserts other tags below the last two children.
     */
    private PhotoTag pinsTag;
    private TagView pinsTagView;
    private ArrayList<PhotoTag> datas = new ArrayList<PhotoTag>();
    /**
     * Add runnables still waiting on handler, so onDetachedFromWindow can cancel them. Each one
     * removes itself when it runs.
     */
    private ArrayList<Runnable> runnables = new ArrayList<Runnable>();

    public CynoRex(Context context) {
        this(context, null);
    }

    public CynoRex(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typeArray = context.obtainStyledAttributes(attrs, R.styleable.CynoRex);
        // The default is Show's code 0. Mode.valueOf maps 0 and 1 and returns null for any other
        // code.
        mMode = Mode.valueOf(typeArray.getInt(R.styleable.CynoRex_mode, Mode.Show.getValue()));
        typeArray.recycle();
        init();
    }

    private void init() {
        setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Cleared first so that a tag left over from an earlier gesture is never dragged.
                touchView = null;
                if (clickView != null) {
                    clickView.setStatus(Status.Normal);
                    clickView = null;
                }

                startX = (int) event.getX();
                startY = (int) event.getY();
                startTime = System.currentTimeMillis();
                // hasView assigns touchView as a side effect and brings that tag to the front.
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
                long endTime = System.currentTimeMillis();
                // A tap means the finger moved less than 5 px on both axes. Down (100,100) and up
                // (104,97) gives 4 and 3, a tap. Up at (105,100) gives 5, which is a drag.
                boolean isClick = (Math.abs(endX - startX) < CLICKRANGE) && (Math.abs(endY - startY) < CLICKRANGE);
                // A long press needs both more than 2000 ms and tap distance, so a slow drag does
                // not count.
                if (endTime - startTime > longClickTime && isClick) {
                    if (onLongClickListener != null) {
                        onLongClickListener.onLongClick(this);
                    }
                } else if (isClick) {
                    if (touchView != null) {
                        touchView.setStatus(Status.Edit);
                        clickView = touchView;
                    } else {
                        if (mMode == Mode.Edit) {
                            // Only an entirely empty layout gets a new tag, placed at the down
                            // point with LeftTop direction.
                            if (getChildCount() == 0) {
                                addItem(new PhotoTag(startX, startY, Direction.LeftTop.getValue()));
                            }
                        }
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
     * Top is clamped to between 0 and height minus TagView.getViewHeight(). For example, with
     * height 800, view height 60 and y 780, top becomes 740. Left is only capped at width minus
     * view width. When another tag is pinned, the new view goes at index childCount − 2, which
     * draws it under the last two children. The pinned view itself is appended at the end.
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
        if (pinsTag != null && pinsTag != data) {
            addView(tagView, getChildCount() - 2, layoutParams);
        } else {
            addView(tagView, layoutParams);
        }
        return tagView;
    }

    /**
     * The new position is the start position plus the finger's travel. For example, start left 50,
     * down x 100 and current x 70 give left 20. Each edge is clamped with the view's measured
     * size, and hitting an edge switches the tag's direction to that side.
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

            touchView.setLayoutParams(layoutParams);
            requestLayout();
        }
    }

    /**
     * Checks children in index order and takes the first whose rectangle contains the point.
     * Rect.contains includes the left and top edges and excludes the right and bottom edges.
     */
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

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (mMode) {
            case Show:
                return false;
            case Edit:
                return true;
            default:
                return super.onInterceptTouchEvent(ev);
        }
    }

    /**
     * Keeps the given list itself rather than a copy, and clears current views. Nothing is posted
     * until startShowItem runs.
     */
    public void setItems(ArrayList<PhotoTag> datas) {
        removeAllViews();
        this.datas = datas;
    }

    public void startShowItem() {
        startNonFixed(0);
    }

    /**
     * Posts one runnable per tag from startIndex, so index i appears after (i+1) s. Before
     * setItems, datas is empty and nothing is posted.
     */
    public void startNonFixed(int startIndex) {
        for (int i = startIndex; i < datas.size(); i++) {
            PhotoTag data = datas.get(i);
            AddItemViewRunnable addItemViewRunnable = new AddItemViewRunnable(data, i);
            // With startIndex 5, index 5 is posted 6 s out, index 6 at 7 s, and so on.
            handler.postDelayed(addItemViewRunnable, (i + 1) * 1000);
            runnables.add(addItemViewRunnable);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Every attach posts the whole list again from index 0.
        startShowItem();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops the add runnables that have not yet run. Views already added are then removed.
        for (Runnable run : runnables) {
            handler.removeCallbacks(run);
        }
        removeAllViews();
    }

    public OnLongClickListener getOnLongClickListener() {
        return onLongClickListener;
    }

    public void setOnLongClickListener(OnLongClickListener onLongClickListener) {
        this.onLongClickListener = onLongClickListener;
    }

    /**
     * Any current pinned view is removed first. A different tag gets a new pinned view styled by
     * its index in datas, which is −1 if the tag is absent. Clicking the pinned tag again only
     * unpins it.
     */
    @Override
    public void onTagViewClick(PhotoTag data) {
        if (pinsTagView != null) {
            removeView(pinsTagView);
        }
        if (pinsTag != data) {
            pinsTag = data;
            pinsTagView = addItem(data);
            int index = datas.indexOf(pinsTag);
            pinsTagView.changePointImageByWeight(index);
            pinsTagView.changLabelBackground(index);
            pinsTagView.setPinsListener(this);
        } else {
            pinsTag = null;
        }
    }

    /**
     * Created without a Looper, so it posts to the thread that constructed this view.
     */
    Handler handler = new Handler();

    /**
     * Adds one tag from the show schedule. position picks the point image and chooses between the
     * two show animations.
     */
    class AddItemViewRunnable implements Runnable {
        private PhotoTag data;
        private int position;

        public AddItemViewRunnable(PhotoTag data, int position) {
            this.data = data;
            this.position = position;
        }

        public void run() {
            TagView tagView = addItem(data);
            tagView.setPinsListener(CynoRex.this);
            // Added hidden, then handed to show() or showAfterDissmiss() according to position.
            tagView.setVisibility(View.GONE);
            tagView.changePointImageByWeight(position);
            if (position < FIXEDCOUNT) {
                tagView.show();
            } else {
                tagView.showAfterDissmiss();
            }
            // Keeps runnables limited to work that is still pending.
            runnables.remove(this);
            // After the last index, positions from 5 onward are posted again one second later.
            if (position == datas.size() - 1) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startNonFixed(FIXEDCOUNT);
                    }
                }, 1000l);
            }

        }
    }
}
