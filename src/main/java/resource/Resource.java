package resource;

import callback.BillingCallback;

/**
 * A product of the store: its id, its price once listed, and its purchase.
 */
public class Resource {
    public final String id;
    /** The store's price; set by ProductFactory. */
    public Details details;
    /** Runs the purchase; set by ProductFactory. */
    public Checkout checkout;

    protected Resource(String data) {
        this.id = data;
    }

    /** Buys this product; the answer comes once on callback, on the UI thread. */
    public void purchase(BillingCallback callback) {
        checkout.purchase(this, callback);
    }

    public static class Details {
        public final double amount;
        public final String currency;

        public Details(double amount, String currency) {
            this.amount = amount;
            this.currency = currency;
        }
    }

    public interface Checkout {
        void purchase(Resource product, BillingCallback callback);
    }
}
