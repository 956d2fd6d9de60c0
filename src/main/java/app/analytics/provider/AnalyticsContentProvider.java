/*
 * Exposes a persistent session store and a store of pending analytics events through a content
 * provider, and uploads those events over HTTP. bulkInsert records events sent to the updates/<n>
 * path and may ask Scheduler to run the client class. upload queries the updates path, which
 * collects pending events into an encoded container plus a marker. It POSTs the container, then
 * calls update with the marker so the store acknowledges what was sent and, if the reply carried
 * one, saves a new client id. Stores are shared per authority through static maps, and the fields
 * are set only in onCreate.
 */
package app.analytics.provider;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import app.net.UrlConnectionClient;
import app.util.android.AndroidUtils;
import sink.ByteSink;
import codec.Block;
import codec.Container;
import codec.Header;
import app.http.PostRequest;
import app.http.HttpResponse;
import id.ClientId;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import app.io.file.FileCodec;
import streams.SinkOutputStream;
import android.database.MatrixCursor;
import util.misc.Defaults;

public abstract class AnalyticsContentProvider extends ContentProvider {
    /**
     * sessionLock guards sessionStores and updateLock guards updateStores; each map is keyed by
     * authority, so every provider instance with the same authority reuses one loaded store.
     */
    private static final Object sessionLock;
    private static final Object updateLock;
    private static final Map sessionStores;
    private static final Map updateStores;
    private static final String[] SESSION_PROJECTION;
    private static final String[] UPDATES_PROJECTION;
    private final UriMatcher uriMatcher;
    /**
     * Handed to Scheduler when an inserted batch asks for a trigger.
     */
    private final Class clientClass;
    /**
     * Passed into a new Container only while no client id is known, together with the registration
     * and the device description.
     */
    private final byte clientType;
    private final String authority;
    private SessionStore sessionStore;
    private UpdateStore updateStore;

    static {
        sessionLock = new Object();
        updateLock = new Object();
        sessionStores = new HashMap();
        updateStores = new HashMap();
        SESSION_PROJECTION = new String[]{"sessionID"};
        // Column order matters: upload reads column 0 as an int and columns 1 and 2 as blobs, and
        // it rejects a cursor that does not have exactly three columns.
        UPDATES_PROJECTION = new String[]{"client", "packet", "marker"};
    }

    {
        // Built in the initializer so the matcher exists before the constructor body registers its
        // paths.
        this.uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    }

    protected AnalyticsContentProvider(final byte clientType, final String host, final String authority, final Class clientClass) {
        // Match codes used by query, getType, bulkInsert and update: 1 for the session id, 2 for
        // the collected updates, and 3 for updates/<number>, where # accepts only a numeric
        // segment.
        this.uriMatcher.addURI(host, "sessionID", 1);
        this.uriMatcher.addURI(host, "updates", 2);
        this.uriMatcher.addURI(host, "updates/#", 3);
        this.clientType = clientType;
        this.authority = authority;
        this.clientClass = clientClass;
    }

    @Override
    public boolean onCreate() {
        // The shared store is looked up first. Only if none exists for this authority is it read
        // from <authority>.cfg in the app files directory, and if reading throws, a new store is
        // made at the same path.
        if (this.sessionStore == null) {
            synchronized (AnalyticsContentProvider.sessionLock) {
                this.sessionStore = (SessionStore) AnalyticsContentProvider.sessionStores.get(this.authority);
                if (this.sessionStore == null) {
                    try {
                        final File file = new File(this.getContext().getFilesDir(), String.valueOf(this.authority) + ".cfg");
                        this.sessionStore = (SessionStore) FileCodec.read(file, new SessionStoreLoader(file));
                    } catch (final Throwable t) {
                    }
                    if (this.sessionStore == null) {
                        try {
                            this.sessionStore = new SessionStore(new File(this.getContext().getFilesDir(), String.valueOf(this.authority) + ".cfg"));
                        } catch (final Throwable t) {
                        }
                    }
                    // With no session store, onCreate returns without setting up the update store.
                    // query then reports session id -1 or returns null, and bulkInsert and update
                    // return 0.
                    if (this.sessionStore == null) {
                        return true;
                    }
                    AnalyticsContentProvider.sessionStores.put(this.authority, this.sessionStore);
                }
            }
        }
        if (this.updateStore == null) {
            synchronized (AnalyticsContentProvider.updateLock) {
                this.updateStore = (UpdateStore) AnalyticsContentProvider.updateStores.get(this.authority);
                if (this.updateStore == null) {
                    try {
                        // Same load-or-create sequence as the session store, using
                        // <authority>.upd. A store that still cannot be made is not cached, so a
                        // later provider instance tries again.
                        final File file = new File(this.getContext().getFilesDir(), String.valueOf(this.authority) + ".upd");
                        this.updateStore = (UpdateStore) FileCodec.read(file, new UpdateStoreLoader(file));
                    } catch (final Throwable t) {
                    }
                    if (this.updateStore == null) {
                        try {
                            this.updateStore = new UpdateStore(new File(this.getContext().getFilesDir(), String.valueOf(this.authority) + ".upd"));
                        } catch (final Throwable t) {
                        }
                    }
                    if (this.updateStore != null) {
                        AnalyticsContentProvider.updateStores.put(this.authority, this.updateStore);
                    }
                }
            }
        }
        // Reports success even when one or both stores could not be created.
        return true;
    }

