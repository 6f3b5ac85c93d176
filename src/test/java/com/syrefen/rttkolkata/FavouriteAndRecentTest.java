/*
 * Checks the Home route controls (swap, clear, the favourite heart), the separate favourites list
 * and the recent-routes list, using stations numbered 1 to 12 whose names and codes sit in two
 * parallel arrays. Routes reach the app in two ways: as JSON station objects in the source and
 * destination preferences, or as rows written straight into recent_route_table before launch.
 * Tests act through clicks and long presses and read results back from field text, drawable
 * resource ids, toasts and the laid-out rows of each RecyclerView. FavListActivity is built on its
 * own from the intent that Home started, and Home is then paused and resumed to take up what was
 * picked there.
 */
package com.syrefen.rttkolkata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.timetable.AppDbHelper;

public class FavouriteAndRecentTest extends AppTestBase {
    /**
     * Indexed by station id, so slot 0 is unused. NAME and CODE must keep the same length and
     * order, since label and station read both at one id.
     */
    private static final String[] NAME = {"", "Howrah", "Liluah", "Belur", "Bally", "Uttarpara", "Konnagar",
            "Rishra", "Serampore", "Sheoraphuli", "Chandannagar", "Chinsurah", "Bandel"};
    private static final String[] CODE = {"", "HWH", "LLH", "BEQ", "BLY", "UPA", "KOG", "RIS", "SRP", "SHE",
            "CGR", "CNS", "BDC"};

    /**
     * Kept so a test can pause and resume Home, which is when Home takes over a route chosen in
     * the favourites list.
     */
    private ActivityController<MainActivity> main;

    @Before
    public void noRouteTakenFromFavList() {
        // routeSelected is a static field, so it keeps its value from one test to the next in the
        // same JVM; clearing it here makes each test start with it false.
        FavListActivity.routeSelected = false;
    }

    /** Launches light-themed Home without sync, keeping the controller to pause and resume it. */
    private void start() {
        // update_time at Long.MAX_VALUE puts off the timetable sync, as launch does when sync is
        // false.
        prefs().edit().putInt("theme", 1).putLong("update_time", Long.MAX_VALUE).commit();
        main = Robolectric.buildActivity(MainActivity.class).setup();
        activity = main.get();
        idle();
    }

    /**
     * Text the station fields show; for example, id 8 gives Serampore [SRP].
     */
    private static String label(int id) {
        return NAME[id] + " [" + CODE[id] + "]";
    }

    private void presetRoute(int from, int to) throws Exception {
        // Source and destination are stored as JSON station objects under these keys, so Home
        // opens with both fields already filled.
        prefs().edit().putString("source", station(from)).putString("destination", station(to)).commit();
    }

    private static String station(int id) throws Exception {
        // For example, id 1 gives an object with station_id 1, station_code HWH and station_name
        // Howrah.
        return new JSONObject().put("station_id", id).put("station_code", CODE[id]).put("station_name", NAME[id]).toString();
    }

    /** Puts recent routes {from, to, timestamp} in the app database before launch. */
    private void seedRecent(int[]... routes) {
        // The database name and version 3 must match what the app opens, or the seeded rows would
        // not be found at launch.
        SQLiteDatabase db = new AppDbHelper(org.robolectric.RuntimeEnvironment.getApplication(),
                "modified_database", null, 3).getWritableDatabase();
        for (int[] r : routes) {
            ContentValues cv = new ContentValues();
            cv.put("stationSourceID", r[0]);
            cv.put("stationSourceName", NAME[r[0]]);
            cv.put("stationSourceCode", CODE[r[0]]);
            cv.put("stationDestID", r[1]);
            cv.put("stationDestName", NAME[r[1]]);
            cv.put("stationDestCode", CODE[r[1]]);
            // The third number is the timestamp, and the recent list shows the highest first; for
            // example, {1, 8, 2} sits above {1, 12, 1}.
            cv.put("timestamp", r[2]);
            db.insert("recent_route_table", null, cv);
        }
        db.close();
    }

    private static View row(RecyclerView rv, int i) {
        // Laying the list out on the tall screen first makes sure the row at position i has a view
        // holder; without it the lookup would return null.
        return laidOut(rv).findViewHolderForAdapterPosition(i).itemView;
    }

