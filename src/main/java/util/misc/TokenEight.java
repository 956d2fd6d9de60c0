/*
 * Empty Token implementation; its instance is created for Defaults.EIGHT.
 */
package util.misc;

class TokenEight implements Token {}
