/*
 * Shows a full-screen dialog where the user reports a train's live state (on time, late by a
 * picked duration, or cancelled), plus crowd level, where the train is now, and free-text notes,
 * then posts it as JSON on a background thread. The form state lives in fields: statusType,
 * crowdLevel, lateTime and currentStations. Click handlers, the time-picker callback and the
 * station list's view holder set them, and SendReportTask reads them when building the request.
 * Sending needs a stored user id; without one the send button offers Facebook login, whose result
 * passes through callbackManager, a Graph request and FbLoginTask back to the host activity. A
 * successful send closes the dialog and asks the report list and train list fragments, if present,
 * to refresh.
 */
package app.resources2;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syrefen.rttkolkata.R;
import com.codetroopers.betterpickers.radialtimepicker.RadialTimePickerDialogFragment;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.ProfileTracker;

import app.timetable.AppUtils;
import app.timetable.EventDate;
import app.timetable.FbLoginTask;
import app.timetable.NetworkClient;
import app.timetable.FBLoginCompleteInFragment;

import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles three kinds of callback: view clicks, the radial time picker's result, and FbLoginTask's
 * completion. Its arguments bundle must carry train_id (int), train_no and train_name (strings)
 * and data (a parcelable list of EventDate), because onCreateView and the send task read them
 * without null checks.
 */
