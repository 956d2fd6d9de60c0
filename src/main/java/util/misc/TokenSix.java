/*
 * Empty Token implementation; its instance is created for Defaults.SIX.
 */
package util.misc;

class TokenSix implements Token {}
