/*
 * Checks that GPPurchase hands each billing answer to its listener. The test class is itself the
 * listener and appends every callback to heard, so one assertion compares both order and content.
 */
package com.lanrovio.common.iab.gp;

import static org.junit.Assert.assertEquals;

import com.android.vending.billing.GooglePlayBilling;
import com.lanrovio.common.iab.InAppBilling;

import org.junit.Test;

public class GPPurchaseTest implements InAppBilling.IPurchaseListener {
    private String heard = "";

    public void purchaseSuccessed(String productId) {
        heard += "paid " + productId + ";";
    }

    public void purchaseFailed(String productId, int errorCode) {
        heard += "failed " + productId + " " + errorCode + ";";
    }

    @Test
    public void billingAnswerDecidesWhatTheListenerHears() {
        GPPurchase purchase = GPPurchase.getsInstance();
        purchase.setPurchaseListener(this);
        // The default GooglePlayBilling.buy answers RESULT_BILLING_UNAVAILABLE, 3, so this call
        // must report failure with that code.
        purchase.purchase("gold", "order-1");
        // Same package, so the field can be set. The shared instance keeps this replacement after
        // the test.
        purchase.mBilling = new GooglePlayBilling() {
            public int buy(String productId, String developerPayload) {
                return RESULT_OK;
            }
        };
        purchase.purchase("gold", "order-2");
        assertEquals("failed gold 3;paid gold;", heard);
    }
}
