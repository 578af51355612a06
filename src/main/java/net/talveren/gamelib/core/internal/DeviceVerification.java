/*
 * Fetches a one-time nonce from the game server and uses it to run a SafetyNet attestation,
 * handing the resulting JWS string or an error code to a DeviceVerifyListener. requestSafetyNet
 * drives the flow: it calls requestNonce, which POSTs through the core's signed request, and only
 * when a non-empty nonce comes back does it call the SafetyNet client. Results from the
 * attestation step are delivered on threads of a shared pool, not on the caller's thread. Every
 * listener may be null, in which case outcomes are dropped.
 */
package net.talveren.gamelib.core.internal;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.safetynet.SafetyNet;
import com.google.android.gms.safetynet.SafetyNetApi;
import com.google.android.gms.safetynet.SafetyNetClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import net.talveren.gamelib.core.Core;
import net.talveren.gamelib.core.DeviceVerifyListener;
import net.talveren.gamelib.core.http.HttpResponse;
import net.talveren.gamelib.core.http.ResponseListener;
import net.talveren.gamelib.core.http.SignedRequest;
import net.talveren.gamelib.core.internal.http.RequestUtil;
import net.talveren.gamelib.core.internal.http.ResponseUtil;

import org.json.JSONObject;

public class DeviceVerification {
    private static final String TAG = DeviceVerification.class.getSimpleName();
    /**
     * Shared by all instances; a cached pool starts threads on demand and reuses idle ones for the
     * SafetyNet callbacks.
     */
    private static final Executor EXECUTOR = Executors.newCachedThreadPool();
    private static final String KEY_NONCE = "nonce";

    private Core mCore;
    private boolean googleApiAvailability;
    private SafetyNetClient mSafetyNetClient;

    /**
     * Checks Play services availability once, here, so later changes on the device are not
     * reflected in the stored flag.
     */
    public DeviceVerification(Context context, Core core) {
        this(core, SafetyNet.getClient(context),
             GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS);
    }

    /**
     * Takes the SafetyNet client and the availability flag directly, without needing a Context.
     */
    public DeviceVerification(Core core, SafetyNetClient client, boolean apiAvailability) {
        mCore = core;
        mSafetyNetClient = client;
        googleApiAvailability = false;
        googleApiAvailability = apiAvailability;
    }

    /**
     * Reports the flag captured at construction; requestSafetyNet does not consult it before
     * attesting.
     */
    public boolean isGooglePlayServicesAvailable() {
        return googleApiAvailability;
    }

    /**
     * Posts to a nonce URL derived from the configured server base URL; ResponseUtil decides
     * whether the reply counts as success or error.
     */
    protected void requestNonce(final DeviceVerifyListener<String> listener) {
        SignedRequest signedRequest = mCore.getSignedRequest();
        signedRequest.request("POST", RequestUtil.getDeviceVerificationNonceUrl(mCore.getConfig().getServerBaseUrl()), new ResponseListener() {
            @Override
            public void onResponse(HttpResponse response, String body) {
                ResponseUtil.callback(TAG, response, body, new ResponseUtil.InternalResponseListener() {
                    @Override
                    public void onSuccess(int status, JSONObject obj) {
                        // optString yields an empty string when the key is missing, which
                        // requestSafetyNet treats the same as having no nonce.
                        String nonce = obj.optString(KEY_NONCE);
                        if (listener != null) {
                            listener.onSuccess(nonce);
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        if (listener != null) {
                            listener.onError(errorCode, errorMessage);
                        }
                    }
                });
            }
        });
    }

    /**
     * Runs in two steps: nonce first, then attestation with that nonce and safetyNetKey; a success
     * carries the JWS result string.
     */
    public void requestSafetyNet(final String safetyNetKey, final DeviceVerifyListener<String> listener) {
        requestNonce(new DeviceVerifyListener<String>() {
            @Override
            public void onSuccess(String nonce) {
                if (TextUtils.isEmpty(nonce)) {
                    // No nonce: report success without an attestation result
                    if (listener != null) {
                        listener.onSuccess(null);
                    }
                    return;
                }

                // getBytes uses the platform default charset to turn the nonce text into the
                // attestation nonce.
                mSafetyNetClient.attest(nonce.getBytes(), safetyNetKey)
                    .addOnSuccessListener(EXECUTOR, new OnSuccessListener<SafetyNetApi.AttestationResponse>() {
                        @Override
                        public void onSuccess(SafetyNetApi.AttestationResponse response) {
                            if (listener != null) {
                                listener.onSuccess(response.getJwsResult());
                            }
                        }
                    })
                    .addOnFailureListener(EXECUTOR, new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            if (listener != null) {
                                // Every attestation failure is mapped to the single code 17220;
                                // the message may be null if the exception has none.
                                listener.onError(17220, e.getMessage());
                            }
                        }
                    });
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                // Errors from the nonce request are passed on unchanged, so their codes come from
                // the server step rather than from attestation.
                if (listener != null) {
                    listener.onError(errorCode, errorMessage);
                }
            }
        });
    }
}