    @Override
    public int delete(final Uri uri, final String selection, final String[] selectionArgs) {
        // Deletion is not supported; the result is always 0.
        return 0;
    }

    @Override
    public Cursor query(final Uri uri, final String[] projection, final String selection, final String[] selectionArgs, final String sortOrder) {
        // Code 1 returns one row with the current session id, or -1 when no session store exists.
        switch (this.uriMatcher.match(uri)) {
            case 1: {
                final MatrixCursor rowCursor = new MatrixCursor(AnalyticsContentProvider.SESSION_PROJECTION);
                Integer sessionId;
                if (this.sessionStore != null) {
                    sessionId = this.sessionStore.getSessionId();
                } else {
                    sessionId = -1;
                }
                rowCursor.addRow(new Integer[]{sessionId});
                return rowCursor;
            }
            case 2: {
                // Both stores are needed; without them null is returned, which upload turns into
                // LOCAL_ERROR.
                if (this.sessionStore == null || this.updateStore == null) {
                    return null;
                }
                this.sessionStore.refresh();
                final boolean hasClient = this.sessionStore.hasClientId();
                Container container;
                // With a known client id, the container is built from that id. Otherwise it
                // carries the registration, client type and device description, and upload then
                // expects a new client id in the reply.
                if (hasClient) {
                    container = new Container(this.sessionStore.getClientId());
                } else {
                    container = new Container(this.sessionStore.getRegistration(), this.clientType, AndroidUtils.getDeviceDescription());
                }
                // collect fills the container and returns a marker. upload later hands that marker
                // back through update, where it reaches acknowledge.
                final byte[] marker = this.updateStore.collect(container);
                final MatrixCursor rowCursor = new MatrixCursor(AnalyticsContentProvider.UPDATES_PROJECTION);
                // An empty container yields client -1 and empty blobs, so upload sees a
                // zero-length packet and returns SUCCESS_AND_DONE without any network request.
                // Otherwise client is 1 when a client id is known and 0 when not.
                if (container.isEmpty()) {
                    rowCursor.addRow(new Object[]{-1, Defaults.EMPTY_BYTES, Defaults.EMPTY_BYTES});
                } else {
                    rowCursor.addRow(new Object[]{hasClient ? 1 : 0, container.encode(), marker});
                }
                return rowCursor;
            }
            default: {
                // Any other code, including updates/<n>, is rejected.
                throw new IllegalArgumentException();
            }
        }
    }

    @Override
    public String getType(final Uri uri) {
        switch (this.uriMatcher.match(uri)) {
            case 1: {
                return "vnd.android.cursor.item/jma.analytics.sessionid";
            }
            case 2: {
                return "vnd.android.cursor.item/jma.analytics.updates";
            }
            case 3: {
                return "vnd.android.cursor.item/jma.analytics.sessionupdates";
            }
            default: {
                throw new IllegalArgumentException();
            }
        }
    }

    @Override
    public Uri insert(final Uri uri, final ContentValues contentValues) {
        // Wraps one set of values into bulkInsert and returns the uri on success, or null on any
        // rejection.
        return (this.bulkInsert(uri, new ContentValues[]{contentValues}) == 0) ? null : uri;
    }

