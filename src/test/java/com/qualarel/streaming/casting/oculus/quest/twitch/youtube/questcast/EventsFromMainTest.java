/*
 * Checks that usage events raised while driving Main and its casting service are stored as pending
 * blocks in the analytics content provider, and that the scheduled upload job posts them to a
 * local collector and then empties the provider. block() turns an expected event into the same
 * byte string that pending() copies out of the provider's upload packet, so the tests compare
 * plain strings. pending() walks that packet with skipId(). The tests look only at the newest
 * event or at the count, because earlier screens record events too.
 */
package com.qualarel.streaming.casting.oculus.quest.twitch.youtube.questcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.DialogInterface;
import android.database.Cursor;
import android.widget.EditText;

import app.analytics.provider.AnalyticsContentProvider;
import app.analytics.provider.UpdatesProvider;
import app.analytics.provider.UploadService;
import app.codec.varint.LongDecoder;
import app.screen.Screen;
import app.stream.messages.ScreenChangeMessage;
import app.stream.messages.StreamStartMessage;
import codec.Block;
import codec.Header;
import collector.Collector;
import config.TargetType;
import events.ConfigChangedEvent;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** Usage events from Main and the service it starts: recorded in the app's provider, uploaded by the scheduled job. */
@RunWith(RobolectricTestRunner.class)
public class EventsFromMainTest {
    /**
     * Robolectric gives each test a new application, so the provider and preferences read here
     * belong to this test alone.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** An event as a pending block shows it: packet id, body length and body (the time left out). */
    private static String block(Header event) {
        // With time 0 the encoded block opens with three time bytes, then the packet id, a
        // two-byte body length and the body; dropping the first three keeps exactly the part that
        // pending() copies.
        byte[] b = Block.encode(0, event);
        return Arrays.toString(Arrays.copyOfRange(b, 3, b.length));
    }

    /** The events pending in the provider, oldest first, read from the packet an upload would post. */
    private List<String> pending() {
        List<String> events = new ArrayList<>();
        // Column 1 of the single row is the whole packet an upload would post; the test fails at
        // once if the query returns no row.
        try (Cursor c = app.getContentResolver().query(AnalyticsContentProvider.updatesUri(UpdatesProvider.AUTHORITY), null, null, null, null)) {
            assertTrue(c.moveToFirst());
            ByteBuffer in = ByteBuffer.wrap(c.getBlob(1));
            // A packet that opens with the null id has a header: a second id, one byte, then a
            // field led by its 16-bit length; all of it is skipped so the loop starts at the first
            // group.
            if (in.hasRemaining() && skipId(in)) {
                skipId(in);
                in.get();
                // in.position() is read before getShort() moves two bytes, so the new position
                // lands past both the length and the bytes it counts.
                in.position(in.position() + 2 + in.getShort());
            }
            while (in.hasRemaining()) {
                // Each group opens with three bytes the test does not use, followed by a 16-bit
                // count of the blocks in it.
                in.position(in.position() + 3);
                for (int n = in.getShort(); n > 0; n--) {
                    // Skips a block's three time bytes, leaving the packet id and the big-endian
                    // body length, which the next line peeks at without moving.
                    in.position(in.position() + 3);
                    // The copy covers id, length and body: length bytes 0x00 0x05 give an array of
                    // 3 + 5 = 8 bytes, the same bytes block() keeps for that event.
                    byte[] b = new byte[3 + ((in.get(in.position() + 1) & 0xFF) << 8 | in.get(in.position() + 2) & 0xFF)];
                    in.get(b);
                    events.add(Arrays.toString(b));
                }
            }
        }
        return events;
    }

    /** Skips a LongEncoder id; true when it was the null id. */
    private static boolean skipId(ByteBuffer in) {
        LongDecoder decoder = new LongDecoder();
        decoder.reset();
        in.position(in.position() + decoder.feed(in.array(), in.position(), in.remaining()));
        // The position was moved by the count that feed() returned; a null decoded value marks the
        // null id.
        return decoder.getValue() == null;
    }

    @Test
    public void screensStreamStartAndServiceStartAreRecorded() throws Exception {
        // Opening Help records a screen change, which must then be the newest pending event.
        Main main = MainTest.home();
        Screens.click(main, R.id.hHelpButton);
        assertEquals(block(new ScreenChangeMessage(Screen.HELP)), last(pending()));
        Screens.click(main, R.id.hpBackButton);

        // The YouTube row has no stored key: its start asks for one, then starts the stream.
        Screens.row(main, "Go live on YouTube").getChildAt(2).performClick();
        // Child 2 of a row is its start button; for a row with no stored key, the click opens this
        // key dialog instead of starting.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.sStreamID)).setText("key");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the key posts work to the main looper, which must run before the stream start
        // shows up as the newest event.
        ShadowLooper.idleMainLooper();
        assertEquals(block(new StreamStartMessage(TargetType.YOUTUBE)), last(pending()));

        // Home's start button asks for the service, and runRequestedService hands that start to
        // the bound service; its config change is recorded from the service's own work, so the
        // test polls.
        Screens.click(main, R.id.hStartStopButton);
        Screens.runRequestedService();
        String configChanged = block(new ConfigChangedEvent());
        Ingest.waitFor(() -> pending().contains(configChanged));
    }

    @Test
    public void scheduledUploadPostsMainsEventsToTheCollector() throws Exception {
        // Port 0 is passed to the collector; its URL is taken from url() afterwards rather than
        // built here.
        Collector collector = new Collector(0);
        try {
            // The upload job is pointed at the local collector through this preference.
            app.getSharedPreferences(UploadService.PREFERENCES, 0).edit().putString(UploadService.URL_KEY, collector.url()).commit();
            Main main = MainTest.home();
            Screens.click(main, R.id.hHelpButton);
            // Counted after the last UI action, so it covers every event the upload should carry.
            int recorded = pending().size();

            // Starting Main has scheduled exactly one job, and it runs UploadService.
            List<JobInfo> jobs = app.getSystemService(JobScheduler.class).getAllPendingJobs();
            assertEquals(1, jobs.size());
            assertEquals(UploadService.class.getName(), jobs.get(0).getService().getClassName());
            UploadService uploader = Robolectric.setupService(UploadService.class);
            // The job is started by hand with no parameters and finishes later, so the wait polls
            // the shadow's finished flag while moving the looper.
            uploader.onStartJob(null);
            Ingest.waitFor(shadowOf(uploader)::getIsJobFinished);
            // Every pending event reached the collector in order, the newest with packet id 2, and
            // after the upload the provider holds none.
            assertEquals(recorded, collector.events().size());
            assertEquals(2, collector.events().get(recorded - 1).packetId);
            assertTrue(pending().isEmpty());
        } finally {
            // Stopped in finally so the collector is released even when an assertion fails.
            collector.stop();
        }
    }

    /**
     * Newest pending event; on an empty list get() throws instead of giving an assertion message.
     */
    private static String last(List<String> events) {
        return events.get(events.size() - 1);
    }
}
