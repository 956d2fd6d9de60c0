/*
 * Chains literal replacements in array order, each on the previous result; null stays null.
 */
package app.text;

public class Replacer {

	public final Replacement[] pairs;

	public Replacer(Replacement... pairs) {
		this.pairs = pairs;
	}

	public String applyReplacements(String s) {
		if (s != null) 
			for (Replacement pair : pairs)
				s = s.replace(pair.find, pair.replacement);
		return s;
	}
}
