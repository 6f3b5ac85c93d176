/*
 * Covers looking up one train, either by number from Home's train dialog or from a route's train
 * list. Stops are read as "Station [CODE] time", and the tests also check the saved last train,
 * which stops the route span marks, the two places a wrong-info report starts, and where back
 * leads. searchTrain drives the dialog's autocomplete, confirmReport confirms a report, and stops
 * reads the laid-out stop rows. The light theme offers the report as a link on the screen, and the
 * dark theme offers it as an icon in the top bar.
 */
package com.syrefen.rttkolkata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TrainDetailsTest extends AppTestBase {
    /**
     * confirmReport waits for this toast rather than checking it at once after the button press.
     */
    private static final String REPORTED = "Report submitted successfully. You will receive the correction very soon.";

    @Test
    public void trainSearchedByNumberShowsItsStopsAndBackReturnsHome() {
        launch(1, false);
        // Types 31421 and picks the first suggestion, so this relies on 31421 being that first
        // match.
        searchTrain("31421", true);
        waitFor(() -> fragment("train_details") != null);
        assertEquals("31421, SDAH-NH LOCAL", text(view(R.id.tv_header)));
        assertEquals(Arrays.asList("Sealdah [SDAH] 10:40", "Bidhannagar Road [BNXR] 10:45", "Dum Dum [DDJ] 10:49",
                "Belgharia [BLH] 10:54", "Agarpara [AGP] 10:57", "Sodepur [SEP] 11:00", "Khardaha [KDH] 11:04",
                "Barrackpore [BP] 11:10", "Shyamnagar [SNR] 11:20", "Naihati [NH] 11:30"), stops());
        // The picked train is saved as train_no, which the dialog refills the next time it opens.
        assertEquals("31421", prefs().getString("train_no", ""));
        activity.onBackPressed();
        idle();
        assertTrue(fragment("home") instanceof HomeFragment);

        // Clearing the refilled field drops that train: typed text alone is not searched as it.
        view(R.id.bt_train_details).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // iv_cross3 empties the refilled field; typing a number afterwards without picking it must
        // not bring any train back.
        dialog.findViewById(R.id.iv_cross3).performClick();
        ((TextView) dialog.findViewById(R.id.ac_train_number)).setText("37259");
        dialog.findViewById(R.id.bt_number_search).performClick();
        idle();
        assertEquals("Please enter train name/number.", ShadowToast.getTextOfLatestToast());
        assertTrue(fragment("home") instanceof HomeFragment);
    }

    @Test
    public void trainSearchRejectsEmptyUnpickedAndUnknownTrains() {
        launch(1, false);
        // Nothing is typed and no earlier train has been saved yet, so the field is empty when
        // searched.
        searchTrain(null, false);
        assertEquals("Please enter train name/number.", ShadowToast.getTextOfLatestToast());
        // Typed text that was not picked from the suggestions is not a train.
        searchTrain("31421", false);
        assertEquals("Please enter train name/number.", ShadowToast.getTextOfLatestToast());
        activity.finish();
        // The dialog refills the last train, which may have left the timetable since.
        prefs().edit().putString("train_no", "99999").putString("train_name", "GONE LOCAL").commit();
        launch(1, false);
        searchTrain(null, false);
        // The refilled 99999 is not in the timetable, so the search fails with a different toast
        // from the empty-field case.
        assertEquals("Train name/number is not valid.", ShadowToast.getTextOfLatestToast());
        idle();
        assertTrue(fragment("home") instanceof HomeFragment);
    }

    @Test
    public void routeTrainShowsMarkedSpanReportsAndReturnsToList() {
        // Dum Dum and Barrackpore are both stops of 31421, so its details mark part of its run.
        prefs().edit().putString("source", "{\"station_id\":15,\"station_code\":\"DDJ\",\"station_name\":\"Dum Dum\"}")
                .putString("destination", "{\"station_id\":20,\"station_code\":\"BP\",\"station_name\":\"Barrackpore\"}").commit();
        launch(1, false);
        view(R.id.bt_search).performClick();
        waitFor(() -> fragment("train_list") != null);
        RecyclerView trains = laidOut(R.id.lv_train_list);
        // Clicks the row whose number is 31421; rows without a train number view are skipped.
        for (int i = 0; i < trains.getAdapter().getItemCount(); i++) {
            View row = trains.findViewHolderForAdapterPosition(i).itemView;
            View number = row.findViewById(R.id.tv_train_no);
            if (number != null && text(number).equals("31421")) row.findViewById(R.id.ll_parent).performClick();
        }
        waitFor(() -> fragment("train_details") != null);
        // The details still list the whole run from Sealdah, not only the searched span.
        assertEquals("Sealdah [SDAH] 10:40", stops().get(0));
        // Stops before Dum Dum and after Barrackpore are plain; the span is tinted, its ends bold.
        int[] marks = {0, 0, 1, 3, 3, 3, 3, 2, 0, 0};
        RecyclerView rv = laidOut(R.id.rv_stops);
        for (int i = 0; i < marks.length; i++) {
            View row = rv.findViewHolderForAdapterPosition(i).itemView;
            // Every nonzero mark expects the same translucent tint; only 1 and 2 also expect a
            // bold station name.
            assertEquals("row " + i, marks[i] == 0 ? Color.TRANSPARENT : Color.parseColor("#553A4DB7"),
                    ((ColorDrawable) row.getBackground()).getColor());
            TextView station = row.findViewById(R.id.tv_station);
            Typeface face = station.getTypeface();
            // A null typeface counts as not bold.
            assertEquals("row " + i, marks[i] == 1 || marks[i] == 2, face != null && face.getStyle() == Typeface.BOLD);
        }
        // The light theme reports wrong info from the screen itself.
        View report = view(R.id.tv_report_error);
        assertEquals(View.VISIBLE, report.getVisibility());
        // iv_error is the dark theme's report entry and stays hidden in the light theme.
        assertEquals(View.GONE, view(R.id.iv_error).getVisibility());
        report.performClick();
        confirmReport("31421");
        activity.onBackPressed();
        idle();
        // Back from details opened off the list returns to the list, not to Home.
        assertTrue(fragment("train_list") != null && fragment("train_details") == null);
    }

    @Test
    public void darkThemeReportsFromTopBarAndLateNightStopsFollowMidnight() {
        launch(0, false);
        searchTrain("37259", true);
        waitFor(() -> fragment("train_details") != null);
        List<String> stops = stops();
        assertEquals(12, stops.size());
        assertEquals("Howrah [HWH] 23:40", stops.get(0));
        assertEquals("Uttarpara [UPA] 23:56", stops.get(4));
        // Times cross midnight between Uttarpara 23:56 and Konnagar 00:01, and the stops stay in
        // running order, not clock order, so Howrah 23:40 is first and Bandel 00:34 last.
        assertEquals("Konnagar [KOG] 00:01", stops.get(5));
        assertEquals("Bandel [BDC] 00:34", stops.get(11));
        assertEquals(View.GONE, view(R.id.tv_report_error).getVisibility());
        View icon = view(R.id.iv_error);
        assertEquals(View.VISIBLE, icon.getVisibility());
        icon.performClick();
        confirmReport("37259");
        activity.onBackPressed();
        idle();
        assertTrue(fragment("home") instanceof HomeFragment);
        // The top-bar icon is hidden again once the details are left; icon is still the same view.
        assertEquals(View.GONE, icon.getVisibility());
    }

    /** Opens Home's train dialog, optionally types (and picks the first suggestion), and searches. */
    private void searchTrain(String typed, boolean pick) {
        view(R.id.bt_train_details).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        AutoCompleteTextView field = dialog.findViewById(R.id.ac_train_number);
        // With null nothing is typed, leaving whatever the dialog refilled.
        if (typed != null) {
            field.setText(typed);
            if (pick) {
                // The adapter starts on a closed cursor; the suggestions are the filter's new one.
                CursorAdapter adapter = (CursorAdapter) field.getAdapter();
                // Waits for the filter to swap in an open cursor that has rows.
                waitFor(() -> !adapter.getCursor().isClosed() && adapter.getCount() > 0);
                // Robolectric filters synchronously, so the app's setText would close the picked
                // row's cursor at once; the pick hands over a copy of that row.
                Cursor c = adapter.getCursor();
                c.moveToFirst();
                // Columns follow the suggestion cursor's order: id, name, then number.
                MatrixCursor row = new MatrixCursor(new String[]{"_id", "trainName", "trainNO"});
                row.addRow(new Object[]{c.getInt(0), c.getString(1), c.getString(2)});
                row.moveToFirst();
                // The listener is called directly with a throwaway ListView whose only item is the
                // copied row, so position 0 of the view it is handed is that row.
                ListView list = new ListView(activity);
                list.setAdapter(new ArrayAdapter<Object>(activity, 0, new Object[]{row}));
                field.getOnItemClickListener().onItemClick(list, null, 0, 0);
            }
        }
        dialog.findViewById(R.id.bt_number_search).performClick();
        idle();
    }

    private void confirmReport(String trainNo) {
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The confirmation must name the train before OK is pressed.
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().contains(trainNo));
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> REPORTED.equals(ShadowToast.getTextOfLatestToast()));
    }

    private List<String> stops() {
        RecyclerView rv = laidOut(R.id.rv_stops);
        List<String> out = new ArrayList<>();
        // findViewHolderForAdapterPosition gives null for rows not laid out, so laidOut is needed
        // for every stop to have a view.
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            View row = rv.findViewHolderForAdapterPosition(i).itemView;
            out.add(text(row.findViewById(R.id.tv_station)) + " " + text(row.findViewById(R.id.tv_time)));
        }
        return out;
    }
}
