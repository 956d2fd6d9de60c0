/*
 * Resource subtype that also records the product type and purchase info of a billed product; the
 * data string goes to Resource.
 */
package billing;

import purchase.PurchaseInfo;
import resource.Resource;

public class BillingException extends Resource {
    public final ProductType product;
    public final PurchaseInfo purchaseInfo;
   
    protected BillingException( String data, PurchaseInfo purchaseInfo, ProductType productType ){
        super( data );
        this.product = productType;
        this.purchaseInfo = purchaseInfo;
    }
}
