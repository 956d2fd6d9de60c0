package app.stream.editor;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.CheckBox;
import android.widget.EditText;

/**
 * Used for fields that take part in the URL preview but carry no validation. It only refreshes the
 * preview and never touches the error flags.
 */
class PreviewUpdateWatcher implements TextWatcher {

	final CustomStreamEditor owner;
	
	private final EditText portField;
	private final EditText appField;
	private final EditText streamIdField;
	private final EditText passField;
	private final CheckBox maskCheckBox;
	
	PreviewUpdateWatcher(CustomStreamEditor owner,
			EditText portField, CheckBox maskCheckBox, EditText appField, EditText streamIdField, EditText passField) {
		this.owner = owner;
		
		this.portField = portField;
		this.maskCheckBox = maskCheckBox;
		this.appField = appField;
		this.streamIdField = streamIdField;
		this.passField = passField;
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
		// update text on the fly with changes
		owner.updateRtmpUrl(portField, maskCheckBox, appField, streamIdField, passField);
	}
	
}
