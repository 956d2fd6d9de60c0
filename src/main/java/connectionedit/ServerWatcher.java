/*
 * Validates the server field on each edit and keeps bit 2 of the shared error flags and the server
 * warning in step. It regenerates the URL afterwards.
 */
package connectionedit;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import holder.Cell;

class ServerWatcher implements TextWatcher {
    final ConnectionEditor editor;
    private final EditText appField;
    private final CheckBox editUrlCheck;
    private final EditText serverField;
    private final TextView serverEmpty;
    private final Button okButton;
    private final Cell errorFlags;
    private final EditText portField;
    private final EditText urlField;

    ServerWatcher(ConnectionEditor editor, TextView serverEmpty, Cell errorFlags, Button okButton, EditText urlField, CheckBox editUrlCheck, EditText serverField, EditText portField, EditText appField) {
        this.editor = editor;
        this.serverEmpty = serverEmpty;
        this.errorFlags = errorFlags;
        this.okButton = okButton;
        this.urlField = urlField;
        this.editUrlCheck = editUrlCheck;
        this.serverField = serverField;
        this.portField = portField;
        this.appField = appField;
    }

    @Override
    public void afterTextChanged(Editable editable) {
    }

    @Override
    public void beforeTextChanged(CharSequence text, int i, int j, int k) {
    }

    @Override
    public void onTextChanged(CharSequence text, int i, int j, int k) {
        // Empty text, or text containing ':' or '/', is rejected. These are the separators
        // updateUrl inserts around port and app, so "host:1935" would otherwise yield a second
        // port inside the generated URL.
        boolean invalid = text == null || text.length() == 0 || text.toString().indexOf(':') >= 0 || text.toString().indexOf('/') >= 0;
        // The same warning view is shown for an empty server and for one with a separator.
        if (invalid) {
            serverEmpty.setVisibility(View.VISIBLE);
            errorFlags.value = ((Integer) errorFlags.value).intValue() | 2;
            okButton.setEnabled(false);
        } else {
            serverEmpty.setVisibility(View.GONE);
            // & -3 clears only bit 2; OK is enabled only when the name and port bits are also
            // clear.
            errorFlags.value = ((Integer) errorFlags.value).intValue() & -3;
            okButton.setEnabled(((Integer) errorFlags.value).intValue() == 0);
        }
        editor.updateUrl(urlField, editUrlCheck, serverField, portField, appField);
    }
}
