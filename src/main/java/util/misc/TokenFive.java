/*
 * Empty Token implementation; its instance is created for Defaults.FIVE.
 */
package util.misc;

class TokenFive implements Token {}
