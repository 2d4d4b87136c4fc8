// Stand-in written for this app: replaces Android-PickerView's OnOptionsSelectListener (com.bigkoo.pickerview), which no
// registry serves. Gets the chosen index of each column (one column here: options2 and options3 are 0).
package com.bigkoo.pickerview.listener;

import android.view.View;

public interface OnOptionsSelectListener {
    void onOptionsSelect(int options1, int options2, int options3, View v);
}
