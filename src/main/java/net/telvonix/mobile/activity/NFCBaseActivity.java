/*
 * Base activity that turns NFC card taps into a string callback for subclasses. A subclass calls
 * initNfcDevice, which gets the adapter and builds a PendingIntent aimed back at this same
 * activity. onResume then prompts for the NFC settings if NFC is off and starts foreground
 * dispatch, and onPause stops it. A card delivered while the activity is in front arrives through
 * onNewIntent, is resolved by the NfcDevice and is passed to onNfcCardRead. The isCardScan flag
 * gates setup, dispatch and the callback.
 */
package net.telvonix.mobile.activity;

import android.app.PendingIntent;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.provider.Settings;
import android.view.View;

import net.telvonix.device.nfc.NfcDevice;
import net.telvonix.mobile.util.FunctionUtil;
import net.telvonix.mobile.widget.AlertDialog;

/**
 * NFC刷卡基类
 */

public abstract class NFCBaseActivity extends BaseActivity {

	private PendingIntent mPendingIntent;
	private NfcAdapter nfcAdapter;
	private NfcDevice nfcDevice;
	// 是否启用NFC刷卡
	private boolean isCardScan=true;

	@Override
	protected void onResume() {
		super.onResume();
		enableNfc();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 切到后台时停止NFC前台分发
		if (nfcAdapter != null)
			nfcAdapter.disableForegroundDispatch(this);
	}

	/**
	 * onNewIntent是触发NFC感应的Activity被要求运行时被调用，如果你的Activity已经显示，
	 * 那么系统要求运行这个Activity的时候不会建立并显示一个新的Activity实例，相反，这种情况下onNewIntent方法会被调用。
	 * 而且从onResume方法联合使用可以确保你的Activity响应所有NFC感应的正在运行的Activity。
	 * 一旦发现Activity执行，你就可以打开传递给Activity的Intent并进行处理。如果Intent是NfcAdapter扩展ACTION_TAG_DISCOVERED，那么扩展字段中会包括代表NFC感应的Tag对象。
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so that later getIntent calls see the card intent, not the
		// one that started the activity.
		setIntent(intent);

		// 扫描后回调
		if(isCardScan){
			onNfcCardRead(nfcDevice.resolveIntent(intent));
		}
		
	}

	/**
	 * NFC刷卡初始化
	 *
	 */
	public void initNfcDevice(boolean isCardScan) {
		this.isCardScan =isCardScan;
		if (isCardScan) {
			nfcDevice = NfcDevice.getmNfcDevice(this);
			nfcAdapter = NfcAdapter.getDefaultAdapter(this);
			if (nfcAdapter == null) {
				FunctionUtil.showToast(mActivity, "NFC通信不可用");
			} else {
				// SINGLE_TOP on the activity's own class sends each dispatched card back to the
				// running instance through onNewIntent instead of starting a new one.
				mPendingIntent = PendingIntent.getActivity(this, 0, new Intent(
						this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
			}
		}

	}
	
	/**
	 * 启动NFC设备
	 *
	 */
	private void enableNfc() {
		
		if (nfcAdapter != null) {
			if (isCardScan&&(!nfcAdapter.isEnabled())) {
				showWirelessSettingsDialog();
			}
		}
		// Runs even after the settings prompt is shown, because nfcScan itself skips dispatch
		// while the adapter is disabled.
		nfcScan();
	}

	/**
	 * 启动扫描
	 */
	public void nfcScan() {
		if (nfcAdapter != null && nfcAdapter.isEnabled() ){
			if( isCardScan){
				try {
					nfcAdapter.enableForegroundDispatch(this, mPendingIntent, null, null);
				} catch (Exception e) {
					e.printStackTrace();
				}
			
		}
	}
	}

	private void showWirelessSettingsDialog() {
		try {
			AlertDialog alertDialog = new AlertDialog(this);
			alertDialog.builder();
			alertDialog.setMsg("NFC未打开，请到设置中打开");
			alertDialog.setPositiveButton("确定", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(
							Settings.ACTION_WIRELESS_SETTINGS);
					startActivity(intent);
				}
			});
			alertDialog.setNegativeButton("取消", null);
			if (!isFinishing()) {
				alertDialog.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 刷卡成功后需要加的功能
	 * @param card
	 */
	public abstract void onNfcCardRead (String card);
}
