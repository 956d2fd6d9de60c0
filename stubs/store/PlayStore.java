package store;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import billing.UpgradeProductIds;
import response.BillingResponseCode;

/**
 * STAND-IN for the Google Play billing service, which is not rebuilt here. It lists the four
 * upgrade products with a price each and answers every purchase and every ownership query as
 * unpaid. Only a test's own call to markBought makes a product bought; nothing in the app calls it.
 */
public class PlayStore {
    /** The failure code of an unpaid purchase. */
    public static final BillingResponseCode UNPAID = BillingResponseCode.SERVICE_NOT_AVAILABLE;
    private static final double[] PRICES = { 25, 35, 50, 100 };
    private static final PlayStore INSTANCE = new PlayStore();

    private final Set<String> bought = new HashSet<String>();
    private boolean reachable = true;

    /** The store the app talks to; it keeps its answers across restarts of the activity. */
    public static PlayStore get() {
        return INSTANCE;
    }

    /** One listed product. */
    public static class Listing {
        public final String id;
        public final double amount;
        public final String currency;

        Listing(String id, double amount, String currency) {
            this.id = id;
            this.amount = amount;
            this.currency = currency;
        }
    }

    /** The listings of those of ids that the store sells; none while it is unreachable. */
    public synchronized List<Listing> queryProducts(String[] ids) {
        List<Listing> listings = new ArrayList<Listing>();
        for (String id : reachable ? ids : new String[0]) {
            for (int i = 0; i < UpgradeProductIds.upgradeIds.length; i++) {
                if (UpgradeProductIds.upgradeIds[i].equals(id)) {
                    listings.add(new Listing(id, PRICES[i], "USD"));
                }
            }
        }
        return listings;
    }

    /** The ids the user owns: none, unless a test marked some bought. */
    public synchronized Set<String> queryOwned() {
        return new HashSet<String>(bought);
    }

    /** OK for a product a test marked bought, else UNPAID. */
    public synchronized BillingResponseCode purchase(String id) {
        return bought.contains(id) ? BillingResponseCode.OK : UNPAID;
    }

    /** For tests only: marks a product bought, or not. */
    public synchronized void markBought(String id, boolean paid) {
        if (paid) {
            bought.add(id);
        } else {
            bought.remove(id);
        }
    }

    /** For tests only: makes the store unreachable (it lists nothing), or reachable again. */
    public synchronized void setReachable(boolean reachable) {
        this.reachable = reachable;
    }
}
