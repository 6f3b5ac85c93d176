/*
 * Shows one train report in a full-screen dialog with its comment thread, and lets the user post
 * comments and vote the report or a comment helpful or not helpful. The report and its comments
 * arrive as fragment arguments; onCreateView renders the report, sorts the comments by date and
 * hands them to the nested adapter, whose holders draw each row and handle row votes. Network
 * writes run in the two AsyncTask subclasses. An action tried while no user_id is stored is
 * recorded in pendingAction (plus selectedIndex for rows) and a Facebook login is started;
 * submitAction replays that action against the same shared state.
 */
package app.resources2;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syrefen.rttkolkata.R;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.squareup.picasso.Picasso;

import app.timetable.AppUtils;
import app.timetable.FbLoginTask;
import app.timetable.NetworkClient;
import app.timetable.FBLoginCompleteInFragment;
import app.timetable.RecordData;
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
 * The host activity must implement FBLoginCompleteInFragment, which onAttach checks. As a
 * FbLoginTask.LoginListener, this fragment receives the end of the server-side login and passes it
 * on to that host.
 */
public class CommentFragment extends DialogFragment implements View.OnClickListener, FbLoginTask.LoginListener {

    private static final String TAG = CommentFragment.class.getSimpleName();
    private CommentAdapter commentAdapter;
    /**
     * Comments sorted oldest first in onCreateView. The adapter holds this same list, so adding to
     * it and calling notifyDataSetChanged shows new rows.
     */
    private ArrayList<TrainInfo> comments;
    private EditText commentInput;
    private RecyclerView commentsView;
    private TextView nameView;
    private TextView statusView;
    private TextView stationView;
    private TextView crowdView;
    private TextView notesView;
    private TextView reportedOnView;
    /**
     * The host activity, cast in onAttach; onLoggedIn passes the login result on to it.
     */
    private FBLoginCompleteInFragment loginListener;

    private ImageView reportIcon;
    private TextView likeView, unlikeView;
    private ImageView sendButton;
    private ImageView profileImage;
    /**
     * Report being shown, read from the data argument. The like and unlike handlers and
     * submitAction change its vote fields in place.
     */
    private RecordData report;
    /**
     * Pattern for comment addDate values; DateComparator uses it to order the thread.
     */
    private SimpleDateFormat dateFormat;
    /**
     * Parses the late duration of a report, written in H:mm form such as 1:25.
     */
    private SimpleDateFormat timeFormat;
    /**
     * The app_data preferences. An empty user_id here means no user is logged in, which blocks
     * commenting and voting.
     */
    private SharedPreferences prefs;
    /**
     * Created only when a login finishes before the Facebook profile is loaded. It is kept so it
     * can stop itself and be stopped in onDestroy.
     */
    private ProfileTracker profileTracker;
    /**
     * Receives login results passed in through onActivityResult.
     */
    private CallbackManager callbackManager;

    /**
     * Action to replay after a login: 0 posts the typed comment, 1 likes the report, 2 unlikes it,
     * 3 likes the comment at selectedIndex and 4 unlikes it. Its default is 0.
     */
    private int pendingAction;

    /**
     * Adapter position of the last row whose like or unlike button was tapped; submitAction reads
     * it for actions 3 and 4.
     */
    private int selectedIndex;

    /**
     * Server time copied from the report, used as the reference point when computing timeAgo for a
     * newly posted comment.
     */
    private String serverTime;

    /**
     * Sends one comment vote for the stored user. The caller has already changed the counts on
     * screen, and a failed request only shows a toast.
     */
    private class PostHelpfulTask extends AsyncTask<String, Void, Void> {

        String response;
        int success;
        /**
         * The userVote value after the toggle, so 2 is sent when a vote is withdrawn.
         */
        int helpfulValue;
        String commentId;

        public PostHelpfulTask(int type, String id) {
            helpfulValue = type;
            commentId = id;
        }

