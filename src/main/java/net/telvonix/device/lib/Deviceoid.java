/*
 * Runs two threads over one ring buffer, which is locked on mRing. ReadThread appends each
 * received packet through putRing, which raises mUnread and stamps mLastReadTime. NotifyThread
 * waits for a quiet gap, then hands mUnread to the listeners, which pull the bytes with read.
 * mConnection doubles as the open flag: open sets it last, and close clears it first. write works
 * only between the two.
 */
package net.telvonix.device.lib;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.hardware.usb.UsbRequest;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import net.telvonix.device.lib.usb.driver.uart.ReadLisener;

/**
 * USB 串口通道。点检仪的传感器经 FTDI 芯片(UsbVidList.FTDI)接在 USB 上：open 找到该设备、取得权限、
 * 占用接口并把串口设为 115200bps 8N1 无流控；读线程把收到的数据放进环形缓冲区，线路静默 READ_GAP
 * 毫秒(一帧收完)后，通知各 ReadLisener.onRead(len)，监听者再用 read 取走这 len 个字节。
 */
public class Deviceoid {
    /**
     * Nothing in this class receives this broadcast. After the user allows access, open has to be
     * called again.
     */
    private static final String ACTION_USB_PERMISSION = "net.telvonix.device.lib.USB_PERMISSION";

    // FTDI 厂商请求
    private static final int FTDI_REQTYPE_OUT = UsbConstants.USB_TYPE_VENDOR | UsbConstants.USB_DIR_OUT;
    private static final int SIO_RESET = 0;
    private static final int SIO_SET_FLOW_CTRL = 2;
    private static final int SIO_SET_BAUD_RATE = 3;
    private static final int SIO_SET_DATA = 4;
    /** 115200bps：除数 3000000/115200 取整为 26 */
    private static final int BAUD_115200 = 0x001A;
    /** 8 位数据、无校验、1 位停止位 */
    private static final int DATA_8N1 = 0x0008;
    /**
     * Milliseconds. It bounds each control transfer, each bulk write and the wait for the read
     * thread in close.
     */
    private static final int TIMEOUT = 1000;

    /** FTDI 每个读包前 2 个字节是调制解调器和线路状态，不是数据 */
    private static final int STATUS_LENGTH = 2;
    /** 线路静默多少毫秒算一帧收完，比 FTDI 默认的 16ms 延迟定时器长 */
    private static final int READ_GAP = 50;
    /**
     * 16384 bytes. Once the ring is full, putRing overwrites the oldest byte.
     */
    private static final int RING_SIZE = 16 * 1024;

    private Context mContext;
    private UsbManager mUsbManager;
    /**
     * Volatile so that write and isOpened, called from other threads, see open and close at once.
     * Non-null means open.
     */
    private volatile UsbDeviceConnection mConnection;
    private UsbInterface mInterface;
    private UsbEndpoint mEndpointOut;
    private UsbRequest mRequest;
    /**
     * Loop condition for both worker threads. close clears it before waking them.
     */
    private volatile boolean mReading;
    private Thread mReadThread;
    private Thread mNotifyThread;

    private final List<ReadLisener> mListeners = new ArrayList<ReadLisener>();

    // 环形缓冲区，以自身为锁
    private final byte[] mRing = new byte[RING_SIZE];
    /**
     * Index of the oldest stored byte. mRingCount runs from 0 to RING_SIZE.
     */
    private int mRingStart;
    private int mRingCount;
    /** 已收到、还没通知监听者的字节数 */
    private int mUnread;
    private long mLastReadTime;

    public Deviceoid(Context context) {
        mContext = context;
        mUsbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
    }