    @Override
    public int bulkInsert(final Uri uri, final ContentValues[] values) {
        if (this.updateStore == null || this.sessionStore == null || values == null || values.length == 0) {
            return 0;
        }
        if (this.uriMatcher.match(uri) != 3) {
            return 0;
        }
        int clientKey;
        try {
            // The numeric segment is the client key. The matcher accepts any digits, so a value
            // beyond int range, such as 9999999999, fails here and rejects the insert.
            clientKey = Integer.parseInt(uri.getLastPathSegment());
        } catch (final Throwable t) {
            return 0;
        }
        final byte[][] events = new byte[values.length][];
        boolean trigger = false;
        // Every entry is checked before anything is stored. An entry that is null, does not hold
        // exactly two values, or has an event shorter than 6 bytes rejects the whole batch with 0.
        // The expected values are the event and trigger pair built by buildUpdateValues.
        for (int i = values.length - 1; i >= 0; --i) {
            final ContentValues contentValues = values[i];
            if (contentValues == null || contentValues.size() != 2) {
                return 0;
            }
            final byte[] event = contentValues.getAsByteArray("event");
            if (event == null || event.length < 6) {
                return 0;
            }
            events[i] = event;
            // A single entry asking for a trigger is enough for the whole batch.
            trigger |= Boolean.TRUE.equals(contentValues.getAsBoolean("trigger"));
        }
        // The event time is recorded before add, so it changes even if add then rejects the batch.
        this.sessionStore.setLastEventTime(System.currentTimeMillis());
        if (!this.updateStore.add(clientKey, events)) {
            return 0;
        }
        if (trigger) {
            // the upload is scheduled with longer delays the more events were counted
            final int eventCount = this.sessionStore.getEventCount();
            if (eventCount < 3) {
                Scheduler.schedule(this.clientClass, this.getContext(), 1000L, 1000L, false, this.sessionStore.getSessionKey().longValue());
            } else if (eventCount < 10) {
                Scheduler.schedule(this.clientClass, this.getContext(), 10000L, 10000L, false, this.sessionStore.getSessionKey().longValue());
            } else {
                Scheduler.schedule(this.clientClass, this.getContext(), 900000L, 1800000L, true, this.sessionStore.getSessionKey().longValue());
            }
        }
        // Returns 1 for the whole batch, not the number of entries.
        return 1;
    }

    @Override
    public int update(final Uri uri, final ContentValues contentValues, final String selection, final String[] selectionArgs) {
        // Only code 2 is accepted, with one or two values: marker, plus an optional clientID.
        if (this.updateStore == null || this.uriMatcher.match(uri) != 2 || contentValues == null || contentValues.size() < 1 || contentValues.size() > 2) {
            return 0;
        }
        final byte[] marker = contentValues.getAsByteArray("marker");
        if (marker == null) {
            System.err.println("AnalyticsContentProvider.update(...) called with illegal " + "values: " + contentValues);
            return 0;
        }
        boolean done;
        try {
            // If acknowledge throws, 0 is returned before the session store is touched, so a
            // client id sent in the same values is not saved.
            done = this.updateStore.acknowledge(marker);
        } catch (final Throwable t) {
            return 0;
        }
        final Long id = contentValues.getAsLong("clientID");
        // A clientID value stores the newly assigned id; without one, the session store is marked
        // as uploaded instead.
        if (id != null) {
            this.sessionStore.setClientId(new ClientId(id.longValue()));
        } else {
            this.sessionStore.markUploaded();
        }
        // 2 means acknowledge returned true, and upload maps it to SUCCESS_AND_DONE; 1 maps to
        // SUCCESS.
        return done ? 2 : 1;
    }

    public static Uri sessionUri(final String authority) {
        return Uri.parse("content://" + authority + "/sessionID");
    }

    public static Uri updatesUri(final String authority) {
        return Uri.parse("content://" + authority + "/updates");
    }

    public static Uri updateUri(final String authority, final ClientId clientId) {
        // Only the low 21 bits of the client id go into the path, so ids 5 and 2097157 produce the
        // same uri.
        return Uri.parse("content://" + authority + "/updates" + "/" + (clientId.longValue() & 0x1FFFFFL));
    }

