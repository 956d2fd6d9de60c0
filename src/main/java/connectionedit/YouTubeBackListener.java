/*
 * Click handler for YouTubePresetEditor's back button. Any click calls undo on the shared
 * StateHistory and returns to the previous navigation state.
 */
package connectionedit;

import android.view.View;

import navigation.StateHistory;

class YouTubeBackListener implements View.OnClickListener {
    final YouTubePresetEditor outer;
    private final StateHistory navigator;

    YouTubeBackListener(YouTubePresetEditor outer, StateHistory navigator) {
        this.outer = outer;
        this.navigator = navigator;
    }

    @Override
    public void onClick(View v) {
        navigator.undo();
    }
}