    /**
     * 打开设备。没有插着 FTDI 设备、或还没有 USB 权限(此时弹出授权框，允许后再打开)时返回 false。
     */
    public boolean open() {
        if (isOpened()) {
            return true;
        }
        UsbDevice device = null;
        // Takes the first device with the FTDI vendor ID. The product ID is not checked.
        for (UsbDevice d : mUsbManager.getDeviceList().values()) {
            if (d.getVendorId() == UsbVidList.FTDI.getVid()) {
                device = d;
                break;
            }
        }
        if (device == null) {
            return false;
        }
        if (!mUsbManager.hasPermission(device)) {
            // The permission request is asynchronous, so this call reports failure right away.
            mUsbManager.requestPermission(device,
                    PendingIntent.getBroadcast(mContext, 0, new Intent(ACTION_USB_PERMISSION), 0));
            return false;
        }
        UsbDeviceConnection connection = mUsbManager.openDevice(device);
        if (connection == null) {
            return false;
        }
        UsbInterface intf = device.getInterface(0);
        // force=true detaches any kernel driver from interface 0.
        if (!connection.claimInterface(intf, true)) {
            connection.close();
            return false;
        }
        UsbEndpoint endpointIn = null;
        UsbEndpoint endpointOut = null;
        // Keeps the bulk endpoints. If a direction has several, the last one found wins.
        for (int i = 0; i < intf.getEndpointCount(); i++) {
            UsbEndpoint endpoint = intf.getEndpoint(i);
            if (endpoint.getType() != UsbConstants.USB_ENDPOINT_XFER_BULK) {
                continue;
            }
            if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) {
                endpointIn = endpoint;
            } else {
                endpointOut = endpoint;
            }
        }
        UsbRequest request = new UsbRequest();
        // Short-circuit order: setUart runs only if both endpoints exist, and the request is
        // initialised only after the UART is set up. Any failure releases the interface and closes
        // the connection.
        if (endpointIn == null || endpointOut == null || !setUart(connection)
                || !request.initialize(connection, endpointIn)) {
            connection.releaseInterface(intf);
            connection.close();
            return false;
        }

