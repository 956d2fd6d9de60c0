package app.stream.editor;

import android.text.InputType;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

/**
 * Switches the input type of the password field to follow the check box.
 */
class MaskToggleListener implements CompoundButton.OnCheckedChangeListener {
    final CustomStreamEditor owner;
	
	private final EditText passField;
	private final EditText appField;
	private final EditText streamIdField;
	private final EditText userField;
	private final CheckBox maskCheckBox;
	
	MaskToggleListener(CustomStreamEditor owner, EditText passField, CheckBox maskCheckBox, EditText appField, EditText streamIdField, EditText userField) {
		this.owner = owner;
		
		this.passField = passField;
		this.maskCheckBox = maskCheckBox;
		this.appField = appField;
		this.streamIdField = streamIdField;
		this.userField = userField;
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// change input type of field according to check box
		passField.setInputType(isChecked ? InputType.TYPE_CLASS_TEXT : InputType.TYPE_NULL);
		// The preview is refreshed only when the box is unchecked. Checking it changes just the
		// input type.
		if (!isChecked) {
			owner.updateRtmpUrl(passField, maskCheckBox, appField, streamIdField, userField);
		}
	}
	
}
