/*
 * Static text helpers: UTF-8 conversion with a hand-written fallback, %XX decoding, hex dumps,
 * padding and truncation, and number formatting for decimals, byte sizes and digit grouping. Apart
 * from padLeft building on repeat and truncate calling itself for null, the methods share only
 * constant tables: HEX_DIGITS feeds both toHex and the HEX_INDEX lookup, and SIZE_PREFIXES names
 * the units chosen by formatByteSize.
 */
package app.util;

import java.util.Arrays;

public class StringUtil {
    /**
     * Uppercase digits indexed by nibble value 0–15; toHex reads them and buildHexIndex inverts
     * them.
     */
    public static final char[] HEX_DIGITS = {
            '0', '1', '2', '3',
            '4', '5', '6', '7',
            '8', '9', 'A', 'B',
            'C', 'D', 'E', 'F'
    };

    /**
     * Built from HEX_DIGITS during class initialization, which runs static initializers in textual
     * order, so this field must stay below HEX_DIGITS or the builder would loop over a null array.
     */
    public static final int[] HEX_INDEX = buildHexIndex();

    private static final char[] PREFIX_CHARS = "kMGTPE".toCharArray();
    private static final String[] ORDINAL_SUFFIXES = { "th", "st", "nd", "rd" };
    /**
     * Unit letters for formatByteSize, indexed by how many extra 1024-fold steps were taken: index
     * 0 is 'k', so 1536 bytes print as 1.50k.
     */
    private static final char[] SIZE_PREFIXES = { 'k', 'M', 'G', 'T', 'P', 'E' };

    /**
     * Returns null for null input; otherwise encodes as UTF-8 through the platform charset,
     * falling back to a hand-written encoder if that call throws.
     */
    public static byte[] toUtf8Bytes(final String str) {
        final byte[] rval;
        if (str == null) {
            rval = null;
        }
        else {
            try {
                rval = str.getBytes("UTF-8");
            }
            catch (final Throwable t) {
                // The fallback works per char: below 0x80 one byte, below 0x800 two bytes,
                // anything else three, so each half of a surrogate pair gets its own three-byte
                // sequence. This first loop only sizes the array exactly.
                final char[] chars = str.toCharArray();
                int nbytes = 0;
                for (final char ch : chars) {
                    if (ch < 0x0080) {
                        ++nbytes;
                    }
                    else {
                        nbytes += ch < 0x0800 ? 2 : 3;
                    }
                }
                final byte[] b = new byte[nbytes];
                int boffset = 0;
                for (final char ch : chars) {
                    if (ch < 0x0080) {
                        b[boffset++] = (byte) ch;
                    }
                    else {
                        if (ch < 0x0800) {
                            // Example: 'é' (0xE9) gives lead 0xC0 | 3 = 0xC3, then the shared
                            // continuation line below adds 0x80 | 0x29 = 0xA9.
                            b[boffset++] = (byte) (0xc0 | (ch >> 6) & 0x1f);
                        }
                        else {
                            // Three-byte form: the top four bits go in the 0xE0 lead, the middle
                            // six in a continuation byte, and the low six are written by the line
                            // after this branch.
                            b[boffset++] = (byte) (0xe0 | (ch >> 12) & 0xf);
                            b[boffset++] = (byte) (0x80 | (ch >> 6) & 0x3f);
                        }
                        b[boffset++] = (byte) (0x80 | ch & 0x3f);
                    }
                }
                return b;
            }
        }
        return rval;
    }

