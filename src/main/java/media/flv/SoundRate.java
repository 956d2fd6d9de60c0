/*
 * Sample rates indexed by ordinal from a 2-bit field; the order is significant.
 */
package media.flv;

public enum SoundRate
{
	SR_5P5KHZ,
	SR_11KHZ,
	SR_22KHZ,
	SR_44KHZ;
}
