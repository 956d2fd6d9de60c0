/*
 * Click handler for the upgrade screen whose clicks do nothing.
 */
package app.ui;

import android.view.View;

class NoOpClickListener implements View.OnClickListener {

  NoOpClickListener(final UpgradeScreen upgradeScreen) {
  }

  @Override
  public void onClick(View v) {
  }
}
