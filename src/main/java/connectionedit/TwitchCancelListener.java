/*
 * Click handler for TwitchPresetEditor's cancel button. It calls setStates with Screen.HOME
 * instead of undo, so nothing typed is saved.
 */
package connectionedit;

import android.view.View;

import app.screen.Screen;
import navigation.StateHistory;

class TwitchCancelListener implements View.OnClickListener {
    final TwitchPresetEditor outer;
    private final StateHistory navigator;

    TwitchCancelListener(TwitchPresetEditor outer, StateHistory navigator) {
        this.outer = outer;
        this.navigator = navigator;
    }

    @Override
    public void onClick(View v) {
        navigator.setStates(Screen.HOME);
    }
}
