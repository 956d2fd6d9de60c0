package purchase;

/**
 * What the store said about one product's purchase: whether the user owns it.
 */
public class PurchaseInfo {
    public final String productId;
    public final boolean owned;

    public PurchaseInfo(String productId, boolean owned) {
        this.productId = productId;
        this.owned = owned;
    }
}
