package settings;

import app.bundle.BooleanKey;

public class PaidStatusKeys {

   /**
    * A boolean key named "PaidStatus"; StreamKeys wraps it as paidStatusKey.
    */
   public static final BooleanKey paidStatus = new BooleanKey("PaidStatus");

}
