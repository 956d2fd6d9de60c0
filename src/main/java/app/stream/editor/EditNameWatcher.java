/*
 * Checks the name field on YouTubeStreamEditor as the user types. Empty text shows the empty
 * warning and disables save. Any other text enables save unless a different stored target already
 * uses that name, in which case the in-use warning is shown and save is disabled.
 */
package app.stream.editor;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.qualarel.streaming.casting.oculus.quest.twitch.youtube.questcast.Main;
import config.StreamTarget;

class EditNameWatcher implements TextWatcher {
    final YouTubeStreamEditor outer;
    private final EditText nameField;
    private final TextView emptyView;
    private final Button saveButton;
    private final Main main;
    private final StreamTarget originalConfig;
    private final TextView inUseView;

    EditNameWatcher(YouTubeStreamEditor outer, EditText nameField, TextView emptyView, Button saveButton, Main main, StreamTarget originalConfig, TextView inUseView) {
        this.outer = outer;
        this.nameField = nameField;
        this.emptyView = emptyView;
        this.saveButton = saveButton;
        this.main = main;
        this.originalConfig = originalConfig;
        this.inUseView = inUseView;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Reads the field directly; during onTextChanged it holds the same text as s.
        String shown_text = nameField.getText().toString();
        // On this branch the in-use warning is not touched, so it keeps whatever visibility it had
        // before.
        if (shown_text == null || shown_text.length() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            saveButton.setEnabled(false);
        } else {
            // The stream's own current name does not count as taken
            boolean inUse = main.settings != null && !originalConfig.label.equals(shown_text) && main.settings.targets.containsKey(shown_text.toString());
            // Example: while editing target "Main", typing "Main" keeps save enabled even though
            // that key exists; typing the label of another stored target disables it. With null
            // settings no name counts as taken, so any non-empty name enables save.
            emptyView.setVisibility(View.GONE);
            inUseView.setVisibility(inUse ? View.VISIBLE : View.GONE);
            saveButton.setEnabled(!inUse);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