    /**
     * Decodes blen bytes starting at bstart as UTF-8; null input yields null. If the library call
     * throws, a hand decoder takes over.
     */
    public static String fromUtf8Bytes(final byte[] b, final int bstart, final int blen) {
        String rval;
        if (b == null) {
            rval = null;
        }
        else {
            try {
                rval = new String(b, bstart, blen, "UTF-8");
            }
            catch (final Throwable t) {
                int myclen = 0;
                for (int end = blen + bstart, off = bstart; off < end; ) {
                    // Counts bytes whose top two bits are not 10, that is ASCII and lead bytes,
                    // since the decode loop writes one char for each such byte it reaches.
                    if ((b[off++] & 0xc0) != 0x80) {
                        ++myclen;
                    }
                }
                final char[] myc = new char[myclen];
                int coff = 0;
                for (int off = bstart, end = blen + bstart; off < end; ) {
                    final byte lead = b[off];
                    if ((lead & 0x80) == 0x00) {
                        myc[coff++] = (char) b[off++];
                    }
                    else if ((lead & 0xe0) == 0xc0) {
                        // Two-byte lead: its five payload bits are shifted up and OR'ed with the
                        // next byte's six bits if that byte is still in range; a sequence cut off
                        // by the range end keeps only the lead's bits.
                        int c = (b[off++] & 0x1f) << 6;
                        if (off < end) {
                            c |= b[off++] & 0x3f;
                        }
                        myc[coff++] = (char) c;
                    }
                    else if ((lead & 0xf0) == 0xe0) {
                        // Three-byte lead: its payload bits go to position 12 and up, then up to
                        // two continuation bytes add six bits each, again only while in range.
                        int c = (b[off++] & 0x1f) << 12;
                        if (off < end) {
                            c |= (b[off++] & 0x3f) << 6;
                            if (off < end) {
                                c |= b[off++] & 0x3f;
                            }
                        }
                        myc[coff++] = (char) c;
                    }
                    else if ((lead & 0xc0) != 0x80) {
                        // Any other lead, from 0xF0 up, becomes one char carrying the raw byte
                        // value.
                        myc[coff++] = (char) (b[off++] & 0x00ff);
                    }
                    else {
                        // A continuation byte reached on its own emits nothing.
                        ++off;
                    }
                    // the end moves on after every byte that is not a continuation byte
                    if ((lead & 0xc0) != 0x80) {
                        ++end;
                    }
                }
                return new String(myc);
            }
        }
        return rval;
    }

    /**
     * Turns each %XX with two hex digits into one char with that code, 0–255; consecutive escapes
     * are not combined into multi-byte characters, '+' stays as is, and a '%' without two hex
     * digits after it is kept literally. Null and strings shorter than three chars come back
     * unchanged.
     */
    public static String urlDecode(final String str) {
        final String rval;
        if (str != null && str.length() >= 3) {
            // Only positions below length - 2 can start an escape, so charAt(x + 1) after a '%'
            // stays in bounds; a '%' in the last two positions is always copied as is.
            final int tm = str.length() - 2;
            // count the characters that the first tm positions decode to
            int x = 0;
            int len = 0;
            while (x < tm) {
                if (str.charAt(x++) == '%') {
                    final char hi = str.charAt(x);
                    if (hi >= '0' && hi <= '9' || hi >= 'A' && hi <= 'F' || hi >= 'a' && hi <= 'f') {
                        final char lo = str.charAt(x + 1);
                        if (lo >= '0' && lo <= '9' || lo >= 'A' && lo <= 'F' || lo >= 'a' && lo <= 'f') {
                            x += 2;
                        }
                    }
                }
                ++len;
            }
            // Decoded length of the scanned prefix plus the untouched tail. For "a%41" the scan
            // ends at x = 4 with len = 2, so the array holds 2 + 4 - 4 = 2 chars and the result is
            // "aA".
            final char[] ch = new char[len + str.length() - x];
            x = 0;
            int y = 0;
            // This pass must apply exactly the same hex tests as the first, or its writes no
            // longer match the array sized above.
            while (x < tm) {
                final char c = str.charAt(x++);
                // For '%4a' the formula below gives hi 4 and lo 8 + 1 + 1 = 10, so the char is 4 *
                // 16 + 10 = 74, 'J'.
                if (c == '%') {
                    final char hi = str.charAt(x);
                    if (hi >= '0' && hi <= '9' || hi >= 'A' && hi <= 'F' || hi >= 'a' && hi <= 'f') {
                        final char lo = str.charAt(x + 1);
                        if (lo >= '0' && lo <= '9' || lo >= 'A' && lo <= 'F' || lo >= 'a' && lo <= 'f') {
                            // letters have bit 6 set, which adds the 9 that turns 'A'/'a' into 10
                            ch[y++] = (char) ((((hi >> 6 << 3) + ((hi & 15) + (hi >> 6))) << 4)
                                    + ((lo >> 6 << 3) + ((lo & 15) + (lo >> 6))));
                            x += 2;
                            continue;
                        }
                    }
                }
                ch[y++] = c;
            }
            // Copies verbatim whatever follows the scanned region: the last two chars, or less
            // when a final escape consumed them.
            while (x < str.length()) {
                ch[y++] = str.charAt(x++);
            }
            // Checks that both passes agreed on every escape.
            assert y == ch.length;
            rval = new String(ch);
        }
        else {
            rval = str;
        }
        return rval;
    }

