/*
 * Empty Token implementation; its instance is created for Token.ONE.
 */
package util.misc;

class TokenOne implements Token {}
