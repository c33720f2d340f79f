/*
 * Converts between byte arrays, hex strings and integers for serial device traffic, computes an
 * LRC checksum over a hex string, and decodes Gray-coded signed samples. Each parser reads
 * fixed-width hex chunks with Integer.parseInt and drops an incomplete trailing chunk. A non-hex
 * character raises NumberFormatException.
 */
package net.telvonix.mobile.util;

/**
 * 进制转换：设备串口收发的数据以十六进制字符串表示(每字节两个字符，读出为大写)
 */
public class RadixConverter {

    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    /**
     * 字节数组转十六进制字符串，如 {0x01, (byte) 0xCF} 得 "01CF"
     */
    public static String bytes2HexString(byte[] b) {
        StringBuilder sb = new StringBuilder(b.length * 2);
        for (int i = 0; i < b.length; i++) {
            // Masking after the shift removes sign extension: (byte) 0xCF is -49, and (-49 >> 4) &
            // 0x0F is 0xC.
            sb.append(HEX[(b[i] >> 4) & 0x0F]);
            sb.append(HEX[b[i] & 0x0F]);
        }
        return sb.toString();
    }

    /**
     * 十六进制字符串转字节数组(大小写均可)，每两个字符一个字节；奇数长度时末尾的半个字节不发送
     */
    public static byte[] hexstring2Bytes(String src) {
        byte[] b = new byte[src.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(src.substring(i * 2, i * 2 + 2), 16);
        }
        return b;
    }

    /**
     * 按每 len 个字符切分十六进制字符串，每段转为一个整数
     */
    public static int[] getArrayIntFromHexString(String src, int len) {
        int[] data = new int[src.length() / len];
        for (int i = 0; i < data.length; i++) {
            // For "0A1B" with len 2, this yields {10, 27}.
            data[i] = Integer.parseInt(src.substring(i * len, i * len + len), 16);
        }
        return data;
    }

    /**
     * 每个整数按 format 格式化后依次拼接，如 {1, 0xab} 与 "%02x" 得 "01ab"
     */
    public static String arrayInt2String(int[] data, String format) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < data.length; i++) {
            sb.append(String.format(format, data[i]));
        }
        return sb.toString();
    }

    /**
     * LRC校验：所有字节相加取低8位后求补，两位大写十六进制。如 "0130" 得 "CF"
     */
    public static String getLrcString(String src) {
        int sum = 0;
        for (int i = 0; i + 2 <= src.length(); i += 2) {
            sum += Integer.parseInt(src.substring(i, i + 2), 16);
        }
        // Tracing "0130": sum = 0x01 + 0x30 = 0x31, ~0x31 + 1 is -0x31, and its low byte is 0xCF.
        // So the sum plus the LRC is 0 modulo 256.
        int lrc = (~sum + 1) & 0xFF;
        return String.format("%02X", lrc);
    }

    /**
     * 采样数据：每 len 个十六进制字符为一个格雷码，转成二进制后按 len*4 位补码取有符号值
     */
    public static double[] getGrayCodeFromHexString(String src, int len) {
        int bits = len * 4;
        double[] data = new double[src.length() / len];
        for (int i = 0; i < data.length; i++) {
            int gray = Integer.parseInt(src.substring(i * len, i * len + len), 16);
            // 格雷码转二进制
            int bin = gray;
            // XOR-ing in every right shift of the code turns Gray into binary. For len 2, 0xC0
            // becomes 0x80, which the sign step then turns into 128 - 256 = -128.
            for (int shift = gray >> 1; shift != 0; shift >>= 1) {
                bin ^= shift;
            }
            // 最高位为符号位
            if ((bin & (1 << (bits - 1))) != 0) {
                bin -= 1 << bits;
            }
            data[i] = bin;
        }
        return data;
    }
}
