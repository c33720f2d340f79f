/*
 * Sends one of several hex commands to the USB device from MyApplication and reassembles the reply
 * chunks into whole frames. The METERTYPE passed to setCmdType picks the command. For GET and SET
 * the read listener gathers 9-byte frames; for every other type it gathers frames of getLength() *
 * 2 + extend_length bytes. Each complete frame is posted as a hex string through mHandler to the
 * listener registered by show. setSens rebuilds the SET command, and setCmdType must be called
 * before sendCmd or getCmd.
 */
package net.telvonix.device.lib;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import net.telvonix.device.lib.usb.driver.uart.ReadLisener;
import net.telvonix.mobile.MyApplication;
import net.telvonix.mobile.util.LogWriteUtil;
import net.telvonix.mobile.util.RadixConverter;

public class ShakeDevice {
    /**
     * 当前操作命令类型
     */
    public enum METERTYPE {
        JSD, SD, WY, SET, GET,
        INNERJSD, INNERSD, INNERWY
    }

    Context context;
    private String cmd_jsd = "012001030202D7";
    private String cmd_sd = "012002030202D6";
    private String cmd_wy = "012003030202D5";
    private String inner_jsd = "012401030202D3";
    private String inner_sd = "012402030202D2";
    private String inner_wy = "012403030202D1";
    private static String cmdgetsens = "0140bf";
    /**
     * Default SET command, replaced by the string setSens builds.
     */
    private String cmdsetsens = "014940A00000D6";
    /**
     * Added to twice getLength() to size a collection frame: 2 * 1024 * 2 + 12 = 4108 bytes.
     */
    private int extend_length = 12;
    /**
     * The read listener checks this on every chunk to choose between the 9-byte GET/SET frame and
     * the long collection frame, so set it before sending.
     */
    private METERTYPE metertype;
    OnRenderViewListener onRenderViewListener;
    private float sens;

    public ShakeDevice(Context context) {
    }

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

    public METERTYPE getCmdType() {
        return metertype;
    }

    public void setCmdType(METERTYPE metertype) {
        this.metertype = metertype;
    }

    public int getLength() {
        return 2 * 1024;
    }

    public float getSens() {
        return sens;
    }

