/*
 * Kinds of billed product; UPGRADE, used by UpgradeProduct, is the only one.
 */
package billing;

public enum ProductType {
    UPGRADE,
}
