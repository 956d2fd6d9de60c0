package purchase;

import purchasesetup.FactoryConfig;
import resource.Resource;

/**
 * Turns the store's listings into products. Each configured id is described to create() by the
 * digits {kind, n, (kind + n) & 31}, n being its 1-based position in the config.
 */
public abstract class ProductFactory {
    private final FactoryConfig config;

    protected ProductFactory(FactoryConfig config) {
        this.config = config;
    }

    /** Returns the product for the listing, or null to skip it. */
    protected abstract Resource create(ProductSpec productSpec, String text, int[] digits);

    /**
     * The product for one store listing, priced and bought through checkout; null when its id is
     * not configured or create() skips it.
     */
    public Resource build(ProductSpec productSpec, Resource.Checkout checkout) {
        for (int i = 0; i < config.ids.length; i++) {
            if (config.ids[i].equals(productSpec.name)) {
                int n = i + 1;
                Resource product = create(productSpec, productSpec.name, new int[] { config.kind, n, (config.kind + n) & 31 });
                if (product != null) {
                    product.details = productSpec.details;
                    product.checkout = checkout;
                }
                return product;
            }
        }
        return null;
    }
}
