/* Stand-in for androidx.activity's ActivityResultContracts (served only as an AAR). */
package androidx.activity.result.contract;

import android.content.pm.PackageManager;

public final class ActivityResultContracts {
    private ActivityResultContracts() {
    }

    /** Asks for one permission; the result is whether it was granted. */
    public static final class RequestPermission extends ActivityResultContract<String, Boolean> {
        @Override
        public String[] getPermissions(String input) {
            return new String[] {input};
        }

        @Override
        public Boolean parseResult(int[] grantResults) {
            return grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        }
    }
}
