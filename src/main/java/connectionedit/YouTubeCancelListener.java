/*
 * Click handler for YouTubePresetEditor's cancel button. It calls setStates with Screen.HOME
 * instead of undo, so nothing entered on the screen is saved.
 */
package connectionedit;

import android.view.View;

import app.screen.Screen;
import navigation.StateHistory;

class YouTubeCancelListener implements View.OnClickListener {
    final YouTubePresetEditor outer;
    private final StateHistory navigator;

    YouTubeCancelListener(YouTubePresetEditor outer, StateHistory navigator) {
        this.outer = outer;
        this.navigator = navigator;
    }

    @Override
    public void onClick(View v) {
        navigator.setStates(Screen.HOME);
    }
}
