// Stand-in written for this app: replaces SlidingMenu's SlidingMenu (com.jeremyfeinstein.slidingmenu.lib), which no
// registry serves. A view that takes over the activity's content and keeps a left menu and a right (secondary) menu
// behind it; opening a menu slides the content aside, leaving the behind offset of it in view. Menus open and close
// only by calls (touch mode NONE); a tap on the slid content closes the open menu.
package com.jeremyfeinstein.slidingmenu.lib;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
    public static final int LEFT_RIGHT = 2;
    public static final int TOUCHMODE_NONE = 2;
    public static final int SLIDING_CONTENT = 1;

    private int mode = LEFT_RIGHT, touchModeAbove = TOUCHMODE_NONE, behindOffset;
    private float fadeDegree;
    private final FrameLayout left, right, above;
    /** -1 left menu open, 1 right menu open, 0 closed (the target while animating). */
    private int open;
    private float fraction; // content offset in menu widths: -1 (right open) .. 1 (left open)
    private ValueAnimator animator;

    public SlidingMenu(Context context) {
        super(context);
        left = new FrameLayout(context);
        right = new FrameLayout(context);
        above = new FrameLayout(context) {
            @Override
            public boolean onInterceptTouchEvent(MotionEvent ev) {
                if (open == 0 && fraction == 0) return false;
                if (ev.getAction() == MotionEvent.ACTION_UP) closeMenu();
                return true;
            }

            @Override
            public boolean onTouchEvent(MotionEvent ev) {
                return onInterceptTouchEvent(ev);
            }
        };
        addView(left);
        addView(right);
        addView(above);
        apply();
    }

    public int getMode() { return mode; }
    public void setMode(int mode) { this.mode = mode; }
    public int getTouchModeAbove() { return touchModeAbove; }
    public void setTouchModeAbove(int touchModeAbove) { this.touchModeAbove = touchModeAbove; }

    public void setBehindOffsetRes(int resId) {
        behindOffset = getResources().getDimensionPixelSize(resId);
        requestLayout();
    }

    public void setFadeDegree(float degree) {
        fadeDegree = degree;
    }

    public void setMenu(View view) {
        left.removeAllViews();
        left.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setSecondaryMenu(View view) {
        right.removeAllViews();
        right.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Moves the activity's content into this view and puts this view in its place (SLIDING_CONTENT). */
    public void attachToActivity(Activity activity, int slideStyle) {
        if (getParent() != null) return;
        TypedArray a = activity.getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowBackground});
        above.setBackgroundResource(a.getResourceId(0, 0)); // the content stays opaque over the menus
        a.recycle();
        ViewGroup content = activity.findViewById(android.R.id.content);
        while (content.getChildCount() > 0) {
            View child = content.getChildAt(0);
            content.removeViewAt(0);
            above.addView(child);
        }
        content.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec), h = MeasureSpec.getSize(heightMeasureSpec);
        int menuW = MeasureSpec.makeMeasureSpec(Math.max(0, w - behindOffset), MeasureSpec.EXACTLY);
        int hs = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY);
        left.measure(menuW, hs);
        right.measure(menuW, hs);
        above.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), hs);
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int w = r - l, h = b - t;
        left.layout(0, 0, left.getMeasuredWidth(), h);
        right.layout(w - right.getMeasuredWidth(), 0, w, h);
        above.layout(0, 0, w, h);
        apply();
    }

    public void showMenu() {
        slideTo(-1);
    }

    public void showSecondaryMenu() {
        slideTo(1);
    }

    /** Closes the open menu; returns whether a menu was open (or opening). */
    public boolean closeMenu() {
        boolean wasOpen = open != 0;
        slideTo(0);
        return wasOpen;
    }

    private void slideTo(int target) {
        open = target;
        if (animator != null) animator.cancel();
        animator = ValueAnimator.ofFloat(fraction, -target);
        animator.setDuration(250);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator a) {
                fraction = (Float) a.getAnimatedValue();
                apply();
            }
        });
        animator.start();
    }

    /** Places the content and shows the menu it uncovers, fading that menu in as it opens. */
    private void apply() {
        int menuW = Math.max(0, getWidth() - behindOffset);
        above.setTranslationX(fraction * menuW);
        left.setVisibility(fraction > 0 ? VISIBLE : INVISIBLE);
        right.setVisibility(fraction < 0 ? VISIBLE : INVISIBLE);
        float shown = Math.abs(fraction);
        (fraction > 0 ? left : right).setAlpha(1 - fadeDegree * (1 - shown));
    }
}
