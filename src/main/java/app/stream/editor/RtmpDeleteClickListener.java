/*
 * Turns RTMP recording off rather than erasing data: it clears streamRecording, saves, and resets
 * history to HOME; the stored port, app and key stay in settings and are loaded again when the
 * editor is reopened.
 */
package app.stream.editor;

import android.view.View;

import app.screen.Screen;
import com.qualarel.streaming.casting.oculus.quest.twitch.youtube.questcast.Main;
import navigation.StateHistory;

class RtmpDeleteClickListener implements View.OnClickListener {

    final RtmpEditorScreen owner;
    private final Main main;
    private final StateHistory navigator;

    RtmpDeleteClickListener(RtmpEditorScreen owner, Main main, StateHistory navigator) {
        this.owner = owner;
        this.main = main;
        this.navigator = navigator;
    }

    @Override
    public void onClick(View v) {
        main.settings.streamRecording = false;

        main.saveSettings();

        navigator.setStates(new Screen[]{Screen.HOME});
    }

}
