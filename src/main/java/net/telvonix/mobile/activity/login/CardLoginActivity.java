/*
 * Logs a user in by reading an employee card through an RFID device. The device is created with
 * its result listener in onCreate, closed in onStop, and recreated in onStart only if that close
 * succeeded and cleared the reference. Tapping the scan control opens the device and sends a read
 * command. The listener filters and decodes the returned string, shows the card bytes and posts a
 * card-login request. A successful login is saved through two DAOs before MainActivity starts.
 * Other controls move to the network settings, fast login, password login or about screens.
 */
package net.telvonix.mobile.activity.login;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import net.telvonix.device.data.decode.RFIDDataDecode;
import net.telvonix.device.lib.RFIDDevice;
import net.telvonix.mobile.R;
import net.telvonix.mobile.activity.BaseActivity;
import net.telvonix.mobile.activity.advancedsetting.AdvancedSettingServerConnActivity;
import net.telvonix.mobile.activity.main.MainActivity;
import net.telvonix.mobile.activity.setting.SettingAboutActivity;
import net.telvonix.mobile.dao.OnlineUserDao;
import net.telvonix.mobile.dao.UserGrpLinkDao;
import net.telvonix.mobile.entity.OnlineUser;
import net.telvonix.mobile.util.FunctionUtil;
import net.telvonix.mobile.util.RadixConverter;
import net.telvonix.mobile.util.RequestUtil;
import net.telvonix.mobile.util.ShowToast;

/**
 * 一卡通登录
 */

@ContentView(R.layout.activity_cardlogin)
public class CardLoginActivity extends BaseActivity {

    @ViewInject(R.id.cardinfo_textview)
    private TextView cardinfo_textview;
    @ViewInject(R.id.txtNetworkSetting)
    private TextView txtNetworkSetting;

    /**
     * Null means no device instance exists, which is the signal onStart uses to build a new one.
     */
    private RFIDDevice mRfidDevice = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        isTouch = false;
        // Underlines the network setting link by setting a flag on its text paint.
        txtNetworkSetting.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        initDevice();
    }


    @OnClick(R.id.txtNetworkSetting)
    private void OnnetworkSetting(View v) {
        Intent intent = new Intent(CardLoginActivity.this, AdvancedSettingServerConnActivity.class);
        startActivity(intent);
    }

    /*
    * 初始化设备
    * */
    private  void  initDevice(){
        mRfidDevice = new RFIDDevice(this);
        mRfidDevice.show(new DeviceRenderViewListener());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The first onStart finds the device from onCreate and skips this; later starts rebuild it
        // only after a successful close.
        if(mRfidDevice == null) {
            initDevice();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            if(mRfidDevice != null) {
                // The reference is cleared only when close reports success; otherwise the same
                // instance is kept and no new one is made on restart.
                if(mRfidDevice.closeDevice()) {
                    mRfidDevice = null;
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    @OnClick(2131492933)
    private void cardLogin(View v){
        try {
            // The read command is sent only after the device opens; card data arrives later
            // through the listener registered in initDevice.
            if(mRfidDevice.openDevice()){
                FunctionUtil.showToast(this,"请将点检仪对准员工卡进行扫描...");
                mRfidDevice.sendCmd();
            }else{
                ShowToast.showToastShort(this,"打开USB设备失败,请重试!");
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    @OnClick(R.id.fast_login)
    private void fastLogin(View v){
        Intent intent = new Intent(CardLoginActivity.this, FastLoginActivity.class);
        startActivity(intent);
        // Finishing removes this screen, so going back does not return to card login.
        finish();
    }

    @OnClick(2131492935)
    private void passwordLogin(View v) {
        Intent intent = new Intent(CardLoginActivity.this, LoginActivity.class);
        intent.putExtra("LOGIN", "login");
        startActivity(intent);
        finish();
    }

    @OnClick(R.id.txtAbout)
    private  void about(View v){
        Intent intent = new Intent(CardLoginActivity.this, SettingAboutActivity.class);
        startActivity(intent);
    }

    /*
   * 设备读取卡返回数据接口
   * */
    private class  DeviceRenderViewListener implements RFIDDevice.OnRenderViewListener {
        public  DeviceRenderViewListener(){

        }
        public void renderView(String data){
            // Accepts only 42-character strings and ignores any whose 32 characters from index 8
            // are all 'F', treating them as no usable card data.
            if(data==null || data.length() != 42 || data.substring(8,40).toUpperCase().equals("FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF")){
                return;
            }
            RFIDDataDecode decode = new RFIDDataDecode();
            RFIDDataDecode.RFIDData temp = decode.Decode(data);
            if (temp != null) {
                // Each value of data16 is formatted with %02x, so 10 becomes "0a" and 255 becomes
                // "ff"; this string is both displayed and sent to the server.
                String cardByteString = RadixConverter.arrayInt2String(temp.data16, "%02x");
                cardinfo_textview.setText(cardByteString);

                showProgressDialog("正在登录...");
                RequestUtil<OnlineUser> util = new RequestUtil<OnlineUser>(CardLoginActivity.this);
                util.setSOAListener(new RequestUtil.SOAResultListener<OnlineUser>() {
                    @Override
                    public void doResult(OnlineUser user) {
                        // The dialog is closed inside the success callback, before the user is
                        // stored and navigation happens.
                        closeProgressDialog();
                        OnlineUserDao oud = new OnlineUserDao(CardLoginActivity.this);
                        UserGrpLinkDao ugld = new UserGrpLinkDao(CardLoginActivity.this);
                        // The user is written to both the group link and online user tables before
                        // MainActivity starts, so the stored user exists when it opens.
                        ugld.insert(user);
                        oud.insertOrupdate(user);
                        Intent intent = new Intent(CardLoginActivity.this,
                                MainActivity.class);
                        startActivity(intent);
                        finish();
                    }
                });
                util.reqCardLogin(cardByteString);
            }
        }
    }
}
