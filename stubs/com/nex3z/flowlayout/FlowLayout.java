// Stand-in written for this app: replaces nex3z's FlowLayout (com.nex3z.flowlayout), which no registry serves.
// Lays its children out left to right in rows, starting a new row when the next child does not fit; children's margins
// are kept.
package com.nex3z.flowlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class FlowLayout extends ViewGroup {
    private int usedWidth;

    public FlowLayout(Context context) {
        this(context, null);
    }

    /**
     * Here attrs reaches only the ViewGroup base, so the library's spacing attributes, such as
     * child and row spacing, have no effect; children are spaced only by their own margins.
     */
    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int mode = MeasureSpec.getMode(widthMeasureSpec), size = MeasureSpec.getSize(widthMeasureSpec);
        int avail = mode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE : size - getPaddingLeft() - getPaddingRight();
        for (int i = 0; i < getChildCount(); i++) {
            View c = getChildAt(i);
            if (c.getVisibility() != GONE) measureChildWithMargins(c, widthMeasureSpec, 0, heightMeasureSpec, 0);
        }
        int h = flow(avail, false) + getPaddingTop() + getPaddingBottom();
        int w = mode == MeasureSpec.EXACTLY ? size : usedWidth + getPaddingLeft() + getPaddingRight();
        if (mode == MeasureSpec.AT_MOST) w = Math.min(w, size);
        setMeasuredDimension(w, resolveSize(Math.max(h, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        flow(r - l - getPaddingLeft() - getPaddingRight(), true);
    }

    /** Walks the children in rows within width; lays them out when asked. Returns the rows' height. */
    private int flow(int width, boolean layout) {
        int x = 0, y = 0, rowHeight = 0;
        usedWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View c = getChildAt(i);
            if (c.getVisibility() == GONE) continue;
            MarginLayoutParams lp = (MarginLayoutParams) c.getLayoutParams();
            int cw = c.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int ch = c.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            if (x > 0 && x + cw > width) {
                y += rowHeight;
                x = 0;
                rowHeight = 0;
            }
            if (layout) {
                int left = getPaddingLeft() + x + lp.leftMargin, top = getPaddingTop() + y + lp.topMargin;
                c.layout(left, top, left + c.getMeasuredWidth(), top + c.getMeasuredHeight());
            }
            usedWidth = Math.max(usedWidth, x + cw);
            x += cw;
            rowHeight = Math.max(rowHeight, ch);
        }
        return y + rowHeight;
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new MarginLayoutParams(p);
    }
}
