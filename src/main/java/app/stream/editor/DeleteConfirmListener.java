/*
 * Positive-button handler of the delete confirmation dialog. It removes the target's label from
 * the settings map, saves the settings, then steps navigation back one state.
 */
package app.stream.editor;

import android.content.DialogInterface;

import com.qualarel.streaming.casting.oculus.quest.twitch.youtube.questcast.Main;
import config.StreamTarget;
import navigation.StateHistory;

class DeleteConfirmListener implements DialogInterface.OnClickListener {
    final DeleteStreamListener outer;
    private final Main main;
    private final StreamTarget config;
    private final StateHistory navigator;

    DeleteConfirmListener(DeleteStreamListener outer, Main main, StreamTarget config, StateHistory navigator) {
        this.outer = outer;
        this.main = main;
        this.config = config;
        this.navigator = navigator;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // When settings is null nothing is removed, yet saveSettings and undo still run.
        if (main.settings != null) {
            main.settings.targets.remove(config.label);
        }
        main.saveSettings();

        navigator.undo();
    }
}
