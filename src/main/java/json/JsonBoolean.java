/*
 * Holds a JSON true or false value on top of JsonScalar and converts it to a number or a string.
 * parseBoolean reads the literal one letter at a time.
 */
package json;

public class JsonBoolean extends JsonScalar
{
public JsonBoolean(Boolean value) {super(value);}

JsonNumber toNumber() {
	// A null value stays null after conversion, true maps to 1.0 and false maps to 0.0.
	return this.value == null 
			? new JsonNumber(null) 
			: new JsonNumber(((Boolean) this.value).booleanValue() ? 1.0 : 0.0);
}

JsonString toJsonString() {
	return this.value == null 
			? new JsonString(null) 
			: new JsonString(((Boolean) this.value).booleanValue() ? "true" : "false");
}


// ============================== STATIC METHODS ====================================

static JsonBoolean parseBoolean(JsonReader reader) throws JsonParseException {

	// The result is true unless the 'f' branch runs.
	boolean ret = true;
	
	// Letters match in either case, so "TrUe" parses as true. Reading stops after the final
	// letter, so in "truex" the 'x' is left for the caller.
	Character ch = reader.nextChar(true);
	if (ch == null)
		throw new JsonParseException("JSONBoolean", reader);
	else if (ch == 't' || ch == 'T')
	{
		ch = reader.nextChar(false);
		if (ch == null || (ch != 'r' && ch != 'R'))
			throw new JsonParseException("JSONBoolean", reader);

		ch = reader.nextChar(false);
		if (ch == null || (ch != 'u' && ch != 'U'))
			throw new JsonParseException("JSONBoolean", reader);

		ch = reader.nextChar(false);
		if (ch == null || (ch != 'e' && ch != 'E'))
			throw new JsonParseException("JSONBoolean", reader);
	}
	else if (ch == 'f' || ch == 'F')
	{
		ret = false;

		ch = reader.nextChar(false);
		if (ch == null || (ch != 'a' && ch != 'A'))
			throw new JsonParseException("JSONBoolean", reader);

		ch = reader.nextChar(false);
		if (ch == null || (ch != 'l' && ch != 'L'))
			throw new JsonParseException("JSONBoolean", reader);

		ch = reader.nextChar(false);
		if (ch == null || (ch != 's' && ch != 'S'))
			throw new JsonParseException("JSONBoolean", reader);

		ch = reader.nextChar(false);
		if (ch == null || (ch != 'e' && ch != 'E'))
			throw new JsonParseException("JSONBoolean", reader);
	}
	else
		throw new JsonParseException("JSONBoolean", reader);
	
	return new JsonBoolean(ret);
}
}
