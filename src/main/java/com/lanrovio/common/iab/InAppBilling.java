package com.lanrovio.common.iab;

public abstract class InAppBilling {
    protected IPurchaseListener mPurchaseListener;

    public interface IPurchaseListener {
        void purchaseSuccessed(String pruductId);

        void purchaseFailed(String pruductId, int errorCode);
    }

    public void setPurchaseListener(IPurchaseListener listener) {
        mPurchaseListener = listener;
    }

    public abstract void purchase(String productId, String orderId);
}
