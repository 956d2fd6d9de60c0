/*
 * Text record, type 16, whose rdata is a sequence of strings, each preceded by a one-byte length.
 * It is built from Java strings encoded with a charset that defaults to UTF-8, or parsed from a
 * message buffer. write emits the header and TTL and the length-prefixed strings, then fills in
 * the rdlength. The text form is kept only for built records, and toString picks quoted text or
 * hex depending on whether that form exists.
 */
package dnsrecord;

import dns.DnsLabel;
import dns.ResourceRecord;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import app.util.StringUtil;

public class TXTRecord extends ResourceRecord {
    private static final Charset UTF8_CHARSET = Charset.forName("UTF-8");
    private static final String[] EMPTY_STRINGS = new String[0];
    private static final byte[][] EMPTY_BYTE_ARRAYS = new byte[0][];
    private static final byte[] EMPTY_BYTE_ARRAY = new byte[0];

    public final byte[][] texts;
    /**
     * Null for parsed records, which makes toString fall back to hex.
     */
    private String[] strings;

    public TXTRecord(DnsLabel name, int dnsClass, int ttl, String... contents) {
        this(name, dnsClass, ttl, UTF8_CHARSET, contents);
    }

    public TXTRecord(DnsLabel name, int dnsClass, int ttl, Charset charset, String... contents) {
        super(name, 16, dnsClass, ttl);

        // Null or empty contents produce no strings and empty rdata; null or empty elements become
        // zero-length strings.
        final int clen = (contents == null) ? 0 : contents.length;
        if (contents != null && clen != 0) {
            this.strings = new String[clen];
            this.texts = new byte[clen][];

            String s;
            for (int i = 0; i < clen; i++) {
                s = contents[i];
                if (s == null || s.length() == 0) {
                    this.strings[i] = "";
                    this.texts[i] = EMPTY_BYTE_ARRAY;
                } else {
                    this.strings[i] = s;
                    this.texts[i] = s.getBytes(charset);
                }
            }
        } else {
            this.texts = EMPTY_BYTE_ARRAYS;
            this.strings = EMPTY_STRINGS;
        }
    }

    public TXTRecord(DnsLabel name, int dnsClass, int ttl, byte[] data, int rdoff, int off, int rdlen) {
        super(name, 16, dnsClass, ttl);

        int end = rdoff + rdlen;

        int ilen;

        List<byte[]> dat = new ArrayList<byte[]>();
        byte[] t;
        // Each pass reads a length byte and then that many bytes, and a zero length adds an empty
        // string; for example, the bytes 3, a, b, c, 0 yield two strings of 3 and 0 bytes.
        while (off < end) {
            ilen = data[off++] & 0xff;

            if (ilen == 0) {
                dat.add(EMPTY_BYTE_ARRAY);
                continue;
            }

            // A length running past rdoff + rdlen throws instead of reading beyond the rdata.
            if (off + ilen > end) {
                throw new ArrayIndexOutOfBoundsException();
            }

            t = new byte[ilen];
            System.arraycopy(data, off, t, 0, ilen);
            dat.add(t);

            off += ilen;
        }

        this.strings = null;
        this.texts = dat.toArray(new byte[dat.size()][]);
    }

    @Override
    protected int write(byte[] buf, int offset, int pos, int length, boolean compress) {
        pos = super.writeTtl(buf, offset, pos, length, compress);
        int end = offset + length;

        byte[][] dat = texts;
        int dlen = dat.length;
        byte[] t;

        // Two bytes are reserved at rdpos and filled in after the loop; for example, strings of 3
        // and 0 bytes give an rdlength of 1+3+1+0 = 5.
        int rdpos = pos;
        pos += 2; // rdlength
        for (int i = 0; i < dlen; i++) {
            t = dat[i];
            // The length byte plus t.length data bytes must fit, so pos + t.length + 1 may not
            // exceed end.
            if (pos + t.length >= end) {
                throw new ArrayIndexOutOfBoundsException();
            }
            buf[pos++] = (byte) t.length;
            System.arraycopy(t, 0, buf, pos, t.length);
            pos += t.length;
        }

        int rdlength = pos - rdpos - 2;
        buf[rdpos] = (byte) (rdlength >> 8);
        buf[rdpos + 1] = (byte) rdlength;

        return pos;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("DNSRecordTXT [name=");
        sb.append(name);
        sb.append(", type=TXT (");
        sb.append(16);
        sb.append("), class=");
        sb.append(dnsClass);
        sb.append(", ttl=");
        sb.append(ttl);

        // Built records print each string quoted, while parsed ones print each string as hex.
        if (texts.length > 0) {
            boolean f = true;
            if (strings != null) {
                sb.append(", content=[\"");
                for (String t : strings) {
                    if (f)
                        f = false;
                    else
                        sb.append("\", \"");
                    sb.append(t);
                }
                sb.append("\"]]");
            } else {
                sb.append(", content=[[");
                for (byte[] t : texts) {
                    if (f)
                        f = false;
                    else
                        sb.append("], [");
                    sb.append(StringUtil.toHex(t));
                }
                sb.append("]]]");
            }
        } else {
            sb.append(", content=[]]");
        }

        return sb.toString();
    }
}
