/*
 * Base for purchase back ends: a subclass implements purchase and reports each outcome to the
 * listener, which must be set before purchasing.
 */
package com.lanrovio.common.iab;

public abstract class InAppBilling {
    protected IPurchaseListener mPurchaseListener;

    public interface IPurchaseListener {
        void purchaseSuccessed(String productId);

        void purchaseFailed(String productId, int errorCode);
    }

    public void setPurchaseListener(IPurchaseListener listener) {
        mPurchaseListener = listener;
    }

    public abstract void purchase(String productId, String orderId);
}
