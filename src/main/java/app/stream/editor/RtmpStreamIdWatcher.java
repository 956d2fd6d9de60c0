/*
 * Validates the RTMP stream ID, the last path segment of the URL, and refreshes the preview after
 * each change. Empty text or text containing ':' or '/' is invalid and sets bit 2 (value 4) of the
 * flags shared with the port (bit 0) and app name (bit 1) watchers; valid text clears it.
 */
package app.stream.editor;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import holder.Cell;

class RtmpStreamIdWatcher implements TextWatcher {

    final RtmpEditorScreen owner;
    private final TextView warning;
    private final Button okButton;
    private final Cell errorFlags;
    private final TextView preview;
    private final EditText portField;
    private final EditText appField;
    private final EditText streamIdField;


    RtmpStreamIdWatcher(RtmpEditorScreen owner,
                        TextView warning, Cell errorFlags,
                        Button okButton, TextView preview, EditText portField, EditText appField,
                        EditText streamIdField) {
        this.owner = owner;
        this.warning = warning;
        this.errorFlags = errorFlags;
        this.okButton = okButton;

        this.preview = preview;
        this.portField = portField;
        this.appField = appField;
        this.streamIdField = streamIdField;
    }

    @Override
    public void afterTextChanged(Editable arg0) {
        // empty here; updating is done in onTextChanged(...)
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // empty here; updating is done in onTextChanged(...)
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Examples: "abc123" passes; "" and "a/b" fail.
        if (s == null || s.length() == 0
                || s.toString().indexOf(':') >= 0 || s.toString().indexOf('/') >= 0) {
            warning.setVisibility(View.VISIBLE);
            errorFlags.value = ((Integer) errorFlags.value).intValue() | 4;
            okButton.setEnabled(false);
        } else {
            warning.setVisibility(View.GONE);
            errorFlags.value = ((Integer) errorFlags.value).intValue() & ~4;
            // OK turns on only when every bit is clear: e.g. flags 6 become 2 here, and OK stays
            // off until the app name is valid.
            okButton.setEnabled(((Integer) errorFlags.value).intValue() == 0);
        }
        // The preview is refreshed even for an invalid ID, so it shows the text as typed.
        owner.updatePreview(preview, portField, appField, streamIdField);
    }


}
