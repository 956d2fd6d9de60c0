/*
 * Empty Token implementation; its instance is created for Token.THREE.
 */
package util.misc;

class TokenThree implements Token {}
