/*
 * Keeps the custom editor's RTMP URL preview in step with typing by calling the owner's
 * updateRtmpUrl on every text change, with no validation and no error flag of its own. It holds
 * the URL field, Edit URL box and the server, port and app fields only to pass them on to that
 * call.
 */
package app.stream.editor;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.CheckBox;
import android.widget.EditText;

class PreviewUpdateWatcher implements TextWatcher {

	final CustomStreamEditor owner;
	
	private final EditText urlField;
	private final EditText serverField;
	private final EditText portField;
	private final EditText appField;
	private final CheckBox editUrlBox;
	
	PreviewUpdateWatcher(CustomStreamEditor owner,
			EditText urlField, CheckBox editUrlBox, EditText serverField, EditText portField, EditText appField) {
		this.owner = owner;
		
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

	/**
	 * Fires on each insertion or deletion, so the preview follows every keystroke.
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// update text on the fly with changes
		owner.updateRtmpUrl(urlField, editUrlBox, serverField, portField, appField);
	}
	
}
