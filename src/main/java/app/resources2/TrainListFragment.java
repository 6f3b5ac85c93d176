/*
 * Shows the trains running between two stations as a scrolling list, scrolled to and highlighting
 * the first train that departs at or after a requested time, with an optional native ad row placed
 * just after it. The argument bundle supplies the schedule list, the time, the station names and
 * ids, and the day. A "theme" preference picks between two layout sets throughout. Once the list
 * is built, a background request fetches report statuses for the listed trains and refreshes the
 * rows. Tapping a row or its report icon starts a database task that loads that train's route,
 * then opens either a details screen or a report dialog; every such task uses the one progress
 * dialog held by the fragment.
 */
package app.resources2;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syrefen.rttkolkata.HomeFragment;
import com.syrefen.rttkolkata.R;
import com.syrefen.rttkolkata.TrainDetailsFragment;
import com.google.android.ads.nativetemplates.NativeTemplateStyle;
import com.google.android.ads.nativetemplates.TemplateView;
import com.google.android.gms.ads.nativead.NativeAd;

import app.timetable.AppUtils;
import app.timetable.DividerItemDecoration;
import app.timetable.EventDate;
import app.timetable.NetworkClient;
import app.timetable.RttDbHelper;
import app.timetable.TrainSchedule;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import androidx.collection.ArrayMap;
import androidx.collection.SimpleArrayMap;

public class TrainListFragment extends Fragment {
    /**
     * trains holds the schedules exactly as passed in. items starts as a copy of the same object
     * references plus an optional ad placeholder, so status updates made on the trains objects
     * also show in the adapter rows.
     */
    private ArrayList<TrainSchedule> trains,items;
    /**
     * Shared by every LoadRouteTask. Each new task closes the previous dialog before showing its
     * own, and onDestroyView dismisses it.
     */
    private ProgressDialog progressDialog;
    /**
     * The most recently started route task, kept so it can be cancelled when the view is
     * destroyed.
     */
    private LoadRouteTask loadTask;
    /**
     * Parses route arrival strings such as "07:45" in the background task. It is created in
     * onCreateView, before any route task can start from a row click.
     */
    private SimpleDateFormat timeFormat;
    private SharedPreferences prefs;
    private RttDbHelper dbHelper;
    /**
     * Found only in the light layout, used when the theme is not 0. It stays null for theme 0,
     * where the day goes into the header instead.
     */
    private TextView tvDay;
    private TrainAdapter adapter;

