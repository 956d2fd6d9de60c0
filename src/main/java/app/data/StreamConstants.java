/*
 * Static tables shared across the app: key and salt byte buffers, a 64-character alphabet, a
 * 16-byte IV, an English-locale date format, an RSA exponent, a fixed 32-byte video header, and
 * parallel arrays of tier, ingest and regional host entries.
 */
package app.data;

import encoding.Alphabet;

import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.Locale;

import javax.crypto.spec.IvParameterSpec;

public class StreamConstants {
	/**
	 * This 64-byte buffer is private and reachable only through keyPairs.
	 */
	private static final byte keyMaterial[] = new byte[64];
	
	/**
	 * Both rows refer to the same array object, so a write through either row shows through both.
	 */
	public static final byte keyPairs[][] = {
		keyMaterial, keyMaterial
	};
	
	/**
	 * A 64-byte buffer, the same length as each keyPairs row.
	 */
	public static final byte saltBytes[] = new byte[64];
	
	/**
	 * The alphabet string is 64 characters long: two symbols, ten digits and both letter cases.
	 */
	public static final Alphabet alphabet = new Alphabet("$-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz", true);
	/**
	 * The IV spec wraps a 16-byte array.
	 */
	public static final IvParameterSpec zeroIv = new IvParameterSpec(new byte[16]);
	/**
	 * Locale.ENGLISH keeps day and month names the same whatever the default locale is.
	 */
	public static final SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.ENGLISH);
	/**
	 * 65537 is 2^16 + 1.
	 */
	public static final BigInteger rsaExponent = BigInteger.valueOf(65537);
	
	/**
	 * These 32 bytes are used exactly as written here; nothing builds or changes them at run time.
	 */
	public static final byte[] videoHeader = new byte[] {
		(byte) 0x01, (byte) 0x42, (byte) 0x80, (byte) 0x1f, (byte) 0xff, (byte) 0xe1, 0x00, (byte) 0x11,
		(byte) 0x67, (byte) 0x42, (byte) 0x80, (byte) 0x1f, (byte) 0xda, 0x01, 0x40, 0x16,
		(byte) 0xe9, 0x48, 0x28, 0x30, 0x28, 0x36, (byte) 0x85, 0x09, (byte) 0xa8, 0x01, 0x00, 0x04,
		0x68, (byte) 0xce, 0x06, (byte) 0xe2
	};
	
	/**
	 * tierNames, ingestHosts and ingestPaths are parallel two-entry arrays: index 0 of each goes
	 * together, and so does index 1.
	 */
	public static final String tierNames[] = {
		"Primary", "Backup"
	};
	
	public static final String ingestHosts[] = {
		"a.rtmp.youtube.com",
		"b.rtmp.youtube.com"
	};
	
	public static final String ingestPaths[] = {
		"live2", "live2?backup=1"
	};
	
	/**
	 * Parallel to twitchHosts: both arrays hold 48 entries in the same order, so one index picks a
	 * label and its host.
	 */
	public static final String regionNames[] = {
		"AS: Hong Kong",
		"AS: Japan, Tokyo",
		"AS: Singapore",
		"AS: South Korea, Seoul (1)",
		"AS: South Korea, Seoul (3)",
		"AS: Taiwan, Taipei (1)",
		"AS: Taiwan, Taipei (3)",
		"AS: Thailand, Bangkok",
		"AU: Sydney",
		"Europe: Austria, Vienna",
		"Europe: Czech Republic, Prague",
		"Europe: Denmark, Copenhagen",
		"Europe: Finland, Helsinki",
		"Europe: France, Marseille",
		"Europe: France, Paris",
		"Europe: Germany, Berlin",
		"Europe: Germany, Frankfurt (2)",
		"Europe: Germany, Frankfurt (5)",
		"Europe: Italy, Milan",
		"Europe: Netherlands, Amsterdam",
		"Europe: Norway, Oslo",
		"Europe: Poland, Warsaw",
		"Europe: Spain, Madrid",
		"Europe: Sweden, Stockholm",
		"Europe: UK, London (3)",
		"Europe: UK, London (4)",
		"NA: Canada, Quebec",
		"NA: Canada, Toronto",
		"NA: Mexico, Queretaro",
		"South America: Brazil, Rio de Janeiro",
		"South America: Brazil, Sao Paulo",
		"US Central: Dallas, TX",
		"US Central: Denver, CO",
		"US Central: Houston, TX",
		"US East: Ashburn, VA (3)",
		"US East: Ashburn, VA (5)",
		"US East: Atlanta, GA",
		"US East: Chicago, IL (2)",
		"US East: Chicago, IL (3)",
		"US East: Miami, FL",
		"US East: New York, NY",
		"US West: Los Angeles, CA",
		"US West: Phoenix, AZ",
		"US West: Portland, OR",
		"US West: Salt Lake City, UT",
		"US West: San Francisco, CA",
		"US West: San Jose, CA",
		"US West: Seattle, WA",
	};
	
	/**
	 * Has the same length and order as regionNames; adding a host here needs a label at the same
	 * index there.
	 */
	public static final String twitchHosts[] = {
		"live-hkg.twitch.tv",
		"live-tyo.twitch.tv",
		"live-sin.twitch.tv",
		"live-sel01.twitch.tv",
		"live-sel03.twitch.tv",
		"live-tpe01.twitch.tv",
		"live-tpe03.twitch.tv",
		"live-bkk.twitch.tv",
		"live-syd.twitch.tv",
		"live-vie.twitch.tv",
		"live-prg.twitch.tv",
		"live-cph.twitch.tv",
		"live-hel.twitch.tv",
		"live-mrs.twitch.tv",
		"live-cdg.twitch.tv",
		"live-ber.twitch.tv",
		"live-fra02.twitch.tv",
		"live-fra05.twitch.tv",
		"live-mil.twitch.tv",
		"live-ams.twitch.tv",
		"live-osl.twitch.tv",
		"live-waw.twitch.tv",
		"live-mad.twitch.tv",
		"live-arn.twitch.tv",
		"live-lhr03.twitch.tv",
		"live-lhr04.twitch.tv",
		"live-ymq.twitch.tv",
		"live-yto.twitch.tv",
		"live-qro.twitch.tv",
		"live-rio.twitch.tv",
		"live-sao.twitch.tv",
		"live-dfw.twitch.tv",
		"live-den.twitch.tv",
		"live-hou.twitch.tv",
		"live-iad03.twitch.tv",
		"live-iad05.twitch.tv",
		"live-atl.twitch.tv",
		"live-ord02.twitch.tv",
		"live-ord03.twitch.tv",
		"live-mia.twitch.tv",
		"live-jfk.twitch.tv",
		"live-lax.twitch.tv",
		"live-phx.twitch.tv",
		"live-pdx.twitch.tv",
		"live-slc.twitch.tv",
		"live-sfo.twitch.tv",
		"live-sjc.twitch.tv",
		"live-sea.twitch.tv"
	};
}
