// Stand-in written for this app: replaces Jay-Goo RangeSeekBar's OnRangeChangedListener (com.jaygoo.widget), which no
// registry serves.
package com.jaygoo.widget;

public interface OnRangeChangedListener {
    /** The values changed: by a drag (isFromUser) or by setValue. A single-thumb bar reports its value as both. */
    void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser);

    void onStartTrackingTouch(RangeSeekBar view, boolean isLeft);

    void onStopTrackingTouch(RangeSeekBar view, boolean isLeft);
}
