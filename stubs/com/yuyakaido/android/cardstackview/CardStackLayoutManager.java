// Stand-in written for this app: replaces CardStackView's CardStackLayoutManager (com.yuyakaido.android.cardstackview),
// which no registry serves. Lays the adapter's cards out as a deck: the top card (topPosition) in front, the next two
// behind it, smaller and lower. The top card follows a drag; let go past a quarter of the width it leaves to that
// side if the app's CardDisappearCensor allows it, else it springs back. swipe() sends it out with the
// SwipeAnimationSetting. A swipe moves topPosition to the next card, then tells the listener. After a data set change
// (notifyDataSetChanged) the deck goes on from the same top card where the data (of a BaseQuickAdapter) still holds it,
// else from the first card, as after a new adapter.
package com.yuyakaido.android.cardstackview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import com.chad.library.adapter.base.BaseQuickAdapter;
import java.util.List;

public class CardStackLayoutManager extends RecyclerView.LayoutManager {
    private static final int VISIBLE = 3;
    private final CardStackListener listener;
    private CardDisappearCensor censor;
    private SwipeAnimationSetting setting = new SwipeAnimationSetting.Builder().build();
    private int topPosition, lastAppeared = -1;
    private float dx, dy;
    private boolean animating;
    private RecyclerView.Adapter adapter;
    private Object topItem;

    public CardStackLayoutManager(Context context, CardStackListener listener) {
        this.listener = listener;
    }

    public void setCensor(CardDisappearCensor censor) {
        this.censor = censor;
    }

    public void setSwipeAnimationSetting(SwipeAnimationSetting setting) {
        this.setting = setting;
    }

    public int getTopPosition() {
        return topPosition;
    }

    public void setTopPosition(int topPosition) {
        this.topPosition = topPosition;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    private List<?> data() {
        return adapter instanceof BaseQuickAdapter ? ((BaseQuickAdapter<?, ?>) adapter).getData() : null;
    }

    /** Keeps the top card's item, to find it again after a data set change. */
    private void remember() {
        List<?> data = data();
        topItem = data != null && topPosition < data.size() ? data.get(topPosition) : null;
    }

    @Override
    public void onItemsChanged(RecyclerView recyclerView) {
        List<?> data = data();
        int at = -1;
        for (int i = 0; data != null && i < data.size(); i++) if (data.get(i) == topItem) at = i;
        topPosition = Math.max(0, at);
        lastAppeared = at < 0 ? -1 : at;
        dx = dy = 0;
    }

    @Override
    public void onAdapterChanged(RecyclerView.Adapter oldAdapter, RecyclerView.Adapter newAdapter) {
        adapter = newAdapter;
        topItem = null;
        onItemsChanged(null);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        int count = state.getItemCount();
        topPosition = Math.min(topPosition, count);
        int l = getPaddingLeft(), t = getPaddingTop(), r = getWidth() - getPaddingRight(), b = getHeight() - getPaddingBottom();
        for (int i = Math.min(count, topPosition + VISIBLE) - 1; i >= topPosition; i--) {
            View v = recycler.getViewForPosition(i);
            addView(v);
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) v.getLayoutParams();
            int w = Math.max(0, r - l - lp.leftMargin - lp.rightMargin), h = Math.max(0, b - t - lp.topMargin - lp.bottomMargin);
            v.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
            layoutDecorated(v, l + lp.leftMargin, t + lp.topMargin, l + lp.leftMargin + w, t + lp.topMargin + h);
        }
        place();
        remember();
        if (topPosition < count && topPosition != lastAppeared) {
            lastAppeared = topPosition;
            listener.onCardAppeared(findViewByPosition(topPosition), topPosition);
        }
    }

    /** Moves the top card by the drag and stacks the others behind it, drawing them forward as it goes. */
    private void place() {
        float gap = 10 * density(), shift = ratio();
        for (int i = 0; i < getChildCount(); i++) {
            View v = getChildAt(i);
            int depth = getPosition(v) - topPosition;
            float d = depth == 0 ? 0 : depth - shift;
            v.setTranslationX(depth == 0 ? dx : 0);
            v.setTranslationY(depth == 0 ? dy : d * gap);
            v.setRotation(depth == 0 && getWidth() > 0 ? 20 * dx / getWidth() : 0);
            v.setScaleX(1 - 0.05f * d);
            v.setScaleY(1 - 0.05f * d);
        }
    }

    private float density() {
        return getChildCount() == 0 ? 1 : getChildAt(0).getResources().getDisplayMetrics().density;
    }

    /** How far the top card is on its way to a swipe: 0..1. */
    private float ratio() {
        return getWidth() == 0 ? 0 : Math.min(1, Math.abs(dx) / (getWidth() / 4f));
    }

    boolean canDrag() {
        return !animating && topPosition < getItemCount();
    }

    void drag(float byX, float byY) {
        dx += byX;
        dy += byY;
        place();
        listener.onCardDragging(dx > 0 ? Direction.Right : Direction.Left, ratio());
    }

    void release() {
        if (ratio() >= 1 && (censor == null || censor.canDisappear()))
            swipeOut(dx > 0 ? Direction.Right : Direction.Left, 250, new DecelerateInterpolator());
        else
            animate(0, 250, new DecelerateInterpolator(), () -> listener.onCardCanceled());
    }

    /** Sends the top card out as the SwipeAnimationSetting says. */
    void swipe() {
        if (canDrag()) swipeOut(setting.direction, setting.duration, setting.interpolator);
    }

    private void swipeOut(final Direction direction, int duration, Interpolator interpolator) {
        animate((direction == Direction.Right ? 1.5f : -1.5f) * getWidth(), duration, interpolator, () -> {
            listener.onCardDisappeared(findViewByPosition(topPosition), topPosition);
            topPosition++;
            remember();
            dx = dy = 0;
            requestLayout();
            listener.onCardSwiped(direction);
        });
    }

    /** Animates the top card to x (and back to y 0), then runs end. */
    private void animate(final float x, int duration, Interpolator interpolator, final Runnable end) {
        animating = true;
        final float x0 = dx, y0 = dy;
        ValueAnimator a = ValueAnimator.ofFloat(0, 1);
        a.setDuration(duration);
        a.setInterpolator(interpolator);
        a.addUpdateListener(anim -> {
            float f = (Float) anim.getAnimatedValue();
            dx = x0 + (x - x0) * f;
            dy = y0 * (1 - f);
            place();
        });
        a.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animating = false;
                end.run();
            }
        });
        a.start();
    }
}
