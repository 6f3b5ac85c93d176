package app.resources2;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.syrefen.rttkolkata.R;
import com.facebook.GraphRequest;
import com.facebook.CallbackManager;
import com.facebook.GraphResponse;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.squareup.picasso.Picasso;

import app.timetable.AppUtils;
import app.timetable.FbLoginTask;
import app.timetable.NetworkClient;
import app.timetable.FBLoginCompleteInFragment;
import app.timetable.RecordData;
import app.timetable.RttDbHelper;
import app.timetable.TrainInfo;

import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrainReportFragment extends DialogFragment implements View.OnClickListener, FbLoginTask.LoginListener {
    private static final String TAG = TrainReportFragment.class.getSimpleName();
    private RecyclerView recyclerView;
    private ReportAdapter adapter;
    private SwipeRefreshLayout refreshLayout;
    private SimpleDateFormat dateFormat, timeFormat;
    private RttDbHelper dbHelper;
    private ArrayList<RecordData> reports;
    private SharedPreferences prefs;
    private CallbackManager callbackManager;
    private ProfileTracker profileTracker;
    private FBLoginCompleteInFragment listener;
    private int pendingVote, selectedPosition;

    private void sendFacebookProfile(final LoginResult loginResult, final Profile profile) {
        GraphRequest request = GraphRequest.newMeRequest(
                loginResult.getAccessToken(),
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject me, GraphResponse response) {
                        String link = (profile.getProfilePictureUri(200, 200) == null) ? "" : profile.getProfilePictureUri(200, 200).toString();

                        Log.i(TAG, "onCompleted: " + link);

                        JSONObject usera = new JSONObject();

                        try {
                            usera.put("FacebookID", profile.getId());
                            usera.put("email", me == null ? "" : me.optString("email"));
                            usera.put("name", profile.getName());
                            usera.put("profileimage", Uri.encode(link.toString()));

                            Map<String, String> params = new HashMap<String, String>();
                            params.put("requestParam", usera.toString());

                            if (getActivity() == null) return;

                            FbLoginTask task = new FbLoginTask(getActivity(), params);
                            task.setListener(TrainReportFragment.this);
                            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
        Bundle parameters = new Bundle();
        parameters.putString("fields", "email");
        request.setParameters(parameters);
        request.executeAsync();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener = (FBLoginCompleteInFragment) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement FBLoginCompleteInFragment");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            listener = (FBLoginCompleteInFragment) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement FBLoginCompleteInFragment");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        prefs = getActivity().getSharedPreferences("app_data", Context.MODE_PRIVATE);
        int theme = prefs.getInt("theme", 1);

        View v = inflater.inflate((theme == 0) ? R.layout.report_list : R.layout.report_list_light, container, false);

        this.getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        timeFormat = new SimpleDateFormat("H:mm");

        this.dbHelper = new RttDbHelper(getActivity());

        ImageView iv = (ImageView) v.findViewById(R.id.iv_dismiss);

        iv.setOnClickListener(this);

        TextView tv = (TextView) v.findViewById(R.id.tv_header);
        tv.setText(this.getArguments().getString("train_no") + ", " + this.getArguments().getString("train_name"));

        Button bt = (Button) v.findViewById(R.id.bt_publish_report);
        bt.setOnClickListener(this);


        refreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipe_refresh_layout);
        recyclerView = (RecyclerView) v.findViewById(R.id.rv_cards);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                LoadReportsTask task = new LoadReportsTask();
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });

        loadReports();


        callbackManager = CallbackManager.Factory.create();

        // Callback registration
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onError(FacebookException v) {

            }

            @Override
            public void onSuccess(LoginResult loginResult) {

                if (Profile.getCurrentProfile() == null) {
                    profileTracker = new ProfileTracker() {
                        @Override
                        protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
                            Log.v("facebook - profile", currentProfile.getFirstName());
                            profileTracker.stopTracking();
                            sendFacebookProfile(loginResult, currentProfile);

                        }
                    };
                } else {
                    Profile profile = Profile.getCurrentProfile();
                    sendFacebookProfile(loginResult, profile);
                }


            }
        });

        return v;
    }

    // Replays the vote that waited for login (1 = helpful, 2 = not helpful)
    public void applyPendingVote() {
        if (pendingVote == 1) {
            if (reports.get(selectedPosition).type == 1) {
                reports.get(selectedPosition).type = 2;
                reports.get(selectedPosition).width--;
            } else {
                if (reports.get(selectedPosition).type == 0) {
                    reports.get(selectedPosition).height--;
                }

                reports.get(selectedPosition).type = 1;
                reports.get(selectedPosition).width++;
            }

            HelpfulVoteTask task = new HelpfulVoteTask(reports.get(selectedPosition).type, reports.get(selectedPosition).label);
            task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        } else if (pendingVote == 2) {
            if (reports.get(selectedPosition).type == 0) {
                reports.get(selectedPosition).type = 2;
                reports.get(selectedPosition).height--;
            } else {
                if (reports.get(selectedPosition).type == 1) {
                    reports.get(selectedPosition).width--;
                }

                reports.get(selectedPosition).type = 0;
                reports.get(selectedPosition).height++;
            }

            HelpfulVoteTask task = new HelpfulVoteTask(reports.get(selectedPosition).type, reports.get(selectedPosition).label);
            task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        } else {
            return;
        }
        adapter.notifyDataSetChanged();
    }

    public void refreshAdapter() {
        adapter.notifyDataSetChanged();
    }

    public void loadReports() {
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
            }
        });

        LoadReportsTask task = new LoadReportsTask();
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void sendHelpfulVote() {
        HelpfulVoteTask task = new HelpfulVoteTask(reports.get(selectedPosition).type, reports.get(selectedPosition).label);
        task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }


    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AppUtils.logScreen(getActivity(), "CSI List");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_dismiss:
                this.dismiss();
                break;

            case R.id.bt_publish_report:
                ReportCsiFragment fragment = new ReportCsiFragment();
                Bundle bundle = new Bundle();
                bundle.putParcelableArrayList("data", getArguments().getParcelableArrayList("data"));
                bundle.putString("train_no", this.getArguments().getString("train_no"));
                bundle.putString("train_name", this.getArguments().getString("train_name"));
                bundle.putInt("train_id", this.getArguments().getInt("train_id"));
                fragment.setArguments(bundle);

                fragment.show(getActivity().getSupportFragmentManager(), "report_csi");

                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (profileTracker != null) {
            profileTracker.stopTracking();
        }
    }

    @Override
    public void onLoggedIn() {
        listener.onLoginComplete();
    }

    public class ReportAdapter extends RecyclerView.Adapter<ReportAdapter.ReportViewHolder> {

        ArrayList<RecordData> reports;

        public ReportAdapter(ArrayList<RecordData> reports) {
            super();
            this.reports = reports;
        }


        @Override
        public int getItemCount() {
            return reports.size();
        }

        @Override
        public void onBindViewHolder(ReportAdapter.ReportViewHolder holder, int position) {
            holder.bind(reports.get(position));
        }

        @Override
        public ReportViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v;
            int theme = prefs.getInt("theme", 1);

            if (theme == 0) {
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.report_list_cell, parent, false);
            } else {
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.report_list_cell_light, parent, false);
            }

            return new ReportViewHolder(v);
        }

        public class ReportViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            private TextView nameView, statusView, crowdView, reportedOnView, stationView, notesView;
            private TextView likeView, unlikeView, commentView;
            private ImageView reportImage, profileImage;

            public ReportViewHolder(View view) {

                super(view);

                nameView = (TextView) view.findViewById(R.id.tv_name);
                statusView = (TextView) view.findViewById(R.id.tv_train_status);
                reportImage = (ImageView) view.findViewById(R.id.iv_report);
                profileImage = (ImageView) view.findViewById(R.id.iv_profile);
                crowdView = (TextView) view.findViewById(R.id.tv_crowd);
                notesView = (TextView) view.findViewById(R.id.tv_notes);
                reportedOnView = (TextView) view.findViewById(R.id.tv_reported_on);
                stationView = (TextView) view.findViewById(R.id.tv_current_station);
                likeView = (TextView) view.findViewById(R.id.tv_like);
                likeView.setOnClickListener(this);
                unlikeView = (TextView) view.findViewById(R.id.tv_unlike);
                unlikeView.setOnClickListener(this);
                commentView = (TextView) view.findViewById(R.id.tv_comment);
                commentView.setOnClickListener(this);
            }

            public void bind(RecordData data) {
                nameView.setText(data.author);
                statusView.setText("");
                stationView.setText("");
                crowdView.setText("");

                statusView.append("Train is ");

                if (data.count == 1) {
                    SpannableStringBuilder sb = AppUtils.boldText("On Time");
                    statusView.append(sb);
                    reportImage.setImageResource(R.drawable.green_circle);
                    stationView.setVisibility(View.VISIBLE);
                    crowdView.setVisibility(View.VISIBLE);

                } else if (data.count == 2) {
                    SpannableStringBuilder sb = AppUtils.boldText("Late");
                    statusView.append(sb);

                    if (data.category.length() > 0) {
                        Date date = null;
                        try {
                            date = timeFormat.parse(data.category);
                            statusView.append(" by ");
                            Calendar calendar = GregorianCalendar.getInstance();
                            calendar.setTime(date);
                            int hour = calendar.get(Calendar.HOUR_OF_DAY);
                            int minute = calendar.get(Calendar.MINUTE);
                            sb = AppUtils.boldText(((hour == 0) ? minute + " min" : hour + " h " + minute + " min"));
                            statusView.append(sb);

                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }

                    reportImage.setImageResource(R.drawable.yellow_circle);
                    stationView.setVisibility(View.VISIBLE);
                    crowdView.setVisibility(View.VISIBLE);
                } else {
                    SpannableStringBuilder sb = AppUtils.boldText("Cancelled");
                    statusView.append(sb);
                    reportImage.setImageResource(R.drawable.red_circle);
                    stationView.setVisibility(View.GONE);
                    crowdView.setVisibility(View.GONE);
                }

                statusView.append(".");

                try {
                    JSONArray arr = new JSONArray(data.imageUrl);

                    if (arr.length() == 1) {
                        stationView.append("Now on ");
                        SpannableStringBuilder sb = AppUtils.boldText(arr.getString(0));
                        stationView.append(sb);
                        stationView.append(".");
                    } else if (arr.length() == 2) {
                        stationView.append("Now between ");
                        SpannableStringBuilder sb = AppUtils.boldText(arr.getString(0));
                        stationView.append(sb);
                        stationView.append(" & ");
                        sb = AppUtils.boldText(arr.getString(1));
                        stationView.append(sb);
                        stationView.append(".");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    stationView.append("NA");
                }

                crowdView.append("Crowd: ");
                SpannableStringBuilder sb;

                if (data.status == 1) {
                    sb = AppUtils.boldText("Empty");
                    crowdView.append(sb);
                    crowdView.setVisibility(View.VISIBLE);
                } else if (data.status == 2) {
                    sb = AppUtils.boldText("Medium");
                    crowdView.append(sb);
                    crowdView.setVisibility(View.VISIBLE);
                } else if (data.status == 3) {
                    sb = AppUtils.boldText("Crowded");
                    crowdView.append(sb);
                    crowdView.setVisibility(View.VISIBLE);
                } else {
                    crowdView.setText("");
                    crowdView.setVisibility(View.GONE);
                }

                if (data.subtitle.length() > 0) {
                    notesView.setVisibility(View.VISIBLE);
                    notesView.setText("Note: ");
                    sb = AppUtils.boldText(data.subtitle);
                    notesView.append(sb);
                } else {
                    notesView.setVisibility(View.GONE);
                }


                if (data.items.size() == 0) {
                    commentView.setText("Comment");
                } else if (data.items.size() == 1) {
                    commentView.setText("1 Comment");
                } else {
                    commentView.setText(data.items.size() + " Comments");
                }

                reportedOnView.setText(data.name);

                if (data.link.length() > 0) {
                    Picasso.get().load(data.link).placeholder(R.drawable.blank).into(profileImage);
                } else {
                    Picasso.get().cancelRequest(profileImage);
                    profileImage.setImageResource(R.drawable.blank);
                }

                if (data.type == 1) {
                    likeView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_like_s, 0, 0, 0);
                    unlikeView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_unlike, 0, 0, 0);
                } else if (data.type == 0) {
                    likeView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_like, 0, 0, 0);
                    unlikeView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_unlike_s, 0, 0, 0);
                } else {
                    likeView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_like, 0, 0, 0);
                    unlikeView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_unlike, 0, 0, 0);
                }

                likeView.setText(data.width + "");
                unlikeView.setText(data.height + "");

            }


            @Override
            public void onClick(View view) {

                selectedPosition = this.getAdapterPosition();

                switch (view.getId()) {
                    case R.id.tv_comment:
                        CommentFragment fragment = new CommentFragment();
                        Bundle bundle = new Bundle();

                        bundle.putString("report_id", reports.get(this.getAdapterPosition()).label);
                        bundle.putString("train_no", TrainReportFragment.this.getArguments().getString("train_no"));
                        bundle.putString("train_name", TrainReportFragment.this.getArguments().getString("train_name"));
                        bundle.putParcelableArrayList("comment_data", reports.get(this.getAdapterPosition()).items);
                        bundle.putParcelable("data", reports.get(this.getAdapterPosition()));
                        fragment.setArguments(bundle);

                        fragment.show(getActivity().getSupportFragmentManager(), "comment");
                        break;
                    case R.id.tv_like:
                        NetworkClient client = new NetworkClient();

                        if (!client.isNetworkAvailable(getActivity(), true)) {
                            return;
                        }

                        // If not logged in, login
                        if (prefs.getString("user_id", "").length() == 0) {
                            pendingVote = 1;

                            new AlertDialog.Builder(getActivity()).setMessage("Please Log in with Facebook to continue.")
                                    .setPositiveButton("Log in", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            LoginManager.getInstance().logInWithReadPermissions(TrainReportFragment.this, Arrays.asList("email"));
                                        }
                                    })
                                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    }).show();
                            return;
                        }

                        if (reports.get(this.getAdapterPosition()).type == 1) {
                            reports.get(this.getAdapterPosition()).type = 2;
                            reports.get(this.getAdapterPosition()).width--;
                        } else {
                            if (reports.get(this.getAdapterPosition()).type == 0) {
                                reports.get(this.getAdapterPosition()).height--;
                            }

                            reports.get(this.getAdapterPosition()).type = 1;
                            reports.get(this.getAdapterPosition()).width++;
                        }

                        HelpfulVoteTask task = new HelpfulVoteTask(reports.get(this.getAdapterPosition()).type, reports.get(this.getAdapterPosition()).label);
                        task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
                        ReportAdapter.this.notifyDataSetChanged();
                        break;
                    case R.id.tv_unlike:

                        client = new NetworkClient();

                        if (!client.isNetworkAvailable(getActivity(), true)) {
                            return;
                        }

                        // If not logged in, login
                        if (prefs.getString("user_id", "").length() == 0) {
                            pendingVote = 2;

                            new AlertDialog.Builder(getActivity()).setMessage("Please Log in with Facebook to continue.")
                                    .setPositiveButton("Log in", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            LoginManager.getInstance().logInWithReadPermissions(TrainReportFragment.this, Arrays.asList("email"));
                                        }
                                    })
                                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    }).show();
                            return;
                        }

                        if (reports.get(this.getAdapterPosition()).type == 0) {
                            reports.get(this.getAdapterPosition()).type = 2;
                            reports.get(this.getAdapterPosition()).height--;
                        } else {
                            if (reports.get(this.getAdapterPosition()).type == 1) {
                                reports.get(this.getAdapterPosition()).width--;
                            }

                            reports.get(this.getAdapterPosition()).type = 0;
                            reports.get(this.getAdapterPosition()).height++;
                        }

                        task = new HelpfulVoteTask(reports.get(this.getAdapterPosition()).type, reports.get(this.getAdapterPosition()).label);
                        task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
                        ReportAdapter.this.notifyDataSetChanged();

                        break;
                }
            }
        }
    }

    private class LoadReportsTask extends AsyncTask<String, Void, Void> {
        String response;
        int success;

        @Override
        public void onPreExecute() {

        }

        @Override
        protected Void doInBackground(String... params) {

            try {
                Map<String, String> httpParams = new HashMap<String, String>();

                JSONObject json = new JSONObject();
                json.put("UserID", prefs.getString("user_id", ""));
                json.put("TrainID", getArguments().getInt("train_id"));

                httpParams.put("requestParam", json.toString());

                NetworkClient client = new NetworkClient();
                response = client.post("https://api.example/railwaytimetable/wscontroller/train_report_details", httpParams);

                JSONObject r = new JSONObject(response);

                if (r.getInt("status") == 1) {
                    success = 1;
                    JSONArray arr = r.getJSONObject("response").getJSONArray("details");

                    String currentTime = r.getString("server_time");

                    reports = new ArrayList<RecordData>();

                    SQLiteDatabase db = dbHelper.getReadableDatabase();

                    for (int i = 0; i < arr.length(); i++) {
                        RecordData rdata = new RecordData();
                        JSONObject obj = arr.getJSONObject(i);

                        rdata.label = obj.getString("ReportID");
                        rdata.count = obj.getInt("status");
                        rdata.category = obj.getString("latetime");
                        rdata.status =  obj.getInt("crowdlevel");
                        rdata.author = obj.getString("reported_by");
                        rdata.link = obj.getString("reported_by_image");
                        rdata.title = obj.getString("AddDate");
                        rdata.description = currentTime;
                        rdata.subtitle = obj.getString("notes");
                        rdata.width = obj.getInt("count_helpful");
                        rdata.height = obj.getInt("count_nothelpful");
                        rdata.type = obj.getInt("is_helpful");
                        rdata.name = AppUtils.timeAgo(currentTime, rdata.title);
                        rdata.imageUrl = obj.getString("current_stn_id");
                        JSONArray headerSchedule = obj.getJSONArray("commentdetails");

                        for (int j = 0; j < headerSchedule.length(); j++) {
                            obj = headerSchedule.getJSONObject(j);
                            TrainInfo tData = new TrainInfo();

                            tData.arrival = obj.getString("CommentID");
                            tData.destName = obj.getString("comment_text");
                            tData.destCode = obj.getString("comment_by");
                            tData.trainNo = obj.getString("c_profileimage");
                            tData.sourceName = obj.getString("comment_UserID");
                            tData.departure = obj.getString("AddDate");
                            tData.sourceCode = AppUtils.timeAgo(currentTime, tData.departure);
                            tData.type = obj.getInt("is_comment_helpful");
                            tData.sourceId = obj.getInt("count_comment_helpful");
                            tData.destId = obj.getInt("count_comment_nothelpful");
                            rdata.items.add(tData);
                        }

                        reports.add(rdata);
                    }

                    db.close();

                    Collections.sort(reports, new DateComparator());
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            refreshLayout.setRefreshing(false);

            if (success == 1) {
                adapter = new ReportAdapter(reports);
                recyclerView.setAdapter(adapter);
            } else if (getActivity() != null) {
                Toast.makeText(getActivity(), "An error occurred. Please try later", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private class HelpfulVoteTask extends AsyncTask<String, Void, Void> {
        int helpful;
        String reportId, response;
        int success;

        public HelpfulVoteTask(int helpful, String reportId) {
            super();
            this.helpful = helpful;
            this.reportId = reportId;
        }

        @Override
        protected Void doInBackground(String... arg0) {
            try {
                Map<String, String> params = new HashMap<String, String>();
                JSONObject json = new JSONObject();
                json.put("UserID", prefs.getString("user_id", ""));
                json.put("ReportID", reportId);
                json.put("is_helpful", helpful);

                params.put("requestParam", json.toString());

                NetworkClient client = new NetworkClient();
                response = client.post("https://api.example/railwaytimetable/wscontroller/IsHelpful", params);
                JSONObject jObject = new JSONObject(response);

                if (jObject.getInt("status") == 1) {
                    success = 1;
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPostExecute(Void unused) {
            // A vote the server did not take is undone by loading the reports again.
            if (success != 1 && getActivity() != null) {
                Toast.makeText(getActivity(), "An error occurred. Please try later", Toast.LENGTH_SHORT).show();
                loadReports();
            }
        }
    }

    public class DateComparator implements Comparator<RecordData> {
        @Override
        public int compare(RecordData a, RecordData b) {
            try {
                return dateFormat.parse(b.title).compareTo(dateFormat.parse(a.title));
            } catch (ParseException e) {
                e.printStackTrace();
            }

            return -1;
        }
    }


}
