/*
 * Shows, in a full-screen dialog, the reports for one train, lets the user mark each report
 * helpful or not helpful, and opens screens for commenting on a report or publishing a new one.
 * LoadReportsTask posts the user and train ids, turns the JSON reply into RecordData objects
 * sorted newest first, and hands that list to a new ReportAdapter. Vote taps change the counts in
 * that same list at once and send the new state through HelpfulVoteTask, which reloads everything
 * when the server does not accept it. A vote tapped while no user_id is stored is remembered in
 * pendingVote and selectedPosition, and a Facebook login is started; the resulting profile is
 * posted by FbLoginTask, whose completion is passed on to the host activity.
 */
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

/**
 * Expects the arguments train_no, train_name, train_id and data, and a host activity that
 * implements FBLoginCompleteInFragment; it is the FbLoginTask listener, so a finished login comes
 * back through onLoggedIn.
 */
public class TrainReportFragment extends DialogFragment implements View.OnClickListener, FbLoginTask.LoginListener {
    private static final String TAG = TrainReportFragment.class.getSimpleName();
    private RecyclerView recyclerView;
    private ReportAdapter adapter;
    private SwipeRefreshLayout refreshLayout;
    /**
     * dateFormat reads the server's AddDate strings and is also used by DateComparator inside
     * LoadReportsTask's background work; timeFormat reads a report's latetime as hours and
     * minutes.
     */
    private SimpleDateFormat dateFormat, timeFormat;
    private RttDbHelper dbHelper;
    /**
     * Replaced as a whole on each successful load; the adapter is built on this same list object,
     * so vote changes made through either reference are seen by both.
     */
    private ArrayList<RecordData> reports;
    private SharedPreferences prefs;
    private CallbackManager callbackManager;
    private ProfileTracker profileTracker;
    private FBLoginCompleteInFragment listener;
    /**
     * pendingVote keeps which button was tapped while logged out (0 until then), and
     * selectedPosition keeps the adapter position of the last tapped cell; applyPendingVote and
     * sendHelpfulVote act on the report at that position.
     */
    private int pendingVote, selectedPosition;

