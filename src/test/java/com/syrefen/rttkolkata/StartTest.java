/*
 * Launches the app once per theme and checks Home's first state: the Home fragment and its route
 * fields, a day spinner that starts at Sunday, the guest greeting and visible login button in the
 * drawer, a theme item that names the other theme, and the timetable database file.
 */
package com.syrefen.rttkolkata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;

public class StartTest extends AppTestBase {

    @Test
    public void startShowsHomeInBothThemes() {
        for (int theme : new int[]{1, 0}) {
            launch(theme, false);
            assertTrue(fragment("home") instanceof HomeFragment);
            assertNotNull(view(R.id.mac_source));
            assertNotNull(view(R.id.mac_destination));
            assertNotNull(view(R.id.bt_search));
            assertEquals("Sunday", ((Spinner) view(R.id.sp_days)).getAdapter().getItem(0));
            NavigationView drawer = view(R.id.navigation_view);
            assertEquals("Hello Guest!", ((TextView) drawer.getHeaderView(0).findViewById(R.id.tv_name)).getText().toString());
            // Theme 0 is the dark theme, so its menu item offers the light one; theme 1 offers the
            // dark one.
            assertEquals(theme == 0 ? "Switch to Light Theme" : "Switch to Dark Theme",
                    drawer.getMenu().findItem(R.id.change_theme).getTitle().toString());
            assertEquals(View.VISIBLE, drawer.findViewById(R.id.login_button).getVisibility());
            // The timetable database was copied from the asset on first run.
            assertTrue(activity.getDatabasePath("RTT_Kol_Db").exists());
            activity.finish();
        }
    }
}
