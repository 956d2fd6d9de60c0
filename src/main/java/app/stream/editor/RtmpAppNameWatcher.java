/*
 * Validates the application name in the RTMP editor after each change and then refreshes the URL
 * preview. A name is invalid when empty or when it contains ':' or '/', the characters that
 * separate the port and path segments in the preview URL. Bit 1 (value 2) of the error flags,
 * shared with the port and stream ID watchers, records this.
 */
package app.stream.editor;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import holder.Cell;

class RtmpAppNameWatcher implements TextWatcher {

    final RtmpEditorScreen owner;
    private final TextView warning;
    private final Button okButton;
    private final Cell errorFlags;
    private final EditText portField;
    private final EditText appField;
    private final EditText streamIdField;
    private final TextView preview;

    RtmpAppNameWatcher(RtmpEditorScreen owner,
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
        // Examples: "live" is valid; "" and "live/x" are not.
        if (s == null || s.length() == 0
                || s.toString().indexOf(':') >= 0 || s.toString().indexOf('/') >= 0) {
            warning.setVisibility(View.VISIBLE);
            errorFlags.value = ((Integer) errorFlags.value).intValue() | 2;
            okButton.setEnabled(false);
        } else {
            warning.setVisibility(View.GONE);
            errorFlags.value = ((Integer) errorFlags.value).intValue() & ~2;
            // Clearing this bit alone is not enough: OK stays off while the port bit (1) or stream
            // ID bit (4) is set, e.g. flags 3 become 1 and OK remains disabled.
            okButton.setEnabled(((Integer) errorFlags.value).intValue() == 0);
        }
        // update preview on the fly
        owner.updatePreview(preview, portField, appField, streamIdField);
    }

}
