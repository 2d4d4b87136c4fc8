// Stand-in written for this app: replaces CardStackView's CardStackView (com.yuyakaido.android.cardstackview), which no
// registry serves. A RecyclerView for a CardStackLayoutManager: passes drags of the top card to it (taps still reach
// the cards) and swipes the top card out on swipe().
package com.yuyakaido.android.cardstackview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class CardStackView extends RecyclerView {
    private final int slop;
    private float downX, downY, lastX, lastY;
    private boolean dragging;

    public CardStackView(Context context) {
        this(context, null);
    }

    public CardStackView(Context context, AttributeSet attrs) {
        super(context, attrs);
        slop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** Swipes the top card out with the manager's SwipeAnimationSetting. */
    public void swipe() {
        if (getLayoutManager() instanceof CardStackLayoutManager) ((CardStackLayoutManager) getLayoutManager()).swipe();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        return track(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        track(e);
        return true;
    }

    private boolean track(MotionEvent e) {
        if (!(getLayoutManager() instanceof CardStackLayoutManager)) return false;
        CardStackLayoutManager m = (CardStackLayoutManager) getLayoutManager();
        float x = e.getRawX(), y = e.getRawY();
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = x;
                downY = lastY = y;
                dragging = false;
                if (m.canDrag()) getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && m.canDrag() && Math.hypot(x - downX, y - downY) > slop) dragging = true;
                if (dragging) m.drag(x - lastX, y - lastY);
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) m.release();
                dragging = false;
                break;
        }
        return dragging;
    }
}
