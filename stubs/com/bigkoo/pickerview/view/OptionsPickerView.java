// Stand-in written for this app: replaces Android-PickerView's OptionsPickerView (com.bigkoo.pickerview), which no
// registry serves. One wheel of choices (each shown by its toString()); submit reports the chosen index.
package com.bigkoo.pickerview.view;

import android.view.View;
import android.widget.NumberPicker;
import com.bigkoo.pickerview.configure.PickerOptions;
import java.util.List;

public class OptionsPickerView<T> extends BasePickerView {
    private final NumberPicker wheel;

    public OptionsPickerView(PickerOptions options) {
        super(options);
        wheel = wheel(0, 0);
        wheels.addView(wheel);
    }

    public void setPicker(List<T> items) {
        String[] shown = new String[Math.max(1, items.size())];
        shown[0] = "";
        for (int i = 0; i < items.size(); i++) shown[i] = String.valueOf(items.get(i));
        wheel.setDisplayedValues(null);
        wheel.setMaxValue(shown.length - 1);
        wheel.setDisplayedValues(shown);
        wheel.setWrapSelectorWheel(false);
        wheel.setValue(Math.max(0, Math.min(shown.length - 1, mPickerOptions.option1)));
    }

    @Override
    protected void returnData(View v) {
        if (mPickerOptions.optionsSelectListener != null)
            mPickerOptions.optionsSelectListener.onOptionsSelect(wheel.getValue(), 0, 0, v);
    }
}
