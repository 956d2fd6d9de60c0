/*
 * Validates the port text on each edit and keeps bit 4 of the shared error flags and the port
 * warning in step. It then regenerates the URL whether or not the port is valid.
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

class PortWatcher implements TextWatcher {
    final ConnectionEditor editor;
    private final EditText appField;
    private final CheckBox editUrlCheck;
    private final EditText serverField;
    private final Button okButton;
    private final TextView portInvalid;
    private final Cell errorFlags;
    private final EditText portField;
    private final EditText urlField;

    PortWatcher(ConnectionEditor editor, TextView portInvalid, Cell errorFlags, Button okButton, EditText urlField, CheckBox editUrlCheck, EditText serverField, EditText portField, EditText appField) {
        this.editor = editor;
        this.portInvalid = portInvalid;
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
    public void beforeTextChanged(CharSequence text, int i, int j, int k) {}

    @Override
    public void onTextChanged(CharSequence text, int i, int j, int k) {
        int value;
        // Text of one to five characters is parsed. Anything else, or text that is not an integer,
        // becomes -1 so it fails the range test.
        if(text == null || text.length() < 1 || text.length() > 5)
            value = -1;
        else
            try {
                value = Integer.valueOf(text.toString());
            } catch (Exception ignored) {
                value = -1;
            }
        // The accepted range is 1 to 65535: "0" and "65536" are rejected, "8080" passes.
        boolean valid = value >= 1 && value <= 65535;
        if(valid) {
            portInvalid.setVisibility(View.GONE);
            // & -5 clears only bit 4, and OK is then enabled only if the name and server bits are
            // clear as well.
            errorFlags.value = ((Integer) errorFlags.value).intValue() & -5;
            okButton.setEnabled(((Integer) errorFlags.value).intValue() == 0);
        } else {
            portInvalid.setVisibility(View.VISIBLE);
            errorFlags.value = ((Integer) errorFlags.value).intValue() | 4;
            okButton.setEnabled(false);
        }
        // The URL is rebuilt even for an invalid port; updateUrl leaves the port out when the text
        // does not parse.
        editor.updateUrl(urlField, editUrlCheck, serverField, portField, appField);
    }
}
