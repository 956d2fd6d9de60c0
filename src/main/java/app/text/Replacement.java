/*
 * Holds one immutable find text and the text that is put in its place.
 */
package app.text;

/**
 * One find/replace pair of a {@link Replacer}.
 */
public class Replacement {

	public final String find;
	public final String replacement;

	public Replacement(String find, String replacement) {
		this.find = find;
		this.replacement = replacement;
	}
}