    public static ContentValues buildUpdateValues(final int time, final boolean trigger, final Header header) {
        final ContentValues contentValues = new ContentValues(2);
        // The time is cut to its low 21 bits, the same mask updateUri applies to client ids.
        // bulkInsert later requires the encoded event to be at least 6 bytes long.
        contentValues.put("event", Block.encode(time & 0x1FFFFF, header));
        contentValues.put("trigger", Boolean.valueOf(trigger));
        return contentValues;
    }

    /**
     * uri is expected to be the updates path. Its query returns the single row built for code 2,
     * and the update calls on the same uri reach code 2's acknowledge logic.
     */
    public static UploadResult upload(final ContentResolver resolver, final Uri uri, final String url) {
        final Cursor cursor = resolver.query(uri, null, null, null, null);
        // A missing cursor, or one that is not a single row of three columns, counts as a local
        // failure, and nothing is sent.
        if (cursor == null || cursor.getCount() != 1 || cursor.getColumnCount() != 3) {
            if (cursor != null) {
                cursor.close();
            }
            return UploadResult.LOCAL_ERROR;
        }
        if (!cursor.moveToFirst()) {
            cursor.close();
            return UploadResult.LOCAL_ERROR;
        }
        Boolean hasClient;
        byte[] packet;
        byte[] marker;
        try {
            final Integer client = cursor.getInt(0);
            if (client == null) {
                hasClient = null;
            } else {
                hasClient = client.intValue() > 0;
            }
            packet = cursor.getBlob(1);
            marker = cursor.getBlob(2);
        } catch (final Throwable t) {
            cursor.close();
            return UploadResult.LOCAL_ERROR;
        }
        cursor.close();
        // Having nothing to send counts as finished, and no network request is made.
        if (hasClient == null || packet == null || marker == null || packet.length == 0) {
            return UploadResult.SUCCESS_AND_DONE;
        }
        final PostRequest request = new PostRequest(url);
        final ByteSink body = request.getBody();
        // A single leading byte is written to the request body before the encoded packet.
        body.write((byte) 49);
        final SinkOutputStream out = new SinkOutputStream(body);
        try {
            out.write(packet);
            out.close();
        } catch (final IOException e) {
        }
        final HttpResponse response;
        try {
            response = UrlConnectionClient.INSTANCE.execute(request);
        } catch (final Throwable t) {
            return UploadResult.NETWORK_ERROR;
        }
        // A request that throws, or any status other than 200, returns NETWORK_ERROR without
        // calling update, so the events stay unacknowledged.
        if (response.getStatusCode() != 200) {
            return UploadResult.NETWORK_ERROR;
        }
        // With a known client id, only the marker is acknowledged and the reply body is not read.
        if (hasClient) {
            final ContentValues values = new ContentValues(1);
            values.put("marker", marker);
            return resolver.update(uri, values, null, null) == 2 ? UploadResult.SUCCESS_AND_DONE : UploadResult.SUCCESS;
        }
        final String text = response.getBodyText();
        if (text == null || text.length() == 0) {
            return UploadResult.NETWORK_ERROR;
        }
        // The body must split on whitespace into exactly two tokens.
        final String[] parts = text.split("\\s");
        if (parts == null || parts.length != 2) {
            return UploadResult.NETWORK_ERROR;
        }
        final ClientId clientId;
        try {
            // the reply holds the new client id and its complement to 2^49 - 1, both in base 36
            final long id = Long.parseLong(parts[0], 36);
            final long check = Long.parseLong(parts[1], 36);
            // For example, id 10 is accepted only with check 562949953421301. A negative value or
            // a sum that does not match rejects the reply.
            if (id < 0L || check < 0L || check + id != 562949953421311L) {
                return UploadResult.NETWORK_ERROR;
            }
            clientId = new ClientId(id);
        } catch (final Throwable t) {
            return UploadResult.NETWORK_ERROR;
        }
        // The new client id is sent together with the marker, so a single update both acknowledges
        // the events and stores the id.
        final ContentValues values = new ContentValues(2);
        values.put("marker", marker);
        values.put("clientID", Long.valueOf(clientId.longValue()));
        return resolver.update(uri, values, null, null) == 2 ? UploadResult.SUCCESS_AND_DONE : UploadResult.SUCCESS;
    }
}
