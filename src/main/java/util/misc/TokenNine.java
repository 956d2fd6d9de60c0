/*
 * Empty Token implementation; its instance is created for Defaults.NINE.
 */
package util.misc;

class TokenNine implements Token {}
