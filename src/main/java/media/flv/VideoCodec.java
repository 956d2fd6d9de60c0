/*
 * Codec IDs indexed by ordinal from a 4-bit field; the sixteen constants cover every value.
 */
package media.flv;

public enum VideoCodec
{
	RESERVED_0,
	RESERVED_1,

	SORENSEN_H263,
	SCREEN_VIDEO,
	ON2_VP6,
	ON2_VP6_WITH_ALPHA,
	SCREEN_VIDEO_V2,
	AVC,

	RESERVED_8,
	RESERVED_9,
	RESERVED_10,
	RESERVED_11,
	RESERVED_12,
	RESERVED_13,
	RESERVED_14,
	RESERVED_15;
}
