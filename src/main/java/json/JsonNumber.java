/*
 * Holds a JSON number as a Double and parses it by JSON number rules: an optional minus, then
 * either a lone 0 or digits starting with 1-9, then an optional fraction and an optional exponent.
 * Characters are appended to a StringBuilder as they pass each check, and the text is converted
 * with Double.parseDouble.
 */
package json;

public class JsonNumber extends JsonScalar
{
public JsonNumber(Double value) {super(value);}

public Integer toInteger() {
	// intValue truncates toward zero and clamps to the int range, so 3.9 gives 3 and -3.9 gives
	// -3. A null value stays null.
	return value == null ? null : Integer.valueOf(((Double) value).intValue());
}

public Long toLong() {
	return value == null ? null : Long.valueOf(((Double) value).longValue());
}

JsonString toJsonString() {
	// String concatenation prints the Double as Java does, so 1 becomes "1.0" and a null value
	// becomes "null".
	return new JsonString("" + this.value);
}

// ============================= STATIC METHODS ==================================

static JsonNumber parseNumber(JsonReader reader) throws JsonParseException {

	StringBuilder sb = new StringBuilder();

	Character ch = reader.nextChar(true);
	if (ch == null)
		throw new JsonParseException("JSONNumber", reader);
	else if (ch == '-')
	{
		sb.append('-');

		ch = reader.nextChar(false);
		if (ch == null)
			throw new JsonParseException("JSONNumber", reader);
	}
	
	if (ch == '1' || ch == '2' || ch == '3' || ch == '4' || ch == '5'
		|| ch == '6' || ch == '7' || ch == '8' || ch == '9')
	{
		do
		{
			sb.append(ch);
			
			ch = reader.nextChar(false);
		}
		while (ch != null && (ch == '0' || ch == '1' || ch == '2' 
				|| ch == '3' || ch == '4' || ch == '5' || ch == '6' 
				|| ch == '7' || ch == '8' || ch == '9'));
	}
	else if (ch == '0')
	{
		// A leading 0 ends the integer part. For "012" the number is 0, and the '1' is pushed back
		// for the caller.
		sb.append('0');
		ch = reader.nextChar(false);
	}
	else
		throw new JsonParseException("JSONNumber", reader);
	
	if (ch != null && ch == '.')
	{
		sb.append(ch);
		
		ch = reader.nextChar(false);
		if (ch == null) throw new JsonParseException("JSONNumber", reader);
		else if (ch == '0' || ch == '1' || ch == '2' || ch == '3'
			|| ch == '4' || ch == '5' || ch == '6' || ch == '7' || ch == '8' || ch == '9')
		{
			do
			{
				sb.append(ch);
				
				ch = reader.nextChar(false);
			}
			while (ch != null && (ch == '0' || ch == '1' || ch == '2' 
					|| ch == '3' || ch == '4' || ch == '5' || ch == '6' 
					|| ch == '7' || ch == '8' || ch == '9'));
		}
		else
			throw new JsonParseException("JSONNumber", reader);
	}

	if (ch != null && (ch == 'e' || ch == 'E'))
	{
		sb.append(ch);

		ch = reader.nextChar(false);
		if (ch == null)
			throw new JsonParseException("JSONNumber", reader);
		else if (ch == '-')
		{
			// A '-' is kept in the text, while a '+' is consumed but not appended. For example,
			// "-12.5e+3" becomes "-12.5e3", which is -12500.0.
			sb.append('-');

			ch = reader.nextChar(false);
		}
		else if (ch == '+')
			ch = reader.nextChar(false);
		
		if (ch != null && (ch == '0' || ch == '1' || ch == '2'
				|| ch == '3' || ch == '4' || ch == '5' || ch == '6'
				|| ch == '7' || ch == '8' || ch == '9'))
		{
			do
			{
				sb.append(ch);
				
				ch = reader.nextChar(false);
			}
			while (ch != null && (ch == '0' || ch == '1' || ch == '2' 
					|| ch == '3' || ch == '4' || ch == '5' || ch == '6' 
					|| ch == '7' || ch == '8' || ch == '9'));
		}
		else
			throw new JsonParseException("JSONNumber", reader);
	}

	// Every path reads one character past the number, and pushBack returns it so the caller sees
	// the following comma or bracket.
	reader.pushBack();
	
	try
	{
		return new JsonNumber(Double.parseDouble(sb.toString()));
	}
	catch (NumberFormatException ex)
	{
		throw new JsonParseException("JSONNumber", null);
	}
}
}
