/*
 * Empty Token implementation; its instance is created for Token.TWO.
 */
package util.misc;

class TokenTwo implements Token {}
