// Stand-in written for this app: replaces Android-PickerView's OnTimeSelectListener (com.bigkoo.pickerview), which no
// registry serves. Gets the chosen date.
package com.bigkoo.pickerview.listener;

import android.view.View;
import java.util.Date;

public interface OnTimeSelectListener {
    void onTimeSelect(Date date, View v);
}
