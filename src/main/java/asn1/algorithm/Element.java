package asn1.algorithm;

import encoding.Codec;
import types.ObjectIdentifier;

/***
 * Represents an abstract class of elements.
 */
public abstract class Element
{
    /***
     * Empty OCTET STRING encoder.
     */
    protected static final Codec<Element, byte[]> emptyOctetStringEncoder = new EmptyOctetStringEncoder();
    /***
     * NULL parameters encoder.
     */
    protected static final Codec<Element, byte[]> nullParametersEncoder = new NullParametersEncoder();
    /***
     * Empty encoder.
     */
    protected static final Codec<Element, byte[]> emptyEncoder = new EmptyEncoder();
    /***
     * General encoder.
     */
    public static final codec.Codec compositeEncoder = new CompositeEncoder();
    /***
     * Data type.
     */
    public final ObjectIdentifier type;
    /***
     * Element name.
     */
    public final String name;
    /***
     * Element label.
     */
    public final String label;

    /***
     * Element constructor.
     * @param type Object type.
     * @param name Name.
     * @param label Label.
     */
    protected Element(ObjectIdentifier type, String name, String label)
    {
        // The type is always written first by the composite encoder, ahead of the subclass
        // encoder's bytes.
        this.type = type;
        this.name = name;
        this.label = label;
    }

    @Override
    public String toString()
    {
        // Returns only the name; the type and label are left out.
        return name;
    }

    /***
     * Defines an abstract method to get an encoder.
     * @return The encoder object.
     */
    protected abstract Codec<Element, byte[]> getEncoder();
}
