/*
 * Turns hex-string reply frames from the temperature meter into result objects. Each Decode_
 * method passes checkDataValid its command prefix and the exact frame length, and only then parses
 * the fixed four-digit fields. Any frame that fails the check gives null.
 */
package net.telvonix.device.data.decode;

/**
 * 测温数据解码
 *
 * 测温仪的回复帧(十六进制串)：地址(0-1) 命令(2-3) 数据长度(4-7) 数据 校验(最后2位)，
 * 温度和发射率都是 16 位、单位 0.01 的整数，温度有符号。
 */
public class TemperatureDataDecode {

	public class TemperatureData_Laster {
		public int envirTemp;// 环境温度
		public int targetTemp;// 目标温度
	}

	public class TemperatureData_NoLaster {
		public int fsl;// 发射率
	}

	public class TemperatureData_SetFsl {
		public int fsl;// 设置后的发射率
	}

	/**
	 * 测温回复 "0110" + "0004" + 环境温度(8-11) + 目标温度(12-15) + 校验，共 18 位；
	 * 不是这条命令的回复时返回 null
	 */
	public TemperatureData_Laster Decode_Laser(String src) {
		TemperatureData_Laster data = null;

		if (checkDataValid(src, "0110", 18)) {
			data = new TemperatureData_Laster();
			// The short cast makes the 16-bit field signed: "FF38" parses to 65336, which as a
			// short is -200, that is -2.00 degrees.
			data.envirTemp = (short) Integer.parseInt(src.substring(8, 12), 16);
			data.targetTemp = (short) Integer.parseInt(src.substring(12, 16), 16);
		}

		return data;
	}

	/**
	 * 读发射率回复 "0111" + "0002" + 发射率(8-11) + 校验，共 14 位
	 */
	public TemperatureData_NoLaster Decode_NoLaser(String src) {
		TemperatureData_NoLaster data = null;

		if (checkDataValid(src, "0111", 14)) {
			data = new TemperatureData_NoLaster();
			// Emissivity is unsigned, so there is no short cast: "005F" gives 95, that is 0.95.
			data.fsl = Integer.parseInt(src.substring(8, 12), 16);
		}

		return data;
	}

	/**
	 * 设发射率回复 "0119" + "0002" + 设置后的发射率(8-11) + 校验，共 14 位
	 */
	public TemperatureData_SetFsl Decode_SetFsl(String src) {
		TemperatureData_SetFsl data = null;

		if (checkDataValid(src, "0119", 14)) {
			data = new TemperatureData_SetFsl();
			data.fsl = Integer.parseInt(src.substring(8, 12), 16);
		}

		return data;
	}

	/**
	 * 检查数据是否有效：命令和长度对得上，且含校验在内各字节之和的低 8 位为 0(LRC 校验正确)
	 */
	private boolean checkDataValid(String data, String cmd, int length) {
		// Checking the exact (even) length first keeps every two-digit substring below in range. A
		// null src throws NullPointerException.
		if (data.length() != length || !data.startsWith(cmd)) {
			return false;
		}
		int sum = 0;
		// Sums every byte, including the trailing check byte. For "0111 0002 005F", the bytes add
		// to 0x73, so the check byte must be 0x8D to make 0x100. Non-hex characters make parseInt
		// throw NumberFormatException to the caller.
		for (int i = 0; i < length; i += 2) {
			sum += Integer.parseInt(data.substring(i, i + 2), 16);
		}
		return (sum & 0xFF) == 0;
	}
}
