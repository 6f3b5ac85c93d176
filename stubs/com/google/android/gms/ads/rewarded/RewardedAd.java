// Stand-in for Google Mobile Ads (ad service): a rewarded ad. No ad is served unless a test sets the
// hook RewardedAd.servedAd; otherwise every load fails with "No fill.". Showing the ad goes through
// shown, then, once the video has played (one second), reward earned and dismissed.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public class RewardedAd {

    /** Test hook: the rewarded ad every load serves; null serves nothing. */
    public static RewardedAd servedAd;

    private static final int ERROR_CODE_NO_FILL = 3;

    private final RewardItem reward;
    private FullScreenContentCallback fullScreenContentCallback;

    public RewardedAd(RewardItem reward) {
        this.reward = reward;
    }

    public static void load(Context context, String adUnitId, AdRequest adRequest, RewardedAdLoadCallback callback) {
        RewardedAd ad = servedAd;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (ad != null) {
                callback.onAdLoaded(ad);
            } else {
                callback.onAdFailedToLoad(new LoadAdError(ERROR_CODE_NO_FILL, "No fill."));
            }
        });
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.fullScreenContentCallback = callback;
    }

    public void show(Activity activity, OnUserEarnedRewardListener listener) {
        FullScreenContentCallback callback = fullScreenContentCallback;
        if (callback != null) {
            callback.onAdShowedFullScreenContent();
        }
        // Reward and dismissal come on a fixed one-second timer; the real ad waits for the user.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            listener.onUserEarnedReward(reward);
            if (callback != null) {
                callback.onAdDismissedFullScreenContent();
            }
        }, 1000);
    }
}
