/*
 * Shows the saved favourite routes from fav_route_table in the local SQLite database as a list,
 * newest first, and lets the user pick one or delete one. onCreate reads every row into FavRoute
 * objects once and hands that list to FavAdapter, whose view holders later change the same list. A
 * tap stores the route in static fields and closes the screen. A long press opens a confirmation
 * dialog that deletes the matching rows from both the table and the list. The stored "theme"
 * preference picks the layouts and colours used throughout.
 */
package com.syrefen.rttkolkata;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.model.FavRoute;
import app.timetable.AppDbHelper;
import app.timetable.AppUtils;
import app.timetable.DividerItemDecoration;

import java.util.ArrayList;

public class FavListActivity extends AppCompatActivity {
    /**
     * Set from a tapped row just before finish(). It stays null until the first tap, and because
     * it is static it outlives this activity instance.
     */
    public static FavRoute selectedRoute;
    /**
     * Set to true together with selectedRoute when a row is tapped; nothing in this file sets it
     * back to false.
     */
    public static boolean routeSelected = false;
    /**
     * Read again by the adapter and view holders on every inflate, bind and long press, so the
     * theme is rechecked each time rather than cached.
     */
    private SharedPreferences prefs;
    private TextView statusView;
    private AppDbHelper dbHelper;

