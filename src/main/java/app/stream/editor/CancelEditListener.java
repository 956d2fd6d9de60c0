/*
 * Click handler for YouTubeStreamEditor's cancel button. Instead of undoing one step, it calls
 * setStates with Screen.HOME, and the edit is dropped without saving anything.
 */
package app.stream.editor;

import android.view.View;

import app.screen.Screen;
import navigation.StateHistory;

class CancelEditListener implements View.OnClickListener {
    final YouTubeStreamEditor outer;
    private final StateHistory navigator;

    CancelEditListener(YouTubeStreamEditor outer, StateHistory navigator) {
        this.outer = outer;
        this.navigator = navigator;
    }

    @Override
    public void onClick(View v) {
        navigator.setStates(Screen.HOME);
    }
}
