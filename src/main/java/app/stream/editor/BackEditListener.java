/*
 * Click handler for YouTubeStreamEditor's back button. Any click calls undo on the shared
 * StateHistory and returns to the previous navigation state.
 */
package app.stream.editor;

import android.view.View;

import navigation.StateHistory;

class BackEditListener implements View.OnClickListener {
    final YouTubeStreamEditor outer;
    private final StateHistory navigator;

    BackEditListener(YouTubeStreamEditor outer, StateHistory navigator) {
        this.outer = outer;
        this.navigator = navigator;
    }

    @Override
    public void onClick(View v) {
        navigator.undo();
    }
}
