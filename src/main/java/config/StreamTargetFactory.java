/*
 * Rebuilds a StreamTarget through RecordSerializer: the constructor hands seven field decoders to
 * the superclass and keeps its own references, and create assembles a target from each decoder's
 * current value.
 */
package config;

import composite.EnumDecoder;
import composite.RecordSerializer;
import primitives.StringFactory;

public class StreamTargetFactory extends RecordSerializer {

    private final EnumDecoder typeSerializer;
    private final EnumDecoder ingestSerializer;
    private final StringFactory labelSerializer;
    private final StringFactory hostSerializer;
    private final StringFactory urlSerializer;
    private final StringFactory appSerializer;
    private final StringFactory streamIdSerializer;

    @Override protected Object create(){ return createTarget(); }

    /**
     * Each factory gets its own decoder instances, so two factories never share field state.
     */
    public StreamTargetFactory(){
        this( new EnumDecoder( TargetType.class ), new EnumDecoder( IngestType.class ), new StringFactory(), new StringFactory(), new StringFactory(), new StringFactory(), new StringFactory() );
    }

    private StreamTargetFactory( EnumDecoder typeSerializer, EnumDecoder ingest, StringFactory label, StringFactory host, StringFactory url, StringFactory app, StringFactory streamId ){
        // Field order here (type, ingest, label, host, url, app, streamId) is the order in which
        // StreamTargetSerializer writes the fields.
        super( typeSerializer, ingest, label, host, url, app, streamId );
        this.typeSerializer = typeSerializer;
        this.ingestSerializer = ingest;
        this.labelSerializer = label;
        this.hostSerializer = host;
        this.urlSerializer = url;
        this.appSerializer = app;
        this.streamIdSerializer = streamId;
    }

    protected StreamTarget createTarget(){
        // The casts narrow the enum decoders' results to TargetType and IngestType.
        return new StreamTarget( (TargetType)typeSerializer.create(),
              (IngestType)ingestSerializer.create(),
              labelSerializer.create(),
              hostSerializer.create(),
              urlSerializer.create(),
              appSerializer.create(),
              streamIdSerializer.create() );
    }

}
