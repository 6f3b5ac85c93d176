/*
 * Drives the app against a test server through helper steps that each build on the one before. The
 * steps seed reports as a second user, search a route and find a train's row, then read its status
 * dot or open its report dialog. The tests cover three things: the dot colour for each report
 * status, which dialog the report icon opens, and sending the form. For sending they check
 * validation order, the login prompt, what the server stores, and closing the form while the post
 * is in flight. Status 2 means late and 3 means cancelled, as the stored reports show.
 */
package com.syrefen.rttkolkata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.GraphRequest;
import com.google.android.material.navigation.NavigationView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import app.resources2.ReportCsiFragment;
import app.resources2.TrainReportFragment;
import app.timetable.NetworkClient;

/** Status dots on the train list, and reporting a train through the form. */
public class ReportTest extends AppTestBase {
    /**
     * Station JSON stored in prefs as the search source or destination; station_id is the server's
     * id for the station.
     */
    static final String HWH = "{\"station_id\":1,\"station_code\":\"HWH\",\"station_name\":\"Howrah\"}";
    static final String BDC = "{\"station_id\":12,\"station_code\":\"BDC\",\"station_name\":\"Bandel\"}";
    static final String SDAH = "{\"station_id\":13,\"station_code\":\"SDAH\",\"station_name\":\"Sealdah\"}";
    static final String NH = "{\"station_id\":22,\"station_code\":\"NH\",\"station_name\":\"Naihati\"}";

    static JSONObject post(String endpoint, String json) throws Exception {
        // Every call wraps the JSON in a single form field named requestParam and parses the reply
        // as a JSON object, so a non-JSON answer throws.
        return new JSONObject(new NetworkClient().post("http://x/railwaytimetable/wscontroller/" + endpoint,
                Map.of("requestParam", json)));
    }

    /** Another user, signed in elsewhere; returns the server's id for them. */
    static int friend() throws Exception {
        // Signs in with a fixed FacebookID, so every call speaks for the same outside user and
        // never touches the app's own prefs.
        return post("fblogin", "{\"FacebookID\":\"7001\",\"name\":\"Rail Friend\",\"profileimage\":\"\"}").getInt("UserID");
    }

    /** That user reports a train; returns the new report's id. */
    static int seedReport(int trainId, int status, String late, int crowd, String stations, String notes) throws Exception {
        // Signs the friend in afresh for each report, then sends the report with the given status,
        // late time, crowd level, notes and JSON station list.
        post("sent_report", new JSONObject().put("UserID", friend()).put("TrainID", trainId).put("status", status)
                .put("crowdlevel", crowd).put("notes", notes).put("latetime", late).put("current_stn_id", stations).toString());
        // Details come newest first, so entry 0 is the report just posted; this holds only while
        // nothing else posts to the same train in between.
        return details(trainId, "").getJSONObject(0).getInt("ReportID");
    }

    static int seedReport(int trainId, int status) throws Exception {
        // Defaults are no late time, crowd level 2, one station and empty notes, for tests that
        // only care about the status colour.
        return seedReport(trainId, status, "", 2, "[\"Bally\"]", "");
    }

    /** The train's reports as the server answers them for the user (newest first). */
    static JSONArray details(int trainId, String userId) throws Exception {
        return post("train_report_details", new JSONObject().put("UserID", userId).put("TrainID", trainId).toString())
                .getJSONObject("response").getJSONArray("details");
    }

    /** Searches the route (Monday, all four trains) and returns the train list. */
    static RecyclerView search(AppTestBase t, String from, String to) {
        // commit() rather than apply() so the prefs are on disk before launch reads them.
        t.prefs().edit().putString("source", from).putString("destination", to).commit();
        t.launch(1, false);
        ((Spinner) t.view(R.id.sp_days)).setSelection(1);
        // Spinner position 1 is Monday, so every train that runs on Monday is listed.
        t.view(R.id.bt_search).performClick();
        // Waits for the fragment's view as well, since the list view is looked up right after.
        waitFor(() -> t.fragment("train_list") != null && t.fragment("train_list").getView() != null);
        return t.view(R.id.lv_train_list);
    }

