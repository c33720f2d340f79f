/*
 * Associates each listed entry with an integer vendor id returned by getVid.
 */
package net.telvonix.device.lib;

public enum UsbVidList {
    FTDI(1027);

    int vid;

    UsbVidList(int vid) {
        this.vid = vid;
    }

    public int getVid() {
        return vid;
    }
}
