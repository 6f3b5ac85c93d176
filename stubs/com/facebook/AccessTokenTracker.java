// Stand-in for Facebook's login SDK (sign-in service): watches the current AccessToken. A tracker
// starts tracking when it is made and hears every change until stopTracking().
package com.facebook;

import java.util.concurrent.CopyOnWriteArrayList;

public abstract class AccessTokenTracker {

    private static final CopyOnWriteArrayList<AccessTokenTracker> STARTED = new CopyOnWriteArrayList<>();

    public AccessTokenTracker() {
        startTracking();
    }

    protected abstract void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken);

    public void startTracking() {
        STARTED.addIfAbsent(this);
    }

    public void stopTracking() {
        STARTED.remove(this);
    }

    static void notifyChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
        for (AccessTokenTracker tracker : STARTED) {
            tracker.onCurrentAccessTokenChanged(oldAccessToken, currentAccessToken);
        }
    }
}
