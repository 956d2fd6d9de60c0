/*
 * Parses JSON text into values and converts between value types. parse wraps the input in a
 * JsonReader, delegates to parseValue and rejects anything left over, while parseValue peeks one
 * character to pick a type-specific parser. The as* methods share one pattern: when isValid
 * reports false, they return this or a converted value chosen by runtime type. When it reports
 * true, they return a new instance of the target type wrapping null.
 */
package json;

import providers.Checkable;

public abstract class JsonValue implements Checkable
{
    public static JsonValue parse(String input) throws JsonParseException
    {
        JsonReader reader = new JsonReader(input);

        // Empty or all-whitespace input yields null instead of an exception, for example "   ".
        if (reader.nextChar(true) == null)
            return null; // no input (blank string)

        // Returns the first character to the reader so parseValue sees it again.
        reader.pushBack();
        JsonValue result = parseValue(reader);

        // Any non-whitespace character left after the value raises JsonParseException.
        if (reader.nextChar(true) != null)
            throw new JsonParseException("JSONObject", reader);

        return result;
    }

    static JsonValue parseValue(JsonReader reader) throws JsonParseException
    {
        Character ch = reader.nextChar(true);

        if (ch == null)
            throw new JsonParseException("JSONObject", reader);

        // Pushed back so the chosen parser reads the whole token including this character, such as
        // the opening quote that JsonString.parse requires.
        reader.pushBack();

        switch (ch)
        {
            // Dispatch looks only at the first character, and upper-case starts are accepted here
            // for literals; checking the rest is left to each parser.
            case 'n':
            case 'N':
                return JsonNull.parseNull(reader);

            case 'T':
            case 't':
            case 'F':
            case 'f':
                return JsonBoolean.parseBoolean(reader);

            case '{':
                return JsonObject.parseObject(reader);

            case '[':
                return JsonArray.parseArray(reader);

            case '"':
                return JsonString.parse(reader);

            // A value starting with '+' or '.' falls to the default case and is rejected.
            case '-':
            case '0':
            case '1':
            case '2':
            case '3':
            case '4':
            case '5':
            case '6':
            case '7':
            case '8':
            case '9':
                return JsonNumber.parseNumber(reader);

            default:
                throw new JsonParseException("JSONObject", reader);
        }
    }

    /**
     * Returns false for every value type that does not override it.
     */
    public boolean isTrue()
    {
        return false;
    }

    public JsonNumber asNumber() throws JsonException
    {
        // A non-null JsonNumber is returned as is, while strings and booleans are converted and
        // may throw JsonException.
        if (!isValid())
        {
            if (this instanceof JsonNumber)
            {
                return (JsonNumber) this;
            } else if (this instanceof JsonString)
            {
                return ((JsonString) this).toNumber();
            } else if (this instanceof JsonBoolean)
            {
                return ((JsonBoolean) this).toNumber();
            } else
            {
                // Arrays and objects cannot become numbers, and the message names the runtime
                // class.
                throw new JsonException("Cannot convert from " + this.getClass().getSimpleName() + " to JSONNumber");
            }
        } else
            return new JsonNumber(null);
    }

    public JsonString asString() throws JsonException
    {
        if (!isValid())
        {
            if (this instanceof JsonString)
            {
                return (JsonString) this;
            } else if (this instanceof JsonNumber)
            {
                return ((JsonNumber) this).toJsonString();
            } else if (this instanceof JsonBoolean)
            {
                return ((JsonBoolean) this).toJsonString();
            } else
            {
                throw new JsonException("Cannot convert from " + this.getClass().getSimpleName() + " to JSONString");
            }
        } else
            return new JsonString(null);
    }

    /**
     * Only a JsonArray passes through; every other type with isValid false throws.
     */
    public JsonArray asArray() throws JsonException
    {
        if (!isValid())
        {
            if (this instanceof JsonArray)
            {
                return (JsonArray) this;
            } else
                throw new JsonException("Cannot convert from " + this.getClass().getSimpleName() + " to JSONArray");
        } else
            return new JsonArray(null);
    }

    /**
     * Works like asArray, but the error text names JSONDictionary as the target.
     */
    public JsonObject asObject() throws JsonException
    {
        if (!isValid())
        {
            if (this instanceof JsonObject)
            {
                return (JsonObject) this;
            } else
                throw new JsonException("Cannot convert from " + this.getClass().getSimpleName() + " to JSONDictionary");
        } else
            return new JsonObject(null);
    }

}
