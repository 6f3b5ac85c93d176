/*
 * Main screen of a railway timetable app. It applies a dark or light theme from the "app_data"
 * preferences, hosts the home fragment, and runs a navigation drawer for update history, theme
 * switching, sharing, rating, help and a premium upgrade. Facebook login leads to a Graph request
 * for id, name and email, which is handed to FbLoginTask; its completion callback refreshes the
 * drawer header from preferences. At startup a Play Billing client looks up the "premium_rtt"
 * product and past purchases and stores ownership in preference flags, and updateProUi pushes
 * those flags to the drawer and any attached fragments.
 */
package com.syrefen.rttkolkata;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.LoginStatusCallback;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.material.navigation.NavigationView;
import com.squareup.picasso.Picasso;

import app.timetable.AppDbHelper;
import app.timetable.FbLoginTask;
import app.timetable.NetworkClient;
import app.timetable.FBLoginCompleteInFragment;

import app.resources2.HowToDialogFragment;
import app.resources2.TrainListFragment;

import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the listener interfaces of its fragments, the login task and the billing client, so
 * each can call back into this activity. That is how counter refreshes, train selection, error
 * reports, login completion and purchase results reach the shared drawer views.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener,
        NavigationView.OnNavigationItemSelectedListener, FbLoginTask.LoginListener, HomeFragment.SetCounter, FBLoginCompleteInFragment, TrainDetailsFragment.TrainDetailsListener, PurchasesUpdatedListener {
    private static final String TAG=MainActivity.class.getSimpleName();

    private ImageView errorIcon, profileImage,proBadge;
    private TextView counterText, nameText, drawerCounterText;
    private DrawerLayout drawerLayout;
    /**
     * Train last announced by setTrainVisible; it stays empty until then and is read by the report
     * dialog and by ReportTrainTask when it runs.
     */
    private String trainNo = "";
    private String trainName = "";
    private CallbackManager callbackManager;
    private AccessTokenTracker accessTokenTracker;
    /**
     * pendingProfileTracker is created only when a login succeeds before the SDK has a current
     * profile, so it may still be null in onDestroy.
     */
    private ProfileTracker profileTracker, pendingProfileTracker;
    private SharedPreferences prefs;
    private BillingClient billingClient;
    /**
     * Stays null until the details query returns "premium_rtt"; until then purchasePremium shows
     * an error toast instead of starting a purchase.
     */
    private SkuDetails skuDetails;
    private MenuItem upgradeMenuItem;

    @Override
    public Resources.Theme getTheme() {
        Resources.Theme theme = super.getTheme();
        // The framework can call getTheme before onCreate runs, so prefs is loaded here as well
        // and is not left to onCreate alone.
        prefs = getSharedPreferences("app_data", MODE_PRIVATE);
        // Theme value 0 selects the dark style and any other value the light one; the default of 1
        // gives a fresh install the light theme.
        theme.applyStyle(prefs.getInt("theme", 1) == 0 ? R.style.AppTheme : R.style.AppThemeLight, true);
        return theme;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results to the Facebook callback manager so the LoginButton callback registered
        // in onCreate receives the login outcome.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        TrainListFragment trainListFragment = (TrainListFragment) getSupportFragmentManager().findFragmentByTag("train_list");
        TrainDetailsFragment trainDetailsFragment = (TrainDetailsFragment) getSupportFragmentManager().findFragmentByTag("train_details");
        // Back handling follows a fixed priority: close an open drawer first, then step from the
        // train list to home or from train details to the list, and only on the home screen let
        // the activity finish.
        if (drawerLayout.isDrawerOpen(Gravity.START))
            drawerLayout.closeDrawers();
        else if (trainListFragment != null)
            trainListFragment.openHome();
        else if (trainDetailsFragment != null)
            trainDetailsFragment.openTrainList();
        else
            super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_menu:
                drawerLayout.openDrawer(Gravity.START);
                break;
            case R.id.iv_error:
                onReportError();
                break;
            case R.id.tvPrivacyPolicy:
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://timetable-app.example/privacy_policy.html"));
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = getSharedPreferences("app_data", MODE_PRIVATE);

        // The layout must match the theme chosen in getTheme; both read the same "theme" key with
        // the same default.
        if (prefs.getInt("theme", 1) == 0)
            setContentView(R.layout.main);
        else
            setContentView(R.layout.main_light);

        MobileAds.initialize(this, MainActivity::onInitComplete);

        // The "home" tag is how the logout tracker and updateProUi find this fragment again later.
        getSupportFragmentManager().beginTransaction().replace(R.id.ll_main_container, new HomeFragment(), "home").commit();

        ImageView menuIcon = findViewById(R.id.iv_menu);
        menuIcon.setOnClickListener(this);
        errorIcon = findViewById(R.id.iv_error);
        errorIcon.setOnClickListener(this);

        drawerLayout = findViewById(R.id.drawer_layout);
        NavigationView navigationView = findViewById(R.id.navigation_view);
        navigationView.setNavigationItemSelectedListener(this);

        View header = navigationView.getHeaderView(0);

        nameText = header.findViewById(R.id.tv_name);
        // An empty stored name means no one is signed in, so the header greets a guest.
        nameText.setText(prefs.getString("name", "").isEmpty() ? "Hello Guest!" : prefs.getString("name", ""));

        Menu menu = navigationView.getMenu();

        MenuItem item = menu.findItem(R.id.change_theme);
        item.setTitle(prefs.getInt("theme", 1) == 0 ? "Switch to Light Theme" : "Switch to Dark Theme");

        upgradeMenuItem = menu.findItem(R.id.upgrade);
        proBadge = navigationView.findViewById(R.id.iv_pro);

        // A full purchase implies the ad-free flag. Otherwise the ad-free flag lasts only while
        // the stored "date" equals today's day of month. For example, date 14 checked on the 15th
        // clears the flag. Only the day of month is compared, so a stored 14 also matches the 14th
        // of a later month.
        if (prefs.getBoolean("is_purchased", false))
            prefs.edit().putBoolean("is_purchased_ad", true).apply();
        else if (prefs.getBoolean("is_purchased_ad", false)) {
            if (prefs.getInt("date", 0) != Calendar.getInstance(Locale.getDefault()).get(Calendar.DAY_OF_MONTH))
                prefs.edit().putBoolean("is_purchased_ad", false).apply();
        }

        // Same visibility rule as updateProUi: either flag hides the upgrade item and shows the
        // pro badge.
        if (prefs.getBoolean("is_purchased", false) || prefs.getBoolean("is_purchased_ad", false)) {
            upgradeMenuItem.setVisible(false);
            proBadge.setVisibility(View.VISIBLE);
        } else {
            upgradeMenuItem.setVisible(true);
            proBadge.setVisibility(View.GONE);
        }

        // The drawer item's action view has its own tv_counter, separate from the activity's
        // tv_counter; refreshUpdateCounter fills both.
        View actionView = menu.findItem(R.id.update_history).getActionView();
        drawerCounterText = actionView.findViewById(R.id.tv_counter);
        counterText = findViewById(R.id.tv_counter);

        profileImage = header.findViewById(R.id.iv_profile);

        // Shows the cached profile picture URL, if any, with the avatar drawable as placeholder
        // while it loads.
        if (prefs.getString("profile_image", "").length() > 0) {
            Picasso.get()
                    .load(prefs.getString("profile_image", ""))
                    .placeholder(R.drawable.avatar)
                    .into(profileImage);
        }

        // Silent login check. If the SDK returns a token while preferences do not yet mark the
        // user logged in, and a profile is already loaded, the user info is sent to the server
        // without a button press.
        LoginManager.getInstance().retrieveLoginStatus(this, new LoginStatusCallback() {
            @Override
            public void onError(Exception e) {
                e.printStackTrace();
            }

            @Override
            public void onFailure() {
                System.out.println("jj");
            }

            @Override
            public void onCompleted(AccessToken accessToken) {
                System.out.println(accessToken);
                if (!prefs.getBoolean("logged_in", false)) {
                    if (Profile.getCurrentProfile() != null)
                        requestUserInfo(accessToken, Profile.getCurrentProfile());
                }
            }
        });

        // Must exist before registerCallback below and before any onActivityResult call forwards
        // results to it.
        callbackManager = CallbackManager.Factory.create();

        LoginButton loginButton = header.findViewById(R.id.login_button);
        loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(FacebookException error) {
                error.printStackTrace();
            }

            @Override
            public void onSuccess(final LoginResult result) {
                // accessTokenTracker is assigned later in onCreate, but this callback only runs
                // after a login finishes, by which time the field is set.
                accessTokenTracker.startTracking();

                // Right after login the SDK may not have loaded the profile yet. The tracker waits
                // for it, stops itself on the first change so requestUserInfo runs once, then
                // sends the info.
                if (Profile.getCurrentProfile() == null) {
                    pendingProfileTracker = new ProfileTracker() {
                        @Override
                        protected void onCurrentProfileChanged(Profile oldProfile, Profile newProfile) {
                            Log.v("facebook - profile", newProfile.getFirstName());
                            pendingProfileTracker.stopTracking();
                            requestUserInfo(result.getAccessToken(), newProfile);
                        }
                    };
                } else {
                    requestUserInfo(result.getAccessToken(), Profile.getCurrentProfile());
                }
            }
        });


        // Tracker with no handling; it is kept only so onDestroy can stop it.
        profileTracker = new ProfileTracker() {
            @Override
            protected void onCurrentProfileChanged(Profile oldProfile, Profile newProfile) {
            }
        };


        accessTokenTracker = new AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken newAccessToken) {
                // A null new token means the user logged out. Stored identity is wiped, the header
                // is reset to guest, and the home fragment is told to show its guest welcome.
                if (newAccessToken == null) {
                    SharedPreferences.Editor prefsEditor = prefs.edit();
                    prefsEditor.putString("user_id", "");
                    prefsEditor.putString("name", "");
                    prefsEditor.putString("profile_image", "");
                    prefsEditor.putBoolean("logged_in", false);
                    prefsEditor.apply();
                    nameText.setText("Hello Guest!");
                    profileImage.setImageResource(R.drawable.avatar);

                    HomeFragment homeFragment = (HomeFragment) getSupportFragmentManager().findFragmentByTag("home");

                    if (homeFragment != null)
                        homeFragment.showGuestWelcome();
                }
            }
        };

        findViewById(R.id.ll_main_container).setOnClickListener(this);


        // Purchase results from launchBillingFlow arrive in onPurchasesUpdated because this
        // activity is the listener; the builder needs enablePendingPurchases before build.
        billingClient = BillingClient.newBuilder(this)
                .setListener(this)
                .enablePendingPurchases()
                .build();

        // Setup chain: connect, then query details for "premium_rtt", then query owned purchases.
        // A failed or dropped connection does nothing, so skuDetails stays null and ownership
        // flags keep their stored values.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // The BillingClient is ready. You can query purchases here.
                    List<String> skuList = new ArrayList<>();
                    skuList.add("premium_rtt");
                    SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                    // Specify a list of SKUs
                    params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
                    billingClient.querySkuDetailsAsync(params.build(),
                            (detailsResult, skuDetailsList) -> {
                                // Process the result
                                if (detailsResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                                        && skuDetailsList != null) {
                                    for (SkuDetails skuDetails : skuDetailsList) {
                                        String sku = skuDetails.getSku();
                                        skuDetails.getPrice();
                                        if ("premium_rtt".equals(sku)) {
                                            MainActivity.this.skuDetails = skuDetails;

                                            // Owned purchases are checked only after the product
                                            // details were found, so handlePurchases never runs if
                                            // the details query fails.
                                            billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, (purchasesResult, purchases) ->
                                                    handlePurchases(purchasesResult.getResponseCode(),purchases));
                                        }
                                    }
                                }
                            });
                }
            }

            @Override
            public void onBillingServiceDisconnected() {

            }
        });

        TextView privacyPolicyText = findViewById(R.id.tvPrivacyPolicy);
        privacyPolicyText.setOnClickListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Trackers must be stopped so they stop delivering callbacks to this destroyed activity;
        // the pending one is checked because it may never have been created.
        profileTracker.stopTracking();
        accessTokenTracker.stopTracking();
        if (pendingProfileTracker != null) {
            pendingProfileTracker.stopTracking();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing on every resume makes the badge reflect items read in UpdateHistory after
        // returning from it.
        refreshUpdateCounter();
    }

    @Override
    public void onLoggedIn() {
        // Reads name and picture from preferences, not from any login response, so it shows
        // whatever is stored under "name" and "profile_image".
        nameText.setText(prefs.getString("name", ""));
        if (prefs.getString("profile_image", "").length() > 0) {
            Picasso.get()
                    .load(prefs.getString("profile_image", ""))
                    .placeholder(R.drawable.avatar)
                    .into(profileImage);
        }
    }


    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // The drawer is closed for every item, including ones this switch does not handle (those
        // return false).
        drawerLayout.closeDrawers();
        switch (item.getItemId()) {
            case R.id.update_history:
                startActivity(new Intent(this, UpdateHistory.class));
                return true;
            case R.id.change_theme:

                // Flips the stored theme between 0 and 1, then relaunches the app's launch
                // activity in a cleared task and finishes this one, so getTheme and onCreate run
                // again with the new value.
                if (prefs.getInt("theme", 1) == 0)
                    prefs.edit().putInt("theme", 1).apply();
                else
                    prefs.edit().putInt("theme", 0).apply();
                Intent restartIntent = getBaseContext().getPackageManager()
                        .getLaunchIntentForPackage(getBaseContext().getPackageName());
                restartIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                restartIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(restartIntent);
                finish();

                return true;
            case R.id.share_app:
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "Check out the Railway Time Table for Kolkata-Howrah division." + " http://play.google.com/store/apps/details?id=" + getPackageName();
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share via"));
                return true;
            case R.id.rate_app:
                // Tries the store app's market URI first and falls back to the web store page when
                // no activity can handle it.
                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                }
                return true;
            case R.id.like_fb:
                try {
                    // getFacebookIntent may return an app-scheme URI; if no activity handles it,
                    // the page is opened in a browser instead.
                    startActivity(getFacebookIntent());

                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://www.facebook.com/ExampleTimetablePage/")));
                }

                return true;
            case R.id.how_to:
                new HowToDialogFragment().show(getSupportFragmentManager(), "how_to");
                return true;
            case R.id.upgrade:
                // Upgrade dialog: transparent background, wrap-content size, centered. "Not now"
                // just dismisses it, and the upgrade button hands the dialog to purchasePremium,
                // which dismisses it only when a purchase flow can start.
                final Dialog dialog = new Dialog(this);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setContentView(R.layout.upgrade_dialog);
                Window window = dialog.getWindow();
                window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                window.setBackgroundDrawable(null);
                window.setGravity(Gravity.CENTER);

                TextView notNow = dialog.findViewById(R.id.tv_not_now);
                notNow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                Button upgradeButton = dialog.findViewById(R.id.bt_upgrade);
                upgradeButton.setOnClickListener(v -> purchasePremium(dialog,v));

                dialog.show();
                return true;
        }
        return false;
    }


    /**
     * Ad SDK initialization result is ignored.
     */
    private static void onInitComplete(InitializationStatus status) {

    }

    @Override
    public void onLoginComplete() {
        onLoggedIn();
    }


    /**
     * Uses the Facebook app's page scheme only when that app is installed and enabled; any other
     * case, including an exception, gives the web page URL.
     */
    private Intent getFacebookIntent() {
        try {
            if (isPackageInstalled("com.facebook.katana")) {
                return new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/" + "FACEBOOK_PAGE_ID"));
            } else {
                return new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/ExampleTimetablePage/"));
            }
        } catch (Exception e) {
            return new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/ExampleTimetablePage/"));
        }
    }

    /**
     * Returns false when the package is missing (after logging the exception) and also when it is
     * installed but disabled.
     */
    private boolean isPackageInstalled(String packageName) {
        PackageManager packageManager = getPackageManager();
        try {
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return packageManager.getApplicationInfo(packageName, 0).enabled;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Builds a JSON object with FacebookID, email, name and a URL-encoded 200x200 picture URL,
     * wraps it as one "requestParam" entry and runs FbLoginTask on the thread pool with this
     * activity as listener. Email becomes empty when the Graph response has no object or no email
     * field.
     */
    private void onFacebookProfileCompleted(Profile profile, JSONObject jsonObject, GraphResponse response) {

        // A null picture URI gives an empty string so the JSON still carries the key.
        String imageUrl = profile.getProfilePictureUri(200, 200) == null ? "" : profile.getProfilePictureUri(200, 200).toString();
        Log.i(TAG, "onCompleted: "+imageUrl);

        JSONObject params = new JSONObject();

        try {
            params.put("FacebookID", profile.getId());
            params.put("email", jsonObject == null ? "" : jsonObject.optString("email"));
            params.put("name", profile.getName());
            params.put("profileimage", Uri.encode(imageUrl));
            Map<String, String> requestParam = new HashMap<>();
            requestParam.put("requestParam", params.toString());
            FbLoginTask fbLoginTask = new FbLoginTask(MainActivity.this, requestParam);
            fbLoginTask.setListener(MainActivity.this);
            fbLoginTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }


    @Override
    public void onCounterChanged() {
        // Called by HomeFragment when the unread count may have changed.
        refreshUpdateCounter();
    }


    @Override
    public void setTrainVisible(boolean isVisible, String trainNo, String trainName) {
        // Stored even when isVisible is false, so a later report uses the latest train. The error
        // icon visibility changes only in the dark theme; in the light theme it keeps its layout
        // state.
        this.trainName = trainName;
        this.trainNo = trainNo;
        if (prefs.getInt("theme", 1) == 0)
            errorIcon.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }


    @Override
    public void onReportError() {
        String trainString;
        // Builds HTML for the prompt with the train number and name; only the name color differs
        // between themes.
        if (prefs.getInt("theme", 1) == 0)
            trainString = "Report wrong info for<br><b><font color=\"#2f2f2f\">" + trainNo + " - </font><font color=\"#5e0505\">" + trainName + "</font></b> ?";
        else
            trainString = "Report wrong info for<br><b><font color=\"#2f2f2f\">" + trainNo + " - </font><font color=\"#2B548D\">" + trainName + "</font></b> ?";
        new AlertDialog.Builder(this)
                .setMessage(Html.fromHtml(trainString))
                .setPositiveButton("Yes", (dialog, which) -> submitReport(dialog, which))
                .setNegativeButton("Not Now", (dialog, which) -> ignoreClick(dialog, which))

                .show();
    }


    private void submitReport(DialogInterface dialog, int which) {
        NetworkClient networkClient = new NetworkClient();
        // The report task starts only when NetworkClient reports a connection; otherwise nothing
        // is sent.
        if (networkClient.isNetworkAvailable(this, true)) {

            new ReportTrainTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }



    private static void ignoreClick(DialogInterface dialog, int which) {
    }


    /**
     * Refresh the counter to display the latest update count
     */
    private void refreshUpdateCounter() {
        // Opens "modified_database" at schema version 3 and counts rows with is_read = 0. With 3
        // such rows both badges show "3"; with none both are hidden. The drawer text is only
        // rewritten when the count is positive, and the cursor and database are closed on every
        // call.
        SQLiteDatabase db = new AppDbHelper(this, "modified_database", null, 3)
                .getReadableDatabase();

        Cursor cursor = db.query("modified_data_table", new String[]{"trainNO", "trainName"}, "is_read = 0", null, null, null, null);

        if (cursor.getCount() > 0) {
            counterText.setText(cursor.getCount() + "");
            counterText.setVisibility(View.VISIBLE);
            drawerCounterText.setText(cursor.getCount() + "");
        } else
            counterText.setVisibility(View.GONE);

        drawerCounterText.setVisibility(cursor.getCount() > 0 ? View.VISIBLE : View.GONE);

        cursor.close();
        db.close();
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        int responseCode = billingResult.getResponseCode();

        // Only an OK result with a list counts. Each purchase whose SKUs include "premium_rtt"
        // sets is_purchased and refreshes the pro UI; cancelled or failed flows change nothing.
        if (responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                if(purchase.getSkus().contains("premium_rtt")){

                    Toast.makeText(this, "Thank you! Purchase successful!", Toast.LENGTH_SHORT).show();
                    prefs.edit().putBoolean("is_purchased", true).apply();
                    updateProUi();
                }
            }

        }
    }

    private void purchasePremium(Dialog dialog, View v){



        // Details come from the startup query; if billing never connected or the product was not
        // found, the user gets an error toast and the dialog stays open.
        if(skuDetails!=null) {
            BillingFlowParams purchaseParams = BillingFlowParams.newBuilder()
                    .setSkuDetails(skuDetails)
                    .build();
            // Launching the flow is asynchronous; the outcome arrives later in onPurchasesUpdated,
            // not in this return value.
            billingClient.launchBillingFlow(MainActivity.this, purchaseParams).getResponseCode();
            dialog.dismiss();
        }else{
            Toast.makeText(this, "An error occurred. Please try later", Toast.LENGTH_SHORT).show();
        }
    }


    private void handlePurchases(int responseCode, List<Purchase> purchases){
        // An empty list writes nothing, so flags keep their stored values before the UI refresh. A
        // matching purchase with OK sets both flags and stops; with SERVICE_DISCONNECTED it stops
        // without writing. Every other purchase seen before a stop writes is_purchased false. For
        // example, [other, premium_rtt] with OK writes false, then true.
        for(Purchase purchase: purchases){
            if(purchase.getSkus().contains("premium_rtt")
                    && responseCode==BillingClient.BillingResponseCode.SERVICE_DISCONNECTED) {
                break;
            }
            if(purchase.getSkus().contains("premium_rtt")
                    && responseCode==BillingClient.BillingResponseCode.OK) {
                prefs.edit().putBoolean("is_purchased", true).apply();
                prefs.edit().putBoolean("is_purchased_ad", true).apply();
                break;
            }
            // Only is_purchased is reset here; is_purchased_ad keeps its value.
            prefs.edit().putBoolean("is_purchased", false).apply();
        }

        updateProUi();

    }

    @Override
    public void onPurchaseChanged(){

        // Shows pro state directly, without reading the preference flags that updateProUi checks.
        upgradeMenuItem.setVisible(false);
        proBadge.setVisibility(View.VISIBLE);
    }

    private void updateProUi(){
        // Either flag counts as pro. Each attached fragment is then found by its tag and told to
        // update its ads or purchased state; missing fragments are skipped.
        if (prefs.getBoolean("is_purchased", false) || prefs.getBoolean("is_purchased_ad", false)) {
            upgradeMenuItem.setVisible(false);
            proBadge.setVisibility(View.VISIBLE);
        } else {
            upgradeMenuItem.setVisible(true);
            proBadge.setVisibility(View.GONE);
        }

        HomeFragment homeFragment = (HomeFragment) getSupportFragmentManager().findFragmentByTag("home");

        if (homeFragment != null)
            homeFragment.updateAdVisibility();

        TrainListFragment trainListFragment = (TrainListFragment) getSupportFragmentManager().findFragmentByTag("train_list");

        if (trainListFragment != null)
            trainListFragment.removeAdIfPurchased();

        TrainDetailsFragment trainDetailsFragment = (TrainDetailsFragment) getSupportFragmentManager().findFragmentByTag("train_details");
        if (trainDetailsFragment != null)
            trainDetailsFragment.checkPurchased();
    }


    /**
     * Async task for submission of report
     */
    private class ReportTrainTask extends AsyncTask<String, Void, Void> {

        /**
         * Created in onPreExecute on the UI thread and dismissed in onPostExecute.
         */
        private ProgressDialog progressDialog;
        /**
         * Stays 0 unless the server answers with status 1; network and JSON errors leave it 0,
         * which shows the error toast.
         */
        int resultCode = 0;
        String response;

        @Override
        protected Void doInBackground(String... strings) {
            try {
                Map<String, String> requestParam = new HashMap<>();

                JSONObject params = new JSONObject();
                params.put("trainino", trainNo);
                requestParam.put("requestParam", params.toString());

                response = new NetworkClient().post("https://timetable-api.example/railwaytimetable/wscontroller/TrainReport", requestParam);

                JSONObject jsonObject = new JSONObject(response);

                if (jsonObject.getInt("status") == 1) {
                    resultCode = 1;
                }

            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }


            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            progressDialog.dismiss();
            if (resultCode == 1) {
                Toast.makeText(MainActivity.this, "Report submitted successfully. You will receive the correction very soon.", Toast.LENGTH_SHORT).show();


            } else
                Toast.makeText(MainActivity.this, "An error occurred. Please try later", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onPreExecute() {
            progressDialog = new ProgressDialog(MainActivity.this);
            // Tapping outside does not close the wait dialog while the report is being sent.
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage("Please wait...");
            progressDialog.show();
        }
    }

    /**
     * Asks the Graph API for the user's id, name and email. The callback forwards the profile
     * passed in here, not one built from the response, to onFacebookProfileCompleted.
     */
    private void requestUserInfo(AccessToken accessToken, Profile profile) {

        GraphRequest request = GraphRequest.newMeRequest(accessToken,
                (jsonObject, response) -> onFacebookProfileCompleted(profile,jsonObject,response));

        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,name,email");
        request.setParameters(parameters);
        request.executeAsync();
    }
}
