package app.stream.editor;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import holder.Cell;

/**
 * Validates the server name and refreshes the URL preview. Bit 1 of the shared error flags marks the
 * name invalid.
 */
class AppNameWatcher implements TextWatcher {

	final CustomStreamEditor owner;

	private final TextView warning;
	private final Button okButton;
	private final Cell errorFlags;
	private final EditText urlField;
	private final CheckBox editUrlBox;
	private final EditText serverField;
	private final EditText portField;
	private final EditText appField;
	
	AppNameWatcher(CustomStreamEditor owner,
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
		// Empty names fail, and so do names containing ':' or '/', since both act as separators in
		// the url assembled from this field.
		if (s == null || s.length() == 0 || s.toString().indexOf(':') >= 0 || s.toString().indexOf('/') >= 0) {
			warning.setVisibility(View.VISIBLE);
			errorFlags.value = ((Integer) errorFlags.value).intValue() | 2; // set bit 1 for "server name invalid"
			okButton.setEnabled(false);
		} else {
			warning.setVisibility(View.GONE);
			errorFlags.value = ((Integer) errorFlags.value).intValue() & ~2; // unset bit 1 -> server name valid
			okButton.setEnabled(((Integer) errorFlags.value).intValue() == 0);
		}
		// The preview refresh runs even when the name is invalid, so it always mirrors the current
		// text.
		owner.updateRtmpUrl(urlField, editUrlBox, serverField, portField, appField);
	}

}
