// Stand-in written for this app: replaces Android-PickerView's PickerOptions (com.bigkoo.pickerview), which no registry
// serves. What the builders collect for the picker views.
package com.bigkoo.pickerview.configure;

import android.content.Context;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import java.util.Calendar;

public class PickerOptions {
    public Context context;
    public OnOptionsSelectListener optionsSelectListener;
    public OnTimeSelectListener timeSelectListener;
    public String textSubmit = "确定", textCancel = "取消";
    public int colorSubmit = 0xFF057DFF, colorCancel = 0xFF057DFF;
    public int textSizeSubmitCancel = 17, textSizeContent = 18; // sp
    public boolean outSideCancelable = true;
    public int option1;
    public boolean[] type = {true, true, true, false, false, false}; // year, month, day, hours, minutes, seconds
    public String[] labels = {"", "", "", "", "", ""};
    public Calendar date, startDate, endDate;

    public PickerOptions(Context context) {
        this.context = context;
    }
}