        @Override
        protected Void doInBackground(String... strings) {

            try {

                // The server reads one form field, requestParam, whose value is the JSON object as
                // text.
                Map<String, String> params = new HashMap<>();
                JSONObject json = new JSONObject();
                json.put("UserID", prefs.getString("user_id", ""));
                json.put("CommentID", commentId);
                json.put("comment_is_helpful", helpfulValue);
                params.put("requestParam", json.toString());

                NetworkClient client = new NetworkClient();
                response = client.post("https://timetable.example/railwaytimetable/wscontroller/is_comment_Helpful", params);

                // Only a status of 1 counts as success. Any other status, an I/O error or a body
                // that is not JSON leaves success at 0.
                JSONObject result = new JSONObject(response);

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
        public void onPostExecute(Void aVoid) {

            // getActivity is null when the fragment was detached while the request ran, so the
            // toast is skipped in that case.
            if (success != 1 && getActivity() != null) {
                Toast.makeText(getActivity(), "An error occurred. Please try later", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Posts a comment for the stored user on the report named by the report_id argument. On
     * success it appends the comment to the thread locally, using the server's AddDate.
     */
    private class PostCommentTask extends AsyncTask<String, Void, Void> {

        String commentText;
        String response;
        int success;
        String addDate;

        public PostCommentTask(String text) {
            commentText = text;
        }

        @Override
        protected Void doInBackground(String... strings) {

            try {

                Map<String, String> params = new HashMap<>();
                JSONObject json = new JSONObject();
                json.put("UserID", prefs.getString("user_id", ""));
                // The report id is taken from the report_id argument rather than from the report
                // object.
                json.put("ReportID", getArguments().getString("report_id"));
                json.put("comment_text", commentText);
                params.put("requestParam", json.toString());

                NetworkClient client = new NetworkClient();
                response = client.post("https://timetable.example/railwaytimetable/wscontroller/comment", params);

                JSONObject result = new JSONObject(response);

                if (result.getInt("status") == 1) {

                    success = 1;

                    // AddDate is read only on success; the new row needs it for its timeAgo label.
                    addDate = result.getJSONObject("details").getString("AddDate");
                }

            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {


            if (success == 1) {
                // The local row is built from the posted text rather than fetched again. Its
                // userId equals the stored one, so getItemViewType gives it the own-comment
                // layout.
                TrainInfo comment = new TrainInfo();
                comment.userId = prefs.getString("user_id", "");
                comment.text = commentText;
                comment.addDate = addDate;
                // The age is computed by AppUtils.timeAgo against serverTime as captured when the
                // dialog opened.
                comment.timeAgo = AppUtils.timeAgo(serverTime, addDate);
                // Appended at the end because the list is sorted oldest first and the new comment
                // is the newest.
                comments.add(comment);
                commentAdapter.notifyDataSetChanged();
                commentsView.smoothScrollToPosition(comments.size() - 1);

                // The thread may have been closed while the comment was being sent.
                if (getActivity() == null) {
                    return;
                }

                // The report list, if one exists under the report_list tag, is refreshed after the
                // new comment is added.
                TrainReportFragment reportFragment = (TrainReportFragment) getActivity().getSupportFragmentManager().findFragmentByTag("report_list");

                if (reportFragment == null) {
                    return;
                }

                reportFragment.refreshAdapter();
            } else if (getActivity() != null) {
                // The input was cleared when the comment was sent, so it is put back.
                commentInput.setText(commentText);
                Toast.makeText(getActivity(), "An error occurred. Please try later", Toast.LENGTH_SHORT).show();
            }
        }
    }


    //Handles Successful login event of facebook response and provides the user Data to the app

    private void fetchFacebookProfile(final LoginResult loginResult, final Profile profile) {
        // Asks the Graph API for the logged-in user's email. The callback combines it with the
        // profile's id, name and 200 by 200 picture URI, then starts FbLoginTask, whose result
        // arrives at onLoggedIn.
        GraphRequest request = GraphRequest.newMeRequest(
                loginResult.getAccessToken(),
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject me, GraphResponse response) {



                        // A missing picture URI becomes an empty string. The URI is
                        // percent-encoded with Uri.encode before it goes into the JSON.
                        String imageURL = profile.getProfilePictureUri(200, 200) == null ? "" :
                                profile.getProfilePictureUri(200, 200).toString();

                        Log.i(TAG, "onCompleted: " + imageURL);


                        JSONObject userData = new JSONObject();

                        try {
                            userData.put("FacebookID", profile.getId());
                            // me is null-checked because the Graph response may have no user
                            // object, and optString gives an empty string when the email field is
                            // absent.
                            userData.put("email", me == null ? "" : me.optString("email"));
                            userData.put("name", profile.getName());
                            userData.put("profileimage", Uri.encode(imageURL));


                            Map<String, String> params = new HashMap<>();
                            params.put("requestParam", userData.toString());

                            // The Graph callback can arrive after the dialog was closed.
                            // FbLoginTask needs an activity, so nothing is sent without one.
                            if (getActivity() == null) {

                                return;
                            }

                            FbLoginTask loginTask = new FbLoginTask(getActivity(), params);
                            loginTask.setListener(CommentFragment.this);
                            loginTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                    }
                });
        Bundle parameters = new Bundle();
        // Only the email field is requested; id, name and picture come from the Profile instead.
        parameters.putString("fields", "email");
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * Converts density-independent pixels to pixels using the ratio densityDpi / 160. At 480 dpi,
     * 5 dp gives 5 * 3.0 = 15 px; at 213 dpi it gives about 6.66, which Math.round turns into 7.
     */
    private int dpToPx(Context context, int dp) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();

        float px = dp * (metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);

        return Math.round(px);
    }

    /**
     * Draws the report's vote state. userVote 1 selects the like icon, 0 selects the unlike icon,
     * and any other value selects neither; both counts are shown as text.
     */
    private void updateVoteButtons() {

        if (report.userVote == 1) {

            likeView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_like_s, 0, 0, 0);
            unlikeView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_unlike, 0, 0, 0);
        } else if (report.userVote == 0) {

            likeView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_like, 0, 0, 0);
            unlikeView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_unlike_s, 0, 0, 0);
        } else {

            likeView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_like, 0, 0, 0);
            unlikeView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_unlike, 0, 0, 0);
        }

        likeView.setText(report.helpfulCount + "");
        unlikeView.setText(report.notHelpfulCount + "");
    }

