/*
 * Click handler for an EditStreamScreen button. Any click calls undo on the shared StateHistory,
 * stepping navigation back one state.
 */
package app.stream.editor;

import android.view.View;

import navigation.StateHistory;

class BackButtonListener implements View.OnClickListener {
    final EditStreamScreen outer;
    private final StateHistory navigator;

    BackButtonListener(EditStreamScreen outer, StateHistory navigator) {
        this.outer = outer;
        this.navigator = navigator;
    }

    @Override
    public void onClick(View v) {
        navigator.undo();
    }
}
