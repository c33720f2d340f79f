/*
 * Base activity wrapping an RFIDDevice. init creates the device and registers this activity as its
 * render listener, and open reports failures by toast. scan sends a command only once the device
 * is initialized, and close drops the device only when closeDevice succeeds. renderView does
 * nothing here, so subclasses override it to receive data.
 */
package net.telvonix.mobile.activity;

import net.telvonix.device.lib.RFIDDevice;
import net.telvonix.mobile.util.ShowToast;

/**
 * RFID 基类
 * 
 */
public class RFIDBaseActivity extends BaseActivity implements
		RFIDDevice.OnRenderViewListener {

	private RFIDDevice mRfidDevice;

	/**
	 * 初始化
	 */
	public void init() {
		try {
			mRfidDevice = new RFIDDevice(this);
			mRfidDevice.show(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 关闭
	 */
	public void close(){
		try {
			if (mRfidDevice != null && mRfidDevice.closeDevice()) {
				mRfidDevice = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 打开设备
	 */
	public boolean open() {
		if (mRfidDevice != null) {
			if (mRfidDevice.openDevice()) {
				return true;
			} else {
				ShowToast.showToastShort(mActivity, "打开USB设备失败,请重试!");
			}
		} else {
			ShowToast.showToastShort(mActivity, "USB设备未初始化!");
		}
		return false;
	}
	
	/**
	 * 扫描
	 */
	public void scan(){
		if (mRfidDevice != null) {
			mRfidDevice.sendCmd();
		}
	}

	@Override
	public void renderView(String src) {

	}

}
