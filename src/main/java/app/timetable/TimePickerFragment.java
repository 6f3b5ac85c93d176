/*
 * Opens a TimePickerDialog seeded from a TextView's text and writes the picked time back into that
 * view. One SimpleDateFormat, built from the caller's pattern, parses the current text and formats
 * the result. Its pattern also decides whether the dialog shows a 24-hour clock.
 */
package app.timetable;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Time dialog that opens at the time shown in the view and writes the chosen time back to it in
 * the given format.
 */
public class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {
    private final TextView textView;
    private final SimpleDateFormat format;

    public TimePickerFragment(TextView textView, String format) {
        this.textView = textView;
        this.format = new SimpleDateFormat(format, Locale.getDefault());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar calendar = Calendar.getInstance();
        try {
            // When the text does not match the pattern, the exception is only printed and the
            // dialog opens at the current time.
            calendar.setTime(format.parse(textView.getText().toString()));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // A capital H in the pattern, as in "HH:mm", selects 24-hour mode, while "hh:mm a" gives a
        // 12-hour dialog.
        return new TimePickerDialog(getActivity(), this, calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE), format.toPattern().contains("H"));
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        Calendar calendar = Calendar.getInstance();
        // Only hour and minute are replaced. The date parts are today's, but the pattern normally
        // shows none of them.
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);
        textView.setText(format.format(calendar.getTime()));
    }
}