    /**
     * Runs a Graph "me" request for the logged-in user, then posts the profile id, email, name and
     * picture link to the server through FbLoginTask.
     */
    private void sendFacebookProfile(final LoginResult loginResult, final Profile profile) {
        GraphRequest request = GraphRequest.newMeRequest(
                loginResult.getAccessToken(),
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject me, GraphResponse response) {
                        // A null picture URI becomes an empty string, so the JSON below never
                        // holds a null link.
                        String link = (profile.getProfilePictureUri(200, 200) == null) ? "" : profile.getProfilePictureUri(200, 200).toString();

                        Log.i(TAG, "onCompleted: " + link);

                        JSONObject userData = new JSONObject();

                        try {
                            userData.put("FacebookID", profile.getId());
                            // me is null when the Graph call returned no user object; email is
                            // then sent as an empty string.
                            userData.put("email", me == null ? "" : me.optString("email"));
                            userData.put("name", profile.getName());
                            userData.put("profileimage", Uri.encode(link));

                            Map<String, String> params = new HashMap<String, String>();
                            params.put("requestParam", userData.toString());

                            // The Graph callback arrives asynchronously and the fragment may be
                            // detached by then; without an activity no login task is started.
                            if (getActivity() == null) return;

                            FbLoginTask task = new FbLoginTask(getActivity(), params);
                            // With this fragment as listener, completion arrives in onLoggedIn,
                            // which passes it to the host activity.
                            task.setListener(TrainReportFragment.this);
                            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
        Bundle parameters = new Bundle();
        // Only the email field is requested; id, name and picture come from the Profile object
        // instead.
        parameters.putString("fields", "email");
        request.setParameters(parameters);
        request.executeAsync();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding the result is what lets a login started from this fragment reach the callback
        // registered in onCreateView.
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
        // A theme of 0 picks the report_list layout; any other value, including the default 1 when
        // nothing is stored, picks report_list_light.
        int theme = prefs.getInt("theme", 1);

        View v = inflater.inflate((theme == 0) ? R.layout.report_list : R.layout.report_list_light, container, false);

        // Window features must be requested before the dialog content is set, which is why this
        // runs while the view is being created.
        this.getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        timeFormat = new SimpleDateFormat("H:mm");

        this.dbHelper = new RttDbHelper(getActivity());

        ImageView close = v.findViewById(R.id.iv_dismiss);

        close.setOnClickListener(this);

        TextView header = v.findViewById(R.id.tv_header);
        // The arguments bundle must be present; a fragment created without one throws here.
        header.setText(this.getArguments().getString("train_no") + ", " + this.getArguments().getString("train_name"));

        Button publishButton = v.findViewById(R.id.bt_publish_report);
        publishButton.setOnClickListener(this);


        refreshLayout = v.findViewById(R.id.swipe_refresh_layout);
        recyclerView = v.findViewById(R.id.rv_cards);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        // A swipe already shows the spinner, so the task is started directly instead of through
        // loadReports.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                LoadReportsTask task = new LoadReportsTask();
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });

        // The first load runs as soon as the view exists; until it succeeds adapter stays null.
        loadReports();


        // Filled with login results by onActivityResult; the registration below ties those results
        // to this fragment instance.
        callbackManager = CallbackManager.Factory.create();

        // Callback registration
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onError(FacebookException exception) {

            }

            @Override
            public void onSuccess(LoginResult loginResult) {

                // Right after login the current profile may not be loaded yet; a tracker then
                // waits for it, stops itself in its callback and sends the profile once.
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
        // Same toggle rules as the like and unlike taps in ReportViewHolder; userVote uses 1 for
        // helpful, 0 for not helpful and 2 for no vote. Example: helpfulCount 3, notHelpfulCount
        // 1, userVote 0; a pending like gives notHelpfulCount 0, helpfulCount 4, userVote 1.
        if (pendingVote == 1) {
            if (reports.get(selectedPosition).userVote == 1) {
                reports.get(selectedPosition).userVote = 2;
                reports.get(selectedPosition).helpfulCount--;
            } else {
                if (reports.get(selectedPosition).userVote == 0) {
                    reports.get(selectedPosition).notHelpfulCount--;
                }

                reports.get(selectedPosition).userVote = 1;
                reports.get(selectedPosition).helpfulCount++;
            }

            HelpfulVoteTask task = new HelpfulVoteTask(reports.get(selectedPosition).userVote, reports.get(selectedPosition).reportId);
            // The serial executor sends votes one after another in the order they were made.
            task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        } else if (pendingVote == 2) {
            // A pending unlike from userVote 0 clears the vote to 2; from any other state it sets
            // 0, first taking back a helpful vote if there was one.
            if (reports.get(selectedPosition).userVote == 0) {
                reports.get(selectedPosition).userVote = 2;
                reports.get(selectedPosition).notHelpfulCount--;
            } else {
                if (reports.get(selectedPosition).userVote == 1) {
                    reports.get(selectedPosition).helpfulCount--;
                }

                reports.get(selectedPosition).userVote = 0;
                reports.get(selectedPosition).notHelpfulCount++;
            }

            HelpfulVoteTask task = new HelpfulVoteTask(reports.get(selectedPosition).userVote, reports.get(selectedPosition).reportId);
            task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        } else {
            // Any other pendingVote, such as the initial 0, changes nothing and skips the redraw.
            return;
        }
        adapter.notifyDataSetChanged();
    }

    public void refreshAdapter() {
        // Redraws every cell from the adapter's list without fetching from the server.
        adapter.notifyDataSetChanged();
    }

    public void loadReports() {
        // Posted so the spinner is switched on from the UI thread's queue, after the current
        // layout work, rather than in the middle of it.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
            }
        });

        LoadReportsTask task = new LoadReportsTask();
        // The thread pool lets the load run alongside vote requests, which use the serial
        // executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void sendHelpfulVote() {
        // Sends the stored vote of the report at selectedPosition as it is; unlike
        // applyPendingVote it neither toggles counts nor redraws.
        HelpfulVoteTask task = new HelpfulVoteTask(reports.get(selectedPosition).userVote, reports.get(selectedPosition).reportId);
        task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }


    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Stretches the dialog window to the whole screen.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // Replaces the default dialog background, so only the layout's own background is
            // drawn.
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
                // The data list from this fragment's arguments is passed through unchanged,
                // together with the train's number, name and id.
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
        // A tracker exists only when a login finished before its profile was loaded.
        if (profileTracker != null) {
            profileTracker.stopTracking();
        }
    }

    @Override
    public void onLoggedIn() {
        // Called by FbLoginTask once the profile has been posted; the host activity decides what
        // follows.
        listener.onLoginComplete();
    }

    /**
     * Binds each RecordData to a cell and handles the comment, like and unlike taps on that cell.
     */
    public class ReportAdapter extends RecyclerView.Adapter<ReportAdapter.ReportViewHolder> {

        ArrayList<RecordData> reports;

        public ReportAdapter(ArrayList<RecordData> reports) {
            super();
            // Keeps the given list object itself, not a copy, so the vote handlers below edit the
            // fragment's data.
            this.reports = reports;
        }


        @Override
        public int getItemCount() {
            return reports.size();
        }

        @Override
        public void onBindViewHolder(ReportViewHolder holder, int position) {
            holder.bind(reports.get(position));
        }

        @Override
        public ReportViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v;
            // The theme is read for every new cell, so cells use the layout that matches the
            // stored theme.
            int theme = prefs.getInt("theme", 1);

            if (theme == 0) {
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.report_list_cell, parent, false);
            } else {
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.report_list_cell_light, parent, false);
            }

            return new ReportViewHolder(v);
        }

        /**
         * Holds one cell's views; the holder itself is the click listener for the like, unlike and
         * comment texts.
         */
        public class ReportViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            private TextView nameView, statusView, crowdView, reportedOnView, stationView, notesView;
            private TextView likeView, unlikeView, commentView;
            private ImageView reportImage, profileImage;

            public ReportViewHolder(View view) {

                super(view);

                nameView = view.findViewById(R.id.tv_name);
                statusView = view.findViewById(R.id.tv_train_status);
                reportImage = view.findViewById(R.id.iv_report);
                profileImage = view.findViewById(R.id.iv_profile);
                crowdView = view.findViewById(R.id.tv_crowd);
                notesView = view.findViewById(R.id.tv_notes);
                reportedOnView = view.findViewById(R.id.tv_reported_on);
                stationView = view.findViewById(R.id.tv_current_station);
                likeView = view.findViewById(R.id.tv_like);
                likeView.setOnClickListener(this);
                unlikeView = view.findViewById(R.id.tv_unlike);
                unlikeView.setOnClickListener(this);
                commentView = view.findViewById(R.id.tv_comment);
                commentView.setOnClickListener(this);
            }

            /**
             * Every view is reset or rewritten because holders are reused for other reports; the
             * status, station and crowd texts are emptied first since they are built with append.
             */
            public void bind(RecordData data) {
                nameView.setText(data.reporterName);
                statusView.setText("");
                stationView.setText("");
                crowdView.setText("");

                statusView.append("Train is ");

                // trainStatus 1 is on time with a green mark, 2 is late with a yellow mark, and
                // any other value is cancelled with a red mark and no station or crowd line.
                if (data.trainStatus == 1) {
                    SpannableStringBuilder sb = AppUtils.boldText("On Time");
                    statusView.append(sb);
                    reportImage.setImageResource(R.drawable.green_circle);
                    stationView.setVisibility(View.VISIBLE);
                    crowdView.setVisibility(View.VISIBLE);

                } else if (data.trainStatus == 2) {
                    SpannableStringBuilder sb = AppUtils.boldText("Late");
                    statusView.append(sb);

                    if (data.lateTime.length() > 0) {
                        try {
                            // latetime is read as H:mm and split into hours and minutes; "1:25"
                            // shows "by 1 h 25 min" and "0:40" shows "by 40 min". An empty or
                            // unparsable value leaves just "Train is Late."
                            Date date = timeFormat.parse(data.lateTime);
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
                    // currentStations holds a JSON array as text: one name gives "Now on X.", two
                    // give "Now between X & Y.", and any other length leaves the line empty.
                    JSONArray arr = new JSONArray(data.currentStations);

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
                    // Text that is not a JSON array shows "NA" instead.
                    stationView.append("NA");
                }

                crowdView.append("Crowd: ");
                SpannableStringBuilder sb;

                // This runs after the status block, so the crowd level sets the final visibility
                // of the crowd line: 1, 2 and 3 show it, anything else hides it.
                if (data.crowdLevel == 1) {
                    sb = AppUtils.boldText("Empty");
                    crowdView.append(sb);
                    crowdView.setVisibility(View.VISIBLE);
                } else if (data.crowdLevel == 2) {
                    sb = AppUtils.boldText("Medium");
                    crowdView.append(sb);
                    crowdView.setVisibility(View.VISIBLE);
                } else if (data.crowdLevel == 3) {
                    sb = AppUtils.boldText("Crowded");
                    crowdView.append(sb);
                    crowdView.setVisibility(View.VISIBLE);
                } else {
                    crowdView.setText("");
                    crowdView.setVisibility(View.GONE);
                }

                // The note line is shown only for a non-empty note, with the note text in bold.
                if (data.notes.length() > 0) {
                    notesView.setVisibility(View.VISIBLE);
                    notesView.setText("Note: ");
                    sb = AppUtils.boldText(data.notes);
                    notesView.append(sb);
                } else {
                    notesView.setVisibility(View.GONE);
                }


                // The label counts the attached comments: none shows "Comment", one "1 Comment",
                // more "N Comments".
                if (data.comments.size() == 0) {
                    commentView.setText("Comment");
                } else if (data.comments.size() == 1) {
                    commentView.setText("1 Comment");
                } else {
                    commentView.setText(data.comments.size() + " Comments");
                }

                reportedOnView.setText(data.timeAgo);

                if (data.reporterImage.length() > 0) {
                    Picasso.get().load(data.reporterImage).placeholder(R.drawable.blank).into(profileImage);
                } else {
                    // Cancelling matters for reused holders: an earlier load still running for
                    // this view would otherwise replace the blank image later.
                    Picasso.get().cancelRequest(profileImage);
                    profileImage.setImageResource(R.drawable.blank);
                }

                // The selected icon marks the user's current vote: 1 highlights like, 0 highlights
                // unlike, and 2 or any other value highlights neither.
                if (data.userVote == 1) {
                    likeView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_like_s, 0, 0, 0);
                    unlikeView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_unlike, 0, 0, 0);
                } else if (data.userVote == 0) {
                    likeView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_like, 0, 0, 0);
                    unlikeView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_unlike_s, 0, 0, 0);
                } else {
                    likeView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_like, 0, 0, 0);
                    unlikeView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_unlike, 0, 0, 0);
                }

                // Appending an empty string turns the counts into text, so setText does not take
                // the int as a resource id.
                likeView.setText(data.helpfulCount + "");
                unlikeView.setText(data.notHelpfulCount + "");

            }


            @Override
            public void onClick(View view) {

                // Stored first, so applyPendingVote can find this report after a login the tap
                // starts.
                selectedPosition = this.getAdapterPosition();

                switch (view.getId()) {
                    case R.id.tv_comment:
                        // Opens the comment screen with this report's id, its comments and the
                        // whole report, plus the train's number and name.
                        CommentFragment fragment = new CommentFragment();
                        Bundle bundle = new Bundle();

                        bundle.putString("report_id", reports.get(this.getAdapterPosition()).reportId);
                        bundle.putString("train_no", TrainReportFragment.this.getArguments().getString("train_no"));
                        bundle.putString("train_name", TrainReportFragment.this.getArguments().getString("train_name"));
                        bundle.putParcelableArrayList("comment_data", reports.get(this.getAdapterPosition()).comments);
                        bundle.putParcelable("data", reports.get(this.getAdapterPosition()));
                        fragment.setArguments(bundle);

                        fragment.show(getActivity().getSupportFragmentManager(), "comment");
                        break;
                    case R.id.tv_like:
                        NetworkClient client = new NetworkClient();

                        // Without a network nothing is changed, so counts never move for a vote
                        // that cannot be sent.
                        if (!client.isNetworkAvailable(getActivity(), true)) {
                            return;
                        }

                        // If not logged in, login
                        if (prefs.getString("user_id", "").length() == 0) {
                            // Counts stay untouched until login finishes; the vote is replayed
                            // later from pendingVote.
                            pendingVote = 1;

                            new AlertDialog.Builder(getActivity()).setMessage("Please Log in with Facebook to continue.")
                                    .setPositiveButton("Log in", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Login is started from this fragment, so its result
                                            // reaches this fragment's onActivityResult and the
                                            // callback from onCreateView.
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

                        // Like toggles: from userVote 1 a second tap removes the vote, giving 2
                        // and helpfulCount 4 to 3; from 0 notHelpfulCount drops by one and
                        // helpfulCount rises; from 2 only helpfulCount rises.
                        if (reports.get(this.getAdapterPosition()).userVote == 1) {
                            reports.get(this.getAdapterPosition()).userVote = 2;
                            reports.get(this.getAdapterPosition()).helpfulCount--;
                        } else {
                            if (reports.get(this.getAdapterPosition()).userVote == 0) {
                                reports.get(this.getAdapterPosition()).notHelpfulCount--;
                            }

                            reports.get(this.getAdapterPosition()).userVote = 1;
                            reports.get(this.getAdapterPosition()).helpfulCount++;
                        }

                        HelpfulVoteTask task = new HelpfulVoteTask(reports.get(this.getAdapterPosition()).userVote, reports.get(this.getAdapterPosition()).reportId);
                        // The new state is sent right away; if the server does not accept it,
                        // HelpfulVoteTask reloads the list.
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
                            // Same login path as for like, remembered as a pending unlike.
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

                        // Unlike toggles: with helpfulCount 4, notHelpfulCount 0 and userVote 1, a
                        // tap gives helpfulCount 3, notHelpfulCount 1, userVote 0; a second tap
                        // gives userVote 2 and notHelpfulCount 0.
                        if (reports.get(this.getAdapterPosition()).userVote == 0) {
                            reports.get(this.getAdapterPosition()).userVote = 2;
                            reports.get(this.getAdapterPosition()).notHelpfulCount--;
                        } else {
                            if (reports.get(this.getAdapterPosition()).userVote == 1) {
                                reports.get(this.getAdapterPosition()).helpfulCount--;
                            }

                            reports.get(this.getAdapterPosition()).userVote = 0;
                            reports.get(this.getAdapterPosition()).notHelpfulCount++;
                        }

                        task = new HelpfulVoteTask(reports.get(this.getAdapterPosition()).userVote, reports.get(this.getAdapterPosition()).reportId);
                        task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
                        ReportAdapter.this.notifyDataSetChanged();

                        break;
                }
            }
        }
    }

    /**
     * Fetches all reports and their comments for the train in the background and installs them in
     * a new adapter on the main thread.
     */
    private class LoadReportsTask extends AsyncTask<String, Void, Void> {
        String response;
        /**
         * Stays 0 unless the reply has status 1, and onPostExecute only shows the list in that
         * case.
         */
        int success;

        @Override
        public void onPreExecute() {

        }

        @Override
        protected Void doInBackground(String... params) {

            try {
                Map<String, String> httpParams = new HashMap<String, String>();

                JSONObject json = new JSONObject();
                // A logged-out user sends an empty UserID.
                json.put("UserID", prefs.getString("user_id", ""));
                json.put("TrainID", getArguments().getInt("train_id"));

                httpParams.put("requestParam", json.toString());

                NetworkClient client = new NetworkClient();
                response = client.post("https://api.example/railwaytimetable/wscontroller/train_report_details", httpParams);

                JSONObject result = new JSONObject(response);

                // Any status other than 1 leaves the current list and adapter as they are.
                if (result.getInt("status") == 1) {
                    success = 1;
                    JSONArray arr = result.getJSONObject("response").getJSONArray("details");

                    // The server's current time is the reference for every timeAgo below, not the
                    // device clock.
                    String currentTime = result.getString("server_time");

                    // A new list rather than a cleared one, so the adapter keeps its old list
                    // until onPostExecute installs this one.
                    reports = new ArrayList<RecordData>();

                    SQLiteDatabase db = dbHelper.getReadableDatabase();

                    for (int i = 0; i < arr.length(); i++) {
                        RecordData report = new RecordData();
                        JSONObject obj = arr.getJSONObject(i);

                        report.reportId = obj.getString("ReportID");
                        report.trainStatus = obj.getInt("status");
                        report.lateTime = obj.getString("latetime");
                        report.crowdLevel = obj.getInt("crowdlevel");
                        report.reporterName = obj.getString("reported_by");
                        report.reporterImage = obj.getString("reported_by_image");
                        report.addDate = obj.getString("AddDate");
                        report.serverTime = currentTime;
                        report.notes = obj.getString("notes");
                        report.helpfulCount = obj.getInt("count_helpful");
                        report.notHelpfulCount = obj.getInt("count_nothelpful");
                        report.userVote = obj.getInt("is_helpful");
                        report.timeAgo = AppUtils.timeAgo(currentTime, report.addDate);
                        // Kept as raw JSON text and split into station names only in bind.
                        report.currentStations = obj.getString("current_stn_id");
                        JSONArray commentArray = obj.getJSONArray("commentdetails");

                        for (int j = 0; j < commentArray.length(); j++) {
                            // obj is reassigned to each comment here, so every report field must
                            // be read above this loop.
                            obj = commentArray.getJSONObject(j);
                            TrainInfo comment = new TrainInfo();

                            comment.commentId = obj.getString("CommentID");
                            comment.text = obj.getString("comment_text");
                            comment.commenterName = obj.getString("comment_by");
                            comment.commenterImage = obj.getString("c_profileimage");
                            comment.userId = obj.getString("comment_UserID");
                            comment.addDate = obj.getString("AddDate");
                            comment.timeAgo = AppUtils.timeAgo(currentTime, comment.addDate);
                            comment.userVote = obj.getInt("is_comment_helpful");
                            comment.helpfulCount = obj.getInt("count_comment_helpful");
                            comment.notHelpfulCount = obj.getInt("count_comment_nothelpful");
                            report.comments.add(comment);
                        }

                        reports.add(report);
                    }

                    db.close();

                    // Sorted newest first by AddDate before the adapter sees it.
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
            // The spinner is stopped whether or not the load succeeded.
            refreshLayout.setRefreshing(false);

            if (success == 1) {
                // A new adapter around the new list; vote taps now edit this list.
                adapter = new ReportAdapter(reports);
                recyclerView.setAdapter(adapter);
            } else if (getActivity() != null) {
                Toast.makeText(getActivity(), "An error occurred. Please try later", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Sends one report's vote state for the stored user and leaves the counts to the caller.
     */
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
        protected Void doInBackground(String... strings) {
            try {
                Map<String, String> params = new HashMap<String, String>();
                JSONObject json = new JSONObject();
                json.put("UserID", prefs.getString("user_id", ""));
                json.put("ReportID", reportId);
                // is_helpful carries the userVote after the tap: 1 for helpful, 0 for not helpful,
                // 2 for a vote taken back.
                json.put("is_helpful", helpful);

                params.put("requestParam", json.toString());

                NetworkClient client = new NetworkClient();
                response = client.post("https://api.example/railwaytimetable/wscontroller/IsHelpful", params);
                JSONObject result = new JSONObject(response);

                // An IO or JSON failure skips this line, so success stays 0 and onPostExecute
                // treats the vote as not accepted.
                if (result.getInt("status") == 1) {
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

    /**
     * Orders reports newest first by parsing both AddDate values with dateFormat.
     */
    public class DateComparator implements Comparator<RecordData> {
        @Override
        public int compare(RecordData a, RecordData b) {
            try {
                // b is compared with a, the reverse of the natural order, so a report added later
                // sorts earlier.
                return dateFormat.parse(b.addDate).compareTo(dateFormat.parse(a.addDate));
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // When either date cannot be parsed the result is -1, which places a before b.
            return -1;
        }
    }


}
