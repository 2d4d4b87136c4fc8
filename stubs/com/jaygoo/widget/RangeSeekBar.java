// Stand-in written for this app: replaces Jay-Goo's RangeSeekBar (com.jaygoo.widget), which no registry serves.
// A horizontal bar with one thumb (mode single) or two thumbs (mode range, left <= right) between min and max, dragged
// by touch, reporting to an OnRangeChangedListener. Mode ("single" or "range"), min and max are read as plain
// attributes mode, min and max in the namespace "rangeseekbar" (xmlns:rsb="rangeseekbar" in the app's layouts; plain
// attributes need no declaration, and this stand-in has no resources of its own); unset: range mode over 0..100.
// The selected part is drawn in the theme's colorAccent.
package com.jaygoo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * A value maps linearly onto the track, which is inset by one thumb radius inside the padding; for
 * example, with min 0, max 100 and 200 px of track, 25 sits 50 px in. A touch-down takes the
 * nearer thumb (a tie goes to the right one unless both coincide and the touch is left of them)
 * and falls into the move step, so that thumb jumps to the touch. Left never passes right. Single
 * mode mirrors left into right and paints the accent from min up to the thumb. Max is kept at
 * least min + 1 so the mapping never divides by zero.
 */
public class RangeSeekBar extends View {
    private static final String NS = "rangeseekbar";
    private final boolean single;
    private final float min, max, radius, track;
    private float left, right;
    private boolean draggingLeft;
    private OnRangeChangedListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int accent = 0xFF3F51B5;

    public RangeSeekBar(Context context) {
        this(context, null);
    }

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        single = "single".equals(attrs == null ? null : attrs.getAttributeValue(NS, "mode"));
        min = number(attrs, "min", 0);
        max = Math.max(min + 1, number(attrs, "max", 100));
        left = min;
        right = max;
        float dp = getResources().getDisplayMetrics().density;
        radius = 12 * dp;
        track = 3 * dp;
        TypedValue v = new TypedValue();
        if (context.getTheme().resolveAttribute(android.R.attr.colorAccent, v, true)) accent = v.data;
    }

    private static float number(AttributeSet attrs, String name, float def) {
        String v = attrs == null ? null : attrs.getAttributeValue(NS, name);
        return v == null ? def : Float.parseFloat(v);
    }

    public void setOnRangeChangedListener(OnRangeChangedListener listener) {
        this.listener = listener;
    }

    public void setValue(float value) {
        setValue(value, single ? value : right);
    }

    public void setValue(float leftValue, float rightValue) {
        left = clamp(leftValue);
        right = single ? left : Math.max(left, clamp(rightValue));
        invalidate();
        if (listener != null) listener.onRangeChanged(this, left, right, false);
    }

    private float clamp(float v) {
        return Math.max(min, Math.min(max, v));
    }

    private float xOf(float value) {
        float start = getPaddingLeft() + radius, end = getWidth() - getPaddingRight() - radius;
        return start + (end - start) * (value - min) / (max - min);
    }

    private float valueAt(float x) {
        float start = getPaddingLeft() + radius, end = getWidth() - getPaddingRight() - radius;
        return clamp(min + (max - min) * (x - start) / Math.max(1, end - start));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int h = (int) (2 * radius) + 2 + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float x0 = xOf(min), x1 = xOf(max), l = xOf(left), r = xOf(right);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(track);
        paint.setColor(0xFFDDDDDD);
        canvas.drawLine(x0, cy, x1, cy, paint);
        paint.setColor(accent);
        canvas.drawLine(single ? x0 : l, cy, single ? l : r, cy, paint);
        drawThumb(canvas, l, cy);
        if (!single) drawThumb(canvas, r, cy);
    }

    private void drawThumb(Canvas canvas, float x, float cy) {
        paint.setColor(0x33000000);
        canvas.drawCircle(x, cy + 1, radius, paint);
        paint.setColor(0xFFFFFFFF);
        canvas.drawCircle(x, cy, radius - 1, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;
        float value = valueAt(event.getX());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                draggingLeft = single || Math.abs(value - left) < Math.abs(value - right)
                        || (left == right && value < left);
                if (listener != null) listener.onStartTrackingTouch(this, draggingLeft);
                // fall through: the thumb jumps to the touch
            case MotionEvent.ACTION_MOVE:
                if (draggingLeft) left = single ? value : Math.min(value, right);
                else right = Math.max(value, left);
                if (single) right = left;
                invalidate();
                if (listener != null) listener.onRangeChanged(this, left, right, true);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                if (listener != null) listener.onStopTrackingTouch(this, draggingLeft);
                return true;
        }
        return true;
    }
}
