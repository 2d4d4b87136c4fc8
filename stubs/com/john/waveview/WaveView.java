// Stand-in written for this app: replaces john's WaveView (com.john.waveview), which no registry serves. Fills the
// view from the bottom up to the progress (0..100) with two moving waves, a light one behind a stronger one.
package com.john.waveview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class WaveView extends View {
    private final Paint front = new Paint(Paint.ANTI_ALIAS_FLAG), back = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private int progress;
    private float phase;

    public WaveView(Context context) {
        this(context, null);
    }

    /**
     * The colours are fixed and attrs goes only to View, so no wave attribute set in a layout
     * takes effect here, unlike the library's view, which styles its waves from such attributes.
     */
    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        front.setColor(0xCCFF5C7C);
        back.setColor(0x66FF5C7C);
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth(), h = getHeight();
        if (w == 0 || h == 0 || progress == 0) return;
        float level = h * (1 - progress / 100f), amp = progress == 100 ? 0 : h * 0.04f;
        drawWave(canvas, w, h, level, amp, phase + (float) Math.PI, back);
        drawWave(canvas, w, h, level, amp, phase, front);
        phase = (phase + 0.12f) % (float) (2 * Math.PI);
        if (amp > 0) postInvalidateDelayed(30);
    }

    private void drawWave(Canvas canvas, int w, int h, float level, float amp, float shift, Paint paint) {
        path.reset();
        path.moveTo(0, h);
        for (int x = 0; ; x = Math.min(w, x + 4)) {
            path.lineTo(x, level + amp * (float) Math.sin(2 * Math.PI * x / w + shift));
            if (x == w) break;
        }
        path.lineTo(w, h);
        path.close();
        canvas.drawPath(path, paint);
    }
}
