/*
 * Upgrade purchase: a BillingException of type UPGRADE that adds the level computed by
 * UpgradeProductFactory.
 */
package billing;

import purchase.PurchaseInfo;

public class UpgradeProduct extends BillingException {
    public final int level;

    public UpgradeProduct( String data, PurchaseInfo purchaseInfo, int level ) {
        super( data, purchaseInfo, ProductType.UPGRADE );
        this.level = level;
    }

}
