/*
 * Sends one of three fixed hex commands to the USB device from MyApplication and reports each
 * chunk read back as a hex string. The METERTYPE passed to setCmdType picks the command.
 * openDevice opens the device if it is not open and installs a read listener. That listener
 * converts each chunk with RadixConverter and posts it through mHandler, which calls the listener
 * registered by show. setCmdType must be called before sendCmd, and closeDevice drops the device
 * reference.
 */
package net.telvonix.device.lib;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import net.telvonix.device.lib.usb.driver.uart.ReadLisener;
import net.telvonix.mobile.MyApplication;
import net.telvonix.mobile.util.RadixConverter;

public class SensorVerifyDevice {
    /**
     * 当前操作命令类型
     */
    public enum METERTYPE {
        SHAKECOLLECT, SHAKEVERIFY, SHAKEAUTO
    }

    Context context;
    private String cmdCollect = "0121DE";
    private String cmdVerify = "0122DD";
    private String cmdAuto = "0123DC";
    /**
     * Stays null until setCmdType is called; sendCmd switches on it, and switching on null throws
     * NullPointerException.
     */
    private METERTYPE metertype;
    OnRenderViewListener onRenderViewListener;

    public SensorVerifyDevice(Context context) {
    }

    /**
     * Created with the no-argument Handler constructor, so messages are handled on the Looper of
     * the thread that builds this object.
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

    public METERTYPE getCmdType() {
        return metertype;
    }

    public void setCmdType(METERTYPE metertype) {
        this.metertype = metertype;
    }

    /**
     * 发送相关操作命令
     */
    public void sendCmd() {
        switch (metertype) {
            case SHAKECOLLECT:
                byte[] buf1 = RadixConverter.hexstring2Bytes(cmdCollect);
                mDeviceoid.write(buf1, buf1.length);
                break;
            case SHAKEVERIFY:
                byte[] buf2 = RadixConverter.hexstring2Bytes(cmdVerify);
                mDeviceoid.write(buf2, buf2.length);
                break;
            case SHAKEAUTO:
                byte[] buf4 = RadixConverter.hexstring2Bytes(cmdAuto);
                mDeviceoid.write(buf4, buf4.length);
                break;
        }

    }

    /**
     * 初始化设备
     *
     * @return
     */
    public Boolean openDevice() {
        if (!mDeviceoid.isOpened()) {
            boolean isOpen = mDeviceoid.open();
            if (!isOpen)
                return false;
            // The listener is installed only after a successful open; on failure nothing is
            // registered and false is returned.
            setReadListener();
            return true;
        }
        setReadListener();
        return true;
    }

    private void setReadListener() {
        // Clearing first means calling openDevice on an already open device replaces the listener
        // instead of stacking another.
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
        // Only a successful close clears the listeners and releases the reference; otherwise false
        // is returned and nothing changes.
        if (mDeviceoid != null && mDeviceoid.close()) {
            mDeviceoid.clearReadListener();
            mDeviceoid = null;
            return true;
        }
        return false;
    }

}
