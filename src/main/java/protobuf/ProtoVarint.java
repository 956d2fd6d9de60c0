/*
 * Holds one varint field value as a long and writes it as a one-byte tag plus a base-128 varint.
 */
package protobuf;

public class ProtoVarint implements ProtoField
{
    private final long value;

    public ProtoVarint(int value)
        { this.value = (long)value; }

    public ProtoVarint(long value)
        { this.value = value; }
    
    /**
     * Stores the enum's ordinal, so reordering the constants changes the encoded value.
     */
    public ProtoVarint(Enum value)
        { this.value = (long)value.ordinal(); }
    
    public int intValue()
        { return (int)value; }
    
    public int writeTo(int fieldNumber, 
                       byte[] buffer, int offset, int count)
    {
        long value;
        final int start = offset;
        
        if ((fieldNumber & ~0x0F) != 0) {
            throw new IllegalArgumentException();
        }
        else if (count < 2) {
            throw new ArrayIndexOutOfBoundsException();
        }
        
        // Wire type 0 leaves the low three bits zero: field 1 gives tag 0x08.
        buffer[offset++] = (byte)(fieldNumber << 3);
        count -= 2; // We need at least two bytes
        
        value = this.value;
        buffer[offset] = (byte)(value & 127);
        // The unsigned shift makes a negative value take ten bytes. Example: field 1 with value
        // 150 writes 0x08 0x96 0x01 and returns 3.
        for (value = value >>> 7; value != 0L; value = value >>> 7)
        {
            ++offset;
            buffer[offset - 1] |= (byte)128;
            
            if (count <= 0) { throw new ArrayIndexOutOfBoundsException(); }
            --count;
            
            buffer[offset] = (byte)(value & 127);
        }
        
        return (offset - start) + 1;
    }

    public String toString()
    {
        return "PBVarint[" +
                "unsigned=" + value + ", " +
                "signed=" + ((value >> 1) ^ (-1L * (value & 1L))) +
               "]";
    }
}
