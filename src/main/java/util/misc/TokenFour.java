/*
 * Empty Token implementation; its instance is created for Defaults.FOUR.
 */
package util.misc;

class TokenFour implements Token {}
