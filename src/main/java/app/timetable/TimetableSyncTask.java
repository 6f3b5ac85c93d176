/*
 * Downloads timetable changes newer than the stored timestamp and applies them to the timetable
 * database, logging each affected train in the app database's modified_data_table. The server
 * returns a list of entries, each holding a timestamp and a JSON array of train items; the entries
 * are sorted and applied oldest first. After a successful apply, the newest entry's timestamp is
 * stored for the next request, and runs that do not fail also schedule the next check four hours
 * ahead. onPreExecute and onPostExecute report the start and the outcome to the listener, which
 * must be set before execute.
 */
package app.timetable;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TimetableSyncTask extends AsyncTask<String, Void, Void> {
    private static final String TAG = TimetableSyncTask.class.getSimpleName();

    private Context context;
    private SharedPreferences prefs;
    private SyncListener listener;
    /**
     * 1 after changes were applied, 2 when the server reports any status other than 1, and 3 when
     * something failed; onPostExecute maps these values to the listener callbacks.
     */
    int status;
    String responseJson;
    ArrayList<UpdateEntry> entries;

    public TimetableSyncTask(Context context) {
        this.context = context;

        prefs = context.getSharedPreferences("app_data", Context.MODE_PRIVATE);
    }

    @Override
    protected Void doInBackground(String... params) {

        try {
            Map<String, String> requestParam = new HashMap<>();

            JSONObject jsonObject = new JSONObject();

            // A first sync sends 0 as the timestamp.
            jsonObject.put("timestamp", prefs.getLong("timestamp", 0));

            requestParam.put("requestParam", jsonObject.toString());

            responseJson = new NetworkClient().post("https://timetable.example/railwaytimetable/wscontroller/returndata", requestParam);

            JSONObject json = new JSONObject(responseJson);

            if (json.getInt("status") == 1) {
                JSONArray arr = json.getJSONArray("result");

                entries = new ArrayList<>();

                for (int i = 0; i < arr.length(); i++) {
                    JSONObject obj = arr.getJSONObject(i);
                    UpdateEntry entry = new UpdateEntry();
                    entry.timestamp = obj.getLong("timestamp");
                    entry.data = obj.getString("data");
                    entries.add(entry);
                }

                // Sorting by timestamp makes later entries overwrite earlier ones for the same
                // train, and puts the newest entry last, where the stored timestamp is taken from.
                Collections.sort(entries, new UpdateTimeComparator());

                RttDbHelper rttDbHelper = new RttDbHelper(context);
                SQLiteDatabase rttDb = rttDbHelper.getWritableDatabase();

                // Version 3 matches AppDbHelper's onUpgrade, which brings files of version 1 or 2
                // up to all three tables.
                AppDbHelper appDbHelper = new AppDbHelper(context, "modified_database", null, 3);
                SQLiteDatabase appDb = appDbHelper.getWritableDatabase();

                try {
                    for (int j = 0; j < entries.size(); j++) {
                        Log.e(TAG, "doInBackgroundTime: " + entries.get(j).timestamp);
                        // An entry whose data is not a JSON array throws here, outside the
                        // per-item try; the sync then ends with status 3 after both databases are
                        // closed.
                        arr = new JSONArray(entries.get(j).data);

                        for (int k = 0; k < arr.length(); k++) {
                            // Each item is applied in its own try, so a malformed item is skipped
                            // without stopping the others; writes already made for that item stay
                            // in place.
                            try {
                                String dataStr = arr.getString(k);

                                JSONObject itemObj = new JSONObject(dataStr);

                                Log.e(TAG, "doInBackground: " + itemObj.getInt("train_id"));
                                Log.e(TAG, "doInBackgroundMode: " + itemObj.getInt("mode"));

                                // Item mode 1 inserts a new train row with the given id.
                                // Otherwise, the train row is updated only when train_edit is
                                // true. Route changes are applied in either case.
                                if (itemObj.getInt("mode") == 1) {
                                    ContentValues trainValues = new ContentValues();
                                    trainValues.put("_id", itemObj.getInt("train_id"));
                                    trainValues.put("trainNO", itemObj.getInt("train_no"));
                                    trainValues.put("trainName", itemObj.getString("train_name"));

                                    JSONArray daysOfRun = itemObj.getJSONArray("runs_on");

                                    // runs_on holds seven booleans starting with Sunday; a shorter
                                    // array throws, and the item is skipped.
                                    trainValues.put("sun", daysOfRun.getBoolean(0));
                                    trainValues.put("mon", daysOfRun.getBoolean(1));
                                    trainValues.put("tue", daysOfRun.getBoolean(2));
                                    trainValues.put("wed", daysOfRun.getBoolean(3));
                                    trainValues.put("thu", daysOfRun.getBoolean(4));
                                    trainValues.put("fri", daysOfRun.getBoolean(5));
                                    trainValues.put("sat", daysOfRun.getBoolean(6));

                                    // insertOrThrow turns a failed insert into an exception, which
                                    // skips the rest of this item, including its routes.
                                    rttDb.insertOrThrow("train_table", null, trainValues);
                                } else if (itemObj.optBoolean("train_edit")) {
                                    ContentValues trainValues = new ContentValues();
                                    trainValues.put("trainNO", itemObj.getInt("train_no"));
                                    trainValues.put("trainName", itemObj.getString("train_name"));

                                    JSONArray daysOfRun = itemObj.getJSONArray("runs_on");

                                    trainValues.put("sun", daysOfRun.getBoolean(0));
                                    trainValues.put("mon", daysOfRun.getBoolean(1));
                                    trainValues.put("tue", daysOfRun.getBoolean(2));
                                    trainValues.put("wed", daysOfRun.getBoolean(3));
                                    trainValues.put("thu", daysOfRun.getBoolean(4));
                                    trainValues.put("fri", daysOfRun.getBoolean(5));
                                    trainValues.put("sat", daysOfRun.getBoolean(6));


                                    rttDb.update("train_table", trainValues, "_id = " + itemObj.getInt("train_id"), null);
                                }

                                JSONArray routeListArray = itemObj.getJSONArray("route_list");

                                for (int l = 0; l < routeListArray.length(); l++) {
                                    JSONObject routeObj = routeListArray.getJSONObject(l);
                                    ContentValues routeValues = new ContentValues();

                                    // Route mode 2 changes the arrival time and day offset of an
                                    // existing stop, mode 3 removes the stop, and mode 1 adds it;
                                    // any other mode is ignored. Each stop is identified by its
                                    // train id and station id.
                                    if (routeObj.getInt("mode") == 2) {
                                        routeValues.put("arrival", routeObj.getString("time"));
                                        routeValues.put("datePlus", routeObj.getInt("date_plus"));

                                        rttDb.update("route_table", routeValues, "trainId = " + itemObj.getInt("train_id") + " AND stationId = " + routeObj.getInt("station_id"), null);
                                    } else if (routeObj.getInt("mode") == 3) {
                                        rttDb.delete("route_table", "trainId = " + itemObj.getInt("train_id") + " AND stationId = " + routeObj.getInt("station_id"), null);

                                    } else if (routeObj.getInt("mode") == 1) {
                                        routeValues.put("arrival", routeObj.getString("time"));
                                        routeValues.put("datePlus", routeObj.getInt("date_plus"));
                                        routeValues.put("stationId", routeObj.getInt("station_id"));
                                        routeValues.put("trainId", itemObj.getInt("train_id"));

                                        rttDb.insertOrThrow("route_table", null, routeValues);
                                    }
                                }

                                String[] cols = {"trainNO", "trainName"};

                                // The train's number and name are read back from the database
                                // rather than taken from the item, so items with train_edit false
                                // still get them.
                                Cursor cursor = rttDb.query("train_table", cols, "_id = " + itemObj.getInt("train_id"), null, null, null, null);

                                // A train that is not in train_table gets no modified-data row.
                                if (cursor.getCount() > 0) {
                                    cursor.moveToNext();

                                    ContentValues modifiedValues = new ContentValues();
                                    modifiedValues.put("trainId", itemObj.getInt("train_id"));
                                    modifiedValues.put("trainNO", cursor.getInt(0));
                                    modifiedValues.put("trainName", cursor.getString(1));
                                    modifiedValues.put("mode", itemObj.getInt("mode"));
                                    modifiedValues.put("timestamp", entries.get(j).timestamp);
                                    modifiedValues.put("is_read", false);

                                    try {
                                        // A failed notice insert is swallowed, so the cursor below
                                        // is still closed and the next item is processed.
                                        appDb.insertOrThrow("modified_data_table", null, modifiedValues);
                                    } catch (Exception e) {}

                                }
                                cursor.close();
                            } catch (Exception e) {
                                // Skip items that cannot be applied
                                continue;
                            }
                        }
                    }
                } finally {
                    // Closed also when an entry cannot be read.
                    appDb.close();
                    rttDb.close();
                }

                SharedPreferences.Editor editor = prefs.edit();

                // Stored only after every entry has been processed, so a run that fails repeats
                // the same request next time.
                editor.putLong("timestamp", entries.get(entries.size() - 1).timestamp);

                editor.commit();

                status = 1;
            } else {
                // The stored timestamp is left as it is; the next check is still scheduled below.
                status = 2;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Returning here skips scheduling the next check, so update_time keeps its old value.
            status = 3;
            return null;
        }

        try {
            SharedPreferences.Editor editor = prefs.edit();

            // Next update check is due four hours from now
            editor.putLong("update_time", System.currentTimeMillis() + (4 * 60 * 60 * 1000));

            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
            status = 3;
        }

        return null;
    }

    @Override
    public void onPostExecute(Void result) {
        if (status == 1) {
            listener.onSuccess();
        } else if (status == 2) {
            listener.onNoNewData();
        } else {
            listener.onFailure();
        }
    }

    private class UpdateTimeComparator implements Comparator<UpdateEntry> {
        @Override
        public int compare(UpdateEntry a, UpdateEntry b) {
            // Sorts in ascending order: the result is negative when a is older than b.
            return a.timestamp.compareTo(b.timestamp);
        }
    }

    public interface SyncListener {
        void onSuccess();

        void onFailure();

        void onNoNewData();

        /**
         * Called from onPreExecute on the main thread, before the download begins.
         */
        void onSyncStart();
    }

    public void setListener(SyncListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        listener.onSyncStart();
    }
}
