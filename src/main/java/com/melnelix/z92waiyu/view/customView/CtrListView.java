/*
 * Makes a list snap back or forward so that a row lines up with the top after the user lifts a
 * finger. onTouchEvent tracks the gesture. On ACTION_UP it derives an offset, yidong, from the
 * first visible child's bottom edge. A background thread polls every 100 ms. When no drag is in
 * progress, it reads yidong, clears it and posts a smooth scroll through the Handler given to
 * setHandler. The scroll goes to the first visible row or to the next one, and the listener is
 * told the target index. Recording mode swallows touches, and detaching stops the thread loop and
 * drops the Handler and listener.
 */
package com.melnelix.z92waiyu.view.customView;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.melnelix.z92waiyu.R;

public class CtrListView extends ListView {

    /**
     * Pending snap offset in pixels. Positive means snap to the first visible row, negative means
     * snap to the next row, and 0 means nothing is pending.
     */
    private int yidong = 0;
    /**
     * Keeps the polling loop running. onDetachedFromWindow clears it, and the thread then ends
     * within about one 100 ms sleep.
     */
    private boolean isThreadStart = true;
    private Handler handler;
    private Context context;
    private onReboundFinishedListener finishedListener;

    private boolean isUserScroll = false;//用户正在触摸滑动时为 true，此时不回弹
    private float downY;
    private float upY;
    private boolean isRecord;//录音时为 true，不让用户滑动

    public CtrListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // The polling thread starts here. Until setHandler is called, or once detach has cleared
        // the handler, scroll() posts nothing.
        thread.start();
    }

    /**
     * Polls every 100 ms. An interrupt is only printed and the loop carries on, so only
     * isThreadStart ends it.
     */
    private Thread thread = new Thread() {
        @Override
        public void run() {
            while (isThreadStart){
                if (!isUserScroll) { //用户未触摸时执行回弹
                    scroll();
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * yidong is cleared here before the snap is posted, so each pending offset is posted once.
     */
    private void scroll() {
        // Both fields are read once into locals, so the check and the post use the same values
        // even if detach clears the handler in between.
        Handler h = handler;
        int offset = yidong;
        if (offset != 0 && h != null) {
            yidong = 0;
            // The listener is called inside the posted runnable, right after the smooth scroll
            // starts. It receives the index that was scrolled to.
            if (offset > 0) {
                h.post(() -> {
                    smoothScrollToPositionFromTop(getFirstVisiblePosition(), 0, 100);
                    if (finishedListener != null) {
                        finishedListener.onReboundFinish(getFirstVisiblePosition());
                    }
                });
            } else {
                h.post(() -> {
                    smoothScrollToPositionFromTop(getFirstVisiblePosition() + 1,0,100);
                    if (finishedListener != null) {
                        finishedListener.onReboundFinish(getFirstVisiblePosition()+1);
                    }
                });
            }
        }
    }

    //按偏移量 yidong 重新布局所有子 View
    public void offsetChildrenTopAndBottom() {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            child.layout(child.getLeft(), child.getTop() + yidong, child.getRight(), child.getBottom() + yidong);
        }
        invalidate();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The loop ends on its next check. Clearing the handler and listener means any pending
        // offset is not posted or reported after detach.
        isThreadStart = false;
        handler = null;
        context = null;
        finishedListener = null;
        thread = null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning true without calling super consumes the touch, so the list does not scroll
        // while recording.
        if (isRecord) {//录音时不能滑动
            return true;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                isUserScroll = true;
                if (finishedListener != null) {
                    finishedListener.onActionDown();
                }
              break;

            case MotionEvent.ACTION_MOVE:
                if (isRecord) {//录音时不能滑动
                    return true;
                }
                isUserScroll = true;
                if (finishedListener != null) {
                    // A move within 20 px of the down point counts as not moving. For example, a
                    // 15 px drag reports false.
                    if (Math.abs(ev.getY() - downY) < 20) {
                        finishedListener.onActionMove(false);
                    }else {
                        finishedListener.onActionMove(true);
                    }
                }
              break;

            case MotionEvent.ACTION_UP:
                // Worked example with a first-child height of 100. A bottom of 70 gives 70 >= 50,
                // so yidong = 30 and the list snaps to the first visible row. A bottom of 30 gives
                // yidong = -15 and it snaps to the next row. With no child, isUserScroll stays
                // true and no snap happens.
                View view = getChildAt(0);
                if (view != null) {
                    isUserScroll = false;
                    upY =ev.getY();
                    int height = view.getHeight();
                    int bottom = view.getBottom();
                    if (bottom >= height / 2) {
                        yidong = height - bottom;
                    } else if (bottom < height / 2) {
                        yidong = -bottom /2;
                    }
                    if (finishedListener != null) {//是否有移动
                        // This is an exact float comparison, so any pixel change in Y counts as a
                        // move.
                        if (downY == upY) {
                            finishedListener.onActionUp(false);
                        }else {
                            finishedListener.onActionUp(true);
                        }
                    }
                }
              break;
        }

        return super.onTouchEvent(ev);
    }

    /**
     * Measures the data_xrecycleview layout without size limits and compares the last gesture's
     * drag distance with half its height. Example: a height of 120 with a drag of 80 keeps the
     * first visible row, while a drag of 20, or any upward drag, selects the next row. setHandler
     * must have been called first.
     */
    public void scrollListView() {
        View inflate = View.inflate(context, R.layout.data_xrecycleview, null);
        inflate.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int measuredHeight = inflate.getMeasuredHeight();
        int dis = (int) (upY - downY);

        if (dis >= measuredHeight / 2) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    int index = getFirstVisiblePosition();
                    setSelection(index);
                }
            });
        } else if (dis < measuredHeight / 2) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    int index = getFirstVisiblePosition();
                    setSelection(index+1);
                }
            });
        }
    }

    public boolean isRecord() {
        return isRecord;
    }

    /**
     * The posted runnables call ListView methods, so this handler is expected to run on the thread
     * that owns the view.
     */
    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void setOnReboundFinishedListener(onReboundFinishedListener finishedListener){
        this.finishedListener = finishedListener;
    }

    public void setRecord(boolean record) {
        isRecord = record;
    }

    public interface onReboundFinishedListener{
        void onReboundFinish(int index);//移动距离不为0时
        void onActionMove(boolean isMove);//滑动
        void onActionUp(boolean isMove);//手指抬起Y坐标是否变化
        void onActionDown();//手指按下
    }
}
