/*
 * Empty Token implementation; its instance is created for Defaults.SEVEN.
 */
package util.misc;

class TokenSeven implements Token {}
