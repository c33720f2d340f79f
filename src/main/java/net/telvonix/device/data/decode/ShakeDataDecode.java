/*
 * Decodes impact-meter frames. Decode accepts only 8216-character strings that begin with "0120"
 * or "0124". It reads header fields, a trailing value and an over-limit flag, then checks an LRC
 * over everything before the LRC, and converts the 2048 samples only when that check matches.
 * Decode_Sens reads a float sensitivity from an 18-character frame and uses the same kind of
 * check.
 */
package net.telvonix.device.data.decode;

import net.telvonix.mobile.util.LogWriteUtil;
import net.telvonix.mobile.util.RadixConverter;

/**
 * 冲击数据解码
 */
public class ShakeDataDecode {
	private static final String TAG = "ShakeDataDecode";

	/**
	 * The layout is 16 header characters, then 2048 samples × 4 = 8192 characters, then value 4,
	 * flag 2 and LRC 2, which totals 8216, the length that checkDataValid requires. The value
	 * starts at 8208, the flag at 8212 and the LRC at 8214.
	 */
	private int getLength() {
		return 2048;
	}

	public class ShakeData {
		public int addr;
		public double[] datas;
		public int mode;// 冲击仪模式
		public int freq;// 频率
		public int value;// 冲击值
		public int isOverRun;// 是否超限
		public String valString;// 冲击值(十六进制字符串)
		public int dataType;// 数据类型
		public int dataLength;// 数据长度
	}

	/**
	 * @param src
	 *            数据
	 */
	public ShakeData Decode(String src, int meterType) {
		ShakeData data;

		// A rejected frame is logged with its length and full content, and null is returned.
		if (!checkDataValid(src)) {
			String logInfo = "read data:" + src.length() + "," + src;
			LogWriteUtil.saveLogInfo("read error:" + logInfo);
			data = null;
		} else {
			data = new ShakeData();
			data.addr = Integer.parseInt(src.substring(0, 2), 16);
			data.mode = Integer.parseInt(src.substring(4, 6), 16);
			data.freq = Integer.parseInt(src.substring(6, 8), 16);
			data.value = Integer.parseInt(src.substring(16 + getLength() * 4, 16 + getLength() * 4 + 4), 16);
			data.isOverRun = Integer.parseInt(src.substring(16 + getLength() * 4 + 4, 16 + getLength() * 4 + 6), 16);
			data.dataType = Integer.parseInt(src.substring(8, 10), 16);
			data.dataLength = Integer.parseInt(src.substring(10, 12), 16);
			data.valString = src.substring(16 + getLength() * 4, 16 + getLength() * 4 + 4);

			String datas = src.substring(0, 16 + getLength() * 4 + 6);
			String lrc0 = src.substring(16 + getLength() * 4 + 6, 16 + getLength() * 4 + 6 + 2);
			String lrc1 = RadixConverter.getLrcString(datas);

			// On a mismatch the header fields stay filled but datas is null, so callers must check
			// datas before using samples.
			if (lrc0.equals(lrc1))// 校验正确
			{
				data.datas = RadixConverter.getGrayCodeFromHexString(src.substring(16, 16 + getLength() * 4), 4);
			} else {
				data.datas = null;
			}
		}

		return data;
	}

	public class ShakeData_Sens {
		public int addr;
		public int dataLength;

		public float sens;
	}

	public ShakeData_Sens Decode_Sens(String src) {
		ShakeData_Sens data = null;

		try {
			data = new ShakeData_Sens();
			data.addr = Integer.parseInt(src.substring(0, 2), 16);
			data.dataLength = Integer.parseInt(src.substring(4, 8), 16);

			String datas = src.substring(0, 16);
			String lrc0 = src.substring(16, 18);
			String lrc1 = RadixConverter.getLrcString(datas);

			// On a mismatch sens is NaN. A frame shorter than 18 characters throws inside the try,
			// and the record is returned with sens at 0.
			if (lrc0.equals(lrc1))// 校验正确
			{
				data.sens = Float.intBitsToFloat((int) Long.parseLong(src.substring(8, 16), 16));
			} else {
				data.sens = Float.NaN;
			}
		} catch (Exception e) {

		}

		return data;
	}

	/**
	 * 检查数据是否有效
	 * 
	 * @param data
	 *            原始数据
	 * @return 是否有效
	 */
	private boolean checkDataValid(String data) {
		return (data.startsWith("0120") || data.startsWith("0124")) && data.length() == 8216;
	}
}
