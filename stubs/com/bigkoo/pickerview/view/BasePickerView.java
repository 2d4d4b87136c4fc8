// Stand-in written for this app: replaces Android-PickerView's BasePickerView (com.bigkoo.pickerview), which no registry
// serves. Builds the picker's views in code: rootView (a dimmed full-screen layer) holding contentContainer (at the
// bottom: a bar with the cancel and submit buttons, then the wheels). show() adds rootView to the activity's content and
// slides the container in with inAnim; submit hands the choice to the listener, and both buttons dismiss.
// The app reads rootView, contentContainer and inAnim by reflection and finds the buttons by its own ids btnSubmit and
// btnCancel, so those field names and ids (looked up by name in the app's res) are kept.
package com.bigkoo.pickerview.view;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;
import com.bigkoo.pickerview.configure.PickerOptions;

public abstract class BasePickerView implements View.OnClickListener {
    protected final PickerOptions mPickerOptions;
    private final ViewGroup rootView;
    private final ViewGroup contentContainer;
    private final Animation inAnim, outAnim;
    /** The row the subclass puts its wheels in. */
    protected final LinearLayout wheels;
    private boolean dismissing;

    protected BasePickerView(PickerOptions options) {
        mPickerOptions = options;
        Context c = options.context;
        int pad = dp(c, 15);
        rootView = new FrameLayout(c);
        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        rootView.setBackgroundColor(0x60000000);
        rootView.setOnClickListener(v -> { if (mPickerOptions.outSideCancelable) dismiss(); });
        LinearLayout container = new LinearLayout(c);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setBackgroundColor(Color.WHITE);
        container.setClickable(true);
        contentContainer = container;
        rootView.addView(container, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        LinearLayout bar = new LinearLayout(c);
        bar.setBackgroundColor(0xFFF5F5F5);
        bar.addView(button(c, "btnCancel", "cancel", options.textCancel, options.colorCancel, pad));
        bar.addView(new View(c), new LinearLayout.LayoutParams(0, 1, 1));
        bar.addView(button(c, "btnSubmit", "submit", options.textSubmit, options.colorSubmit, pad));
        container.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(c, 44)));
        wheels = new LinearLayout(c);
        wheels.setGravity(Gravity.CENTER);
        wheels.setPadding(pad, 0, pad, 0);
        container.addView(wheels, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        inAnim = slide(1, 0);
        outAnim = slide(0, 1);
    }

    private TextView button(Context c, String idName, String tag, String text, int color, int pad) {
        TextView b = new TextView(c);
        b.setId(c.getResources().getIdentifier(idName, "id", c.getPackageName()));
        b.setTag(tag);
        b.setText(text);
        b.setTextColor(color);
        b.setTextSize(mPickerOptions.textSizeSubmitCancel);
        b.setGravity(Gravity.CENTER);
        b.setPadding(pad, 0, pad, 0);
        b.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        b.setOnClickListener(this);
        return b;
    }

    private static Animation slide(float from, float to) {
        Animation a = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, from, Animation.RELATIVE_TO_SELF, to);
        a.setDuration(250);
        return a;
    }

    static int dp(Context c, float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, c.getResources().getDisplayMetrics());
    }

    /** A wheel for the choices min..max, in the content text size; no wrapping around. */
    protected NumberPicker wheel(int min, int max) {
        NumberPicker w = new NumberPicker(mPickerOptions.context);
        w.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        if (Build.VERSION.SDK_INT >= 29)
            w.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, mPickerOptions.textSizeContent,
                    mPickerOptions.context.getResources().getDisplayMetrics()));
        w.setMinValue(min);
        w.setMaxValue(max);
        w.setWrapSelectorWheel(false);
        return w;
    }

    /** Shows the picker over the activity's content. */
    public void show() {
        if (rootView.getParent() != null) return;
        Context c = mPickerOptions.context;
        while (!(c instanceof Activity)) c = ((ContextWrapper) c).getBaseContext();
        ((ViewGroup) ((Activity) c).findViewById(android.R.id.content)).addView(rootView);
        contentContainer.startAnimation(inAnim);
    }

    public void dismiss() {
        final ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent == null || dismissing) return;
        dismissing = true;
        contentContainer.startAnimation(outAnim);
        rootView.postDelayed(() -> {
            parent.removeView(rootView);
            dismissing = false;
        }, outAnim.getDuration());
    }

    /** Submit hands the choice to the listener; submit and cancel then dismiss. */
    @Override
    public void onClick(View v) {
        if ("submit".equals(v.getTag())) returnData(v);
        dismiss();
    }

    protected abstract void returnData(View v);
}