    @Override
    public Resources.Theme getTheme() {
        Resources.Theme theme = super.getTheme();
        // prefs is assigned here as well as in onCreate, so the field holds the preferences
        // whenever the theme is resolved.
        prefs = getSharedPreferences("app_data", Context.MODE_PRIVATE);
        theme.applyStyle(prefs.getInt("theme",1) == 0 ? R.style.AppTheme : R.style.AppThemeLight, true);

        return theme;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = getSharedPreferences("app_data", Context.MODE_PRIVATE);
        // The layout choice follows the same rule as the theme: 0 gives fav_list_activity and
        // anything else gives the _light variant. Both layouts need the toolbar, tv_status and
        // rv_fav_list ids used below.
        setContentView(prefs.getInt("theme",1) == 0 ? R.layout.fav_list_activity : R.layout.fav_list_activity_light);
        Toolbar toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        // The title is left empty and the up arrow is shown; a press on that arrow is handled in
        // onOptionsItemSelected.
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // status view, shown when there are no favourites
        statusView = findViewById(R.id.tv_status);

        // load the favourite routes, newest first
        dbHelper = new AppDbHelper(this, "modified_database", null, 3);
        // Opened with the same name and version 3 as the helper in the delete handler, so both
        // work on the same database.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // The column order here fixes the cursor indices 0 to 5 read in the loop below.
        Cursor cursor = db.query(
                "fav_route_table",
                new String[]{"stationSourceName", "stationSourceID", "stationSourceCode", "stationDestName",
                        "stationDestID", "stationDestCode"},
                null,
                null,
                null,
                null,
                "timestamp DESC"
        );

        // With no rows, the empty-state text is shown and onCreate returns early, so the
        // RecyclerView gets neither a layout manager nor an adapter.
        if (cursor.getCount() == 0) {
            statusView.setVisibility(View.VISIBLE);
            cursor.close();
            db.close();
            return;
        }

        RecyclerView recyclerView = findViewById(R.id.rv_fav_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        ArrayList<FavRoute> favRoutes = new ArrayList<>();
        // moveToNext starts before the first row, so each row is visited exactly once. IDs are
        // read as int, and names and codes as strings.
        while (cursor.moveToNext()) {
            FavRoute favRoute = new FavRoute();
            favRoute.setSourceName(cursor.getString(0));
            favRoute.setSourceId(cursor.getInt(1));
            favRoute.setSourceCode(cursor.getString(2));
            favRoute.setDestName(cursor.getString(3));
            favRoute.setDestId(cursor.getInt(4));
            favRoute.setDestCode(cursor.getString(5));

            favRoutes.add(favRoute);
        }
        cursor.close();
        // After this point the rows live only in favRoutes, which the adapter shares and later
        // changes.
        db.close();

        FavAdapter adapter = new FavAdapter(favRoutes);
        recyclerView.setAdapter(adapter);

        // The divider is added only when the stored value is exactly 1.
        if(prefs.getInt("theme", 1) == 1) {
            DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(ContextCompat.getDrawable(this, R.drawable.divider));
            recyclerView.addItemDecoration(dividerItemDecoration);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar's up arrow closes the list without touching routeSelected or selectedRoute.
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
        AppUtils.logScreen(this, "Fav list");
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Finishing on every stop means that leaving this screen, including going to the
        // background, discards it instead of keeping it on the back stack.
        finish();
    }

    /**
     * Binds one row per FavRoute. The list it is given is the same object the view holders remove
     * from, so a deletion shows up once notifyDataSetChanged runs.
     */
    private class FavAdapter extends RecyclerView.Adapter<FavAdapter.FavViewHolder> {
        ArrayList<FavRoute> routes;

        private FavAdapter(ArrayList<FavRoute> routes) {
            this.routes = routes;
        }

        @Override
        public FavViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater;
            View v;

            // The dark cell is used for 0 and the light cell otherwise. The two cells differ in
            // their clickable root (card or ll_parent), which FavViewHolder depends on.
            if(prefs.getInt("theme", 1) == 0) {
                layoutInflater = LayoutInflater.from(parent.getContext());
                v = layoutInflater.inflate(R.layout.fav_route_list_cell, parent, false);
            } else {
                layoutInflater = LayoutInflater.from(parent.getContext());
                v = layoutInflater.inflate(R.layout.fav_route_list_cell_light, parent, false);
            }
            return new FavViewHolder(v);
        }

        @Override
        public void onBindViewHolder(FavViewHolder holder, int position) {
            holder.bind(routes.get(position));
        }

        @Override
        public int getItemCount() {
            return routes.size();
        }

        /**
         * Each holder listens on the whole cell root: a tap selects the route and a long press
         * offers to delete it.
         */
        public class FavViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
            private TextView sourceText;
            private TextView destText;

            private CardView cardView;

            private LinearLayout parentLayout;

            private FavViewHolder(View itemView) {
                super(itemView);

                sourceText = itemView.findViewById(R.id.tv_source);
                destText = itemView.findViewById(R.id.tv_dest);

                // Listeners go on R.id.card in the dark cell and on R.id.ll_parent in the light
                // cell, so each cell layout must contain its own id.
                if(prefs.getInt("theme", 1) == 0) {
                    cardView = itemView.findViewById(R.id.card);
                    cardView.setOnClickListener(this);
                    cardView.setOnLongClickListener(this);
                } else {
                    parentLayout = itemView.findViewById(R.id.ll_parent);
                    parentLayout.setOnClickListener(this);
                    parentLayout.setOnLongClickListener(this);
                }
            }


            void bind(FavRoute thisRoute) {
                String tempString;
                // For a source named Central with code CEN, this builds Central<b><font
                // color="#5e0505"> [CEN]</font></b>, shown as the name followed by a bold coloured
                // [CEN]. The light branch differs only in the colour.
                if(prefs.getInt("theme", 1) == 0) {
                    // station name followed by its code in bold colour
                    tempString = thisRoute.getSourceName() + "<b><font color=\"#5e0505\"> [";
                    tempString = tempString + thisRoute.getSourceCode() + "]</font></b>";
                    sourceText.setText(Html.fromHtml(tempString));

                    tempString = thisRoute.getDestName() + "<b><font color=\"#5e0505\"> [";
                    tempString = tempString + thisRoute.getDestCode() + "]</font></b>";
                    destText.setText(Html.fromHtml(tempString));
                } else {
                    // station name followed by its code in bold colour
                    tempString = thisRoute.getSourceName() + "<b><font color=\"#3A4DB7\"> [";
                    tempString = tempString + thisRoute.getSourceCode() + "]</font></b>";
                    sourceText.setText(Html.fromHtml(tempString));

                    tempString = thisRoute.getDestName() + "<b><font color=\"#3A4DB7\"> [";
                    tempString = tempString + thisRoute.getDestCode() + "]</font></b>";
                    destText.setText(Html.fromHtml(tempString));
                }
            }

            /**
             * getAdapterPosition maps the holder to its current index in routes, so the right
             * route is picked even after deletions have shifted the rows.
             */
            @Override
            public void onClick(View view) {
                // mark that a route was chosen
                FavListActivity.routeSelected = true;

                // remember the chosen route for the caller
                FavListActivity.selectedRoute = routes.get(getAdapterPosition());

                // finish this activity
                finish();
            }

            @Override
            public boolean onLongClick(View view) {
                // Gives haptic feedback for the long press before the dialog opens.
                view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);

                final AlertDialog dialog = new AlertDialog.Builder(FavListActivity.this).create();

                // The message names both stations in bold with their codes in the theme's colour,
                // for example "Remove Central [CEN] to North [NTH] from favourite list?".
                if(prefs.getInt("theme", 1) == 0) {
                    String dialogMessage = "Remove <b>" + routes.get(getAdapterPosition()).getSourceName();
                    dialogMessage = dialogMessage + "<font color=\"#5e0505\"> [";
                    dialogMessage = dialogMessage + routes.get(getAdapterPosition()).getSourceCode() + "]</font></b> ";

                    dialogMessage = dialogMessage + " to <b>" + routes.get(getAdapterPosition()).getDestName();
                    dialogMessage = dialogMessage + "<font color=\"#5e0505\"> [";
                    dialogMessage = dialogMessage + routes.get(getAdapterPosition()).getDestCode() + "]</font></b>";

                    dialogMessage = dialogMessage + " from favourite list?";

                    dialog.setMessage(Html.fromHtml(dialogMessage));
                } else {
                    String dialogMessage = "Remove <b>" + routes.get(getAdapterPosition()).getSourceName();
                    dialogMessage = dialogMessage + "<font color=\"#2B548D\"> [";
                    dialogMessage = dialogMessage + routes.get(getAdapterPosition()).getSourceCode() + "]</font></b> ";

                    dialogMessage = dialogMessage + " to <b>" + routes.get(getAdapterPosition()).getDestName();
                    dialogMessage = dialogMessage + "<font color=\"#2B548D\"> [";
                    dialogMessage = dialogMessage + routes.get(getAdapterPosition()).getDestCode() + "]</font></b>";

                    dialogMessage = dialogMessage + " from favourite list?";

                    dialog.setMessage(Html.fromHtml(dialogMessage));
                }

                // Yes deletes the route and updates the list. The holder's position is read again
                // inside the click handler.
                dialog.setButton(AlertDialog.BUTTON_POSITIVE,
                        "Yes",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                // delete the row from table
                                SQLiteDatabase db;
                                // A fresh helper with the same name and version as the one in
                                // onCreate, opened and closed just for this delete.
                                AppDbHelper dbHelper = new AppDbHelper(FavListActivity.this, "modified_database", null, 3);
                                db = dbHelper.getWritableDatabase();

                                int stationSourceID = routes.get(getAdapterPosition()).getSourceId();
                                int stationDestID = routes.get(getAdapterPosition()).getDestId();

                                // The WHERE clause matches on both IDs, so every stored row for
                                // this source and destination pair is removed, duplicates
                                // included. The IDs are written into the clause, which is why
                                // whereArgs is null.
                                db.delete(
                                        "fav_route_table",
                                        "stationSourceID = " + stationSourceID
                                                + " AND stationDestID = " + stationDestID,
                                        null);
                                db.close();

                                // remove the whole row from recycler view
                                routes.remove(getAdapterPosition());

                                // notifyDataSetChanged rebinds every row, so the remaining holders
                                // show the shifted list after the removal.
                                FavAdapter.this.notifyDataSetChanged();

                                // check if the recycler list is empty
                                if(routes.size() == 0) {
                                    // When the last route is removed, the empty-state text becomes
                                    // visible.
                                    statusView.setVisibility(View.VISIBLE);
                                }
                            }
                        });

