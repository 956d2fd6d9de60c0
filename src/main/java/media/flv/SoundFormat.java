/*
 * Audio formats indexed by ordinal from a 4-bit field, so the constant order must stay fixed.
 */
package media.flv;

public enum SoundFormat
{
	LINEAR_PCM,
	ADPCM,
	MP3,
	LINEAR_PCM_LE,

	NELLYMOSER_16KHZ_MONO,
	NELLYMOSER_8KHZ_MONO,
	NELLYMOSER,

	G711_A_LAW,
	G711_MU_LAW,
	RESERVED_9,

	AAC,
	SPEEX,
	RESERVED_12,
	RESERVED_13,

	MP3_8KHZ,
	DEVICE_SPECIFIC;
}
