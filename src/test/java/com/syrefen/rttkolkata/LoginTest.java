/*
 * Checks Facebook login and logout through the drawer header button, and what Home shows on start
 * from a live Facebook session or from a stored login. After each step the test reads the drawer
 * header name and the Home welcome line, together with the user_id and logged_in preferences. For
 * a new login it also reads the email the web service stored for that id. Tests poll on the drawer
 * name because it changes only after background work finishes.
 */
package com.syrefen.rttkolkata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.Profile;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;

/** Log in with Facebook from the drawer, and log out. */
public class LoginTest extends AppTestBase {

    /**
     * The name sits in the NavigationView's first header view, not in the activity layout, so it
     * is looked up there.
     */
    private String drawerName() {
        View header = ((NavigationView) view(R.id.navigation_view)).getHeaderView(0);
        return ((TextView) header.findViewById(R.id.tv_name)).getText().toString();
    }

    private String welcome() {
        return ((TextView) view(R.id.tv_user)).getText().toString();
    }

    @Test
    public void drawerButtonLogsInThenOut() {
        launch(1, false);
        View button = ((NavigationView) view(R.id.navigation_view)).getHeaderView(0).findViewById(R.id.login_button);
        assertEquals("Hello Guest!", drawerName());
        assertEquals("Welcome, Guest!", welcome());

        button.performClick();
        waitFor(() -> drawerName().equals("Local User"));
        assertEquals("Welcome, Local User!", welcome());
        assertFalse(prefs().getString("user_id", "").isEmpty());
        assertTrue(prefs().getBoolean("logged_in", false));
        // The stored user_id must be the id the web service gave this user, checked by looking up
        // that id's email there.
        assertEquals("local.user@localhost", server.email(Integer.parseInt(prefs().getString("user_id", ""))));

        // A second tap on the same button logs out, clearing user_id to an empty string and
        // logged_in to false.
        button.performClick();
        idle();
        assertEquals("Hello Guest!", drawerName());
        assertEquals("Welcome, Guest!", welcome());
        assertEquals("", prefs().getString("user_id", "x"));
        assertFalse(prefs().getBoolean("logged_in", true));
    }

    @Test
    public void loginGoesOnWhenTheProfileRequestFails() {
        // With the profile request failing, login must still complete and show the same name as in
        // the first test.
        GraphRequest.failing = true;
        launch(1, false);
        ((NavigationView) view(R.id.navigation_view)).getHeaderView(0).findViewById(R.id.login_button).performClick();
        waitFor(() -> drawerName().equals("Local User"));
    }

    @Test
    public void startRegistersALiveFacebookSessionOrShowsTheStoredUser() {
        // Signed in to Facebook but not to the app: the app registers the user on start.
        AccessToken.setCurrentAccessToken(new AccessToken("t", "1001"));
        Profile.setCurrentProfile(new Profile("1001", "Session User", null));
        launch(1, false);
        waitFor(() -> drawerName().equals("Session User"));
        assertEquals("Welcome, Session User!", welcome());
        // The first activity is finished before the stored login is written and a fresh one is
        // launched.
        activity.finish();

        // A stored login shows at once.
        prefs().edit().putString("name", "Stored User").putString("user_id", "9").putBoolean("logged_in", true).commit();
        // Theme 0 this time; the stored name must show right after launch, with no waiting.
        launch(0, false);
        assertEquals("Stored User", drawerName());
        assertEquals("Welcome, Stored User!", welcome());
    }
}
