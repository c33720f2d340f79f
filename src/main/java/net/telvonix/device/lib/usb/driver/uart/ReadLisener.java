/*
 * Callback that receives how many bytes a read produced.
 */
package net.telvonix.device.lib.usb.driver.uart;

public interface ReadLisener {
    void onRead(int len);
}
