/*
 * Home screen handler for the RTMP settings button; it sets the navigation state to the RTMP edit
 * screen.
 */
package app.ui;

import android.view.View;

import navigation.StateHistory;
import app.screen.Screen;

class RtmpEditClickListener implements View.OnClickListener {

  private final StateHistory navigator;

  RtmpEditClickListener(final HomeScreen homeScreen, final StateHistory navigator) {
    this.navigator = navigator;
  }

  @Override
  public void onClick(View v) {
    navigator.setStates(new Screen[]{Screen.EDIT_RTMP});
  }
}