    /**
     * Passes activity results on to callbackManager. The login is started from this fragment, so
     * without this step the callback registered in onCreateView never fires.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        callbackManager.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Older overload for activities. Both overloads require the host to implement
     * FBLoginCompleteInFragment and rethrow a failed cast with a clearer message.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            loginListener = (FBLoginCompleteInFragment) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement FBLoginCompleteInFragment");
        }

    }

    /**
     * Context overload with the same check as the Activity one.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            loginListener = (FBLoginCompleteInFragment) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement FBLoginCompleteInFragment");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Preferences are read first because the theme value picks the layout: 0 uses the comments
        // layout, and any other value, including the default 1, uses the light one.
        prefs = getActivity().getSharedPreferences("app_data", Context.MODE_PRIVATE);

        int theme = prefs.getInt("theme", 1);
        View rootView;
        if (theme == 0)

            rootView = inflater.inflate(R.layout.comments, container, false);
        else
            rootView = inflater.inflate(R.layout.comments_light, container, false);


        // This must run before the dialog's content is set, which in a DialogFragment happens
        // after onCreateView returns; Android rejects a feature request made after content is
        // added.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        rootView.findViewById(R.id.tv_comment).setVisibility(View.GONE);

        nameView = rootView.findViewById(R.id.tv_name);
        statusView = rootView.findViewById(R.id.tv_train_status);
        crowdView = rootView.findViewById(R.id.tv_crowd);
        notesView = rootView.findViewById(R.id.tv_notes);
        reportedOnView = rootView.findViewById(R.id.tv_reported_on);
        reportIcon = rootView.findViewById(R.id.iv_report);
        stationView = rootView.findViewById(R.id.tv_current_station);
        likeView = rootView.findViewById(R.id.tv_like);
        likeView.setOnClickListener(this);
        unlikeView = rootView.findViewById(R.id.tv_unlike);
        unlikeView.setOnClickListener(this);
        // The formats are created before the comment sort further down, which uses dateFormat
        // through DateComparator.
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        timeFormat = new SimpleDateFormat("H:mm");

        TextView tvHeader = rootView.findViewById(R.id.tv_header);
        // The header shows the train number, a comma and the train name, all taken from the
        // arguments.
        tvHeader.setText(getArguments().getString("train_no") + ", " + getArguments().getString("train_name"));

        ImageView close = rootView.findViewById(R.id.iv_dismiss);
        close.setOnClickListener(this);
        sendButton = rootView.findViewById(R.id.iv_send);
        sendButton.setOnClickListener(this);
        profileImage = rootView.findViewById(R.id.iv_profile);
        commentInput = rootView.findViewById(R.id.ed_comment);
        commentsView = rootView.findViewById(R.id.rv_comments);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        commentsView.setLayoutManager(layoutManager);
        commentsView.addItemDecoration(new SpacingDecoration(dpToPx(getActivity(), 5)));
        // Precondition: the data argument must hold the report, because every report field access
        // below depends on it.
        report = getArguments().getParcelable("data");

        serverTime = report.serverTime;

        nameView.setText(report.reporterName);
        reportedOnView.setText(report.timeAgo);



        // The status line is built by appending pieces: the fixed prefix, the bold status word, an
        // optional delay, then a full stop.
        statusView.append("Train is ");

        // trainStatus 1 means on time and 2 means late. Any other value is shown as cancelled, and
        // that branch hides the station and crowd lines.
        if (report.trainStatus == 1) {
            SpannableStringBuilder statusText = AppUtils.boldText("On Time");
            statusView.append(statusText);
            reportIcon.setImageResource(R.drawable.green_circle);
            stationView.setVisibility(View.VISIBLE);
            crowdView.setVisibility(View.VISIBLE);
        } else if (report.trainStatus == 2) {
            SpannableStringBuilder statusText = AppUtils.boldText("Late");
            statusView.append(statusText);

            try {

                // lateTime is parsed as a time of day, so the hour and minute read back are the
                // delay. For example, 1:25 gives 1 h 25 min, while 0:40 has hour 0 and is shown as
                // 40 min only.
                Date date = timeFormat.parse(report.lateTime);
                statusView.append(" by ");

                Calendar cal = GregorianCalendar.getInstance();
                cal.setTime(date);

                int hr = cal.get(Calendar.HOUR_OF_DAY);
                int min = cal.get(Calendar.MINUTE);

                SpannableStringBuilder span;

                if (hr == 0) {

                    span = AppUtils.boldText(min + " min");
                } else {

                    span = AppUtils.boldText(hr + " h " + min + " min");
                }

                statusView.append(span);

            } catch (ParseException e) {
                // When lateTime cannot be parsed, the line reads Train is Late with no duration.
                e.printStackTrace();
            }

            reportIcon.setImageResource(R.drawable.yellow_circle);
            stationView.setVisibility(View.VISIBLE);
            crowdView.setVisibility(View.VISIBLE);
        } else {
            SpannableStringBuilder statusText = AppUtils.boldText("Cancelled");
            statusView.append(statusText);
            reportIcon.setImageResource(R.drawable.red_circle);
            stationView.setVisibility(View.GONE);
            crowdView.setVisibility(View.GONE);
        }

        statusView.append(".");

        try {
            // currentStations is a JSON array of names. One entry means the train is at that
            // station and two mean it is between them; any other length leaves the line empty, and
            // text that is not a JSON array shows NA.
            JSONArray stationArray = new JSONArray(report.currentStations);

            if (stationArray.length() == 1) {

                stationView.append("Now on ");
                stationView.append(AppUtils.boldText(stationArray.getString(0)));
                stationView.append(".");
            } else if (stationArray.length() == 2) {

                stationView.append("Now between ");
                stationView.append(AppUtils.boldText(stationArray.getString(0)));
                stationView.append(" & ");
                stationView.append(AppUtils.boldText(stationArray.getString(1)));
                stationView.append(".");
            }

        } catch (JSONException e) {
            e.printStackTrace();
            stationView.append("NA");
        }

        SpannableStringBuilder span;
        // crowdLevel 1 to 3 maps to Empty, Medium and Crowded and shows the line. This runs after
        // the status branch, so it sets the final visibility of the crowd line for every status.
        crowdView.append("Crowd: ");
        if (report.crowdLevel == 1) {
            span = AppUtils.boldText("Empty");
            crowdView.append(span);
            crowdView.setVisibility(View.VISIBLE);
        }
        else if (report.crowdLevel == 2) {
            span = AppUtils.boldText("Medium");
            crowdView.append(span);
            crowdView.setVisibility(View.VISIBLE);
        }
        else if (report.crowdLevel == 3) {

            span = AppUtils.boldText("Crowded");
            crowdView.append(span);



            crowdView.setVisibility(View.VISIBLE);
        }
        else {
            // Any other level clears the Crowd prefix appended above and hides the line.
            crowdView.setText("");
            crowdView.setVisibility(View.GONE);
        }

        // notes must not be null; an empty string hides the note line.
        if (report.notes.length() > 0) {
            notesView.setVisibility(View.VISIBLE);
            notesView.setText("Note: ");
            span = AppUtils.boldText(report.notes);
            notesView.append(span);
        } else {
            notesView.setVisibility(View.GONE);
        }

        // For an empty reporterImage no image is loaded, so the layout's default image stays.
        if (report.reporterImage.length() > 0) {
            Picasso.get().load(report.reporterImage).into(profileImage);
        }

        updateVoteButtons();

        // Sorts the comment_data list oldest first, in place, and stores it in the field. The
        // assignment inside the call makes the field and the sorted list the same object.
        Collections.sort(comments = getArguments().
                getParcelableArrayList("comment_data"), new DateComparator());

        // Starts empty, so the first comment begins a run unless its own userId is empty.
        String lastUserId = "";

        // Marks the first comment of each run by the same user
        for (int i = 0; i < comments.size(); i++) {

            TrainInfo info = comments.get(i);

            // A comment starts a run when its author differs from the previous comment's author.
            // For authors A, A, B, A the flag is set at positions 0, 2 and 3, and the adapter
            // shows name and avatar only on those rows.
            if (!info.userId.equals(lastUserId)) {
                lastUserId = info.userId;
                info.firstOfRun = 1;
                comments.set(i, info);
            }
        }

        // The adapter keeps a reference to this same list.
        commentAdapter = new CommentAdapter(comments);
        commentsView.setAdapter(commentAdapter);

        // The callback is registered on the shared LoginManager each time the view is created, and
        // results reach it only through onActivityResult.
        callbackManager = CallbackManager.Factory.create(); //Callback registration
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {

                    // Handles a successful Facebook login
                    @Override
                    public void onSuccess(final LoginResult loginResult) {


                        // Right after login the current profile can still be null; in that case a
                        // tracker waits for the first profile change.
                        if (Profile.getCurrentProfile() == null) {

                            // Waits for the profile before sending it
                            profileTracker = new ProfileTracker() {


                                @Override
                                protected void onCurrentProfileChanged(
                                        Profile oldProfile,
                                        Profile currentProfile) {


                                    // The tracker stops itself before fetching, so later profile
                                    // changes do not start a second login request.
                                    Log.v("facebook - profile", currentProfile.getFirstName());
                                    profileTracker.stopTracking();
                                    fetchFacebookProfile(loginResult, currentProfile);


                                }
                            };
                        } else {
                            Profile profile = Profile.getCurrentProfile();
                            fetchFacebookProfile(loginResult, profile);

                        }


                    }

                    // A cancelled or failed login does nothing, and pendingAction keeps its value.
                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onError(FacebookException exception) {
                    }
                });

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        AppUtils.logScreen(getActivity(), "Comment");
    }

    /**
     * Handles the close button, the report like and unlike buttons, and the send button. Each
     * network action first checks connectivity and returns early when there is none.
     */
    @Override
    public void onClick(View view) {

        TrainReportFragment reportFragment;
        AlertDialog.Builder dialog;

        switch (view.getId()) {

            case R.id.iv_dismiss:

                this.dismiss();

                break;



            case R.id.tv_like:

                // isNetworkAvailable is called with true, and the handler stops here when it
                // reports no network.
                if (!new NetworkClient().isNetworkAvailable(getActivity(), true)) {

                    return;
                }
                // Without a stored user_id, the vote is not applied. It is recorded as
                // pendingAction 1 and a prompt is shown, whose Log in button starts a Facebook
                // login asking for email.
                if (prefs.getString("user_id", "").length() == 0) {

                    pendingAction = 1;
                    new AlertDialog.Builder(getActivity()).setMessage(getActivity().getResources().getString(R.string.login_with_fb))
                            .setPositiveButton("Log in", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int which) {
                                    LoginManager.getInstance().logInWithReadPermissions(CommentFragment.this, Arrays.asList("email"));
                                }
                            }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {

                        }
                    }).show();
                } else {


                    // Like toggles. With userVote 1 the like is withdrawn (state 2, helpful minus
                    // one). With 0 the unlike becomes a like, so helpful 3 and not helpful 5
                    // become 4 and 4. With no vote a like is added.
                    if (report.userVote == 1) {

                        report.userVote = 2;
                        report.helpfulCount = report.helpfulCount - 1;
                    } else if (report.userVote == 0) {

                        report.notHelpfulCount = report.notHelpfulCount - 1;

                        report.userVote = 1;
                        report.helpfulCount = report.helpfulCount + 1;
                    } else {

                        report.userVote = 1;
                        report.helpfulCount = report.helpfulCount + 1;
                    }

                    updateVoteButtons();

                    // The report list fragment sends the report vote through sendHelpfulVote. If
                    // that fragment is not found, the local change stays and the method returns.
                    reportFragment = (TrainReportFragment) getActivity().getSupportFragmentManager().findFragmentByTag("report_list");

                    if (reportFragment == null) {
                        return;
                    }

                    reportFragment.refreshAdapter();
                    reportFragment.sendHelpfulVote();

                }
                break;

