/*
 * Home screen handler for the purchase button; it sets the navigation state to a single-entry
 * array holding the upgrade screen.
 */
package app.ui;

import android.view.View;

import navigation.StateHistory;
import app.screen.Screen;

class UpgradeClickListener implements View.OnClickListener {

  private final StateHistory navigator;

  UpgradeClickListener(final HomeScreen homeScreen, final StateHistory navigator) {
    this.navigator = navigator;
  }

  @Override
  public void onClick(View v) {
    navigator.setStates(new Screen[]{Screen.UPGRADE});
  }
}
