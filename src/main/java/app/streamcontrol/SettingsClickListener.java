/*
 * Handles the settings button of one stream row. It records the row's target label on the activity
 * as the target being edited, then sends the navigator to the editor screen that matches the
 * target's type; custom targets open EDIT_CUSTOM rather than ADD_CUSTOM.
 */
package app.streamcontrol;

import android.view.View;

import com.qualarel.streaming.casting.oculus.quest.twitch.youtube.questcast.Main;

import app.screen.Screen;
import config.StreamTarget;
import navigation.StateHistory;

class SettingsClickListener implements View.OnClickListener {

    final StreamItemView owner;
    private final Main activity;
    private final StreamTarget settings;
    private final StateHistory navigator;

    SettingsClickListener(StreamItemView owner, Main activity, StreamTarget settings, StateHistory navigator) {
        this.owner = owner;
        this.activity = activity;
        this.settings = settings;
        this.navigator = navigator;
    }

    @Override
    public void onClick(View v) {
        // Set before navigating so the label is already in place on the activity when setStates
        // runs.
        activity.editedTargetLabel = settings.label;
        // Types other than CUSTOM, YOUTUBE and TWITCH do not navigate, though editedTargetLabel has
        // already been set.
        switch (settings.type) {
            case CUSTOM:
                navigator.setStates(Screen.EDIT_CUSTOM);
                break;
            case YOUTUBE:
                navigator.setStates(Screen.EDIT_YOUTUBE);
                break;
            case TWITCH:
                navigator.setStates(Screen.EDIT_TWITCH);
                break;
        }
    }
}
