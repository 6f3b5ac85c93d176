/*
 * Runs the home screen of a train timetable app. It searches trains between two stations picked
 * from autocomplete lists, looks up one train's stops, and keeps favorite and recent routes.
 * Station, train and route data come from the timetable database (timetableDb). Favorites and
 * recent routes live in a second database (dbHelper), which drives the favorite icon, the
 * favorite-list button and the recent list. RouteSearchTask and TrainStopsTask read on a
 * background thread and then replace the main container with a result fragment. onCreateView must
 * run before onViewCreated, which opens both databases and restores saved stations; the favorite
 * code and onResume rely on both, and every view is styled by the "theme" preference (0 or other).
 */
package com.syrefen.rttkolkata;

import app.model.FavRoute;
import app.model.Station;
import app.recent.RecentListAdapter;
import app.resources2.TrainListFragment;
import app.timetable.AppDbHelper;
import app.timetable.AppUtils;
import app.timetable.DividerItemDecoration;
import app.timetable.EventDate;
import app.timetable.NetworkClient;
import app.timetable.RoundedTransform;
import app.timetable.RttDbHelper;
import app.timetable.TimePickerFragment;
import app.timetable.TimetableSyncTask;
import app.timetable.TrainSchedule;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.cursoradapter.widget.CursorAdapter;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.ads.nativetemplates.NativeTemplateStyle;
import com.google.android.ads.nativetemplates.TemplateView;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for every button on the screen, as the listener for the timetable
 * sync, and as the callback target for taps on recent-route rows.
 */
