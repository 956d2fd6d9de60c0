/*
 * Click handler for TwitchPresetEditor's back button. Any click calls undo on the shared
 * StateHistory and returns to the previous navigation state.
 */
package connectionedit;

import android.view.View;

import navigation.StateHistory;

class TwitchBackListener implements View.OnClickListener {
    final TwitchPresetEditor outer;
    private final StateHistory navigator;

    TwitchBackListener(TwitchPresetEditor outer, StateHistory navigator) {
        this.outer = outer;
        this.navigator = navigator;
    }

    @Override
    public void onClick(View v) {
        navigator.undo();
    }
}
