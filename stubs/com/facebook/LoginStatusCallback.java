// Stand-in for Facebook's login SDK (sign-in service): the answer to LoginManager.retrieveLoginStatus.
package com.facebook;

public interface LoginStatusCallback {

    void onCompleted(AccessToken accessToken);

    void onFailure();

    void onError(Exception exception);
}
