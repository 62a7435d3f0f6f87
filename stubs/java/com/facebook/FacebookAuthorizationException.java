// Stand-in for the Facebook Android SDK's FacebookAuthorizationException: the authorization was
// refused, here because a different user signed in while a token was still current.
package com.facebook;

public class FacebookAuthorizationException extends FacebookException {
    public FacebookAuthorizationException(String message) {
        super(message);
    }
}
