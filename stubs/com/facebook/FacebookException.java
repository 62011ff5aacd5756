/* Stand-in: the Facebook SDK is a sign-in service and is not rebuilt here (see README). */
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
