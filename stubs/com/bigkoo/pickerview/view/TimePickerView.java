// Stand-in written for this app: replaces Android-PickerView's TimePickerView (com.bigkoo.pickerview), which no registry
// serves. A wheel with its label for each column asked for (year, month, day, hours, minutes, seconds), kept within the
// range dates (days follow the month's length); submit reports the chosen date.
package com.bigkoo.pickerview.view;

import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;
import com.bigkoo.pickerview.configure.PickerOptions;
import java.util.Calendar;

/**
 * Each change to a shown column goes through changed(), which, for any field but the day, sets the
 * day to 1 first, sets the field, then puts back the old day capped at the month's length; for
 * example, Jan 31 moved to February becomes Feb 28. clamp() and refresh() then rebuild every
 * wheel. A column is narrowed to the start or end date only while all the columns above it equal
 * that bound. Month wheels show 1 to 12 for Calendar's 0 to 11.
 */
public class TimePickerView extends BasePickerView {
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};
    private final NumberPicker[] columns = new NumberPicker[6];
    private final Calendar current, start, end;

    public TimePickerView(PickerOptions o) {
        super(o);
        current = o.date != null ? (Calendar) o.date.clone() : Calendar.getInstance();
        start = o.startDate != null ? o.startDate : Calendar.getInstance();
        if (o.startDate == null) start.set(1900, 0, 1, 0, 0, 0);
        end = o.endDate != null ? o.endDate : Calendar.getInstance();
        if (o.endDate == null) end.set(2100, 11, 31, 23, 59, 59);
        for (int i = 0; i < 6; i++) {
            if (!o.type[i]) continue;
            final int column = i;
            columns[i] = wheel(0, 0);
            columns[i].setOnValueChangedListener((picker, oldValue, newValue) -> changed(column, newValue));
            LinearLayout cell = new LinearLayout(o.context);
            cell.setGravity(Gravity.CENTER);
            cell.addView(columns[i]);
            TextView label = new TextView(o.context);
            label.setText(o.labels[i]);
            label.setTextSize(o.textSizeContent);
            cell.addView(label);
            wheels.addView(cell, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        clamp();
        refresh();
    }

    private void changed(int column, int value) {
        int field = FIELDS[column];
        if (field == Calendar.MONTH) value--;
        if (field == Calendar.DAY_OF_MONTH) {
            current.set(field, value);
        } else {
            int day = current.get(Calendar.DAY_OF_MONTH);
            current.set(Calendar.DAY_OF_MONTH, 1);
            current.set(field, value);
            current.set(Calendar.DAY_OF_MONTH, Math.min(day, current.getActualMaximum(Calendar.DAY_OF_MONTH)));
        }
        clamp();
        refresh();
    }

    private void clamp() {
        if (current.before(start)) current.setTimeInMillis(start.getTimeInMillis());
        if (current.after(end)) current.setTimeInMillis(end.getTimeInMillis());
    }

    /** Sets each wheel's range (narrowed at the range dates) and value from the current date. */
    private void refresh() {
        boolean atStart = true, atEnd = true;
        for (int i = 0; i < 6; i++) {
            int field = FIELDS[i], shift = field == Calendar.MONTH ? 1 : 0;
            NumberPicker w = columns[i];
            if (w != null) {
                w.setMinValue((atStart ? start.get(field) : current.getActualMinimum(field)) + shift);
                w.setMaxValue((atEnd ? end.get(field) : current.getActualMaximum(field)) + shift);
                w.setValue(current.get(field) + shift);
                w.setWrapSelectorWheel(false);
            }
            atStart &= current.get(field) == start.get(field);
            atEnd &= current.get(field) == end.get(field);
        }
    }

    @Override
    protected void returnData(View v) {
        if (mPickerOptions.timeSelectListener != null) mPickerOptions.timeSelectListener.onTimeSelect(current.getTime(), v);
    }
}
