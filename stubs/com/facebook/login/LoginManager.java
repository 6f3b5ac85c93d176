// Stand-in for Facebook's login SDK (sign-in service): logging in signs in one local user, read from
// the system properties fb.user.id (default "1000"), fb.user.name (default "Local User") and
// fb.user.picture (default none). The result comes back the way the real SDK returns it: as an
// activity result under CallbackManagerImpl.LOGIN_REQUEST_CODE, which the app hands to its
// CallbackManager.
package com.facebook.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.LoginStatusCallback;
import com.facebook.Profile;
import com.facebook.internal.CallbackManagerImpl;

import java.util.Collection;
import java.util.UUID;

public class LoginManager {

    private static LoginManager instance;

    private LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void retrieveLoginStatus(Context context, LoginStatusCallback callback) {
        AccessToken current = AccessToken.getCurrentAccessToken();
        if (current != null) {
            callback.onCompleted(current);
        } else {
            callback.onFailure();
        }
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(CallbackManagerImpl.LOGIN_REQUEST_CODE,
                (resultCode, data) -> deliver(resultCode, callback));
    }

    /** Signs in and hands the result to the fragment's onActivityResult on the main thread. */
    public void logInWithReadPermissions(Fragment fragment, Collection<String> permissions) {
        // The permissions are ignored here, unlike the real SDK, which asks the user to grant
        // them.
        signIn();
        new Handler(Looper.getMainLooper()).post(() ->
                fragment.onActivityResult(CallbackManagerImpl.LOGIN_REQUEST_CODE, Activity.RESULT_OK, new Intent()));
    }

    /**
     * Signs in. Activity.onActivityResult is protected, so the result is not handed back here: the
     * only caller, LoginButton, hands it to its own CallbackManager.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        if (activity == null) {
            throw new FacebookException("Login needs an activity");
        }
        signIn();
    }

    private static void signIn() {
        String id = System.getProperty("fb.user.id", "1000");
        AccessToken.setCurrentAccessToken(new AccessToken(UUID.randomUUID().toString(), id));
        Profile.setCurrentProfile(new Profile(id, System.getProperty("fb.user.name", "Local User"),
                System.getProperty("fb.user.picture")));
    }

    private static void deliver(int resultCode, FacebookCallback<LoginResult> callback) {
        AccessToken current = AccessToken.getCurrentAccessToken();
        if (resultCode == Activity.RESULT_CANCELED) {
            callback.onCancel();
        } else if (resultCode != Activity.RESULT_OK) {
            callback.onError(new FacebookException("Unexpected login result code " + resultCode));
        } else if (current == null) {
            callback.onError(new FacebookException("Login finished with no signed-in user"));
        } else {
            callback.onSuccess(new LoginResult(current));
        }
    }
}