    @Override
    public void onDestroyView() {
        if (loadTask != null) {
            this.loadTask.cancel(true);
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AppUtils.logScreen(getActivity(), "Train List");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView;
        // Theme 0 selects the first layout set. Any other value, including the default 1 when the
        // preference is unset, selects the light layouts.
        prefs = getActivity().getSharedPreferences("app_data", Context.MODE_PRIVATE);
        int theme = prefs.getInt("theme",1);
        if(theme == 0){
            rootView = inflater.inflate(R.layout.train_list, container, false);
        }else{
            rootView = inflater.inflate(R.layout.train_list_light, container, false);
            tvDay = rootView.findViewById(R.id.tv_day);
        }
        timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
        dbHelper = new RttDbHelper(getActivity());
        RecyclerView recyclerView = rootView.findViewById(R.id.lv_train_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        trains = getArguments().getParcelableArrayList("data");

        // A separate list, so the ad placeholder can be inserted without changing trains, which
        // goes to the report request and on to the details screen.
        items = new ArrayList<>();
        items.addAll(trains);

        SimpleDateFormat hourListFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
        SimpleDateFormat hourFormat = new SimpleDateFormat("H", Locale.getDefault());
        SimpleDateFormat minuteFormat = new SimpleDateFormat("mm", Locale.getDefault());
        // Both calendars start at the current moment and only hour and minute are overwritten, so
        // the loop below compares times on today's date.
        Calendar trainTime = Calendar.getInstance(Locale.getDefault());
        Calendar compareTime = Calendar.getInstance(Locale.getDefault());
        String time = getArguments().getString("time");
        try {
            // Parsing with "HH:mm" and reformatting with "mm" and "H" splits a string such as
            // "08:30" into 30 and 8. If parsing fails, the compare time stays at the current time.
            compareTime.set(Calendar.MINUTE, Integer.parseInt(minuteFormat.format(hourListFormat.parse(time))));
            compareTime.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hourFormat.format(hourListFormat.parse(time))));
        } catch (NumberFormatException | ParseException e) {
            e.printStackTrace();
        }
        // index of the first train at or after the requested time
        int selection = 0;
        // The loop stops at the first departure that is not earlier than the compare time.
        // Example: with time "08:30" and departures 08:00, 08:15 and 08:45, selection ends at 2. A
        // departure that fails to parse is neither counted nor able to stop the loop.
        for (int i = 0; i < trains.size(); i++) {
            try {
                trainTime.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hourFormat.format(hourListFormat.parse(trains.get(i).departureTime))));
                trainTime.set(Calendar.MINUTE, Integer.parseInt(minuteFormat.format(hourListFormat.parse(trains.get(i).departureTime))));
                if (trainTime.compareTo(compareTime) >= 0) {
                    break;
                }
                selection++;
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        // When every train departs before the requested time, the list falls back to the first
        // train instead of an index past the end.
        if (selection == trains.size()) {
            selection = 0;
        }
        boolean isPurchased = prefs.getBoolean("is_purchased", false);
        boolean isPurchasedAd = prefs.getBoolean("is_purchased_ad", false);
        // Either purchase flag suppresses the ad row. With selection 2 the placeholder lands at
        // index 3, so the highlighted train keeps index 2. The adapter renders any item whose
        // trainId is 0 as an ad row.
        if(!(isPurchased||isPurchasedAd)) {
            //to add ad at the right position
            items.add(selection + 1, new TrainSchedule());
        }
        // Indices in items match trains up to and including selection, because the ad sits after
        // it. The adapter uses selection both as the row to highlight and as the anchor where
        // removeAd looks for the ad.
        adapter = new TrainAdapter(items, selection);
        recyclerView.setAdapter(adapter);
        layoutManager.scrollToPosition(selection);
        recyclerView.addItemDecoration(new DividerItemDecoration(ContextCompat.getDrawable(getActivity(), R.drawable.recycle_divider)));
        // Started only after the adapter exists, since the task's onPostExecute calls
        // notifyDataSetChanged on it.
        fetchReportStatus();
        TextView tvHeader = rootView.findViewById(R.id.tv_header);
        String text;
        // Theme 0 puts route and day into one header: source "A", destination "B" and day "Monday"
        // give "A to B (Monday)". Other themes write "A to B" into the header, then reassign
        // tvHeader to tvDay so the shared setText below writes only the day.
        if(prefs.getInt("theme",1) == 0) {
            text = getArguments().getString("source") + " to " + getArguments().getString("destination") + " (" + getArguments().getString("day") + ")";
        }else{
            tvHeader.setText(getArguments().getString("source") + " to " + getArguments().getString("destination"));
            tvHeader = tvDay;
            text = getArguments().getString("day");

        }
        tvHeader.setText(text);
        return rootView;
    }

