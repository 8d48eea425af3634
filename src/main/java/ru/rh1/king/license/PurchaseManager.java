package ru.rh1.king.license;

import com.android.billing.BillingHelper;

import ru.rh1.king.MainActivity;
import ru.rh1.king.R;

/**
 * Owns the one licence fact, whether the full version is owned. It comes only from the billing
 * service's answer for the app's one in-app item, asked at start and after a purchase.
 */
public class PurchaseManager {

    /** The app's one in-app item, the full version. */
    private static final String FULL_VERSION_ITEM = "full_version";

    /** Request code of the purchase flow; 66678 belongs to the account pick before it. */
    private static final int PURCHASE_REQUEST = 66679;

    private final MainActivity activity;
    private final BillingHelper billing;
    private boolean fullVersion;

    public PurchaseManager(final MainActivity activity) {
        this.activity = activity;
        billing = new BillingHelper();
        // Read once, when the object is built. After that only an owned purchase answer changes
        // it, and nothing ever sets it back to false.
        fullVersion = billing.isOwned(FULL_VERSION_ITEM);
    }

    public BillingHelper getBilling() {
        return billing;
    }

    public boolean hasFullVersion() {
        return fullVersion;
    }

    /**
     * Runs after the account pick. The chosen account is the one the store bills; the billing
     * service here needs only the item. The answer ends the processing state of the purchase
     * offer and is shown in the message box of the trial scene.
     */
    public void startPurchase(final String account) {
        billing.launchPurchaseFlow(FULL_VERSION_ITEM, PURCHASE_REQUEST, new BillingHelper.Listener() {
            @Override
            public void onPurchaseFinished(final boolean owned) {
                // An unpaid or failed answer leaves the flag as it was, so an earlier true stays
                // true.
                if (owned)
                    fullVersion = true;
                // Processing ends on both outcomes, so the offer can be used again after a failed
                // purchase.
                activity.getScenes().getRulesPanel().setProcessing(false);
                activity.getScenes().getHeaderPanel().showMessage(activity.getString(owned
                        ? R.string.full_version_thank_you
                        : R.string.play_market_purchase_failed_billing_unavailable), true);
            }
        });
    }
}
