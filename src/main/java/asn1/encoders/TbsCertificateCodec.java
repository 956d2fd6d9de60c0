/*
 * Lays out the body of a signed Session field by field and decides at run time which optional
 * parts appear; KeyPairCodec writes it first. Codecs built once in the static block do the
 * per-field work, and several of them take the whole Session and pick out their own fields. sizeOf
 * and encode test the same conditions in the same order, so the size reported for a Session equals
 * the bytes encode writes for it. A field added to one method must be added to the other at the
 * same place.
 */
package asn1.encoders;

import asn1.primitives.BitStringCodec;
import asn1.primitives.ExplicitTagCodec;
import asn1.primitives.IntegerCodec;
import asn1.primitives.PrimitiveCodecBase;
import asn1.primitives.SequenceOfCodec;
import asn1.primitives.TagCodec;
import codec.Codec;
import codec.TypedCodec;
import session.Session;
import session.Version;
import asn1.algorithm.Element;
import entry.EntryCodec;
import extension.ExtensionListCodec;
import types.TagClass;

public class TbsCertificateCodec extends PrimitiveCodecBase
{
  public static Codec INSTANCE = new TbsCertificateCodec();
  private static final TypedCodec versionCodec;
  private static final TypedCodec listCodec;
  private static final TypedCodec validityCodec;
  private static final TypedCodec publicKeyInfoCodec;
  private static final TypedCodec issuerUniqueIdCodec;
  private static final TypedCodec subjectUniqueIdCodec;
  private static final TypedCodec extensionsCodec;

  static
  {
    // Context-specific tag 0, with the explicit flag off. The version goes inside it as a boxed
    // Integer holding Version's ordinal.
    versionCodec = new TagCodec(TagClass.CONTEXT_SPECIFIC, 0, false);
    // One instance serves both issuer and subject, so both lists are written with EntryCodec
    // under the same tagging.
    listCodec = new ExplicitTagCodec( new SequenceOfCodec( EntryCodec.INSTANCE ) );
    validityCodec = new ExtensionFieldsCodec();
    publicKeyInfoCodec = new NamedFieldCodec();
    // Issuer and subject unique ids use context-specific tags 1 and 2 with the explicit flag set,
    // so the two differ in the output even when only one is present.
    issuerUniqueIdCodec = new BitStringCodec(TagClass.CONTEXT_SPECIFIC, 1, true);
    subjectUniqueIdCodec = new BitStringCodec(TagClass.CONTEXT_SPECIFIC, 2, true);
    // Extensions sit under context-specific tag 3 with the explicit flag off, wrapping
    // ExtensionListCodec.
    extensionsCodec = new ExplicitTagCodec(TagClass.CONTEXT_SPECIFIC, 3, false, ExtensionListCodec.INSTANCE);
  }

  @Override
  protected int sizeOf(final Object obj) {
    return sizeOf((Session) obj);
  }

  @Override
  protected int encode(final Object obj, final byte[] output, final int offset) {
    return encode((Session) obj, output, offset);
  }

  private TbsCertificateCodec()
  {
    /* EMPTY */
  }

  protected int sizeOf(final Session signedEntity)
  {
    int size = 0;
    // A V1 Session gets no version field at all; every other version writes its ordinal.
    if ( signedEntity.version != Version.V1 ) {
      size += versionCodec.computeLength(Integer.valueOf(signedEntity.version.ordinal()));
    }
    size = size + IntegerCodec.STRIPPED_INSTANCE.computeLength(signedEntity.serial);
    size = size + Element.compositeEncoder.computeLength(signedEntity.signatureAlgorithm);
    size = size + listCodec.computeLength(signedEntity.issuer);
    size = size + validityCodec.computeLength(signedEntity);
    size = size + listCodec.computeLength(signedEntity.subject);
    size = size + publicKeyInfoCodec.computeLength(signedEntity);
    // Optional unique ids count only when non-null, matching the same tests in encode.
    if ( signedEntity.issuerUniqueId != null )
    {
      size = size + issuerUniqueIdCodec.computeLength(signedEntity.issuerUniqueId);
    }
    if ( signedEntity.subjectUniqueId != null )
    {
      size = size + subjectUniqueIdCodec.computeLength(signedEntity.subjectUniqueId);
    }
    // An empty extension list writes no tag 3 block at all, not an empty one.
    if ( !signedEntity.extensions.isEmpty() )
    {
      size = size + extensionsCodec.computeLength(signedEntity.extensions);
    }

    return size;
  }

  protected int encode(final Session signedEntity, final byte[] output, final int offset)
  {
    // index is absolute; each codec returns the bytes it wrote, and the result subtracts offset.
    int index = offset;

    // Same skip rule as sizeOf. The int ordinal is autoboxed here, where sizeOf boxes it with
    // Integer.valueOf.
    if ( signedEntity.version != Version.V1 )
      index = index + versionCodec.encode(signedEntity.version.ordinal(), output, index);
    // Fields follow this fixed order: version, serial, signature algorithm, issuer, validity,
    // subject, public key info, unique ids, extensions.
    index = index + IntegerCodec.STRIPPED_INSTANCE.encode(signedEntity.serial, output, index);
    index = index + Element.compositeEncoder.encode(signedEntity.signatureAlgorithm, output, index);
    index = index + listCodec.encode(signedEntity.issuer, output, index);
    index = index + validityCodec.encode(signedEntity, output, index);
    index = index + listCodec.encode(signedEntity.subject, output, index);
    index = index + publicKeyInfoCodec.encode(signedEntity, output, index);
    if ( signedEntity.issuerUniqueId != null )
    {
      index = index + issuerUniqueIdCodec.encode(signedEntity.issuerUniqueId, output, index);
    }
    if ( signedEntity.subjectUniqueId != null )
    {
      index = index + subjectUniqueIdCodec.encode(signedEntity.subjectUniqueId, output, index);
    }
    // extensions must be non-null because isEmpty is called on it; an empty list adds nothing, as
    // in sizeOf.
    if ( !signedEntity.extensions.isEmpty() )
    {
      index = index + extensionsCodec.encode(signedEntity.extensions, output, index);
    }

    return index - offset;
  }
}
