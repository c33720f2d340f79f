/*
 * Sends one fixed hex command to the USB device taken from MyApplication and reports each chunk
 * read back as a hex string. openDevice opens the device if needed and installs a read listener.
 * That listener converts each chunk with RadixConverter and posts the string through mHandler,
 * which passes it to the listener given to show. closeDevice closes the device and drops the
 * reference.
 */
package net.telvonix.device.lib;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import net.telvonix.device.lib.usb.driver.uart.ReadLisener;
import net.telvonix.mobile.MyApplication;
import net.telvonix.mobile.util.RadixConverter;

public class RFIDDevice {
    Context context;
    OnRenderViewListener onRenderViewListener;
    private String cmd = "0130CF";

    public RFIDDevice(Context context) {
    }

    /**
     * Built with the no-argument Handler constructor, so it runs on the Looper of the thread that
     * creates this object. A reading is dropped if show has not been called yet.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            String readStr = (String) msg.obj;
            if (onRenderViewListener != null) {
                onRenderViewListener.renderView(readStr);
            }
        }

    };
    private Deviceoid mDeviceoid;

    {
        mDeviceoid = MyApplication.getUsbDevice();
    }

    public interface OnRenderViewListener {
        public void renderView(String readStr);
    }

    public void show(OnRenderViewListener onRenderViewListener) {
        this.onRenderViewListener = onRenderViewListener;
    }

    public void sendCmd() {
        byte[] buf = RadixConverter.hexstring2Bytes(cmd);
        mDeviceoid.write(buf, buf.length);
    }

    /**
     * 初始化设备
     *
     * @return
     */
    public Boolean openDevice() {
        // Returns false when MyApplication handed out no device.
        if (mDeviceoid == null) {
            return false;
        }
        if (!mDeviceoid.isOpened()) {
            boolean isOpen = mDeviceoid.open();
            if (!isOpen)
                return false;
            setReadListener();
            return true;
        }
        setReadListener();
        return true;
    }

    private void setReadListener() {
        // Clearing first means a repeated openDevice call replaces the listener rather than adding
        // a second one.
        mDeviceoid.clearReadListener();
        mDeviceoid.addReadListener(new ReadLisener() {
            String readStr;

            public void onRead(int size) {
                byte[] buf = new byte[size];
                mDeviceoid.read(buf, size);
                // 把读到数据转化为16进制
                readStr = RadixConverter.bytes2HexString(buf);
                // 把读取的数据，传递到主线程更新ui
                Message msg = new Message();
                msg.obj = readStr;
                mHandler.sendMessage(msg);
            }
        });
    }

    /**
     * 关闭设备
     *
     * @return
     */
    public Boolean closeDevice() {
        if (mDeviceoid != null && mDeviceoid.close()) {
            mDeviceoid.clearReadListener();
            mDeviceoid = null;
            return true;
        }
        return false;
    }

}
