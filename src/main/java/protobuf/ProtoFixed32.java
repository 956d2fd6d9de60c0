/*
 * Holds one 32-bit fixed field, decoded little-endian by ProtoParser.
 */
package protobuf;

public class ProtoFixed32 implements ProtoField
{
    private final int value;
    
    public ProtoFixed32(int value)
        { this.value = value; }
}
