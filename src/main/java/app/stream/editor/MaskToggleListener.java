package app.stream.editor;

import android.text.InputType;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

/**
 * Switches the input type of the URL field to follow the Edit URL check box.
 */
class MaskToggleListener implements CompoundButton.OnCheckedChangeListener {
    final CustomStreamEditor owner;
	
	private final EditText urlField;
	private final EditText serverField;
	private final EditText portField;
	private final EditText appField;
	private final CheckBox editUrlBox;
	
	MaskToggleListener(CustomStreamEditor owner, EditText urlField, CheckBox editUrlBox, EditText serverField, EditText portField, EditText appField) {
		this.owner = owner;
		
		this.urlField = urlField;
		this.editUrlBox = editUrlBox;
		this.serverField = serverField;
		this.portField = portField;
		this.appField = appField;
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// change input type of field according to check box
		urlField.setInputType(isChecked ? InputType.TYPE_CLASS_TEXT : InputType.TYPE_NULL);
		// The preview is refreshed only when the box is unchecked. Checking it changes just the
		// input type.
		if (!isChecked) {
			owner.updateRtmpUrl(urlField, editUrlBox, serverField, portField, appField);
		}
	}
	
}
