/*
 * Reads an input stream to its end, either as text in the platform default charset or as raw
 * bytes, and leaves the stream open for the caller.
 */
package net.telvonix.mobile.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class StreamTool {
	public static String read(InputStream inStream) throws Exception {
		ByteArrayOutputStream outSteam = new ByteArrayOutputStream();
		int len = 0;
		while (-1 != (len = inStream.read())) {
			outSteam.write(len);
		}
		return outSteam.toString();
	}
	public static byte[] read2(InputStream inStream) throws Exception {
		byte[] buffer = new byte[1024];
		ByteArrayOutputStream outSteam = new ByteArrayOutputStream();
		int len = 0;
		// Copies in chunks of up to 1024 bytes, writing only the len bytes that each read
		// returned.
		while (-1 != (len = inStream.read(buffer))) {
			outSteam.write(buffer, 0, len);
		}
		return outSteam.toByteArray();
	}
}
