/*
 * Restores port 1935 in the RTMP editor and clears the port error, which in this editor is bit 0
 * (value 1), matching RtmpPortWatcher, not bit 2 as in the custom stream editor.
 */
package app.stream.editor;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import holder.Cell;

class RtmpDefaultPortClickListener implements View.OnClickListener {

    final RtmpEditorScreen owner;

    private final EditText portField;
    private final TextView warning;
    private final Button okButton;
    private final Cell errorFlags;

    RtmpDefaultPortClickListener(RtmpEditorScreen owner,
                                 EditText portField,
                                 TextView warning,
                                 Cell errorFlags,
                                 Button okButton) {
        this.owner = owner;
        this.portField = portField;
        this.warning = warning;
        this.errorFlags = errorFlags;
        this.okButton = okButton;
    }

    @Override
    public void onClick(View v) {
        // set the default port and clear a previous port error
        portField.setText("1935");
        warning.setVisibility(View.GONE);
        // Clearing only the port bit keeps the others: e.g. flags 5 (port and stream ID invalid)
        // become 4, so OK stays disabled until the stream ID is valid.
        errorFlags.value = ((Integer) errorFlags.value).intValue() & ~1; // unset bit 0 -> port valid
        okButton.setEnabled(((Integer) errorFlags.value).intValue() == 0);
    }
}
