/*
 * Receives the outcome of one purchase, typed by product and by response code.
 */
package callback;

/**
 * Answer to one purchase: exactly one of the two methods runs, once, on the UI thread.
 */
public interface BillingCallback<P, C> {
    void showPurchaseSuccess(P product);

    /** code is never null. */
    void showPurchaseError(P product, C code);
}
