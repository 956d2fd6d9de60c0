/*
 * Validates the custom editor's port text on every change and then refreshes the URL preview. An
 * invalid port sets bit 2 (value 4) of the shared error flags and disables OK; a valid one clears
 * that bit. The same cell carries the name and server name bits, so OK is re-enabled only when all
 * of them are clear.
 */
package app.stream.editor;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import holder.Cell;

class PortWatcher implements TextWatcher {

	final CustomStreamEditor owner;

	private final TextView warning;
	private final Button okButton;
	private final Cell errorFlags;
	private final EditText urlField;
	private final CheckBox editUrlBox;
	private final EditText serverField;
	private final EditText portField;
	private final EditText appField;
	
	PortWatcher(CustomStreamEditor owner,
			TextView warning, Cell errorFlags, Button okButton, EditText urlField, CheckBox editUrlBox, EditText serverField, EditText portField, EditText appField) {
		this.owner = owner;
		this.warning = warning;
		this.errorFlags = errorFlags;
		this.okButton = okButton;
		
		this.urlField = urlField;
		this.editUrlBox = editUrlBox;
		this.serverField = serverField;
		this.portField = portField;
		this.appField = appField;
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
		// -1 marks "no parseable port" and always fails the range test below; text longer than
		// five characters, such as "123456", is rejected without parsing.
		int portInt = -1;
		if (s != null && s.length() >= 1 && s.length() <= 5) {
			try {
				// Text that is not a number, such as "80a", throws and leaves -1.
				portInt = Integer.valueOf(s.toString());
			} catch (Exception ex) { /* no real port specified */ }
		}
		// Accepted range is 1 to 65535: "0" and "70000" are invalid, "1935" is valid.
		if (portInt < 1 || portInt > 0xFFFF) {
			warning.setVisibility(View.VISIBLE);
			errorFlags.value = ((Integer) errorFlags.value).intValue() | 4; // set bit 2 for "port invalid"
			okButton.setEnabled(false);
		} else {
			warning.setVisibility(View.GONE);
			errorFlags.value = ((Integer) errorFlags.value).intValue() & ~4; // unset bit 2 -> port valid
			okButton.setEnabled(((Integer) errorFlags.value).intValue() == 0);
		}
		// The preview is refreshed whether or not the port passed.
		owner.updateRtmpUrl(urlField, editUrlBox, serverField, portField, appField);
	}

}
