/*
 * Regenerates the connection URL on every change to the app field by calling the editor's
 * updateUrl with the shared fields. The app name is not validated. Unlike the server and port
 * watchers, it touches no error flag and never changes whether OK is enabled.
 */
package connectionedit;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.CheckBox;
import android.widget.EditText;

class AppWatcher implements TextWatcher {
    final ConnectionEditor editor;
    private final EditText appField;
    private final CheckBox editUrlCheck;
    private final EditText serverField;
    private final EditText portField;
    private final EditText urlField;

    AppWatcher(ConnectionEditor editor, EditText urlField, CheckBox editUrlCheck, EditText serverField, EditText portField, EditText appField) {
        this.editor = editor;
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
        // updateUrl does nothing while manual URL editing is checked.
        editor.updateUrl(urlField, editUrlCheck, serverField, portField, appField);
    }
}
