// Stand-in for Facebook's login SDK (sign-in service): a button that signs the local user in
// (through LoginManager) or, when signed in, signs out. Its text follows the current AccessToken.
package com.facebook.login.widget;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.Button;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.Profile;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Collections;

public class LoginButton extends Button {

    private CallbackManager callbackManager;
    private AccessTokenTracker tokenTracker;

    public LoginButton(Context context) {
        this(context, null);
    }

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        showState();
        setOnClickListener(v -> toggleLogin());
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callbackManager = callbackManager;
        LoginManager.getInstance().registerCallback(callbackManager, callback);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (tokenTracker == null) {
            tokenTracker = new AccessTokenTracker() {
                @Override
                protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
                    showState();
                }
            };
        }
        showState();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (tokenTracker != null) {
            tokenTracker.stopTracking();
            tokenTracker = null;
        }
        super.onDetachedFromWindow();
    }

    private void toggleLogin() {
        if (AccessToken.getCurrentAccessToken() != null) {
            // Signs out at once; the SDK's button first asks the user to confirm logging out.
            AccessToken.setCurrentAccessToken(null);
            Profile.setCurrentProfile(null);
        } else {
            LoginManager.getInstance().logInWithReadPermissions(findActivity(), Collections.emptyList());
            CallbackManager target = callbackManager;
            if (target != null) {
                // Here the button itself posts the RESULT_OK login result to its CallbackManager,
                // whereas with the SDK the app forwards Activity.onActivityResult to it.
                new Handler(Looper.getMainLooper()).post(() ->
                        target.onActivityResult(CallbackManagerImpl.LOGIN_REQUEST_CODE, Activity.RESULT_OK, new Intent()));
            }
        }
        showState();
    }

    private void showState() {
        setText(AccessToken.getCurrentAccessToken() == null ? "Log in with Facebook" : "Log out");
    }

    private Activity findActivity() {
        Context context = getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
