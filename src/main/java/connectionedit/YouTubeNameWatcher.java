/*
 * Checks the name typed on the new YouTube target screen. Empty text shows the empty warning and
 * disables save. Any other text enables save unless it is already a key in settings.targets, which
 * shows the in-use warning.
 */
package connectionedit;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.qualarel.streaming.casting.oculus.quest.twitch.youtube.questcast.Main;

class YouTubeNameWatcher implements TextWatcher {
    final YouTubePresetEditor outer;
    private final TextView emptyView;
    private final Button saveButton;
    private final Main main;
    private final TextView inUseView;

    YouTubeNameWatcher(YouTubePresetEditor outer, TextView emptyView, Button saveButton, Main main, TextView inUseView) {
        this.outer = outer;
        this.emptyView = emptyView;
        this.saveButton = saveButton;
        this.main = main;
        this.inUseView = inUseView;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // There is no original label to exempt here, so every existing name counts as taken.
        if (s == null || s.length() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            saveButton.setEnabled(false);
        } else {
            // With null settings no name is taken, so any non-empty name enables save.
            boolean inUse = main.settings != null && main.settings.targets.containsKey(s.toString());
            emptyView.setVisibility(View.GONE);
            inUseView.setVisibility(inUse ? View.VISIBLE : View.GONE);
            saveButton.setEnabled(!inUse);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