    static View row(RecyclerView rv, String trainNo) {
        // Holders exist only for laid-out rows, so the list is laid out before it is walked.
        layout(rv);
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            View v = rv.findViewHolderForAdapterPosition(i).itemView;
            TextView no = v.findViewById(R.id.tv_train_no);
            // Ad rows have no train number view and are passed over by the null check.
            if (no != null && trainNo.equals(no.getText().toString())) return v;
        }
        throw new AssertionError("no row " + trainNo);
    }

    static void layout(RecyclerView rv) {
        idle();
        laidOut(rv);
    }

    static int dot(RecyclerView rv, String trainNo) {
        ImageView iv = row(rv, trainNo).findViewById(R.id.iv_report);
        // Robolectric records which resource a drawable was built from, so the dot is compared by
        // drawable id rather than by pixels.
        return shadowOf(iv.getDrawable()).getCreatedFromResId();
    }

    static DialogFragment openReport(AppTestBase t, RecyclerView rv, String trainNo, String tag) {
        // The same icon opens the report list when the train has reports and the empty form when
        // it has none, so the caller names the tag it expects.
        row(rv, trainNo).findViewById(R.id.iv_report).performClick();
        waitFor(() -> t.fragment(tag) != null && t.fragment(tag).getView() != null);
        return (DialogFragment) t.fragment(tag);
    }

    /** Late: the picker (opened at 0:05) is set to 0:minutes and "Set" pressed. */
    private void pickLate(View form, int minutes) {
        // Opens the late-time picker, which must be shown before its view tree can be walked.
        form.findViewById(R.id.tv_late).performClick();
        idle();
        // The tree layout is fixed: child 1 of the root holds the pickers and its third picker is
        // the minutes; child 2 holds the buttons and its second is "Set".
        ViewGroup root = (ViewGroup) ((DialogFragment) fragment("picker")).requireView();
        ((NumberPicker) ((ViewGroup) root.getChildAt(1)).getChildAt(2)).setValue(minutes);
        ((ViewGroup) root.getChildAt(2)).getChildAt(1).performClick();
        idle();
    }

    @Test
    public void dotsShowEachTrainsStatusColour() throws Exception {
        // Train ids 1, 4 and 2 are the rows 37211, 37233 and 37215 below; 37259 gets no report and
        // must stay grey.
        seedReport(1, 1);
        seedReport(4, 2);
        seedReport(2, 3);
        RecyclerView rv = search(this, HWH, BDC);
        // Waits on the first dot because the statuses load after the list; once it is green, the
        // rest are checked at once.
        waitFor(() -> dot(rv, "37211") == R.drawable.green_circle);
        assertEquals(R.drawable.yellow_circle, dot(rv, "37233"));
        assertEquals(R.drawable.red_circle, dot(rv, "37215"));
        assertEquals(R.drawable.grey_circle, dot(rv, "37259"));
    }

    @Test
    public void reportIconOpensReportsOrNewForm() throws Exception {
        seedReport(1, 1);
        RecyclerView rv = search(this, HWH, BDC);
        waitFor(() -> dot(rv, "37211") == R.drawable.green_circle);
        DialogFragment list = openReport(this, rv, "37211", "report_list");
        assertTrue(list instanceof TrainReportFragment);
        assertEquals("37211, HWH-BDC LOCAL", ((TextView) list.requireView().findViewById(R.id.tv_header)).getText().toString());
        list.dismiss();
        idle();
        // 37259 has no reports, so its icon goes straight to the new-report form.
        assertTrue(openReport(this, rv, "37259", "report_csi") instanceof ReportCsiFragment);
    }

    @Test
    public void sendReportLogsInThenPostsAndRefreshesDots() throws Exception {
        RecyclerView rv = search(this, BDC, HWH);
        // BDC to HWH has no reports yet, so 37250 starts grey and should turn yellow after the
        // send.
        assertEquals(R.drawable.grey_circle, dot(rv, "37250"));
        View form = openReport(this, rv, "37250", "report_csi").requireView();
        pickLate(form, 15);
        assertEquals("Late by 15 min", ((TextView) form.findViewById(R.id.tv_status)).getText().toString());
        // Crowded is stored as crowd level 3 on the server.
        form.findViewById(R.id.tv_crowded).performClick();
        RecyclerView stations = form.findViewById(R.id.rv_stations);
        layout(stations);
        // The arrow on the first station gives a position between Bandel and Chinsurah, and both
        // names are stored.
        stations.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_arrow).performClick();
        ((TextView) form.findViewById(R.id.ed_notes)).setText("  Door stuck ");
        // No user_id is in prefs yet, so sending asks for a Facebook login before posting.
        form.findViewById(R.id.bt_send).performClick();

        AlertDialog login = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Please Log in with Facebook to Publish.", shadowOf(login).getMessage().toString());
        GraphRequest.failing = true; // the profile request fails: the login goes on without the e-mail
        login.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> fragment("report_csi") == null);
        // After the login the report posts by itself and the form closes; the new user_id is kept
        // in prefs.
        assertFalse(prefs().getString("user_id", "").isEmpty());
        View header = ((NavigationView) view(R.id.navigation_view)).getHeaderView(0);
        assertEquals("Local User", ((TextView) header.findViewById(R.id.tv_name)).getText().toString());
        waitFor(() -> dot(rv, "37250") == R.drawable.yellow_circle);

        // Train id 10 is 37250 on this route.
        JSONObject sent = details(10, "").getJSONObject(0);
        assertEquals("Local User", sent.getString("reported_by"));
        assertEquals(2, sent.getInt("status"));
        assertEquals("0:15", sent.getString("latetime"));
        assertEquals(3, sent.getInt("crowdlevel"));
        assertEquals("Door stuck", sent.getString("notes"));
        assertEquals("[\"Bandel\",\"Chinsurah\"]", sent.getString("current_stn_id"));
    }

    @Test
    public void closingTheFormWhileTheReportIsSentIsSafe() throws Exception {
        // A stored user_id skips the login prompt, so the post starts at once.
        prefs().edit().putString("user_id", String.valueOf(friend())).commit();
        RecyclerView rv = search(this, SDAH, NH);
        DialogFragment form = openReport(this, rv, "31411", "report_csi");
        form.requireView().findViewById(R.id.tv_cancelled).performClick();
        form.requireView().findViewById(R.id.bt_send).performClick();
        // The progress dialog is captured before the form goes away, so the test can wait for it
        // to close.
        Dialog progress = ShadowDialog.getLatestDialog();
        form.dismiss();
        activity.getSupportFragmentManager().executePendingTransactions(); // closed before the answer comes
        waitFor(() -> !progress.isShowing());
        // The cancelled report still reaches the server after the form is gone.
        assertEquals(3, details(11, "").getJSONObject(0).getInt("status"));
    }

    @Test
    public void formRejectsMissingInputAndReportsSendFailure() {
        RecyclerView rv = search(this, HWH, BDC);
        View form = openReport(this, rv, "37259", "report_csi").requireView();
        View send = form.findViewById(R.id.bt_send);
        // Nothing chosen yet: the status check comes first.
        send.performClick();
        assertEquals("Please select train status.", ShadowToast.getTextOfLatestToast());
        pickLate(form, 0);
        // A late time of 0 is refused and leaves the status unset, so the next send again asks for
        // a status.
        assertEquals("Late time should be greater than 0", ShadowToast.getTextOfLatestToast());
        send.performClick();
        assertEquals("Please select train status.", ShadowToast.getTextOfLatestToast());

        // Cancelled needs no station: sending goes on to the login prompt.
        form.findViewById(R.id.tv_cancelled).performClick();
        // Choosing cancelled hides the station and crowd sections.
        assertEquals(View.GONE, form.findViewById(R.id.ll_station).getVisibility());
        assertEquals(View.GONE, form.findViewById(R.id.ll_crowd).getVisibility());
        send.performClick();
        AlertDialog login = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Please Log in with Facebook to Publish.", shadowOf(login).getMessage().toString());
        login.dismiss();

        form.findViewById(R.id.tv_on_time).performClick();
        assertEquals(View.VISIBLE, form.findViewById(R.id.ll_station).getVisibility());
        send.performClick();
        // On time needs a station, and none is picked yet.
        assertEquals("Please select current station.", ShadowToast.getTextOfLatestToast());
        RecyclerView stations = form.findViewById(R.id.rv_stations);
        layout(stations);
        stations.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.tv_station).performClick();
        // A user the server does not know: the send fails, the form stays open.
        prefs().edit().putString("user_id", "99999").commit();
        send.performClick();
        // The toast comes from the failed post, so the test waits for it instead of reading it at
        // once.
        waitFor(() -> "An error occurred. Please try later".equals(ShadowToast.getTextOfLatestToast()));
        assertNotNull(fragment("report_csi"));
    }
}
