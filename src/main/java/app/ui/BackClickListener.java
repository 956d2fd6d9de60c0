/*
 * Back button of the add-stream screen: a click undoes the last navigation step through the shared
 * history.
 */
package app.ui;

import android.view.View;

import navigation.StateHistory;

class BackClickListener implements View.OnClickListener {

  private final StateHistory navigator;

  BackClickListener(final AddStreamScreen addStreamScreen, final StateHistory navigator) {
    this.navigator = navigator;
  }

  @Override
  public void onClick(View v) {
    navigator.undo();
  }
}
