/*
 * Serves one accepted socket connection on its own thread. run loops while
 * ConnectService.ioThreadFlag is set, and on each pass readFromSocket reads one frame (4-byte
 * length, 1-byte command, content) and hands it to a handler that writes a reply frame of the same
 * shape. Upload handlers and their response handlers share state through static fields of
 * ConnectService (bean, icisdBeans, relno), so each upload command must arrive before its matching
 * response command. After a login, a task download or a successful upload reply, the reply's
 * command byte names the next step: images first, then task items, then tasks, then -1 once
 * nothing is pending.
 */
package net.telvonix.socket;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.List;

import net.telvonix.mobile.MyApplication;
import net.telvonix.mobile.SOA.entity.response.IcIsdByIptNoBean;
import net.telvonix.mobile.SOA.entity.response.TotalInfoResponse;
import net.telvonix.mobile.SOA.util.Session;
import net.telvonix.mobile.dao.OnlineUserDao;
import net.telvonix.mobile.dao.TTaskInfoDao;
import net.telvonix.mobile.dao.TTaskItemsDao;
import net.telvonix.mobile.download.TaskThread;
import net.telvonix.mobile.entity.OnlineUser;
import net.telvonix.mobile.photo.util.Bimp;
import net.telvonix.mobile.util.LogWriteUtil;
import net.telvonix.mobile.util.SharePreferenceUtil;
import net.telvonix.mobile.util.UserSaveTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * socket Connect to push informaion
 */
public class ThreadReadWriterIOSocket implements Runnable {


	/**
	 * The accepted connection; run closes it in its finally block whatever way the loop ends.
	 */
	private Socket socket;
	private static final String TAG = "ThreadReadWriterIOSocket";
	private static final int ZERO = 0;
	private static final String format = "UTF-8";

	/**
	 * Command bytes that readFromSocket dispatches on; TASK_PARAMS, TASK_DOWN, IMG_UPLOAD,
	 * ITEM_UPLOAD, TASK_UPLOAD and DEVICE_TEST are also written back as reply commands.
	 */
	private static final byte LOGIN = 7;
	private static final byte NEXT_CMD = 8;
	private static final byte TASK_DOWN = 20;
	private static final byte IMG_UPLOAD = 16;
	private static final byte ITEM_UPLOAD = 17;
	private static final byte TASK_UPLOAD = 18;
	private static final byte DEVICE_TEST = 21;
	private static final byte TASK_PARAMS = 19;
	private static final byte IMGR = 0x1b;
	private static final byte ITEMR = 43;
	private static final byte TASKR = 59;

	/**
	 * Values for the "result" field of the JSON that sendResult frames.
	 */
	private static final String success = "success";
	private static final String fail = "fail";

	private OnlineUserDao onlineUserDao;
	private TTaskInfoDao mTaskInfoDao;
	private TTaskItemsDao mTaskItemsDao;
	private Context context;

	/**
	 * Builds the DAOs here, so every handler below can use them from the first frame on.
	 */
	ThreadReadWriterIOSocket(Context context, Socket socket) {
		this.socket = socket;
		this.context = context;
		initDB();
    }

	private void initDB() {
		mTaskInfoDao = new TTaskInfoDao(context);
		mTaskItemsDao = new TTaskItemsDao(context);
		onlineUserDao = new OnlineUserDao(context);
	}

