/*
 * Adds the player's stored age group to the parameters of each purchase request. It reads the
 * record through the payment object's storage at every call, so a new registration or a clear
 * after migration takes effect on the next purchase.
 */
package net.talveren.gamelib.payment.shop;

import net.talveren.gamelib.payment.PaymentGLS;
import net.talveren.gamelib.payment.internal.AgeInfo;
import net.talveren.gamelib.payment.internal.AgeInfoStorage;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopGLS extends Shop {
    private PaymentGLS mPayment;

    protected ShopGLS(PaymentGLS payment) {
        super(payment);
        mPayment = payment;
    }

    /**
     * put parameter for purchase API.
     * - put age_group
     * @param jsonParam the parameter to modify.
     * @param product the product to purchase.
     */
    @Override
    void putPurchaseParameter(JSONObject jsonParam, Product product) throws JSONException {
        super.putPurchaseParameter(jsonParam, product);
        // Runs after the base parameters, so JSONObject.put replaces any age_group value the base
        // call may have set.
        putAgeGroup(jsonParam);
    }

    /**
     * put age_group parameter.
     * @param jsonObject JSONObject to add
     */
    private void putAgeGroup(JSONObject jsonObject)
            throws JSONException {
        AgeInfoStorage storage = mPayment.getAgeInfoStorage();
        AgeInfo ageInfo = storage.load();
        // 0 is sent when no age info has been registered.
        int ageGroup = 0;
        if (ageInfo != null) {
            ageGroup = ageInfo.getAgeGroup();
        }

        jsonObject.put("age_group", ageGroup);
    }
}
