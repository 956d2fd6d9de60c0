/*
 * Validates the connection name on each edit and maintains bit 1 of the shared error flags. An
 * empty name shows the empty warning, and a name already present among the settings' targets shows
 * the in-use warning. Either case keeps OK disabled.
 */
package connectionedit;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import holder.Cell;
import com.qualarel.streaming.casting.oculus.quest.twitch.youtube.questcast.Main;
import config.AppSettings;

class ConnectionNameWatcher implements TextWatcher {
    final ConnectionEditor editor;
    private final Button okButton;
    private final Cell errorFlags;
    private final TextView warningView;
    private final Main main;
    private final TextView nameInUse;

    ConnectionNameWatcher(ConnectionEditor editor, TextView warningView, Cell errorFlags, Button okButton, Main main, TextView nameInUse) {
        this.editor = editor;
        this.warningView = warningView;
        this.errorFlags = errorFlags;
        this.okButton = okButton;
        this.main = main;
        this.nameInUse = nameInUse;
    }

    @Override
    public void afterTextChanged(Editable editable) {
    }

    @Override
    public void beforeTextChanged(CharSequence text, int i, int j, int k) {
    }

    @Override
    public void onTextChanged(CharSequence text, int i, int j, int k) {
        if (text == null || text.length() == 0) {
            warningView.setVisibility(View.VISIBLE);
            // OR with 1 sets the name bit without touching the server or port bits.
            errorFlags.value = ((Integer) errorFlags.value).intValue() | 1;
            okButton.setEnabled(false);
        } else {
            // With no settings loaded, no name counts as in use.
            AppSettings settings = main.settings;;
            boolean exists = settings != null && settings.targets.containsKey(text.toString());
            warningView.setVisibility(View.GONE);
            nameInUse.setVisibility(exists ? View.VISIBLE : View.GONE);
            if (exists) {
                errorFlags.value = ((Integer) errorFlags.value).intValue() | 1;
                okButton.setEnabled(false);
            } else {
                // & -2 clears only bit 1; with flags 3 this leaves 2, so OK stays disabled until
                // the server is valid too.
                errorFlags.value = ((Integer) errorFlags.value).intValue() & -2;
                okButton.setEnabled(((Integer) errorFlags.value).intValue() == 0);
            }
        }
    }
}
