/*
 * Back button of the help screen: a click undoes the last navigation step through the shared
 * history.
 */
package app.ui;

import android.view.View;

import navigation.StateHistory;

class HelpBackClickListener implements View.OnClickListener {
  private final StateHistory navigator;

  HelpBackClickListener(final HelpScreen helpScreen, final StateHistory navigator) {
    this.navigator = navigator;
  }

  @Override
  public void onClick(View v) {
    navigator.undo();
  }
}
