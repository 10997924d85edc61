// Stand-in for Google Play billing, a service that is not rebuilt here: it answers every purchase
// unpaid. Only test code may replace it with one that answers paid.
package com.android.vending.billing;

public class GooglePlayBilling {
    public static final int RESULT_OK = 0;
    public static final int RESULT_BILLING_UNAVAILABLE = 3;

    public int buy(String productId, String developerPayload) {
        return RESULT_BILLING_UNAVAILABLE;
    }
}
