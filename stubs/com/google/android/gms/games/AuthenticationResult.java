/* Stand-in for Play Games Services' AuthenticationResult (a sign-in service, not served as a jar). */
package com.google.android.gms.games;

public final class AuthenticationResult {
    private final boolean mAuthenticated;

    AuthenticationResult(boolean authenticated) {
        mAuthenticated = authenticated;
    }

    public boolean isAuthenticated() {
        return mAuthenticated;
    }
}