    /**
     * Returns "" for zero or negative counts, so callers can pass a raw difference.
     */
    public static String repeat(final char x, final int repeats) {
        final String rval;
        if (repeats <= 0) {
            rval = "";
        }
        else {
            final char[] cs = new char[repeats];
            Arrays.fill(cs, x);
            rval = new String(cs);
        }
        return rval;
    }

    /**
     * Left-pads with fill up to padTo chars; strings already that long come back unchanged, never
     * cut. dat must not be null.
     */
    public static String padLeft(final String dat, final char fill, final int padTo) {
        return dat.length() < padTo ? new StringBuilder().append(repeat(fill, padTo - dat.length())).append(dat).toString() : dat;
    }


    public static String formatDouble(final double val, final int decimalPlaces) {
        return formatDouble(val, decimalPlaces, false);
    }

    /**
     * Rounds to decimalPlaces and prints digit by digit; fill puts '+' before non-negative values.
     * Negatives recurse on the magnitude with fill off, so they never get '+'.
     */
    public static String formatDouble(final double val, final int decimalPlaces, final boolean fill) {
        final String rval;
        // !(val < 0) holds for -0.0, which therefore prints without a minus sign.
        if (!(val < 0)) {
            final StringBuilder sb = new StringBuilder();
            if (fill) {
                sb.append('+');
            }
            if (decimalPlaces > 0) {
                // Rounds to decimalPlaces digits, then appends an extra digit 2 so each floor
                // below stays inside the intended digit when the division lands just under it.
                // Example: 1.25 with one place gives round(12.5) = 13, then 132, then 1.32,
                // printed as "1.3".
                double dlrs = Math.round(val * Math.pow(10, decimalPlaces)) * 10 + 2;
                dlrs /= Math.pow(10, (1 + decimalPlaces));
                sb.append((int) Math.floor(dlrs));
                sb.append(".");
                // Each step strips the integer part and moves the next decimal into the units; the
                // guard digit is never printed because the loop stops after decimalPlaces digits.
                for (int i = 1; i <= decimalPlaces; ++i) {
                    dlrs -= Math.floor(dlrs);
                    dlrs *= 10;
                    sb.append((char) (Math.floor(dlrs) + '0'));
                }
                rval = sb.toString();
            }
            else {
                // Zero or negative decimalPlaces both round to a whole number: 2.5 gives "3".
                rval = sb.append((int) Math.round(val)).toString();
            }
        }
        else {
            rval = '-' + formatDouble(-val, decimalPlaces, false);
        }
        return rval;
    }

    /**
     * Cuts to at most len chars, spending the last three on "..." when len is 4 or more:
     * truncate("abcdefgh", 6) gives "abc...". Below 4 the cut is bare. Null is handled as the text
     * "null"; len must not be negative when the string is longer than it.
     */
    public static String truncate(final String data, final int len) {
        final String rval;
        if (data == null) {
            rval = truncate("null", len);
        }
        else if (data.length() <= len) {
            rval = data;
        }
        else {
            if (len < 4) {
                rval = data.substring(0, len);
            }
            else {
                rval = new StringBuilder().append(data.substring(0, len - 3)).append("...").toString();
            }
        }
        return rval;
    }

