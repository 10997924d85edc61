/*
 * Runs a purchase through its GooglePlayBilling object and reports success only on RESULT_OK. Any
 * other code reaches the listener through purchaseFailed, along with that code.
 */
package com.lanrovio.common.iab.gp;

import com.android.vending.billing.GooglePlayBilling;
import com.lanrovio.common.iab.InAppBilling;

public class GPPurchase extends InAppBilling {
    private static GPPurchase sInstance = new GPPurchase();

    /**
     * Package-private, so code in this package can replace it.
     */
    GooglePlayBilling mBilling = new GooglePlayBilling();

    public static GPPurchase getsInstance() {
        return sInstance;
    }

    @Override
    public void purchase(String productId, String orderId) {
        int response = mBilling.buy(productId, orderId);
        if (response == GooglePlayBilling.RESULT_OK) {
            mPurchaseListener.purchaseSuccessed(productId);
        } else {
            mPurchaseListener.purchaseFailed(productId, response);
        }
    }
}
