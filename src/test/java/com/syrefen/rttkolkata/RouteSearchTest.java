/*
 * Drives the Home screen's route search through the station fields, the day spinner and the search
 * button, then reads the train list it opens. Station picking types a prefix, waits for the cursor
 * suggestions and feeds the click listener one copied row. The list reader turns each row into
 * "number arrival-arrival", or "ad" for a placeholder, and collects row background colours on the
 * side. The tests check the day filter, the highlight, the recent routes on Home, and each input
 * error in the order the search checks them.
 */
package com.syrefen.rttkolkata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RouteSearchTest extends AppTestBase {

    /** Types into a station field, waits for the suggestion and picks it as a user does. */
    private void pick(int fieldId, String typed, String name) {
        AutoCompleteTextView field = view(fieldId);
        field.setText(typed);
        // Suggestions load after the text change, so the test waits for the wanted name to appear.
        waitFor(() -> suggestions(field).contains(name));
        // The picked row is handed over as a copy: Robolectric filters synchronously, so the
        // app's own setText in onItemClick would close the live cursor (async on a device).
        Cursor c = (Cursor) field.getAdapter().getItem(suggestions(field).indexOf(name));
        // The columns are read by position from the live cursor, so this column order must match
        // the suggestion query's.
        MatrixCursor row = new MatrixCursor(new String[]{"_id", "stationName", "stationCode"});
        row.addRow(new Object[]{c.getInt(0), c.getString(1), c.getString(2)});
        row.moveToFirst();
        ListView list = new ListView(activity);
        list.setAdapter(new ArrayAdapter<Object>(activity, 0, new Object[]{row}));
        // Position 0 in the one-row list is the copied station.
        field.getOnItemClickListener().onItemClick(list, null, 0, 0);
        idle();
    }

    private static List<String> suggestions(AutoCompleteTextView field) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < field.getAdapter().getCount(); i++) {
            Cursor c = (Cursor) field.getAdapter().getItem(i);
            // Column lookup by name throws if the cursor has no stationName column.
            names.add(c.getString(c.getColumnIndexOrThrow("stationName")));
        }
        return names;
    }

    private void search(int day) {
        ((Spinner) view(R.id.sp_days)).setSelection(day);
        view(R.id.bt_search).performClick();
    }

    private String toastAfterSearch() {
        // Reset first so that a search with no toast returns null instead of an older message.
        ShadowToast.reset();
        search(1);
        idle();
        return ShadowToast.getTextOfLatestToast();
    }

    /** Train numbers of the listed rows, "ad" for the ad placeholder; row backgrounds in colours. */
    private List<String> rows(List<Integer> backgrounds) {
        RecyclerView rv = laidOut(R.id.lv_train_list);
        List<String> numbers = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            View row = rv.findViewHolderForAdapterPosition(i).itemView;
            TextView no = row.findViewById(R.id.tv_train_no);
            // A row with no train number view is taken to be the ad placeholder.
            numbers.add(no == null ? "ad" : no.getText() + " " + ((TextView) row.findViewById(R.id.tv_train_arrival_src)).getText()
                    + "-" + ((TextView) row.findViewById(R.id.tv_train_arrival_dts)).getText());
            if (no != null) {
                ColorDrawable bg = (ColorDrawable) row.findViewById(R.id.ll_parent).getBackground();
                // Background colours are collected only for train rows, so their indexes skip the
                // ad; a row with no background counts as 0.
                backgrounds.add(bg == null ? 0 : bg.getColor());
            }
        }
        return numbers;
    }

    @Test
    public void searchListsTrainsOfTheDayFromTheChosenTime() {
        launch(1, false);
        AutoCompleteTextView sourceField = view(R.id.mac_source);
        sourceField.setText("bel");
        waitFor(() -> sourceField.getAdapter().getCount() > 0);
        // A prefix can match inside a name; the order is what the suggestion query returns.
        assertEquals(Arrays.asList("Belur", "Belgharia"), suggestions(sourceField));

        pick(R.id.mac_source, "hwh", "Howrah");
        pick(R.id.mac_destination, "seram", "Serampore");
        // A picked station is shown as "name [code]".
        assertEquals("Howrah [HWH]", sourceField.getText().toString());
        ((TextView) view(R.id.tv_time)).setText("08:00");
        search(1);
        waitFor(() -> fragment("train_list") != null);
        assertEquals("Monday", ((TextView) view(R.id.tv_day)).getText().toString());
        assertEquals("Howrah to Serampore", ((TextView) view(R.id.tv_header)).getText().toString());
        List<Integer> bg = new ArrayList<>();
        assertEquals(Arrays.asList("37211 05:10-05:38", "37215 07:25-07:53", "37311 08:20-08:48", "ad",
                "37233 17:45-18:13", "37259 23:40-00:08"), rows(bg));
        // Only 37311 is tinted: with 08:00 chosen, it is the first train at or after that time.
        assertEquals(Arrays.asList(0, 0, Color.parseColor("#F7FAFF"), 0, 0), bg);

        // Back on Home the route is listed as recent and restored; Sunday drops 37215.
        activity.onBackPressed();
        idle();
        RecyclerView recent = view(R.id.rvRecentList);
        assertEquals(1, recent.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, view(R.id.tvRecentHeader).getVisibility());
        ((TextView) view(R.id.tv_time)).setText("08:00");
        search(0);
        waitFor(() -> fragment("train_list") != null);
        bg.clear();
        assertEquals(Arrays.asList("37211 05:10-05:38", "37311 08:20-08:48", "ad",
                "37233 17:45-18:13", "37259 23:40-00:08"), rows(bg));
        // Sunday drops 37215, so the tinted 37311 moves to index 1.
        assertEquals(Color.parseColor("#F7FAFF"), (int) bg.get(1));
    }

    @Test
    public void wrongInputGetsItsToastAndEmptyRouteItsDialog() {
        launch(1, false);
        assertEquals("Please enter source station.", toastAfterSearch());
        pick(R.id.mac_source, "howr", "Howrah");
        ((TextView) view(R.id.mac_source)).setText("Howr");
        assertEquals("Source station is not valid.", toastAfterSearch());
        pick(R.id.mac_source, "howr", "Howrah");
        assertEquals("Please enter destination station.", toastAfterSearch());
        pick(R.id.mac_destination, "seram", "Serampore");
        ((TextView) view(R.id.mac_destination)).setText("Seram");
        assertEquals("Destination station is not valid.", toastAfterSearch());
        pick(R.id.mac_destination, "hwh", "Howrah");
        assertEquals("Source and destination station can't be same.", toastAfterSearch());

        pick(R.id.mac_destination, "sdah", "Sealdah");
        ShadowToast.reset();
        search(1);
        // ProgressDialog extends AlertDialog, so the search's progress dialog is passed over until
        // the result dialog shows.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(true, dialog.isShowing());
        assertEquals("No train available in this route!", shadowOf(dialog).getMessage().toString());
        assertNull(ShadowToast.getTextOfLatestToast());
        // The empty route shows only the dialog: no toast, and the train list never opens.
        assertNull(fragment("train_list"));
    }
}
