/*
 * Cancel button of the add-stream screen; a click acts exactly like back and undoes the last
 * navigation step.
 */
package app.ui;

import android.view.View;

import navigation.StateHistory;

class CancelClickListener implements View.OnClickListener {

  private final StateHistory navigator;

  CancelClickListener(final AddStreamScreen addStreamScreen, final StateHistory navigator) {
    this.navigator = navigator;
  }

  @Override
  public void onClick(View v) {
    navigator.undo();
  }
}
