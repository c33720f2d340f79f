/*
 * Shows the SIM's phone number and asks for the account balance by texting a query to the
 * carrier's service number, then reading the reply SMS. Above API level 18 a receiver only notes
 * that an SMS arrived; after a 2-second delay through mHandler, the newest inbox row is read from
 * the SMS provider. On older levels the receiver parses the incoming PDUs directly and aborts the
 * broadcast. Both paths take up to six characters after the 余额 keyword and keep only digits and
 * dots. The receiver registered in onCreate is the one unregistered in onDestroy.
 */
package net.telvonix.mobile.activity.setting;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import net.telvonix.mobile.R;
import net.telvonix.mobile.widget.TitleView;

/**
 * SIM卡模块，主要包含SIM卡里的电话号码和余额查询两项功能
 * <p>
 */
@ContentView(R.layout.activity_setting_sim)
public class SettingSimActivity extends Activity {
    @ViewInject(R.id.phone_number)
    private TextView phoneNumber;//电话号码
    @ViewInject(R.id.account_bill)
    private TextView accountBill;//余额信息
    @ViewInject(R.id.titleview)
    private TitleView titleView;

    /**
     * Default service number; initData replaces it based on the SIM operator code, and both reply
     * paths accept only messages from this number.
     */
    private String operaterNumber = "10010";//运营商服务号码

    private TelephonyManager tm;

    /**
     * True when onCreate received saved state, so a recreated activity does not send another query
     * SMS.
     */
    private boolean recreated;//是否为重建的界面

    private GetMessage getMessage;
    private GetMessage44 getMessage44;

    public static final int HANDLE_GET_SYSMSG = 10003;//延时广播信息
    public static final String ACTION_GET_SYSMSG = "android.provider.Telephony.SMS_RECEIVED";//系统广播

