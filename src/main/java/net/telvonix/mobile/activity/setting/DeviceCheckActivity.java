/*
 * Runs a hardware check screen for four USB-attached devices (temperature, RFID card, vibration
 * and host unit) and shows their decoded readings. onCreate builds the views and starts one Timer
 * with two polling tasks, and onResume creates the device objects and registers a render listener
 * on each. A button opens a device, sets its command type and sets the isTemp or isShake flag, and
 * device replies come back through renderView to be decoded into the text views. isTemp and
 * isShake act as exclusive modes: each action clears or sets both, and the timer tasks and
 * listeners check them before acting. onDestroy closes the devices and cancels the timer.
 */
package net.telvonix.mobile.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;

import net.telvonix.device.data.decode.HostDataDecode;
import net.telvonix.device.data.decode.RFIDDataDecode;
import net.telvonix.device.data.decode.ShakeDataDecode;
import net.telvonix.device.data.decode.TemperatureDataDecode;
import net.telvonix.device.lib.HostDevice;
import net.telvonix.device.lib.RFIDDevice;
import net.telvonix.device.lib.ShakeDevice;
import net.telvonix.device.lib.TemperatureDevice;
import net.telvonix.mobile.R;
import net.telvonix.mobile.activity.BaseActivity;
import net.telvonix.mobile.activity.advancedsetting.AdvancedSettingShakeActivity;
import net.telvonix.mobile.util.RadixConverter;
import net.telvonix.mobile.util.ShowToast;
import net.telvonix.mobile.widget.TitleView;

/**
 * Button clicks all come through this class's onClick, dispatched by view id.
 */
public class DeviceCheckActivity extends BaseActivity implements View.OnClickListener{
	
	private TemperatureDevice temperatureDevice;
	private RFIDDevice rfidDevice;
	private ShakeDevice shakeDevice;
	private HostDevice hostDevice;

	private TemperatureDevice.OnRenderViewListener temptureListener;
	private RFIDDevice.OnRenderViewListener rfidListener;
	private ShakeDevice.OnRenderViewListener shakeListener;
	private HostDevice.OnRenderViewListener hostListener;
	
	private TextView currentTempTextView;
	private TextView maxTempTextView;
	private TextView minTempTextView;
	
	private TextView cardIdTextView;
	
	private TextView jsdTextView;
	private TextView sdTextView;
	private TextView wyTextView;
	private EditText lmdEditText;
	
	private TextView deviceIdTextView;
	private TextView deviceFmTextView;
	
	private Button writeInButton;
	
	/**
	 * Both timer tasks run on the Timer thread, not the UI thread; they only send commands, and
	 * replies reach the views through the device listeners.
	 */
	private TimerTask shakeTask;
	private boolean isShake;
	private TimerTask tempTask;
	private boolean isTemp;
	private Timer mTimer;

