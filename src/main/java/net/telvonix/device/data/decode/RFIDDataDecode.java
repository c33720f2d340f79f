/*
 * Decodes a 42-character hex frame into an address, a bit count and the 32 payload characters
 * converted by RadixConverter. Any other length yields null.
 */
package net.telvonix.device.data.decode;

import net.telvonix.mobile.util.RadixConverter;

public class RFIDDataDecode {
	private final int LENGTH = 42;

	public class RFIDData {
		public int addr;
		public int bitCount;
		public int[] data16;
	}

	public RFIDData Decode(String src) {
		RFIDData data = null;

		if (src.length() == LENGTH) {
			data = new RFIDData();
			data.addr = Integer.parseInt(src.substring(0, 2), 16);
			// Characters 2 and 3 are not read.
			data.bitCount = Integer.parseInt(src.substring(4, 8), 16);
			data.data16 = RadixConverter.getArrayIntFromHexString(src.substring(8, 40), 2);
		}

		return data;
	}
}
