package net.telvonix.device.data.decode;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** A card reply is a 42-char hex frame; RadixConverter splits its 32-char card field into one int per byte. */
public class RFIDDataDecodeTest {

    @Test
    public void splitsTheCardFieldIntoBytes() {
        String frame = "01" + "30" + "0080" + "0123456789ABCDEF00FF10203040A0B0" + "5A";

        RFIDDataDecode.RFIDData data = new RFIDDataDecode().Decode(frame);

        assertEquals(1, data.addr);
        assertEquals(128, data.bitCount);
        assertArrayEquals(new int[] {0x01, 0x23, 0x45, 0x67, 0x89, 0xAB, 0xCD, 0xEF,
                0x00, 0xFF, 0x10, 0x20, 0x30, 0x40, 0xA0, 0xB0}, data.data16);
    }
}
