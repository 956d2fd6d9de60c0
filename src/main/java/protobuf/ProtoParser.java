/*
 * Decodes a flat protobuf message into a map from field number to the list of its values in order
 * of appearance, each wrapped by wire type as ProtoVarint, ProtoFixed64, ProtoLengthDelimited or
 * ProtoFixed32. Nested messages stay as bytes in a ProtoLengthDelimited. A truncated field or a
 * wire type other than 0, 1, 2 or 5 makes the whole result null rather than a partial map.
 */
package protobuf;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProtoParser 
{
    /**
     * Decodes the whole array; an empty array gives an empty map.
     */
    public static Map parse(byte[] message)
    { 
        return parseRange(message, 0, message.length); 
    }

    public static Map parseRange(byte[] message, int offset, int count)
    {
        Map fields = new HashMap();

        while (count > 0)
        {
            List values;
            int fieldNumber, wireType;
            
            // Every field needs its tag plus at least one more byte, so a single leftover byte
            // makes the result null.
            if (count < 2) { 
                fields = null;
                break;
            }
            
            // The tag is read as one byte only, so field numbers come out in 0 to 31; keys are
            // boxed Integers.
            fieldNumber = 
                ((int)message[offset] & 0xFF) >> 3;
            
            values = (List)fields.get(fieldNumber);
            if (values == null) {
                values = new ArrayList();
                fields.put(fieldNumber, values);
            }
            
            wireType = message[offset] & 7;
            ++offset;
            switch (wireType)
            {
                case 0:
                    int shift;
                    long value;
                    byte byteVal;
                    
                    value = 0L;
                    shift = 0;
                    // Example: 0x08 0x96 0x01 is field 1, wire type 0; 0x96 adds 22 and 0x01 adds
                    // 1 << 7, giving 150, while count drops by 2 and then by 1 for the
                    // continuation byte.
                    count -= 2; // At final byte when encountered
                    for (byteVal = message[offset++];
                         (byteVal & 128) != 0; 
                         byteVal = message[offset++], shift += 7)
                    {
                        --count;
                        if (count < 0) {
                            fields = null;
                            // This break leaves only the for loop; the check after it leaves the
                            // switch.
                            break;
                        }

                        value |= ((long)byteVal & 127L) << shift;
                    }
                    
                    if (fields == null) { break; }

                    value |= ((long)byteVal & 127L) << shift;
                    values.add(new ProtoVarint(value));
                    break;
                case 1:
                    count -= 9; // Tag byte plus eight data bytes
                    if (count < 0) { 
                        fields = null;
                        break;
                    }
                    
                    // Eight bytes are assembled little-endian, first byte lowest.
                    values.add(new ProtoFixed64(
                                (((long)message[offset]) & 0xFFL) | 
                                (((long)message[offset + 1]) & 0xFFL) << 8 | 
                                (((long)message[offset + 2]) & 0xFFL) << 16 | 
                                (((long)message[offset + 3]) & 0xFFL) << 24 | 
                                (((long)message[offset + 4]) & 0xFFL) << 32 | 
                                (((long)message[offset + 5]) & 0xFFL) << 40 | 
                                (((long)message[offset + 6]) & 0xFFL) << 48 | 
                                (((long)message[offset + 7]) & 0xFFL) << 56 ));
                    offset += 8;
                    break;
                case 2:
                    long length;
                    
                    count -= 2; // At final length byte when encountered
                    length = 0L;
                    shift = 0;
                    for (byteVal = message[offset++]; 
                         (byteVal & 128) != 0;
                         byteVal = message[offset++], shift += 7)
                    {
                        --count;
                        if (count < 0) {
                            fields = null;
                            break;
                        }
                        length |= ((long)byteVal & 127L) << shift;
                    }
                    
                    if (fields == null) { break; }
                    
                    length |= ((long)byteVal & 127L) << shift;
                    // A length beyond the remaining count means the field runs past the range, so
                    // the result is null.
                    if (length < 0L || length > (long)count) { 
                        fields = null;
                        break;
                    }
                    // length is at most count here, so the int casts cannot overflow.
                    count -= (int)length;
                    
                    // The constructor copies the payload, so the returned values do not share
                    // message's array.
                    values.add(new ProtoLengthDelimited(message, offset, (int)length));
                    offset += (int)length;                                                
                    break;
                case 5:
                    count -= 5; // Tag byte plus four data bytes
                    if (count < 0) { 
                        fields = null;
                        break;
                    }
                    
                    // Four bytes little-endian, so 01 00 00 00 gives 1.
                    values.add(new ProtoFixed32(
                                (((int)message[offset]) & 0xFF) | 
                                (((int)message[offset + 1]) & 0xFF) << 8 | 
                                (((int)message[offset + 2]) & 0xFF) << 16 | 
                                (((int)message[offset + 3]) & 0xFF) << 24 ));
                    offset += 4;
                    break;
                // Wire types 3, 4, 6 and 7, the group markers and unused codes, are not supported.
                default:
                    fields = null;
                    break;
            }
            
            if (fields == null) { break; }
        }
        
        return fields;
    }
}
