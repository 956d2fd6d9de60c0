package purchase;

import resource.Resource;

/**
 * One product as the store lists it: its id, its price and its purchase record.
 */
public class ProductSpec {
    public final String name;
    public final PurchaseInfo purchaseInfo;
    public final Resource.Details details;

    public ProductSpec(String name, PurchaseInfo purchaseInfo, Resource.Details details) {
        this.name = name;
        this.purchaseInfo = purchaseInfo;
        this.details = details;
    }
}
