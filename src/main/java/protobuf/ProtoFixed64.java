/*
 * Holds one 64-bit fixed field, decoded little-endian by ProtoParser.
 */
package protobuf;

public class ProtoFixed64 implements ProtoField
{
    private final long value;
    
    public ProtoFixed64(long value)
        { this.value = value; }
}
