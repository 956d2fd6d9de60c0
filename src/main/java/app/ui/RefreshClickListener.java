/*
 * Hooks the upgrade screen's refresh button to the activity's license checker, calling setState
 * with true and no second argument on each press.
 */
package app.ui;

import android.view.View;

import com.qualarel.streaming.casting.oculus.quest.twitch.youtube.questcast.Main;

class RefreshClickListener implements android.view.View.OnClickListener {
    final UpgradeScreen screen;
    private final Main main;

    RefreshClickListener(UpgradeScreen screen, Main main) {
        this.screen = screen;
        this.main = main;
    }

    @Override
    public void onClick(View view) {
        main.licenseChecker.setState(true, null);
    }
}
