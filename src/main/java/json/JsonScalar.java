/*
 * Base for JSON values that wrap one Java object; isValid reports true when that object is null,
 * which prints as null.
 */
package json;

abstract class JsonScalar extends JsonValue
{
    protected Object value;

    JsonScalar(Object value)
    {
        this.value = value;
    }

    @Override
    public boolean isValid()
    {
        return (value == null);
    }

    public Object getValue()
    {
        return this.value;
    }

    @Override
    public String toString()
    {
        return (this.value == null) ? "null" : this.value.toString();
    }
}
