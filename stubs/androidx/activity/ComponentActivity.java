/*
 * Stand-in for androidx.activity's ComponentActivity (served only as an AAR): activity results
 * for permission requests, asked through Activity.requestPermissions.
 */
package androidx.activity;

import android.app.Activity;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;

import java.util.ArrayList;
import java.util.List;

public class ComponentActivity extends Activity {
    /** Request codes below this are left to the app. */
    private static final int FIRST_REQUEST_CODE = 0x10000;

    private final List<Registration<?, ?>> mRegistrations = new ArrayList<>();

    /** Needs no attached activity, so it may run in a field initialiser. */
    public <I, O> ActivityResultLauncher<I> registerForActivityResult(
            ActivityResultContract<I, O> contract, ActivityResultCallback<O> callback) {
        // Unlike androidx, registering after the activity has started never throws here; the
        // request code is the registration's position, and launching only asks for permissions.
        final int requestCode = FIRST_REQUEST_CODE + mRegistrations.size();
        mRegistrations.add(new Registration<>(contract, callback));
        return input -> requestPermissions(contract.getPermissions(input), requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        final int index = requestCode - FIRST_REQUEST_CODE;
        if (index >= 0 && index < mRegistrations.size()) {
            mRegistrations.get(index).deliver(grantResults);
        }
    }

    private static final class Registration<I, O> {
        private final ActivityResultContract<I, O> mContract;
        private final ActivityResultCallback<O> mCallback;

        Registration(ActivityResultContract<I, O> contract, ActivityResultCallback<O> callback) {
            mContract = contract;
            mCallback = callback;
        }

        void deliver(int[] grantResults) {
            mCallback.onActivityResult(mContract.parseResult(grantResults));
        }
    }
}
