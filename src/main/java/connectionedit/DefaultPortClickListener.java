/*
 * Resets the port field to 1935 and clears the port error bit, enabling OK if no other bit is set.
 */
package connectionedit;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import holder.Cell;

class DefaultPortClickListener implements android.view.View.OnClickListener {
    final ConnectionEditor editor;
    private final EditText portField;
    private final Button okButton;
    private final TextView portInvalid;
    private final Cell errorFlags;

    DefaultPortClickListener(ConnectionEditor editor, EditText portField, TextView portInvalid, Cell errorFlags, Button okButton) {
        this.editor = editor;
        this.portField = portField;
        this.portInvalid = portInvalid;
        this.errorFlags = errorFlags;
        this.okButton = okButton;
    }

    @Override
    public void onClick(View view) {
        // setText also fires PortWatcher, which validates 1935 and regenerates the URL; the
        // explicit bit clear below gives the same result.
        portField.setText("1935");
        portInvalid.setVisibility(View.GONE);
        // & -5 clears bit 4 only; flags 4 become 0 and OK is enabled.
        errorFlags.value = ((Integer) errorFlags.value).intValue() & -5;
        okButton.setEnabled(((Integer) errorFlags.value).intValue() == 0);
    }
}
