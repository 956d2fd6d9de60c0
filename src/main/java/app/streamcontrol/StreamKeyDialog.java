/*
 * Asks the user for a stream key in an AlertDialog built from the streamid layout, which holds a
 * key field and a remember checkbox. It reports the result to the given callback through the OK
 * and Cancel listeners.
 */
package app.streamcontrol;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.qualarel.streaming.casting.oculus.quest.twitch.youtube.questcast.R;

public class StreamKeyDialog {

    @SuppressLint("InflateParams")
    public static void show(Context c, final String keyToUse, final StreamKeyCallback callback) {

        final LayoutInflater inflater = LayoutInflater.from(c);
        // Inflated without a parent because the dialog supplies the container, which is why the
        // InflateParams lint warning is suppressed.
        View v = inflater.inflate(R.layout.streamid, null, false);
        final TextView text = v.findViewById(R.id.sStreamID);
        final CheckBox checkBox = v.findViewById(R.id.sRememberKey);

        // A null key leaves the field as the layout defines it; otherwise the remembered key is
        // shown for editing.
        if (keyToUse != null) {
            text.setText(keyToUse);
        }

        AlertDialog.Builder dialog = new AlertDialog.Builder(c);
        dialog.setTitle("Please enter the Stream Key to use:");
        dialog.setView(v);
        dialog.setPositiveButton("OK", new OkClickListener(callback, text, checkBox));
        dialog.setNegativeButton("Cancel", new CancelClickListener(callback));
        dialog.show();
    }
}