public class HomeFragment extends Fragment implements View.OnClickListener, TimetableSyncTask.SyncListener,
        RecentListAdapter.Listener {
    private ImageView clearSourceIcon, clearDestIcon, profileImage;
    private AutoCompleteTextView sourceField, destField, trainField;
    private TextView timeView, recentHeader, welcomeText;
    private RecyclerView recyclerView;
    private RecentListAdapter recentAdapter;
    /**
     * A single list object shared with recentAdapter: loadRecentRoutes clears and refills this
     * same instance, so notifyDataSetChanged is enough to show new contents.
     */
    private ArrayList<FavRoute> recentRoutes;
    /**
     * Opened in onViewCreated as "modified_database", version 3; holds fav_route_table and
     * recent_route_table, and each method that uses it closes its database handle when done.
     */
    private AppDbHelper dbHelper;
    /**
     * Holds station_table, train_table, route_table and db_information; initDatabase is called on
     * it in onViewCreated before any query.
     */
    private RttDbHelper timetableDb;
    /**
     * Both tasks are kept so onPause can cancel whichever is still running.
     */
    private RouteSearchTask routeSearchTask;
    private TrainStopsTask trainSearchTask;
    private ProgressDialog trainProgressDialog, routeProgressDialog;

    /**
     * An "HH:mm" parser created in onCreateView and shared by both comparators and both background
     * tasks; parsed times all fall on one base date, so day offsets are added separately.
     */
    private SimpleDateFormat timeFormat;
    private Spinner daySpinner;
    private Typeface typeface;
    /**
     * Index order matches Calendar.DAY_OF_WEEK minus one (Sunday gives 0), and RouteSearchTask
     * maps the same index to the sun..sat columns of train_table.
     */
    private final String days[] = {"Sunday", "Monday", "Tuesday", "Wednesday",
            "Thursday", "Friday", "Saturday"};
    /**
     * Set when a train is picked from the autocomplete list, restored from prefs in onCreateView,
     * and cleared when the train field is emptied; searchTrainByNumber needs trainNumber to be
     * non-empty.
     */
    private String trainName = "", trainNumber = "";
    /**
     * The stations currently picked for the route search; null until a pick, a restore from prefs
     * or a favorite selection, and set back to null by the clear icons.
     */
    private Station source, destination;

    private LinearLayout videoRewardLayout, adContainer;
    /**
     * Null while no ad is loaded, after a failed load, and after a shown ad is dismissed.
     */
    private RewardedAd rewardedAd;
    private Button favListButton, trainDetailsButton;
    private SharedPreferences prefs;
    private TemplateView adView;
    /**
     * True when fav_route_table has any row at all. Use isFavorite(int, int) to check a specific
     * route.
     */
    private boolean anyFavorite;
    private AppCompatImageView favIcon;
    /**
     * The host activity, cast in onAttach; it is told when a sync succeeds and when a reward
     * changes the purchase state.
     */
    private SetCounter setCounter;

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public HomeFragment() {
    }

    /**
     * A user counts as signed in only with a non-empty "name" and "logged_in" true; otherwise the
     * guest text is shown. The picture is loaded only when "profile_image" is non-empty, and when
     * it is empty the image keeps the visibility the layout gave it.
     */
    public void loadProfile() {
        String userName = prefs.getString("name", "");
        if (userName.isEmpty() || !prefs.getBoolean("logged_in", false)) {
            showGuestWelcome();
        } else {
            welcomeText.setText("Welcome, " + prefs.getString("name", "") + "!");
            if (prefs.getString("profile_image", "").length() > 0) {
                profileImage.setVisibility(View.VISIBLE);
                Picasso.get()
                        .load(prefs.getString("profile_image", ""))
                        .transform(new RoundedTransform(20, 0))
                        .into(profileImage);
            }
        }
    }

    /**
     * Resets the greeting and hides the profile picture.
     */
    public void showGuestWelcome() {
        welcomeText.setText("Welcome, Guest!");
        profileImage.setVisibility(View.GONE);
    }


    /**
     * Orders schedules by departure clock time only. Day offsets are not included, so a 00:10
     * departure sorts before a 23:50 one.
     */
    public class TrainTimeComparator implements Comparator<TrainSchedule> {

        @Override
        public int compare(TrainSchedule a, TrainSchedule b) {
            try {
                // Each call parses both strings again, so sorting costs two parses per comparison.
                Date aStart = timeFormat.parse(a.departureTime);
                Date bStart = timeFormat.parse(b.departureTime);
                return aStart.compareTo(bStart);

            } catch (ParseException e) {
                e.printStackTrace();
            }
            // Reached only after a parse failure: the pair is then treated as equal, and its order
            // relative to the others is left to the sort.
            return 0;
        }
    }

    /**
     * The native ad is requested only while neither purchase flag is set; otherwise its container
     * is hidden. The reward handler calls this right after setting "is_purchased_ad", so the
     * container is hidden at that point.
     */
    public void updateAdVisibility() {
        if (!prefs.getBoolean("is_purchased", false) && !prefs.getBoolean("is_purchased_ad", false))
            loadNativeAd();
        else {
            adContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Recomputed on every resume, because the favorite list screen can add or delete rows
        // while this fragment is paused.
        anyFavorite = hasFavorites();

        if (anyFavorite) {
            // The button uses the normal style when favorites exist and a grey style when none
            // exist, with separate resources for theme 0 and the other theme; addFavorite and
            // removeFavorite repeat the same styling.
            if (prefs.getInt("theme", 1) == 0) {
                favListButton.setBackgroundResource(R.drawable.button_bg);

            } else {
                favListButton.setTextColor(getResources().getColor(R.color.text_header_dark));
                favListButton.setBackgroundResource(R.drawable.button_bg_grey_light);
            }

        } else if (prefs.getInt("theme", 1) == 0) {
            favListButton.setBackgroundResource(R.drawable.button_bg_grey);

        } else {
            favListButton.setTextColor(Color.parseColor("#C4CDDC"));
            favListButton.setBackgroundResource(R.drawable.button_bg_grey_light);
        }


        // A static hand-off from the favorite list screen. The flag is reset at once so a later
        // resume does not refill the fields, and the chosen route is copied into new Station
        // objects.
        if (FavListActivity.routeSelected) {
            FavListActivity.routeSelected = false;
            if (FavListActivity.selectedRoute != null) {
                source = new Station();
                source.id = FavListActivity.selectedRoute.getSourceId();
                source.code = FavListActivity.selectedRoute.getSourceCode();
                source.name = FavListActivity.selectedRoute.getSourceName();
                destination = new Station();
                destination.id = FavListActivity.selectedRoute.getDestId();
                destination.code = FavListActivity.selectedRoute.getDestCode();
                destination.name = FavListActivity.selectedRoute.getDestName();
                // The field shows "name [code]" with the code bold and in a theme colour; the
                // search button later compares the text before " [" with the stored name.
                if (prefs.getInt("theme", 1) == 0) {
                    sourceField.setText(Html.fromHtml(source.name + "<b><font color=\"#5e0505\"> [" + source.code + "]</font></b>"));
                    destField.setText(Html.fromHtml(destination.name + "<b><font color=\"#5e0505\"> [" + destination.code + "]</font></b>"));
                } else {
                    sourceField.setText(Html.fromHtml(source.name + "<b><font color=\"#3A4DB7\"> [" + source.code + "]</font></b>"));
                    destField.setText(Html.fromHtml(destination.name + "<b><font color=\"#3A4DB7\"> [" + destination.code + "]</font></b>"));
                }
            }
        }

        // The favorite icon is refreshed only when both stations are set; otherwise it keeps its
        // current image.
        if (source != null && destination != null) {
            if (isFavorite(source.id, destination.id)) {
                updateFavIcon(true);
            } else {
                updateFavIcon(false);
            }
        }
    }


    /**
     * Requests one native ad using the native_ad_id string resource and hands the result to
     * showNativeAd.
     */
    private void loadNativeAd() {
        AdLoader.Builder builder = new AdLoader.Builder(getActivity(), getResources().getString(R.string.native_ad_id));

        builder.forNativeAd(this::showNativeAd);

        AdLoader adLoader = builder.build();
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * The purchase flags are read again here because the ad arrives asynchronously, and a reward
     * or purchase may have been recorded since the request; a detached or finishing activity also
     * stops the display.
     */
    private void showNativeAd(NativeAd nativeAd) {
        if (getActivity() == null || getActivity().isFinishing() || prefs.getBoolean("is_purchased", false)
                || prefs.getBoolean("is_purchased_ad", false))
            return;

        adContainer.setVisibility(View.VISIBLE);

        NativeTemplateStyle.Builder styleBuilder = new NativeTemplateStyle.Builder();
        // An empty ColorDrawable is used as the call-to-action background in both theme branches.
        ColorDrawable backgroundColor = new ColorDrawable();

        // Theme 1 gets the header text colour and the custom typeface on every text part; any
        // other theme gets black text and a bold default typeface on the call-to-action button.
        if (prefs.getInt("theme", 1) == 1) {
            Drawable mainBackground = ContextCompat.getDrawable(getActivity(), R.drawable.button_bg_ads);
            styleBuilder.withCallToActionBackgroundColor(backgroundColor);
            styleBuilder.withMainBackgroundColor(mainBackground);
            styleBuilder.withPrimaryTextTypefaceColor(ContextCompat.getColor(getActivity(), R.color.text_header_dark));
            styleBuilder.withSecondaryTextTypefaceColor(ContextCompat.getColor(getActivity(), R.color.text_header_dark));
            styleBuilder.withTertiaryTextTypefaceColor(ContextCompat.getColor(getActivity(), R.color.text_header_dark));
            styleBuilder.withCallToActionTypefaceColor(Color.WHITE);
            styleBuilder.withTertiaryTextTypeface(typeface);
            styleBuilder.withCallToActionTextTypeface(typeface);
            styleBuilder.withCallToActionTextTypeface(typeface);
            styleBuilder.withPrimaryTextTypeface(typeface);
            styleBuilder.withSecondaryTextTypeface(typeface);
        } else {
            Drawable mainBackground = ContextCompat.getDrawable(getActivity(), R.drawable.button_bg_ads);
            styleBuilder.withCallToActionBackgroundColor(backgroundColor);
            styleBuilder.withMainBackgroundColor(mainBackground);
            styleBuilder.withPrimaryTextTypefaceColor(Color.BLACK);
            styleBuilder.withSecondaryTextTypefaceColor(Color.BLACK);
            styleBuilder.withTertiaryTextTypefaceColor(Color.BLACK);
            styleBuilder.withCallToActionTypefaceColor(Color.WHITE);
            styleBuilder.withCallToActionTextTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        }
        NativeTemplateStyle styles = styleBuilder.build();
        adView.setStyles(styles);

        adView.setNativeAd(nativeAd);
    }


    /**
     * On success, stores the ad and attaches its full-screen callbacks; on failure, clears the
     * reference and hides the reward banner so it cannot be tapped without an ad.
     */
    private void loadRewardedAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        RewardedAd.load(getActivity(), "ca-app-pub-0000000000000000/0000000000",
                adRequest, new RewardedAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull RewardedAd ad) {
                        rewardedAd = ad;
                        rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // A dismissed rewarded ad cannot be shown again, so the banner is
                                // hidden and the reference dropped.
                                videoRewardLayout.setVisibility(View.GONE);
                                rewardedAd = null;
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                                videoRewardLayout.setVisibility(View.GONE);
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                // While no purchase flag is set, the banner slides in from its own
                                // width to its resting place over 500 ms, then becomes visible and
                                // clickable again through this fragment's onClick.
                                if (!prefs.getBoolean("is_purchased", false) && !prefs.getBoolean("is_purchased_ad", false)) {
                                    TranslateAnimation animate = new TranslateAnimation(videoRewardLayout.getWidth(), 0, 0, 0);
                                    animate.setDuration(500);
                                    animate.setAnimationListener(new Animation.AnimationListener() {
                                        @Override
                                        public void onAnimationStart(Animation animation) {

                                        }

                                        @Override
                                        public void onAnimationEnd(Animation animation) {
                                            videoRewardLayout.clearAnimation();
                                            videoRewardLayout.setVisibility(View.VISIBLE);
                                            videoRewardLayout.setOnClickListener(HomeFragment.this);
                                        }

                                        @Override
                                        public void onAnimationRepeat(Animation animation) {

                                        }
                                    });
                                    animate.setFillAfter(true);
                                    videoRewardLayout.startAnimation(animate);
                                }
                            }
                        });

                    }


                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        rewardedAd = null;
                        videoRewardLayout.setVisibility(View.GONE);
                    }
                });
    }


    /**
     * Suggests trains as the user types: filtering runs timetableDb.searchTrains off the main
     * thread, and a pick stores the train's name and number for searchTrainByNumber.
     */
    private class TrainAutoCompleteAdapter extends CursorAdapter implements AdapterView.OnItemClickListener {

        public TrainAutoCompleteAdapter(Context context, Cursor c) {
            // Auto-requery is off; the adapter's cursor changes only through filtering.
            super(context, c, false);
        }

        @Override
        public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
            // A filter query provider set on the adapter takes priority; none is set in this
            // class, so the search goes through searchTrains.
            if (getFilterQueryProvider() != null) {
                return getFilterQueryProvider().runQuery(constraint);
            }
            // A null constraint (no text) is replaced with a fixed placeholder string, so
            // searchTrains always receives a non-null argument.
            return timetableDb.searchTrains(constraint != null ? constraint.toString() : "@@@@@");
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            return LayoutInflater.from(getActivity()).inflate(R.layout.autocomplete_cell, parent, false);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            // Reads the cursor by position, taking column 1 as the main text and column 2 as the
            // bracketed part. It therefore depends on the column order of the cursor in use,
            // unlike convertToString, which looks columns up by name.
            TextView t = view.findViewById(R.id.textView1);
            view.setBackgroundColor(Color.WHITE);
            if (prefs.getInt("theme", 1) == 0) {
                t.setText(Html.fromHtml(cursor.getString(1) + "<b><font color=\"#5e0505\"> ["
                        + cursor.getString(2) + "]</font></b>"));
            } else {
                t.setTypeface(typeface);
                t.setText(Html.fromHtml("<font color=\"#2B2D3A\">" + cursor.getString(1) + "</font><b><font color=\"#3A4DB7\"> ["
                        + cursor.getString(2) + "]</font></b>"));
            }

        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Cursor cursor = (Cursor) parent.getItemAtPosition(position);
            // The widget first inserts the convertToString result as plain text; setting the
            // rendered HTML here replaces it with "name [number]", and the caret is moved to the
            // end.
            trainField.setText(Html.fromHtml(convertToString(cursor)));
            trainField.setSelection(trainField.getText().length());

            int nameCol = cursor.getColumnIndexOrThrow("trainName");
            int numberCol = cursor.getColumnIndexOrThrow("trainNO");
            // These fragment fields, not the field text, are what searchTrainByNumber uses to find
            // the train.
            trainName = cursor.getString(nameCol);
            trainNumber = cursor.getString(numberCol);
        }

        /**
         * Returns markup, not display text: callers pass it through Html.fromHtml. Only the colour
         * of the bracketed number depends on the theme.
         */
        @Override
        public String convertToString(Cursor cursor) {
            int nameCol = cursor.getColumnIndexOrThrow("trainName");
            int numberCol = cursor.getColumnIndexOrThrow("trainNO");
            if (prefs.getInt("theme", 1) == 0) {
                return (cursor.getString(nameCol) + "<b><font color=\"#5e0505\"> ["
                        + cursor.getString(numberCol) + "]</font></b>");
            } else {
                return (cursor.getString(nameCol) + "<b><font color=\"#3A4DB7\"> ["
                        + cursor.getString(numberCol) + "]</font></b>");
            }
        }
    }


    /**
     * Suggests stations for one of the two route fields: side 1 writes the pick into the source
     * field and station, and any other value writes into the destination.
     */
    private class StationAutoCompleteAdapter extends CursorAdapter implements AdapterView.OnItemClickListener {
        int side;

        public StationAutoCompleteAdapter(Context context, Cursor c, int side) {
            super(context, c, false);
            this.side = side;
        }

        @Override
        public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
            if (getFilterQueryProvider() != null) {
                return getFilterQueryProvider().runQuery(constraint);
            }
            // A null constraint is replaced with a fixed placeholder before calling
            // searchStations.
            return timetableDb.searchStations(constraint != null ? constraint.toString() : "@@@@");
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            return LayoutInflater.from(getActivity()).inflate(R.layout.autocomplete_cell, parent, false);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            // As in the train adapter, cursor columns 1 and 2 are read by position, so the row
            // layout relies on the column order of the station cursor.
            TextView t = view.findViewById(R.id.textView1);
            view.setBackgroundColor(Color.WHITE);
            if (prefs.getInt("theme", 1) == 0) {
                t.setText(Html.fromHtml(cursor.getString(1) + "<b><font color=\"#5e0505\"> ["
                        + cursor.getString(2) + "]</font></b>"));

            } else {
                t.setTypeface(typeface);
                t.setText(Html.fromHtml("<font color=\"#2B2D3A\">" + cursor.getString(1) + "</font><b><font color=\"#3A4DB7\"> ["
                        + cursor.getString(2) + "]</font></b>"));
            }

        }


        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Hides the soft keyboard after a pick, when a focused view and the input service are
            // both available.
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (getActivity().getCurrentFocus() != null && imm != null)
                imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);

            Cursor cursor = (Cursor) parent.getItemAtPosition(position);
            int nameCol = cursor.getColumnIndexOrThrow("stationName");
            int codeCol = cursor.getColumnIndexOrThrow("stationCode");
            // The station id is taken from the "_id" column; it is the key the route search,
            // favorites and recent routes all match on.
            int idCol = cursor.getColumnIndexOrThrow("_id");
            if (side == 1) {
                sourceField.setText(Html.fromHtml(convertToString(cursor)));
                sourceField.setSelection(sourceField.getText().length());
                source = new Station();
                source.name = cursor.getString(nameCol);
                source.code = cursor.getString(codeCol);
                source.id = cursor.getInt(idCol);
            } else {
                destField.setText(Html.fromHtml(convertToString(cursor)));
                destField.setSelection(destField.getText().length());
                destination = new Station();
                destination.name = cursor.getString(nameCol);
                destination.code = cursor.getString(codeCol);
                destination.id = cursor.getInt(idCol);
            }

            // The favorite icon is only refreshed while at least one favorite exists; with none,
            // it keeps its current image.
            if (anyFavorite) {
                if (source != null && destination != null) {
                    if (isFavorite(source.id, destination.id)) {
                        updateFavIcon(true);
                    } else {
                        updateFavIcon(false);
                    }
                }
            }
        }

        @Override
        public String convertToString(Cursor cursor) {
            int nameCol = cursor.getColumnIndexOrThrow("stationName");
            int codeCol = cursor.getColumnIndexOrThrow("stationCode");
            if (prefs.getInt("theme", 1) == 0) {
                return (cursor.getString(nameCol) + "<b><font color=\"#5e0505\"> ["
                        + cursor.getString(codeCol) + "]</font></b>");
            } else {
                return (cursor.getString(nameCol) + "<b><font color=\"#3A4DB7\"> ["
                        + cursor.getString(codeCol) + "]</font></b>");
            }
        }
    }

    /**
     * Of the sync callbacks, only onSuccess does anything here; failure, no new data and sync
     * start are ignored.
     */
    @Override
    public void onFailure() {

    }

    @Override
    public void onNoNewData() {

    }

    @Override
    public void onSyncStart() {

    }

    @Override
    public void onSuccess() {
        // Forwards a successful timetable sync to the host activity.
        setCounter.onCounterChanged();
    }

    /**
     * Finds the trains that run from one station to another on the chosen day. The stations are
     * captured when the task is built, so later edits to the fields do not change a running
     * search.
     */
    private class RouteSearchTask extends AsyncTask<String, Void, Void> {
        Station source, destination;
        ArrayList<TrainSchedule> trains;
        /**
         * Read from the spinner in onPreExecute (0 = Sunday .. 6 = Saturday); set to -1 when the
         * search fails so onPostExecute stops early.
         */
        private int dayIndex;

        private RouteSearchTask(Station source, Station destination) {
            this.source = source;
            this.destination = destination;
        }


        @Override
        protected Void doInBackground(String... strings) {
            try {
                SQLiteDatabase db = timetableDb.getReadableDatabase();
                // Both queries select trainId, arrival and datePlus, so column 1 is the time at
                // that station and column 2 its day offset.
                Cursor sourceCursor = db.query("route_table", new String[]{"trainId", "arrival","datePlus"},
                        "stationId = " + source.id, null, null, null, null);
                Cursor destCursor = db.query("route_table", new String[]{"trainId", "arrival","datePlus"},
                        "stationId = " + destination.id, null, null, null, null);
                ArrayList<Integer> trainIds = new ArrayList<>();
                ArrayList<Integer> destTrainIds = new ArrayList<>();
                ArrayList<TrainSchedule> result = new ArrayList<>();
                ArrayList<TrainSchedule> destStops = new ArrayList<>();
                // destTrainIds and destStops are appended together, one entry per destination row.
                // The index that indexOf returns in destTrainIds therefore also points at the
                // matching stop in destStops.
                while (destCursor.moveToNext()) {
                    destTrainIds.add(destCursor.getInt(0));
                    TrainSchedule stops = new TrainSchedule();
                    stops.arrivalTime = destCursor.getString(1);
                    stops.trainId = destCursor.getInt(0);
                    stops.dayOffset = destCursor.getInt(2);
                    try {
                        Date arrival = timeFormat.parse(stops.arrivalTime);
                        stops.calendar.setTime(arrival);
                        // A positive datePlus moves the time forward by that many days, as
                        // TrainStopsTask does.
                        if (stops.dayOffset > 0) {
                            stops.calendar.add(Calendar.DATE, stops.dayOffset);
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    stops.stationId = destination.id;
                    destStops.add(stops);
                }
                destCursor.close();
                String trainsAtSource = "";
                // sourceTime and destTime are reused for every source row. Each setTime call
                // overwrites the date and time before the comparison.
                Calendar sourceTime = Calendar.getInstance(Locale.getDefault());
                Calendar destTime = Calendar.getInstance(Locale.getDefault());
                while (sourceCursor.moveToNext()) {
                    // indexOf returns the first match, so if a train has more than one row at the
                    // destination, only the first row's time is compared.
                    if (destTrainIds.indexOf(sourceCursor.getInt(0)) != -1) {
                        int index = destTrainIds.indexOf(sourceCursor.getInt(0));
                        TrainSchedule schedule = new TrainSchedule();
                        schedule.trainId = sourceCursor.getInt(0);
                        schedule.departureTime = sourceCursor.getString(1);
                        schedule.arrivalTime = destStops.get(index).arrivalTime;
                        try {
                            Date startDate = timeFormat.parse(schedule.departureTime);
                            sourceTime.setTime(startDate);
                            if (sourceCursor.getInt(2) > 0) {
                                sourceTime.add(Calendar.DATE, sourceCursor.getInt(2));
                            }
                            Date endDate = timeFormat.parse(schedule.arrivalTime);
                            destTime.setTime(endDate);
                            if (destStops.get(index).dayOffset > 0) {
                                destTime.add(Calendar.DATE, destStops.get(index).dayOffset);
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        // only trains that reach the source before the destination
                        if (sourceTime.getTime().compareTo(destTime.getTime()) < 0) {
                            result.add(schedule);
                            trainIds.add(sourceCursor.getInt(0));
                            trainsAtSource = trainsAtSource + sourceCursor.getInt(0) + ",";
                        }
                    }
                }
                sourceCursor.close();
                // Drops the trailing comma, e.g. "12,15," becomes "12,15".
                if (trainsAtSource.length() > 0) {
                    trainsAtSource = trainsAtSource.substring(0, trainsAtSource.length() - 1);
                }
                // trains is assigned only here; if an exception is caught before this point,
                // dayIndex becomes -1 and onPostExecute returns before reading the list.
                trains = new ArrayList<>();
                String dayCol = null;
                // Maps the spinner index to a day column of train_table; the order follows the
                // days array, so index 3 ("Wednesday") gives "wed".
                if (dayIndex == 0) {
                    dayCol = "sun";
                } else if (dayIndex == 1) {
                    dayCol = "mon";
                } else if (dayIndex == 2) {
                    dayCol = "tue";
                } else if (dayIndex == 3) {
                    dayCol = "wed";
                } else if (dayIndex == 4) {
                    dayCol = "thu";
                } else if (dayIndex == 5) {
                    dayCol = "fri";
                } else if (dayIndex == 6) {
                    dayCol = "sat";
                }
                // With no matching trains the IN list is empty; SQLite accepts an empty list and
                // returns no rows, so the alert below is shown.
                Cursor trainCursor = db.query("train_table", new String[]{"trainName", "trainNO", "_id"},
                        "_id IN (" + trainsAtSource + ") AND " + dayCol + " = 1",
                        null, null, null, null);
                // train_table returns rows in its own order. Each row is mapped back through
                // trainIds to the times stored in result, which works because trainIds and result
                // were appended in step.
                while (trainCursor.moveToNext()) {
                    TrainSchedule schedule = new TrainSchedule();
                    schedule.trainNumber = trainCursor.getString(1);
                    schedule.trainName = trainCursor.getString(0);
                    int index = trainIds.indexOf(trainCursor.getInt(2));
                    schedule.departureTime = result.get(index).departureTime;
                    schedule.arrivalTime = result.get(index).arrivalTime;
                    schedule.trainId = result.get(index).trainId;
                    trains.add(schedule);
                }
                // Sorted by departure clock time only, with no day offset (see
                // TrainTimeComparator).
                Collections.sort(trains, new TrainTimeComparator());
                trainCursor.close();

            } catch (NullPointerException e) {
                // Marks the search as failed so onPostExecute shows neither the result list nor
                // the alert.
                dayIndex = -1;
            }
            return null;
        }


        @Override
        public void onPreExecute() {
            routeProgressDialog = new ProgressDialog(getActivity(), ProgressDialog.THEME_HOLO_LIGHT);
            routeProgressDialog.setCanceledOnTouchOutside(false);
            routeProgressDialog.setMessage("Getting trains...");
            routeProgressDialog.show();
            dayIndex = daySpinner.getSelectedItemPosition();
        }

        @Override
        public void onPostExecute(Void result) {
            // The dialog is dismissed first so it closes on every path, including failure and a
            // detached activity.
            routeProgressDialog.dismiss();
            if (dayIndex == -1) return;
            if (getActivity() == null || getActivity().isFinishing()) return;
            if (trains.size() > 0) {
                Fragment frag = new TrainListFragment();
                Bundle bundle = new Bundle();
                // "time" is the text shown in timeView and "day" is the spinner's label; the ids
                // and names come from the task's own stations.
                bundle.putString("time", timeView.getText().toString());
                bundle.putString("source", source.name);
                bundle.putString("destination", destination.name);
                bundle.putInt("source_id", source.id);
                bundle.putInt("destination_id", destination.id);
                bundle.putString("day", daySpinner.getSelectedItem().toString());
                bundle.putParcelableArrayList("data", trains);

                frag.setArguments(bundle);
                // Replaces the main container with the result list under the tag "train_list";
                // unlike TrainStopsTask, it uses commit(), not commitAllowingStateLoss().
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.ll_main_container,
                        frag, "train_list").commit();
                // The route is recorded as recent only when at least one train was found. The
                // task's own source and destination are saved, i.e. the route just searched (a
                // tapped recent route may differ from the fields, which may even be empty).
                saveRecentRoute(source, destination);
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage("No train available in this route!");
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {

                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            }

        }
    }

    /**
     * Loads every stop of one train from route_table, adds station names and codes from
     * station_table, and sorts the stops by arrival time with day offsets.
     */
    private class TrainStopsTask extends AsyncTask<String, Void, Void> {
        ArrayList<EventDate> stops;
        int trainId;
        String trainName;

        private TrainStopsTask(int trainId, String trainName) {
            this.trainId = trainId;
            this.trainName = trainName;
        }

        @Override
        protected Void doInBackground(String... strings) {
            // Runs one station query per route row; a row whose station id has no match in
            // station_table is skipped.
            SQLiteDatabase db = timetableDb.getReadableDatabase();
            Cursor cursor = db.query("route_table", new String[]{"arrival", "datePlus", "stationId"},
                    "trainId = " + trainId, null, null, null, null);
            stops = new ArrayList<>();
            while (cursor.moveToNext()) {
                Cursor stationCursor = db.query("station_table", new String[]{"stationName", "stationCode"},
                        "_id = " + cursor.getInt(2), null, null, null, null);
                if (stationCursor.getCount() > 0) {
                    // The station query matches by "_id", so only its first row is read.
                    stationCursor.moveToNext();
                    EventDate stop = new EventDate();
                    stop.stationName = stationCursor.getString(0);
                    stop.stationCode = stationCursor.getString(1);
                    stop.stationId = cursor.getInt(2);
                    stop.arrivalTime = cursor.getString(0);
                    int datePlus = cursor.getInt(1);
                    try {
                        Date arrival = timeFormat.parse(stop.arrivalTime);
                        stop.calendar.setTime(arrival);
                        if(datePlus > 0){
                            // As in the route search, the full datePlus value is added. Example:
                            // an arrival of 05:10 with datePlus 2 sorts after every stop on day 0
                            // or day 1.
                            stop.calendar.add(Calendar.DAY_OF_MONTH, datePlus);
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    stops.add(stop);
                }
                stationCursor.close();
            }
            // Sorted by the full calendar value, so a stop's day offset counts, unlike the
            // departure-only order used for route results.
            Collections.sort(stops, new StopTimeComparator());
            cursor.close();
            return null;
        }


        @Override
        public void onPreExecute() {
            trainProgressDialog = new ProgressDialog(getActivity(), ProgressDialog.THEME_HOLO_LIGHT);
            trainProgressDialog.setCanceledOnTouchOutside(false);
            trainProgressDialog.setMessage("Please wait...");
            trainProgressDialog.show();
        }

        @Override
        public void onPostExecute(Void result) {
            // After cancel(true) in onPause, AsyncTask calls onCancelled instead of this method,
            // so a paused screen never navigates here.
            trainProgressDialog.dismiss();
            if (getActivity() == null || getActivity().isFinishing()) return;
            Fragment frag = new TrainDetailsFragment();
            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList("data", stops);
            // "train_no" comes from the fragment's trainNumber, but "train_name" comes from this
            // task's own trainName field (the name read from train_table), which hides the
            // fragment field of the same name.
            bundle.putString("train_no", trainNumber);
            bundle.putString("train_name", trainName);
            bundle.putBoolean("from_home", true);

            frag.setArguments(bundle);
            // Replaces the main container with the train details under the tag "train_details";
            // commitAllowingStateLoss lets the commit go through even after the activity has saved
            // its state.
            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.ll_main_container,
                    frag, "train_details").commitAllowingStateLoss();

        }

        /**
         * Compares the calendars built in doInBackground, so both the time and any added days
         * decide the order.
         */
        public class StopTimeComparator implements Comparator<EventDate> {

            @Override
            public int compare(EventDate a, EventDate b) {
                return a.calendar.compareTo(b.calendar);
            }
        }
    }


    /**
     * Saves the pair as JSON under "source" and "destination", so onViewCreated can restore and
     * show it next time, then starts the route search on the thread pool. A JSON error skips the
     * save but still lets the search run.
     */
    private void searchRoutes(Station source, Station destination) {

        AppUtils.logSelectContent(getActivity(), "Click", "S/D Train Search");

        JSONObject sourceJson = new JSONObject();
        JSONObject destJson = new JSONObject();
        try {
            sourceJson.put("station_id", source.id);
            sourceJson.put("station_code", source.code);
            sourceJson.put("station_name", source.name);

            destJson.put("station_id", destination.id);
            destJson.put("station_code", destination.code);
            destJson.put("station_name", destination.name);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("source", sourceJson.toString());
            editor.putString("destination", destJson.toString());
            editor.apply();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        routeSearchTask = new RouteSearchTask(source, destination);
        routeSearchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    /**
     * Refills the given list with recent routes, newest first, marking each one as a favorite when
     * fav_route_table has the same pair; this takes one extra query per row. It shows the header
     * when the list is not empty but never hides it; onViewCreated and onRoutesEmpty do that.
     */
    private ArrayList<FavRoute> loadRecentRoutes(ArrayList<FavRoute> favRoutes) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = db.query("recent_route_table",
                new String[]{"stationSourceName", "stationSourceID", "stationSourceCode",
                        "stationDestName", "stationDestID", "stationDestCode"},
                null, null, null, null, "timestamp DESC");
        favRoutes.clear();
        while (cursor.moveToNext()) {
            FavRoute route = new FavRoute();
            route.setSourceName(cursor.getString(0));
            route.setSourceId(cursor.getInt(1));
            route.setSourceCode(cursor.getString(2));
            route.setDestName(cursor.getString(3));
            route.setDestId(cursor.getInt(4));
            route.setDestCode(cursor.getString(5));

            String where = "stationSourceID = " + route.getSourceId() + " AND " +
                    "stationDestID = " + route.getDestId();
            // No columns are asked for, because only the row count is used.
            Cursor favCursor = db.query("fav_route_table", new String[]{}, where, null, null, null, null);
            if (favCursor.getCount() > 0) {
                route.setFavorite(true);
            }
            favCursor.close();
            favRoutes.add(route);
        }
        if(favRoutes.size() > 0) recentHeader.setVisibility(View.VISIBLE);
        cursor.close();
        // Closing the handle here means the helper has to open the database again on the next
        // call.
        db.close();
        return favRoutes;
    }

    /**
     * Deletes the favorite pair and, if it is the pair on screen, clears the icon. When no
     * favorites remain it clears anyFavorite and greys the list button, then reloads the recent
     * list so its hearts match the table.
     */
    private void removeFavorite(int sourceId, int destId) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String where = "stationSourceID = " + sourceId + " AND " +
                "stationDestID = " + destId;
        db.delete("fav_route_table", where, null);
        db.close();

        if (source != null && destination != null) {
            if (source.id == sourceId && destination.id == destId) {
                updateFavIcon(false);
            }
        }
        if (!hasFavorites()) {
            anyFavorite = false;

            if (prefs.getInt("theme", 1) == 0) {
                favListButton.setBackgroundResource(R.drawable.button_bg_grey);
            } else {
                favListButton.setTextColor(Color.parseColor("#C4CDDC"));
                favListButton.setBackgroundResource(R.drawable.button_bg_grey_light);
            }
        }
        recentRoutes = loadRecentRoutes(recentRoutes);
        // recentAdapter exists only if recent routes were present when the view was created.
        if (recentAdapter != null) {
            recentAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Inserts a favorite with the current time. The favorite-icon click checks isFavorite before
     * calling this, then anyFavorite is set and the list button is styled as active.
     */
    private void addFavorite(Station source, Station destination) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("stationSourceID", source.id);
        cv.put("stationDestID", destination.id);
        cv.put("stationSourceName", source.name);
        cv.put("stationDestName", destination.name);
        cv.put("stationSourceCode", source.code);
        cv.put("stationDestCode", destination.code);
        cv.put("timestamp", System.currentTimeMillis());
        db.insert("fav_route_table", null, cv);
        db.close();
        anyFavorite = true;
        // Compares the fragment's current stations with the parameters, which shadow them, so a
        // favorite added from a recent row only updates the icon when it is the pair on screen.
        if (this.source != null && this.destination != null
                && this.source.id == source.id && this.destination.id == destination.id) {
            updateFavIcon(true);
        }

        if (prefs.getInt("theme", 1) == 0) {
            favListButton.setBackgroundResource(R.drawable.button_bg);
        } else {
            favListButton.setTextColor(getResources().getColor(R.color.text_header_dark));
            favListButton.setBackgroundResource(R.drawable.button_bg_grey_light);
        }

        recentRoutes = loadRecentRoutes(recentRoutes);
        if (recentAdapter != null) {
            recentAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Each theme has its own filled and outline images.
     */
    private void updateFavIcon(boolean isFav) {
        if (prefs.getInt("theme", 1) == 0) {
            if (isFav) {
                favIcon.setImageResource(R.drawable.ic_favorite);
            } else {
                favIcon.setImageResource(R.drawable.ic_favorite_border);
            }
        } else {
            if (isFav) {
                favIcon.setImageResource(R.drawable.like_icon);
            } else {
                favIcon.setImageResource(R.drawable.like_icon_grey);
            }
        }
    }

    /**
     * True when fav_route_table has at least one row for this exact source and destination pair,
     * in that direction.
     */
    private boolean isFavorite(int sourceId, int destinationId) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String where = "stationSourceID = " + sourceId + " AND " +
                "stationDestID = " + destinationId;
        Cursor cursor = db.query("fav_route_table", null, where, null, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        db.close();
        return count > 0;
    }

    /**
     * True when fav_route_table has any row at all; this is the source of anyFavorite.
     */
    private boolean hasFavorites() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.query("fav_route_table", null, null, null, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        db.close();
        return count > 0;
    }


    /**
     * A tap on a recent row starts a search for that pair directly, without the field checks the
     * search button applies.
     */
    @Override
    public void onRouteSelected(Station source, Station destination) {
        searchRoutes(source, destination);
    }

    /**
     * Builds Station objects from the recent row so addFavorite receives the same shape as a
     * favorite-icon click.
     */
    @Override
    public void onFavoriteAdded(FavRoute route) {
        AppUtils.logSelectContent(getActivity(), "Click_recent", "Fav Btn");
        Station routeSource = new Station();
        routeSource.code = route.getSourceCode();
        routeSource.id = route.getSourceId();
        routeSource.name = route.getSourceName();
        Station routeDestination = new Station();
        routeDestination.code = route.getDestCode();
        routeDestination.id = route.getDestId();
        routeDestination.name = route.getDestName();
        addFavorite(routeSource, routeDestination);
    }

    @Override
    public void onFavoriteRemoved(FavRoute route) {
        AppUtils.logSelectContent(getActivity(), "Click_recent", "Fav Btn");
        removeFavorite(route.getSourceId(), route.getDestId());
    }

    /**
     * Both onAttach overloads cast the host the same way, so the SetCounter check happens
     * whichever one the framework calls; a host without it fails at attach time with a message
     * naming the activity.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            setCounter = (SetCounter) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement SetCounter");
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        try {
            setCounter = (SetCounter) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement SetCounter");
        }
    }

    /**
     * Implemented by the host activity: onCounterChanged follows a successful timetable sync, and
     * onPurchaseChanged follows an earned reward.
     */
    public interface SetCounter {
        void onCounterChanged();
        void onPurchaseChanged();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        // prefs is read first because the layout choice, and everything later styled by theme,
        // depends on it.
        prefs = getActivity().getSharedPreferences("app_data", Context.MODE_PRIVATE);
        View rootView;
        if (prefs.getInt("theme", 1) == 0) {
            rootView = inflater.inflate(
                    R.layout.home, container, false);

        } else {
            rootView = inflater.inflate(
                    R.layout.home_light, container, false);
        }


        // timeFormat and typeface must exist before any adapter, comparator or task runs, and all
        // of those are created after this point.
        timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
        typeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Montserrat/Montserrat-Regular.ttf");

        favListButton = rootView.findViewById(R.id.bt_fav_list);
        favListButton.setOnClickListener(this);

        trainDetailsButton = rootView.findViewById(R.id.bt_train_details);
        trainDetailsButton.setOnClickListener(this);

        favIcon = rootView.findViewById(R.id.iv_fav);
        favIcon.setOnClickListener(this);

        sourceField = rootView.findViewById(R.id.mac_source);
        destField = rootView.findViewById(R.id.mac_destination);

        videoRewardLayout = rootView.findViewById(R.id.ll_video_reward);
        videoRewardLayout.setOnClickListener(this);


        // Restores the last train saved by searchTrainByNumber, so a search can run again without
        // picking from the list.
        trainNumber = prefs.getString("train_no", "");
        trainName = prefs.getString("train_name", "");

        ImageView swapIcon = rootView.findViewById(R.id.iv_swap);
        swapIcon.setOnClickListener(this);

        clearSourceIcon = rootView.findViewById(R.id.iv_cross1);
        clearSourceIcon.setOnClickListener(this);
        // The clear icons start hidden; the text watchers set up in onViewCreated show them once a
        // field has non-blank text.
        clearSourceIcon.setVisibility(View.GONE);

        clearDestIcon = rootView.findViewById(R.id.iv_cross2);
        clearDestIcon.setOnClickListener(this);
        clearDestIcon.setVisibility(View.GONE);

        profileImage = rootView.findViewById(R.id.ivDP);


        daySpinner = rootView.findViewById(R.id.sp_days);
        ArrayAdapter<String> adapter;
        if (prefs.getInt("theme", 1) == 0) {
            adapter = new ArrayAdapter<>(getActivity(),
                    android.R.layout.simple_spinner_item, days);
        } else {
            adapter = new ArrayAdapter<String>(getActivity(),
                    android.R.layout.simple_spinner_item, days) {
                // With the light theme, the spinner items and the drop-down rows both get the
                // custom typeface.
                public View getView(int position, View convertView, ViewGroup parent) {
                    View view = super.getView(position, convertView, parent);
                    TextView tv = (TextView) view;
                    tv.setTypeface(typeface);
                    return view;
                }

                public View getDropDownView(int position, View convertView,
                                            ViewGroup parent) {
                    View view = super.getDropDownView(position, convertView, parent);
                    TextView tv = (TextView) view;
                    tv.setTypeface(typeface);
                    return view;
                }
            };
        }
        // The light-theme adapter overrides both getView and getDropDownView, so the typeface
        // applies even with this drop-down layout.
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        daySpinner.setAdapter(adapter);
        Calendar today = Calendar.getInstance(Locale.getDefault());
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting one gives the index in
        // days; a Wednesday (4) selects index 3.
        daySpinner.setSelection(today.get(Calendar.DAY_OF_WEEK) - 1);

        Button searchButton = rootView.findViewById(R.id.bt_search);
        searchButton.setOnClickListener(this);

        LinearLayout layout = rootView.findViewById(R.id.ll_parent);
        layout.setOnClickListener(this);

        timeView = rootView.findViewById(R.id.tv_time);

        timeView.setOnClickListener(this);

        adContainer = rootView.findViewById(R.id.ll_ad_container);
        // Hidden until showNativeAd receives an ad.
        adContainer.setVisibility(View.GONE);
        adView = rootView.findViewById(R.id.my_template);

        recyclerView = rootView.findViewById(R.id.rvRecentList);
        recyclerView.setNestedScrollingEnabled(false);

        recentHeader = rootView.findViewById(R.id.tvRecentHeader);
        welcomeText = rootView.findViewById(R.id.tv_user);

        // Runs after welcomeText and profileImage are found, since loadProfile writes to both.
        loadProfile();

        return rootView;
    }


    @Override
    public void onPause() {
        // Cancelling both tasks with interruption means no result fragment is opened after the
        // screen is left, and both dialogs are dismissed so neither outlives it.
        if (routeSearchTask != null) {
            routeSearchTask.cancel(true);
        }
        if (trainSearchTask != null) {
            trainSearchTask.cancel(true);
        }
        if (trainProgressDialog != null) {
            trainProgressDialog.dismiss();
        }
        if (routeProgressDialog != null) {
            routeProgressDialog.dismiss();
        }
        super.onPause();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // dbHelper is created here, so the favorite and recent-route methods can only run once the
        // view exists.
        dbHelper = new AppDbHelper(getActivity(), "modified_database", null, 3);
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.getDefault());
        // The time box starts at the current time, formatted with a local "HH:mm" formatter.
        timeView.setText(format.format(calendar.getTime()));

        sourceField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // A blank or whitespace-only field hides its clear icon.
                if (charSequence.toString().trim().isEmpty()) {
                    clearSourceIcon.setVisibility(View.GONE);
                } else {
                    clearSourceIcon.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        destField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                if (charSequence.toString().trim().isEmpty()) {
                    clearDestIcon.setVisibility(View.GONE);
                } else {
                    clearDestIcon.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        timetableDb = new RttDbHelper(getActivity());
        try {
            // An IOException here skips everything up to the catch: no sync, no restored stations
            // and no station adapters, only the error dialog.
            timetableDb.initDatabase();


            // On the first run with a fresh database, the db_information version is copied to
            // prefs once, then the flag is cleared; an SQLite error in that copy is logged and the
            // flag is still cleared.
            if (prefs.getBoolean("fresh_db", false)) {
                try {
                    saveDbVersion();
                } catch (SQLiteException e) {
                    e.printStackTrace();
                }
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("fresh_db", false);
                editor.apply();
            }

            NetworkClient networkClient = new NetworkClient();
            if (networkClient.isNetworkAvailable(getActivity(), false)) {
                // update_time defaults to 0, so a sync is started whenever the network is
                // available and no later update time has been stored.
                long updateTimeStamp = prefs.getLong("update_time", 0);
                long currentTimeStamp = System.currentTimeMillis();
                if (updateTimeStamp < currentTimeStamp) {
                    TimetableSyncTask syncTask = new TimetableSyncTask(getActivity());
                    syncTask.setListener(this);
                    syncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }


            try {
                // Parses the pair saved by searchRoutes. With none saved, parsing throws
                // JSONException, which is caught, leaving the fields empty and the stations as
                // they were.
                JSONObject sourceJson = new JSONObject(prefs.getString("source", ""));
                JSONObject destJson = new JSONObject(prefs.getString("destination", ""));

                source = new Station();
                source.id = sourceJson.getInt("station_id");
                source.code = sourceJson.getString("station_code");
                source.name = sourceJson.getString("station_name");
                destination = new Station();
                destination.id = destJson.getInt("station_id");
                destination.code = destJson.getString("station_code");
                destination.name = destJson.getString("station_name");
                if (prefs.getInt("theme", 1) == 0) {
                    sourceField.setText(Html.fromHtml(source.name + "<b><font color=\"#5e0505\"> ["
                            + source.code + "]</font></b>"));
                    destField.setText(Html.fromHtml(destination.name + "<b><font color=\"#5e0505\"> ["
                            + destination.code + "]</font></b>"));
                } else {
                    sourceField.setText(Html.fromHtml(source.name + "<b><font color=\"#3A4DB7\"> ["
                            + source.code + "]</font></b>"));
                    destField.setText(Html.fromHtml(destination.name + "<b><font color=\"#3A4DB7\"> ["
                            + destination.code + "]</font></b>"));

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            SQLiteDatabase db = timetableDb.getReadableDatabase();
            Cursor cursor = db.query("station_table", new String[]{"_id", "stationName", "stationCode"}, null,
                    null, null, null, null);
            // Both field adapters start from the same station cursor and differ only in side (1 =
            // source, 2 = destination).
            StationAutoCompleteAdapter sourceAdapter = new StationAutoCompleteAdapter(getActivity(), cursor, 1);
            StationAutoCompleteAdapter destAdapter = new StationAutoCompleteAdapter(getActivity(), cursor, 2);
            sourceField.setAdapter(sourceAdapter);
            sourceField.setOnItemClickListener(sourceAdapter);
            destField.setAdapter(destAdapter);
            destField.setOnItemClickListener(destAdapter);
            cursor.close();
        } catch (IOException e) {
            AppUtils.logSelectContent(getActivity(), "Error", "Copy DB Error");
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("An error occurred!");
            builder.setMessage("Please uninstall and then install again.");
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {

                }
            });
            builder.show();
        }


        recentRoutes = new ArrayList<>();
        // The adapter, layout manager and divider are set up only when there are recent routes;
        // with none, the header is hidden and recentAdapter stays null.
        recentRoutes = loadRecentRoutes(recentRoutes);

        if (recentRoutes.isEmpty()) {
            recentHeader.setVisibility(View.GONE);
        } else {
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            recentAdapter = new RecentListAdapter(getActivity(), recentRoutes, this);
            recyclerView.setAdapter(recentAdapter);
            DividerItemDecoration dividerItemDecoration;
            if (prefs.getInt("theme", 1) == 1) {
                dividerItemDecoration = new DividerItemDecoration(ContextCompat.getDrawable(getActivity(), R.drawable.divider));
            } else {
                dividerItemDecoration = new DividerItemDecoration(ContextCompat.getDrawable(getActivity(), R.drawable.divider_dark));
            }
            recyclerView.addItemDecoration(dividerItemDecoration);
        }

        // Ads are loaded only while neither purchase flag is set; otherwise the reward banner is
        // hidden.
        if (!prefs.getBoolean("is_purchased", false) && !prefs.getBoolean("is_purchased_ad", false)) {
            loadRewardedAd();
            loadNativeAd();
        } else {
            videoRewardLayout.setVisibility(View.GONE);
        }

        AppUtils.logScreen(getActivity(), "Home");

    }


    /**
     * Reads db_information's dbver from the first row into the "timestamp" preference.
     */
    private void saveDbVersion() {
        SQLiteDatabase database = timetableDb.getReadableDatabase();
        Cursor cursor = database.query("db_information", new String[]{"dbver"}, null, null, null, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong("timestamp", cursor.getLong(0));
            editor.apply();
            cursor.close();
        }
    }

    @Override
    public void onRoutesEmpty() {
        recentHeader.setVisibility(View.GONE);
    }

    /**
     * Upserts a recent route: when the pair exists, only its timestamp is updated, otherwise a
     * full row is inserted, and then the table is trimmed.
     */
    private void saveRecentRoute(Station source, Station destination) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        String where = "stationSourceID = " + source.id + " AND " +
                "stationDestID = " + destination.id;
        Cursor cursor = db.query("recent_route_table", new String[]{},
                where, null, null, null, "timestamp DESC");
        ContentValues cv = new ContentValues();
        cv.put("timestamp", System.currentTimeMillis());
        // A match only needs a row count, so the query asks for no columns.
        if (cursor.getCount() > 0) {
            db.update("recent_route_table", cv, where, null);
        } else {
            cv.put("stationSourceID", source.id);
            cv.put("stationDestID", destination.id);
            cv.put("stationSourceName", source.name);
            cv.put("stationDestName", destination.name);
            cv.put("stationSourceCode", source.code);
            cv.put("stationDestCode", destination.code);

            db.insert("recent_route_table", null, cv);
        }
        cursor.close();
        // keep only the six most recent routes
        db.delete("recent_route_table", "timestamp NOT IN (SELECT timestamp FROM recent_route_table ORDER BY timestamp DESC LIMIT 6)",
                null);
        db.close();
    }


    /**
     * Dispatches every click registered with this fragment by view id; the input method service is
     * looked up once for the cases that show or hide the keyboard.
     */
    @Override
    public void onClick(View view) {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        switch (view.getId()) {
            case R.id.tv_time:
                AppUtils.logSelectContent(getActivity(), "Click", "Home Time Picker");

                // The picker is given timeView and the "HH:mm" pattern; the route search passes
                // timeView's text on as "time".
                TimePickerFragment timePicker = new TimePickerFragment(timeView, "HH:mm");
                timePicker.show(getActivity().getSupportFragmentManager(), "timePicker");
                break;

            case R.id.bt_fav_list:
                AppUtils.logSelectContent(getActivity(), "Click", "Fav List");

                // Opens the favorite list only when anyFavorite is set; otherwise a toast is
                // shown.
                if (anyFavorite) {
                    startActivity(new Intent(getActivity(), FavListActivity.class));
                } else {
                    Toast.makeText(getActivity(), "No Fav. Route saved yet!", Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.bt_search:
                if (getActivity().getCurrentFocus() != null) {
                    imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                }
                // Checks run in order: empty or null first, so the name comparisons never touch a
                // null station. The text before the first " [" must equal the stored name, which
                // catches edits made after a pick. Example: after picking "Alpha [ALP]" and
                // editing it to "Alphx [ALP]", "Alphx" differs from "Alpha", so the source is
                // rejected. A route from a station to itself is refused last.
                if (sourceField.getText().length() == 0 || source == null) {
                    Toast.makeText(getActivity(), "Please enter source station.", Toast.LENGTH_SHORT).show();
                } else if (source != null && !source.name.equals(sourceField.getText().toString().split(" \\[")[0])) {
                    Toast.makeText(getActivity(), "Source station is not valid.", Toast.LENGTH_SHORT).show();
                } else if (destField.getText().length() == 0 || destination == null) {
                    Toast.makeText(getActivity(), "Please enter destination station.", Toast.LENGTH_SHORT).show();
                } else if (destination != null && !destination.name.equals(destField.getText().toString().split(" \\[")[0])) {
                    Toast.makeText(getActivity(), "Destination station is not valid.", Toast.LENGTH_SHORT).show();
                } else if (source.id == destination.id) {
                    Toast.makeText(getActivity(), "Source and destination station can't be same.", Toast.LENGTH_SHORT).show();
                } else {
                    searchRoutes(source, destination);
                }
                break;

            case R.id.bt_train_details:

                // Builds the train search dialog with the layout for the current theme; trainField
                // is a fragment field, so the adapter, the clear icon case and searchTrainByNumber
                // all use this dialog's field.
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                ViewGroup viewGroup = getActivity().findViewById(android.R.id.content);

                int theme = prefs.getInt("theme", 1);
                View dialogView = LayoutInflater.from(view.getContext()).inflate(theme == 0 ?
                        R.layout.train_search : R.layout.train_search_light, viewGroup, false);

                builder.setView(dialogView);
                final AlertDialog dialog = builder.create();

                trainField = dialogView.findViewById(R.id.ac_train_number);
                final ImageView clearIcon = dialogView.findViewById(R.id.iv_cross3);
                // The clear icon inside the dialog is routed to this same onClick, case iv_cross3.
                clearIcon.setOnClickListener(this);
                clearIcon.setVisibility(View.GONE);

                trainField.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                        if (charSequence.toString().trim().isEmpty()) {
                            clearIcon.setVisibility(View.GONE);
                            // A cleared field drops the picked train, so typed text is not
                            // searched as the old train.
                            trainNumber = "";
                            trainName = "";
                        } else {
                            clearIcon.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {

                    }
                });


                // Prefills the field from the last saved train as "name [number]", or as the
                // number alone when no name was saved. Setting the text runs the watcher above,
                // which clears the train only when the result is blank.
                String savedTrainName = prefs.getString("train_name", "");
                if (savedTrainName.length() > 0) {
                    trainField.setText(Html.fromHtml(savedTrainName + "<b><font color=\"#5e0505\"> [" +
                            prefs.getString("train_no", "") + "]</font></b>"));
                } else {
                    trainField.setText(Html.fromHtml("<b><font color=\"#5e0505\">" + prefs.getString("train_no", "")
                            + "</font></b>"));
                }
                SQLiteDatabase db = timetableDb.getReadableDatabase();
                Cursor cursor = db.query("train_table", new String[]{"_id", "trainNO", "trainName"}, null,
                        null, null, null, null);
                // The adapter starts on the full train_table cursor; later suggestions come from
                // searchTrains.
                TrainAutoCompleteAdapter trainAdapter = new TrainAutoCompleteAdapter(getActivity(), cursor);
                trainField.setAdapter(trainAdapter);
                cursor.close();

                trainField.setOnItemClickListener(trainAdapter);

                final Button searchButton = dialogView.findViewById(R.id.bt_number_search);
                searchButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AppUtils.logSelectContent(getActivity(), "Click", "Search by Train Name/No");
                        // Hides the keyboard, runs the search, then closes the dialog; the search
                        // checks its own input and shows a toast when the input is invalid.
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (getActivity().getCurrentFocus() != null && imm != null) {
                            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                        }
                        searchTrainByNumber();
                        dialog.dismiss();
                    }
                });

                dialog.show();
                break;

            case R.id.iv_swap:
                AppUtils.logSelectContent(getActivity(), "Click", "Swap S/D");
                if (getActivity().getCurrentFocus() != null && imm != null) {
                    imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                }
                // Swaps the Station references themselves, then rewrites each field, so a null
                // side leaves the other field empty.
                Station tempStation = source;
                source = destination;
                destination = tempStation;
                if (source != null) {
                    if (prefs.getInt("theme", 1) == 0) {
                        sourceField.setText(Html.fromHtml(source.name + "<b><font color=\"#5e0505\"> [" + source.code + "]</font></b>"));
                    } else {
                        sourceField.setText(Html.fromHtml(source.name + "<b><font color=\"#3A4DB7\"> [" + source.code + "]</font></b>"));
                    }
                    sourceField.setSelection(sourceField.getText().length());
                } else {
                    sourceField.setText("");
                }
                if (destination != null) {
                    if (prefs.getInt("theme", 1) == 0) {
                        destField.setText(Html.fromHtml(destination.name + "<b><font color=\"#5e0505\"> ["
                                + destination.code + "]</font></b>"));
                    } else {
                        destField.setText(Html.fromHtml(destination.name + "<b><font color=\"#3A4DB7\"> ["
                                + destination.code + "]</font></b>"));
                    }
                    destField.setSelection(destField.getText().length());
                } else {
                    destField.setText("");
                }
                // When favorites exist, the icon shows the swapped pair's state, or the outline if
                // either side is now missing.
                if (anyFavorite) {
                    if (source != null && destination != null) {
                        if (isFavorite(source.id, destination.id)) {
                            updateFavIcon(true);
                        } else {
                            updateFavIcon(false);
                        }
                    } else {
                        updateFavIcon(false);
                    }
                }
                break;

            case R.id.iv_cross1:
                // Clearing a station also clears the favorite icon; setting empty text runs the
                // watcher, which hides this clear icon, and the keyboard is then brought up for
                // the field.
                source = null;
                updateFavIcon(false);
                sourceField.setText("");
                sourceField.requestFocus();
                if (imm != null) {
                    imm.showSoftInput(sourceField, InputMethodManager.SHOW_IMPLICIT);
                }
                break;

            case R.id.iv_cross2:
                destination = null;
                updateFavIcon(false);
                destField.setText("");
                destField.requestFocus();
                if (imm != null) {
                    imm.showSoftInput(destField, InputMethodManager.SHOW_IMPLICIT);
                }
                break;

            case R.id.iv_cross3:
                // Emptying the field runs the dialog's watcher, which also clears trainName and
                // trainNumber.
                trainField.setText("");
                trainField.requestFocus();
                imm.showSoftInput(trainField, InputMethodManager.SHOW_IMPLICIT);
                break;

            case R.id.iv_fav:
                // Both stations must be set; then the click toggles the pair, removing it when
                // isFavorite finds it and adding it otherwise.
                if (source == null) {
                    Toast.makeText(getActivity(), "Set Source Station First!", Toast.LENGTH_SHORT).show();
                } else if (destination == null) {
                    Toast.makeText(getActivity(), "Set Destination Station First!", Toast.LENGTH_SHORT).show();
                } else {
                    if (isFavorite(source.id, destination.id)) {
                        AppUtils.logSelectContent(getActivity(), "Click", "Fav Btn");
                        removeFavorite(source.id, destination.id);
                    } else {
                        AppUtils.logSelectContent(getActivity(), "Click", "Fav Btn");
                        addFavorite(source, destination);
                    }
                }
                break;
            case R.id.ll_video_reward:
                AppUtils.logSelectContent(getActivity(), "Click", "Video Reward");
                // With an ad loaded, an earned reward hides the banner, stores today's day of the
                // month under "date", sets "is_purchased_ad", tells the host and hides the native
                // ad. With no ad, the banner is hidden and an error toast is shown.
                if (rewardedAd != null) {
                    rewardedAd.show(getActivity(), new OnUserEarnedRewardListener() {
                        @Override
                        public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                            videoRewardLayout.setVisibility(View.GONE);
                            Toast.makeText(getActivity(), "Thank you! You are rewarded with PRO Edition for today!",
                                    Toast.LENGTH_SHORT).show();
                            prefs.edit().putInt("date", Calendar.getInstance(Locale.getDefault()).get(Calendar.DATE)).apply();
                            prefs.edit().putBoolean("is_purchased_ad", true).apply();
                            setCounter.onPurchaseChanged();
                            updateAdVisibility();
                        }
                    });
                } else {
                    videoRewardLayout.setVisibility(View.GONE);
                    Toast.makeText(getActivity(), "An error occurred!", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Saves the current train pick to prefs before any check, even when it is empty. A search
     * needs text in the field and a trainNumber set by a list pick or restored from prefs, so text
     * typed without picking is rejected.
     */
    private void searchTrainByNumber() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("train_no", trainNumber);
        editor.putString("train_name", trainName);
        editor.apply();

        if (trainField.getText().length() > 0 && trainNumber.length() > 0) {
            SQLiteDatabase db = timetableDb.getReadableDatabase();
            // Looks the train up by number with a bound argument and starts TrainStopsTask with
            // the first matching row's id and name.
            Cursor cursor = db.query("train_table", new String[]{"_id", "trainName"}, "trainNO = ?",
                    new String[]{trainNumber}, null, null, null);
            if (cursor.getCount() != 0) {
                cursor.moveToNext();
                trainSearchTask = new TrainStopsTask(cursor.getInt(0), cursor.getString(1));
                trainSearchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                Toast.makeText(getActivity(), "Train name/number is not valid.", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getActivity(), "Please enter train name/number.", Toast.LENGTH_SHORT).show();
        }
    }

}
