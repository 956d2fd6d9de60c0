/*
 * Sends events through EventSink into the updates provider, then runs UploadService as a job
 * against a Collector, first stopped and then live. It checks the pending row in the provider
 * after each step: the first event survives a failed upload, is removed once acknowledged, and the
 * next packet carries the client id the collector assigned. A second test writes the update and
 * session stores to files, loads them back through FileCodec with their loaders, and shows that a
 * session file missing its last byte is refused.
 */
package app.analytics.provider;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.Cursor;

import analytics.EventSink;
import app.codec.varint.LongDecoder;
import collector.Collector;
import events.CastingStopEvent;
import app.io.file.FileCodec;
import codec.Container;
import id.ClientId;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowJobService;
import serial.DecodeStateException;

/** Events through EventSink into the "example.updates" provider, and their upload to the collector stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** The packet an upload would post now; client: the expected client column. */
    private byte[] pendingPacket(final int client) {
        // Reads the first row of the provider's updates table: column 0 must equal client and
        // column 1 is the packet blob. A missing row fails moveToFirst, and try-with-resources
        // closes the cursor.
        try (Cursor c = app.getContentResolver().query(AnalyticsContentProvider.updatesUri(UpdatesProvider.AUTHORITY), null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(client, c.getInt(0));
            return c.getBlob(1);
        }
    }

    /** Runs the upload job; returns whether it asked to be rescheduled. */
    private boolean runUploadJob(final String url) throws InterruptedException {
        // commit rather than apply writes the URL synchronously, so the service sees it when the
        // job starts.
        app.getSharedPreferences(UploadService.PREFERENCES, 0).edit().putString(UploadService.URL_KEY, url).commit();
        final UploadService service = Robolectric.setupService(UploadService.class);
        final ShadowJobService job = shadowOf(service);
        // The job finishes off the test thread, so the loop polls its finished flag every 25 ms
        // for at most 200 rounds, about five seconds, before asserting.
        service.onStartJob(null);
        for (int i = 0; i < 200 && !job.getIsJobFinished(); i++) {
            Thread.sleep(25);
        }
        assertTrue(job.getIsJobFinished());
        return job.getIsRescheduleNeeded();
    }

    @Test
    public void uploadPostsStoresTheClientIdAcknowledgesAndKeepsEventsOnFailure() throws Exception {
        final EventSink sink = new EventSink(app, UpdatesProvider.AUTHORITY);
        sink.send(new CastingStopEvent());

        final Collector down = new Collector(0);
        down.stop();
        // A stopped collector refuses the post, so the job finishes asking to be rescheduled and
        // the event stays pending with 0 in the client column.
        assertTrue(runUploadJob(down.url()));
        pendingPacket(0);

        final Collector collector = new Collector(0);
        try {
            assertEquals(false, runUploadJob(collector.url()));
            final List<Collector.Event> first = collector.events();
            // After a good upload the last recorded event has packet id 14, and the pending row is
            // an empty packet with -1 in the client column.
            assertEquals(14, first.get(first.size() - 1).packetId);
            assertEquals(0, pendingPacket(-1).length);

            // The next packet carries the client id the collector gave.
            sink.send(new CastingStopEvent());
            final byte[] packet = pendingPacket(1);
            // The decoder reads the value the new packet starts with, which must equal the id the
            // collector handed out during the first upload.
            final LongDecoder decoder = new LongDecoder();
            decoder.reset();
            decoder.feed(packet, 0, packet.length);
            assertEquals(first.get(0).clientId, decoder.getValue().longValue());

            // Acknowledged events are not sent again.
            assertEquals(false, runUploadJob(collector.url()));
            // Exactly one event more reaches the collector, the new one.
            assertEquals(first.size() + 1, collector.events().size());
        } finally {
            collector.stop();
        }
    }

    /** After a restart the provider reads its stores back; a truncated file is refused (a new store is made). */
    @Test
    public void storesReadBackWhatTheySaved() throws Exception {
        final File upd = new File(app.getFilesDir(), "t.upd");
        // An update under key 5 is written to the file, loaded back and collected into a
        // container. Its encoding must match a container filled directly with the same key and
        // bytes.
        new UpdateStore(upd).add(5, new byte[][]{{1, 2, 3, 4, 5, 6}});
        final Container read = new Container(new ClientId(7));
        ((UpdateStore) FileCodec.read(upd, new UpdateStoreLoader(upd))).collect(read);
        final Container expected = new Container(new ClientId(7));
        expected.add(5, new byte[]{1, 2, 3, 4, 5, 6});
        assertArrayEquals(expected.encode(), read.encode());

        final File cfg = new File(app.getFilesDir(), "t.cfg");
        final SessionStore session = new SessionStore(cfg);
        session.setClientId(new ClientId(123456789L));
        final SessionStore again = (SessionStore) FileCodec.read(cfg, new SessionStoreLoader(cfg));
        assertEquals(123456789L, again.getClientId().longValue());
        assertEquals(session.getRegistration(), again.getRegistration());

        final byte[] bytes = Files.readAllBytes(cfg.toPath());
        // Dropping the last byte of the session file makes the load throw DecodeStateException
        // instead of returning a partial store.
        Files.write(cfg.toPath(), Arrays.copyOf(bytes, bytes.length - 1));
        assertThrows(DecodeStateException.class, () -> FileCodec.read(cfg, new SessionStoreLoader(cfg)));
    }
}
