/*
 * Pairs an object identifier with its string value as public final fields, which the codecs read
 * directly.
 */
package extension;

import types.ObjectIdentifier;

/**
 * One attribute of a distinguished name, e.g. CN=name.
 */
public class Extension
{
    public final ObjectIdentifier type;
    public final String value;

    public Extension(ObjectIdentifier type, String value)
    {
        this.type = type;
        this.value = value;
    }
}
