/*
 * Starts a purchase when the upgrade button is pressed. Presses are ignored while a purchase is
 * running, when the upgrade is already unlocked or when no products are loaded. Otherwise it locks
 * the shared purchasing flag, logs a purchase request event and hands the selected product to the
 * billing callback.
 */
package app.ui;

import android.view.View;

import holder.Cell;
import billing.UpgradeProduct;
import event.PurchaseRequest;
import callback.BillingCallback;
import com.qualarel.streaming.casting.oculus.quest.twitch.youtube.questcast.Main;

class PurchaseClickListener implements android.view.View.OnClickListener {
    final UpgradeScreen screen;
    private final BillingCallback billingCallback;
    private final Main main;
    private final Cell selectedLevel;

    PurchaseClickListener(UpgradeScreen screen, Main main, Cell selectedLevel, BillingCallback billingCallback) {
        this.screen = screen;
        this.main = main;
        this.selectedLevel = selectedLevel;
        this.billingCallback = billingCallback;
    }

    @Override
    public void onClick(View view) {
        if (!((Boolean) ((UpgradeScreen) screen).purchasing.value).booleanValue()) {
            // Once past these checks the purchasing flag is set first, so a second press is
            // ignored until PurchaseCallback clears it.
            if (!main.settings.ipEnabled && main.purchases != null) {
                ((UpgradeScreen) screen).purchasing.value = true;
                UpgradeProduct upgradeProduct = main.purchases[((Integer) selectedLevel.value).intValue()];
                try {
                   // The event carries a one-based level, so index 2 becomes level 3. The amount
                   // is truncated rather than rounded, so 49.99 is sent as 49.
                   main.eventSink.send(new PurchaseRequest(((Integer) selectedLevel.value).intValue() + 1, false, upgradeProduct.details.currency, (int)upgradeProduct.details.amount));
                } catch (Exception ignored) {
                    // If the detailed event cannot be sent, a shorter request with only the level
                    // and flag is tried; a failure there is ignored and the purchase still starts.
                    try {
                        main.eventSink.send(new PurchaseRequest(((Integer) selectedLevel.value).intValue() + 1, false));
                    } catch (Exception ignored2) { }
                } 
                upgradeProduct.purchase(billingCallback);
            }
        }
    }
}
