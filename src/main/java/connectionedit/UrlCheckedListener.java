/*
 * Switches the URL field between manual and generated mode. Checking the box lets it accept typed
 * text. Unchecking it blocks keyboard input again and regenerates the URL, overwriting any hand
 * edits.
 */
package connectionedit;

import android.text.InputType;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

class UrlCheckedListener implements android.widget.CompoundButton.OnCheckedChangeListener {
    final ConnectionEditor editor;
    private final EditText appField;
    private final CheckBox editUrlCheck;
    private final EditText serverField;
    private final EditText portField;
    private final EditText urlField;

    UrlCheckedListener(ConnectionEditor editor, EditText urlField, CheckBox editUrlCheck, EditText serverField, EditText portField, EditText appField) {
        this.editor = editor;
        this.urlField = urlField;
        this.editUrlCheck = editUrlCheck;
        this.serverField = serverField;
        this.portField = portField;
        this.appField = appField;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        // updateUrl itself skips work while the box is checked, so it is called only on
        // unchecking.
        urlField.setInputType(checked ? InputType.TYPE_CLASS_TEXT : InputType.TYPE_NULL);
        if(!checked)
            editor.updateUrl(urlField, editUrlCheck, serverField, portField, appField);
    }
}
