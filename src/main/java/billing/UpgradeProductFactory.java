/*
 * Turns a product spec and its digit sequence into an UpgradeProduct; create delegates to
 * parseUpgrade, which returns null for digits it rejects.
 */
package billing;

import purchase.ProductFactory;
import purchase.ProductSpec;
import purchasesetup.FactoryConfig;
import resource.Resource;

public class UpgradeProductFactory extends ProductFactory {
  
   public UpgradeProductFactory( FactoryConfig config ) {
      super( config );
   }
   
   @Override  
   protected Resource create( ProductSpec productSpec, String text, int[] digits ){
      return parseUpgrade( productSpec, text, digits );
   }

   
   protected BillingException parseUpgrade( ProductSpec productSpec, String text, int[] digits ){
      BillingException outcome = null;
      // Only a leading 1 is handled; any other value gives null, and an empty digits array throws
      // here.
      switch( digits[0] ){
         case 1:
            // the third digit is a checksum of the first two
            if( digits.length == 3 ){
               // Example: {1, 4, 5} passes since (1 + 4) & 0x1f is 5, yielding level 3.
               if( digits[2] == (0x1f & (digits[0] + digits[1])) )
                  outcome = new UpgradeProduct( productSpec.name, productSpec.purchaseInfo, digits[1] - 1 );
            }
      }

      return outcome;
   }

}