    /**
     * Uppercase hex with one space between bytes: {0x0A, 0xFF} gives "0A FF". Null gives null and
     * an empty array gives "".
     */
    public static String toHex(final byte[] data) {
        final String rval;
        if (data == null) {
            rval = null;
        }
        else if (data.length == 0) {
            rval = "";
        }
        else {
            int i = 0;
            int idx = 0;
            // Three chars per byte; the trailing space after the last byte is dropped when the
            // String is built.
            final char[] hex = new char[data.length * 3];
            while (idx < data.length) {
                // Masking with 240 before the shift drops the sign bits a negative byte gets when
                // promoted to int.
                hex[i++] = HEX_DIGITS[(data[idx] & 240) >> 4];
                hex[i++] = HEX_DIGITS[data[idx] & 15];
                hex[i++] = ' ';
                ++idx;
            }
            rval = new String(hex, 0, hex.length - 1);
        }
        return rval;
    }


    /**
     * Number followed directly by the word, with no space between: 1 picks singular, every other
     * value, 0 and negatives included, picks plural.
     */
    public static String pluralize(final int dat, final String singular, final String plural) {
        return new StringBuilder().append(dat).append(dat != 1 ? plural : singular).toString();
    }

    /**
     * Maps '0'–'9', 'A'–'F' and 'a'–'f' to 0–15 in an array sized 'f' + 1; any other char below
     * that maps to 0 like '0', and chars above 'f' fall outside the array.
     */
    private static int[] buildHexIndex() {
        final int[] rval = new int['f' + 1];
        int vx = 0;
        for (final char ch : HEX_DIGITS) {
            rval[Character.toUpperCase(ch)] = vx;
            rval[Character.toLowerCase(ch)] = vx;
            ++vx;
        }
        return rval;
    }

    /**
     * Below 1024 the plain number is printed, negatives included. Otherwise the value is divided
     * by 1024 until it is under 1048576, then printed with three significant digits and a unit
     * letter.
     */
    public static String formatByteSize(long size) {
        String rval;
        // if less than 1 kb, then just format without prefix
        if (size < 1024) {
            rval = "" + size;
        } else {
            int shiftCount = 0;
            // Stops once size is in 1024..1048575, so shiftCount picks the unit: zero steps means
            // kilo. Long.MAX_VALUE needs five steps, reaching the last entry 'E'.
            while (size >= 1048576) {
                size >>>= 10;
                ++shiftCount;
            }
            // Thousandths of the unit; 1000 * size cannot overflow because size is below 1048576.
            // Example: 2000000 bytes shifts once to 1953, and 1953000 >>> 10 = 1907.
            long v = (1000 * size) >>> 10;
            // From 100 units up the rounded whole number is shown, from 10 one decimal, below that
            // two; adding half of the last shown digit before dividing rounds it. 1907 + 5 = 1912
            // prints "1.91M".
            if (v >= 100000) {
                rval = new StringBuilder().append((v + 500) / 1000).append(SIZE_PREFIXES[shiftCount]).toString();
            } else if (v >= 10000) {
                v += 50;
                rval = new StringBuilder().append(v / 1000).append(".").append(v / 100 % 10).append(SIZE_PREFIXES[shiftCount]).toString();
            } else {
                v += 5;
                rval = new StringBuilder().append(v / 1000).append(".").append(v / 100 % 10).append(v / 10 % 10).append(SIZE_PREFIXES[shiftCount]).toString();
            }
        }
        return rval;
    }


    /**
     * Same scheme as the long version; 1000 * size stays below 2^31 here too, and
     * Integer.MAX_VALUE reaches at most 'G' after two steps.
     */
    public static String formatByteSize(int size) {
        String rval;
        // if less than 1 kb, then just format without prefix
        if (size < 1024) {
            rval = "" + size;
        } else {
            int shiftCount = 0;
            while (size >= 1048576) {
                size >>>= 10;
                ++shiftCount;
            }
            int v = (1000 * size) >>> 10;
            // v can reach 1023999 since size may be up to 1048575; this branch prints the same way
            // as the next one.
            if (v >= 1000000) {
                v += 500;
                rval = new StringBuilder().append(v / 1000).append(SIZE_PREFIXES[shiftCount]).toString();
            } else if (v >= 100000) {
                v += 500;
                rval = new StringBuilder().append(v / 1000).append(SIZE_PREFIXES[shiftCount]).toString();
            } else if (v >= 10000) {
                v += 50;
                rval = new StringBuilder().append(v / 1000).append(".").append(v / 100 % 10).append(SIZE_PREFIXES[shiftCount]).toString();
            } else {
                v += 5;
                rval = new StringBuilder().append(v / 1000).append(".").append(v / 100 % 10).append(v / 10 % 10).append(SIZE_PREFIXES[shiftCount]).toString();
            }
        }
        return rval;
    }

