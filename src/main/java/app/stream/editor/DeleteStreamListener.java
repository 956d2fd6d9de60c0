/*
 * Click handler for YouTubeStreamEditor's delete button. It only opens a confirmation dialog that
 * names the target by its label. The target is removed only if the user picks Delete, in which
 * case DeleteConfirmListener receives the same main, config and navigator.
 */
package app.stream.editor;

import android.app.AlertDialog;
import android.view.View;

import com.qualarel.streaming.casting.oculus.quest.twitch.youtube.questcast.Main;
import config.StreamTarget;
import navigation.StateHistory;

class DeleteStreamListener implements View.OnClickListener {
    final YouTubeStreamEditor outer;
    private final Main main;
    private final StreamTarget config;
    private final StateHistory navigator;

    DeleteStreamListener(YouTubeStreamEditor outer, Main main, StreamTarget config, StateHistory navigator) {
        this.outer = outer;
        this.main = main;
        this.config = config;
        this.navigator = navigator;
    }

    @Override
    public void onClick(View v) {
        new AlertDialog.Builder(main)
                .setTitle("Delete Stream?")
                .setMessage("Do you really want to delete the stream \"" + config.label + "\"?\nThis can only be undone by re-creating it from scratch.")
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setNegativeButton("Cancel", null)
                .setPositiveButton("Delete", new DeleteConfirmListener(this, main, config, navigator))
                .show();
    }
}
