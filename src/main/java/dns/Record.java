/*
 * Holds the owner name, type and class shared by questions and resource records. write serializes
 * them into buf within the window from offset to offset + length, starting at pos, and returns the
 * position after the last byte written, so subclasses can chain further fields.
 */
package dns;

/*
 * Base class for resource records
 */
public class Record {
    public final DnsLabel name;
    public final int type;
    public final int dnsClass;

    Record(DnsLabel dn, int typ, int cls) {
        this.name = dn;
        this.type = typ;
        this.dnsClass = cls;
    }

    protected int write(byte[] buf, int offset, int pos, int length, boolean compress) {
        // A null name is written as a single zero byte. For example, type 28 and class 1 at pos 10
        // fill bytes 10 to 14 with 0, 0, 28, 0, 1 and return 15; only the low 16 bits of type and
        // class are kept.
        if (name == null) {
            if (pos + 5 > offset + length) {
                throw new ArrayIndexOutOfBoundsException();
            }

            buf[pos++] = 0; // name

            buf[pos++] = (byte) (type >> 8);
            buf[pos++] = (byte) type;
            buf[pos++] = (byte) (dnsClass >> 8);
            buf[pos++] = (byte) dnsClass;
        } else {
            pos = name.writeTo(buf, offset, pos, length, compress);

            if (pos + 4 > offset + length) {
                throw new ArrayIndexOutOfBoundsException();
            }
            buf[pos++] = (byte) (type >> 8);
            buf[pos++] = (byte) type;
            buf[pos++] = (byte) (dnsClass >> 8);
            buf[pos++] = (byte) dnsClass;
        }
        return pos;
    }

    /**
     * Passes on to the name's resetOffset; record types holding further labels extend this.
     */
    protected void release() {
        if (name != null) {
            name.resetOffset();
        }
    }
}
