// Stand-in for the Play billing helper IabHelper (no Play Store here): every call answers unpaid
// (setup, purchase, inventory query and consume report "billing unavailable"), synchronously.
// Only a test may call setAnswerPaid(true): then setup succeeds, a purchase succeeds and puts
// the product in this helper's inventory, the query reports it and consuming it succeeds.
package com.dradevan.utils.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    private static boolean sAnswerPaid = false;

    private final Inventory mInventory = new Inventory();

    /** Test hook: true makes every helper answer as if the user paid. */
    public static void setAnswerPaid(boolean answerPaid) {
        sAnswerPaid = answerPaid;
    }

    public IabHelper(Context ctx, String base64PublicKey) {
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        listener.onIabSetupFinished(Answer());
    }

    /**
     * No setup or busy check, unlike the real helper, which throws IllegalStateException before
     * setup and IabAsyncInProgressException while busy.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData)
            throws IabAsyncInProgressException {
        Purchase purchase = null;
        if (sAnswerPaid) {
            purchase = new Purchase(sku);
            mInventory.addPurchase(purchase);
        }
        listener.onIabPurchaseFinished(Answer(), purchase);
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // launchPurchaseFlow answers at once, so no purchase flow is ever pending here
        return false;
    }

    /**
     * Answers before returning; the real query runs on a worker thread.
     */
    public void queryInventoryAsync(QueryInventoryFinishedListener listener)
            throws IabAsyncInProgressException {
        listener.onQueryInventoryFinished(Answer(), mInventory);
    }

    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener)
            throws IabAsyncInProgressException {
        boolean consumed = sAnswerPaid && purchase != null;
        if (consumed) {
            mInventory.erasePurchase(purchase.getSku());
        }
        listener.onConsumeFinished(purchase, new IabResult(consumed ? BILLING_RESPONSE_RESULT_OK
                : BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE));
    }

    private IabResult Answer() {
        return new IabResult(sAnswerPaid ? BILLING_RESPONSE_RESULT_OK : BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE);
    }
}
