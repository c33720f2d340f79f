/*
 * Decodes two verification reply layouts from hex strings: one with three four-digit values and an
 * automatic one with two sets of three. Each also carries a four-character command prefix and a
 * two-digit overRun byte. Both methods always return a record, even when parsing fails.
 */
package net.telvonix.device.data.decode;

/**
 * 传感器校验数据解码
 */
public class SensorVerifyDataDecode {

	public class SensorVerifyData {
		public String cmd;
		public int jsdData;
		public int sdData;
		public int wyData;
		/**
		 * overRun starts at -1 so that a caller can tell the last byte was never parsed, because a
		 * parsed two-digit value lies between 0 and 255.
		 */
		public int overRun = -1;
	}

	public class AutoVerifyData {
		public String cmd;
		public int lpJsd;
		public int lpSd;
		public int lpWy;
		public int jzJsd;
		public int jzSd;
		public int jzWy;
		public int overRun = -1;
	}

	public SensorVerifyData Decode(String src) {
		SensorVerifyData sensorVerifyData = new SensorVerifyData();

		try {
			sensorVerifyData.cmd = src.substring(0, 4);
			sensorVerifyData.jsdData = Integer.parseInt(src.substring(8, 12), 16);
			sensorVerifyData.sdData = Integer.parseInt(src.substring(12, 16), 16);
			sensorVerifyData.wyData = Integer.parseInt(src.substring(16, 20), 16);
			sensorVerifyData.overRun = Integer.parseInt(src.substring(20, 22), 16);
		} catch (Exception e) {

		}

		return sensorVerifyData;
	}

	public AutoVerifyData AutoDecode(String src) {
		AutoVerifyData data = new AutoVerifyData();

		try {
			data.cmd = src.substring(0, 4);
			data.lpJsd = Integer.parseInt(src.substring(8, 12), 16);
			data.lpSd = Integer.parseInt(src.substring(12, 16), 16);
			data.lpWy = Integer.parseInt(src.substring(16, 20), 16);
			data.jzJsd = Integer.parseInt(src.substring(20, 24), 16);
			data.jzSd = Integer.parseInt(src.substring(24, 28), 16);
			data.jzWy = Integer.parseInt(src.substring(28, 32), 16);
			// Characters 32 to 35 are skipped, so the input needs 38 characters before overRun is
			// set.
			data.overRun = Integer.parseInt(src.substring(36, 38), 16);
		} catch (Exception e) {
		}

		return data;
	}
}
