/*
 * Runs a throwaway nginx RTMP ingest for tests and reads its recordings with ffprobe, and provides
 * polling helpers that keep Robolectric's main looper moving. The constructor writes a config into
 * the given directory, starts nginx in the foreground on a free loopback port and returns once the
 * port accepts. recorded() and probe() then read the FLV files nginx wrote, and close() kills the
 * process. Other tests use waitFor() and pass() for any condition that depends on the reactor's
 * clock.
 */
package com.qualarel.streaming.casting.oculus.quest.twitch.youtube.questcast;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import org.robolectric.shadows.ShadowLooper;

/**
 * Test helper for the RTMP tests: Debian's nginx with its RTMP module (libnginx-mod-rtmp) on a free
 * loopback port, recording each publish to its applications "live" and "app" under the stream key;
 * ffprobe to read what a recording or a player got; waits that move Robolectric's clock.
 */
final class Ingest implements AutoCloseable {
    final int port;
    private final File dir;
    private final Process nginx;

    Ingest(File dir) throws Exception {
        this.dir = dir;
        port = freePort();
        new File(dir, "rec").mkdir();
        File conf = new File(dir, "nginx.conf");
        // Both applications share this block, so each publish is recorded whole as rec/<stream
        // key>.flv; an application not named here is refused.
        String record = " { live on; record all; record_path " + dir + "/rec; }";
        // daemon off and master_process off keep nginx a single foreground process, so destroying
        // it ends the ingest; the pid and error log stay inside dir.
        Files.write(conf.toPath(), ("load_module /usr/lib/nginx/modules/ngx_rtmp_module.so;\n"
                + "daemon off;\nmaster_process off;\npid " + dir + "/nginx.pid;\nerror_log " + dir + "/error.log info;\n"
                + "events { worker_connections 16; }\n"
                + "rtmp { server { listen 127.0.0.1:" + port + "; application live" + record + " application app" + record + " } }\n")
                .getBytes(StandardCharsets.UTF_8));
        // -p makes dir the prefix for relative paths; output and errors are merged and never read.
        nginx = new ProcessBuilder("/usr/sbin/nginx", "-p", dir.getPath(), "-e", dir + "/error.log", "-c", conf.getPath()).redirectErrorStream(true).start();
        // Returns once a TCP connect succeeds, or fails after waitFor's 10 seconds.
        waitFor(() -> {
            try (Socket s = new Socket(InetAddress.getLoopbackAddress(), port)) {
                return true;
            } catch (IOException e) {
                return false;
            }
        });
    }

    /** What nginx recorded of the publish under this stream key. */
    String recorded(String streamKey) throws Exception {
        return probe(new File(dir, "rec/" + streamKey + ".flv"));
    }

    @Override
    public void close() {
        // Kills without waiting for exit; recordings already written stay in dir for later probes.
        nginx.destroyForcibly();
    }

    /** The streams of an FLV file, one "codec,packets" line each. */
    static String probe(File flv) throws Exception {
        // -count_packets fills nb_read_packets, and csv=p=0 drops the section name, giving one
        // line per stream such as "h264,250".
        Process p = new ProcessBuilder("ffprobe", "-v", "error", "-count_packets", "-show_entries", "stream=codec_name,nb_read_packets", "-of", "csv=p=0", flv.getPath())
                .redirectError(ProcessBuilder.Redirect.DISCARD).start();
        String output = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // The output is read before waiting, so a full pipe cannot stall ffprobe.
        p.waitFor();
        return output;
    }

    /** Asserts that the probed file holds more than ten packets of each of these codecs. */
    static void assertFrames(String probe, String... codecs) {
        for (String codec : codecs) {
            // Matching "codec," rather than the bare name ties the match to the start of a field.
            assertTrue(probe, probe.contains(codec + ","));
        }
        // Every stream line must show more than ten packets, listed codecs or not: "aac,11"
        // passes, "aac,10" fails.
        for (String line : probe.trim().split("\n")) {
            assertTrue(probe, Integer.parseInt(line.split(",")[1].trim()) > 10);
        }
    }

    static int freePort() throws IOException {
        // The socket closes on return, so the port is free when read but not held for the caller.
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            return s.getLocalPort();
        }
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Deadline of 10 s of real time; between polls pass(10) moves the looper, and an exception
        // from the condition ends the wait.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            pass(10);
        }
    }

    /**
     * Lets time pass for the reactor too: its clock is the Android one, which Robolectric moves
     * only with the main looper.
     */
    static void pass(long ms) throws InterruptedException {
        // Each round sleeps 10 ms and idles the looper 10 ms, so pass(1500) runs about 150 rounds
        // with both clocks moving roughly together.
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        }
    }
}
