/*
 * Brings the upgrade screen in line with the purchase state and store prices. When the upgrade is
 * already unlocked it shows the thank-you panel. Otherwise it shows the upgrade panel and labels
 * each of the four tiers with its rounded price and currency. The screen runs it directly when
 * products are loaded, and it is also stored on the activity as its entitlement listener.
 */
package app.ui;

import android.view.View;

import app.util.StringUtil;
import billing.UpgradeProduct;
import com.qualarel.streaming.casting.oculus.quest.twitch.youtube.questcast.Main;
import com.qualarel.streaming.casting.oculus.quest.twitch.youtube.questcast.R;
import com.qualarel.streaming.casting.oculus.quest.twitch.youtube.questcast.SimpleCallback;

class PriceRefresher implements SimpleCallback {
    final UpgradeScreen screen;
    private final Main main;
    private final RadioSelectListener radioListeners[];

    PriceRefresher(UpgradeScreen screen, Main main, RadioSelectListener radioListeners[]) {
        this.screen = screen;
        this.main = main;
        this.radioListeners = radioListeners;
    }

    @Override
    public void run() {
        if (main.settings.ipEnabled) {
            main.findViewById(R.id.dUpgrade).setVisibility(View.GONE);
            main.findViewById(R.id.dThankYou).setVisibility(View.VISIBLE);
            main.findViewById(R.id.dUnavailable).setVisibility(View.GONE);
            main.findViewById(R.id.dOtherIdeas).setVisibility(View.GONE);
        } else {
            main.findViewById(R.id.dUpgrade).setVisibility(View.VISIBLE);
            main.findViewById(R.id.dThankYou).setVisibility(View.GONE);
            main.findViewById(R.id.dUnavailable).setVisibility(View.GONE);
            main.findViewById(R.id.dOtherIdeas).setVisibility(View.VISIBLE);
            // Walks indexes 0 to 3, pairing each product in the activity's purchases array with
            // the radio listener and the note at the same index.
            for(int i = 0; i < 4; i++) {
                UpgradeProduct product = main.purchases[i];
                RadioSelectListener radioListener = radioListeners[i];
                // Adding 0.5 before truncating rounds to the nearest whole unit, so 24.99 becomes
                // 25 and 49.4 becomes 49.
                int amount = (int)(product.details.amount + 0.5D);
                String priceString = new StringBuilder(String.valueOf(StringUtil.formatWithSeparator(amount, '\u2009'))).append(" ").append(product.details.currency).toString();
                radioListener.setValue(priceString);
                radioListener.radioButton.setText(new StringBuilder(String.valueOf(priceString)).append(UpgradeScreen.upgradeNotes[i]).toString());
            } 
        } 
    }
}
