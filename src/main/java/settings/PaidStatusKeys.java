/*
 * Holds the boolean bundle serializer named "PaidStatus", which StreamKeys.paidStatusKey wraps.
 */
package settings;

import app.bundle.BooleanSerializer;

public class PaidStatusKeys {

   public static final BooleanSerializer paidStatus = new BooleanSerializer("PaidStatus");

}
