/*
 * Parses hex-character frames from a host device into small records. Each decoder reads a
 * two-digit address, a two-digit type and a four-digit length, then a payload: either eight hex
 * digits reinterpreted as float bits, or the next 24 characters kept as text.
 */
package net.telvonix.device.data.decode;

public class HostDataDecode {
	public class HostData_FM {
		public int addr;
		public int dataType;
		public int dataLength;
		public float fm;
	}
	
	public class HostData_ID {
		public int addr;
		public int dataType;
		public int dataLength;
		public String id;
	}

	/**
	 * Long.parseLong takes eight digits such as "C0000000", which exceed int's range; the cast
	 * keeps the low 32 bits, so that example gives the float -2.0. Short or non-hex input stops
	 * parsing midway, and the record comes back with the later fields left at zero.
	 */
	public HostData_FM Decode_FM(String src) {
		HostData_FM data = null;
		try {
			data = new HostData_FM();
			data.addr = Integer.parseInt(src.substring(0, 2), 16);
			data.dataType = Integer.parseInt(src.substring(2, 4), 16);
			data.dataLength = Integer.parseInt(src.substring(4, 8), 16);
			data.fm = Float.intBitsToFloat((int) Long.parseLong(src.substring(8, 16), 16));

		} catch (Exception e) {			
		}

		return data;
	}
	
	/**
	 * A string shorter than 32 characters leaves id null.
	 */
	public HostData_ID Decode_ID(String src){
		HostData_ID data = null;
		try {
			data = new HostData_ID();
			data.addr = Integer.parseInt(src.substring(0, 2), 16);
			data.dataType = Integer.parseInt(src.substring(2, 4), 16);
			data.dataLength = Integer.parseInt(src.substring(4, 8), 16);
			data.id = src.substring(8, 32);
		}catch(Exception e){
			
		}
		
		return data;
	}
}
