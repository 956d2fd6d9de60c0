/*
 * Cancels RTMP editing by resetting the navigation history to just HOME, without writing settings,
 * so any field edits are dropped.
 */
package app.stream.editor;

import android.view.View;

import app.screen.Screen;
import navigation.StateHistory;

class RtmpCancelClickListener implements View.OnClickListener {

    final RtmpEditorScreen owner;

    private final StateHistory navigator;

    RtmpCancelClickListener(RtmpEditorScreen owner, StateHistory navigator) {
        this.owner = owner;
        this.navigator = navigator;
    }

    @Override
    public void onClick(View v) {
        navigator.setStates(new Screen[]{Screen.HOME});
    }

}
