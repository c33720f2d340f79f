package net.telvonix.socket;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Frame helpers for the PC sync socket: a frame is a 4-byte length, a 1-byte command, then
 * the UTF-8 content. The length is written high byte first (network byte order, as
 * DataOutputStream.writeInt writes it), and read back the same way.
 */
public class FormatUtil {

	private static final String format = "UTF-8";

	/**
	 * int转4字节数组(高位在前)
	 */
	public static byte[] intToByte(int value) {
		byte[] bytes = new byte[4];
		bytes[0] = (byte) ((value >> 24) & 0xFF);
		bytes[1] = (byte) ((value >> 16) & 0xFF);
		bytes[2] = (byte) ((value >> 8) & 0xFF);
		bytes[3] = (byte) (value & 0xFF);
		return bytes;
	}

	/**
	 * 4字节数组(高位在前)转int
	 */
	public static int bytesToInt(byte[] bytes) {
		return ((bytes[0] & 0xFF) << 24)
				| ((bytes[1] & 0xFF) << 16)
				| ((bytes[2] & 0xFF) << 8)
				| (bytes[3] & 0xFF);
	}

	/**
	 * 从流中读满length个字节(一次read可能只读到一部分)，按UTF-8转成字符串
	 */
	public static String formatIsToString(InputStream in, int length) throws IOException {
		byte[] buf = new byte[length];
		int readLen = 0;
		while (readLen < length) {
			int n = in.read(buf, readLen, length - readLen);
			if (n == -1) {
				throw new EOFException("stream closed after " + readLen + " of " + length + " bytes");
			}
			readLen += n;
		}
		return new String(buf, format);
	}
}
