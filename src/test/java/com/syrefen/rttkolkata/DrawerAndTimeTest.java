/*
 * Drives the navigation drawer and the Home time field of a launched MainActivity, and checks the
 * intents, preference writes and dialogs that each one produces. Drawer items are fired through
 * the NavigationView's menu. The intent the activity then started is read back from Robolectric's
 * shadow, so each check sees what would have been launched without launching it. The theme test
 * rebuilds the activity from its own restart intent to check the flip back. The time test reopens
 * the picker to check that it starts from the value just written.
 */
package com.syrefen.rttkolkata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowTimePickerDialog;

import app.resources2.HowToDialogFragment;
import app.timetable.TimePickerFragment;

public class DrawerAndTimeTest extends AppTestBase {
    private static final String PKG = "com.syrefen.rttkolkata";

    /**
     * Fires the menu item as a tap would, lets the main looper run its handler, then takes the
     * next started intent. Robolectric returns null when nothing was started and removes the
     * intent it hands out, so each call sees only intents started since the previous call.
     */
    private Intent drawerItem(int id) {
        NavigationView nav = view(R.id.navigation_view);
        nav.getMenu().performIdentifierAction(id, 0);
        idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void changeThemeFlipsPrefsAndRestarts() {
        // Starting from theme 1, one tap on the item must store 0 and hand back a restart intent
        // for MainActivity.
        launch(1, false);
        Intent restart = drawerItem(R.id.change_theme);
        assertEquals(0, prefs().getInt("theme", 1));
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        // Masking limits the check to these two flags, so any other flag the app sets on the
        // restart intent does not fail it.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK,
                restart.getFlags() & (Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK));
        assertTrue(activity.isFinishing());

        // The activity is rebuilt from the restart intent itself, so this second launch reads the
        // theme 0 just stored. Its menu then offers the switch back to light, and a second tap
        // must store 1 and finish again.
        activity = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        idle();
        NavigationView nav = view(R.id.navigation_view);
        assertEquals("Switch to Light Theme", nav.getMenu().findItem(R.id.change_theme).getTitle().toString());
        drawerItem(R.id.change_theme);
        assertEquals(1, prefs().getInt("theme", 0));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void shareRateLikePrivacyAndHowTo() {
        launch(1, false);
        // Share goes through a chooser that wraps an ACTION_SEND of plain text, and the store link
        // in it ends with the package name held in PKG.
        Intent share = drawerItem(R.id.share_app);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertEquals("Share via", share.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("Check out the Railway Time Table for Kolkata-Howrah division. "
                + "http://play.google.com/store/apps/details?id=" + PKG, send.getStringExtra(Intent.EXTRA_TEXT));

        // Here rate points at the market scheme and like at the web page; the next test shows how
        // both change with what is installed.
        Intent rate = drawerItem(R.id.rate_app);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=" + PKG, rate.getDataString());
        Intent like = drawerItem(R.id.like_fb);
        assertEquals(Intent.ACTION_VIEW, like.getAction());
        assertEquals("https://www.facebook.com/ExampleTimetablePage/", like.getDataString());

        // The privacy link is a plain view on Home, not a drawer item, so its intent is read
        // straight from the activity's shadow.
        view(R.id.tvPrivacyPolicy).performClick();
        Intent privacy = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals("https://timetable-app.example/privacy_policy.html", privacy.getDataString());

        // How-to adds a dialog fragment under the tag how_to. Its own dismiss icon must remove
        // that fragment from the manager, not just hide the dialog.
        drawerItem(R.id.how_to);
        DialogFragment howTo = (DialogFragment) fragment("how_to");
        assertTrue(howTo instanceof HowToDialogFragment);
        assertTrue(howTo.getDialog().isShowing());
        howTo.getDialog().findViewById(R.id.iv_dismiss).performClick();
        idle();
        assertNull(fragment("how_to"));
    }

    @Test
    public void rateAndLikeFollowInstalledApps() {
        launch(1, false);
        // No store app: rating falls back to the web page (a browser is there to show it).
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ShadowPackageManager pm = shadowOf(activity.getPackageManager());
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Main");
        pm.addActivityIfNotPresent(browser);
        // The filter matches VIEW intents in the default category for http and https, which an
        // implicit link intent needs in order to resolve; the market scheme stays unmatched.
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("http");
        web.addDataScheme("https");
        pm.addIntentFilterForActivity(browser, web);
        assertEquals("http://play.google.com/store/apps/details?id=" + PKG, drawerItem(R.id.rate_app).getDataString());

        // With the Facebook app installed, the page opens in it.
        PackageInfo facebook = new PackageInfo();
        // A package installed under this name is what the like item looks for before choosing the
        // app link over the web page.
        facebook.packageName = "com.facebook.katana";
        pm.installPackage(facebook);
        // Checks go off again because no registered activity handles the fb scheme, and starting
        // it would otherwise throw.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        assertEquals("fb://page/FACEBOOK_PAGE_ID", drawerItem(R.id.like_fb).getDataString());
    }

    @Test
    public void timePickerOpensAtShownTimeAndWritesItBack() {
        launch(1, false);
        TextView time = view(R.id.tv_time);
        // The text Home shows now is kept to compare with the picker's starting time.
        String shown = time.getText().toString();
        time.performClick();
        idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("timePicker") instanceof TimePickerFragment);
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        ShadowTimePickerDialog picker = shadowOf(dialog);
        // The shown text must equal the picker's start time in zero-padded 24-hour form; for
        // example, hour 9 and minute 3 give 09:03.
        assertEquals(shown, String.format("%02d:%02d", picker.getHourOfDay(), picker.getMinute()));
        assertTrue(picker.getIs24HourView());

        // Setting 7:05 and pressing the positive button must write 07:05 back, padded the same
        // way, and close the dialog.
        dialog.updateTime(7, 5);
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("07:05", time.getText().toString());
        assertFalse(dialog.isShowing());

        // Opening the picker again must start it at the value written back, 7 and 5, rather than
        // at the earlier time.
        time.performClick();
        idle();
        ShadowTimePickerDialog again = shadowOf((TimePickerDialog) ShadowDialog.getLatestDialog());
        assertEquals(7, again.getHourOfDay());
        assertEquals(5, again.getMinute());
    }
}
