/*
 * Stores the device's cumulative mobile-network byte count through TrafficDao when the device
 * shuts down and when the date changes. onReceive chooses the arguments for setRecord. A shutdown
 * stores today's date with shut-down flag 1, and a date change stores yesterday's date with flag
 * 0. setRecord stamps a DailyTraffic row with that date and the sum of received and sent bytes.
 */
package net.telvonix.mobile.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.TrafficStats;

import java.util.Calendar;

import net.telvonix.mobile.chat.bean.DailyTraffic;
import net.telvonix.mobile.dao.TrafficDao;

/**
 * 关机和日期改变时的广播,记录移动网络流量数据
 */
public class ShutDownReceiver extends BroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences sp = context.getSharedPreferences("mobilebytes", Context.MODE_PRIVATE);
        sp.edit();
        if (intent.getAction().equals(Intent.ACTION_SHUTDOWN)) {



            //关机广播,保存当天的数据

            setRecord(context, 1, false);

        } else if (intent.getAction().equals(Intent.ACTION_DATE_CHANGED)) {

            //时间改变广播(每天凌晨0点执行),保存前一天的数据

            setRecord(context, 0, true);
        }
    }

    public static void setRecord(Context context, int isTrunOff, boolean isYeaRcd) {
        Calendar calendar = Calendar.getInstance();
        //如果是获取前一天的,做一天的减法
        if (isYeaRcd) {
            // A date-change broadcast arrives after midnight, so stepping back one day labels the
            // bytes with the day they belong to. Calendar.add also rolls the month and year, so 1
            // March becomes the last day of February.
            calendar.add(Calendar.DAY_OF_MONTH, -1);
        }
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so January is stored as 0 and December as 11.
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        long rx = TrafficStats.getMobileRxBytes();//流量
        long tx = TrafficStats.getMobileTxBytes();


        // Devices without mobile traffic counters report UNSUPPORTED, and then no row is written
        // at all.
        if ((rx != TrafficStats.UNSUPPORTED) && (tx != TrafficStats.UNSUPPORTED)) {
            DailyTraffic data = new DailyTraffic();
            data.setYear(year);
            data.setMonth(month);
            data.setDay(day);
            data.setTotal(rx + tx);
            data.setShutDown(isTrunOff);
            TrafficDao util = new TrafficDao(context);
            util.insertBean(data);
        }
    }

}
