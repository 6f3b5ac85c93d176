// Stand-in for Facebook's login SDK (sign-in service): a "me" request answered locally for the
// signed-in user. id comes from the token, name from the current Profile, email from the system
// property fb.user.email. Only the fields asked for (plus id) are answered.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    /** Test hook: while set, every request fails and answers null, as with no network. */
    public static boolean failing;

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters == null ? new Bundle() : parameters;
    }

    /** Answers on the main thread; without a token the answer is null, as for a failed request. */
    public void executeAsync() {
        final JSONObject me = accessToken == null || failing ? null : readMe();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (callback != null) {
                callback.onCompleted(me, new GraphResponse(me));
            }
        });
    }

    private JSONObject readMe() {
        String fields = parameters.getString("fields", "id,name");
        JSONObject me = new JSONObject();
        try {
            me.put("id", accessToken.getUserId());
            for (String field : fields.split(",")) {
                String name = field.trim();
                if (name.equals("name")) {
                    Profile profile = Profile.getCurrentProfile();
                    if (profile != null) {
                        me.put("name", profile.getName());
                    }
                } else if (name.equals("email")) {
                    // Email comes from a system property here, whereas the SDK asks the server.
                    me.put("email", System.getProperty("fb.user.email", "local.user@localhost"));
                }
            }
        } catch (JSONException e) {
            throw new FacebookException(e.getMessage());
        }
        return me;
    }
}
