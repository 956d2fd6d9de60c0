/*
 * Builds one row of the stream list as a GridLayout: the target label and status text stacked in
 * the first column, and square start/stop and settings buttons each spanning both rows. The
 * constructor reads the casting session once to choose the buttons' first images and enabled
 * states, creates the Cells that the listeners and StatusUpdater share, wires the listeners, and
 * starts the polling StatusUpdater. The stopped field is shared toggle state:
 * StartStopClickListener and StartCallback flip it when they send a request, and StatusUpdater
 * overwrites it from the service status on every refresh.
 */
package app.streamcontrol;

import android.annotation.SuppressLint;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qualarel.streaming.casting.oculus.quest.twitch.youtube.questcast.Main;
import com.qualarel.streaming.casting.oculus.quest.twitch.youtube.questcast.R;

import holder.Cell;
import casting.ServiceState;
import casting.StreamState;
import config.StreamTarget;
import navigation.StateHistory;
import status.ConnectionStatus;
import status.ServiceStatus;

public class StreamItemView {

    /**
     * Package-visible so StatusUpdater can write the status line.
     */
    final TextView statusView;
    private final GridLayout grid;

    /*
    Whether the Start / Stop toggle button currently starts a stream (true)
    or stops it (false).
     */
    boolean stopped;

    @SuppressLint({"NewApi", "RtlHardcoded"})
    public StreamItemView(final StateHistory navigator, final Main main, Cell runningFlag, final StreamTarget settings) {

        // Density converts dp to pixels: 42 dp at density 2.0 gives (int)(84 + 0.5) = 84 px, and
        // the 0.5 rounds to the nearest pixel.
        final float scale = main.getResources().getDisplayMetrics().density;

        grid = new GridLayout(main);
        GridLayout.LayoutParams params;
        grid.setColumnCount(3);
        grid.setRowCount(2);
        // With VERTICAL orientation and two rows, children fill each column top to bottom: label
        // and status in column one, then each two-row button in a column of its own.
        grid.setOrientation(LinearLayout.VERTICAL);
        grid.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        final TextView label = new TextView(main);
        label.setText("  " + settings.label);
        label.setGravity(Gravity.TOP | Gravity.LEFT);
        params = new GridLayout.LayoutParams();
        params.setGravity(Gravity.LEFT);
        label.setLayoutParams(params);
        // The single-argument setTextAppearance exists only from API 23 (M), so older devices use
        // the overload that takes a Context.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            label.setTextAppearance(android.R.style.TextAppearance_Small);
        } else {
            label.setTextAppearance(main, android.R.style.TextAppearance_Small);
        }
        label.setTypeface(null, Typeface.BOLD);
        grid.addView(label);

        statusView = new TextView(main);
        statusView.setText("  Status:");
        statusView.setGravity(Gravity.TOP | Gravity.LEFT);
        params = new GridLayout.LayoutParams();
        params.setGravity(Gravity.LEFT);
        statusView.setLayoutParams(params);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            statusView.setTextAppearance(android.R.style.TextAppearance_Small);
        } else {
            statusView.setTextAppearance(main, android.R.style.TextAppearance_Small);
        }
        grid.addView(statusView);

        // The same lookup StatusUpdater performs, done here so the buttons start in the right
        // state before the first poll.
        ConnectionStatus initialStatus = ConnectionStatus.STOPPED;
        boolean initialNetworkGood = false;
        final ServiceState session = main.castingSession;
        if (session != null) {
            initialNetworkGood = session.status == ServiceStatus.RUNNING;
            StreamState initialState = session.outgoingStreams.get(settings.label);
            if (initialState != null) {
                initialStatus = initialState.status;
            }
        }

        // streamKey holds a key the user asked to remember, and pendingKey a key StatusUpdater has
        // already saved; both start empty.
        final Cell streamKey = new Cell(null);
        final Cell pendingKey = new Cell(null);
        // number of status refreshes to skip after a start or stop request
        final Cell delayCounter = new Cell(0);
        final ImageButton startButton = new ImageButton(main);

        /*
        The button starts a stream when the current status is terminal.
         */
        stopped = initialStatus.terminal;
        startButton.setImageResource(stopped ? R.drawable.playbutton : R.drawable.stopbutton);
        params = new GridLayout.LayoutParams();
        params.height = (int) ((42 * scale) + 0.5f);
        params.width = (int) ((42 * scale) + 0.5f);
        params.rowSpec = GridLayout.spec(GridLayout.UNDEFINED,2); // this button spans between 2 rows
        startButton.setLayoutParams(params);
        // Start is usable only while the service is running.
        startButton.setEnabled(initialNetworkGood);
        startButton.setImageResource(initialNetworkGood ? R.drawable.playbutton : R.drawable.playbuttongray);
        grid.addView(startButton);

        // Created before the start listener, which needs it to grey out settings when a stream
        // starts.
        final ImageButton settingsButton = new ImageButton(main);
        startButton.setOnClickListener(new StartStopClickListener(this, settings, pendingKey, main, streamKey, startButton, settingsButton, delayCounter));

        settingsButton.setImageResource(R.drawable.settingsbutton);
        params = new GridLayout.LayoutParams();
        params.height = (int) ((42 * scale) + 0.5f);
        params.width = (int) ((42 * scale) + 0.5f);
        params.rowSpec = GridLayout.spec(GridLayout.UNDEFINED,2); // this button spans between 2 rows
        settingsButton.setLayoutParams(params);
        grid.addView(settingsButton);
        // Matches StatusUpdater's rule: settings stay enabled unless a non-terminal stream is on a
        // running service.
        settingsButton.setEnabled(initialStatus.terminal || !initialNetworkGood);
        settingsButton.setImageResource(!initialStatus.terminal && initialNetworkGood ? R.drawable.settingsbuttongray : R.drawable.settingsbutton);

        settingsButton.setOnClickListener(new SettingsClickListener(this, main, settings, navigator));

        StatusUpdater updater = new StatusUpdater(this, runningFlag, delayCounter, main, settings, startButton, settingsButton, streamKey, pendingKey);
        // Runs the first refresh now; polling then continues every 100 ms and stops only once
        // runningFlag is false.
        updater.run();
    }

    public View getView() {
        return grid;
    }
}
