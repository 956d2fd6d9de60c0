package purchasesetup;

/**
 * The product ids a ProductFactory makes products of, and their kind (1 = upgrade).
 */
public class FactoryConfig {
    public final int kind;
    public final String[] ids;

    public FactoryConfig(int kind, String[] ids) {
        this.kind = kind;
        this.ids = ids;
    }
}
