/*
 * Home screen handler that sets the navigation state to a single-entry array holding the help
 * screen.
 */
package app.ui;

import android.view.View;

import navigation.StateHistory;
import app.screen.Screen;

class HelpClickListener implements View.OnClickListener {

  private final StateHistory navigator;

  HelpClickListener(final HomeScreen homeScreen, final StateHistory navigator) {
    this.navigator = navigator;
  }

  @Override
  public void onClick(View v) {
    navigator.setStates(new Screen[]{Screen.HELP});
  }
}
