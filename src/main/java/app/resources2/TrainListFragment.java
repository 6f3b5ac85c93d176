package app.resources2;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;

import android.app.ProgressDialog;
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

import androidx.collection.SimpleArrayMap;

public class TrainListFragment extends Fragment {
    private ArrayList<TrainSchedule> trains,items;
    private ProgressDialog progressDialog;
    private LoadRouteTask loadTask;
    private SimpleDateFormat timeFormat;
    private SharedPreferences prefs;
    private RttDbHelper dbHelper;
    private TextView tvDay;
    private TrainAdapter adapter;

    @Override
    public void onDestroyView() {
        if (loadTask != null) {
            // Cancelling the route task and dismissing its dialog stops onPostExecute from acting
            // on a view that is gone and stops the dialog from leaking its window.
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
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate;
        prefs = getActivity().getSharedPreferences("app_data", 0);
        int theme = prefs.getInt("theme",1);
        if(theme == 0){
            inflate = layoutInflater.inflate(R.layout.train_list, viewGroup, false);
        }else{
            inflate = layoutInflater.inflate(R.layout.train_list_light, viewGroup, false);
            tvDay = inflate.findViewById(R.id.tv_day);
        }
        timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
        dbHelper = new RttDbHelper(getActivity());
        RecyclerView recyclerView = inflate.findViewById(R.id.lv_train_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        trains = getArguments().getParcelableArrayList("data");

        items = new ArrayList<>();
        items.addAll(trains);

        SimpleDateFormat hourListFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
        SimpleDateFormat hourFormat = new SimpleDateFormat("H", Locale.getDefault());
        SimpleDateFormat minuteFormat = new SimpleDateFormat("mm", Locale.getDefault());
        Calendar trainTime = Calendar.getInstance(Locale.getDefault());
        Calendar compareTime = Calendar.getInstance(Locale.getDefault());
        String time = getArguments().getString("time");
        try {
            // Parsing with "HH:mm" and reformatting with "H" and "mm" pulls the hour and minute
            // out of the time argument. For example, "08:05" gives minute 5 and hour 8. The date
            // and seconds of compareTime stay at now, and trainTime is set the same way, so only
            // hour and minute decide the comparison.
            compareTime.set(Calendar.MINUTE, Integer.parseInt(minuteFormat.format(hourListFormat.parse(time))));
            compareTime.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hourFormat.format(hourListFormat.parse(time))));
        } catch (NumberFormatException | ParseException e4) {
            e4.printStackTrace();
        }
        // index of the first train at or after the requested time
        int n = 0;
        for (int i4 = 0; i4 < trains.size(); i4++) {
            try {
                trainTime.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hourFormat.format(hourListFormat.parse(trains.get(i4).departureTime))));
                trainTime.set(Calendar.MINUTE, Integer.parseInt(minuteFormat.format(hourListFormat.parse(trains.get(i4).departureTime))));
                if (trainTime.compareTo(compareTime) >= 0) {
                    break;
                }
                n++;
            } catch (ParseException e5) {
                e5.printStackTrace();
            }
        }
        // When no train is at or after the requested time, fall back to the first train so the
        // highlight and scroll still land on a real row.
        if (n == trains.size()) {
            n = 0;
        }
        boolean ispurchased = prefs.getBoolean("is_purchased", false);
        boolean isPurchasedAd = prefs.getBoolean("is_purchased_ad", false);
        if(!(ispurchased||isPurchasedAd)) {
            //to add ad at the right position
            items.add(n + 1, new TrainSchedule());
        }
        adapter = new TrainAdapter(items, n);
        recyclerView.setAdapter(adapter);
        layoutManager.scrollToPosition(n);
        int dividerId = R.drawable.recycle_divider;
        recyclerView.addItemDecoration(new DividerItemDecoration(ContextCompat.getDrawable(getActivity(), dividerId)));
        fetchReportStatus();
        TextView tvHeader = inflate.findViewById(R.id.tv_header);
        String text;
        if(prefs.getInt("theme",1) == 0) {
            text = getArguments().getString("source") + " to " + getArguments().getString("destination") + " (" + getArguments().getString("day") + ")";
        }else{
            tvHeader.setText(getArguments().getString("source") + " to " + getArguments().getString("destination"));
            tvHeader = tvDay;
            text = getArguments().getString("day");

        }
        tvHeader.setText(text);
        return inflate;
    }

    public void openHome() {
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.ll_main_container, new HomeFragment(), "home").commit();
    }
    public void removeAdIfPurchased(){
        boolean ispurchased = this.prefs.getBoolean("is_purchased", false);
        boolean isPurchasedAd = this.prefs.getBoolean("is_purchased_ad", false);
        if(ispurchased || isPurchasedAd){
            adapter.removeAd();
        }
    }

    public void fetchReportStatus() {
        if(new NetworkClient().isNetworkAvailable(getActivity(),false)){
            new ReportFetchTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    private class ReportFetchTask extends AsyncTask<String, Void, Void> {
        String responseBody;
        int status;

        @Override
        public void onPreExecute() {
        }

        @Override
        public void onPostExecute(Void r5) {
            // The list is refreshed only when the server reported status 1. On network or JSON
            // errors status keeps its default of 0 and nothing is redrawn.
            if (status == 1) {
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        protected Void doInBackground(String... strArr) {
            try {
                Map<String, String> hashMap = new HashMap<>();
                JSONObject jSONObject = new JSONObject();
                JSONArray jSONArray = new JSONArray();
                for (int i = 0; i < trains.size(); i++) {
                    // Entries with trainId 0 are skipped, which keeps the ad placeholder out of
                    // the request. The loop reads trains, the list from the arguments, not the
                    // adapter's items list.
                    if (trains.get(i).trainId != 0) {
                        jSONArray.put(trains.get(i).trainId);
                    }
                }
                jSONObject.put("TrainIDs", jSONArray);
                hashMap.put("requestParam", jSONObject.toString());
                responseBody = new NetworkClient().post("https://timetable-api.example/railwaytimetable/wscontroller/multiple_train_reports", hashMap);
                JSONObject jSONObject2 = new JSONObject(responseBody);
                if (jSONObject2.getInt("status") == 1) {
                    status = 1;
                    JSONArray jSONArray2 = jSONObject2.getJSONObject("response").getJSONArray("details");
                    // Maps TrainID to its report status string. A TrainID that appears twice keeps
                    // the last status listed.
                    SimpleArrayMap<Integer, String> statusMap = new androidx.collection.ArrayMap<>();
                    for (int i2 = 0; i2 < jSONArray2.length(); i2++) {
                        JSONObject jSONObject3 = jSONArray2.getJSONObject(i2);
                        statusMap.put(jSONObject3.getInt("TrainID"), jSONObject3.getString("status"));
                    }
                    for (int i3 = 0; i3 < trains.size(); i3++) {
                        TrainSchedule trainSchedule = trains.get(i3);
                        // This updates the shared TrainSchedule objects in place. items was filled
                        // with the same references in onCreateView, so the adapter sees the new
                        // statuses once onPostExecute calls notifyDataSetChanged.
                        if (statusMap.containsKey(trainSchedule.trainId)) {
                            trainSchedule.reportStatus = statusMap.get(trainSchedule.trainId);
                            trains.set(i3, trainSchedule);
                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e2) {
                e2.printStackTrace();
            }
            return null;
        }
    }

    public class ArrivalComparator implements Comparator<EventDate> {
        @Override
        public int compare(EventDate eventDate, EventDate eventDate2) {
            return eventDate.calendar.compareTo(eventDate2.calendar);
        }
    }


    private class TrainAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        ArrayList<TrainSchedule> items;
        int selection;

        private TrainAdapter(ArrayList<TrainSchedule> arrayList, int i) {
            this.items = arrayList;
            this.selection = i;
        }

        @Override
        public int getItemViewType(int position) {

            int itemViewType = 0;
            // Any entry with trainId 0 is shown as an ad row, so a real train carrying id 0 would
            // be rendered as an ad too.
            if(items.get(position).trainId == 0){
                itemViewType = 1;
            }

            return itemViewType;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            if (viewType == 1) {
                View inflate;
                if(prefs.getInt("theme",1)== 0) {
                      inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.native_ad_cell, viewGroup, false);
                }else{
                    inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.native_ad_cell_light, viewGroup, false);
                }
                return new TrainAdapter.AdViewHolder(inflate);
            }else {
                View inflate;
                if(prefs.getInt("theme",1)== 0) {
                    inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.train_list_cell, viewGroup, false);
                }else{
                    inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.train_list_cell_light, viewGroup, false);
                }
                return new TrainAdapter.TrainViewHolder(inflate);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int viewType) {
            // The second parameter is the adapter position despite its name. It is passed to
            // getItemViewType and used as an index into items.
            if(getItemViewType(viewType) == 1){
                TrainAdapter.AdViewHolder viewHolder = (TrainAdapter.AdViewHolder) holder;
                viewHolder.loadAd();
            }else {
                TrainSchedule trainSchedule = items.get(viewType);
                TrainAdapter.TrainViewHolder viewHolder2 = (TrainAdapter.TrainViewHolder) holder;
                viewHolder2.bind(trainSchedule);
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public void removeAd(){
            // This relies on the placeholder having been inserted at selection + 1 in
            // onCreateView. If no ad row was added and the selected train is the last one, this
            // index is past the end of the list.
            if(items.get(selection + 1).trainId == 0){
                items.remove(selection + 1);
            }
            notifyDataSetChanged();
        }

        private class TrainViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            private ImageView imageView;
            private LinearLayout linearLayout,llReport;
            private TextView tvTrainName,tvArrivalSrc,tvArrivalDst,tvTrainNo;

            private TrainViewHolder(View view) {
                super(view);
                this.linearLayout = view.findViewById(R.id.ll_parent);
                this.llReport = view.findViewById(R.id.ll_report);
                this.tvTrainNo = view.findViewById(R.id.tv_train_no);
                this.tvTrainName = view.findViewById(R.id.tv_train_name);
                this.tvArrivalSrc = view.findViewById(R.id.tv_train_arrival_src);
                this.tvArrivalDst = view.findViewById(R.id.tv_train_arrival_dts);
                this.imageView = view.findViewById(R.id.iv_report);
                this.llReport.setOnClickListener(this);
                this.imageView.setOnClickListener(this);
                this.linearLayout.setOnClickListener(this);
            }

            @Override // android.view.View.OnClickListener
            public void onClick(View view) {
                int position;
                int id = view.getId();
                if (id != R.id.ll_parent) {
                    if (id == R.id.iv_report || id == R.id.ll_report) {
                        AppUtils.logSelectContent(getActivity(), "Click", "Report CSI");
                        NetworkClient networkUtil = new NetworkClient();
                        // The position is checked because getAdapterPosition returns a negative
                        // value while the adapter is being updated.
                        if (networkUtil.isNetworkAvailable(getActivity(), true) && (position = getAdapterPosition()) >= 0 && position < items.size()) {
                            // The fifth constructor argument is reportStatus, which LoadRouteTask
                            // stores as day. The true flag makes onPostExecute open a report
                            // dialog instead of the details screen.
                            loadTask = new LoadRouteTask(items.get(position).trainId, items.get(position).trainNumber, items.get(position).trainName, items.get(position).reportStatus, true);
                            loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                    }
                } else {
                    int position2 = getAdapterPosition();
                    if (position2 >= 0 && position2 < items.size()) {
                        AppUtils.logSelectContent(getActivity(), "Click", "Train Details from list");
                        loadTask = new LoadRouteTask(items.get(position2).trainId, items.get(position2).trainNumber, items.get(position2).trainName, items.get(position2).reportStatus, false);
                        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }
            }

            private void bind(TrainSchedule trainSchedule) {
                this.tvTrainNo.setText(trainSchedule.trainNumber);
                this.tvTrainName.setText(trainSchedule.trainName);
                this.tvArrivalSrc.setText(trainSchedule.departureTime);
                this.tvArrivalDst.setText(trainSchedule.arrivalTime);
                // Uses the layout position, so the highlight follows the row's current place in
                // the list, and the ad row does not shift it because the ad is inserted after
                // selection.
                if (getLayoutPosition() == selection) {
                    if(prefs.getInt("theme",1) == 0)
                    {
                        linearLayout.setBackgroundColor(Color.parseColor("#0c1d25"));
                    }else{
                        linearLayout.setBackgroundColor(Color.parseColor("#F7FAFF"));
                    }
                } else {
                    linearLayout.setBackgroundColor(0);
                }
                char c;
                String str = trainSchedule.reportStatus;
                // The status string "1", "2" or "3" picks green, yellow or red. Anything else,
                // including an empty string, shows grey. A null reportStatus would throw here,
                // because switching on a String dereferences it.
                switch (str) {
                    case "1":
                        c = 0;
                        break;
                    case "2":
                        c = 1;
                        break;
                    case "3":
                        c = 2;
                        break;
                    default:
                        c = 65535;
                        break;
                }
                ImageView imageView = this.imageView;
                int i = R.drawable.grey_circle;
                if (c != 0) {
                    if (c != 1) {
                        if (c != 2) {
                            i = R.drawable.grey_circle;
                        } else {
                            i = R.drawable.red_circle;
                        }
                    } else {
                        i = R.drawable.yellow_circle;
                    }
                } else {
                    i = R.drawable.green_circle;
                }
                imageView.setImageResource(i);
            }
        }

        private class AdViewHolder extends RecyclerView.ViewHolder {
            private TemplateView templateView;
            private View divider;
            private Typeface font;
            private AdLoader nativeAdLoader;
            public AdViewHolder(View view) {
                super(view);
                font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Montserrat/Montserrat-Regular.ttf");
                templateView = view.findViewById(R.id.my_template);
                templateView.setVisibility(View.GONE);
                divider = view.findViewById(R.id.divider);
                // Each ad row builds its own loader and requests an ad as soon as the holder is
                // created. The template stays hidden until the callback delivers an ad through
                // showAd.
                nativeAdLoader = new AdLoader.Builder(getActivity(), getResources().getString(R.string.native_ad_id)).forNativeAd(nativeAd -> showAd(nativeAd)).build();

                nativeAdLoader.loadAd(new AdRequest.Builder().build());
            }

            private void showAd(NativeAd nativeAd) {
                templateView.setVisibility(View.VISIBLE);
                templateView.setNativeAd(nativeAd);
                if(prefs.getInt("theme",1) == 1){
                    divider.setVisibility(View.VISIBLE);
                }else{
                    divider.setVisibility(View.GONE);
                }
            }

            public void loadAd(){
                // Styling runs only while the activity is alive, because it needs the activity to
                // resolve drawables and colors.
                if(getActivity() != null && !getActivity().isFinishing()) {
                    NativeTemplateStyle.Builder background = new NativeTemplateStyle.Builder();
                    if (prefs.getInt("theme", 1) == 1) {
                        background.withMainBackgroundColor(ContextCompat.getDrawable(getActivity(), R.drawable.button_bg_ads));
                        background.withPrimaryTextTypefaceColor(ContextCompat.getColor(getActivity(), R.color.text_header_dark));
                        background.withSecondaryTextTypefaceColor(ContextCompat.getColor(getActivity(), R.color.text_header_dark));
                        background.withTertiaryTextTypefaceColor(ContextCompat.getColor(getActivity(), R.color.text_header_dark));
                        background.withCallToActionTypefaceColor(Color.WHITE);
                        background.withTertiaryTextTypeface(font);
                        background.withCallToActionTextTypeface(font);
                        background.withCallToActionTextTypeface(font);
                        background.withPrimaryTextTypeface(font);
                        background.withSecondaryTextTypeface(font);

                    } else {
                        background.withMainBackgroundColor(ContextCompat.getDrawable(getActivity(), R.drawable.button_bg_ads));
                        background.withPrimaryTextTypefaceColor(Color.BLACK);
                        background.withSecondaryTextTypefaceColor(Color.BLACK);
                        background.withTertiaryTextTypefaceColor(Color.BLACK);
                        background.withCallToActionTypefaceColor(Color.WHITE);
                        background.withCallToActionTextTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    }
                    NativeTemplateStyle styles = background.build();
                    templateView.setStyles(styles);
                }
            }
        }
    }


    private class LoadRouteTask extends AsyncTask<String, Void, Void> {
        ArrayList<EventDate> data;
        int selection;
        String day,trainNo,trainName;
        int trainId;
        boolean showReport;

        public LoadRouteTask(int trainId ,String trainNo ,String trainName ,String day, boolean showReport) {
            this.trainId = trainId;
            this.trainNo = trainNo;
            this.trainName = trainName;
            this.showReport = showReport;
            this.day = day;
        }

        @Override
        public void onPreExecute() {
            // A second tap starts a second task; the first task's dialog is closed first.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            progressDialog = new ProgressDialog(getActivity(), 3);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage("Please wait...");
            progressDialog.show();
        }

        @Override
        public void onPostExecute(Void r13) {
            progressDialog.dismiss();
            // doInBackground sets trainId to -1 when it hits a NullPointerException. In that case
            // nothing is opened, only the dialog is dismissed.
            if(trainId == -1){
                return;
            }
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
                bundle.putParcelableArrayList("train_data", trains);
                bundle.putBoolean("from_home", false);
                trainDetailsFragment.setArguments(bundle);
                if (showReport) {
                    DialogFragment reportFragment;
                    FragmentManager supportFragmentManager;
                    String str2;
                    // Report statuses "1" to "3" open the list of existing reports. Any other
                    // value opens the form for a new report.
                    if (day.equals("1")||day.equals("2")||day.equals("3")) {
                        reportFragment = new TrainReportFragment();
                        reportFragment.setArguments(bundle);
                        supportFragmentManager = getActivity().getSupportFragmentManager();
                        str2 = "report_list";
                    }else {
                        reportFragment = new ReportCsiFragment();
                        reportFragment.setArguments(bundle);
                        supportFragmentManager = getActivity().getSupportFragmentManager();
                        str2 = "report_csi";
                    }
                    reportFragment.show(supportFragmentManager, str2);
                } else {
                    // commitAllowingStateLoss lets the switch happen even if this result arrives
                    // after the activity has saved its state. Without it, commit would throw.
                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.ll_main_container, trainDetailsFragment, "train_details").commitAllowingStateLoss();
                }
            }
        }

        @Override
        protected Void doInBackground(String... strArr) {
            try {
                SQLiteDatabase readableDatabase = dbHelper.getReadableDatabase();
                String[] strArr2 = {"arrival", "datePlus", "stationId"};
                // trainId is an int, so building the selection by concatenation only ever inserts
                // a number.
                Cursor query = readableDatabase.query("route_table", strArr2, "trainId = " + trainId, null, null, null, "arrival ASC");
                data = new ArrayList<>();
                while (query.moveToNext()) {
                    Cursor query2 = readableDatabase.query("station_table", new String[]{"stationName", "stationCode"}, "_id = " + query.getInt(2), null, null, null, null);
                    // Route stops whose station row is missing are dropped from the timeline.
                    if (query2.getCount() > 0) {
                        query2.moveToNext();
                        EventDate eventDate = new EventDate();
                        eventDate.stationName = query2.getString(0);
                        eventDate.stationCode = query2.getString(1);
                        eventDate.arrivalTime = query.getString(0);
                        eventDate.stationId = query.getInt(2);
                        int i = query.getInt(1);
                        try {
                            Date parse = timeFormat.parse(eventDate.arrivalTime);
                            eventDate.calendar.setTime(parse);
                            // datePlus moves stops that fall on later days forward by that many
                            // days. For example, "01:10" with datePlus 1 sorts after "23:50" on
                            // day 0.
                            if (i > 0) {
                                eventDate.calendar.add(Calendar.DAY_OF_MONTH, i);
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        data.add(eventDate);
                    }
                    query2.close();
                }
                query.close();
                // Sorting by the day-adjusted calendar keeps stops that continue past midnight in
                // the right order.
                Collections.sort(data, new ArrivalComparator());
                boolean z = false;
                // The stop whose station id matches source_id is tagged 1 and becomes the
                // selection. The stop matching destination_id is tagged 2. Stops between them are
                // tagged 3, and stops outside that span stay untagged. If the source appears more
                // than once, the last match wins the selection.
                for (int i2 = 0; i2 < data.size(); i2++) {
                    EventDate eventDate2 = data.get(i2);
                    if (eventDate2.stationId == getArguments().getInt("source_id")) {
                        eventDate2.routePart = 1;
                        z = true;
                        selection = i2;
                    } else if (eventDate2.stationId == getArguments().getInt("destination_id")) {
                        eventDate2.routePart = 2;
                        z = false;
                    } else if (z) {
                        eventDate2.routePart = 3;
                    }
                }
            } catch (NullPointerException e2) {
                trainId = -1;
            }
            return null;
        }
    }
}
