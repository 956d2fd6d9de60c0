package app.io.file;

import codec.Decoder;
import codec.Encoder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Utilities for using encoders to write objects to files and reading them using
 * decoders.
 */
public class FileCodec {

	/**
	 * Writes an object to a file using an encoder.
	 * 
	 * @param file destination file, created or replaced
	 * @param value object to encode
	 * @param encoder encoder to use
	 * @throws IOException on failure to open or write file
	 */
	public static void write(File file, Object value, Encoder encoder) throws IOException {
		OutputStream output;
	
		// Write everything to output stream
		output = new FileOutputStream(file);
		try {
			// The stream is closed even if encoding throws, and a partly written file may then
			// remain.
			encoder.write(value, output);
		}
		finally {
			output.close();
		}
	}

	/**
	 * Reads an object from a file using a decoder.
	 * 
	 * @param file source file
	 * @param decoder decoder to use
	 * @return decoded object
	 * @throws IOException on failure to open or read file
	 */
	public static Object read(File file, Decoder decoder) throws IOException {
		byte[] readBuffer = new byte[10240];
		InputStream input;
		int numRead;

		// Read file in 10K chunks
		input = new FileInputStream(file);
		// Resetting first makes a reused decoder start a new value.
		decoder.reset();
		try {
			while (true) {
				numRead = input.read(readBuffer, 0, readBuffer.length);
				if (numRead < 0) {
					// At end of file the decoder must be complete, otherwise LongDecoder throws
					// DecodeStateException here.
					return decoder.result();
				}
				// The consumed count is not checked. Once LongDecoder is done, feeding it another
				// chunk throws DecodeStateException.
				decoder.feed(readBuffer, 0, numRead);
			}
		}
		finally {
			input.close();
		}
	}
}
