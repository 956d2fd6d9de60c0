/*
 * Holds the symbols as a char array taken from the string, plus a flag; nothing shown reads
 * either.
 */
package encoding;

/**
 * A 64-symbol table for a base-64 style text encoding: each symbol stands for its index.
 */
public class Alphabet {

    private final char[] symbols;
    private final boolean flag;

    public Alphabet(String symbols, boolean flag) {
        this.symbols = symbols.toCharArray();
        this.flag = flag;
    }
}
