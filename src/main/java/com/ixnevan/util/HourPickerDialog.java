/*
 * Wraps one NumberPicker in an AlertDialog, and the picker's value is the hour itself. The
 * positive button reads that value and passes it on; the negative one just cancels.
 */
package com.ixnevan.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.NumberPicker;

/**
 * 只選整點（0～23 時）的時間對話框，按「確定」後把選到的小時交給 OnHourSetListener。
 */
public class HourPickerDialog extends AlertDialog {

    public interface OnHourSetListener {
        void onHourSet(int hourOfDay);
    }

    private final NumberPicker hourPicker;

    public HourPickerDialog(Context context, final OnHourSetListener listener, String title, int initialHour) {
        super(context);
        setTitle(title);

        hourPicker = new NumberPicker(context);
        String[] labels = new String[24];
        for (int h = 0; h < 24; h++) {
            // labels[h] is what value h displays; hours under 10 get a leading zero, e.g. 7 gives
            // "07:00" and 15 gives "15:00".
            labels[h] = (h < 10 ? "0" : "") + h + ":00";
        }
        hourPicker.setMinValue(0);
        hourPicker.setMaxValue(23);
        hourPicker.setDisplayedValues(labels);
        hourPicker.setWrapSelectorWheel(true);
        // Blocks focus on the picker's inner text field, so the hour is chosen by scrolling and
        // cannot be typed.
        hourPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        // Clamps the start hour into 0–23, e.g. -2 opens at 0 and 30 opens at 23.
        hourPicker.setValue(Math.max(0, Math.min(23, initialHour)));
        setView(hourPicker);

        setButton(BUTTON_POSITIVE, "確定", new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A null listener is allowed; the dialog then closes without reporting.
                if (listener != null) {
                    listener.onHourSet(hourPicker.getValue());
                }
            }
        });
        setButton(BUTTON_NEGATIVE, "取消", new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
    }
}
