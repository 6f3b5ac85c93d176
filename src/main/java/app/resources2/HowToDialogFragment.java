/*
 * Shows a full-screen, untitled help dialog whose layout is chosen from a saved theme preference,
 * and closes it when its dismiss icon is tapped. onCreateView inflates the layout and registers
 * the fragment as the click listener for that icon. onStart then stretches the window to fill the
 * screen, clears its background, and logs the screen.
 */
package app.resources2;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.syrefen.rttkolkata.R;

import androidx.fragment.app.DialogFragment;
import app.timetable.AppUtils;

public class HowToDialogFragment extends DialogFragment implements View.OnClickListener{
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("app_data", Context.MODE_PRIVATE);
        // A stored theme of 0 selects how_to; any other value, including the default 1 when
        // nothing is saved, selects how_to_light.
        int theme = sharedPreferences.getInt("theme", 1);
        View v = inflater.inflate(theme == 0 ? R.layout.how_to : R.layout.how_to_light, container, false);
        // The title feature is dropped before the dialog's content is set, which
        // Window.requestFeature requires.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        ImageView dismiss =  v.findViewById(R.id.iv_dismiss);
        dismiss.setOnClickListener(this);

        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // When getDialog() returns null, the window sizing is skipped, but the screen is still logged.
        if (dialog != null) {
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        AppUtils.logScreen(getActivity(), "How To");
    }

    @Override
    public void onClick(View view) {
        // Only taps on the dismiss icon close the dialog; clicks from other views are ignored.
        if (view.getId() == R.id.iv_dismiss)
            dismiss();
    }
}
