/*
 * Reads every row of modified_data_table, turns each into three display strings, then marks all
 * unread rows as read. The query copies its rows into memory first, so the update changes only the
 * stored flags and not what this screen lists. getTheme picks the dark or light style from
 * app_data, and the toolbar's up arrow closes the activity.
 */
package com.syrefen.rttkolkata;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import app.timetable.AppDbHelper;
import app.timetable.AppUtils;

/**
 * Lists the timetable changes TimetableSyncTask logged, newest first, and marks them read so the
 * unread counters clear.
 */
public class UpdateHistory extends AppCompatActivity {
    private SharedPreferences prefs;

    @Override
    public Resources.Theme getTheme() {
        Resources.Theme theme = super.getTheme();
        prefs = getSharedPreferences("app_data", Context.MODE_PRIVATE);
        // A missing theme value counts as 1 and gives the light style. Only 0 selects the dark
        // AppTheme.
        theme.applyStyle(prefs.getInt("theme", 1) == 0 ? R.style.AppTheme : R.style.AppThemeLight, true);
        return theme;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.update_history);
        Toolbar toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Update history");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Opened writable because the same handle runs the is_read update further down.
        SQLiteDatabase db = new AppDbHelper(this, "modified_database", null, 3).getWritableDatabase();
        // Rows with the same timestamp are ordered by sequence, also descending.
        Cursor cursor = db.query("modified_data_table", new String[]{"trainNO", "trainName", "mode", "timestamp"},
                null, null, null, null, "timestamp DESC, sequence DESC");
        ArrayList<String[]> updates = new ArrayList<>();
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());
        while (cursor.moveToNext()) {
            // Each entry is {number - name, change kind, date}. Mode 1 reads New train and every
            // other value Timetable changed. The millisecond timestamp is shown as day, short
            // month and year in the device locale.
            updates.add(new String[]{cursor.getString(0) + " - " + cursor.getString(1),
                    cursor.getInt(2) == 1 ? "New train" : "Timetable changed",
                    dateFormat.format(new Date(cursor.getLong(3)))});
        }
        cursor.close();

        ContentValues read = new ContentValues();
        // ContentValues stores true as 1, which leaves these rows outside the "0" match below.
        read.put("is_read", true);
        // Touches only rows still at 0, and it completes before the database is closed on the next
        // line.
        db.update("modified_data_table", read, "is_read = ?", new String[]{"0"});
        db.close();

        // The empty-state text shows only when the query returned no rows.
        findViewById(R.id.tv_status).setVisibility(updates.isEmpty() ? View.VISIBLE : View.GONE);
        RecyclerView recyclerView = findViewById(R.id.rv_updates);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new UpdateAdapter(updates));
    }

    @Override
    protected void onStart() {
        super.onStart();
        AppUtils.logScreen(this, "Update history");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled in onCreate. Finishing returns to the screen that started this one.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Static, so it keeps no reference to the activity. Each String[] is read by position: 0
     * train, 1 change, 2 date.
     */
    private static class UpdateAdapter extends RecyclerView.Adapter<UpdateAdapter.UpdateViewHolder> {
        private final ArrayList<String[]> updates;

        private UpdateAdapter(ArrayList<String[]> updates) {
            this.updates = updates;
        }

        @Override
        public UpdateViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new UpdateViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.update_history_cell, parent, false));
        }

        @Override
        public void onBindViewHolder(UpdateViewHolder holder, int position) {
            holder.trainText.setText(updates.get(position)[0]);
            holder.changeText.setText(updates.get(position)[1]);
            holder.dateText.setText(updates.get(position)[2]);
        }

        @Override
        public int getItemCount() {
            return updates.size();
        }

        private static class UpdateViewHolder extends RecyclerView.ViewHolder {
            private final TextView trainText, changeText, dateText;

            private UpdateViewHolder(View itemView) {
                super(itemView);
                trainText = itemView.findViewById(R.id.tv_train);
                changeText = itemView.findViewById(R.id.tv_change);
                dateText = itemView.findViewById(R.id.tv_date);
            }
        }
    }
}
