/*
 * Sends one of five hex commands to the USB device from MyApplication and passes each chunk read
 * back to the listener set by show. The METERTYPE given to setCmdType picks the command. Each
 * chunk is converted to hex by RadixConverter and posted through mHandler. Four commands are
 * fixed. setFsl builds the SETFSL command from an int plus the string RadixConverter.getLrcString
 * returns for it. Only the Context constructor fetches the device; openDevice, sendCmd and
 * closeDevice all use that reference.
 */
package net.telvonix.device.lib;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import net.telvonix.device.lib.usb.driver.uart.ReadLisener;
import net.telvonix.mobile.MyApplication;
import net.telvonix.mobile.util.RadixConverter;

public class TemperatureDevice {

    Context context;
    private String cmdLaser = "0110EF";
    private String cmdNoLaser = "0111EE";
    private String cmdOpenLaser = "0112ED";
    private String cmdCloseLaser = "0113EC";
    /**
     * Null until setFsl runs, so setFsl must come before sending SETFSL.
     */
    private String cmdSetFls;
    private METERTYPE metertype;
    OnRenderViewListener onRenderViewListener;
    private int fsl;

    /**
     * Leaves mDeviceoid null; only the Context constructor assigns the device.
     */
    public TemperatureDevice() {
    }

    public TemperatureDevice(Context context) {
        mDeviceoid = MyApplication.getUsbDevice();
    }

    /**
     * Uses the no-argument Handler constructor, so readings are delivered on the Looper of the
     * thread that creates this object.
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

    public interface OnRenderViewListener {
        public void renderView(String readStr);
    }

    /**
     * 当前操作命令类型
     */
    public enum METERTYPE {
        LASER, NOLASER, OPENLASER, CLOSELASER, SETFSL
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
     * 设置fsl并生成带校验的命令
     *
     * @param fsl
     * @return
     */
    public String setFsl(int fsl) {
        this.fsl = fsl;
        // Four-digit lowercase hex: fsl 500 gives "01f4", so the command becomes "011901f4" plus
        // its check string. Values above 65535 or below 0 widen the field; -1 gives "ffffffff".
        cmdSetFls = "0119" + String.format("%04x", fsl);
        cmdSetFls = cmdSetFls + RadixConverter.getLrcString(cmdSetFls);
        return cmdSetFls;
    }

    /**
     * 发送相关操作命令
     */
    public void sendCmd() {
        // setCmdType must be called first; a null metertype makes the switch throw
        // NullPointerException.
        switch (metertype) {
            case LASER:
                byte[] buf1 = RadixConverter.hexstring2Bytes(cmdLaser);
                mDeviceoid.write(buf1, buf1.length);
                break;
            case NOLASER:
                byte[] buf2 = RadixConverter.hexstring2Bytes(cmdNoLaser);
                mDeviceoid.write(buf2, buf2.length);
                break;
            case OPENLASER:
                byte[] buf4 = RadixConverter.hexstring2Bytes(cmdOpenLaser);
                mDeviceoid.write(buf4, buf4.length);
                break;
            case CLOSELASER:
                byte[] buf5 = RadixConverter.hexstring2Bytes(cmdCloseLaser);
                mDeviceoid.write(buf5, buf5.length);
                break;
            case SETFSL:
                byte[] buf3 = RadixConverter.hexstring2Bytes(cmdSetFls);
                mDeviceoid.write(buf3, buf3.length);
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
            // The listener is installed only after a successful open; an already open device just
            // has its listener replaced.
            setReadListener();
            return true;
        }
        setReadListener();
        return true;
    }

    private void setReadListener() {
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
        // Only a successful close clears the listeners and drops the reference; otherwise it
        // returns false and leaves both in place.
        if (mDeviceoid != null && mDeviceoid.close()) {
            mDeviceoid.clearReadListener();
            mDeviceoid = null;
            return true;
        }
        return false;
    }

}
