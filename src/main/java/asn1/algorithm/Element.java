package asn1.algorithm;

import encoding.Codec;
import types.ObjectIdentifier;

/***
 * Representa una clase abstracta de elementos.
 */
public abstract class Element
{
    /***
     * Codificador cuatro.
     */
    protected static final Codec<Element, byte[]> emptyOctetStringEncoder = new EmptyOctetStringEncoder();
    /***
     * Codificador cinco.
     */
    protected static final Codec<Element, byte[]> nullParametersEncoder = new NullParametersEncoder();
    /***
     * Codificador vacio.
     */
    protected static final Codec<Element, byte[]> emptyEncoder = new EmptyEncoder();
    /***
     * Codificador general.
     */
    public static final codec.Codec compositeEncoder = new CompositeEncoder();
    /***
     * Tipo de dato.
     */
    public final ObjectIdentifier type;
    /***
     * Nombre de elemento.
     */
    public final String name;
    /***
     * Etiqueta del elemento.
     */
    public final String label;

    /***
     * Constructor del elemento.
     * @param type Tipo de objeto.
     * @param name Nombre.
     * @param label Etiqueta.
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
     * Define un método abstracto para obtener un codificador.
     * @return El objeto codificador.
     */
    protected abstract Codec<Element, byte[]> getEncoder();
}
