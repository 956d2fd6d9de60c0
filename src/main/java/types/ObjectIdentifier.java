package types;

import java.util.Arrays;

/**
 * An ASN.1 object identifier, e.g. 1.2.840.113549.1.1.11.
 */
public class ObjectIdentifier
{
    public final int[] components;

    public ObjectIdentifier(int... components)
    {
        if (components.length < 2)
            throw new IllegalArgumentException();
        this.components = components;
    }

    @Override
    public boolean equals(Object o)
    {
        return o instanceof ObjectIdentifier && Arrays.equals(components, ((ObjectIdentifier) o).components);
    }

    @Override
    public int hashCode()
    {
        return Arrays.hashCode(components);
    }
}
