/*
 * Holds four upgrade product id strings in one public static array, in declared order.
 */
package billing;

public class UpgradeProductIds {

    public static final String[] upgradeIds = new String[] {
            "com.getquestcast.upgrade_25",
            "com.getquestcast.upgrade_35",
            "com.getquestcast.upgrade_50",
            "com.getquestcast.upgrade_100",
    };
           
}
