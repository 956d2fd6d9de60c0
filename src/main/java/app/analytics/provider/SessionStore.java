/*
 * Keeps one authority's session state in memory and rewrites the whole record to its file after
 * each change, so the file matches the last change that could be written. A new store draws a
 * random registration, starts at session 0 and saves at once; read rebuilds a store from saved
 * bytes. getSessionId first rolls the session over on timeout. setLastEventTime records events,
 * and markUploaded or setClientId clears the count once an upload is acknowledged. Methods that
 * change or read changing fields are synchronized on the store.
 */
package app.analytics.provider;

import app.codec.varint.LongDecoder;
import app.codec.varint.LongEncoder;
import id.ClientId;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.security.SecureRandom;
import serial.DecodeStateException;

/**
 * The analytics session of one authority, saved to its file on every change: the client id the
 * server gave (none at first), a random registration id sent until then, the session id (21
 * bits; a new session starts after 30 minutes without events), the last event's time and the
 * events counted since the last acknowledged upload.
 * File: client id and registration (LongEncoder), then session id (4 bytes), last event time
 * (8), event count (4).
 */
class SessionStore {
    private static final long SESSION_TIMEOUT_MS = 30 * 60 * 1000L;
    private final File file;
    private final ClientId registration;
    private ClientId clientId;
    private int sessionId;
    private long lastEventTime;
    private int eventCount;

    SessionStore(final File file) {
        // The mask keeps only the low 49 bits of the random value, so the registration is never
        // negative.
        this(file, null, new ClientId(new SecureRandom().nextLong() & 0x1FFFFFFFFFFFFL), 0, 0L, 0);
        save();
    }

    private SessionStore(final File file, final ClientId clientId, final ClientId registration, final int sessionId, final long lastEventTime, final int eventCount) {
        this.file = file;
        this.clientId = clientId;
        this.registration = registration;
        this.sessionId = sessionId;
        this.lastEventTime = lastEventTime;
        this.eventCount = eventCount;
    }

    static SessionStore read(final File file, final byte[] bytes) {
        final LongDecoder decoder = new LongDecoder();
        decoder.reset();
        int pos = decoder.feed(bytes, 0, bytes.length);
        final ClientId clientId = decoder.getValue();
        decoder.reset();
        // The second value starts where the first decoder stopped, and pos then points at the
        // fixed-length tail.
        pos += decoder.feed(bytes, pos, bytes.length - pos);
        final ClientId registration = decoder.getValue();
        final ByteBuffer buffer = ByteBuffer.wrap(bytes, pos, bytes.length - pos);
        // The tail must be exactly 4 + 8 + 4 bytes. Any other length, or a missing registration,
        // rejects the file.
        if (registration == null || buffer.remaining() != 16) {
            throw new DecodeStateException();
        }
        return new SessionStore(file, clientId, registration, buffer.getInt(), buffer.getLong(), buffer.getInt());
    }

    synchronized Integer getSessionId() {
        refresh();
        return sessionId;
    }

    /**
     * Starts a new session when the last event is older than the timeout.
     */
    synchronized void refresh() {
        // A zero time means no event since the session began, so an idle new session never rolls
        // over.
        if (lastEventTime != 0L && System.currentTimeMillis() - lastEventTime > SESSION_TIMEOUT_MS) {
            // Wraps within 21 bits: session 0x1FFFFF is followed by 0.
            sessionId = (sessionId + 1) & 0x1FFFFF;
            lastEventTime = 0L;
            save();
        }
    }

    synchronized boolean hasClientId() {
        return clientId != null;
    }

    synchronized ClientId getClientId() {
        return clientId;
    }

    Object getRegistration() {
        return registration;
    }

    /**
     * Records that events arrived at the given time.
     */
    synchronized void setLastEventTime(final long time) {
        lastEventTime = time;
        eventCount++;
        save();
    }

    synchronized int getEventCount() {
        return eventCount;
    }

    /**
     * Keys this store's upload job.
     */
    Long getSessionKey() {
        return registration.longValue();
    }

    /**
     * An upload was acknowledged and gave this client id.
     */
    synchronized void setClientId(final ClientId clientId) {
        this.clientId = clientId;
        // markUploaded also saves, so the new client id reaches the file in the same write.
        markUploaded();
    }

    synchronized void markUploaded() {
        eventCount = 0;
        save();
    }

    private void save() {
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            LongEncoder.INSTANCE.writeLong(clientId, out);
            LongEncoder.INSTANCE.writeLong(registration, out);
            out.writeInt(sessionId);
            out.writeLong(lastEventTime);
            out.writeInt(eventCount);
        } catch (final IOException e) {
            // Kept in memory; the next change tries again.
        }
    }
}
