/*
 * Represents the JSON null literal. It reports itself as valid and as true, and prints as null.
 * parseNull checks the four letters n, u, l, l one at a time, accepting either case.
 */
package json;

class JsonNull extends JsonValue
{
@Override
public boolean isValid() {return true;}

@Override
public boolean isTrue() {return true;}

@Override
public String toString() {return "null";}

// ================================ STATIC METHODS ==============================

static JsonNull parseNull(JsonReader reader) throws JsonParseException {

	Character ch = reader.nextChar(true);
	if (ch == null || ch != 'n' && ch != 'N')
		throw new JsonParseException("JSONNull", reader);
	else
	{
		ch = reader.nextChar(false);
		if (ch == null || ch != 'u' && ch != 'U')
			throw new JsonParseException("JSONNull", reader);
		else
		{
			ch = reader.nextChar(false);
			if (ch == null || ch != 'l' && ch != 'L')
				throw new JsonParseException("JSONNull", reader);
			else
			{
				ch = reader.nextChar(false);
				if (ch == null || ch != 'l' && ch != 'L')
					throw new JsonParseException("JSONNull", reader);
			}
		}
	}

	// Nothing after the final 'l' is consumed, so a following comma or bracket stays for the
	// caller.
	return new JsonNull();
}
}
