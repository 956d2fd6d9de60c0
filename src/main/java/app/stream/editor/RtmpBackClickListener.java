/*
 * Handles the RTMP editor's back button by undoing one step in the navigation history, returning
 * to the screen shown before the editor.
 */
package app.stream.editor;

import android.view.View;

import navigation.StateHistory;

class RtmpBackClickListener implements View.OnClickListener {

    final RtmpEditorScreen owner;

    private final StateHistory navigator;

    RtmpBackClickListener(RtmpEditorScreen owner, StateHistory navigator) {
        this.owner = owner;
        this.navigator = navigator;
    }

    @Override
    public void onClick(View v) {
        this.navigator.undo();
    }

}
