/*
 * Stand-in for an NFC card: a MIFARE Classic 1K card (key A FFFFFFFFFFFF on every sector) held to the
 * handheld's NFC reader, with the tag service behind it answering the authenticate and block read commands
 * that android.nfc.tech.MifareClassic sends. Robolectric has no NFC tag; this builds the Tag and the
 * ACTION_TAG_DISCOVERED intent that NFC foreground dispatch hands to an activity.
 * Runs and tests only; it is not the device.
 */
package net.telvonix.stubs.device;

import android.content.Intent;
import android.nfc.INfcTag;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.TransceiveResult;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;

/**
 * Usage:
 * <pre>
 * MifareCard card = new MifareCard().block(4, "11112222333344445555666677778888");
 * pendingIntent.send(context, 0, card.tagIntent());   // what foreground dispatch sends
 * </pre>
 */
public class MifareCard {
    private static final int BLOCKS = 64;
    private static final byte[] KEY_A = {(byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff,
            (byte) 0xff};

    private final byte[][] blocks = new byte[BLOCKS][16];
    private final byte[] uid = {0x04, 0x1a, 0x2b, 0x3c};

    /** Writes one 16-byte block, given as 32 hex digits. */
    public MifareCard block(int index, String hex) {
        for (int i = 0; i < 16; i++) {
            blocks[index][i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return this;
    }

    /** The Tag as the NFC service reports it: NfcA (SAK 0x08, 1K) with MIFARE Classic. */
    public Tag tag() {
        Bundle nfcA = new Bundle();
        nfcA.putShort("sak", (short) 0x08);
        nfcA.putByteArray("atqa", new byte[] {0x04, 0x00});
        Tag tag = new Tag(uid, new int[] {TagTechnology.NFC_A, TagTechnology.MIFARE_CLASSIC},
                new Bundle[] {nfcA, new Bundle()}, 1, 1L, new Service());
        // Robolectric's BasicTagTechnology.connect() only sets a flag, so the tag is handed over as
        // the real connect() leaves it: connected to MIFARE Classic
        tag.setConnectedTechnology(TagTechnology.MIFARE_CLASSIC);
        return tag;
    }

    /** The intent foreground dispatch fills in when the card is held to the reader. */
    public Intent tagIntent() {
        Tag tag = tag();
        Intent intent = new Intent(NfcAdapter.ACTION_TAG_DISCOVERED);
        intent.putExtra(NfcAdapter.EXTRA_TAG, tag);
        intent.putExtra(NfcAdapter.EXTRA_ID, tag.getId());
        return intent;
    }

    /** The tag service: the card stays in the field and answers MIFARE commands. */
    private class Service extends INfcTag.Default {
        private int authenticatedSector = -1;

        @Override
        public boolean isTagUpToDate(long cookie) {
            return true;
        }

        @Override
        public TransceiveResult transceive(int handle, byte[] data, boolean raw) {
            int cmd = data[0] & 0xff;
            if ((cmd == 0x60 || cmd == 0x61) && data.length == 12) {
                // authenticate: cmd, block, 4 uid bytes, 6 key bytes; only key A FFFFFFFFFFFF opens
                authenticatedSector = -1;
                for (int i = 0; i < 6; i++) {
                    if (data[6 + i] != KEY_A[i]) {
                        return new TransceiveResult(TransceiveResult.RESULT_FAILURE, null);
                    }
                }
                authenticatedSector = (data[1] & 0xff) / 4;
                return new TransceiveResult(TransceiveResult.RESULT_SUCCESS, new byte[0]);
            }
            if (cmd == 0x30 && data.length == 2) {
                int block = data[1] & 0xff;
                if (block >= BLOCKS || block / 4 != authenticatedSector) {
                    return new TransceiveResult(TransceiveResult.RESULT_FAILURE, null);
                }
                return new TransceiveResult(TransceiveResult.RESULT_SUCCESS, blocks[block].clone());
            }
            return new TransceiveResult(TransceiveResult.RESULT_FAILURE, null);
        }
    }
}