    /**
     * Groups digits in threes with sp, picking a literal char array by digit count, 4 to 10
     * digits: 1234567 with ',' gives "1,234,567". Values with fewer than four digits print
     * plainly.
     */
    public static String formatWithSeparator(final int val, final char sp) {
        final String rval;
        if (val >= 0) {
            if (val < 1000) {
                rval = "" + val;
            }
            else {
                // Each element extracts one digit as val / 10^k % 10; the nested tests choose the
                // array for 10, 9, 8, 7, 6, 5 or 4 digits, so no leading zeros appear.
                final char[] cs = val >= 1000000000 ? new char[] {
                        (char) ('0' + (val / 1000000000 % 10)),
                        sp,
                        (char) ('0' + (val / 100000000 % 10)),
                        (char) ('0' + (val / 10000000 % 10)),
                        (char) ('0' + (val / 1000000 % 10)),
                        sp,
                        (char) ('0' + (val / 100000 % 10)),
                        (char) ('0' + (val / 10000 % 10)),
                        (char) ('0' + (val / 1000 % 10)),
                        sp,
                        (char) ('0' + (val / 100 % 10)),
                        (char) ('0' + (val / 10 % 10)),
                        (char) ('0' + (val % 10))
                }
                : (val >= 1000000 ? (val >= 100000000 ? new char[] {
                        (char) ('0' + (val / 100000000 % 10)),
                        (char) ('0' + (val / 10000000 % 10)),
                        (char) ('0' + (val / 1000000 % 10)),
                        sp,
                        (char) ('0' + (val / 100000 % 10)),
                        (char) ('0' + (val / 10000 % 10)),
                        (char) ('0' + (val / 1000 % 10)),
                        sp,
                        (char) ('0' + (val / 100 % 10)),
                        (char) ('0' + (val / 10 % 10)),
                        (char) ('0' + (val % 10))
                } : (val >= 10000000 ? new char[] {
                        (char) ('0' + (val / 10000000 % 10)),
                        (char) ('0' + (val / 1000000 % 10)),
                        sp,
                        (char) ('0' + (val / 100000 % 10)),
                        (char) ('0' + (val / 10000 % 10)),
                        (char) ('0' + (val / 1000 % 10)),
                        sp,
                        (char) ('0' + (val / 100 % 10)),
                        (char) ('0' + (val / 10 % 10)),
                        (char) ('0' + (val % 10))
                } : new char[] {
                        (char) ('0' + (val / 1000000 % 10)),
                        sp,
                        (char) ('0' + (val / 100000 % 10)),
                        (char) ('0' + (val / 10000 % 10)),
                        (char) ('0' + (val / 1000 % 10)),
                        sp,
                        (char) ('0' + (val / 100 % 10)),
                        (char) ('0' + (val / 10 % 10)),
                        (char) ('0' + (val % 10))
                })) : (val >= 100000 ? new char[] {
                        (char) ('0' + (val / 100000 % 10)),
                        (char) ('0' + (val / 10000 % 10)),
                        (char) ('0' + (val / 1000 % 10)),
                        sp,
                        (char) ('0' + (val / 100 % 10)),
                        (char) ('0' + (val / 10 % 10)),
                        (char) ('0' + (val % 10))
                } : (val >= 10000 ? new char[] {
                        (char) ('0' + (val / 10000 % 10)),
                        (char) ('0' + (val / 1000 % 10)),
                        sp,
                        (char) ('0' + (val / 100 % 10)),
                        (char) ('0' + (val / 10 % 10)),
                        (char) ('0' + (val % 10))
                } : new char[] {
                        (char) ('0' + (val / 1000 % 10)),
                        sp,
                        (char) ('0' + (val / 100 % 10)),
                        (char) ('0' + (val / 10 % 10)),
                        (char) ('0' + (val % 10))
                })));
                rval = new String(cs);
            }
        }
        else if (-val < 1000) {
            rval = "-" + (-val);
        }
        else {
            // Negatives format the magnitude the same way, with '-' as the first array element.
            int magnitude = -val;
            final char[] cs = magnitude >= 1000000000 ? new char[] {
                    '-',
                    (char) ('0' + (magnitude / 1000000000 % 10)),
                    sp,
                    (char) ('0' + (magnitude / 100000000 % 10)),
                    (char) ('0' + (magnitude / 10000000 % 10)),
                    (char) ('0' + (magnitude / 1000000 % 10)),
                    sp,
                    (char) ('0' + (magnitude / 100000 % 10)),
                    (char) ('0' + (magnitude / 10000 % 10)),
                    (char) ('0' + (magnitude / 1000 % 10)),
                    sp,
                    (char) ('0' + (magnitude / 100 % 10)),
                    (char) ('0' + (magnitude / 10 % 10)),
                    (char) ('0' + (magnitude % 10))
            }
            : (magnitude >= 1000000 ? (magnitude >= 100000000 ? new char[] {
                    '-',
                    (char) ('0' + (magnitude / 100000000 % 10)),
                    (char) ('0' + (magnitude / 10000000 % 10)),
                    (char) ('0' + (magnitude / 1000000 % 10)),
                    sp,
                    (char) ('0' + (magnitude / 100000 % 10)),
                    (char) ('0' + (magnitude / 10000 % 10)),
                    (char) ('0' + (magnitude / 1000 % 10)),
                    sp,
                    (char) ('0' + (magnitude / 100 % 10)),
                    (char) ('0' + (magnitude / 10 % 10)),
                    (char) ('0' + (magnitude % 10))
            } : (magnitude >= 10000000 ? new char[] {
                    '-',
                    (char) ('0' + (magnitude / 10000000 % 10)),
                    (char) ('0' + (magnitude / 1000000 % 10)),
                    sp,
                    (char) ('0' + (magnitude / 100000 % 10)),
                    (char) ('0' + (magnitude / 10000 % 10)),
                    (char) ('0' + (magnitude / 1000 % 10)),
                    sp,
                    (char) ('0' + (magnitude / 100 % 10)),
                    (char) ('0' + (magnitude / 10 % 10)),
                    (char) ('0' + (magnitude % 10))
            } : new char[] {
                    '-',
                    (char) ('0' + (magnitude / 1000000 % 10)),
                    sp,
                    (char) ('0' + (magnitude / 100000 % 10)),
                    (char) ('0' + (magnitude / 10000 % 10)),
                    (char) ('0' + (magnitude / 1000 % 10)),
                    sp,
                    (char) ('0' + (magnitude / 100 % 10)),
                    (char) ('0' + (magnitude / 10 % 10)),
                    (char) ('0' + (magnitude % 10))
            })) : (magnitude >= 100000 ? new char[] {
                    '-',
                    (char) ('0' + (magnitude / 100000 % 10)),
                    (char) ('0' + (magnitude / 10000 % 10)),
                    (char) ('0' + (magnitude / 1000 % 10)),
                    sp,
                    (char) ('0' + (magnitude / 100 % 10)),
                    (char) ('0' + (magnitude / 10 % 10)),
                    (char) ('0' + (magnitude % 10))
            } : (magnitude >= 10000 ? new char[] {
                    '-',
                    (char) ('0' + (magnitude / 10000 % 10)),
                    (char) ('0' + (magnitude / 1000 % 10)),
                    sp,
                    (char) ('0' + (magnitude / 100 % 10)),
                    (char) ('0' + (magnitude / 10 % 10)),
                    (char) ('0' + (magnitude % 10))
            } : new char[] {
                    '-',
                    (char) ('0' + (magnitude / 1000 % 10)),
                    sp,
                    (char) ('0' + (magnitude / 100 % 10)),
                    (char) ('0' + (magnitude / 10 % 10)),
                    (char) ('0' + (magnitude % 10))
            })));
            rval = new String(cs);
        }
        return rval;
    }

}