    /**
     * Created with the activity on the main thread, so getDbMessage can update accountBill
     * directly from here.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == HANDLE_GET_SYSMSG) {
                Toast.makeText(getApplicationContext(), "in Handler", Toast.LENGTH_SHORT).show();
                getDbMessage();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        //注册接收系统消息的广播
        IntentFilter intentFilter = new IntentFilter(ACTION_GET_SYSMSG);
        // Above level 18 the receiver only schedules an inbox read; at 18 or below, a
        // priority-1000 receiver parses the SMS itself so it can abort the broadcast.
        if (Build.VERSION.SDK_INT > 18) {
            Toast.makeText(this, "level > 18", Toast.LENGTH_SHORT).show();
            getMessage44 = new GetMessage44();
            registerReceiver(getMessage44, intentFilter);
        } else {
            Toast.makeText(this, "level <=18", Toast.LENGTH_SHORT).show();
            getMessage = new GetMessage();
            intentFilter.setPriority(1000);
            registerReceiver(getMessage, intentFilter);
        }
        initView();
        // Must be set before initData, which reads it to decide whether to send the query.
        recreated = savedInstanceState != null;
        initData();
    }

    @Override
    protected void onDestroy() {
        // onCreate creates exactly one of the two receivers, so the non-null one is the registered
        // one.
        if (getMessage44 != null) {
            unregisterReceiver(getMessage44);//解注册广播
        } else {
            unregisterReceiver(getMessage);//解注册广播
        }
        // Drops any pending delayed inbox read so it cannot run after the activity is destroyed.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void initView() {
        titleView.setTitle("SIM相关");
        titleView.setBackButtonClickListener(new TitleView.OnBackButtonClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
    }

    private void initData() {
        //手机号码
        String tel = tm.getLine1Number();
        // Example: a number stored as +86 followed by eleven digits is shown as just the eleven
        // digits.
        if (!TextUtils.isEmpty(tel))
            phoneNumber.setText(tel.startsWith("+86") ? tel.substring(3) : tel);

        //获取运营商
        String operator = tm.getSimOperator();

        // The query SMS is sent only when an operator code is available and the activity is not recreated.
        if (!TextUtils.isEmpty(operator) && !recreated) {
            // Operator codes not listed here keep the default 10010.
            if (operator.equals("46000") || operator.equals("46002") || operator.equals("46007")) {
                //中国移动
                operaterNumber = "10086";
            } else if (operator.equals("46001")) {
                //中国联通
                operaterNumber = "10010";
            } else if (operator.equals("46003")) {
                //中国电信
                operaterNumber = "10000";
            }

            // Sent with no sent or delivery intents, so the outcome of the send is not reported
            // back to this activity.
            sendMessage2(operaterNumber, "cxye");
        }
    }


    private void sendMessage2(String sendTo, String message) {
        SmsManager sms = SmsManager.getDefault();
        sms.sendTextMessage(sendTo, null, message, null, null);
    }

    class GetMessage extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // ---get the SMS message passed in---
            Bundle bundle = intent.getExtras();
            SmsMessage[] msgs = null;

            if (bundle != null) {
                //---retrieve the SMS message received---
                Object[] pdus = (Object[]) bundle.get("pdus");
                msgs = new SmsMessage[pdus.length];
                for (int i = 0; i < msgs.length; i++) {
                    msgs[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
                    String phone = msgs[i].getOriginatingAddress();
                    String message = msgs[i].getMessageBody();

                    // Only messages from the service number are parsed, and the first one that
                    // contains the keyword ends the loop.
                    if (phone.equals(operaterNumber)) {
                        int _index = message.indexOf("余额");
                        int index = _index + 2;
                        // Without the keyword, the next PDU is examined.
                        if (_index == -1)
                            continue;
                        // The keyword is two characters, hence the offset of 2. Example: a body
                        // with 余额12.50元 gives the six characters 12.50元, and the filter below
                        // keeps 12.50.
                        String temp = (String) message.subSequence(index, Math.min(index + 6, message.length()));
                        String con = "";
                        for (int j = 0; j < temp.length(); j++) {
                            char cc = temp.charAt(j);
                            if (cc == '.' || (cc >= '0' && cc <= '9'))
                                con += cc;
                        }
                        accountBill.setText(con);
                        // Stops this ordered broadcast from reaching lower-priority receivers.
                        abortBroadcast();
                        break;
                    }
                }
            }
        }
    }

    class GetMessage44 extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // This path reads no message data from the intent; each broadcast schedules one
            // delayed inbox read.
            Toast.makeText(context, "get receiver signal", Toast.LENGTH_SHORT).show();
            //延时2000毫秒获取接收到的短信，等待短信存进数据库
            mHandler.sendEmptyMessageDelayed(HANDLE_GET_SYSMSG, 2000);
        }
    }

    private void getDbMessage() {
        ContentResolver cr = getContentResolver();
        String[] projection = new String[]{"_id", "address", "body", "date"};
        Uri uri = Uri.parse("content://sms/inbox");
        // Sorted by _id descending, so moveToFirst lands on the newest inbox message.
        Cursor cu = cr.query(uri, projection, null, null, "_id desc");
        if (cu.getCount() > 0) {
            if (cu.moveToFirst()) {
                cu.getLong(0);
                String address = cu.getString(1);
                String body = cu.getString(2);

                // Only the newest message is checked, and only if it came from the service number;
                // an earlier reply sitting behind a newer message is not read.
                if (address.equals(operaterNumber)) {
                    int _index = body.indexOf("余额");
                    int index = _index + 2;
                    if (_index == -1) {
                        // The cursor is closed on this early return as well as at the end.
                        cu.close();
                        return;
                    }
                    // Same parsing as the receiver: up to six characters after the keyword,
                    // keeping only digits and dots.
                    String temp = (String) body.subSequence(index, Math.min(index + 6, body.length()));
                    String con = "";
                    for (int j = 0; j < temp.length(); j++) {
                        char cc = temp.charAt(j);
                        if (cc == '.' || (cc >= '0' && cc <= '9'))
                            con += cc;
                    }
                    accountBill.setText(con);
                }
            }
        }

        cu.close();
    }
}