                // Not Now does nothing itself; the AlertDialog closes on any button press.
                dialog.setButton(AlertDialog.BUTTON_NEGATIVE,
                        "Not Now",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                            }
                        });

                // The lookups below run after show(), once the dialog has built its message and
                // button views.
                dialog.show();

                // The font is loaded from assets on every long press, although it is applied only
                // in the light theme.
                Typeface font = Typeface.createFromAsset(getAssets(), "fonts/Montserrat/Montserrat-Regular.ttf");
                TextView textView = dialog.getWindow().findViewById(android.R.id.message);
                Button positiveButton = dialog.getWindow().findViewById(android.R.id.button1);
                Button negativeButton = dialog.getWindow().findViewById(android.R.id.button2);

                // Only when the value is exactly 1 do the message and both buttons get Montserrat
                // and the #2B548D text colour. Each view is null-checked because findViewById can
                // return null.
                if(prefs.getInt("theme", 1) == 1) {
                    if (textView != null) {
                        textView.setTypeface(font);
                    }
                    if (positiveButton != null) {
                        positiveButton.setTypeface(font, Typeface.BOLD);
                        positiveButton.setTextColor(Color.parseColor("#2B548D"));
                    }
                    if (negativeButton != null) {
                        negativeButton.setTypeface(font, Typeface.BOLD);
                        negativeButton.setTextColor(Color.parseColor("#2B548D"));
                    }
                }

                // Consumed, so the release does not also pick the route and close the list.
                return true;
            }
        }
    }
}
