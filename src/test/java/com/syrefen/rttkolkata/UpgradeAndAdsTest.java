/*
 * Checks the PRO states shown in the drawer and on Home, whether paid or earned by watching an ad.
 * It covers the upgrade dialog with no store products and a purchase handed straight to
 * onPurchasesUpdated. It also checks that the ad views hide when no ad is served, that a rewarded
 * ad grants PRO for the day, and that the grant lapses once the stored day differs. Ads come from
 * the static servedAd fields on AdLoader and RewardedAd, set before launch.
 */
package com.syrefen.rttkolkata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.google.android.material.navigation.NavigationView;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;

import org.json.JSONException;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Calendar;
import java.util.Collections;

public class UpgradeAndAdsTest extends AppTestBase {

    private Menu drawerMenu() {
        return ((NavigationView) view(R.id.navigation_view)).getMenu();
    }

    @Test
    public void upgradeStaysOfferedUnpaidUntilAPurchaseArrives() throws JSONException {
        launch(1, false);
        // Drawer actions are fired through the menu, as a tap on the item would.
        drawerMenu().performIdentifierAction(R.id.upgrade, 0);
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // No store here: no product details came, so the flow can't start.
        dialog.findViewById(R.id.bt_upgrade).performClick();
        assertEquals("An error occurred. Please try later", ShadowToast.getTextOfLatestToast());
        dialog.findViewById(R.id.tv_not_now).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(drawerMenu().findItem(R.id.upgrade).isVisible());
        assertEquals(View.GONE, view(R.id.iv_pro).getVisibility());

        // Delivers one premium_rtt purchase straight to the activity's billing callback, as the
        // store would after a buy.
        activity.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(),
                Collections.singletonList(new Purchase("{\"productId\":\"premium_rtt\",\"purchaseState\":1,\"purchaseToken\":\"t\"}", "")));
        assertEquals("Thank you! Purchase successful!", ShadowToast.getTextOfLatestToast());
        assertTrue(prefs().getBoolean("is_purchased", false));
        assertFalse(drawerMenu().findItem(R.id.upgrade).isVisible());
        assertEquals(View.VISIBLE, view(R.id.iv_pro).getVisibility());
        // Paying also hides the ad container.
        assertEquals(View.GONE, view(R.id.ll_ad_container).getVisibility());
    }

    @Test
    public void noAdIsServedSoTheVideoOfferHides() {
        launch(1, false);
        // No ad is set in this test, so both the video offer and the ad container stay hidden.
        assertEquals(View.GONE, view(R.id.ll_video_reward).getVisibility());
        assertEquals(View.GONE, view(R.id.ll_ad_container).getVisibility());
    }

    @Test
    public void watchingARewardedAdGivesProForToday() {
        // Setting both served ads before launch makes the native ad show in my_template and a
        // rewarded ad available for the video offer.
        AdLoader.servedAd = new NativeAd("Local ad", "Body", "Open");
        RewardedAd.servedAd = new RewardedAd(new RewardItem(1, "pro"));
        launch(0, false);
        assertEquals(View.VISIBLE, view(R.id.ll_ad_container).getVisibility());
        assertTrue(hasText(view(R.id.my_template), "Local ad"));

        view(R.id.ll_video_reward).performClick();
        // Advances the main looper two seconds so the reward flow posted after the click has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("Thank you! You are rewarded with PRO Edition for today!", ShadowToast.getTextOfLatestToast());
        assertTrue(prefs().getBoolean("is_purchased_ad", false));
        assertEquals(View.GONE, view(R.id.ll_ad_container).getVisibility());
        assertEquals(View.GONE, view(R.id.ll_video_reward).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.iv_pro).getVisibility());
        assertFalse(drawerMenu().findItem(R.id.upgrade).isVisible());
    }

    @Test
    public void proForTodayEndsWhenTheDayChanges() {
        int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        prefs().edit().putBoolean("is_purchased_ad", true).putInt("date", today).commit();
        launch(1, false);
        assertEquals(View.VISIBLE, view(R.id.iv_pro).getVisibility());
        activity.finish();

        // today % 28 + 1 never equals today: 5 gives 6, 28 gives 1, 31 gives 4. Only the day of
        // month is stored, so this reads as another day.
        prefs().edit().putInt("date", today % 28 + 1).commit();
        launch(1, false);
        // The default true would fail here unless the launch wrote false or removed the key.
        assertFalse(prefs().getBoolean("is_purchased_ad", true));
        assertEquals(View.GONE, view(R.id.iv_pro).getVisibility());
        assertTrue(drawerMenu().findItem(R.id.upgrade).isVisible());
    }

    /**
     * Depth-first search for a TextView whose whole text equals text; partial matches do not
     * count.
     */
    private static boolean hasText(View view, String text) {
        if (view instanceof TextView) return text.equals(((TextView) view).getText().toString());
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (hasText(group.getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
