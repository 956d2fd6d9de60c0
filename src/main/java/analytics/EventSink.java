/*
 * Turns each header into one row in the provider. A query reads the current session id from the
 * first column of the session URI's first row. The header is then inserted under the update URI
 * built from that id, with values from buildUpdateValues. Only the resolver and the authority are
 * kept between calls.
 */
package analytics;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;

import app.analytics.provider.AnalyticsContentProvider;
import codec.Header;
import codec.HeaderVisitor;
import id.ClientId;

/**
 * Records events in the analytics provider of an authority, under its current session; each
 * event asks for an upload. Callable from any thread; an event that cannot be stored is dropped.
 */
public class EventSink implements HeaderVisitor {
    private final ContentResolver resolver;
    private final String authority;

    public EventSink(final Context context, final String authority) {
        this.resolver = context.getContentResolver();
        this.authority = authority;
    }

    @Override
    public void send(final Header header) {
        try {
            // Stays -1 when the cursor has no row, so no insert happens without a session.
            int session = -1;
            try (Cursor cursor = resolver.query(AnalyticsContentProvider.sessionUri(authority), null, null, null, null)) {
                if (cursor.moveToFirst()) {
                    session = cursor.getInt(0);
                }
            }
            if (session < 0) {
                return;
            }
            // The block's 21-bit field is the event's time in seconds, modulo 2^21 (about 24 days).
            final int time = (int) (System.currentTimeMillis() / 1000L);
            // The session id is wrapped as a ClientId for the update URI, and the time is whole
            // seconds since the epoch.
            resolver.insert(AnalyticsContentProvider.updateUri(authority, new ClientId(session)),
                    AnalyticsContentProvider.buildUpdateValues(time, true, header));
        } catch (final RuntimeException e) {
            // Dropped.
        }
    }
}
