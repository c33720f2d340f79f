/*
 * Turns a broadcast carrying update-count extras into one POST of SOADJ10029.updateAppCount, sent
 * to the URL given in the intent and only when FunctionUtil reports a network. The server's reply
 * is only logged, and no local state changes. Without a network the report is dropped here rather
 * than queued.
 */
package net.telvonix.mobile.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import net.telvonix.mobile.MyApplication;
import net.telvonix.mobile.SOA.entity.request.AppUpdateCountRequest;
import net.telvonix.mobile.SOA.util.SOAClient;
import net.telvonix.mobile.SOA.util.SOAHandler;
import net.telvonix.mobile.util.FunctionUtil;

public class PostAppUpdateBroadcast extends BroadcastReceiver {
    
    @Override
    public void onReceive(Context context, Intent intent) {

        String countUrl = intent.getStringExtra("COUNT_URL");
        String devId = intent.getStringExtra("DEVICE_ID");
        String userId = intent.getStringExtra("USER_ID");
        String updTime = intent.getStringExtra("REFRESH_DTM");
        // APP_NO arrives as a long and is sent as text: a missing extra yields "1", and a value of
        // 42 yields "42".
        String appNo = "" + intent.getLongExtra("APP_NO", 1);
        if(FunctionUtil.isNetAvailable(MyApplication.getInstance().getApplicationContext())){
            postAppUpdateCount(context, devId, userId, updTime, appNo, countUrl);
        }
        // This is logged whether or not the request was sent.
        Log.d("net.telvonix.mobile","PostAppUpdateBroadcast onReceive");
    }

    private void postAppUpdateCount(final Context context, final String devId,
                                      final String userId, final String updTime, final String appNo,
                                      String url) {
        String action = "SOADJ10029.updateAppCount";
        // Unlike the other receivers here, this client gets an explicit base URL from COUNT_URL
        // instead of only an action name.
        SOAClient client = new SOAClient(url, action);
        AppUpdateCountRequest req = new AppUpdateCountRequest();
        req.setDEVICE_ID(devId);
        req.setUSR_ID(userId);
        req.setREFRESH_DTM(updTime);
        req.setAPP_NO(appNo);
        Log.d("upload", "upload info : " + req.toString());
        client.addRequestEntity(req);
        client.setPost(true);
        client.execute(new SOAHandler() {

            @Override
            public void renderView() {
                try {
                    Log.d("PostAppUpdateBroadcast", "handle response: " + getContent());
                } catch (Exception e) {
                    System.out.println(e);
                }
            }

        });
    }
}
