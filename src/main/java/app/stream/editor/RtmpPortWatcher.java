/*
 * Validates the RTMP editor's port after each change, with a stricter range than the custom
 * editor. An invalid port sets bit 0 (value 1) of the flags shared with the app name and stream ID
 * watchers and disables OK; a valid one clears it, and OK comes back only if the other bits are
 * clear too. The preview is refreshed on every change.
 */
package app.stream.editor;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import holder.Cell;

class RtmpPortWatcher implements TextWatcher {

    final RtmpEditorScreen owner;
    private final TextView warning;
    private final Button okButton;
    private final Cell errorFlags;
    private final TextView preview;
    private final EditText portField;
    private final EditText appField;
    private final EditText streamIdField;

    RtmpPortWatcher(RtmpEditorScreen owner,
                    TextView warning, Cell errorFlags,
                    Button okButton, TextView preview, EditText portField,
                    EditText appField, EditText streamIdField) {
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
        // Only four- or five-character text is parsed: shorter text such as "80" would be below
        // range anyway, and "123456" is skipped; both keep -1 and fail.
        int portInt = -1;
        if (s != null && s.length() >= 4 && s.length() <= 5) {
            try {
                // Text that is not a number throws and keeps -1.
                portInt = Integer.valueOf(s.toString());
            } catch (Exception ex) { /* no real port specified */ }
        }
        // only ports from 1024 to 65535 are accepted
        if (portInt < 1024 || portInt > 0xFFFF) {
            warning.setVisibility(View.VISIBLE);
            errorFlags.value = ((Integer) errorFlags.value).intValue() | 1;
            okButton.setEnabled(false);
        } else {
            warning.setVisibility(View.GONE);
            errorFlags.value = ((Integer) errorFlags.value).intValue() & ~1;
            okButton.setEnabled(((Integer) errorFlags.value).intValue() == 0);
        }
        // update preview on the fly
        owner.updatePreview(preview, portField, appField, streamIdField);
    }

}
