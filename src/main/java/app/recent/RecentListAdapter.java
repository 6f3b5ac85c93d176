/*
 * Shows a list of routes in a RecyclerView, choosing the layout, highlight colors and heart icons
 * from the "theme" value in the app_data preferences. Tapping the heart flips the route's favorite
 * flag and reports it to the listener. Tapping the row builds source and destination Station
 * objects and passes them on. A long press asks for confirmation, then deletes the matching row
 * from recent_route_table, removes the route from the list, and calls onRoutesEmpty once the list
 * is empty. The adapter keeps the caller's list by reference and changes it in place.
 */
package app.recent;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.model.FavRoute;
import app.model.Station;
import app.timetable.AppDbHelper;

import com.syrefen.rttkolkata.R;

import java.util.ArrayList;

public class RecentListAdapter extends RecyclerView.Adapter<RecentListAdapter.RouteViewHolder> {

    private Context context;
    /**
     * The caller's own list instance. Removals and favorite changes made here are visible to the
     * caller.
     */
    private ArrayList<FavRoute> routes;
    public interface Listener {
        void onRouteSelected(Station source, Station dest);
        void onFavoriteAdded(FavRoute route);
        void onFavoriteRemoved(FavRoute route);
        void onRoutesEmpty();
    }
    private Listener listener;
    /**
     * Read on each bind, long press and holder creation. The theme defaults to 1 when it is
     * absent.
     */
    private SharedPreferences prefs;
    public RecentListAdapter(Context context, ArrayList<FavRoute> routes, Listener listener){
        this.routes = routes;
        this.context = context;
        prefs = context.getSharedPreferences("app_data", Context.MODE_PRIVATE);
        this.listener = listener;
    }

    public class RouteViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener{
        private TextView sourceText, destText;
        private ImageView favIcon;
        private LinearLayout parentLayout;
        /**
         * The heart icon and the row both use onClick, which tells them apart by view id. Only the
         * row responds to long presses.
         */
        private RouteViewHolder(View itemView) {
            super(itemView);
            sourceText = itemView.findViewById(R.id.tv_source);
            destText = itemView.findViewById(R.id.tv_dest);
            favIcon = itemView.findViewById(R.id.ivFav);
            parentLayout = itemView.findViewById(R.id.ll_parent);
            favIcon.setOnClickListener(this);
            parentLayout.setOnClickListener(this);
            parentLayout.setOnLongClickListener(this);
        }

        void bind(FavRoute route) {
            String source;
            String dest;
            // Theme 0 uses color #5e0505 and the ic_favorite icons; any other value uses #3A4DB7
            // and the like icons. For a name N and code C the markup renders as "N [C]", with the
            // bracketed code bold and colored.
            if(prefs.getInt("theme", 1)==0) {
                source = route.getSourceName() + "<b><font color=\"#5e0505\"> [" + route.getSourceCode() + "]</font></b>";
                dest = route.getDestName() + "<b><font color=\"#5e0505\"> [" + route.getDestCode() + "]</font></b>";
                if (route.isFavorite()) favIcon.setImageResource(R.drawable.ic_favorite);
                else favIcon.setImageResource(R.drawable.ic_favorite_border);
            }
            else{
                source = route.getSourceName() + "<b><font color=\"#3A4DB7\"> [" + route.getSourceCode() + "]</font></b>";
                dest = route.getDestName() + "<b><font color=\"#3A4DB7\"> [" + route.getDestCode() + "]</font></b>";
                if (route.isFavorite()) favIcon.setImageResource(R.drawable.like_icon);
                else favIcon.setImageResource(R.drawable.like_icon_grey);
            }
            sourceText.setText(Html.fromHtml(source));
            destText.setText(Html.fromHtml(dest));
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.ivFav:
                    // The position is read again on each call, so the flag is flipped on the route
                    // currently at this holder's position, and that same object is passed to the
                    // listener.
                    if(routes.get(getAdapterPosition()).isFavorite()) {
                        routes.get(getAdapterPosition()).setFavorite(false);
                        listener.onFavoriteRemoved(routes.get(getAdapterPosition()));
                    }
                    else {
                        routes.get(getAdapterPosition()).setFavorite(true);
                        listener.onFavoriteAdded(routes.get(getAdapterPosition()));
                    }
                    // Rebinding every row lets the heart icon show the new flag.
                    notifyDataSetChanged();
                    break;
                case R.id.ll_parent:
                    int position = getAdapterPosition();
                    // Only id, code and name are copied into each Station; no other fields are
                    // set.
                    Station source = new Station(), dest = new Station();
                    source.id = routes.get(position).getSourceId();
                    source.code = routes.get(position).getSourceCode();
                    source.name = routes.get(position).getSourceName();
                    dest.id = routes.get(position).getDestId();
                    dest.code = routes.get(position).getDestCode();
                    dest.name = routes.get(position).getDestName();
                    listener.onRouteSelected(source, dest);
                    break;
            }
        }