	@Override
	public void run() {

        Log.d(TAG, Thread.currentThread().getName()
                + "---->a client has connected to server!");

		BufferedOutputStream out = null;
		BufferedInputStream in = null;
		try {
			try {
				out = new BufferedOutputStream(socket.getOutputStream());
				in = new BufferedInputStream(socket.getInputStream());
				//Read data in the cycle
				while (ConnectService.ioThreadFlag && socket.isConnected()) {
					try {
						// Writes one urgent byte as a liveness probe; if the connection has broken
						// it throws, the outer catch logs the disconnect and breaks the loop.
						socket.sendUrgentData(0xFF);
						try {
                            Log.v(TAG, Thread.currentThread().getName()
                                    + "---->will read......");
                            // Errors that escape readFromSocket are logged by the inner catch, and
                            // the loop goes on to the next frame.
                            readFromSocket(in, out);
                        } catch (Exception e) {
                            Log.e(TAG, Thread.currentThread().getName()
                                    + "---->read write error111111");
                        }
					} catch (Exception e) {
						LogWriteUtil.saveSocketLog("client socket disconnect");
						break;
					}
				}
				// Reached only when the loop exits; the finally block below still closes the
				// socket if stream setup or closing throws.
				out.close();
				in.close();
			} catch (Exception e) {
				Log.e(TAG, Thread.currentThread().getName()
						+ "---->read write error222222");
				e.printStackTrace();
			}
		} finally {
			try {
				if (socket != null) {
					Log.v(TAG, Thread.currentThread().getName()
							+ "---->client.close()");
					socket.close();
				}
			} catch (IOException e) {
				Log.e(TAG, Thread.currentThread().getName()
						+ "---->read write error333333");
				e.printStackTrace();
			}
		}
	}

	/**
	 * Loops because read may return fewer bytes than asked, e.g. a 4-byte header arriving as 3
	 * then 1 bytes takes two reads. A negative count means end of stream, and the resulting
	 * IOException reaches readFromSocket's catch.
	 */
	private static void readFully(InputStream in, byte[] buf) throws IOException {
		int off = 0;
		while (off < buf.length) {
			int n = in.read(buf, off, buf.length - off);
			if (n < 0) {
				throw new IOException("stream closed");
			}
			off += n;
		}
	}

    // Reads one frame: 4-byte length, 1-byte command, then the content
    private void readFromSocket(InputStream in, OutputStream out) {
        try {
            byte[] bufLen = new byte[4];
			readFully(in, bufLen);
			// Used only by commands that carry content; the others leave the length unused.
			int length = FormatUtil.bytesToInt(bufLen);//内容长度
			LogWriteUtil.saveSocketLog("content length is " + length);

			byte[] command = new byte[1];
			readFully(in, command);
			LogWriteUtil.saveSocketLog("get command is " + Integer.toHexString(command[0] & 0xFF));

			// Only LOGIN, TASK_DOWN, IMGR, ITEMR and TASKR read the content bytes, through
			// FormatUtil.formatIsToString with the decoded length.
			switch (command[0]) {
				case LOGIN:
					String response = FormatUtil.formatIsToString(in, length);
					saveUserInfo(response, out);
					break;

				case NEXT_CMD:
					sendNextCmd(out);
					break;

				case IMG_UPLOAD:
					uploadImages(out);
					break;

				case ITEM_UPLOAD:
					uploadTaskItems(out);
					break;

				case TASK_UPLOAD:
					uploadTasks(out);
					break;

				case TASK_PARAMS:
					String params = getTaskParams();
					LogWriteUtil.saveSocketLog("getTotalInfo params is " + params);
					sendParams(params, out);
					break;

				case TASK_DOWN:
					String result = FormatUtil.formatIsToString(in, length);
					saveTaskInfo(result, out);
					break;

				case DEVICE_TEST:
					//Judge connect valid.
					sendResult(success, DEVICE_TEST, out);
					break;

				case IMGR:
					response = FormatUtil.formatIsToString(in, length);
					readImageResponse(response, out);
					break;

				case ITEMR:
					response = FormatUtil.formatIsToString(in, length);
					readItemResponse(response, out);
					break;

				case TASKR:
					response = FormatUtil.formatIsToString(in, length);
					readTaskResponse(response, out);
					break;

				default:
					// An unknown command is answered with "fail" under that same command byte.
					sendResult(fail, command[0], out);
					break;
			}
        } catch (Exception e) {
			// Any exception from the header reads or a handler ends here, and the peer gets a
			// "fail" frame with command -1.
			sendResult(fail, (byte) -1, out);
            Log.v(TAG, Thread.currentThread().getName()
                    + "---->receiveFileFromSocket error");
			LogWriteUtil.saveSocketLog("readFromSocket error");
        }
    }

