/* Stand-in: the Facebook SDK is a sign-in service and is not rebuilt here (see README). */
package com.facebook;

public class GraphResponse {
    private final FacebookException error;

    GraphResponse(FacebookException error) {
        this.error = error;
    }

    public FacebookException getError() {
        return error;
    }
}
