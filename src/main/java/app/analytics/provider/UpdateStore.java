/*
 * Queues serialized events in memory in insertion order and rewrites the whole file after each
 * change. add numbers new events from nextNumber, which only grows, so numbers rise along the
 * list. collect reads without removing and only acknowledge removes. A batch that is never
 * acknowledged is therefore handed out again by the next collect.
 */
package app.analytics.provider;

import codec.Container;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import serial.DecodeStateException;

/**
 * Pending update events of one authority, each with a sequence number, saved to its file on
 * every change. collect() hands out the oldest and returns the last one's number as the marker;
 * acknowledge(marker) drops everything up to it.
 * File: next number (8 bytes), count (4), then per event its number (8), key (4), length (4)
 * and bytes.
 */
class UpdateStore {
    /** Events per upload. */
    private static final int BATCH = 256;
    private final File file;
    private final List<Update> pending = new ArrayList<>();
    private long nextNumber;

    UpdateStore(final File file) {
        this.file = file;
    }

    static UpdateStore read(final File file, final byte[] bytes) {
        final ByteBuffer buffer = ByteBuffer.wrap(bytes);
        final UpdateStore store = new UpdateStore(file);
        store.nextNumber = buffer.getLong();
        // A short file throws BufferUnderflowException here, which StoreLoader turns into
        // DecodeStateException.
        for (int i = buffer.getInt(); i > 0; i--) {
            final long number = buffer.getLong();
            final int key = buffer.getInt();
            final byte[] event = new byte[buffer.getInt()];
            buffer.get(event);
            store.pending.add(new Update(number, key, event));
        }
        if (buffer.hasRemaining()) {
            throw new DecodeStateException();
        }
        return store;
    }

    /**
     * Adds the events under the key; false, and nothing added, when they cannot be saved.
     */
    synchronized boolean add(final int key, final byte[][] events) {
        // Remembers where the new events start, so a failed save removes just them.
        final int size = pending.size();
        for (final byte[] event : events) {
            pending.add(new Update(nextNumber++, key, event));
        }
        if (!save()) {
            // nextNumber is not rolled back, so the numbers of the dropped events are skipped and
            // later numbers stay above every marker already handed out.
            pending.subList(size, pending.size()).clear();
            return false;
        }
        return true;
    }

    /**
     * Puts the oldest pending events into the container; returns the marker of the last one, or
     * no bytes when none is pending.
     */
    synchronized byte[] collect(final Container container) {
        // Takes at most 256 events, oldest first: with 300 pending, the first 256 go out and 44
        // wait.
        final int count = Math.min(BATCH, pending.size());
        for (int i = 0; i < count; i++) {
            container.add(pending.get(i).key, pending.get(i).event);
        }
        // The marker is the last number as 8 big-endian bytes.
        return count == 0 ? new byte[0] : ByteBuffer.allocate(8).putLong(pending.get(count - 1).number).array();
    }

    /**
     * Drops the events up to the marker; true when none is left.
     */
    synchronized boolean acknowledge(final byte[] marker) {
        // The marker must hold at least 8 bytes, as collect returns for a non-empty batch.
        final long last = ByteBuffer.wrap(marker).getLong();
        // Events added after collect have higher numbers and survive: with 5, 6 and 7 collected
        // and 8 added since, marker 7 leaves only 8.
        pending.removeIf(update -> update.number <= last);
        // A failed save is not reported here, and the list in memory is already trimmed.
        save();
        return pending.isEmpty();
    }

    private boolean save() {
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            out.writeLong(nextNumber);
            out.writeInt(pending.size());
            for (final Update update : pending) {
                out.writeLong(update.number);
                out.writeInt(update.key);
                out.writeInt(update.event.length);
                out.write(update.event);
            }
            return true;
        } catch (final IOException e) {
            return false;
        }
    }

    private static final class Update {
        final long number;
        final int key;
        final byte[] event;

        Update(final long number, final int key, final byte[] event) {
            this.number = number;
            this.key = key;
            this.event = event;
        }
    }
}
