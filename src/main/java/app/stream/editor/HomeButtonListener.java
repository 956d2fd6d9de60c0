/*
 * Click handler for an EditStreamScreen button. It calls setStates with Screen.HOME on the shared
 * StateHistory, rather than undo.
 */
package app.stream.editor;

import android.view.View;

import app.screen.Screen;
import navigation.StateHistory;

class HomeButtonListener implements View.OnClickListener {
    final EditStreamScreen outer;
    private final StateHistory navigator;

    HomeButtonListener(EditStreamScreen outer, StateHistory navigator) {
        this.outer = outer;
        this.navigator = navigator;
    }

    @Override
    public void onClick(View v) {
        navigator.setStates(Screen.HOME);
    }
}
