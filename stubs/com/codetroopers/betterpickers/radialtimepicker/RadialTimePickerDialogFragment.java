// Stand-in for the Better Pickers radial time picker: a dialog with an hours picker (0-23) and a
// minutes picker (0-59), built in code. Done hands the chosen time to the listener; Cancel closes.
// Unless 24-hour format is forced, hours are labelled "12 AM".."11 PM" when the system uses a
// 12-hour clock; the value picked is still 0-23.
package com.codetroopers.betterpickers.radialtimepicker;

import android.content.Context;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import java.util.Locale;

/**
 * Picks the time with two NumberPickers where the library shows a round clock face, while keeping
 * the library's chained setters and OnTimeSetListener; here the listener is called only from Done,
 * and Cancel just dismisses.
 */
public class RadialTimePickerDialogFragment extends DialogFragment {

    public interface OnTimeSetListener {
        void onTimeSet(RadialTimePickerDialogFragment dialog, int hourOfDay, int minute);
    }

    private OnTimeSetListener listener;
    private int startHour;
    private int startMinute;
    private boolean forced24h;
    private String doneText = "Done";
    private String cancelText = "Cancel";
    private String titleText;

    public RadialTimePickerDialogFragment() {
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Material_Dialog);
    }

    public RadialTimePickerDialogFragment setOnTimeSetListener(OnTimeSetListener listener) {
        this.listener = listener;
        return this;
    }

    public RadialTimePickerDialogFragment setStartTime(int hour, int minute) {
        this.startHour = hour;
        this.startMinute = minute;
        return this;
    }

    public RadialTimePickerDialogFragment setForced24hFormat() {
        this.forced24h = true;
        return this;
    }

    public RadialTimePickerDialogFragment setDoneText(String doneText) {
        this.doneText = doneText;
        return this;
    }

    public RadialTimePickerDialogFragment setTitleText(String titleText) {
        this.titleText = titleText;
        return this;
    }

    public RadialTimePickerDialogFragment setCancelText(String cancelText) {
        this.cancelText = cancelText;
        return this;
    }

    public RadialTimePickerDialogFragment setThemeLight() {
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Material_Light_Dialog);
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        int padding = Math.round(16 * context.getResources().getDisplayMetrics().density);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);

        if (titleText != null) {
            TextView title = new TextView(context);
            title.setText(titleText);
            title.setTextSize(20);
            title.setGravity(Gravity.CENTER);
            root.addView(title);
        }

        NumberPicker hourPicker = new NumberPicker(context);
        hourPicker.setMinValue(0);
        hourPicker.setMaxValue(23);
        if (!forced24h && !DateFormat.is24HourFormat(context)) {
            hourPicker.setDisplayedValues(twelveHourLabels());
        }
        hourPicker.setValue(startHour);

        NumberPicker minutePicker = new NumberPicker(context);
        minutePicker.setMinValue(0);
        minutePicker.setMaxValue(59);
        minutePicker.setFormatter(value -> String.format(Locale.US, "%02d", value));
        minutePicker.setValue(startMinute);

        TextView separator = new TextView(context);
        separator.setText(":");
        separator.setPadding(padding, 0, padding, 0);

        LinearLayout pickers = new LinearLayout(context);
        pickers.setGravity(Gravity.CENTER);
        pickers.addView(hourPicker);
        pickers.addView(separator);
        pickers.addView(minutePicker);
        root.addView(pickers);

        Button cancel = new Button(context);
        cancel.setText(cancelText);
        cancel.setOnClickListener(v -> dismiss());

        Button done = new Button(context);
        done.setText(doneText);
        done.setOnClickListener(v -> {
            // Clearing focus commits a value typed into a picker's text field.
            hourPicker.clearFocus();
            minutePicker.clearFocus();
            if (listener != null) {
                listener.onTimeSet(this, hourPicker.getValue(), minutePicker.getValue());
            }
            dismiss();
        });

        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.END);
        buttons.addView(cancel);
        buttons.addView(done);
        root.addView(buttons);
        return root;
    }

    private static String[] twelveHourLabels() {
        String[] labels = new String[24];
        for (int hour = 0; hour < 24; hour++) {
            labels[hour] = (hour % 12 == 0 ? 12 : hour % 12) + (hour < 12 ? " AM" : " PM");
        }
        return labels;
    }
}
