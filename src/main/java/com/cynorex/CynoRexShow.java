/*
 * Display-only tag layout that fills from two sources. Tags from setTopDatas are added one per
 * second by handler runnables and animated with show(). Tags from addNormalDatas are fed by a
 * background AddTagThread, which loops over datas indefinitely and sends each entry to
 * addTagHandler so the view is built on the main thread. The thread pauses while the window is
 * invisible and stops once detach clears its flags. Touch handling starts only after
 * setImageOnLongClickListener: a press longer than 1 s fires the listener, and a shorter one hides
 * or shows every child.
 */
package com.cynorex;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.cynorex.model.PhotoTag;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CynoRexShow extends RelativeLayout implements View.OnTouchListener, TagViewClickListener {
    /**
     * A press held longer than this many ms counts as a long press.
     */
    private static final int longClickTime = 1000;
    private OnLongClickListener onLongClickListener;
    /**
     * Tag currently pinned by onTagViewClick and its view. While pinsTag is set, addItem inserts
     * views at childCount − 2.
     */
    private PhotoTag pinsTag;
    private TagView pinsTagView;
    /**
     * Synchronized because AddTagThread reads it while addNormalDatas appends on the main thread.
     * Each get and size call locks separately.
     */
    private List<PhotoTag> datas = Collections.synchronizedList(new ArrayList<PhotoTag>());
    /**
     * Own copy of the top tags, filled by setTopDatas.
     */
    private ArrayList<PhotoTag> topDatas = new ArrayList<PhotoTag>();
    private ArrayList<Runnable> runnables = new ArrayList<Runnable>();
    Handler handler = new Handler();
    /**
     * Mirrors window visibility. The feeder thread sleeps in 1 s steps while it is false.
     */
    private volatile boolean normalRunning;
    private long startTime;
    /**
     * Visibility state for tags, toggled by short taps. New views from addItem take it on.
     */
    boolean isShow = true;
    /**
     * The feeder loop runs only while this flag is true and mAddTagThread still refers to that
     * thread. Detach clears both.
     */
    private volatile boolean mAddTagRunning;
    volatile AddTagThread mAddTagThread;
    private TagViewClickListener onTagItemClickListener;

    public CynoRexShow(Context context) {
        super(context, null);
    }

    public CynoRexShow(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typeArray = context.obtainStyledAttributes(attrs, R.styleable.CynoRex);
        typeArray.recycle();
        init();
    }

    private void init() {

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Reached only after setImageOnLongClickListener has installed this listener.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startTime = System.currentTimeMillis();
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_UP:
                long endTime = System.currentTimeMillis();
                // For example, 1200 ms fires the long-click listener. 400 ms removes the pinned
                // view and toggles all children.
                if (endTime - startTime > longClickTime) {
                    if (onLongClickListener != null)
                        onLongClickListener.onLongClick(this);
                } else {
                    if (pinsTagView != null) {
                        removeView(pinsTagView);
                    }
                    hideOrShowChildren();
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Flips isShow and applies VISIBLE or GONE to every current child.
     */
    private void hideOrShowChildren() {
        isShow = !isShow;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(isShow ? View.VISIBLE : View.GONE);
        }
    }

    public void startShowItem() {
        // With no top tags, normal ones start at once. Otherwise the last top runnable starts
        // them. Top tags still waiting from an earlier call are cancelled first.
        handler.removeCallbacksAndMessages(null);
        runnables.clear();
        if (topDatas.isEmpty()) {
            startNonFixed();
        } else {
            for (int i = 0; i < topDatas.size(); i++) {
                PhotoTag data = topDatas.get(i);
                AddTopItemViewRunnable addItemViewRunnable = new AddTopItemViewRunnable(data, i);
                // With three top tags, they appear at 1, 2 and 3 s. The third one starts the
                // feeder thread.
                handler.postDelayed(addItemViewRunnable, (i + 1) * 1000);
                runnables.add(addItemViewRunnable);
            }
        }
    }

    /**
     * Clamps the position like the other layouts: top between 0 and height minus view height, and
     * left capped at width minus view width. Whenever pinsTag is set, the view is inserted at
     * index childCount − 2, including the pinned view itself, since onTagViewClick sets pinsTag
     * first.
     */
    private TagView addItem(PhotoTag data) {
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        TagView tagView = new TagView(getContext(), data);
        tagView.setVisibility(isShow ? VISIBLE : GONE);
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
        if (pinsTag != null) {
            addView(tagView, getChildCount() - 2, layoutParams);
        } else {
            addView(tagView, layoutParams);
        }
        return tagView;
    }

    public void startNonFixed() {
        // At most one feeder thread per attach, and only once there is data. mAddTagThread is
        // reset on detach, so later calls while attached only add data for the running loop.
        if (mAddTagThread == null && !datas.isEmpty()) {
            mAddTagThread = new AddTagThread();
            mAddTagRunning = true;
            mAddTagThread.start();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startShowItem();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The feeder's outer loop ends at its next check, after the current pass over datas.
        // Queued runnables and messages are then dropped.
        mAddTagRunning = false;
        mAddTagThread = null;
        handler.removeCallbacksAndMessages(null);
        addTagHandler.removeCallbacksAndMessages(null);
        removeAllViews();
    }

    /**
     * Also installs the touch listener, so the layout handles no touches until this is called.
     * Tags only get this layout as pins listener if a listener is set when they are created.
     */
    public void setImageOnLongClickListener(OnLongClickListener longClickListener) {
        this.onLongClickListener = longClickListener;
        setOnTouchListener(this);
    }

    /**
     * Copies the given list, clears views and restarts the top-tag schedule.
     */
    public void setTopDatas(ArrayList<PhotoTag> stockDatas) {
        removeAllViews();
        topDatas.clear();
        topDatas.addAll(stockDatas);
        startShowItem();
    }

    /**
     * Appends to datas. A running feeder picks up new entries because it rereads size on each
     * step.
     */
    public void addNormalDatas(ArrayList<PhotoTag> stockDatas) {
        datas.addAll(stockDatas);
        startNonFixed();
    }

    /**
     * The style index comes from topDatas, so a normal tag gets −1. The external listener is told
     * only when a tag becomes pinned, not when it is unpinned.
     */
    @Override
    public void onTagViewClick(PhotoTag data) {
        if (pinsTagView != null) {
            removeView(pinsTagView);
        }
        if (pinsTag != data) {
            pinsTag = data;
            pinsTagView = addItem(data);
            int index = topDatas.indexOf(pinsTag);
            pinsTagView.changePointImageByWeight(index);
            pinsTagView.changLabelBackground(index);
            pinsTagView.setPinsListener(this);
            if (onTagItemClickListener != null) {
                onTagItemClickListener.onTagViewClick(data);
            }
        } else {
            pinsTag = null;
        }
    }

    /**
     * Adds one normal tag with point weight 6. After the last index in datas, it calls
     * startNonFixed again 1 s later.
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
            if (onLongClickListener != null) {
                tagView.setPinsListener(CynoRexShow.this);
            }
            tagView.setVisibility(View.GONE);
            tagView.changePointImageByWeight(6);
            tagView.showAfterDissmiss();
            runnables.remove(this);
            if (position == datas.size() - 1) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startNonFixed();
                    }
                }, 1000l);
            }

        }
    }

    /**
     * Adds one top tag, styled by its position. The last top tag starts the normal-tag feeder.
     */
    class AddTopItemViewRunnable implements Runnable {
        private PhotoTag data;
        private int position;

        public AddTopItemViewRunnable(PhotoTag data, int position) {
            this.data = data;
            this.position = position;
        }

        public void run() {
            TagView tagView = addItem(data);
            if (onLongClickListener != null) {
                tagView.setPinsListener(CynoRexShow.this);
            }
            tagView.setVisibility(View.GONE);
            tagView.changePointImageByWeight(position);
            tagView.show();
            runnables.remove(this);
            if (position == topDatas.size() - 1) {
                startNonFixed();
            }
        }
    }

    /**
     * Sleeps 5 s, then passes over datas repeatedly. For each entry it waits 1 s, waits further in
     * 1 s steps while the window is hidden, and then posts the entry. With two top tags and three
     * normal ones, the feeder starts at 2 s and normal tags appear at about 8, 9 and 10 s. The
     * first is then posted again at about 11 s.
     */
    class AddTagThread extends Thread {
        @Override
        public void run() {
            try {
                Thread.sleep(5000);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
            // A replaced or detached thread fails this check and exits.
            while (mAddTagThread != null && mAddTagThread == this && mAddTagRunning) {
                for (int i = 0; i < datas.size(); i++) {
                    try {
                        PhotoTag data = datas.get(i);
                        Thread.sleep(1000);
                        while (!normalRunning) {
                            Thread.sleep(1000);
                        }
                        Message msg = addTagHandler.obtainMessage(0, data);
                        addTagHandler.sendMessage(msg);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Created on the constructing thread, so views are built there rather than on the feeder
     * thread. Every message adds a new view, so each pass adds another view per normal tag.
     */
    Handler addTagHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            PhotoTag data = (PhotoTag) msg.obj;
            TagView tagView = addItem(data);
            if (onLongClickListener != null) {
                tagView.setPinsListener(CynoRexShow.this);
            }
            tagView.setVisibility(View.GONE);
            // Normal tags all use weight 6, while top tags use their position.
            tagView.changePointImageByWeight(6);
            tagView.showAfterDissmiss();
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        // Hidden windows set it to false, which holds the feeder in its 1 s wait loop.
        normalRunning = visibility == VISIBLE;
        super.onWindowVisibilityChanged(visibility);
    }

    public TagViewClickListener getOnTagItemClickListener() {
        return onTagItemClickListener;
    }

    public void setOnTagItemClickListener(TagViewClickListener onTagItemClickListener) {
        this.onTagItemClickListener = onTagItemClickListener;
    }
}
