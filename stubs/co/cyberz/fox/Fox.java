/* Stand-in for the Fox attribution SDK (an outside service): records deeplink launches in the log. */
package co.cyberz.fox;

import android.app.Activity;
import android.net.Uri;
import android.util.Log;

public final class Fox {
    private static final String TAG = "Fox";

    private Fox() {
    }

    public static void trackDeeplinkLaunch(Activity activity) {
        final Uri uri = activity.getIntent() == null ? null : activity.getIntent().getData();
        if (uri != null) {
            Log.i(TAG, "deeplink launch " + uri);
        }
    }
}
