/*
 * Positive-button handler for the premium upgrade alert: it ignores which dialog and button fired
 * and sets navigation to the upgrade screen.
 */
package app.ui;

import android.content.DialogInterface;

import navigation.StateHistory;
import app.screen.Screen;

class PremiumUpgradeDialogListener implements DialogInterface.OnClickListener {

  private final StateHistory navigator;

  PremiumUpgradeDialogListener(final RtmpButtonClickListener rtmpButtonClickListener, final StateHistory navigator) {
    this.navigator = navigator;
  }

  @Override
  public void onClick(DialogInterface arg0, int arg1) {
    navigator.setStates(new Screen[]{Screen.UPGRADE});
  }
}
