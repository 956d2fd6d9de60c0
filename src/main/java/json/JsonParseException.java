package json;

public class JsonParseException extends Exception
{
/**
 * The message is built from the reader's current position and its input.
 */
JsonParseException(String var, JsonReader reader) {
	super("Error parsing " + var + " at position " + reader.getPosition() + " from " + reader.getInput());
}
}
