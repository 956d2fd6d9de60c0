/*
 * Queries the store for the upgrade listings and the owned products, turns each listing into a
 * product through the upgrade factory, and reports the result to a Listener. Store calls run on
 * the caller's thread. Every result is handed to the main looper's Handler, so products, the
 * listener and the callbacks are touched only on the UI thread. products acts as a cache: once it
 * is filled, setState without refresh skips the store.
 */
package billing;

import java.util.Set;

import android.os.Handler;
import android.os.Looper;

import callback.BillingCallback;
import com.qualarel.streaming.casting.oculus.quest.twitch.youtube.questcast.SimpleCallback;
import purchase.ProductFactory;
import purchase.ProductSpec;
import purchase.PurchaseInfo;
import purchasesetup.FactoryConfig;
import resource.Resource;
import response.BillingResponseCode;
import store.PlayStore;

/**
 * The app's billing layer: asks the store for the upgrade prices and what the user owns, and runs
 * the purchases. Every answer reaches the listener and the callbacks on the UI thread.
 */
public class LicenseChecker implements Resource.Checkout {

    public interface Listener {
        /** The store listed all four upgrades: the products by level 0..3. */
        void onProducts(UpgradeProduct[] products);

        /** The store says an upgrade is owned. */
        void onOwned();
    }

    private final PlayStore store;
    private final Listener listener;
    private final ProductFactory factory = new UpgradeProductFactory(new FactoryConfig(ProductType.UPGRADE.ordinal() + 1, UpgradeProductIds.upgradeIds));
    private final Handler handler = new Handler(Looper.getMainLooper());
    /** Null until the store lists all four levels. */
    public UpgradeProduct[] products;

    /** A checker of the app's store. */
    public LicenseChecker(Listener listener) {
        this(PlayStore.get(), listener);
    }

    public LicenseChecker(PlayStore store, Listener listener) {
        this.store = store;
        this.listener = listener;
    }

    /**
     * Asks the store again when refresh is set or nothing is known yet; then tells the listener
     * what it answered and runs done (may be null).
     */
    public void setState(boolean refresh, final SimpleCallback done) {
        // The cached path posts no products and no ownership, so only done runs and the listener
        // hears nothing new.
        if (!refresh && products != null) {
            post(null, false, done);
            return;
        }
        Set<String> owned = store.queryOwned();
        UpgradeProduct[] found = new UpgradeProduct[UpgradeProductIds.upgradeIds.length];
        int count = 0;
        // Each listing becomes a ProductSpec carrying its price, its currency and whether its id
        // is owned.
        for (PlayStore.Listing listing : store.queryProducts(UpgradeProductIds.upgradeIds)) {
            ProductSpec spec = new ProductSpec(listing.id, new PurchaseInfo(listing.id, owned.contains(listing.id)), new Resource.Details(listing.amount, listing.currency));
            Resource product = factory.build(spec, this);
            // Results that are not upgrade products, or that repeat a level already filled, are
            // dropped, so the first listing per level wins.
            if (product instanceof UpgradeProduct && found[((UpgradeProduct) product).level] == null) {
                found[((UpgradeProduct) product).level] = (UpgradeProduct) product;
                count++;
            }
        }
        boolean ownsUpgrade = false;
        // Ownership is checked over all upgrade ids, independent of the listings, so onOwned can
        // fire even when the list is incomplete.
        for (String id : UpgradeProductIds.upgradeIds) {
            ownsUpgrade |= owned.contains(id);
        }
        // Products are published only when every level is filled. For example, three of four
        // levels leave products as it was and skip onProducts.
        post(count == found.length ? found : null, ownsUpgrade, done);
    }

    private void post(final UpgradeProduct[] listed, final boolean ownsUpgrade, final SimpleCallback done) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listed != null) {
                    // products is set before onProducts runs, so the listener can already read the
                    // field.
                    products = listed;
                    listener.onProducts(listed);
                }
                if (ownsUpgrade) {
                    listener.onOwned();
                }
                if (done != null) {
                    done.run();
                }
            }
        });
    }

    @Override
    public void purchase(final Resource product, final BillingCallback callback) {
        // The store call happens on the caller's thread and only the answer is posted; any code
        // other than OK goes to showPurchaseError.
        final BillingResponseCode code = store.purchase(product.id);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (code == BillingResponseCode.OK) {
                    callback.showPurchaseSuccess(product);
                } else {
                    callback.showPurchaseError(product, code);
                }
            }
        });
    }
}