        @Override
        public boolean onLongClick(final View v) {
            v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
            final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
            String source;
            // The message is built in two halves. The code color here is #5e0505 for theme 0 and
            // #2B548D otherwise, not the #3A4DB7 used in the rows.
            if(prefs.getInt("theme", 1)==0)
                source = "Remove "+ "<b>"+routes.get(getAdapterPosition()).getSourceName()+"<font color=\"#5e0505\"> [" + routes.get(getAdapterPosition()).getSourceCode()+"]</font></b>";
            else
                source = "Remove "+ "<b>"+routes.get(getAdapterPosition()).getSourceName()+"<font color=\"#2B548D\"> [" + routes.get(getAdapterPosition()).getSourceCode()+"]</font></b>";
            if(prefs.getInt("theme", 1)==0)
                source+="  to "+ "<b>"+routes.get(getAdapterPosition()).getDestName()+"<font color=\"#5e0505\"> [" + routes.get(getAdapterPosition()).getDestCode()+"]</font></b>";
            else
                source+="  to "+ "<b>"+routes.get(getAdapterPosition()).getDestName()+"<font color=\"#2B548D\"> [" + routes.get(getAdapterPosition()).getDestCode()+"]</font></b>";
            alertDialog.setMessage(Html.fromHtml(source+" from recent list?"));
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // A helper for "modified_database" at version 3 is opened on each confirmation
                    // and closed after the delete. Every row whose source and destination ids both
                    // match is removed.
                    AppDbHelper dbHelper = new AppDbHelper(context,"modified_database", null, 3);
                    SQLiteDatabase db = dbHelper.getWritableDatabase();
                    String selection = "stationSourceID = "+routes.get(getAdapterPosition()).getSourceId()+
                            " AND stationDestID = "+routes.get(getAdapterPosition()).getDestId();
                    db.delete("recent_route_table", selection, null);
                    db.close();
                    // The list entry is removed only after the database delete, using the same
                    // position.
                    routes.remove(getAdapterPosition());
                    notifyDataSetChanged();
                    // Fires only when this removal leaves the list with zero routes.
                    if(routes.size() == 0)
                        listener.onRoutesEmpty();

                }
            });
            // The empty listener still gives the button its label, and tapping it just dismisses
            // the dialog.
            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Not Now", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            alertDialog.show();

            Typeface typeface = Typeface.createFromAsset(context.getAssets(),"fonts/Montserrat/Montserrat-Regular.ttf");
            // These views are looked up only after show(), once the dialog's window content
            // exists. Each one is null-checked before it is styled.
            TextView textView = alertDialog.getWindow().findViewById(android.R.id.message);
            Button positiveButton = alertDialog.getWindow().findViewById(android.R.id.button1);
            Button negativeButton = alertDialog.getWindow().findViewById(android.R.id.button2);
            // Font and button colors apply only when the theme equals 1, while the other checks
            // test for 0. A theme of 2 gets the light layout but no custom font.
            if(prefs.getInt("theme", 1)==1) {
                if(textView!=null)
                    textView.setTypeface(typeface);
                if(positiveButton!=null) {
                    positiveButton.setTypeface(typeface, Typeface.BOLD);
                    positiveButton.setTextColor(Color.parseColor("#2B548D"));
                }
                if(negativeButton!=null) {
                    negativeButton.setTypeface(typeface, Typeface.BOLD);
                    negativeButton.setTextColor(Color.parseColor("#2B548D"));
                }

            }
            // The long press is consumed, so lifting the finger does not also open the route.
            return true;
        }
    }

    @Override
    public void onBindViewHolder(RouteViewHolder holder, int position) {
        holder.bind(routes.get(position));
    }

    @Override
    public RouteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // The theme is read when each holder is created, so holders made before a theme change
        // keep their layout.
        if(prefs.getInt("theme",1)==0)
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recent_list_cell, parent, false);
        else
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recent_list_cell_light, parent, false);

        return new RouteViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return routes.size();
    }

}
