/*
 * Encodes an array by passing each element to one element codec and concatenating the results;
 * sizeOf and encode return only the elements' combined length. Null elements follow nullPolicy.
 * TbsCertificateCodec wraps one of these, built with EntryCodec, inside an ExplicitTagCodec for
 * its issuer and subject lists.
 */
package asn1.primitives;

import codec.TypedCodec;

public class SequenceOfCodec extends AbstractCodec
{
  private final TypedCodec elementCodec;
  private final NullPolicy nullPolicy;

  @Override
  protected int sizeOf(final Object obj) {
    return sizeOf((Object[]) obj);
  }

  @Override
  protected int encode(final Object obj, final byte[] output, final int offset) {
    return encode((Object[]) obj, output, offset);
  }

  public SequenceOfCodec(final TypedCodec elementCodec)
  {
    super(17, true);
    this.elementCodec = elementCodec;
    // The only constructor fixes the policy at DROP, so null entries are skipped and add no bytes.
    this.nullPolicy = NullPolicy.DROP;
  }

  protected int sizeOf(final Object[] input)
  {
    int size = 0;
    switch (nullPolicy) {
      case DROP:
        // DROP: for {a, null, b} the size is computeLength(a) + computeLength(b), matching the
        // DROP branch of encode.
        for (Object element : input) {
          if (element != null)
            size += elementCodec.computeLength(element);
        }
        break;
      case AS_NULL:
        for (Object element : input) {
          if (element != null)
            size += elementCodec.computeLength(element);
          else {
            // AS_NULL: each null costs one NullCodec encoding in place of an element.
            size += NullCodec.INSTANCE.computeLength(null);
          }
        }
        break;
      case ERROR:
      default:
        // ERROR: a null element throws NullPointerException during sizing.
        for (Object element : input) {
          if (element == null) {
            throw new NullPointerException();
          }
          size += elementCodec.computeLength(element);
        }

    }

    return size;
  }

  protected int encode(final Object[] input, final byte[] output, final int offset)
  {
    // index is absolute, and each element codec returns the bytes it wrote, which advances it. An
    // empty array writes nothing and returns 0.
    int index = offset;
    switch (nullPolicy) {
      case DROP:
        for (Object element : input) {
          if (element != null) {
            index += elementCodec.encode(element, output, index);
          }
        }
        break;
      case AS_NULL:
        for (Object element : input) {
          if (element != null)
            index += elementCodec.encode(element, output, index);
          else {
            index += NullCodec.INSTANCE.encode(null, output, index);
          }
        }
        break;
      case ERROR:
      default:
        for (Object element : input) {
          if (element != null) {
            index += elementCodec.encode(element, output, index);
          }
        }
    }
    return index - offset;
  }
}
