// Stand-in written for this app: replaces Android-PickerView's OptionsPickerBuilder (com.bigkoo.pickerview), which no
// registry serves. Builds a one-column OptionsPickerView.
package com.bigkoo.pickerview.builder;

import android.content.Context;
import com.bigkoo.pickerview.configure.PickerOptions;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;

public class OptionsPickerBuilder {
    private final PickerOptions o;

    public OptionsPickerBuilder(Context context, OnOptionsSelectListener listener) {
        o = new PickerOptions(context);
        o.optionsSelectListener = listener;
    }

    public OptionsPickerBuilder setSubmitText(String text) { o.textSubmit = text; return this; }
    public OptionsPickerBuilder setCancelText(String text) { o.textCancel = text; return this; }
    /** Text size (sp) of the submit and cancel buttons. */
    public OptionsPickerBuilder setSubCalSize(int size) { o.textSizeSubmitCancel = size; return this; }
    public OptionsPickerBuilder setSubmitColor(int color) { o.colorSubmit = color; return this; }
    public OptionsPickerBuilder setCancelColor(int color) { o.colorCancel = color; return this; }
    /** Text size (sp) of the choices. */
    public OptionsPickerBuilder setContentTextSize(int size) { o.textSizeContent = size; return this; }
    /** The choice selected when the picker opens. */
    public OptionsPickerBuilder setSelectOptions(int option1) { o.option1 = option1; return this; }
    public OptionsPickerBuilder setOutSideCancelable(boolean cancelable) { o.outSideCancelable = cancelable; return this; }

    public <T> OptionsPickerView<T> build() {
        return new OptionsPickerView<>(o);
    }
}
