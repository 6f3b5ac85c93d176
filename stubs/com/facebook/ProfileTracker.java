// Stand-in for Facebook's login SDK (sign-in service): watches the current Profile. A tracker starts
// tracking when it is made and hears every change until stopTracking().
package com.facebook;

import java.util.concurrent.CopyOnWriteArrayList;

public abstract class ProfileTracker {

    private static final CopyOnWriteArrayList<ProfileTracker> STARTED = new CopyOnWriteArrayList<>();

    public ProfileTracker() {
        STARTED.addIfAbsent(this);
    }

    protected abstract void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile);

    public void stopTracking() {
        STARTED.remove(this);
    }

    static void notifyChanged(Profile oldProfile, Profile currentProfile) {
        for (ProfileTracker tracker : STARTED) {
            tracker.onCurrentProfileChanged(oldProfile, currentProfile);
        }
    }
}
