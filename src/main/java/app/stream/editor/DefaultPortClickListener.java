/*
 * Puts the default port 1935 back into the custom editor's port field and clears the port error,
 * which is bit 2 (value 4) of the error flags shared with the name and server name checks.
 */
package app.stream.editor;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import holder.Cell;

class DefaultPortClickListener implements View.OnClickListener {
    final CustomStreamEditor owner;
	
	private final EditText portField;
	private final TextView warning;
	private final Button okButton;
	private final Cell errorFlags;
	
	DefaultPortClickListener(CustomStreamEditor owner, EditText portField, TextView warning, Cell errorFlags, Button okButton) {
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
		errorFlags.value = ((Integer) errorFlags.value).intValue() & ~4; // unset bit 2 -> port valid
		// OK comes back only if no other bit remains set; e.g. flags 6 (server name and port
		// invalid) become 2, so OK stays disabled.
		okButton.setEnabled(((Integer) errorFlags.value).intValue() == 0);
	}
	
}
