/*
 * Keeps the player's age data in local storage instead of a server and exposes it through the
 * payment API. registerAge writes the record at most once, verifyAge reads it back as an
 * AgeVerification, and a successful migration deletes it. The same AgeInfoStorage instance is
 * handed out through getAgeInfoStorage, so the shop reads the values written here.
 */
package net.talveren.gamelib.payment;

import android.content.Context;

import java.util.Map;

import net.talveren.gamelib.core.migration.MigrationListener;
import net.talveren.gamelib.core.migration.VerifyResult;
import net.talveren.gamelib.payment.internal.AgeInfo;
import net.talveren.gamelib.payment.internal.AgeInfoStorage;
import net.talveren.gamelib.payment.migration.MigrationVerifyResult;

import org.json.JSONException;

public class PaymentGLS extends Payment {
    private AgeInfoStorage mAgeInfoStorage;

    protected PaymentGLS(Context context, String consumerKey, String consumerSecret, Map<String, String> config) {
        super(context, consumerKey, consumerSecret, config);
        // Must follow the super call, since mCore is available only after the base constructor
        // runs.
        mAgeInfoStorage = new AgeInfoStorage(context, mCore);
    }

    public AgeInfoStorage getAgeInfoStorage() {
        return mAgeInfoStorage;
    }

    /**
     * Age verification from device.
     *
     * @param listener PaymentListener
     */
    @Override
    public void verifyAge(PaymentListener<AgeVerification> listener) {
        // load returns null when nothing was registered; that null is passed to
        // toAgeVerificationJson as is.
        AgeInfo ageInfo = mAgeInfoStorage.load();

        try {
            String jsonString = AgeInfo.toAgeVerificationJson(ageInfo);

            // Create AgeVerification from jsonString
            AgeVerification verification = new AgeVerification(jsonString);
            if (listener != null) {
                listener.onSuccess(verification);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // A JSONException from either the conversion or the AgeVerification constructor is
            // reported as code 20002.
            if (listener != null) {
                listener.onError(20002, "verifyAge error");
            }
        }
    }

    /**
     * Register age information from minor/adult, birthday.
     *
     * @param isMinor      true is minor, false is adult
     * @param birthday     birthday
     * @param listener     PaymentListener
     */
    @Override
    public void registerAge(boolean isMinor, String birthday,
                            PaymentListener<Void> listener) {
        AgeInfo ageInfo = mAgeInfoStorage.load();
        // Registration is one-time: an existing record is rejected before the new values are even
        // validated.
        if (ageInfo != null) {
            // Error: already register AgeInfo
            if (listener != null) {
                listener.onError(21002, "registerAge error, age info already exists");
            }
        } else {
            ageInfo = new AgeInfo(isMinor, birthday);

            // Validate
            if (!ageInfo.validate()) {
                // A record that fails validate is reported as 21001 and is never saved.
                if (listener != null) {
                    listener.onError(21001, "Contradict between age_group and birthday");
                }
            } else {
                boolean isSucceed = mAgeInfoStorage.save(ageInfo);
                if (isSucceed) {
                    // Success
                    if (listener != null) {
                        listener.onSuccess(null);
                    }
                } else {
                    // Error: save failed
                    if (listener != null) {
                        // Same code 21002 as the already-registered case, so callers can only tell
                        // the two apart by the message.
                        listener.onError(21002, "registerAge error, save failed");
                    }
                }
            }
        }
    }

    /**
     * Request migration with the given verification result.
     *
     * @param result                 Verification result.
     * @param listener               Listener for responsed information.
     */
    @Override
    public void requestMigration(MigrationVerifyResult result, final PaymentListener<Void> listener) throws JSONException {
        // Built from the string form of result; a JSONException here propagates to the caller
        // before any request is sent.
        VerifyResult verifyResult = new VerifyResult(result.toString());

        mCore.requestMigration(verifyResult, new MigrationListener<Void>() {
            @Override
            public void onSuccess(Void t) {

                // delete age info after migration
                mAgeInfoStorage.clear();
                // Storage is cleared only on success; on error the stored age info stays in place.
                if (listener != null) {
                    listener.onSuccess(null);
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
}
