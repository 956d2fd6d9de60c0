/*
 * Runs a CastServer on a started ConnectionManager and drives it from a Headset client over
 * loopback, recording what reaches the media session. Two further tests check protobuf field
 * writing and JSON edge cases. The receiver subclass reports the bound port and returns a Recorder
 * that logs frames into shared fields. The reactor thread writes those fields, and the test reads
 * them only after the bound or finished latch opens, which orders the writes before the reads.
 */
package cast.relay;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import app.rate.ElapsedClock;
import cast.credentials.DeviceCredentials;
import codec.AudioCodec;
import codec.AudioFormat;
import headset.Headset;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.security.KeyPair;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import json.JsonParseException;
import json.JsonValue;
import media.MediaSession;
import net.ConnectionManager;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import protobuf.ProtoLengthDelimited;
import protobuf.ProtoVarint;
import session.CertificateTest;

@RunWith(RobolectricTestRunner.class)
public class CastServerTest {
    /**
     * Started in the constructor so every test gets a running reactor; close stops it after each
     * test.
     */
    private final ConnectionManager reactor = new ConnectionManager("NIO", ElapsedClock.INSTANCE, 0, 0, null, null);
    private final List<String> frames = new ArrayList<String>();
    private final CountDownLatch bound = new CountDownLatch(1);
    private final CountDownLatch finished = new CountDownLatch(1);
    private Object[] opened;
    private String audio;
    /**
     * Set from onBound, which runs off the test thread.
     */
    private volatile int port;

    public CastServerTest() throws Exception {
        reactor.start();
    }

    @After
    public void close() {
        reactor.close();
    }

    private CastServer receiver(DeviceCredentials credentials) {
        // Only the session factory and bind hook are overridden; opened keeps the chosen codec and
        // format for the final check.
        return new CastServer(reactor, credentials, null, null, 0) {
            @Override
            protected MediaSession createMediaSession(SocketAddress source, String localIp, AudioCodec video, AudioFormat audio) {
                opened = new Object[] { video, audio };
                return new Recorder();
            }

            @Override
            protected void onBound(InetSocketAddress localAddress) {
                CastServerTest.this.port = localAddress.getPort();
                bound.countDown();
            }
        };
    }

    @Test
    public void headsetFramesReachTheMediaSession() throws Exception {
        KeyPair keys = CertificateTest.rsaKeys();
        X509Certificate certificate = CertificateTest.selfSigned(keys, "Living room");
        reactor.register(receiver(new DeviceCredentials("0f5e-11aa", keys.getPrivate(), new X509Certificate[] { certificate })));
        assertTrue(bound.await(5, TimeUnit.SECONDS));
        byte[] clip;
        try (InputStream in = getClass().getResourceAsStream("/headset/clip.h264")) {
            clip = in.readAllBytes();
        }

        Headset headset = new Headset();
        // connect returns the certificate the server presented, which must be the one in its
        // credentials.
        assertEquals(certificate, headset.connect(InetAddress.getLoopbackAddress(), port));
        assertTrue(headset.startMirroring());
        assertEquals(6, headset.sendClip(clip, 100, false));
        headset.stop();

        assertTrue(finished.await(5, TimeUnit.SECONDS));
        assertArrayEquals(new Object[] { AudioCodec.ANNEXB, AudioFormat.AAC_48K_STEREO }, opened);
        // Frame ids run 0 to 5 with timestamps 100 apart, the value given to sendClip, and frames
        // 0 and 3 arrive as key frames.
        assertEquals("[key 0 0, delta 1 100, delta 2 200, key 3 300, delta 4 400, delta 5 500]", frames.toString());
        assertEquals("audio 28 597", audio);
    }

    @Test
    public void messageFieldsFillTheirExactRoomWithOneByteTags() {
        byte[] buffer = new byte[9];
        // Field 7 with wire type 2 gives tag (7 << 3) | 2 = 0x3A, then length 3 and the three
        // bytes, filling exactly the 5 bytes of room, which writeTo returns. "ok" as field 6 gives
        // 0x32, 2, 'o', 'k' in the remaining 4.
        assertEquals(5, new ProtoLengthDelimited(new byte[] { 1, 2, 3 }).writeTo(7, buffer, 0, 5));
        assertEquals(4, new ProtoLengthDelimited("ok").writeTo(6, buffer, 5, 4));
        assertArrayEquals(new byte[] { 0x3A, 3, 1, 2, 3, 0x32, 2, 'o', 'k' }, buffer);
        // Tags of fields 16 and up take two bytes.
        assertThrows(IllegalArgumentException.class, () -> new ProtoVarint(1).writeTo(16, buffer, 0, 9));
        assertThrows(IllegalArgumentException.class, () -> new ProtoLengthDelimited("ok").writeTo(16, buffer, 0, 9));
    }

    @Test
    public void jsonEndingInsideNullIsAParseErrorAndANullArrayFillsATypedArray() throws Exception {
        // Input cut off inside the null literal must throw. A parsed null read as an array gives
        // an empty one, so toArray yields a zero-length JsonValue[].
        assertThrows(JsonParseException.class, () -> JsonValue.parse("{\"type\":nul"));
        assertEquals(0, ((JsonValue[]) JsonValue.parse("null").asArray().toArray(new JsonValue[0])).length);
    }

    private final class Recorder implements MediaSession {
        private void frame(String kind, int frameId, long timestamp, byte[] data, int offset) {
            // Every video frame must open with the four-byte Annex B start code 00 00 00 01.
            assertTrue(data[offset] == 0 && data[offset + 1] == 0 && data[offset + 2] == 0 && data[offset + 3] == 1);
            frames.add(kind + " " + frameId + " " + timestamp);
        }

        public void writeKeyFrame(int frameId, long timestamp, byte[] data, int offset, int length) {
            frame("key", frameId, timestamp, data, offset);
        }

        public void writeDeltaFrame(int frameId, long timestamp, byte[] data, int offset, int length) {
            frame("delta", frameId, timestamp, data, offset);
        }

        public void writeAudioFrame(int frameId, long timestamp, byte[] data, int offset, int length) {
            audio = "audio " + frameId + " " + timestamp;
        }

        public void finish() {
            finished.countDown();
        }
    }
}
