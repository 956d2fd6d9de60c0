/*
 * Rewrites the upgrade button's label whenever a price string arrives, so a price such as "50 USD"
 * shows as "Upgrade for 50 USD...".
 */
package app.ui;

import android.widget.Button;

class ButtonTextUpdater implements ValueListener {
    final UpgradeScreen screen;
    private final Button upgradeButton;

    ButtonTextUpdater(UpgradeScreen screen, Button upgradeButton) {
        this.screen = screen;
        this.upgradeButton = upgradeButton;
    }

    @Override
    public void onValueChanged(String price) {
        upgradeButton.setText("Upgrade for " + price + "...");
    }
}