	/**
	 * Save login info
	 * @param result
	 * @param out
	 */
	private void saveUserInfo(String result, final OutputStream out) {
		LogWriteUtil.saveSocketLog("get user info");
		OnlineUser loginBean = JSON.parseObject(result, OnlineUser.class);
		if (loginBean != null) {
			Session.setSessionKey(loginBean.getSessionKey());
			// An empty org number is stored as "-1", and getTaskParams later sends it as orgNo.
			if (TextUtils.isEmpty(loginBean.getOrgNo()))
				loginBean.setOrgNo("-1");
			Session.setOnlineUser(loginBean);

			loginBean.setPassword(loginBean.getPassword());
			loginBean.setIsRecordPwd(1);

			UserSaveTask userTask = new UserSaveTask(context);
			// The reply waits until UserSaveTask reports back; the boolean is ignored, so device
			// info is sent whether the save worked or not.
			userTask.setResultListener(new UserSaveTask.TaskSaveResultListener() {
				public void doResult(boolean result) {
					sendDeviceInfo(out);
				}
			});
			userTask.execute(loginBean);
		} else {
			// A null parse result gets a "fail" frame with command -1 and no user is stored.
			sendResult(fail, (byte) -1, out);
		}
	}

	/**
	 * Send device info to server
	 * @param out
	 */
	private void sendDeviceInfo(OutputStream out) {
		try {
			JSONObject object = new JSONObject();
			// "result" holds the device id here instead of success/fail, and task_count is the
			// size of the unsubmitted task list, e.g. 2 when two tasks wait.
			object.put("result", getDeviceId());
			object.put("task_count", getUploadTasks().size());

			LogWriteUtil.saveSocketLog("send device infos " + object.toString());

			byte[] bufMsg = object.toString().getBytes(format);
			//写内容长度
			out.write(FormatUtil.intToByte(bufMsg.length));
			out.flush();
			//写指令
			out.write(0x21);
			out.flush();
			//写结果
			out.write(bufMsg);
			out.flush();
		} catch (Exception e) {
			LogWriteUtil.saveSocketLog("send message error");
		}
	}

	/**
	 * Send next command, means server has receive data.
	 * @param out
	 * @throws IOException
	 */
	private void sendNextCmd(OutputStream out) throws IOException {
		//写内容长度
		out.write(FormatUtil.intToByte(ZERO));
		// The length is zero, so no content follows the TASK_PARAMS command byte.
		out.flush();
		//写指令
		out.write(TASK_PARAMS);
		out.flush();
	}

	/**
	 * Upload pictures
	 * @param out
	 */
	private void uploadImages(OutputStream out) {
		// Kept in ConnectService.bean so readImageResponse can mark this same item once the peer
		// confirms; with no item left, "fail" goes out with command -1.
		ConnectService.bean = mTaskItemsDao.getTop1();
		if (ConnectService.bean == null) {
			sendResult(fail, (byte) -1, out);
			return;
		}
		JSONObject imageJson = new JSONObject();
		// If building the JSON throws, the error is only logged and the object is sent with
		// whatever keys were already put.
		try {
			imageJson.put("REL_NO", ConnectService.bean.getREL_NO());
			imageJson.put("ISD_NO", ConnectService.bean.getISD_NO());
			imageJson.put("IMAGE", Bimp.getBitmapBase64String(ConnectService.bean.getFILE_NAM()));
		} catch (Exception e) {
			LogWriteUtil.saveSocketLog("push image error");
		}
		//向socket中发送数据
		try {
			//将字符串转换成二进制，用于显示字符串的字节数
			byte[] bufMsg = imageJson.toString().getBytes(format);
			//写内容长度
			out.write(FormatUtil.intToByte(bufMsg.length));
			out.flush();
			//写指令
			out.write(0x1a);
			out.flush();
			//写结果
			out.write(bufMsg);
			out.flush();
		} catch (IOException e) {
			LogWriteUtil.saveSocketLog("write file error");
			e.printStackTrace();
		}
	}