    /**
     * 设置灵敏度
     *
     * @param sens
     * @return
     */
    public String setSens(float sens) {
        try {
            this.sens = sens;
            // The raw IEEE-754 bits, as lowercase hex padded to 8 digits. For example, 1.0f
            // gives "3f800000" and the command "01493f800000" plus its LRC. 0.0f gives "00000000".
            cmdsetsens = "0149" + String.format("%08x", Float.floatToIntBits(sens));
            cmdsetsens = cmdsetsens + RadixConverter.getLrcString(cmdsetsens);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return cmdsetsens;
    }

    /**
     * Returns the command string without sending it. Only GET, SET, JSD, SD and WY are mapped; the
     * INNER types leave the empty string.
     */
    public String getCmd() {
        String temp = "";
        switch (metertype) {
            case GET:
                temp = cmdgetsens;
                break;
            case SET:
                temp = cmdsetsens;
                break;
            case JSD:
                temp = cmd_jsd;
                break;
            case SD:
                temp = cmd_sd;
                break;
            case WY:
                temp = cmd_wy;
                break;
        }
        return temp;
    }

    public void show(OnRenderViewListener onRenderViewListener) {
        this.onRenderViewListener = onRenderViewListener;
    }

    /**
     * 发送相关操作命令
     */
    public void sendCmd() {
        // Each case converts its hex string to bytes and writes all of them; a null metertype
        // makes the switch throw NullPointerException.
        switch (metertype) {
            case GET:
                byte[] buf = RadixConverter.hexstring2Bytes(cmdgetsens);
                mDeviceoid.write(buf, buf.length);
                break;
            case SET:
                byte[] buf0 = RadixConverter.hexstring2Bytes(cmdsetsens);
                mDeviceoid.write(buf0, buf0.length);
                break;
            case JSD:
                byte[] buf1 = RadixConverter.hexstring2Bytes(cmd_jsd);
                mDeviceoid.write(buf1, buf1.length);
                break;
            case SD:
                byte[] buf2 = RadixConverter.hexstring2Bytes(cmd_sd);
                mDeviceoid.write(buf2, buf2.length);
                break;
            case WY:
                byte[] buf4 = RadixConverter.hexstring2Bytes(cmd_wy);
                mDeviceoid.write(buf4, buf4.length);
                break;
            case INNERJSD:
                byte[] buf5 = RadixConverter.hexstring2Bytes(inner_jsd);
                mDeviceoid.write(buf5, buf5.length);
                break;
            case INNERSD:
                byte[] buf6 = RadixConverter.hexstring2Bytes(inner_sd);
                mDeviceoid.write(buf6, buf6.length);
                break;
            case INNERWY:
                byte[] buf7 = RadixConverter.hexstring2Bytes(inner_wy);
                mDeviceoid.write(buf7, buf7.length);
                break;
        }

    }

    /**
     * 初始化设备
     *
     * @return
     */
    public Boolean openDevice() {
        // The listener is registered before opening and cleared again if open fails, so a failed
        // open leaves no listener behind. If the device is already open, the listener is still
        // replaced.
        setReadListener();
        if (!mDeviceoid.isOpened()) {
            boolean isOpen = mDeviceoid.open();
            if (isOpen) {
                return true;
            } else {
                mDeviceoid.clearReadListener();
                return false;
            }
        }
        return true;
    }

    private void setReadListener() {
        mDeviceoid.clearReadListener();
        mDeviceoid.addReadNewListener(new ReadLisener() {
            String readStr;
            // 4108 with the default getLength(). These fields belong to the anonymous listener, so
            // a partial frame persists across onRead calls until the listener is replaced.
            int len = getLength() * 2 + extend_length;
            int dataLength = 0;
            byte[] datas = new byte[len];
            // Holds the 9-byte GET/SET reply; dataLength is shared with the long-frame path.
            byte[] dataSens = new byte[9];

            public void onRead(int size) {

                if ((mDeviceoid) == null) {
                    LogWriteUtil.saveLogInfo("warn_ShakeDevice:mdevice is null");

                    return;
                }
                if (metertype == METERTYPE.GET || metertype == METERTYPE.SET) {//获取或设置灵敏度

                    byte[] buf = new byte[size];
                    mDeviceoid.read(buf, size);

                    LogWriteUtil.saveLogInfo("original data:" + RadixConverter.bytes2HexString(buf));

                    // GET and SET replies are fixed 9-byte frames gathered from chunks. A chunk
                    // that would pass 9 bytes restarts the frame; it is copied only if it fits.
                    if (dataLength + size > 9)
                        dataLength = 0;
                    if (dataLength + size <= 9)
                        System.arraycopy(buf, 0, dataSens, dataLength, size);

                    // Worked case: with 6 bytes held and a 5-byte chunk, 11 > 9 resets dataLength
                    // to 0, the chunk lands at offset 0 and dataLength becomes 5.
                    dataLength += size;
                    if (dataLength == 9) {//读取完下位机数据组装成一个完整帧上传
                        readStr = RadixConverter.bytes2HexString(dataSens);
                        Message msg = new Message();
                        msg.obj = readStr;
                        mHandler.sendMessage(msg);
                        dataLength = 0;
                    }

                } else {//正常采集
                    LogWriteUtil.saveLogInfo("read data:" + dataLength + "," + size);
                    // Truncation example: with 4100 bytes held and a 20-byte chunk, size becomes
                    // 8, so only 8 bytes are read and the frame completes at exactly 4108.
                    if (dataLength + size > len) {
                        LogWriteUtil.saveLogInfo("data over 4108");
                        size = len - dataLength;
                    }
                    byte[] buf = new byte[size];
                    // mDeviceoid is checked again before each use, since closeDevice sets it to
                    // null.
                    if(mDeviceoid == null){

                        return;
                    }
                    mDeviceoid.read(buf, size);
                    LogWriteUtil.saveLogInfo("original data:" + RadixConverter.bytes2HexString(buf));
                    System.arraycopy(buf, 0, datas, dataLength, size);

                    dataLength += size;
                    if (dataLength == len) {//读取完下位机数据组装成一个完整帧上传
                        readStr = RadixConverter.bytes2HexString(datas);

                        LogWriteUtil.saveLogInfo("data 4108: " + readStr);

                        if(mDeviceoid == null){

                            return;
                        }

                        // clearRingBuffer is called on the device once a frame is complete, and
                        // only then is dataLength reset for the next frame.
                        mDeviceoid.clearRingBuffer();
                        dataLength = 0;
                        Message msg = new Message();
                        msg.obj = readStr;
                        mHandler.sendMessage(msg);
                    }
                }
            }
        });
    }

    /**
     * 关闭设备
     *
     * @return
     */
    public Boolean closeDevice() {
        // Succeeds only if close reports success; the listeners are then cleared and the reference
        // dropped, and any partial frame in the listener goes with it.
        if (mDeviceoid != null && mDeviceoid.close()) {
            mDeviceoid.clearReadListener();
            mDeviceoid = null;
            return true;
        }
        return false;
    }

}
