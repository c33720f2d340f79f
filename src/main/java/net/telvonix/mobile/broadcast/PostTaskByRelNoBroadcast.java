/*
 * Sends a serializable list of IcIsdByIptNoBean items from a broadcast to the SOA service
 * "SOADJ10006.UpdateIcIsds". When the reply reports success, it marks each matching local task
 * item through TTaskItemsDao. The receiver only starts the request. The local update runs later in
 * the handler's renderView callback, so the list is captured as a final parameter for use there.
 */
package net.telvonix.mobile.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.List;

import net.telvonix.mobile.MyApplication;
import net.telvonix.mobile.SOA.entity.response.IcIsdByIptNoBean;
import net.telvonix.mobile.SOA.util.SOAClient;
import net.telvonix.mobile.SOA.util.SOAHandler;
import net.telvonix.mobile.dao.TTaskItemsDao;

import org.json.JSONObject;

/**
 * @see 根据关联流水号总体确认
 */
public class PostTaskByRelNoBroadcast extends BroadcastReceiver{
	@Override
	public void onReceive(Context context, Intent intent) {
		// The list is read from the "ITEM_LIST" extra. A missing extra gives null, which the local
		// loop below checks for.
		List<IcIsdByIptNoBean> beans = (List<IcIsdByIptNoBean>) intent.getSerializableExtra("ITEM_LIST");
		totalConfirm(beans);
	}

	private void totalConfirm(final List<IcIsdByIptNoBean> beans){
		SOAClient client = new SOAClient("SOADJ10006.UpdateIcIsds");
		client.addAllItemDataParams(beans);
		client.execute(new SOAHandler() {
			@Override
			public void renderView() {
				try {
					JSONObject jsonObject = parseContent();
					// If the response has no isSucceed value, or that value is not the exact
					// string "true", every local item is left untouched.
					if (jsonObject.isNull("isSucceed") || !"true".equals(jsonObject.getString("isSucceed")))
						return;
					final TTaskItemsDao mTTaskItemsDao = new TTaskItemsDao(MyApplication.getInstance().getApplicationContext());
					if (beans != null) {
						for (IcIsdByIptNoBean bean : beans) {
							String relid = String.valueOf(bean.getREL_NO());
							String iptid = String.valueOf(bean.getIPT_NO());
							String isdid = String.valueOf(bean.getISD_NO());
							mTTaskItemsDao.updateItemFlg(relid, iptid, isdid);
						}
					}
				} catch (Exception e) {
					Log.e("PostTaskByRelNoBroadcast", "totalConfirm failed to mark local items", e);
				}
			}
		});
	}
}