            case R.id.tv_unlike:

                if (!new NetworkClient().isNetworkAvailable(getActivity(), true)) {

                    return;
                }
                // Same login check as like, recorded as pendingAction 2.
                if (prefs.getString("user_id", "").length() == 0) {

                    pendingAction = 2;
                    new AlertDialog.Builder(getActivity()).setMessage(getActivity().getResources().getString(R.string.login_with_fb))
                            .setPositiveButton("Log in", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int which) {

                                    LoginManager.getInstance().logInWithReadPermissions(CommentFragment.this, Arrays.asList("email"));
                                }
                            }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {

                        }
                    }).show();
                } else {


                    // Mirror of like: userVote 0 withdraws the unlike, 1 turns the like into an
                    // unlike, and no vote adds an unlike. For example, helpful 4 and not helpful 2
                    // with userVote 1 become 3 and 3 with userVote 0.
                    if (report.userVote == 0) {

                        report.userVote = 2;
                        report.notHelpfulCount = report.notHelpfulCount - 1;
                    } else if (report.userVote == 1) {

                        report.helpfulCount = report.helpfulCount - 1;
                        report.userVote = 0;
                        report.notHelpfulCount = report.notHelpfulCount + 1;
                    } else {

                        report.userVote = 0;
                        report.notHelpfulCount = report.notHelpfulCount + 1;
                    }


                    updateVoteButtons();
                    reportFragment = (TrainReportFragment) getActivity().getSupportFragmentManager().findFragmentByTag("report_list");
                    if (reportFragment == null) {
                        return;
                    }
                    reportFragment.refreshAdapter();
                    reportFragment.sendHelpfulVote();

                }
                break;

            case R.id.iv_send:

                // Nothing happens for empty or all-whitespace input or when there is no network.
                // The text is trimmed before it is posted.
                if (!new NetworkClient().isNetworkAvailable(getActivity(), true) || commentInput.getText().toString().trim().length() <= 0) {

                    return;
                }
                ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE))
                        .hideSoftInputFromWindow(commentInput.getWindowToken(), 0);

                // When a user is logged in, the comment is posted at once and the field is cleared
                // right after the task starts.
                if (prefs.getString("user_id", "").length() != 0) {

                    PostCommentTask task = new PostCommentTask(commentInput.getText().toString().trim());
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    commentInput.setText("");
                } else {

                    // Without a user_id the text stays in the field, so submitAction can read it
                    // for pendingAction 0 after login.
                    pendingAction = 0;
                    dialog = new AlertDialog.Builder(getActivity()).setMessage("Please Log in with Facebook to Comment.")
                            .setPositiveButton("Log in", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int which) {

                                    LoginManager.getInstance().logInWithReadPermissions(CommentFragment.this, Arrays.asList("email"));
                                }
                            });

                    dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int which) {

                                }
                            }).show();
                }
                break;
        }
    }

    /**
     * Stretches the dialog window to full screen and makes its background transparent, so only the
     * inflated layout shows. getDialog can be null when the fragment is not shown as a dialog.
     */
    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setLayout(width, height);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

    }

    /**
     * Stops a tracker that may still be waiting for a profile, so it cannot call
     * fetchFacebookProfile after the fragment is gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (profileTracker != null) {
            profileTracker.stopTracking();
        }
    }

    /**
     * Called by FbLoginTask when the server login ends; the host activity decides what happens
     * next.
     */
    @Override
    public void onLoggedIn() {

        loginListener.onLoginComplete();
    }



    // Replays the action that was waiting for the Facebook login
    public void submitAction() {

        // Stays null unless a report vote (action 1 or 2) finds the report list; its value decides
        // the final refresh at the end.
        TrainReportFragment reportFragment = null;
        // Action 0 posts whatever the input field holds now, trimmed, and returns at once; it
        // relies on the text typed before login still being there.
        if (pendingAction == 0) {

            PostCommentTask task = new PostCommentTask(commentInput.getText().toString().trim());
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            commentInput.setText("");
            return;
        } else if (pendingAction == 1) {
            // Same toggles as the report like and unlike buttons. For actions 1 and 2, the vote is
            // sent only when the report list fragment exists.
            if (report.userVote == 1) {

                report.userVote = 2;
                report.helpfulCount = report.helpfulCount - 1;
            } else if (report.userVote == 0) {

                report.notHelpfulCount = report.notHelpfulCount - 1;

                report.userVote = 1;
                report.helpfulCount = report.helpfulCount + 1;
            } else {

                report.userVote = 1;
                report.helpfulCount = report.helpfulCount + 1;
            }

            updateVoteButtons();

            reportFragment = (TrainReportFragment) getActivity().getSupportFragmentManager().findFragmentByTag("report_list");
            if (reportFragment == null) {
                return;
            }
        } else if (pendingAction == 2) {
            if (report.userVote == 0) {

                report.userVote = 2;
                report.notHelpfulCount = report.notHelpfulCount - 1;
            } else if (report.userVote == 1) {

                report.helpfulCount = report.helpfulCount - 1;
                report.userVote = 0;
                report.notHelpfulCount = report.notHelpfulCount + 1;
            } else {

                report.userVote = 0;
                report.notHelpfulCount = report.notHelpfulCount + 1;
            }

            updateVoteButtons();

            reportFragment = (TrainReportFragment) getActivity().getSupportFragmentManager().findFragmentByTag("report_list");
            if (reportFragment == null) {
                return;
            }
        } else if (pendingAction == 3) {
            // Actions 3 and 4 change the comment at selectedIndex, the row tapped before the
            // login, and send its new userVote with PostHelpfulTask.
            if (comments.get(selectedIndex).userVote == 1) {

                comments.get(selectedIndex).userVote = 2;
                comments.get(selectedIndex).helpfulCount = comments.get(selectedIndex).helpfulCount - 1;

            } else if (comments.get(selectedIndex).userVote == 0) {

                comments.get(selectedIndex).notHelpfulCount = comments.get(selectedIndex).notHelpfulCount - 1;

                comments.get(selectedIndex).userVote = 1;
                comments.get(selectedIndex).helpfulCount = comments.get(selectedIndex).helpfulCount + 1;

            } else {

                comments.get(selectedIndex).userVote = 1;
                comments.get(selectedIndex).helpfulCount = comments.get(selectedIndex).helpfulCount + 1;
            }

            // SERIAL_EXECUTOR runs vote tasks one after another, so repeated taps are sent in the
            // order they were made.
            new PostHelpfulTask(comments.get(selectedIndex).userVote,
                    comments.get(selectedIndex).commentId).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);

        } else if (pendingAction == 4) {
            if (comments.get(selectedIndex).userVote == 0) {

                comments.get(selectedIndex).userVote = 2;
                comments.get(selectedIndex).notHelpfulCount = comments.get(selectedIndex).notHelpfulCount - 1;
            } else if (comments.get(selectedIndex).userVote == 1) {

                comments.get(selectedIndex).helpfulCount = comments.get(selectedIndex).helpfulCount - 1;

                comments.get(selectedIndex).userVote = 0;
                comments.get(selectedIndex).notHelpfulCount = comments.get(selectedIndex).notHelpfulCount + 1;

            } else {

                comments.get(selectedIndex).userVote = 0;
                comments.get(selectedIndex).notHelpfulCount = comments.get(selectedIndex).notHelpfulCount + 1;
            }

            new PostHelpfulTask(comments.get(selectedIndex).userVote,
                    comments.get(selectedIndex).commentId).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        }
        else{
            return;
        }

        // Comment votes refresh this dialog's list; report votes refresh the report list and send
        // the report vote from there.
        if (reportFragment == null){

            commentAdapter.notifyDataSetChanged();
        }
        else {
            reportFragment.refreshAdapter();
            reportFragment.sendHelpfulVote();
        }


    }

    /**
     * Renders comments in two layouts: rows by the logged-in user (view type 1) and rows by anyone
     * else (type 0), each with a theme variant.
     */
    public class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.CommentViewHolder> {

        /**
         * The same list object as the fragment's comments field.
         */
        ArrayList<TrainInfo> comments;

        public CommentAdapter(ArrayList<TrainInfo> comments) {
            this.comments = comments;
        }

        @Override
        public int getItemCount() {
            return comments.size();
        }

        /**
         * Returns type 1 when the comment's userId equals the stored user_id, else 0. It reads
         * preferences on every call, so rows can change type after a login.
         */
        @Override
        public int getItemViewType(int position) {

            if (comments.get(position).userId.equals(prefs.getString("user_id", ""))) {

                return 1;
            } else {
                return 0;
            }
        }

        @Override
        public void onBindViewHolder(final CommentViewHolder holder, final int position) {

            TrainInfo info = comments.get(position);
            int type = getItemViewType(position);

            holder.bind(info, type);
        }

        /**
         * Theme 0 picks the cell_1 and cell_2 layouts and any other theme the light ones.
         * getItemViewType returns only 0 or 1, so a holder is always created.
         */
        @Override
        public CommentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            CommentViewHolder vh = null;

            switch (viewType) {

                case 0:

                    if (prefs.getInt("theme", 1) == 0)

                        vh = new CommentViewHolder(LayoutInflater.from(parent.getContext())
                                .inflate(R.layout.comment_thread_cell_1, parent, false), viewType);
                    else
                        vh = new CommentViewHolder(LayoutInflater.from(parent.getContext())
                                .inflate(R.layout.comment_thread_cell_1_light, parent, false), viewType);
                    break;
                case 1:

                    if (prefs.getInt("theme", 1) == 0)
                        vh = new CommentViewHolder(LayoutInflater.from(parent.getContext())
                                .inflate(R.layout.comment_thread_cell_2, parent, false), viewType);
                    else
                        vh = new CommentViewHolder(LayoutInflater.from(parent.getContext())
                                .inflate(R.layout.comment_thread_cell_2_light, parent, false), viewType);
                    break;
            }

            return vh;
        }

        /**
         * Holds the views of one row. Which fields are set depends on the view type, so bind must
         * get the same type that created the holder.
         */
        public class CommentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            private TextView timeView;
            private TextView commenterView;
            private TextView senderMsgView;
            private TextView receiverMsgView;
            private TextView likeButton;
            private TextView unlikeButton;
            private ImageView profileImg;

            /**
             * Both layouts have tv_time. Only type 0 rows have name, avatar and vote buttons; type
             * 1 rows leave those fields null and set only the message view.
             */
            public CommentViewHolder(View itemView, int viewType) {
                super(itemView);

                timeView = itemView.findViewById(R.id.tv_time);


                switch (viewType) {

                    case 0:
                        commenterView = itemView.findViewById(R.id.tv_commenter);
                        receiverMsgView = itemView.findViewById(R.id.tv_receiver_msg);
                        profileImg = itemView.findViewById(R.id.iv_profile_img);
                        likeButton = itemView.findViewById(R.id.tv_like_c);
                        likeButton.setOnClickListener(this);
                        unlikeButton = itemView.findViewById(R.id.tv_unlike_c);
                        unlikeButton.setOnClickListener(this);
                        break;
                    case 1:
                        senderMsgView = itemView.findViewById(R.id.tv_sender_msg);
                        break;

                }
            }

            public void bind(TrainInfo info, int type) {

                if (type == 0) {

                    // Name and avatar appear only on the first row of a run by one author, so
                    // consecutive messages group under a single header.
                    if (info.firstOfRun == 1) {

                        commenterView.setVisibility(View.VISIBLE);
                        profileImg.setVisibility(View.VISIBLE);

                        if (info.commenterImage.length() > 0) {
                            Picasso.get().
                                    load(info.commenterImage).placeholder(R.drawable.blank).into(profileImg);
                        } else {
                            // Cancels any pending load for this recycled view, so an image
                            // requested for an earlier row cannot land here after the blank is
                            // set.
                            Picasso.get().cancelRequest(profileImg);
                            profileImg.setImageResource(R.drawable.blank);
                        }
                    } else {

                        commenterView.setVisibility(View.GONE);
                        profileImg.setVisibility(View.GONE);
                    }

                    commenterView.setText(info.commenterName);
                    receiverMsgView.setText(info.text);

                    // Same icon rules as the report's vote buttons.
                    if (info.userVote == 1) {

                        likeButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_like_s, 0, 0, 0);
                        unlikeButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_unlike, 0, 0, 0);
                    } else if (info.userVote == 0) {

                        likeButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_like, 0, 0, 0);
                        unlikeButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_unlike_s, 0, 0, 0);
                    } else {

                        likeButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_like, 0, 0, 0);
                        unlikeButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_unlike, 0, 0, 0);
                    }

                    likeButton.setText(info.helpfulCount + "");
                    unlikeButton.setText(info.notHelpfulCount + "");

                    timeView.setText(info.timeAgo);

                } else {

                    // Own comments have no vote buttons. Instead the counts go into the time line,
                    // with icons drawn over placeholder characters.
                    senderMsgView.setText(info.text);

                    // With no votes, only the age is shown.
                    if (info.helpfulCount == 0 && info.notHelpfulCount == 0) {

                        timeView.setText(info.timeAgo);
                    } else if (info.helpfulCount > 0 && info.notHelpfulCount == 0) {

                        // For helpful 3 the text is two spaces, 3, two spaces, a square, two
                        // spaces and the age. The ImageSpan replaces the first space with the like
                        // icon, and the second space separates the icon from the count.
                        SpannableString spanString = new SpannableString("  " + info.helpfulCount
                                + "  \u25A0  " + info.timeAgo);

                        ImageSpan span = new ImageSpan(getActivity(), R.drawable.ic_like_s);
                        spanString.setSpan(span, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        timeView.setText(spanString);
                    } else if (info.helpfulCount == 0 && info.notHelpfulCount > 0) {

                        SpannableString spanString = new SpannableString("  " + info.notHelpfulCount
                                + "  \u25A0  " + info.timeAgo);
                        ImageSpan span = new ImageSpan(getActivity(), R.drawable.ic_unlike_s);
                        spanString.setSpan(span, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        timeView.setText(spanString);
                    } else {

                        // With both counts, say 3 and 2, the text starts with two spaces, then 3@
                        // 2. The first character becomes the like icon and the @ becomes the
                        // unlike icon; indexOf finds that @ because only spaces and digits come
                        // before it.
                        SpannableString spanString = new SpannableString("  " + info.helpfulCount
                                + "@ " + info.notHelpfulCount + "  \u25A0  " + info.timeAgo);

                        ImageSpan span = new ImageSpan(getActivity(), R.drawable.ic_like_s);
                        spanString.setSpan(span, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                        int index = spanString.toString().indexOf("@");

                        ImageSpan span2 = new ImageSpan(getActivity(), R.drawable.ic_unlike_s);
                        spanString.setSpan(span2, index, index + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                        timeView.setText(spanString);
                    }
                }
            }

            @Override
            public void onClick(View view) {

                // The position is saved first so that submitAction can apply this row's vote if a
                // login is needed.
                selectedIndex = this.getAdapterPosition();

                AlertDialog.Builder dialog;

                switch (view.getId()) {

                    case R.id.tv_like_c:

                        if (!new NetworkClient().isNetworkAvailable(getActivity(), true)) {

                            return;
                        }

                        // Without a user_id the vote is deferred as pendingAction 3 and a login
                        // prompt is shown. The return skips the list refresh below.
                        if (prefs.getString("user_id", "").length() == 0) {

                            pendingAction = 3;
                            dialog = new AlertDialog.Builder(getActivity())
                                    .setMessage(getActivity().getResources().getString(R.string.login_with_fb)).setPositiveButton("Log in", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int which) {
                                            LoginManager.getInstance().logInWithReadPermissions(CommentFragment.this, Arrays.asList("email"));
                                        }
                                    });

                            dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int which) {

                                }
                            }).show();
                            return;
                        } else {

                            // Same toggle as the report like button, applied to this row's
                            // comment; the new userVote is then sent.
                            if (comments.get(getAdapterPosition()).userVote == 1) {

                                comments.get(getAdapterPosition()).userVote = 2;
                                comments.get(getAdapterPosition()).helpfulCount =
                                        comments.get(getAdapterPosition()).helpfulCount - 1;
                            } else if (comments.get(getAdapterPosition()).userVote == 0) {

                                comments.get(getAdapterPosition()).notHelpfulCount =
                                        comments.get(getAdapterPosition()).notHelpfulCount - 1;

                                comments.get(getAdapterPosition()).userVote = 1;
                                comments.get(getAdapterPosition()).helpfulCount =
                                        comments.get(getAdapterPosition()).helpfulCount + 1;

                            } else {

                                comments.get(getAdapterPosition()).userVote = 1;
                                comments.get(getAdapterPosition()).helpfulCount =
                                        comments.get(getAdapterPosition()).helpfulCount + 1;
                            }

                            new PostHelpfulTask(comments.get(getAdapterPosition()).userVote,
                                    comments.get(getAdapterPosition()).commentId).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);

                        }

                        // Redraws every row so the counts and icons show the change.
                        notifyDataSetChanged();

                        break;

                    case R.id.tv_unlike_c:

                        if (!new NetworkClient().isNetworkAvailable(getActivity(), true)) {

                            return;
                        }

                        // Deferred as pendingAction 4 when no user is logged in.
                        if (prefs.getString("user_id", "").length() == 0) {

                            pendingAction = 4;
                            dialog = new AlertDialog.Builder(getActivity())
                                    .setMessage(getActivity().getResources().getString(R.string.login_with_fb)).setPositiveButton("Log in", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int which) {
                                            LoginManager.getInstance().logInWithReadPermissions(CommentFragment.this, Arrays.asList("email"));
                                        }
                                    });

                            dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int which) {

                                }
                            }).show();
                            return;
                        } else {

                            // Mirror of the row like toggle: it withdraws an unlike, turns a like
                            // into an unlike, or adds one.
                            if (comments.get(getAdapterPosition()).userVote == 0) {

                                comments.get(getAdapterPosition()).userVote = 2;
                                comments.get(getAdapterPosition()).notHelpfulCount =
                                        comments.get(getAdapterPosition()).notHelpfulCount - 1;
                            } else if (comments.get(getAdapterPosition()).userVote == 1) {

                                comments.get(getAdapterPosition()).helpfulCount =
                                        comments.get(getAdapterPosition()).helpfulCount - 1;

                                comments.get(getAdapterPosition()).userVote = 0;
                                comments.get(getAdapterPosition()).notHelpfulCount =
                                        comments.get(getAdapterPosition()).notHelpfulCount + 1;

                            } else {

                                comments.get(getAdapterPosition()).userVote = 0;
                                comments.get(getAdapterPosition()).notHelpfulCount =
                                        comments.get(getAdapterPosition()).notHelpfulCount + 1;
                            }

                            new PostHelpfulTask(comments.get(getAdapterPosition()).userVote,
                                    comments.get(getAdapterPosition()).commentId).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
                        }

                        notifyDataSetChanged();
                        break;
                }
            }
        }
    }

    /**
     * Orders comments by addDate parsed with dateFormat, oldest first.
     */
    public class DateComparator implements Comparator<TrainInfo> {

        @Override
        public int compare(TrainInfo a, TrainInfo b) {

            try {
                return dateFormat.parse(a.addDate).compareTo(dateFormat.parse(b.addDate));
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // When either date cannot be parsed, -1 is returned, which places a before b for that
            // comparison.
            return -1;
        }
    }

    /**
     * Adds spacing pixels below every row except the last, so rows are separated without extra
     * space at the end of the list.
     */
    public class SpacingDecoration extends RecyclerView.ItemDecoration {

        private final int spacing;

        public SpacingDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                                   RecyclerView.State state) {

            // The last row is found by comparing its adapter position with itemCount - 1. With 5
            // rows, positions 0 to 3 get the bottom spacing and position 4 does not.
            if (parent.getChildAdapterPosition(view) != parent.getAdapter().getItemCount() - 1) {

                outRect.bottom = spacing;
            }
        }
    }
}
