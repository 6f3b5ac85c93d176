// Stand-in for Facebook's login SDK (sign-in service): an error from the SDK.
package com.facebook;

public class FacebookException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public FacebookException(String message) {
        super(message);
    }
}