        // Clearing before the threads start stops bytes and counts left from an earlier session
        // from being reported.
        clearRingBuffer();
        mInterface = intf;
        mEndpointOut = endpointOut;
        mRequest = request;
        mReading = true;
        // The buffer is one max-size IN packet, so each queued request holds a whole packet.
        mReadThread = new ReadThread(connection, request, endpointIn.getMaxPacketSize());
        mNotifyThread = new NotifyThread();
        mReadThread.start();
        mNotifyThread.start();
        // Published last, so write and isOpened never see a connection whose endpoint and threads
        // are not ready.
        mConnection = connection;
        return true;
    }

    /**
     * 复位芯片，设波特率、数据格式，关流控
     */
    private boolean setUart(UsbDeviceConnection connection) {
        // Each transfer runs only if the one before returned >= 0, so the first error stops the
        // sequence. Flow control value 0 turns it off.
        return connection.controlTransfer(FTDI_REQTYPE_OUT, SIO_RESET, 0, 0, null, 0, TIMEOUT) >= 0
                && connection.controlTransfer(FTDI_REQTYPE_OUT, SIO_SET_BAUD_RATE, BAUD_115200, 0, null, 0, TIMEOUT) >= 0
                && connection.controlTransfer(FTDI_REQTYPE_OUT, SIO_SET_DATA, DATA_8N1, 0, null, 0, TIMEOUT) >= 0
                && connection.controlTransfer(FTDI_REQTYPE_OUT, SIO_SET_FLOW_CTRL, 0, 0, null, 0, TIMEOUT) >= 0;
    }

    public boolean isOpened() {
        return mConnection != null;
    }

    /**
     * 关闭设备，停掉读线程并放开接口。已关闭时也返回 true。
     */
    public boolean close() {
        UsbDeviceConnection connection = mConnection;
        if (connection == null) {
            return true;
        }
        // Cleared first so that concurrent write calls return -1 during teardown.
        mConnection = null;
        mReading = false;
        // cancel makes the pending requestWait return and ReadThread leave its loop. interrupt
        // wakes NotifyThread from mRing.wait, and it returns.
        mRequest.cancel();
        mReadThread.interrupt();
        mNotifyThread.interrupt();
        try {
            mReadThread.join(TIMEOUT);
        } catch (InterruptedException e) {
        }
        // The request is closed only after the read thread has ended or the join has timed out.
        mRequest.close();
        connection.releaseInterface(mInterface);
        connection.close();
        return true;
    }

    /**
     * 发送命令
     *
     * @return 写出的字节数，未打开或失败时为 -1
     */
    public int write(byte[] buf, int size) {
        UsbDeviceConnection connection = mConnection;
        if (connection == null) {
            return -1;
        }
        // Blocks up to TIMEOUT and returns the byte count, or a negative value on failure.
        return connection.bulkTransfer(mEndpointOut, buf, size, TIMEOUT);
    }

    /**
     * 从环形缓冲区取出最多 size 个字节放到 buf 开头
     *
     * @return 取出的字节数
     */
    public int read(byte[] buf, int size) {
        synchronized (mRing) {
            // Limited to the bytes stored, so an empty ring returns 0. buf must hold at least size
            // bytes. mUnread is not changed.
            int len = Math.min(size, mRingCount);
            for (int i = 0; i < len; i++) {
                buf[i] = mRing[mRingStart];
                // Wraps around: with RING_SIZE 16384, index 16383 is followed by 0.
                mRingStart = (mRingStart + 1) % RING_SIZE;
            }
            mRingCount -= len;
            return len;
        }
    }

    public void clearRingBuffer() {
        synchronized (mRing) {
            mRingStart = 0;
            mRingCount = 0;
            mUnread = 0;
        }
    }

    /**
     * onRead is called on NotifyThread, not the UI thread. Adding the same listener twice makes it
     * run twice.
     */
    public void addReadListener(ReadLisener listener) {
        synchronized (mListeners) {
            mListeners.add(listener);
        }
    }

    /**
     * 换成只有这一个监听者
     */
    public void addReadNewListener(ReadLisener listener) {
        synchronized (mListeners) {
            mListeners.clear();
            mListeners.add(listener);
        }
    }

    public void clearReadListener() {
        synchronized (mListeners) {
            mListeners.clear();
        }
    }

    /**
     * 放进环形缓冲区，满了丢掉最旧的
     */
    private void putRing(byte[] buf, int off, int len) {
        synchronized (mRing) {
            for (int i = 0; i < len; i++) {
                // When full, (start + count) % size equals start, so the oldest byte is
                // overwritten and start moves past it.
                mRing[(mRingStart + mRingCount) % RING_SIZE] = buf[off + i];
                if (mRingCount < RING_SIZE) {
                    mRingCount++;
                } else {
                    mRingStart = (mRingStart + 1) % RING_SIZE;
                }
            }
            // Capped so a notification never asks for more bytes than are kept. For example, 20000
            // unnotified bytes report 16384.
            mUnread = Math.min(mUnread + len, mRingCount);
            mLastReadTime = System.currentTimeMillis();
            // Wakes NotifyThread whether it waits without a limit or for the rest of a gap.
            mRing.notifyAll();
        }
    }

    /**
     * 逐包读 IN 端点，去掉每包的状态字节，数据放进环形缓冲区
     */
    private class ReadThread extends Thread {
        private UsbDeviceConnection connection;
        private UsbRequest request;
        private ByteBuffer buffer;

        ReadThread(UsbDeviceConnection connection, UsbRequest request, int packetSize) {
            this.connection = connection;
            this.request = request;
            this.buffer = ByteBuffer.allocate(packetSize);
        }

        @Override
        public void run() {
            while (mReading) {
                buffer.clear();
                // Queue one packet and wait for it. A failed queue, or requestWait returning a
                // different request (as after cancel), ends the loop.
                if (!request.queue(buffer, buffer.capacity()) || connection.requestWait() != request) {
                    break;
                }
                // position is the number of bytes received. A packet holding only the two status
                // bytes gives 0 and stores nothing.
                int len = buffer.position() - STATUS_LENGTH;
                if (len > 0) {
                    putRing(buffer.array(), STATUS_LENGTH, len);
                }
            }
        }
    }

    /**
     * 线路静默 READ_GAP 毫秒后，把新收到的字节数通知各监听者
     */
    private class NotifyThread extends Thread {
        @Override
        public void run() {
            while (mReading) {
                int len = 0;
                synchronized (mRing) {
                    try {
                        long quiet = System.currentTimeMillis() - mLastReadTime;
                        if (mUnread == 0) {
                            mRing.wait();
                        } else if (quiet < READ_GAP) {
                            mRing.wait(READ_GAP - quiet);
                        } else {
                            // Takes the count and resets it under the lock, so bytes that arrive
                            // later start a new count.
                            len = mUnread;
                            mUnread = 0;
                        }
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                if (len > 0) {
                    ReadLisener[] listeners;
                    synchronized (mListeners) {
                        // Copies the list so callbacks run without holding the lock and may add or
                        // clear listeners.
                        listeners = mListeners.toArray(new ReadLisener[mListeners.size()]);
                    }
                    for (ReadLisener listener : listeners) {
                        // Every listener gets the same len, but all share one ring read position.
                        // Bytes one listener reads are gone for the next.
                        listener.onRead(len);
                    }
                }
            }
        }
    }
}
