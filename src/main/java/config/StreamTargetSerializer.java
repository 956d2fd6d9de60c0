/*
 * Writes a StreamTarget's seven fields in a fixed order, two enums then five strings, either to a
 * ByteSink through encode or to an OutputStream through write. Both paths use the same order,
 * which StreamTargetFactory's decoder list follows when reading back.
 */
package config;

import composite.EnumEncoder;
import codec.Encoder;
import primitives.StringEncoder;
import sink.ByteSink;

import java.io.IOException;
import java.io.OutputStream;

class StreamTargetSerializer implements Encoder {

    /**
     * The cast requires a StreamTarget; any other object throws ClassCastException before anything
     * is written.
     */
    @Override
    public void encode( Object o, ByteSink byteSink ){
        writeTarget( (StreamTarget) o, byteSink );
    }

    @Override
    public void write( Object o, OutputStream outputStream ) throws IOException {
        writeTargetToStream( (StreamTarget) o, outputStream );
    }

    public void writeTarget( StreamTarget t, ByteSink byteSink ){
        EnumEncoder.INSTANCE.write( t.type, byteSink );
        EnumEncoder.INSTANCE.write( t.ingest, byteSink );
        StringEncoder.INSTANCE.write( t.label, byteSink );
        StringEncoder.INSTANCE.write( t.host, byteSink );
        StringEncoder.INSTANCE.write( t.url, byteSink );
        StringEncoder.INSTANCE.write( t.app, byteSink );
        StringEncoder.INSTANCE.write( t.streamId, byteSink );
    }

    /**
     * Mirrors writeTarget field for field; an IOException from the stream stops the write partway,
     * after the earlier fields.
     */
    public void writeTargetToStream( StreamTarget t, OutputStream outputStream ) throws IOException {
        EnumEncoder.INSTANCE.write( t.type, outputStream );
        EnumEncoder.INSTANCE.write( t.ingest, outputStream );
        StringEncoder.INSTANCE.write( t.label, outputStream );
        StringEncoder.INSTANCE.write( t.host, outputStream );
        StringEncoder.INSTANCE.write( t.url, outputStream );
        StringEncoder.INSTANCE.write( t.app, outputStream );
        StringEncoder.INSTANCE.write( t.streamId, outputStream );
    }

}
