/*
 * Parse error whose message names the expected type plus the reader's position and input.
 */
package json;

public class JsonParseException extends Exception
{
JsonParseException(String typeName, JsonReader reader) {
	super("Error parsing " + typeName + " at position " + reader.getPosition() + " from " + reader.getInput());
}
}
