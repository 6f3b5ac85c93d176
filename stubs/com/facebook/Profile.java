// Stand-in for Facebook's login SDK (sign-in service): the public profile of the signed-in user.
// The current profile is kept in memory; changing it tells every started ProfileTracker.
package com.facebook;

import android.net.Uri;

public final class Profile {

    private static Profile current;

    private final String id;
    private final String name;
    private final String pictureAddress;

    public Profile(String id, String name, String pictureAddress) {
        this.id = id;
        this.name = name;
        this.pictureAddress = pictureAddress;
    }

    public static Profile getCurrentProfile() {
        return current;
    }

    public static void setCurrentProfile(Profile profile) {
        Profile old = current;
        current = profile;
        if (old != profile) {
            ProfileTracker.notifyChanged(old, profile);
        }
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getFirstName() {
        // Cut from the name here; the real Profile holds a separate first name.
        if (name == null) {
            return null;
        }
        String trimmed = name.trim();
        int space = trimmed.indexOf(' ');
        return space < 0 ? trimmed : trimmed.substring(0, space);
    }

    /** The local user has one picture, so the size asked for does not change the address. */
    public Uri getProfilePictureUri(int width, int height) {
        return pictureAddress == null ? null : Uri.parse(pictureAddress);
    }
}
