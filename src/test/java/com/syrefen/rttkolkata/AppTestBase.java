package com.syrefen.rttkolkata;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.Profile;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.WebService;

/**
 * Starts the stub web service once, resets the stand-ins, and launches MainActivity the way the
 * host does (Application, Picasso's provider, then the launcher activity).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static WebService server;
    protected MainActivity activity;

    @BeforeClass
    public static void startServer() throws IOException {
        // The server is static and started at most once per JVM, so test classes that run later
        // reuse it and its stored data.
        if (server == null) {
            server = WebService.start(0, new File("stubs/stubserver/updates.json"));
            // Publishes the stub's address under rtt.server before any activity is built in this
            // class.
            System.setProperty("rtt.server", server.url());
        }
    }

    @Before
    public void resetStandIns() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
        GraphRequest.failing = false;
        AdLoader.servedAd = null;
        RewardedAd.servedAd = null;
        Robolectric.setupContentProvider(PicassoProvider.class);
        // Each test has its own Application; Picasso is built again on it.
        ReflectionHelpers.setStaticField(Picasso.class, "singleton", null);
    }

    protected SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("app_data", Context.MODE_PRIVATE);
    }

    /** Launches the app with the given theme; the timetable sync is put off unless asked for. */
    protected MainActivity launch(int theme, boolean sync) {
        SharedPreferences.Editor editor = prefs().edit().putInt("theme", theme);
        // Long.MAX_VALUE as the last update time is what puts the sync off; with sync on, the
        // stored value is left as it is.
        if (!sync) editor.putLong("update_time", Long.MAX_VALUE);
        // commit is synchronous, so the values are written before setup() below reads them.
        editor.commit();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
        return activity;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets background tasks and the main looper run until the condition holds (10 s at most). */
    protected static void waitFor(BooleanSupplier condition) {
        // Wall-clock time, because background threads run in real time while idle() only drains
        // the paused main looper.
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > deadline) throw new AssertionError("timed out waiting");
            try {
                // Gives worker threads time to post their results before the looper is drained
                // again.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** A finger held on the view until the long press fires, then lifted. */
    protected static void longPress(View v) {
        long down = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // Waits twice the long-press timeout on the looper clock, so the delayed long-press
        // callback has run before the finger lifts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2L * ViewConfiguration.getLongPressTimeout()));
        // The up event keeps the down time of the press, so the view sees one gesture.
        v.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
    }

    protected Fragment fragment(String tag) {
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    protected <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    protected RecyclerView laidOut(int id) {
        return laidOut((RecyclerView) view(id));
    }

    /** Lays the list out on a tall screen, so every row has its view holder. */
    protected static RecyclerView laidOut(RecyclerView rv) {
        // RecyclerView binds holders only for rows inside its bounds; 5000 px of height lets
        // findViewHolderForAdapterPosition find every row of these short lists.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 5000);
        return rv;
    }

    protected static String text(View v) {
        return ((TextView) v).getText().toString();
    }
}
