/*
 * Back button of the upgrade screen: a click undoes the last navigation step through the shared
 * history.
 */
package app.ui;

import android.view.View;

import navigation.StateHistory;

class NavigateBackClickListener implements View.OnClickListener {

  private final StateHistory navigator;

  NavigateBackClickListener(final UpgradeScreen upgradeScreen, final StateHistory navigator) {
    this.navigator = navigator;
  }

  @Override
  public void onClick(View v) {
    navigator.undo();
  }
}
