/*
 * Drives the shared USB device from MyApplication. The caller picks a command with setCmdType and
 * opens the device, and sendCmd then writes that command's bytes. Each read callback turns the
 * received bytes into a hex string and posts it through a Handler, so the listener set by show
 * gets renderView on the Handler's thread.
 */
package net.telvonix.device.lib;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import net.telvonix.device.lib.usb.driver.uart.ReadLisener;
import net.telvonix.mobile.MyApplication;
import net.telvonix.mobile.util.RadixConverter;

public class HostDevice {
	public enum METERTYPE {
		READFM, READID
	};

	private Deviceoid mDeviceoid;
	private String cmdFM = "01906F";
	private String cmdID = "01916E";
	private METERTYPE metertype;

	Context context;

	public HostDevice(Context context) {
		mDeviceoid = MyApplication.getUsbDevice();
	}

	public void show(OnRenderViewListener onRenderViewListener) {
		this.onRenderViewListener = onRenderViewListener;
	}

	OnRenderViewListener onRenderViewListener;

	public METERTYPE getCmdType() {
		return metertype;
	}

	public void setCmdType(METERTYPE metertype) {
		this.metertype = metertype;
	}

	/**
	 * setCmdType must be called first, because switching on a null metertype throws
	 * NullPointerException.
	 */
	public void sendCmd() {
		switch (metertype) {
		case READFM:
			byte[] buf = RadixConverter.hexstring2Bytes(cmdFM);
			mDeviceoid.write(buf, buf.length);
			break;
		case READID:
			buf = RadixConverter.hexstring2Bytes(cmdID);
			mDeviceoid.write(buf, buf.length);
			break;
		default:
			break;
		}
	}

	public Boolean openDevice() {
		Boolean b = false;

		if (!mDeviceoid.isOpened()) {
			if (mDeviceoid.open()) {
				setReadListener();
				b = true;
			} else {
				b = false;
			}
		} else {
			setReadListener();
			b = true;
		}
		return b;
	}

	/**
	 * Listeners are cleared first so that opening again does not register a second one and deliver
	 * each read twice.
	 */
	private void setReadListener() {
		mDeviceoid.clearReadListener();
		ReadLisener readListener = new ReadLisener() {
			String readStr;

			@Override
			public void onRead(int size) {
				byte[] buf = new byte[size];
				mDeviceoid.read(buf, size);
				readStr = RadixConverter.bytes2HexString(buf);
				Message msg = new Message();
				msg.obj = readStr;
				mHandler.sendMessage(msg);
			}
		};
		mDeviceoid.addReadListener(readListener);
	}

	/**
	 * Returns false if already closed. A successful close drops the device reference, so this
	 * instance cannot be opened again.
	 */
	public Boolean closeDevice() {
		Boolean b = false;

		if (mDeviceoid != null) {
			if (mDeviceoid.close()) {
				mDeviceoid.clearReadListener();
				mDeviceoid = null;
				b = true;
			} else {
				b = false;
			}
		} else {
			b = false;
		}
		return b;
	}

	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs HostDevice, and
	 * that thread must have one.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String readStr = (String) msg.obj;
			if (onRenderViewListener != null)
				onRenderViewListener.renderView(readStr);
		}
	};

	public interface OnRenderViewListener {
		public void renderView(String historical_data);
	}

}
