/*
 * Cancel-button handler for the stream key dialog: it forwards the click to the callback's
 * onCancel and does nothing when the callback is null.
 */
package app.streamcontrol;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {

    private final StreamKeyCallback callback;

    CancelClickListener(StreamKeyCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (callback != null) {
            callback.onCancel();
        }
    }
}
