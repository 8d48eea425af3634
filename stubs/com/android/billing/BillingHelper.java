// Stand-in for the Play billing service and its in-app billing helper, which are not rebuilt here.
// It keeps which in-app items are owned and answers every query and purchase from that record.
// Nothing is owned unless a test marks it (setOwnedForTest), so the app sees the item unpaid.
package com.android.billing;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

public class BillingHelper {

    /** Receives the service's answer to a purchase: whether the item is owned afterwards. */
    public interface Listener {
        void onPurchaseFinished(boolean owned);
    }

    private static final Set<String> ownedItems = new HashSet<>();

    /** For tests only: what the billing service reports for an item from now on. */
    public static synchronized void setOwnedForTest(final String item, final boolean owned) {
        if (owned)
            ownedItems.add(item);
        else
            ownedItems.remove(item);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());

    private int pendingRequest;
    private String pendingItem;
    private Listener pendingListener;

    public boolean isOwned(final String item) {
        synchronized (BillingHelper.class) {
            return ownedItems.contains(item);
        }
    }

    /**
     * Starts a purchase of the item. The service answers on the main looper; an activity result
     * with the same request code that arrives first ends the flow the same way.
     */
    public void launchPurchaseFlow(final String item, final int requestCode, final Listener listener) {
        pendingRequest = requestCode;
        pendingItem = item;
        pendingListener = listener;
        handler.post(() -> finish(requestCode));
    }

    /** Takes the result only when it belongs to the purchase in progress. */
    public boolean handleActivityResult(final int requestCode, final int resultCode, final Intent data) {
        if (pendingListener == null || requestCode != pendingRequest)
            return false;
        finish(requestCode);
        return true;
    }

    private void finish(final int requestCode) {
        if (pendingListener == null || requestCode != pendingRequest)
            return;
        final Listener listener = pendingListener;
        pendingListener = null;
        listener.onPurchaseFinished(isOwned(pendingItem));
    }
}