	/**
	 * Running extremes of the current temperature session, in degrees (raw value / 100); reset by
	 * the first reading after the current-temperature view is empty.
	 */
	private float maxTemp = 0;
	private float minTemp = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_check);
		
		initView();
		// The timer starts here, before any device exists; the tasks skip work until initDevice
		// has run and a flag is set.
		initTimer();
		initListener();
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
	
	private void initTimer() {
		mTimer = new Timer();
		//shake timer task
		shakeTask = new TimerTask() {			
			@Override
			public void run() {
				// Copying the field to a local keeps the null check and the call on the same
				// object even if closeAllDevice nulls the field meanwhile.
				ShakeDevice device = shakeDevice;
				if(isShake && (device != null))
				{
					device.sendCmd();
				}
			}
		};
		//temperature timer task
		tempTask = new TimerTask() {
			@Override
			public void run() {
				if(isTemp)
				{
					measureTempture();
				}
			}
		};
		// Temperature is polled every 300 ms and vibration every 1000 ms, both first firing 300 ms
		// after start.
		mTimer.schedule(tempTask, 300, 300);
		mTimer.schedule(shakeTask, 300, 1000);
	}
	
	@Override
	protected void onResume() {
		super.onResume();	
		// Runs on every resume; devices are only created when null, but the listeners are rebuilt
		// and registered again each time.
		initDevice();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		closeAllDevice();
	}

	private void initView() {
		initTitleView("硬件校验");
		mTitleView.setRefreshButtonText("校准");
		mTitleView.setRefreshButtonClickListener(new TitleView.OnRefreshButtonClickListener() {

			@Override
			public void onClick(View titlebutton) {
				// Clearing both flags stops the periodic polling before the calibration screen
				// takes over the devices.
				isTemp = isShake = false;
				startActivity(new Intent(DeviceCheckActivity.this, AdvancedSettingShakeActivity.class));
			}
		});
		
		currentTempTextView = (TextView) findViewById(R.id.current_temp_edittext);
		maxTempTextView = (TextView) findViewById(R.id.max_temp_edittext);
		minTempTextView = (TextView) findViewById(R.id.min_temp_edittext);
		
		cardIdTextView = (TextView) findViewById(R.id.card_id);
		
		jsdTextView = (TextView) findViewById(R.id.jsd_edittext);
		sdTextView = (TextView) findViewById(R.id.sd_edittext);
		wyTextView = (TextView) findViewById(R.id.wy_edittext);
		lmdEditText = (EditText)findViewById(R.id.lmd_edittext);
		
		deviceIdTextView = (TextView) findViewById(R.id.device_id);
		deviceFmTextView = (TextView) findViewById(R.id.device_version);
	}
	
	private void initListener(){
		Button tempBtn = (Button)findViewById(R.id.temp_measure);
		Button readBtn = (Button)findViewById(R.id.card_read);
		
		Button outJsdBtn = (Button)findViewById(R.id.out_jsd_btn);
		Button outSdBtn = (Button)findViewById(R.id.out_sd_btn);
		Button outWyBtn = (Button)findViewById(R.id.out_wy_btn);
		
		Button inJsdBtn = (Button)findViewById(R.id.in_jsd_btn);
		Button inSdBtn = (Button)findViewById(R.id.in_sd_btn);
		Button inWyBtn = (Button)findViewById(R.id.in_wy_btn);
		
		Button sensorBtn = (Button)findViewById(R.id.sensorBtn);
	
		writeInButton = (Button)findViewById(R.id.writeInBtn);
		
		Button deviceBtn = (Button)findViewById(R.id.device_info_btn);
		Button clearBtn = (Button)findViewById(R.id.clear_btn);
		
		
		
		tempBtn.setOnClickListener(this);
		readBtn.setOnClickListener(this);
		
		outJsdBtn.setOnClickListener(this);
		outSdBtn.setOnClickListener(this);
		outWyBtn.setOnClickListener(this);
		
		inJsdBtn.setOnClickListener(this);
		inSdBtn.setOnClickListener(this);
		inWyBtn.setOnClickListener(this);
		
		sensorBtn.setOnClickListener(this);
		
		writeInButton.setOnClickListener(this);
		
		deviceBtn.setOnClickListener(this);
		clearBtn.setOnClickListener(this);
	}
	
	private void initDevice(){
		if(temperatureDevice == null)
		{
			temperatureDevice = new TemperatureDevice(this);
		}
			
		if(rfidDevice == null)
		{
			rfidDevice = new RFIDDevice(this);
		}
		if(shakeDevice == null)
		{
			shakeDevice = new ShakeDevice(this);
		}
		
		if(hostDevice == null)
		{
			hostDevice = new HostDevice(this);
		}
		initDeviceListener();
	}
	
	private void initDeviceListener()
	{
		
		initTemptureListener();
		initRfidListener();
		initShakeListener();
		initHostListener();
	}
	
	private void initTemptureListener() {
		temptureListener = new TemperatureDevice.OnRenderViewListener() {
			@Override
			public void renderView(String data) {
				// Late replies that arrive after the mode changed are dropped.
				if(isTemp)
				{
					decodeTempData(data);
				}
			}
		};
		temperatureDevice.show(temptureListener);
	}
	
	/**
	 * The raw target temperature is in hundredths of a degree: 2534 becomes 25.34 and shows as
	 * "25.3". An empty current-temperature view marks a new session, so clearAllData also restarts
	 * max/min tracking.
	 */
	private void decodeTempData(String src) {
		TemperatureDataDecode decode = new TemperatureDataDecode();
		TemperatureDataDecode.TemperatureData_Laster data = decode.Decode_Laser(src);
		if (data != null)
		{
			float temp = ((float) data.targetTemp) / 100;
			if(TextUtils.isEmpty(currentTempTextView.getText().toString()))
			{
				maxTemp = minTemp = temp;
			}
			else
			{
				maxTemp = Math.max(temp, maxTemp);
				minTemp = Math.min(temp, minTemp);
			}
			currentTempTextView.setText(String.format("%.1f", temp));
			maxTempTextView.setText(String.format("%.1f", maxTemp));
			minTempTextView.setText(String.format("%.1f", minTemp));
		}
	}
	
	private void initRfidListener()
	{
		rfidListener = new RFIDDevice.OnRenderViewListener() {
			
			@Override
			public void renderView(String data) {
				decodeRfidData(data);
			}
		};
		rfidDevice.show(rfidListener);
	}
	
	private void decodeRfidData(String str){
		// Only 42-character frames are decoded; shorter or partial replies are ignored.
		if(str == null || str.length() != 42)
		{
			return;
		}
		RFIDDataDecode decode = new RFIDDataDecode();
		RFIDDataDecode.RFIDData data = decode.Decode(str);
		if(data != null)
		{
			// Each value in data16 is printed as two lower-case hex digits and joined into the
			// card id.
			cardIdTextView.setText(RadixConverter.arrayInt2String(data.data16, "%02x"));
		}
		
	}
	
	private void initShakeListener()
	{
		shakeListener = new ShakeDevice.OnRenderViewListener() {
			
			@Override
			public void renderView(String data) {
				// Closes the progress dialog opened by measureShake or changeDeviceSensor as soon
				// as any vibration reply arrives.
				closeProgressDialog();
				decodeShakeData(data);
			}
		};
		
		shakeDevice.show(shakeListener);
	}
	
	private void decodeShakeData(String src){
		ShakeDataDecode decode = new ShakeDataDecode();
		// isShake selects the measurement decoder; otherwise the reply is read as a sensitivity
		// answer to a GET or SET command.
		if(isShake)
		{
			ShakeDataDecode.ShakeData shakeData = decode.Decode(src, 2);
			if (shakeData != null) {
				// An isOverRun value of 0xFF shows the pipe_lost message and clears isShake, which
				// stops the 1000 ms polling.
				if (shakeData.isOverRun == 0xFF) {
					ShowToast.showToastShort(mActivity,
							getResources().getString(R.string.pipe_lost));
					isShake = false;
				} else {
					// For the JSD and SD types the value is in hundredths (1234 shows as "12.34");
					// for WY it is shown as the raw integer.
					int measureVal = shakeData.value;
					if(shakeDevice.getCmdType() == ShakeDevice.METERTYPE.JSD || shakeDevice.getCmdType() == ShakeDevice.METERTYPE.INNERJSD)
					{
						jsdTextView.setText(String.format("%.2f", measureVal / 100.));
					}
					else if (shakeDevice.getCmdType() == ShakeDevice.METERTYPE.SD || shakeDevice.getCmdType() == ShakeDevice.METERTYPE.INNERSD) {
						sdTextView.setText(String.format("%.2f", measureVal / 100.));
					}
					else if(shakeDevice.getCmdType() == ShakeDevice.METERTYPE.WY || shakeDevice.getCmdType() == ShakeDevice.METERTYPE.INNERWY)
					{
						wyTextView.setText(""+measureVal);
					}
				}
			}
		}
		else {
			ShakeDataDecode.ShakeData_Sens sensData = decode.Decode_Sens(src);
			if(sensData != null)
			{
				float sens = sensData.sens;
				if(shakeDevice.getCmdType() == ShakeDevice.METERTYPE.SET)
				{
					ShowToast.showToastLong(mActivity, String.format("振动灵敏度被置为：%.2f", sens));
				}
				else if(shakeDevice.getCmdType() == ShakeDevice.METERTYPE.GET)
				{
					// The write button is only shown after a sensitivity has been read back, so a
					// user edits a value that came from the device.
					writeInButton.setVisibility(View.VISIBLE);
					lmdEditText.setText("" + sens);
				}
			}
		}
	}
	
	
	private void initHostListener() {
		hostListener = new HostDevice.OnRenderViewListener() {
			
			@Override
			public void renderView(String data) {
				// Device info is read in two steps: the firmware reply (READFM) triggers a READID
				// request, and that reply lands in the else branch.
				if(HostDevice.METERTYPE.READFM == hostDevice.getCmdType())
				{
					if(!TextUtils.isEmpty(data))
					{
						//analyze
						HostDataDecode decode = new HostDataDecode();
						HostDataDecode.HostData_FM hostData_FM = decode.Decode_FM(data);
						if(hostData_FM != null)
						{
							deviceFmTextView.setText("" + hostData_FM.fm);
						}
						
						// The ID request is sent whenever the firmware reply is non-empty, even if
						// it could not be decoded.
						readDeviceInfo(HostDevice.METERTYPE.READID);
					}
				}
				else
				{
					if(!TextUtils.isEmpty(data))
					{
						//analyze
						HostDataDecode decode = new HostDataDecode();
						HostDataDecode.HostData_ID hostData_ID = decode.Decode_ID(data);
						if(hostData_ID != null)
						{
							deviceIdTextView.setText(hostData_ID.id);
						}
					}
				}
			}
		};
		
		hostDevice.show(hostListener);
	}
	
	/**
	 * Clearing both flags and cancelling the timer stops further sends once the devices are
	 * closed.
	 */
	private void closeAllDevice(){
		if(temperatureDevice != null)
		{
			temperatureDevice.closeDevice();
			temperatureDevice = null;
		}
		if(rfidDevice != null)
		{
			rfidDevice.closeDevice();
			rfidDevice = null;
		}
		if(shakeDevice != null)
		{
			shakeDevice.closeDevice();
			shakeDevice = null;
		}
		if(hostDevice != null)
		{
			hostDevice.closeDevice();
		}
		isTemp = false;
		isShake = false;
		if(mTimer != null)
		{
			mTimer.cancel();
			mTimer = null;
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.writeInBtn:				
				System.out.println("click write button");
				writeInSensor();
				break;
			case R.id.sensorBtn:				
				System.out.println("click sensor");
				getDeviceSensor();
				break;
			case R.id.clear_btn:			
				System.out.println("click clear button");
				clearAllData();
				break;
			case R.id.device_info_btn:			
				System.out.println("click device info");
				readDeviceInfo(HostDevice.METERTYPE.READFM);
				break;
			case R.id.temp_measure:
				System.out.println("click tempture");
				// Temperature mode only starts if the USB device opens; polling then happens
				// through tempTask.
				if(temperatureDevice != null && temperatureDevice.openDevice())
				{
					isTemp = true;
					isShake = false;
				}
				else
				{
					Toast.makeText(this,"打开USB设备失败,请重试!", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.card_read:				
				System.out.println("click read card");
				readCard();		
				break;
			case R.id.out_jsd_btn:				
				System.out.println("click out jsd");
				measureShake(ShakeDevice.METERTYPE.JSD);
				break;
			case R.id.out_sd_btn:				
				System.out.println("click out sd");
				measureShake(ShakeDevice.METERTYPE.SD);
				break;
			case R.id.out_wy_btn:				
				System.out.println("click out wy");
				measureShake(ShakeDevice.METERTYPE.WY);
				break;
			case R.id.in_jsd_btn:			
				System.out.println("click in jsd");
				measureShake(ShakeDevice.METERTYPE.INNERJSD);
				break;
			case R.id.in_sd_btn:		
				System.out.println("click in sd");
				measureShake(ShakeDevice.METERTYPE.INNERSD);
				break;
			case R.id.in_wy_btn:
				System.out.println("click in wy");
				measureShake(ShakeDevice.METERTYPE.INNERWY);
				break;
			default:
				break;
		}
	}
	
	private void measureShake(ShakeDevice.METERTYPE metertype)
	{
		// measureShake does not send a command itself; shakeTask sends one every second while
		// isShake is true, using the type set here.
		if (shakeDevice != null && shakeDevice.openDevice()) 
		{
			showProgressDialog("正在处理中......");
			shakeDevice.setCmdType(metertype);
			isShake = true;
			isTemp = false;
		}
		else {
			Toast.makeText(this, "打开USB设备失败,请重试!", Toast.LENGTH_SHORT).show();
		}
	}
	
	private void measureTempture(){
		TemperatureDevice device = temperatureDevice;
		if (device != null) 
		{
			// The LASER command type is set before every send, so a type changed elsewhere is
			// overwritten on each poll.
			device.setCmdType(net.telvonix.device.lib.TemperatureDevice.METERTYPE.LASER);
			device.sendCmd();
		}
	}
	
	private void clearAllData(){
		isTemp = false;
		isShake = false;
		
		currentTempTextView.setText("");
		maxTempTextView.setText("");
		minTempTextView.setText("");
		    
		cardIdTextView.setText("");
		   
		jsdTextView.setText("");
		sdTextView.setText("");
		wyTextView.setText("");
		lmdEditText.setText("");
		   
		deviceFmTextView.setText("");
		deviceIdTextView.setText("");
	}
	
	private void readDeviceInfo(HostDevice.METERTYPE metertype)
	{
		isTemp = false;
		isShake = false;
		if(hostDevice != null)
		{
			if(hostDevice.openDevice())
			{
				hostDevice.setCmdType(metertype);
				hostDevice.sendCmd();
			}
			else
			{
				Toast.makeText(this,"打开USB设备失败,请重试!", Toast.LENGTH_SHORT).show();
			}
		}
	}

	private void readCard() {
		isTemp = false;
		isShake = false;
		if (rfidDevice != null)
		{
			if(rfidDevice.openDevice())
			{
				rfidDevice.sendCmd();
				// The command is sent again after 1000 ms on the UI thread, reopening the device
				// first; the field is checked for null because the screen may have been destroyed
				// by then.
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						if(rfidDevice != null && rfidDevice.openDevice())
						{
							rfidDevice.sendCmd();
						}
					}
				}, 1000);
			}
			else
			{
				Toast.makeText(this,"打开USB设备失败,请重试!", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	private void getDeviceSensor(){
		isTemp = false;
		isShake = false;
		if (shakeDevice != null) 
		{
			if(shakeDevice.openDevice())
			{
				shakeDevice.setCmdType(ShakeDevice.METERTYPE.GET);
				shakeDevice.sendCmd();
				// As with card reading, the GET request is repeated once after 1000 ms.
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						if(shakeDevice != null && shakeDevice.openDevice())
						{
							shakeDevice.setCmdType(ShakeDevice.METERTYPE.GET);
							shakeDevice.sendCmd();
						}
					}
				}, 1000);
			}
			else
			{
				Toast.makeText(this,"打开USB设备失败,请重试!", Toast.LENGTH_SHORT).show();
			}
			
		}
	}
	
	private void writeInSensor() {
		isTemp = false;
		isShake = false;

		// An empty field leaves sensorData at 0, which fails the range check, so the range message
		// is shown rather than the format message.
		String temp = lmdEditText.getText().toString();
		float sensorData = 0;
		try {
			if (!"".equals(temp))
				sensorData = Float.parseFloat(temp);
			// Accepted range is 2 to 100 inclusive: "1.5" is rejected, "50" is sent.
			if ((sensorData < 2) || (sensorData > 100)) {
				ShowToast.showToastShort(mActivity, "灵敏度超过允许范围(2-100)!");
			} else {
				changeDeviceSensor(sensorData);
			}
		} catch (NumberFormatException e) {
			ShowToast.showToastShort(mActivity, "输入格式错误!");
			e.printStackTrace();
		}
	}

	/**
	 * Sends a SET with the new sensitivity, then sends it once more after 1000 ms; the reply is
	 * shown as a toast by decodeShakeData.
	 */
	private void changeDeviceSensor(final float sens) {
		try {
			showProgressDialog("正在处理，请稍候...");
			if (shakeDevice.openDevice()) {
				shakeDevice.setCmdType(ShakeDevice.METERTYPE.SET);
				shakeDevice.setSens(sens);
				shakeDevice.sendCmd();
				
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						if (shakeDevice != null) {
							shakeDevice.setCmdType(ShakeDevice.METERTYPE.SET);
							shakeDevice.setSens(sens);
							shakeDevice.sendCmd();
						}
					}
				}, 1000);
			} else {
				Toast.makeText(this, "打开USB设备失败,请重试!", Toast.LENGTH_SHORT).show();
				// The dialog is closed here because no reply will arrive to close it through the
				// shake listener.
				closeProgressDialog();
			}
		} catch (Exception e) {
			e.printStackTrace();
			closeProgressDialog();
		}
	}


	
	
}