	private void readImageResponse(String response, OutputStream out) {
		LogWriteUtil.saveSocketLog("image upload response is " + response);
		try {
			// Success is a substring test, so any response text containing "true" counts.
			if (response.contains("true")) {
				mTaskItemsDao.updateItemImgFlg(String.valueOf(ConnectService.bean.getREL_NO()),
						String.valueOf(ConnectService.bean.getIPT_NO()),
						String.valueOf(ConnectService.bean.getISD_NO()));
				// Picks the next step: another image if one is left, otherwise ITEM_UPLOAD if
				// items are pending, otherwise TASK_UPLOAD if tasks are pending, otherwise -1.
				if (mTaskItemsDao.getTop1() == null) {
					if (getUploadTaskItems().size() == 0) {
						if (getUploadTasks().size() == 0) {
							sendResult(success, (byte) -1, out);
						} else
							sendResult(success, TASK_UPLOAD, out);
					} else
						sendResult(success, ITEM_UPLOAD, out);
				} else
					sendResult(success, IMG_UPLOAD, out);
			} else {
				sendResult(fail, IMG_UPLOAD, out);
			}
		} catch (Exception e) {
			e.printStackTrace();
			sendResult(fail, IMG_UPLOAD, out);
		}
	}

	/**
	 * Exceptions propagate, so readFromSocket answers a failure with "fail" and command -1.
	 */
	private void uploadTaskItems(OutputStream out) throws Exception {
		// Stored so readItemResponse marks exactly the items sent in this frame.
		ConnectService.icisdBeans = getUploadTaskItems();
		JSONObject jsonObject = new JSONObject();
		JSONArray jsonArray = new JSONArray();
		try {
			for (int i = 0; i < ConnectService.icisdBeans.size(); i++) {
				IcIsdByIptNoBean itemBean = ConnectService.icisdBeans.get(i);
				JSONObject jsonItem = new JSONObject();
				// Items with an empty check time are left out of the JSON array.
				if (!TextUtils.isEmpty(itemBean.getCHK_DTM())) {
					jsonItem.put("REL_NO", itemBean.getREL_NO());
					jsonItem.put("ISD_NO", itemBean.getISD_NO());
					jsonItem.put("IPT_NO", itemBean.getIPT_NO());
					// Empty optional fields go out as "" so each key is present in every entry.
					jsonItem.put("FLG_TYP", TextUtils.isEmpty(itemBean.getFLG_TYP()) ? "" : itemBean.getFLG_TYP());
					jsonItem.put("VAL_NUM", TextUtils.isEmpty(itemBean.getVAL_NUM()) ? "" : itemBean.getVAL_NUM());
					jsonItem.put("VAL_DSC", TextUtils.isEmpty(itemBean.getVAL_DSC()) ? "" : itemBean.getVAL_DSC());
					jsonItem.put("CHK_DTM", itemBean.getCHK_DTM());
					jsonItem.put("EQU_NO", MyApplication.getInstance().getDeviceId_2());
					jsonItem.put("ELC_NO", itemBean.getELC_NO());
					jsonArray.put(jsonItem);
				}
			}
			jsonObject.put("list", jsonArray);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		LogWriteUtil.saveSocketLog("task items is " + jsonObject.toString());
		//向socket中发送数据
		byte[] bufMsg = jsonObject.toString().getBytes(format);
		//写内容长度
		out.write(FormatUtil.intToByte(bufMsg.length));
		out.flush();
		//写指令
		out.write(0x2a);
		out.flush();
		//写结果
		out.write(bufMsg);
		out.flush();
	}

	private void readItemResponse(String response, OutputStream out) {
		LogWriteUtil.saveSocketLog("item upload response is " + response);
		try {
			if (response.contains("true")) {
				// Flags every item from the last ITEM_UPLOAD, then steers to TASK_UPLOAD or -1.
				for (IcIsdByIptNoBean bean : ConnectService.icisdBeans) {
					mTaskItemsDao.updateItemFlg(String.valueOf(bean.getREL_NO()),
							String.valueOf(bean.getIPT_NO()),
							String.valueOf(bean.getISD_NO()));
				}
				if (getUploadTasks().size() == 0) {
					sendResult(success, (byte) -1, out);
				} else {
					sendResult(success, TASK_UPLOAD, out);
				}
			} else {
				sendResult(fail, ITEM_UPLOAD, out);
			}
		} catch (Exception e) {
			e.printStackTrace();
			sendResult(fail, ITEM_UPLOAD, out);
		}
	}

	private void uploadTasks(OutputStream out) throws Exception {
		List<String> taskUploads = getUploadTasks();

		//向socket中发送数据
		ConnectService.relno = taskUploads.get(0);
		JSONObject taskJson = new JSONObject();
		try {
			// The first and last check times of this task's items bound the upload as beginDtm and
			// endDtm.
			String[] dtms = mTaskItemsDao.getFirstAndLastDtm(ConnectService.relno);
			taskJson.put("beginDtm", dtms[0]);
			taskJson.put("endDtm", dtms[1]);
			taskJson.put("memo", "已检");
			taskJson.put("relNO", ConnectService.relno);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		String msg = taskJson.toString();
		LogWriteUtil.saveSocketLog("upload task is " + msg);
		byte[] bufMsg = msg.getBytes(format);
		//写内容长度
		out.write(FormatUtil.intToByte(bufMsg.length));
		out.flush();
		//写指令
		out.write(0x3a);
		out.flush();
		//写结果
		out.write(bufMsg);
		out.flush();
	}

	private void readTaskResponse(String response, OutputStream out) {
		LogWriteUtil.saveSocketLog("task upload response is " + response);
		try {
			if (response.contains("true")) {
				// Marks the acknowledged task with status "02" before counting what is left.
				mTaskInfoDao.updateStatusFlg(ConnectService.relno, "02");
				if (getUploadTasks().size() > 0) {
					JSONObject jsonTasks = new JSONObject();
					// With three tasks still pending this sends {"toupload_count":3} under
					// TASK_UPLOAD, so the peer can ask for the next one.
					jsonTasks.put("toupload_count", getUploadTasks().size());
					LogWriteUtil.saveSocketLog("task return is " + jsonTasks.toString());
					//向socket中发送数据
					byte[] bufMsg = jsonTasks.toString().getBytes(format);
					//写内容长度
					out.write(FormatUtil.intToByte(bufMsg.length));
					out.flush();
					//写指令
					out.write(TASK_UPLOAD);
					out.flush();
					//写结果
					out.write(bufMsg);
					out.flush();
				} else {
					sendResult(success, (byte) -1, out);
				}
			} else {
				sendResult(fail, TASK_UPLOAD, out);
			}
		} catch (Exception e) {
			e.printStackTrace();
			sendResult(fail, TASK_UPLOAD, out);
		}
	}

	/**
	 * 解析保存收到的数据
	 * @param result
	 * @param out
	 */
	private void saveTaskInfo(String result, final OutputStream out) {
		LogWriteUtil.saveSocketLog("get task info is " + result);
		// The parsed response drives both the TaskThread save and the stored pb list below.
		final TotalInfoResponse bean = JSON.parseObject(result, TotalInfoResponse.class);
		LogWriteUtil.saveSocketLog("解析数据结束：" + System.currentTimeMillis());
		TaskThread taskThread = new TaskThread(bean);
		// The reply is written only when TaskThread calls onFinish; the same image, item, task
		// order as readImageResponse picks the command.
		taskThread.setmListener(new TaskThread.ProgressListener() {
			@Override
			public void onFinish(boolean isOk) {
				//发送下载进度响应
				if (isOk) {
					// The task time is updated only when the save succeeded; the reply goes out
					// either way.
					onlineUserDao.updateTaskTime(bean.getNowDtm());
				}
				if (mTaskItemsDao.getTop1() == null) {
					if (getUploadTaskItems().size() == 0) {
						if (getUploadTasks().size() == 0) {
							sendResult(success, (byte) -1, out);
						} else
							sendResult(success, TASK_UPLOAD, out);
					} else
						sendResult(success, ITEM_UPLOAD, out);
				} else
					sendResult(success, IMG_UPLOAD, out);
			}
		});
		taskThread.start();
		// Runs right after start without waiting for TaskThread, so the pb list is stored before
		// the task data is saved.
		MyApplication.getInstance().setPbBeans(bean.getPbList());
		SharePreferenceUtil sp = new SharePreferenceUtil(context, "setting_preference_name");
		sp.savePbList("pbKey", bean.getPbList());
	}

	/**
	 * Frames {"result": value} under the given command; "success" is 20 bytes of JSON, so the
	 * length field carries 20.
	 */
	private void sendResult(String result, byte command, OutputStream out) {
		try {
			JSONObject object = new JSONObject();
			object.put("result", result);

			LogWriteUtil.saveSocketLog("send msg result is " + object.toString());

			byte[] bufMsg = object.toString().getBytes(format);
			//写内容长度
			out.write(FormatUtil.intToByte(bufMsg.length));
			out.flush();
			//写指令
			out.write(command);
			out.flush();
			//写结果
			out.write(bufMsg);
			out.flush();
		} catch (Exception e) {
			// Write failures are only logged, so callers never see them.
			LogWriteUtil.saveSocketLog("send message error");
		}
	}

	private String getDeviceId() {
		String deviceId = "";
		try {
			TelephonyManager tManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// If the lookup throws, the empty string set above is returned.
			deviceId = tManager.getDeviceId();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return deviceId;
	}

	/**
	 * Frames the query from getTaskParams under TASK_DOWN; a write failure propagates to
	 * readFromSocket.
	 */
	private void sendParams(String param, OutputStream out) throws Exception {
		byte[] bufMsg = param.getBytes(format);
		//写内容长度
		out.write(FormatUtil.intToByte(bufMsg.length));
		out.flush();
		//写指令
		out.write(TASK_DOWN);
		out.flush();
		//写结果
		out.write(bufMsg);
		out.flush();
	}

	private String getTaskParams() {
		JSONObject jsonObject = new JSONObject();
		try {
			SharePreferenceUtil sp = new SharePreferenceUtil(context, "setting_preference_name");
			// orgNo comes from the user that saveUserInfo put into Session on LOGIN. Any failure
			// here becomes a RuntimeException, which readFromSocket answers with "fail" and -1.
			jsonObject.put("orgNo", Session.getOnlineUser().getOrgNo());
			jsonObject.put("REL_NOS", mTaskInfoDao.getTaskArrays());
			jsonObject.put("begDtm", "");
			jsonObject.put("endDtm", "");
			jsonObject.put("pbSta", "");
			// chkDtm is the last base-info sync time stored in preferences, while the begin, end
			// and pb status filters are sent empty.
			jsonObject.put("chkDtm", sp.getSyncBaseInfoDtm());
		} catch (Exception e) {
			System.err.println("put error");
			throw new RuntimeException(e);
		}
		return jsonObject.toString();
	}

	private List<IcIsdByIptNoBean> getUploadTaskItems() {
		// Items with a check time, the given ISD_STA filter and FLG_UPLOAD "0"; this list is both
		// the item upload payload and the pending check in each next-step choice.
		return mTaskItemsDao.querySomeData("CHK_DTM IS NOT NULL AND ISD_STA NOT LIKE '%未检%' and FLG_UPLOAD=?", new String[]{"0"});
	}

	/**
	 * Tasks from getAllUnSubmitTasks; uploadTasks sends only the first, and the list size is what
	 * device info and task replies report.
	 */
	private List<String> getUploadTasks() {
		return mTaskInfoDao.getAllUnSubmitTasks();
	}
}
