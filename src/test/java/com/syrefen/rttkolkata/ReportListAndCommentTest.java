/*
 * Checks the train reports list, its helpful and not-helpful votes, the comment thread and the
 * time-ago text, against reports seeded on the web service through helpers shared with ReportTest.
 * Each test searches a route, waits for the train's status dot, opens the report_list fragment and
 * waits for its RecyclerView to get an adapter. Later checks read card text by view id after
 * laying the list out. Actions that need a login raise a prompt, which the test accepts so the
 * waiting action goes ahead. Server state is then polled through details until the change has
 * arrived.
 */
package com.syrefen.rttkolkata;

import static com.syrefen.rttkolkata.ReportTest.BDC;
import static com.syrefen.rttkolkata.ReportTest.HWH;
import static com.syrefen.rttkolkata.ReportTest.NH;
import static com.syrefen.rttkolkata.ReportTest.SDAH;
import static com.syrefen.rttkolkata.ReportTest.details;
import static com.syrefen.rttkolkata.ReportTest.dot;
import static com.syrefen.rttkolkata.ReportTest.friend;
import static com.syrefen.rttkolkata.ReportTest.layout;
import static com.syrefen.rttkolkata.ReportTest.openReport;
import static com.syrefen.rttkolkata.ReportTest.post;
import static com.syrefen.rttkolkata.ReportTest.search;
import static com.syrefen.rttkolkata.ReportTest.seedReport;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import app.resources2.CommentFragment;
import app.resources2.TrainReportFragment;
import app.timetable.AppUtils;
import app.timetable.RecordData;
import app.timetable.TrainInfo;

/** The reports list with its votes, and the comments; trains 37212, 37216, 37222, 37236 (ids 6-9). */
public class ReportListAndCommentTest extends AppTestBase {

    /**
     * Overloads the inherited text(View) to read a child TextView by id.
     */
    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Lays the list out before the lookup so the holder at position i exists; callers use it again
     * after each change to read the rebound view.
     */
    private static View card(RecyclerView rv, int i) {
        layout(rv);
        return rv.findViewHolderForAdapterPosition(i).itemView;
    }

    /** Opens the train's reports (Bandel to Howrah) and waits for them to load. */
    private RecyclerView openReports(String trainNo, int dotRes) {
        // The train's dot resource showing in the search results marks its reports as loaded, and
        // only then is the report list opened.
        RecyclerView rv = search(this, BDC, HWH);
        waitFor(() -> dot(rv, trainNo) == dotRes);
        RecyclerView cards = openReport(this, rv, trainNo, "report_list").requireView().findViewById(R.id.rv_cards);
        // A non-null adapter is how the test knows the cards list has been filled.
        waitFor(() -> cards.getAdapter() != null);
        return cards;
    }