    /** Rows of a route list as "source > destination". */
    private static List<String> routes(RecyclerView rv) {
        List<String> out = new ArrayList<>();
        // Walks the adapter positions in order, so the result follows the order the list shows.
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            View r = row(rv, i);
            out.add(((TextView) r.findViewById(R.id.tv_source)).getText() + " > " + ((TextView) r.findViewById(R.id.tv_dest)).getText());
        }
        return out;
    }

    private static int icon(ImageView v) {
        // Reads the drawable resource the image was created from, so the heart's state is compared
        // by resource id.
        return shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private String clickForToast(int id) {
        // Old toasts are cleared first so that only a toast raised by this click can be returned.
        ShadowToast.reset();
        view(id).performClick();
        idle();
        return ShadowToast.getTextOfLatestToast();
    }

    private void searchMondayAndReturn() {
        ((Spinner) view(R.id.sp_days)).setSelection(1);
        view(R.id.bt_search).performClick();
        // The results fragment may appear only after background work, so the test polls for it
        // before going back to Home.
        waitFor(() -> fragment("train_list") != null);
        activity.onBackPressed();
        idle();
    }

    @Test
    public void swapExchangesStationsAndClearDropsThem() throws Exception {
        // Preset Howrah to Serampore; swap must show the two stations the other way round, and the
        // search header must follow the swapped order.
        presetRoute(1, 8);
        launch(1, false);
        view(R.id.iv_swap).performClick();
        assertEquals(label(8), text(R.id.mac_source));
        assertEquals(label(1), text(R.id.mac_destination));
        ((Spinner) view(R.id.sp_days)).setSelection(1);
        view(R.id.bt_search).performClick();
        waitFor(() -> fragment("train_list") != null);
        assertEquals("Serampore to Howrah", text(R.id.tv_header));

        activity.onBackPressed();
        idle();
        // Each cross clears its field and hides itself. With both fields empty, the search button
        // names the source first.
        view(R.id.iv_cross1).performClick();
        view(R.id.iv_cross2).performClick();
        assertEquals("", text(R.id.mac_source) + text(R.id.mac_destination));
        assertEquals(View.GONE, view(R.id.iv_cross1).getVisibility());
        assertEquals("Please enter source station.", clickForToast(R.id.bt_search));
    }

    @Test
    public void swapWithOneSideEmptyKeepsItEmpty() throws Exception {
        presetRoute(1, 8);
        launch(1, false);
        // Only the destination is cleared, so swap moves the empty side across instead of copying
        // the filled one. Search then names whichever side is empty.
        view(R.id.iv_cross2).performClick();
        view(R.id.iv_swap).performClick();
        assertEquals("", text(R.id.mac_source));
        assertEquals(label(1), text(R.id.mac_destination));
        assertEquals("Please enter source station.", clickForToast(R.id.bt_search));
        view(R.id.iv_swap).performClick();
        assertEquals(label(1), text(R.id.mac_source));
        assertEquals("", text(R.id.mac_destination));
        assertEquals("Please enter destination station.", clickForToast(R.id.bt_search));
    }

    @Test
    public void favouriteRouteFromHeartToFavList() throws Exception {
        presetRoute(1, 8);
        start();
        // Once the route is saved the heart turns to like_icon, and bt_fav_list opens
        // FavListActivity instead of showing a toast.
        view(R.id.iv_fav).performClick();
        assertEquals(R.drawable.like_icon, icon(view(R.id.iv_fav)));
        view(R.id.bt_fav_list).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(FavListActivity.class.getName(), intent.getComponent().getClassName());
        // Home's fields are cleared first, so filling them on resume can only come from the route
        // picked in the list.
        view(R.id.iv_cross1).performClick();
        view(R.id.iv_cross2).performClick();

        // Tapping the route closes the list and Home takes it over on resume.
        FavListActivity favList = Robolectric.buildActivity(FavListActivity.class, intent).setup().get();
        RecyclerView rv = favList.findViewById(R.id.rv_fav_list);
        assertEquals(Arrays.asList(label(1) + " > " + label(8)), routes(rv));
        // A tap picks the route and finishes the list. Pausing and then resuming Home takes it
        // through the return, where it must fill both fields and show the heart as saved.
        row(rv, 0).performClick();
        assertTrue(favList.isFinishing());
        main.pause().resume();
        idle();
        assertEquals(label(1), text(R.id.mac_source));
        assertEquals(label(8), text(R.id.mac_destination));
        assertEquals(R.drawable.like_icon, icon(view(R.id.iv_fav)));

        // A long press asks, then deletes the route.
        favList = Robolectric.buildActivity(FavListActivity.class, intent).setup().get();
        rv = favList.findViewById(R.id.rv_fav_list);
        longPress(row(rv, 0));
        // The confirmation names both stations with their codes; button1 is the dialog's positive
        // button.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Remove Howrah [HWH] to Serampore [SRP] from favourite list?",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertFalse(favList.isFinishing()); // lifting the finger does not also pick the route
        dialog.findViewById(android.R.id.button1).performClick();
        idle();
        // With the only route removed the list is empty and the status text shows. After Home
        // resumes, its heart is grey and the list button toasts again.
        assertEquals(0, rv.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, favList.findViewById(R.id.tv_status).getVisibility());
        main.pause().resume();
        idle();
        assertEquals(R.drawable.like_icon_grey, icon(view(R.id.iv_fav)));
        assertEquals("No Fav. Route saved yet!", clickForToast(R.id.bt_fav_list));
    }

    @Test
    public void heartTogglesBackAndNeedsBothStations() throws Exception {
        presetRoute(1, 8);
        launch(1, false);
        // No favourite exists at the start, so the list button only toasts.
        assertEquals("No Fav. Route saved yet!", clickForToast(R.id.bt_fav_list));
        // Two taps save and then remove the same route, leaving nothing saved.
        view(R.id.iv_fav).performClick();
        view(R.id.iv_fav).performClick();
        assertEquals(R.drawable.like_icon_grey, icon(view(R.id.iv_fav)));
        assertEquals("No Fav. Route saved yet!", clickForToast(R.id.bt_fav_list));
        // With one side empty the heart saves nothing and names the missing side; the destination
        // is cleared first here, then the source.
        view(R.id.iv_cross2).performClick();
        assertEquals("Set Destination Station First!", clickForToast(R.id.iv_fav));
        view(R.id.iv_cross1).performClick();
        assertEquals("Set Source Station First!", clickForToast(R.id.iv_fav));
    }

    @Test
    public void recentRoutesSearchFavouriteAndDelete() {
        // Timestamp 2 beats 1, so Howrah to Serampore is row 0 and Howrah to Bandel is row 1.
        seedRecent(new int[]{1, 8, 2}, new int[]{1, 12, 1});
        launch(1, false);
        RecyclerView rv = view(R.id.rvRecentList);
        assertEquals(View.VISIBLE, view(R.id.tvRecentHeader).getVisibility());
        assertEquals(Arrays.asList(label(1) + " > " + label(8), label(1) + " > " + label(12)), routes(rv));

        // The heart on a recent row saves that row's route as a favourite. The row is looked up
        // again after idle so the check reads the view bound now.
        row(rv, 1).findViewById(R.id.ivFav).performClick();
        idle();
        assertEquals(R.drawable.like_icon, icon(row(rv, 1).findViewById(R.id.ivFav)));
        view(R.id.bt_fav_list).performClick();
        assertEquals(FavListActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        row(rv, 1).findViewById(R.id.ivFav).performClick();
        idle();
        assertEquals(R.drawable.like_icon_grey, icon(row(rv, 1).findViewById(R.id.ivFav)));
        assertEquals("No Fav. Route saved yet!", clickForToast(R.id.bt_fav_list));

        // Deleting from the recent list asks first, as the favourites list does, naming the route
        // from the row pressed.
        longPress(row(rv, 1));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Remove Howrah [HWH] to Bandel [BDC] from recent list?",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals("", prefs().getString("destination", "")); // lifting the finger does not also search
        dialog.findViewById(android.R.id.button1).performClick();
        idle();
        assertEquals(Arrays.asList(label(1) + " > " + label(8)), routes(rv));

        // A tap on a row searches that route. After going back the list still holds the one route,
        // so searching a route already listed adds no second row.
        row(rv, 0).performClick();
        waitFor(() -> fragment("train_list") != null);
        assertEquals("Howrah to Serampore", text(R.id.tv_header));
        activity.onBackPressed();
        idle();
        assertEquals(Arrays.asList(label(1) + " > " + label(8)), routes(view(R.id.rvRecentList)));
    }

    @Test
    public void recentListKeepsSixNewestWithoutDuplicates() throws Exception {
        // Six seeded routes fill the list, with timestamps 1 to 6. Searching a seventh, Howrah to
        // Bandel, must put it on top and drop the oldest, Howrah to Liluah with timestamp 1.
        seedRecent(new int[]{1, 2, 1}, new int[]{1, 3, 2}, new int[]{1, 4, 3}, new int[]{1, 5, 4},
                new int[]{1, 6, 5}, new int[]{1, 7, 6});
        presetRoute(1, 12);
        launch(1, false);
        searchMondayAndReturn();
        RecyclerView rv = view(R.id.rvRecentList);
        List<String> expected = new ArrayList<>();
        for (int to : new int[]{12, 7, 6, 5, 4, 3}) expected.add(label(1) + " > " + label(to));
        assertEquals(expected, routes(rv));

        // Searching a listed route again moves it to the top instead of adding it twice.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Row 4 holds Howrah to Bally. Searching it again must move it to the top, giving
        // destinations 4, 12, 7, 6, 5, 3 by station id.
        row(rv, 4).performClick();
        waitFor(() -> fragment("train_list") != null);
        activity.onBackPressed();
        idle();
        // remove(4) returns the moved row and add(0, ...) puts it first, the same reorder the list
        // must show.
        expected.add(0, expected.remove(4));
        assertEquals(expected, routes(view(R.id.rvRecentList)));
    }
}