    /**
     * Replaces whatever occupies the activity's main container with a new HomeFragment tagged
     * "home".
     */
    public void openHome() {
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.ll_main_container, new HomeFragment(), "home").commit();
    }
    /**
     * Lets a caller drop the ad row after a purchase is recorded in the same preferences. Nothing
     * happens while both flags are false.
     */
    public void removeAdIfPurchased(){
        boolean isPurchased = prefs.getBoolean("is_purchased", false);
        boolean isPurchasedAd = prefs.getBoolean("is_purchased_ad", false);
        if(isPurchased || isPurchasedAd){
            adapter.removeAd();
        }
    }

    /**
     * The request starts only when NetworkClient reports a connection; otherwise rows keep their
     * current report statuses.
     */
    public void fetchReportStatus() {
        if(new NetworkClient().isNetworkAvailable(getActivity(),false)){
            new ReportFetchTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Fetches report statuses for all listed trains in one POST and writes them into the shared
     * TrainSchedule objects. status stays 0 unless the server answers with status 1.
     */
    private class ReportFetchTask extends AsyncTask<String, Void, Void> {
        String responseBody;
        int status;

        @Override
        public void onPreExecute() {
        }

        @Override
        public void onPostExecute(Void result) {
            // Refreshes only after a successful response. The items list holds the same objects,
            // so the rebound rows pick up the new reportStatus values.
            if (status == 1) {
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        protected Void doInBackground(String... params) {
            try {
                Map<String, String> requestParam = new HashMap<>();
                JSONObject request = new JSONObject();
                JSONArray trainIds = new JSONArray();
                // Ids of 0 are left out; 0 is the value the adapter treats as an ad placeholder.
                for (int i = 0; i < trains.size(); i++) {
                    if (trains.get(i).trainId != 0) {
                        trainIds.put(trains.get(i).trainId);
                    }
                }
                request.put("TrainIDs", trainIds);
                // The JSON body, for example {"TrainIDs":[101,205]}, is sent as the text of a
                // single form parameter named "requestParam".
                requestParam.put("requestParam", request.toString());
                responseBody = new NetworkClient().post("https://timetable-api.example/railwaytimetable/wscontroller/multiple_train_reports", requestParam);
                // An unparsable body throws JSONException before status is set, so the catch below
                // leaves the list unrefreshed.
                JSONObject response = new JSONObject(responseBody);
                if (response.getInt("status") == 1) {
                    status = 1;
                    JSONArray details = response.getJSONObject("response").getJSONArray("details");
                    // Keyed by TrainID so each train can look up its status directly. If a TrainID
                    // repeats, the last status wins.
                    SimpleArrayMap<Integer, String> statusMap = new ArrayMap<>();
                    for (int i = 0; i < details.length(); i++) {
                        JSONObject detail = details.getJSONObject(i);
                        statusMap.put(detail.getInt("TrainID"), detail.getString("status"));
                    }
                    for (int i = 0; i < trains.size(); i++) {
                        TrainSchedule trainSchedule = trains.get(i);
                        // Trains absent from the response keep their current reportStatus.
                        if (statusMap.containsKey(trainSchedule.trainId)) {
                            trainSchedule.reportStatus = statusMap.get(trainSchedule.trainId);
                            trains.set(i, trainSchedule);
                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Orders stops by their calendar, meaning arrival time plus any day offset, earliest first.
     */
    public class ArrivalComparator implements Comparator<EventDate> {
        @Override
        public int compare(EventDate a, EventDate b) {
            return a.calendar.compareTo(b.calendar);
        }
    }


    /**
     * Renders two kinds of row from one list, train rows and ad rows, and tells them apart by
     * trainId.
     */
    private class TrainAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        ArrayList<TrainSchedule> items;
        int selection;

        private TrainAdapter(ArrayList<TrainSchedule> items, int selection) {
            this.items = items;
            this.selection = selection;
        }

        @Override
        public int getItemViewType(int position) {

            int itemViewType = 0;
            // A trainId of 0 marks the ad placeholder; every other id is a train row.
            if(items.get(position).trainId == 0){
                itemViewType = 1;
            }

            return itemViewType;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // View type 1 builds an ad cell and any other type builds a train cell, each in the
            // layout variant for the current theme.
            if (viewType == 1) {
                View view;
                if(prefs.getInt("theme",1)== 0) {
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.native_ad_cell, parent, false);
                }else{
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.native_ad_cell_light, parent, false);
                }
                return new AdViewHolder(view);
            }else {
                View view;
                if(prefs.getInt("theme",1)== 0) {
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.train_list_cell, parent, false);
                }else{
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.train_list_cell_light, parent, false);
                }
                return new TrainViewHolder(view);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Binding an ad row only applies template styles. The ad request itself is made when
            // the AdViewHolder is created.
            if(getItemViewType(position) == 1){
                ((AdViewHolder) holder).loadAd();
            }else {
                ((TrainViewHolder) holder).bind(items.get(position));
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Checks the slot right after the selected train, where onCreateView inserted the
         * placeholder, and removes it only if it is an ad. The full refresh runs either way.
         */
        public void removeAd(){
            if(items.get(selection + 1).trainId == 0){
                items.remove(selection + 1);
            }
            notifyDataSetChanged();
        }

        private class TrainViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            private ImageView reportIcon;
            private LinearLayout parentLayout,llReport;
            private TextView tvTrainName,tvArrivalSrc,tvArrivalDst,tvTrainNo;

            private TrainViewHolder(View view) {
                super(view);
                this.parentLayout = view.findViewById(R.id.ll_parent);
                this.llReport = view.findViewById(R.id.ll_report);
                this.tvTrainNo = view.findViewById(R.id.tv_train_no);
                this.tvTrainName = view.findViewById(R.id.tv_train_name);
                this.tvArrivalSrc = view.findViewById(R.id.tv_train_arrival_src);
                this.tvArrivalDst = view.findViewById(R.id.tv_train_arrival_dts);
                this.reportIcon = view.findViewById(R.id.iv_report);
                this.llReport.setOnClickListener(this);
                this.reportIcon.setOnClickListener(this);
                this.parentLayout.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                int position;
                int id = view.getId();
                // Clicks on the report area or its icon go to the report flow; clicks on the row's
                // parent layout go to details.
                if (id != R.id.ll_parent) {
                    if (id == R.id.iv_report || id == R.id.ll_report) {
                        AppUtils.logSelectContent(getActivity(), "Click", "Report CSI");
                        NetworkClient networkClient = new NetworkClient();
                        // getAdapterPosition returns a negative value while the row has no adapter
                        // position, so the bounds check ignores such clicks.
                        if (networkClient.isNetworkAvailable(getActivity(), true) && (position = getAdapterPosition()) >= 0 && position < items.size()) {
                            // The true flag makes onPostExecute open a report dialog instead of the
                            // details screen.
                            loadTask = new LoadRouteTask(items.get(position).trainId, items.get(position).trainNumber, items.get(position).trainName, items.get(position).reportStatus, true);
                            loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                    }
                } else {
                    // Unlike the report path, this one makes no network check; the route task
                    // reads only the local database.
                    position = getAdapterPosition();
                    if (position >= 0 && position < items.size()) {
                        AppUtils.logSelectContent(getActivity(), "Click", "Train Details from list");
                        loadTask = new LoadRouteTask(items.get(position).trainId, items.get(position).trainNumber, items.get(position).trainName, items.get(position).reportStatus, false);
                        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }
            }

            private void bind(TrainSchedule trainSchedule) {
                this.tvTrainNo.setText(trainSchedule.trainNumber);
                this.tvTrainName.setText(trainSchedule.trainName);
                this.tvArrivalSrc.setText(trainSchedule.departureTime);
                this.tvArrivalDst.setText(trainSchedule.arrivalTime);
                // Layout position equals the adapter index, so the highlighted row is the train
                // found in onCreateView; the ad placed after it does not shift it. The reset to
                // color 0 is needed because holders are reused for other positions.
                if (getLayoutPosition() == selection) {
                    if(prefs.getInt("theme",1) == 0)
                    {
                        parentLayout.setBackgroundColor(Color.parseColor("#0c1d25"));
                    }else{
                        parentLayout.setBackgroundColor(Color.parseColor("#F7FAFF"));
                    }
                } else {
                    parentLayout.setBackgroundColor(0);
                }
                int statusDot;
                // Report codes "1", "2" and "3" map to green, yellow and red dots; any other value
                // shows grey.
                switch (trainSchedule.reportStatus) {
                    case "1":
                        statusDot = R.drawable.green_circle;
                        break;
                    case "2":
                        statusDot = R.drawable.yellow_circle;
                        break;
                    case "3":
                        statusDot = R.drawable.red_circle;
                        break;
                    default:
                        statusDot = R.drawable.grey_circle;
                        break;
                }
                reportIcon.setImageResource(statusDot);
            }
        }

        private class AdViewHolder extends RecyclerView.ViewHolder {
            private TemplateView templateView;
            private View divider;
            private Typeface font;
            private AdLoader nativeAdLoader;
            public AdViewHolder(View view) {
                super(view);
                // Each ad holder loads the font and starts its own ad request in the constructor.
                // A new request is therefore made only when the RecyclerView creates a new ad
                // holder, not on every bind.
                font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Montserrat/Montserrat-Regular.ttf");
                templateView = view.findViewById(R.id.my_template);
                // The template stays hidden, leaving the cell empty, until showAd receives an ad.
                templateView.setVisibility(View.GONE);
                divider = view.findViewById(R.id.divider);
                nativeAdLoader = new AdLoader.Builder(getActivity(), getResources().getString(R.string.native_ad_id)).forNativeAd(this::showAd).build();

                nativeAdLoader.loadAd(new AdRequest.Builder().build());
            }

            /**
             * Called by the AdLoader when a native ad arrives. The divider is shown only for theme
             * 1.
             */
            private void showAd(NativeAd nativeAd) {
                templateView.setVisibility(View.VISIBLE);
                templateView.setNativeAd(nativeAd);
                if(prefs.getInt("theme",1) == 1){
                    divider.setVisibility(View.VISIBLE);
                }else{
                    divider.setVisibility(View.GONE);
                }
            }

            /**
             * Styling is skipped when the fragment has no activity or the activity is finishing,
             * since the style builder needs the activity for drawables and colors.
             */
            public void loadAd(){
                if(getActivity() != null && !getActivity().isFinishing()) {
                    NativeTemplateStyle.Builder styleBuilder = new NativeTemplateStyle.Builder();
                    // Theme 1 uses resource colors and the asset font for all texts. Other themes
                    // use black text and a bold default typeface for the call to action.
                    if (prefs.getInt("theme", 1) == 1) {
                        styleBuilder.withMainBackgroundColor(ContextCompat.getDrawable(getActivity(), R.drawable.button_bg_ads));
                        styleBuilder.withPrimaryTextTypefaceColor(ContextCompat.getColor(getActivity(), R.color.text_header_dark));
                        styleBuilder.withSecondaryTextTypefaceColor(ContextCompat.getColor(getActivity(), R.color.text_header_dark));
                        styleBuilder.withTertiaryTextTypefaceColor(ContextCompat.getColor(getActivity(), R.color.text_header_dark));
                        styleBuilder.withCallToActionTypefaceColor(Color.WHITE);
                        styleBuilder.withTertiaryTextTypeface(font);
                        styleBuilder.withCallToActionTextTypeface(font);
                        styleBuilder.withCallToActionTextTypeface(font);
                        styleBuilder.withPrimaryTextTypeface(font);
                        styleBuilder.withSecondaryTextTypeface(font);

                    } else {
                        styleBuilder.withMainBackgroundColor(ContextCompat.getDrawable(getActivity(), R.drawable.button_bg_ads));
                        styleBuilder.withPrimaryTextTypefaceColor(Color.BLACK);
                        styleBuilder.withSecondaryTextTypefaceColor(Color.BLACK);
                        styleBuilder.withTertiaryTextTypefaceColor(Color.BLACK);
                        styleBuilder.withCallToActionTypefaceColor(Color.WHITE);
                        styleBuilder.withCallToActionTextTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    }
                    NativeTemplateStyle styles = styleBuilder.build();
                    templateView.setStyles(styles);
                }
            }
        }
    }


    /**
     * Loads one train's stops from the local database off the main thread, orders them, then opens
     * the details screen or a report dialog with them.
     */
    private class LoadRouteTask extends AsyncTask<String, Void, Void> {
        ArrayList<EventDate> data;
        /**
         * Index in data of the source station's stop, handed to the next screen as "selection". It
         * stays 0 when the source is not on the route.
         */
        int selection;
        String reportStatus,trainNo,trainName;
        int trainId;
        boolean showReport;

        /**
         * showReport set to true sends the result to a report dialog rather than replacing the
         * screen.
         */
        public LoadRouteTask(int trainId ,String trainNo ,String trainName ,String reportStatus, boolean showReport) {
            this.trainId = trainId;
            this.trainNo = trainNo;
            this.trainName = trainName;
            this.showReport = showReport;
            this.reportStatus = reportStatus;
        }

        @Override
        public void onPreExecute() {
            // A second tap starts a second task; the first task's dialog is closed first.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            // setCanceledOnTouchOutside(false) stops taps outside the dialog from closing it while
            // the query runs.
            progressDialog = new ProgressDialog(getActivity(), ProgressDialog.THEME_HOLO_LIGHT);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage("Please wait...");
            progressDialog.show();
        }

        @Override
        public void onPostExecute(Void result) {
            // trainId -1 is the failure marker set in doInBackground. The dialog is closed in both
            // cases.
            progressDialog.dismiss();
            if(trainId == -1){
                return;
            }
            // The activity may be gone by the time the query finishes, in which case nothing is
            // shown.
            if (getActivity() != null && !getActivity().isFinishing()) {
                Fragment trainDetailsFragment = new TrainDetailsFragment();
                Bundle bundle = new Bundle();
                bundle.putParcelableArrayList("data", data);
                bundle.putString("time", getArguments().getString("time"));
                bundle.putString("source", getArguments().getString("source"));
                bundle.putString("destination", getArguments().getString("destination"));
                bundle.putInt("source_id", getArguments().getInt("source_id"));
                bundle.putInt("destination_id", getArguments().getInt("destination_id"));
                bundle.putInt("selection", selection);
                bundle.putString("day", getArguments().getString("day"));
                bundle.putString("train_no", trainNo);
                bundle.putString("train_name", trainName);
                bundle.putInt("train_id", trainId);
                // The trains list, which never holds the ad placeholder, goes along so the next
                // screen gets the whole schedule.
                bundle.putParcelableArrayList("train_data", trains);
                bundle.putBoolean("from_home", false);
                trainDetailsFragment.setArguments(bundle);
                if (showReport) {
                    DialogFragment reportFragment;
                    FragmentManager supportFragmentManager;
                    String tag;
                    // These are the same codes that color the row dots. With one of them the
                    // dialog is TrainReportFragment, otherwise ReportCsiFragment, and both receive
                    // the same bundle as the details screen.
                    if (reportStatus.equals("1")||reportStatus.equals("2")||reportStatus.equals("3")) {
                        reportFragment = new TrainReportFragment();
                        reportFragment.setArguments(bundle);
                        supportFragmentManager = getActivity().getSupportFragmentManager();
                        tag = "report_list";
                    }else {
                        reportFragment = new ReportCsiFragment();
                        reportFragment.setArguments(bundle);
                        supportFragmentManager = getActivity().getSupportFragmentManager();
                        tag = "report_csi";
                    }
                    reportFragment.show(supportFragmentManager, tag);
                } else {
                    // commitAllowingStateLoss lets the replacement go through even if the activity
                    // has already saved its state, at the cost of this transaction not being
                    // restored.
                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.ll_main_container, trainDetailsFragment, "train_details").commitAllowingStateLoss();
                }
            }
        }

        @Override
        protected Void doInBackground(String... params) {
            try {
                SQLiteDatabase db = dbHelper.getReadableDatabase();
                String[] columns = {"arrival", "datePlus", "stationId"};
                // Rows come back sorted by the arrival string, which puts after-midnight stops
                // first; the later sort on calendars corrects this.
                Cursor routeCursor = db.query("route_table", columns, "trainId = " + trainId, null, null, null, "arrival ASC");
                data = new ArrayList<>();
                while (routeCursor.moveToNext()) {
                    // One station lookup per route row. A stop whose station id has no station row
                    // is left out of data.
                    Cursor stationCursor = db.query("station_table", new String[]{"stationName", "stationCode"}, "_id = " + routeCursor.getInt(2), null, null, null, null);
                    if (stationCursor.getCount() > 0) {
                        stationCursor.moveToNext();
                        EventDate stop = new EventDate();
                        stop.stationName = stationCursor.getString(0);
                        stop.stationCode = stationCursor.getString(1);
                        stop.arrivalTime = routeCursor.getString(0);
                        stop.stationId = routeCursor.getInt(2);
                        int datePlus = routeCursor.getInt(1);
                        try {
                            // Parsing only "HH:mm" yields a time on the epoch date, so adding
                            // datePlus days orders overnight stops. Example: 23:40 with datePlus 0
                            // and 00:20 with datePlus 1 compare as day one 23:40 and day two
                            // 00:20. An unparsable time leaves the calendar unchanged, but the
                            // stop is still added.
                            Date arrival = timeFormat.parse(stop.arrivalTime);
                            stop.calendar.setTime(arrival);
                            if (datePlus > 0) {
                                stop.calendar.add(Calendar.DAY_OF_MONTH, datePlus);
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        data.add(stop);
                    }
                    stationCursor.close();
                }
                routeCursor.close();
                Collections.sort(data, new ArrivalComparator());
                // Marks each stop by its place in the trip: 1 for the source, 2 for the
                // destination, 3 for stops between them. Stops before the source or after the
                // destination keep their existing routePart.
                boolean inRoute = false;
                for (int i = 0; i < data.size(); i++) {
                    EventDate stop = data.get(i);
                    // If the source station appears more than once, the last match sets selection.
                    if (stop.stationId == getArguments().getInt("source_id")) {
                        stop.routePart = 1;
                        inRoute = true;
                        selection = i;
                    } else if (stop.stationId == getArguments().getInt("destination_id")) {
                        stop.routePart = 2;
                        inRoute = false;
                    } else if (inRoute) {
                        stop.routePart = 3;
                    }
                }
            } catch (NullPointerException e) {
                trainId = -1;
            }
            return null;
        }
    }
}