    private static void logInFromPrompt(String message) {
        // Takes the newest alert dialog, checks the prompt's wording and accepts it with the
        // positive button.
        AlertDialog login = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(message, shadowOf(login).getMessage().toString());
        login.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Pull to refresh, as the SwipeRefreshLayout calls it; waits for the new list. */
    private static void pullToRefresh(View list, RecyclerView cards) {
        // The old adapter is kept to spot the refresh: a finished refresh sets a new adapter
        // object, compared here by identity.
        Object old = cards.getAdapter();
        SwipeRefreshLayout swipe = list.findViewById(R.id.swipe_refresh_layout);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
        waitFor(() -> cards.getAdapter() != old);
        // After the reload the refresh spinner must be off.
        assertFalse(swipe.isRefreshing());
    }

    private static JSONObject report(int trainId, String user) {
        try {
            // First element of the details array for this train and user.
            return details(trainId, user).getJSONObject(0);
        } catch (Exception e) {
            // Checked exceptions become AssertionError so this helper can run inside waitFor
            // lambdas, which cannot throw them.
            throw new AssertionError(e);
        }
    }

    private View openComments(RecyclerView cards) {
        // The comment link on the first card opens the thread as a dialog fragment tagged comment.
        card(cards, 0).findViewById(R.id.tv_comment).performClick();
        idle();
        return ((DialogFragment) fragment("comment")).requireView();
    }

    @Test
    public void reportsListShowsReportsRefreshesAndPublishes() throws Exception {
        // The seeded report must read back as late by 12 h 20 min, between its two seeded
        // stations, with its note after Note:.
        seedReport(6, 2, "12:20", 1, "[\"Serampore\",\"Rishra\"]", "Slow");
        RecyclerView cards = openReports("37212", R.drawable.yellow_circle);
        View card = card(cards, 0);
        assertEquals("Rail Friend", text(card, R.id.tv_name));
        assertEquals("Train is Late by 12 h 20 min.", text(card, R.id.tv_train_status));
        assertEquals("Now between Serampore & Rishra.", text(card, R.id.tv_current_station));
        assertEquals("Crowd: Empty", text(card, R.id.tv_crowd));
        assertEquals("Note: Slow", text(card, R.id.tv_notes));
        assertEquals("Just now", text(card, R.id.tv_reported_on));
        assertEquals("Comment", text(card, R.id.tv_comment));
        // Newest first, also across noon.
        RecordData morning = new RecordData(), noon = new RecordData();
        // 11:00 against 12:30 compares above zero, so later times sort first; the pair crosses
        // noon to check that the hours are read in 24-hour form.
        morning.addDate = "2026-01-10 11:00:00";
        noon.addDate = "2026-01-10 12:30:00";
        assertTrue(((TrainReportFragment) fragment("report_list")).new DateComparator().compare(morning, noon) > 0);

        // A second report on the same train must add one card after refresh and come first, as the
        // newest.
        int count = cards.getAdapter().getItemCount();
        seedReport(6, 3, "", 0, "[]", "");
        View list = fragment("report_list").requireView();
        pullToRefresh(list, cards);
        assertEquals(count + 1, cards.getAdapter().getItemCount());
        assertEquals("Train is Cancelled.", text(card(cards, 0), R.id.tv_train_status));
        // A cancelled report hides the current-station line.
        assertEquals(View.GONE, card(cards, 0).findViewById(R.id.tv_current_station).getVisibility());

        // Publishing opens the report_csi form, headed with the train number, the route codes and
        // LOCAL.
        list.findViewById(R.id.bt_publish_report).performClick();
        idle();
        View form = fragment("report_csi").requireView();
        assertEquals("37212, BDC-HWH LOCAL", text(form, R.id.tv_header));
    }

    @Test
    public void helpfulVotesToggleAndComeBackFromServer() throws Exception {
        seedReport(7, 1);
        RecyclerView cards = openReports("37216", R.drawable.green_circle);
        View list = fragment("report_list").requireView();
        // Voting while logged out raises the login prompt; after login the waiting vote is sent.
        card(cards, 0).findViewById(R.id.tv_like).performClick();
        logInFromPrompt("Please Log in with Facebook to continue.");
        waitFor(() -> text(card(cards, 0), R.id.tv_like).equals("1")); // the waiting vote is replayed
        // The user id is read only after login has stored it.
        String me = prefs().getString("user_id", "");

        // Not helpful moves the vote on the card at once, before the server answers. The poll then
        // waits for the server's copy, and a refresh must show the same counts.
        card(cards, 0).findViewById(R.id.tv_unlike).performClick(); // moves the vote
        assertEquals("0", text(card(cards, 0), R.id.tv_like));
        assertEquals("1", text(card(cards, 0), R.id.tv_unlike));
        waitFor(() -> report(7, me).optInt("is_helpful") == 0);
        pullToRefresh(list, cards);
        assertEquals("0", text(card(cards, 0), R.id.tv_like));
        assertEquals("1", text(card(cards, 0), R.id.tv_unlike));

        // Tapping the same side again withdraws the vote, which the server keeps as is_helpful 2;
        // after refresh both counts read 0.
        card(cards, 0).findViewById(R.id.tv_unlike).performClick(); // withdraws it
        assertEquals("0", text(card(cards, 0), R.id.tv_unlike));
        waitFor(() -> report(7, me).optInt("is_helpful") == 2);
        pullToRefresh(list, cards);
        assertEquals("0", text(card(cards, 0), R.id.tv_like));
        assertEquals("0", text(card(cards, 0), R.id.tv_unlike));
    }

    @Test
    public void commentThreadPostsAfterLoginAndIgnoresEmpty() throws Exception {
        // seedReport returns the new report's id, so a comment by another user can be attached to
        // it before the list opens.
        int reportId = seedReport(8, 2, "12:05", 3, "[\"Belur\"]", "");
        post("comment", new JSONObject().put("UserID", friend()).put("ReportID", reportId)
                .put("comment_text", "Crowd near door").toString());
        RecyclerView cards = openReports("37222", R.drawable.yellow_circle);
        // The card's comment link shows the count, singular for 1 and plural for 2 further down.
        assertEquals("1 Comment", text(card(cards, 0), R.id.tv_comment));
        View thread = openComments(cards);
        assertEquals("Train is Late by 12 h 5 min.", text(thread, R.id.tv_train_status));
        assertEquals("Now on Belur.", text(thread, R.id.tv_current_station));
        // Comments run oldest first, also across noon.
        TrainInfo early = new TrainInfo(), later = new TrainInfo();
        early.addDate = "2026-01-10 11:50:00";
        later.addDate = "2026-01-10 12:10:00";
        // Unlike the report list, comments sort oldest first, so 11:50 against 12:10 compares
        // below zero.
        assertTrue(((CommentFragment) fragment("comment")).new DateComparator().compare(early, later) < 0);
        RecyclerView comments = thread.findViewById(R.id.rv_comments);
        assertEquals("Rail Friend", text(card(comments, 0), R.id.tv_commenter));
        assertEquals("Crowd near door", text(card(comments, 0), R.id.tv_receiver_msg));

        EditText input = thread.findViewById(R.id.ed_comment);
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        // Text that is only whitespace is dropped before any login check, so no new alert dialog
        // appears and the thread still holds one comment.
        input.setText("   ");
        thread.findViewById(R.id.iv_send).performClick();
        assertSame(before, ShadowAlertDialog.getLatestAlertDialog()); // ignored: no login prompt
        assertEquals(1, comments.getAdapter().getItemCount());

        // Real text prompts for login with its own wording. After login the comment is posted and
        // shown as the user's own, and the input is cleared.
        input.setText("Seats at the back");
        thread.findViewById(R.id.iv_send).performClick();
        logInFromPrompt("Please Log in with Facebook to Comment.");
        waitFor(() -> comments.getAdapter().getItemCount() == 2);
        View mine = card(comments, 1);
        assertEquals("Seats at the back", text(mine, R.id.tv_sender_msg));
        assertNull(mine.findViewById(R.id.tv_like_c)); // no votes on one's own comment
        assertEquals("", input.getText().toString());
        // The comment count on the list card behind the thread updates too.
        assertEquals("2 Comments", text(card(cards, 0), R.id.tv_comment));
        // details with an empty user gives the server's copy; its second comment must carry the
        // logged-in name and the text sent.
        JSONArray sent = report(8, "").getJSONArray("commentdetails");
        assertEquals(2, sent.length());
        assertEquals("Local User", sent.getJSONObject(1).getString("comment_by"));
        assertEquals("Seats at the back", sent.getJSONObject(1).getString("comment_text"));

        // A post the server refuses keeps its text and says so.
        String me = prefs().getString("user_id", "");
        // An unknown user id makes the server refuse the post. The toast is polled because the
        // answer arrives after background work, and the text stays in the input for another try.
        prefs().edit().putString("user_id", "99999").commit();
        input.setText("Still late");
        thread.findViewById(R.id.iv_send).performClick();
        waitFor(() -> "An error occurred. Please try later".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Still late", input.getText().toString());
        assertEquals(2, comments.getAdapter().getItemCount());

        // Closing the thread while a comment is on its way is safe.
        prefs().edit().putString("user_id", me).commit();
        // With the real id back, the kept text is sent again and the thread dismissed at once. The
        // late answer must still reach the comments adapter, and the server must store the text as
        // the third comment.
        thread.findViewById(R.id.iv_send).performClick();
        ((DialogFragment) fragment("comment")).dismiss();
        activity.getSupportFragmentManager().executePendingTransactions(); // closed before the answer comes
        waitFor(() -> comments.getAdapter().getItemCount() == 3);
        assertEquals("Still late", report(8, "").getJSONArray("commentdetails").getJSONObject(2).getString("comment_text"));
    }

    @Test
    public void reusedCardDropsTheEarlierReportersPicture() throws Exception {
        seedReport(12, 1);
        // Registers a second user whose profile image is an android.resource URI, so Picasso loads
        // it from the app itself, then posts a report from that user.
        int pictured = post("fblogin", new JSONObject().put("FacebookID", "7002").put("name", "Photo Friend")
                .put("profileimage", "android.resource://com.syrefen.rttkolkata/" + R.drawable.avatar).toString()).getInt("UserID");
        post("sent_report", new JSONObject().put("UserID", pictured).put("TrainID", 12).put("status", 1).put("crowdlevel", 1)
                .put("notes", "").put("latetime", "").put("current_stn_id", "[]").toString());
        RecyclerView rv = search(this, SDAH, NH);
        waitFor(() -> dot(rv, "31415") == R.drawable.green_circle);
        RecyclerView cards = openReport(this, rv, "31415", "report_list").requireView().findViewById(R.id.rv_cards);
        waitFor(() -> cards.getAdapter() != null);
        // Card order depends on report times, so the card with the picture is found by its name.
        int withPicture = text(card(cards, 0), R.id.tv_name).equals("Photo Friend") ? 0 : 1;
        // Polls until Picasso has replaced the blank placeholder on that card.
        ImageView picture = card(cards, withPicture).findViewById(R.id.iv_profile);
        waitFor(() -> { // Picasso hands its results over in timed batches
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            return shadowOf(picture.getDrawable()).getCreatedFromResId() != R.drawable.blank;
        });
        // The card is reused for the other report, whose author has no picture.
        cards.getAdapter().onBindViewHolder(cards.findViewHolderForAdapterPosition(withPicture), 1 - withPicture);
        // Binding the other report into the same holder must reset the image to blank rather than
        // leave the earlier picture showing.
        assertEquals("Rail Friend", text(card(cards, withPicture), R.id.tv_name));
        assertEquals(R.drawable.blank, shadowOf(picture.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void votesOnReportAndOthersCommentsInThread() throws Exception {
        // A report with one comment by another user, so that comment shows vote buttons.
        int reportId = seedReport(9, 1);
        post("comment", new JSONObject().put("UserID", friend()).put("ReportID", reportId)
                .put("comment_text", "Running fine").toString());
        RecyclerView cards = openReports("37236", R.drawable.green_circle);
        View thread = openComments(cards);
        RecyclerView comments = thread.findViewById(R.id.rv_comments);
        // The first comment vote prompts for login and is then sent; not helpful then moves it.
        card(comments, 0).findViewById(R.id.tv_like_c).performClick();
        logInFromPrompt("Please Log in with Facebook to continue.");
        waitFor(() -> text(card(comments, 0), R.id.tv_like_c).equals("1"));
        card(comments, 0).findViewById(R.id.tv_unlike_c).performClick();
        assertEquals("0", text(card(comments, 0), R.id.tv_like_c));
        assertEquals("1", text(card(comments, 0), R.id.tv_unlike_c));

        // Report votes inside the thread need no new prompt, since the user is now logged in.
        thread.findViewById(R.id.tv_like).performClick();
        assertEquals("1", text(thread, R.id.tv_like));
        thread.findViewById(R.id.tv_unlike).performClick();
        assertEquals("0", text(thread, R.id.tv_like));
        assertEquals("1", text(thread, R.id.tv_unlike));
        assertEquals("1", text(card(cards, 0), R.id.tv_unlike)); // the list behind shows it too

        String me = prefs().getString("user_id", "");
        // Polls until the server has both the report vote and the comment vote as not helpful,
        // each with one not-helpful count.
        waitFor(() -> {
            JSONObject r = report(9, me);
            JSONObject c = r.optJSONArray("commentdetails").optJSONObject(0);
            return r.optInt("is_helpful") == 0 && r.optInt("count_nothelpful") == 1
                    && c.optInt("is_comment_helpful") == 0 && c.optInt("count_comment_nothelpful") == 1
                    && c.optInt("count_comment_helpful") == 0;
        });
    }

    @Test
    public void timeAgoBands() {
        // Fixed server time. The cases sit at band edges: 30 s gives Just now, 60 s gives 1 min,
        // 59 min stays in minutes, exactly an hour gives 1 hour, 23 h 59 min gives 23 hours,
        // exactly 24 h gives 1 day, and 3 days 2 hours gives 3 days.
        String now = "2026-01-10 12:00:00";
        assertEquals("Just now", AppUtils.timeAgo(now, "2026-01-10 11:59:30"));
        assertEquals("Just now", AppUtils.timeAgo(now, "2026-01-10 12:00:40")); // posted after the server time
        assertEquals("1 min ago", AppUtils.timeAgo(now, "2026-01-10 11:59:00"));
        assertEquals("59 mins ago", AppUtils.timeAgo(now, "2026-01-10 11:01:00"));
        assertEquals("1 hour ago", AppUtils.timeAgo(now, "2026-01-10 11:00:00"));
        assertEquals("23 hours ago", AppUtils.timeAgo(now, "2026-01-09 12:01:00"));
        assertEquals("1 day ago", AppUtils.timeAgo(now, "2026-01-09 12:00:00"));
        assertEquals("3 days ago", AppUtils.timeAgo(now, "2026-01-07 10:00:00"));
        // Text that does not parse, and null, give an empty string rather than an exception.
        assertEquals("", AppUtils.timeAgo(now, "yesterday"));
        assertEquals("", AppUtils.timeAgo(now, null));
    }
}