public class ReportCsiFragment extends DialogFragment implements
        View.OnClickListener, RadialTimePickerDialogFragment.OnTimeSetListener, FbLoginTask.LoginListener {

    private static final String TAG = ReportCsiFragment.class.getSimpleName();

    RecyclerView stationList;
    /**
     * The list taken from the "data" argument; the adapter holds the same list, so its reportMark
     * changes land on these same EventDate objects.
     */
    ArrayList<EventDate> stations;
    private LinearLayoutManager layoutManager;

    private StationAdapter adapter;
    /**
     * Null until the user taps a station or an arrow. It then holds one station name, or two names
     * (a station and the next one) when the train is between them. The send check requires it for
     * status 1 or 2.
     */
    private JSONArray currentStations;
    /**
     * Stored as hour:minute without zero padding, so 1 h 5 min becomes "1:5"; on time and
     * cancelled reset it to the empty string.
     */
    private String lateTime = "";
    /**
     * statusType is 0 until chosen, then 1 on time, 2 late, 3 cancelled; crowdLevel is 0 for none,
     * 1 empty, 2 medium, 3 crowded, and can be cleared back to 0.
     */
    private int statusType, crowdLevel;

    private TextView onTimeView, lateView, cancelledView, emptyView, mediumView, crowdedView;
    private TextView statusView;
    private EditText notesEdit;
    private Button sendButton;
    private LinearLayout stationLayout, crowdLayout;
    private SharedPreferences prefs;

    private CallbackManager callbackManager;
    private FBLoginCompleteInFragment listener;
    private ProfileTracker profileTracker;

    /**
     * Asks the Graph API for the logged-in user's email. It then builds the registration body from
     * that email and the Profile (id, name, 200 by 200 picture URI), wraps it under requestParam,
     * and runs FbLoginTask, whose completion comes back through onLoggedIn.
     */
    private void registerFacebookUser(final LoginResult loginResult, final Profile profile) {
        GraphRequest graphRequest = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject graphUser, GraphResponse response) {

                // A missing picture URI becomes an empty string, so the put below never receives
                // null.
                String profilePic = profile.getProfilePictureUri(200, 200) == null ? "" :
                        profile.getProfilePictureUri(200, 200).toString();
                Log.i(TAG, "onCompleted: " + profilePic);
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("FacebookID", profile.getId());
                    // If the Graph call failed, graphUser can be null, and then an empty email is
                    // sent; optString also yields an empty string when the field is absent.
                    jsonObject.put("email", graphUser == null ? "" : graphUser.optString("email"));
                    jsonObject.put("name", profile.getName());
                    jsonObject.put("profileimage", Uri.encode(profilePic));
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("requestParam", jsonObject.toString());

                    // The Graph callback is asynchronous, so the fragment may already be detached;
                    // in that case no login task is started.
                    if (getActivity() == null) {
                        return;
                    }

                    FbLoginTask task = new FbLoginTask(getActivity(), params);
                    // Without this listener, a finished login would not reach onLoggedIn and the
                    // host would never hear of it.
                    task.setListener(ReportCsiFragment.this);
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });

        // Only the email field is requested, which is the only field the callback reads from
        // graphUser.
        Bundle parameters = new Bundle();
        parameters.putString("fields", "email");
        graphRequest.setParameters(parameters);
        graphRequest.executeAsync();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Login is launched with this fragment as the caller, so its result arrives here;
        // forwarding it lets the FacebookCallback registered in onCreateView run.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttach(Activity activity) {
        // Both attach overloads cast the host to FBLoginCompleteInFragment, so a host without that
        // interface fails at attach time with a descriptive message instead of later in
        // onLoggedIn.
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
    public void onDestroy() {
        // The tracker exists only when login finished before the profile had loaded; stopping it
        // keeps it from firing after the fragment is gone.
        super.onDestroy();
        if (profileTracker != null) {
            profileTracker.stopTracking();
        }
    }

    @Override
    public void onLoggedIn() {
        listener.onLoginComplete();
    }

    /**
     * Shows a blocking progress dialog, posts the report off the main thread, then closes or warns
     * on the main thread. The notes text is captured in the constructor on the UI thread, so the
     * background step never touches the EditText.
     */
    private class SendReportTask extends AsyncTask<String, Void, Void> {

        /**
         * Stays 0 unless the server answers with status 1; any exception leaves it at 0, which
         * leads to the error toast.
         */
        int success;
        ProgressDialog progressDialog;
        String response, notes;

        public SendReportTask(String notes) {
            this.notes = notes;
        }

        @Override
        public void onPreExecute() {
            progressDialog = new ProgressDialog(getActivity());
            // Touches outside do not close the spinner; onPostExecute dismisses it in every
            // outcome.
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage("Please wait...");
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(String... params) {
            try {
                Map<String, String> dataMap = new HashMap<>();
                JSONObject jsonObject = new JSONObject();
                // The send flow in onClick only starts this task after checking that user_id is
                // non-empty.
                jsonObject.put("UserID", prefs.getString("user_id", ""));
                jsonObject.put("TrainID", getArguments().getInt("train_id"));
                jsonObject.put("status", statusType);
                jsonObject.put("crowdlevel", crowdLevel);
                jsonObject.put("notes", notes);
                jsonObject.put("latetime", lateTime);
                // For a cancelled train, crowd level is forced to 0 and the station list is sent
                // as the literal text "[]", replacing the values put above; currentStations is not
                // read in that branch. Otherwise the JSON array is sent as text. For example, an
                // arrow tap between stations A and B gives ["A","B"].
                if (statusType == 3) {
                    jsonObject.put("crowdlevel", 0);
                    jsonObject.put("current_stn_id", "[]");
                } else {
                    jsonObject.put("crowdlevel", crowdLevel);
                    jsonObject.put("current_stn_id", currentStations.toString());
                }
                // The whole report travels as one JSON string under requestParam, the same shape
                // used for the login request.
                dataMap.put("requestParam", jsonObject.toString());
                response = new NetworkClient().post("https://reports.example/railwaytimetable/wscontroller/sent_report",
                        dataMap);
                // A body that is not JSON, or that lacks an integer status, throws JSONException;
                // it is caught below and success stays 0.
                JSONObject responseJson = new JSONObject(response);
                if (responseJson.getInt("status") == 1) {
                    success = 1;
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPostExecute(Void res) {

            // Dismissed before the attachment check, so the spinner does not linger when the
            // fragment is already gone.
            progressDialog.dismiss();
            // The form may have been closed, or the screen rotated, while the report was sent.
            if (getActivity() == null) {
                return;
            }
            // On success the dialog closes. Fragments tagged report_list and train_list are looked
            // up in the activity's fragment manager and refreshed only if present.
            if (success == 1) {
                dismiss();
                TrainReportFragment reportFragment = (TrainReportFragment) getActivity()
                        .getSupportFragmentManager().findFragmentByTag("report_list");
                if (reportFragment != null) reportFragment.loadReports();
                TrainListFragment listFragment = (TrainListFragment) getActivity()
                        .getSupportFragmentManager().findFragmentByTag("train_list");
                if (listFragment != null) listFragment.fetchReportStatus();
            } else {
                Toast.makeText(getActivity(), "An error occurred. Please try later", Toast.LENGTH_SHORT)
                        .show();
            }

        }
    }


    /**
     * Starts a send after checking only network availability; the status, station and login checks
     * done in onClick are not applied on this path.
     */
    public void submitReport() {
        NetworkClient client = new NetworkClient();
        if (client.isNetworkAvailable(getActivity(), true)) {
            new SendReportTask(notesEdit.getText().toString().trim())
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }


    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The app_data preferences hold the theme choice and the user_id that gates sending.
        prefs = getActivity().getSharedPreferences("app_data",
                Context.MODE_PRIVATE);

        View view;
        // A theme of 0 picks report_csi; any other value, including the default 1 when unset,
        // picks report_csi_light. The station cells use the same rule.
        if (prefs.getInt("theme", 1) == 0) {
            view = inflater.inflate(R.layout.report_csi, container, false);
        } else {
            view = inflater.inflate(R.layout.report_csi_light, container, false);
        }
        // Removes the dialog's title bar. requestFeature only works before the window's content is
        // set, which is why it runs here while the view is still being created.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        // A new CallbackManager is made for each view creation and registered with the shared
        // LoginManager; onActivityResult forwards login results to it.
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onError(FacebookException exception) {

            }

            @Override
            public void onSuccess(final LoginResult loginResult) {
                // Right after login the current Profile may not be loaded yet. A tracker then
                // waits for the first profile change, stops itself so it fires once, and registers
                // with the new profile.
                if (Profile.getCurrentProfile() == null) {
                    // Wait for the profile to load before registering the user
                    profileTracker = new ProfileTracker() {
                        @Override
                        protected void onCurrentProfileChanged(Profile oldProfile, Profile newProfile) {
                            Log.v("facebook - profile", newProfile.getFirstName());
                            profileTracker.stopTracking();
                            registerFacebookUser(loginResult, newProfile);
                        }
                    };
                } else {
                    registerFacebookUser(loginResult, Profile.getCurrentProfile());
                }
            }
        });

        stationList = view.findViewById(R.id.rv_stations);
        TextView trainNameText = view.findViewById(R.id.tv_header);
        // The header joins number and name, for example "12345, Local".
        trainNameText.setText(getArguments().getString("train_no") + ", " + getArguments().getString("train_name"));

        notesEdit = view.findViewById(R.id.ed_notes);
        stationLayout = view.findViewById(R.id.ll_station);
        crowdLayout = view.findViewById(R.id.ll_crowd);

        onTimeView = view.findViewById(R.id.tv_on_time);
        onTimeView.setOnClickListener(this);
        lateView = view.findViewById(R.id.tv_late);
        lateView.setOnClickListener(this);
        cancelledView = view.findViewById(R.id.tv_cancelled);
        cancelledView.setOnClickListener(this);

        emptyView = view.findViewById(R.id.tv_empty);
        emptyView.setOnClickListener(this);
        mediumView = view.findViewById(R.id.tv_medium);
        mediumView.setOnClickListener(this);
        crowdedView = view.findViewById(R.id.tv_crowded);
        crowdedView.setOnClickListener(this);

        statusView = view.findViewById(R.id.tv_status);

        sendButton = view.findViewById(R.id.bt_send);
        sendButton.setOnClickListener(this);

        ImageView dismissIcon = view.findViewById(R.id.iv_dismiss);
        dismissIcon.setOnClickListener(this);

        stations = getArguments().getParcelableArrayList("data");
        // The horizontal layout lays stations out left to right, with each cell's arrow pointing
        // to the next station.
        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        stationList.setLayoutManager(layoutManager);
        adapter = new StationAdapter(stations);
        stationList.setAdapter(adapter);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // The window is stretched to fill the screen and its background made transparent, so
            // only the inflated layout's own backgrounds show.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    /**
     * The picker's value is a delay, not a clock time, and 0 h 0 min is rejected with a toast,
     * leaving the state unchanged. Otherwise the status becomes late, the late button is
     * highlighted, and the station and crowd sections reappear (cancelled hides them).
     */
    @Override
    public void onTimeSet(RadialTimePickerDialogFragment dialog, int hour, int minute) {

        if (hour == 0 && minute == 0) {
            Toast.makeText(getActivity(), "Late time should be greater than 0", Toast.LENGTH_SHORT).show();
            return;
        }
        // The text is rebuilt even when already late, so picking again updates the delay. For
        // example, 1 h 20 min shows "Late by 1 h 20 min", and 0 h 45 min shows "Late by 45 min".
        statusView.setText("Late by " + (hour == 0 ? "" : hour + " h ") + minute + " min");
        statusType = 2;

        onTimeView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.train, 0, 0);
        lateView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.train_s, 0, 0);
        cancelledView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.train, 0, 0);

        onTimeView.setTextColor(getResources().getColor(R.color.grey));
        lateView.setTextColor(getResources().getColor(R.color.bg));
        cancelledView.setTextColor(getResources().getColor(R.color.grey));
        stationLayout.setVisibility(View.VISIBLE);
        crowdLayout.setVisibility(View.VISIBLE);
        lateTime = "" + hour + ":" + minute;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Records this screen as "Report CSI" each time the view is created.
        AppUtils.logScreen(getActivity(), "Report CSI");
    }

    @Override
    public void onClick(View view) {

        // Selected buttons use the _s drawable and the bg colour; unselected ones use the plain
        // drawable and grey.
        switch (view.getId()) {
            case R.id.iv_dismiss:
                dismiss();
                break;

            case R.id.tv_on_time:
                // Repeat taps on the selected status are ignored. Otherwise lateTime is cleared,
                // since only late carries a delay.
                if (statusType != 1) {
                    statusView.setText("On Time");
                    lateTime = "";
                    statusType = 1;
                    onTimeView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.train_s, 0, 0);
                    lateView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.train, 0, 0);
                    cancelledView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.train, 0, 0);
                    onTimeView.setTextColor(getResources().getColor(R.color.bg));
                    lateView.setTextColor(getResources().getColor(R.color.grey));
                    cancelledView.setTextColor(getResources().getColor(R.color.grey));
                    // These sections are shown again because the cancelled status hides them.
                    stationLayout.setVisibility(View.VISIBLE);
                    crowdLayout.setVisibility(View.VISIBLE);
                }
                break;

            case R.id.tv_late:
                // The picker opens at 0 h 5 min in 24-hour format, so hours count as a delay. The
                // status changes only when onTimeSet accepts a value; cancelling the picker keeps
                // the previous status.
                RadialTimePickerDialogFragment timePicker = new RadialTimePickerDialogFragment()
                        .setOnTimeSetListener(this)
                        .setStartTime(0, 5)
                        .setForced24hFormat()
                        .setDoneText("Set")
                        .setTitleText("Late By")
                        .setCancelText("Cancel")
                        .setThemeLight();

                timePicker.show(getActivity().getSupportFragmentManager(), "picker");
                break;

            case R.id.tv_cancelled:
                // Cancelled hides the station and crowd sections. Any chosen station stays in
                // currentStations, but the send task ignores it for status 3.
                if (statusType != 3) {
                    statusView.setText("Cancelled");
                    lateTime = "";
                    statusType = 3;
                    onTimeView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.train, 0, 0);
                    lateView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.train, 0, 0);
                    cancelledView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.train_s, 0, 0);

                    onTimeView.setTextColor(getResources().getColor(R.color.grey));
                    lateView.setTextColor(getResources().getColor(R.color.grey));
                    cancelledView.setTextColor(getResources().getColor(R.color.bg));
                    stationLayout.setVisibility(View.GONE);
                    crowdLayout.setVisibility(View.GONE);
                }
                break;

            case R.id.tv_empty:
                // The three crowd buttons act as one optional choice. Tapping the selected one
                // clears it to 0 and greys only that view; tapping another selects it and greys
                // the other two. Sending does not require a crowd level.
                if (crowdLevel == 1) {
                    crowdLevel = 0;
                    emptyView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.empty, 0, 0);
                    emptyView.setTextColor(getResources().getColor(R.color.grey));
                } else {
                    crowdLevel = 1;
                    emptyView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.empty_s, 0, 0);
                    mediumView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.medium, 0, 0);
                    crowdedView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.crowd, 0, 0);
                    emptyView.setTextColor(getResources().getColor(R.color.bg));
                    mediumView.setTextColor(getResources().getColor(R.color.grey));
                    crowdedView.setTextColor(getResources().getColor(R.color.grey));
                }
                break;

            case R.id.tv_medium:
                if (crowdLevel == 2) {
                    crowdLevel = 0;
                    mediumView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.medium, 0, 0);
                    mediumView.setTextColor(getResources().getColor(R.color.grey));
                } else {
                    crowdLevel = 2;
                    emptyView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.empty, 0, 0);
                    mediumView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.medium_s, 0, 0);
                    crowdedView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.crowd, 0, 0);
                    emptyView.setTextColor(getResources().getColor(R.color.grey));
                    mediumView.setTextColor(getResources().getColor(R.color.bg));
                    crowdedView.setTextColor(getResources().getColor(R.color.grey));
                }
                break;

            case R.id.tv_crowded:
                if (crowdLevel == 3) {
                    crowdLevel = 0;
                    crowdedView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.crowd, 0, 0);
                    crowdedView.setTextColor(getResources().getColor(R.color.grey));
                } else {
                    crowdLevel = 3;
                    emptyView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.empty, 0, 0);
                    mediumView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.medium, 0, 0);
                    crowdedView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.crowd_s, 0, 0);
                    emptyView.setTextColor(getResources().getColor(R.color.grey));
                    mediumView.setTextColor(getResources().getColor(R.color.grey));
                    crowdedView.setTextColor(getResources().getColor(R.color.bg));
                }
                break;

            case R.id.bt_send:

                // Checks run in this order: a status is chosen, a station is chosen unless
                // cancelled, the network is available, a user id is stored, and only then the task
                // starts.
                if (statusType == 0) {
                    Toast.makeText(getActivity(), "Please select train status.", Toast.LENGTH_SHORT).show();
                    break;
                }

                if ((statusType == 1 || statusType == 2) && currentStations == null) {
                    Toast.makeText(getActivity(), "Please select current station.", Toast.LENGTH_SHORT).show();
                    break;
                }

                NetworkClient client = new NetworkClient();
                if (client.isNetworkAvailable(getActivity(), true)) {

                    // With no stored user id, the user is offered Facebook login and onClick
                    // returns without sending; after login completes, send must be tapped again.
                    if (prefs.getString("user_id", "").length() == 0) {
                        new AlertDialog.Builder(getActivity())
                                .setMessage("Please Log in with Facebook to Publish.")
                                .setPositiveButton("Log in", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Passing this fragment makes the login result return to
                                        // this fragment's onActivityResult, where callbackManager
                                        // picks it up.
                                        LoginManager.getInstance().logInWithReadPermissions(ReportCsiFragment.this,
                                                Arrays.asList("email"));
                                    }
                                })
                                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                })
                                .show();
                        return;
                    }

                    if (client.isNetworkAvailable(getActivity(), true)) {
                        new SendReportTask(notesEdit.getText().toString().trim())
                                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }
                break;
        }
    }

    /**
     * Shows the train's stations and lets the user mark where the train is. It shares the
     * fragment's prefs for the theme and writes the fragment's currentStations when a station or
     * arrow is tapped.
     */
    public class StationAdapter extends RecyclerView.Adapter<StationAdapter.StationViewHolder> {

        ArrayList<EventDate> stations;

        public StationAdapter(ArrayList<EventDate> stations) {
            this.stations = stations;
        }

        @Override
        public StationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View view;

            // Same theme rule as the main layout: 0 picks station_cell, anything else
            // station_cell_light.
            if (prefs.getInt("theme", 1) == 0) {
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.station_cell, parent, false);
            } else {
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.station_cell_light, parent, false);
            }
            return new StationViewHolder(view);
        }

        @Override
        public void onBindViewHolder(StationViewHolder holder, int position) {
            holder.bind(stations.get(position));
        }

        @Override
        public int getItemCount() {
            return stations.size();
        }

        /**
         * One listener serves both the station label and the arrow, and the view id decides which
         * selection is made.
         */
        public class StationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            private TextView stationView;
            private ImageView arrowView;

            public StationViewHolder(View itemView) {
                super(itemView);

                stationView = itemView.findViewById(R.id.tv_station);
                stationView.setOnClickListener(this);

                arrowView = itemView.findViewById(R.id.iv_arrow);
                arrowView.setOnClickListener(this);
            }

            public void bind(EventDate station) {

                stationView.setText(station.stationName);

                // The last station has no next one, so its arrow is hidden. The arrow handler
                // reads position + 1 and relies on this.
                if (getAdapterPosition() == StationAdapter.this.getItemCount() - 1) {
                    arrowView.setVisibility(View.GONE);
                } else {
                    arrowView.setVisibility(View.VISIBLE);
                }

                // 1 marks the current station, 2 a station the train has just left
                if (station.reportMark == 1 || station.reportMark == 2) {
                    stationView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.station_s, 0, 0);
                    stationView.setTextColor(getResources().getColor(R.color.blue));
                } else {
                    stationView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.station, 0, 0);
                    stationView.setTextColor(getResources().getColor(R.color.grey));
                }

                // Only a station marked 2, the one the train has just left, gets a blue arrow,
                // which draws the segment the train is on.
                if (station.reportMark == 2) {
                    arrowView.setImageResource(R.drawable.ic_arrow_forward_blue_24dp);
                } else {
                    arrowView.setImageResource(R.drawable.ic_arrow_forward_black_24dp);
                }
            }


            @Override
            public void onClick(View view) {

                switch (view.getId()) {

                    case R.id.tv_station:
                        // Replaces the selection with a single name. For stations A, B, C, tapping
                        // B gives ["B"] and marks 0, 1, 0.
                        currentStations = new JSONArray();
                        currentStations.put(stations.get(getAdapterPosition()).stationName);

                        // Any earlier mark 1 or 2 is cleared across the whole list before the new
                        // one is set, so at most one selection shows.
                        for (int i = 0; i < stations.size(); i++) {
                            if (stations.get(i).reportMark == 1 || stations.get(i).reportMark == 2) {
                                stations.get(i).reportMark = 0;
                            }
                        }
                        stations.get(getAdapterPosition()).reportMark = 1;
                        Log.i(TAG, "onClick: " + stations.get(getAdapterPosition()).stationName);
                        // The previously marked rows may be anywhere in the list, so the whole
                        // list is redrawn rather than one item.
                        StationAdapter.this.notifyDataSetChanged();
                        break;

                    case R.id.iv_arrow:
                        // Train is between this station and the next one
                        currentStations = new JSONArray();
                        // For stations A, B, C, tapping the arrow after A gives ["A","B"] and
                        // marks A as 2 and B as 1: both stations turn blue, and A's arrow turns
                        // blue.
                        currentStations.put(stations.get(getAdapterPosition()).stationName);
                        currentStations.put(stations.get(getAdapterPosition() + 1).stationName);

                        for (int i = 0; i < stations.size(); i++) {
                            if (stations.get(i).reportMark == 1 || stations.get(i).reportMark == 2) {
                                stations.get(i).reportMark = 0;
                            }
                        }
                        stations.get(getAdapterPosition()).reportMark = 2;
                        stations.get(getAdapterPosition() + 1).reportMark = 1;
                        Log.i(TAG, "onClick: " + stations.get(getAdapterPosition()).stationName + " : " + stations.get(getAdapterPosition() + 1).stationName);
                        StationAdapter.this.notifyDataSetChanged();
                        break;
                }
            }
        }
    }
}
