/*
 * Posts login parameters to the server's login endpoint on a background thread. When the reply's
 * status is 1 or 2, it saves the returned user id, name and profile image and marks the user as
 * logged in. Back on the main thread it then finds the home, report, report-list and comment
 * fragments by tag, lets each one that is open resume its pending action, and calls the optional
 * listener; otherwise it shows a failure toast. The success path needs the context to be an
 * AppCompatActivity.
 */
package app.timetable;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.IOException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.resources2.CommentFragment;
import app.resources2.ReportCsiFragment;
import app.resources2.TrainReportFragment;
import com.syrefen.rttkolkata.HomeFragment;

/**
 * Sends the login params to the server and stores the returned user details. On any error the
 * user is told that the login failed.
 */
public class FbLoginTask extends AsyncTask<String, Void, Void> {
    private Context context;
    private LoginListener listener;
    private SharedPreferences prefs;
    Map<String, String> params;
    /**
     * Set to 1 only after the user details are stored; onPostExecute reads it to choose between
     * the success path and the failure toast.
     */
    int loginStatus;
    String responseJson;

    public FbLoginTask(Context context, Map<String,String> params) {
        this.params = params;
        this.context = context;
        prefs = context.getSharedPreferences("app_data", Context.MODE_PRIVATE);
    }

    @Override
    protected Void doInBackground(String... strings) {
        try {
            responseJson = new NetworkClient().post("https://timetable.example/railwaytimetable/wscontroller/fblogin", params);

            JSONObject json = new JSONObject(responseJson);

            int status = json.getInt("status");

            // Both accepted statuses are handled the same way; any other status leaves loginStatus
            // at 0.
            if ((status == 1) || (status == 2)) {
                SharedPreferences.Editor editor = prefs.edit();

                editor.putString("user_id", json.getString("UserID"));
                editor.putString("name", json.getString("name"));
                editor.putString("profile_image", json.getString("profileimage"));
                editor.putBoolean("logged_in", true);
                // apply() updates the in-memory preferences at once and writes to disk later, so
                // fragments that reload the profile in onPostExecute already see the new values.
                editor.apply();

                loginStatus = 1;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        if (loginStatus == 1) {
            // This cast fails unless the task was created with an AppCompatActivity context.
            AppCompatActivity activity = (AppCompatActivity) context;

            HomeFragment homeFragment = (HomeFragment) activity.getSupportFragmentManager().findFragmentByTag("home");

            if (homeFragment != null) {
                homeFragment.loadProfile();
            }

            ReportCsiFragment reportCsiFragment = (ReportCsiFragment) activity.getSupportFragmentManager().findFragmentByTag("report_csi");

            if (reportCsiFragment != null) {
                reportCsiFragment.submitReport();
            }

            TrainReportFragment trainReportFragment = (TrainReportFragment) activity.getSupportFragmentManager().findFragmentByTag("report_list");

            if (trainReportFragment != null) {
                trainReportFragment.applyPendingVote();
            }

            CommentFragment commentFragment = (CommentFragment) activity.getSupportFragmentManager().findFragmentByTag("comment");

            if (commentFragment != null) {
                commentFragment.submitAction();
            }

            if(listener != null) {
                listener.onLoggedIn();
            }
        } else {
            Toast.makeText(context, "Login failed. Please try later", Toast.LENGTH_SHORT).show();
        }
    }

    public void setListener(LoginListener listener) {
        this.listener = listener;
    }

    public interface LoginListener {
        void onLoggedIn();
    }
}
