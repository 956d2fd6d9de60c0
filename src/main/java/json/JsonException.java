/*
 * Checked exception that carries only a message; JsonParseException does not extend it.
 */
package json;

public class JsonException extends Exception 
{
public JsonException(String message) {super(message);}
}
