/*
 * Home screen click handler that sets the navigation state to a single-entry array holding the
 * add-stream screen; it keeps only the navigator.
 */
package app.ui;

import android.view.View;

import navigation.StateHistory;
import app.screen.Screen;

class AddStreamClickListener implements View.OnClickListener {

  private final StateHistory navigator;

  AddStreamClickListener(final HomeScreen homeScreen, final StateHistory navigator) {
    this.navigator = navigator;
  }

  @Override
  public void onClick(View v) {
    navigator.setStates(new Screen[]{Screen.ADD_STREAM});
  }
}
