/*
 * OK-button handler for the stream key dialog: it passes the entered key text and the remember
 * checkbox state to onConfirm, and does nothing when the callback is null.
 */
package app.streamcontrol;

import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.TextView;

class OkClickListener implements DialogInterface.OnClickListener {

    private final StreamKeyCallback callback;
    private final TextView text;
    private final CheckBox checkBox;

    OkClickListener(StreamKeyCallback callback, TextView text, CheckBox checkBox) {

        this.callback = callback;
        this.text = text;
        this.checkBox = checkBox;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (callback != null) {
            // The views are read at click time, so whatever the user typed before pressing OK is
            // what gets sent.
            callback.onConfirm(text.getText().toString(), checkBox.isChecked());
        }
    }
}
