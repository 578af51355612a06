/* Stand-in for the Fox attribution SDK (an outside service): records deeplink launches in the log. */
package co.cyberz.fox;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

public final class Fox {
    private static final String TAG = "Fox";

    private Fox() {
    }

    public static void trackDeeplinkLaunch(Activity activity) {
        final Intent intent = activity.getIntent();
        final Uri uri = intent == null ? null : intent.getData();
        if (uri != null) {
            Log.i(TAG, "deeplink launch " + uri);
        }
    }
}
