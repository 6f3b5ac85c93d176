/*
 * Shows one train's stops in a RecyclerView, with a header, an optional error-report link and a
 * native ad slot, all driven by the arguments Bundle. The host activity must implement
 * TrainDetailsListener. onResume and onPause report the train as shown and then hidden through it,
 * and the link forwards clicks to it. openTrainList rebuilds the previous screen from the same
 * arguments and swaps it into the main container. Two purchase flags in app_data decide whether an
 * ad is shown, checked before loading and again when it arrives.
 */
package com.syrefen.rttkolkata;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.ads.nativetemplates.TemplateView;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.nativead.NativeAd;

import java.util.ArrayList;

import app.resources2.TrainListFragment;
import app.timetable.AppUtils;
import app.timetable.EventDate;

/**
 * A train's stops in time order. Opened from Home (from_home) or from a route's train list, whose
 * source (month 1), destination (2) and the stops between (3) are marked.
 */
public class TrainDetailsFragment extends Fragment {
    private TrainDetailsListener listener;
    private SharedPreferences prefs;
    private LinearLayout adContainer;
    private TemplateView adView;

    public interface TrainDetailsListener {
        void setTrainVisible(boolean isVisible, String trainNo, String trainName);

        void onReportError();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException at attach when the host activity does not implement
        // TrainDetailsListener.
        listener = (TrainDetailsListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // prefs must be assigned before checkPurchased runs below, because it reads the purchase
        // flags.
        prefs = getActivity().getSharedPreferences("app_data", Context.MODE_PRIVATE);
        View view = inflater.inflate(R.layout.train_details, container, false);

        TextView header = view.findViewById(R.id.tv_header);
        // A missing train_no or train_name is shown as the text null.
        header.setText(getArguments().getString("train_no") + ", " + getArguments().getString("train_name"));

        // The light theme has no report icon in the top bar, so the screen offers it itself.
        TextView reportError = view.findViewById(R.id.tv_report_error);
        // A missing theme value counts as 1, so the link shows unless theme is exactly 0.
        reportError.setVisibility(prefs.getInt("theme", 1) == 0 ? View.GONE : View.VISIBLE);
        reportError.setOnClickListener(v -> listener.onReportError());

        // The adapter takes this list as given, so the data entry must be present for getItemCount
        // to work.
        ArrayList<EventDate> stops = getArguments().getParcelableArrayList("data");
        RecyclerView stopList = view.findViewById(R.id.rv_stops);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        stopList.setLayoutManager(layoutManager);
        stopList.setAdapter(new StopAdapter(stops));
        // selection defaults to 0, which puts the first stop at the top.
        layoutManager.scrollToPosition(getArguments().getInt("selection"));

        adContainer = view.findViewById(R.id.ll_ad_container);
        adView = view.findViewById(R.id.my_template);
        // Comes after both ad views are looked up, because checkPurchased and its ad callback use
        // adContainer and adView.
        checkPurchased();
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AppUtils.logScreen(getActivity(), "Train Details");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the call in onPause, so the host learns when the screen comes to the
        // foreground and when it leaves it.
        listener.setTrainVisible(true, getArguments().getString("train_no"), getArguments().getString("train_name"));
    }

    @Override
    public void onPause() {
        listener.setTrainVisible(false, getArguments().getString("train_no"), getArguments().getString("train_name"));
        super.onPause();
    }

    /**
     * Back goes to Home when the train was searched there, otherwise to the train list it came
     * from, rebuilt from the route it was opened with.
     */
    public void openTrainList() {
        Fragment fragment;
        String tag;
        if (getArguments().getBoolean("from_home")) {
            fragment = new HomeFragment();
            tag = "home";
        } else {
            fragment = new TrainListFragment();
            Bundle bundle = new Bundle();
            bundle.putString("time", getArguments().getString("time"));
            bundle.putString("source", getArguments().getString("source"));
            bundle.putString("destination", getArguments().getString("destination"));
            bundle.putInt("source_id", getArguments().getInt("source_id"));
            bundle.putInt("destination_id", getArguments().getInt("destination_id"));
            bundle.putString("day", getArguments().getString("day"));
            // The route's trains, kept here under train_data, go on under the key data, together
            // with the route fields copied above.
            bundle.putParcelableArrayList("data", getArguments().getParcelableArrayList("train_data"));
            fragment.setArguments(bundle);
            tag = "train_list";
        }
        // No back stack entry is added, so this fragment is not restored by Back from the new
        // screen.
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.ll_main_container, fragment, tag).commit();
    }

    /**
     * Hides the ad once PRO is bought or earned for the day; otherwise asks for a native ad.
     */
    public void checkPurchased() {
        // Either flag alone hides the slot. With neither set, the slot keeps its layout visibility
        // until an ad arrives.
        if (prefs.getBoolean("is_purchased", false) || prefs.getBoolean("is_purchased_ad", false)) {
            adContainer.setVisibility(View.GONE);
        } else {
            new AdLoader.Builder(getActivity(), getResources().getString(R.string.native_ad_id))
                    .forNativeAd(this::showNativeAd).build().loadAd(new AdRequest.Builder().build());
        }
    }

    private void showNativeAd(NativeAd nativeAd) {
        // Checked again because the ad can arrive after the fragment has left its activity, or
        // after a purchase made while the ad was loading.
        if (getActivity() == null || prefs.getBoolean("is_purchased", false) || prefs.getBoolean("is_purchased_ad", false))
            return;
        adContainer.setVisibility(View.VISIBLE);
        adView.setNativeAd(nativeAd);
    }

    private class StopAdapter extends RecyclerView.Adapter<StopAdapter.StopViewHolder> {
        private final ArrayList<EventDate> stops;

        private StopAdapter(ArrayList<EventDate> stops) {
            this.stops = stops;
        }

        @Override
        public StopViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new StopViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.train_stop_cell, parent, false));
        }

        @Override
        public void onBindViewHolder(StopViewHolder holder, int position) {
            EventDate stop = stops.get(position);
            holder.stationText.setText(stop.stationName + " [" + stop.stationCode + "]");
            holder.timeText.setText(stop.arrivalTime);
            // The route's own span is tinted, its two ends in bold.
            holder.itemView.setBackgroundColor(stop.routePart == 0 ? Color.TRANSPARENT : Color.parseColor("#553A4DB7"));
            // Rows are recycled, so every bind sets both tint and weight. routePart 3 gets the
            // tint in normal weight, and 0 gets neither.
            holder.stationText.setTypeface(null, stop.routePart == 1 || stop.routePart == 2 ? Typeface.BOLD : Typeface.NORMAL);
        }

        @Override
        public int getItemCount() {
            return stops.size();
        }

        private class StopViewHolder extends RecyclerView.ViewHolder {
            private final TextView stationText, timeText;

            private StopViewHolder(View itemView) {
                super(itemView);
                stationText = itemView.findViewById(R.id.tv_station);
                timeText = itemView.findViewById(R.id.tv_time);
            }
        }
    }
}
