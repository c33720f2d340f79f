/*
 * Reads one block from a MIFARE Classic card found through an NFC intent and returns its bytes as
 * lowercase hex text. resolveIntent checks the intent action, takes the Tag and passes it to
 * readSelectorBlockData for sector 1, block 4. That method connects, authenticates, reads and
 * closes the tag, and byteToHexString formats the data. Any mismatch or failure yields an empty
 * string.
 */
package net.telvonix.device.nfc;

import android.content.Context;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.MifareClassic;

import java.io.IOException;

public class NfcDevice {
    private static NfcDevice mNfcDevice;

    /**
     * Returns one shared instance, created on first call under a class lock.
     */
    public static NfcDevice getmNfcDevice(Context cxt) {
        if (mNfcDevice == null) {
            synchronized (NfcDevice.class) {
                if (mNfcDevice == null) {
                    mNfcDevice = new NfcDevice();
                }
            }
        }
        return mNfcDevice;
    }

    public String resolveIntent(Intent intent) {
        String action = intent.getAction();
        String cardNum = "";
        if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(action)
                || NfcAdapter.ACTION_TECH_DISCOVERED.equals(action)
                || NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action)) {
            Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
            // Sector 1 starts at block 4 on cards with four-block sectors, so this reads that
            // sector's first block.
            cardNum = readSelectorBlockData(tag, 1, 4);
        }
        System.out.println("NfcDevice read card is " + cardNum);
        return cardNum;
    }

    private String readSelectorBlockData(Tag tag, int selectorIndex, int blockIndex) {
        StringBuilder result = new StringBuilder();
        MifareClassic mfc = MifareClassic.get(tag);
        try {
            mfc.connect();
            // A sector index past the card's range skips the read and leaves the result empty.
            if (selectorIndex < mfc.getSectorCount()) {
                boolean auth = mfc.authenticateSectorWithKeyA(selectorIndex,
                        new byte[]{(byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff});
                if (auth) {
                    int multiple = mfc.getBlockCountInSector(selectorIndex);
                    int blockStart = mfc.sectorToBlock(selectorIndex);
                    // The block must lie inside the authenticated sector, e.g. start 4 with 4
                    // blocks accepts 4 to 7.
                    if (blockIndex >= blockStart && blockIndex < (blockStart + multiple)) {
                        byte[] data = mfc.readBlock(blockIndex);
                        result.append(byteToHexString(data));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing in finally releases the tag even after a failed read.
            if (mfc != null) {
                try {
                    mfc.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result.toString();
    }

    private String byteToHexString(byte[] bytes) {
        StringBuilder result = new StringBuilder();
        if (bytes != null && bytes.length > 0) {
            char[] destChar = new char[2];
            for (int i = 0; i < bytes.length; i++) {
                // The mask drops sign extension: byte 0xA5 gives 10, then 'a', and the low nibble
                // gives '5', making "a5".
                destChar[0] = Character.forDigit((bytes[i] >>> 4) & 0x0F, 16);
                destChar[1] = Character.forDigit(bytes[i] & 0x0F, 16);
                result.append(destChar);
            }
            return result.toString();
        }
        return "";
    }
}
