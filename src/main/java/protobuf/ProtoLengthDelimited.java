/*
 * Holds one length-delimited protobuf field as raw bytes, text, or both. It converts between the
 * two forms through Utf8Codec on first request and caches the result. writeTo serializes the field
 * into a caller's buffer slice, taking the length from whichever form exists, with bytes preferred
 * when both are set.
 */
package protobuf;

import app.utf8.Utf8Codec;

public class ProtoLengthDelimited implements ProtoField
{
    /**
     * Each constructor sets exactly one of these and nulls the other; the getters fill in the
     * missing one.
     */
    private byte[] content;
    private String text;
    
    public ProtoLengthDelimited(byte[] content) {
        this.content = content;
        this.text = null;
    }
    
    /**
     * Copies the range, so later changes to buffer do not affect this field.
     */
    public ProtoLengthDelimited(byte[] buffer, int offset, int count) {
        this.content = new byte[count];
        this.text = null;
        System.arraycopy(buffer, offset, content, 0, count);
    }
    
    public ProtoLengthDelimited(String text) {
        this.content = null;
        this.text = text;
    }

    public String getString()
    {
        if (text == null) {
            text = Utf8Codec.decode(content);
        }
        
        return text;
    }
    
    public byte[] getBytes()
    {
        if (content == null) {
            content = Utf8Codec.encode(text);
        }
        
        return content;
    }
    
    /**
     * Writes one tag byte, a varint length, then the payload, and returns the total bytes written.
     * Field numbers above 15 are rejected because the tag must fit in one byte.
     */
    public int writeTo(int fieldNumber, 
                       byte[] buffer, int offset, int count)
    {
        int len, rest;
        final int start = offset;
        
        if ((fieldNumber & ~0x0F) != 0) {
            throw new IllegalArgumentException();
        }
        else if (count < 1) {
            throw new ArrayIndexOutOfBoundsException();
        }
        
        // Wire type 2 goes in the low three bits: field 3 gives (3 << 3) | 2 = 26, the byte 0x1A.
        buffer[offset++] = (byte)((fieldNumber << 3) | 2);
        --count;
        
        if (content != null)
        {
            len = content.length;
            if (count < len) { throw new ArrayIndexOutOfBoundsException(); }
            
            // The length is a varint, seven bits per byte, low bits first, with the high bit
            // marking more: 300 becomes 0xAC then 0x02.
            buffer[offset] = (byte)(len & 127);
            for (rest = len >>> 7; rest != 0; rest = rest >>> 7) 
            {
                ++offset;
                buffer[offset - 1] |= (byte)128;
                
                if (count <= 0) {
                    throw new ArrayIndexOutOfBoundsException();
                }
                --count;
                
                buffer[offset] = (byte)(rest & 127);
            }
            
            ++offset;
            // count still holds the first length byte, which the loop does not take off.
            if (count - 1 < len) {
                throw new ArrayIndexOutOfBoundsException();
            }
            
            System.arraycopy(content, 0, buffer, offset, len);
            offset += len;
        }
        else
        {
            // The length is the UTF-8 byte count of text; a negative result makes the call throw
            // IllegalArgumentException.
            len = Utf8Codec.utf8Length(text);
            
            if (len < 0) { throw new IllegalArgumentException(); }
            if (count < len) { throw new ArrayIndexOutOfBoundsException(); }
            
            buffer[offset] = (byte)(len & 127);
            for (rest = len >>> 7; rest != 0; rest = rest >>> 7)
            {
                ++offset;
                buffer[offset - 1] |= (byte)128;
                
                if (count <= 0) {
                    throw new ArrayIndexOutOfBoundsException();
                }
                --count;
                
                buffer[offset] = (byte)(rest & 127);
            }
            
            ++offset;
            // The room passed is count minus the first length byte, which the loop did not
            // subtract; the returned byte count advances offset.
            len = Utf8Codec.encodeInto(text, buffer, offset, count - 1);
            if (len < 0) { throw new IllegalArgumentException(); }
            
            offset += len;
        }
        
        return offset - start;
    }
    
    /**
     * getBytes() encodes and caches text if no bytes exist yet.
     */
    public String toString()
        { return "PBLengthDelimited[content=" + getBytes().length + " byte(s)]"; }
}
