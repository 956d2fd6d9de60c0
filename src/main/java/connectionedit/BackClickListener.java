/*
 * Sends the back button to the navigation history's undo, whereas the cancel button replaces the
 * history with the home screen.
 */
package connectionedit;

import android.view.View;

import navigation.StateHistory;

class BackClickListener implements android.view.View.OnClickListener {
    final ConnectionEditor editor;
    private final StateHistory navigator;

    BackClickListener(ConnectionEditor editor, StateHistory navigator) {
        this.editor = editor;
        this.navigator = navigator;
    }

    @Override
    public void onClick(View view) {
        navigator.undo();
    }
}
