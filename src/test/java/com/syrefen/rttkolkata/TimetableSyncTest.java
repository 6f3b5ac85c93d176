/*
 * Drives the timetable sync that runs when the app is launched with the second flag set, and
 * checks what it leaves behind. The sync should leave a counter of two changes on Home and in the
 * drawer, the stored newest timestamp, and route search and train details that read the changed
 * rows. The update history screen should list those changes and clear both counters once it has
 * been opened. A last test opens one app database from two threads at once and expects version 3
 * on both.
 */
package com.syrefen.rttkolkata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.FutureTask;

import app.timetable.AppDbHelper;

public class TimetableSyncTest extends AppTestBase {
    /**
     * Expected value of the "timestamp" preference after a sync; the update history also formats
     * it as the date of its newest row.
     */
    private static final long NEWEST = 1768435200000L;

    @Test
    public void syncAppliesUpdatesCountsThemAndRouteSearchSeesThem() {
        // Sealdah to Barrackpore is saved as the route before launch, so the search button on Home
        // runs that route over the synced timetable.
        prefs().edit().putString("source", "{\"station_id\":13,\"station_code\":\"SDAH\",\"station_name\":\"Sealdah\"}")
                .putString("destination", "{\"station_id\":20,\"station_code\":\"BP\",\"station_name\":\"Barrackpore\"}").commit();
        launch(1, true);
        waitForCounter();
        assertEquals("2", text(view(R.id.tv_counter)));
        assertEquals(View.VISIBLE, drawerCounter().getVisibility());
        assertEquals("2", text(drawerCounter()));
        assertEquals(NEWEST, prefs().getLong("timestamp", 0));
        // The open Home searches the changed timetable.
        view(R.id.bt_search).performClick();
        waitFor(() -> fragment("train_list") != null);
        List<String> trains = new ArrayList<>();
        RecyclerView list = laidOut(R.id.lv_train_list);
        View changed = null;
        // Rows without tv_train_no are skipped, so only train rows are collected, each as number,
        // source time and destination time.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            if (row.findViewById(R.id.tv_train_no) == null) continue;
            String no = text(row.findViewById(R.id.tv_train_no));
            trains.add(no + " " + text(row.findViewById(R.id.tv_train_arrival_src)) + " " + text(row.findViewById(R.id.tv_train_arrival_dts)));
            if (no.equals("31421")) changed = row.findViewById(R.id.ll_parent);
        }
        // 31427 is the train the sync adds (shown as "New train" in the history), here leaving at
        // 13:15 and reaching Barrackpore at 13:41.
        assertTrue(trains.toString(), trains.contains("31427 13:15 13:41"));
        // If 31421 is missing from the route list, changed is still null and this click fails the
        // test with an exception.
        changed.performClick();
        waitFor(() -> fragment("train_details") != null);
        // After the sync the train's name reads SEMI FAST; TrainDetailsTest, which does not sync,
        // sees it as SDAH-NH LOCAL.
        assertEquals("31421, SDAH-NH SEMI FAST LOCAL", text(view(R.id.tv_header)));
        RecyclerView stops = laidOut(R.id.rv_stops);
        // The changed run has 9 stops ending at Naihati 11:28 and no Agarpara, where the unsynced
        // run in TrainDetailsTest has 10 ending at 11:30.
        assertEquals(9, stops.getAdapter().getItemCount());
        View last = stops.findViewHolderForAdapterPosition(8).itemView;
        assertEquals("Naihati [NH] 11:28", text(last.findViewById(R.id.tv_station)) + " " + text(last.findViewById(R.id.tv_time)));
        for (int i = 0; i < 9; i++) {
            assertFalse(text(stops.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.tv_station)).startsWith("Agarpara"));
        }
    }

    @Test
    public void laterSyncWithNothingNewKeepsTimestampAndLog() {
        launch(1, true);
        waitForCounter();
        activity.finish();
        // The first launch synced; zeroing update_time makes the next launch's check due at once.
        prefs().edit().putLong("update_time", 0).commit();
        launch(1, true);
        // A finished sync (applied or "no new data") books the next check four hours on.
        waitFor(() -> prefs().getLong("update_time", 0) > System.currentTimeMillis());
        idle();
        // The second check found nothing newer, so the timestamp stays NEWEST and the counter
        // still shows the two changes from the first sync.
        assertEquals(NEWEST, prefs().getLong("timestamp", 0));
        assertEquals("2", text(view(R.id.tv_counter)));
    }

    @Test
    public void updateHistoryListsChangesNewestFirstAndClearsCounters() {
        prefs().edit().putInt("theme", 1).commit();
        // Built directly rather than through launch, so the theme is set by hand first; the
        // controller is kept to pause and later resume this activity around the history screen.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        activity = main.get();
        waitForCounter();
        NavigationView drawer = view(R.id.navigation_view);
        drawer.getMenu().performIdentifierAction(R.id.update_history, 0);
        // Robolectric records started activities without running them, so the intent is read back
        // and UpdateHistory is built from it.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(UpdateHistory.class.getName(), started.getComponent().getClassName());
        main.pause().stop();
        UpdateHistory history = Robolectric.buildActivity(UpdateHistory.class, started).setup().get();
        idle();
        assertEquals(View.GONE, history.findViewById(R.id.tv_status).getVisibility());
        RecyclerView rows = laidOut((RecyclerView) history.findViewById(R.id.rv_updates));
        assertEquals(2, rows.getAdapter().getItemCount());
        String date = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault()).format(new Date(NEWEST));
        // Rows come newest first: 31421 (changed) carries the NEWEST date, and 31427 (new) is
        // checked on its first two cells only.
        assertEquals(Arrays.asList("31421 - SDAH-NH SEMI FAST LOCAL", "Timetable changed", date), cells(rows, 0));
        assertEquals(Arrays.asList("31427 - SDAH-BP FAST LOCAL", "New train"), cells(rows, 1).subList(0, 2));
        history.finish();
        // Returning to Home after the history was opened is the path on which both counters are
        // expected to be gone.
        main.restart().start().resume();
        idle();
        assertEquals(View.GONE, view(R.id.tv_counter).getVisibility());
        assertEquals(View.GONE, drawerCounter().getVisibility());
    }

    @Test
    public void updateHistoryWithoutChangesSaysSo() {
        // No sync runs in this test, so the history is empty: the status text shows and the
        // adapter has no rows.
        UpdateHistory history = Robolectric.buildActivity(UpdateHistory.class).setup().get();
        assertEquals(View.VISIBLE, history.findViewById(R.id.tv_status).getVisibility());
        assertEquals(0, ((RecyclerView) history.findViewById(R.id.rv_updates)).getAdapter().getItemCount());
    }

    @Test
    public void syncAndHomeOpeningTheNewAppDatabaseTogetherBothGetIt() throws Exception {
        // The first sync opens the app database on its own thread while Home opens it.
        for (int round = 0; round < 20; round++) {
            // Each round uses a new database name so both opens are first opens, and the barrier
            // releases both threads together; the background thread's database must still report
            // version 3 after the main thread's open of the same file.
            String name = "opened_together_" + round;
            CyclicBarrier start = new CyclicBarrier(2);
            FutureTask<SQLiteDatabase> sync = new FutureTask<>(() -> {
                start.await();
                return new AppDbHelper(RuntimeEnvironment.getApplication(), name, null, 3).getWritableDatabase();
            });
            new Thread(sync).start();
            start.await();
            new AppDbHelper(RuntimeEnvironment.getApplication(), name, null, 3).getWritableDatabase();
            assertEquals(3, sync.get().getVersion());
        }
    }

    private void waitForCounter() {
        // The tests treat a visible Home counter as the sync having applied its changes.
        waitFor(() -> view(R.id.tv_counter).getVisibility() == View.VISIBLE);
    }

    private TextView drawerCounter() {
        NavigationView drawer = view(R.id.navigation_view);
        // The drawer's update history item has its own tv_counter in its action view, separate
        // from Home's.
        return drawer.getMenu().findItem(R.id.update_history).getActionView().findViewById(R.id.tv_counter);
    }

    /**
     * Reads a history row's train, change and date texts in that order; the row must already be
     * laid out, or findViewHolderForAdapterPosition gives null.
     */
    private static List<String> cells(RecyclerView rv, int position) {
        View row = rv.findViewHolderForAdapterPosition(position).itemView;
        return Arrays.asList(text(row.findViewById(R.id.tv_train)), text(row.findViewById(R.id.tv_change)),
                text(row.findViewById(R.id.tv_date)));
    }
}
