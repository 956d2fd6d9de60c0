/*
 * Immutable value for one streaming destination, grouped into target, RTMP and stream fields;
 * serializer writes one target and listSerializer wraps it for collections, as AppSettings does
 * for its target map.
 */
package config;

import composite.ListEncoder;
import codec.Encoder;

public class StreamTarget {

    public static final Encoder serializer = new StreamTargetSerializer();
    /**
     * Must stay below serializer: static fields initialize in order, so placed above it this would
     * wrap null.
     */
    public static final Encoder listSerializer = new ListEncoder( StreamTarget.serializer );

    // Target
    public final TargetType type;
    public final IngestType ingest;
    public final String label;
    // RTMP
    public final String host;
    public final String url;
    public final String app;
    // Stream
    public final String streamId;

    public StreamTarget( TargetType targetType, IngestType ingestType, String label, String host, String url, String app, String streamId ){
        this.type = targetType;
        this.ingest = ingestType;
        this.label = label;
        this.host = host;
        this.url = url;
        this.app = app;
        this.streamId = streamId;
    }

    public StreamTarget withStreamId( String streamId ){
        return new StreamTarget( type, ingest, label, host, url, app, streamId );
    }

}
