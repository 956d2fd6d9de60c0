/*
 * Builds the upgrade screen each time it is entered. It loads the layout, creates four tier radio
 * listeners that share one selected-level cell and one button-label updater, and registers a
 * PriceRefresher on the activity to fill in prices. Without loaded products it shows only the
 * unavailable panel. The single instance keeps the purchasing flag between visits, and leaving the
 * screen drops the refresher from the activity.
 */
package app.ui;

import android.view.View;
import android.widget.Button;

import app.screen.Route;
import callback.BillingCallback;
import holder.Cell;
import com.qualarel.streaming.casting.oculus.quest.twitch.youtube.questcast.Main;
import com.qualarel.streaming.casting.oculus.quest.twitch.youtube.questcast.R;
import navigation.StateHistory;

public class UpgradeScreen implements Route {
    /**
     * Tier notes, appended after each price on the radio button with the same index.
     */
    static final String upgradeNotes[] = new String[] {
        "\nminimum that this app is worth,\ngiven its complexity & alternatives",
        "\nadd a little tip for the developer ;)",
        "\nHelp me justify to work on a lot\nof ideas" + '\u00b9' + " I still have for the app!",
        "\nappropriate if you use QuestCast\nto make a lot of money streaming"
    };
    public static final Route instance = new UpgradeScreen();
    /**
     * Shared guard, read by the purchase click and cleared by both purchase callback paths; it
     * lives on the single instance, not per visit.
     */
    final Cell purchasing = new Cell(false);

    private UpgradeScreen() {
    }

    @Override
    public void onEnter(StateHistory navigator, Object data) {
        show(navigator, (Main) data);
    }

    @Override
    public void onExit(StateHistory navigator, Object data) {
        hide(navigator, (Main) data);
    }

    public void show(StateHistory navigator, Main main) {
        main.setContentView(R.layout.upgrade);
        Button upgradeButton = (Button)main.findViewById(R.id.dUpgradeButton);
        ValueListener priceListener = new ButtonTextUpdater(this, upgradeButton);
        // Index 2, the third tier, is selected by default.
        Cell selectedLevel = new Cell(2);
        RadioSelectListener radioListeners[] = new RadioSelectListener[] {
            new RadioSelectListener(main, R.id.dLevel1RadioButton, selectedLevel, 0, "25 USD", priceListener),
            new RadioSelectListener(main, R.id.dLevel2RadioButton, selectedLevel, 1, "35 USD", priceListener),
            new RadioSelectListener(main, R.id.dLevel3RadioButton, selectedLevel, 2, "50 USD", priceListener),
            new RadioSelectListener(main, R.id.dLevel4RadioButton, selectedLevel, 3, "100 USD", priceListener)
        };
        BillingCallback billingCallback = new PurchaseCallback(this, main);
        // Stored on the activity as its entitlement listener, and run at once when products are
        // already loaded.
        main.entitlementListener = new PriceRefresher(this, main, radioListeners);
        if (main.purchases != null) {
            main.entitlementListener.run();
        } else {
            main.findViewById(R.id.dUpgrade).setVisibility(View.GONE);
            main.findViewById(R.id.dThankYou).setVisibility(View.GONE);
            main.findViewById(R.id.dUnavailable).setVisibility(View.VISIBLE);
            main.findViewById(R.id.dOtherIdeas).setVisibility(View.GONE);
        }
        upgradeButton.setOnClickListener(new PurchaseClickListener(this, main, selectedLevel, billingCallback));
        ((Button)main.findViewById(R.id.dRefreshButton)).setOnClickListener(new RefreshClickListener(this, main));
        ((Button)main.findViewById(R.id.dRateButton)).setOnClickListener(new HomeStartClickListener(this, main));
        ((Button)main.findViewById(R.id.dShareButton)).setOnClickListener(new NoOpClickListener(this));
        ((Button)main.findViewById(R.id.dBackButton)).setOnClickListener(new NavigateBackClickListener(this, navigator));
    }

    public void hide(StateHistory navigator, Main main) {
        // Cleared on exit so the activity no longer calls a refresher that looks up this layout's
        // views.
        main.entitlementListener = null;
    }
}
