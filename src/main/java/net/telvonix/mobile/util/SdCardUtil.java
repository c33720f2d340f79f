/*
 * Reports external storage space in whole megabytes and, when the free share falls to a threshold,
 * asks the user to confirm a cleanup of old user pictures, old database rows and old crash files.
 * checkStorage starts the prompt: it reads getFreePercent, shows the confirmation dialog, and on
 * confirmation runs deleteInTotalByDaysAgo on a worker thread while a progress dialog, kept in the
 * shared static pDialog, is shown. The cleanup runs in the order pictures, database, crash files.
 * A days value of -1 switches each step from deleting by age to deleting everything.
 */
package net.telvonix.mobile.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.view.View;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import net.telvonix.mobile.MyApplication;
import net.telvonix.mobile.photo.util.FileUtils;
import net.telvonix.mobile.widget.AlertDialog;

public class SdCardUtil {

	/**
	 * Holds the progress dialog opened by showProgressDialog; a second call replaces the
	 * reference, so closeProgressDialog can close only the latest dialog.
	 */
	protected static ProgressDialog pDialog;

	public static boolean isSdCardExist() {
		// True only when the state is exactly mounted; a read-only mount reports a different state
		// and returns false.
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	public static long getFreeSize() {
		File path = Environment.getExternalStorageDirectory();
		StatFs sf = new StatFs(path.getPath());
		long blockSize = sf.getBlockSize();
		long freeBlocks = sf.getAvailableBlocks();
		// Bytes are divided down to whole megabytes, rounding down; e.g. 262144 available blocks
		// of 4096 bytes is 1073741824 bytes, which gives 1024.
		return freeBlocks * blockSize / 1024 / 1024;
	}

	public static long getAllSize() {
		File path = Environment.getExternalStorageDirectory();
		StatFs sf = new StatFs(path.getPath());
		long blockSize = sf.getBlockSize();
		long allBlocks = sf.getBlockCount();
		// Counts every block of the volume, not just the blocks available to the app, truncated to
		// whole megabytes.
		return allBlocks * blockSize / 1024 / 1024;
	}

	public static long getFreePercent() {
		File path = Environment.getExternalStorageDirectory();
		StatFs sf = new StatFs(path.getPath());
		long blockSize = sf.getBlockSize();
		long freeBlocks = sf.getAvailableBlocks();
		long allBlocks = sf.getBlockCount();

		long free = freeBlocks * blockSize / 1024 / 1024;
		long all = allBlocks * blockSize / 1024 / 1024;
		// The percent is taken from the truncated megabyte figures and rounded down, e.g. 512 free
		// of 4096 gives 12; a zero total returns 0 instead of dividing by zero.
		return all == 0 ? 0 : (100 * free / all);
	}

	public static void checkStorage(final Context context, long threshold, final int days) {
		boolean isSdCardExist = isSdCardExist();
		if (isSdCardExist) {
			long curPercent = getFreePercent();
			// The threshold is a percent compared inclusively: with 12 percent free, any threshold
			// of 12 or more shows the prompt.
			if (curPercent <= threshold) {
				new AlertDialog(context).builder().setTitle("存储卡文件清理确认").setMsg("存储卡中容量已不足，系统将删除" + days + "天前的数据，是否确认删除？")
						.setPositiveButton("确认删除", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								showProgressDialog(context, "正在删除" + days + "天前的数据，请稍候...");
								// The deletion runs off the UI thread, so the dialog is drawn; it is closed
								// back on the UI thread.
								final Handler handler = new Handler();
								new Thread() {
									@Override
									public void run() {
										// A failure during cleanup is only printed, so the code
										// below still dismisses the progress dialog.
										try {
											deleteInTotalByDaysAgo(days);
										} catch (Exception e) {
											e.printStackTrace();
										}
										handler.post(new Runnable() {
											@Override
											public void run() {
												closeProgressDialog();
											}
										});
									}
								}.start();
							}
						}).setNegativeButton("取消", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				}).show();
			}
		}
	}

	public static void showProgressDialog(Context context, String msg) {
		// The dialog is indeterminate and cancelable, so the user can dismiss it with back; the
		// deletion thread keeps running either way.
		pDialog = ProgressDialog.show(context, null, msg, true, true);
	}

	public static void closeProgressDialog() {
		if (pDialog != null) {
			pDialog.dismiss();
			// Clearing the reference makes a second close call do nothing.
			pDialog = null;
		}
	}

	/**
	 * isClearAll matters only when days is -1, where it also wipes the base tables and the stored
	 * sync time; for any other days value it is ignored.
	 */
	public static void deleteInTotalByDaysAgo(int days, boolean isClearAll) {
		deleteImageDaysAgo(days);
		deleteDatasDaysAgo(days, isClearAll);
		deleteCrashLog(days);
	}

	public static void deleteInTotalByDaysAgo(int days) {
		// Cleanup started from the storage prompt uses this overload, so it never clears the base
		// tables.
		deleteInTotalByDaysAgo(days, false);
	}

	private static void deleteImageDaysAgo(int days) {
		Calendar c = Calendar.getInstance();
		// The cutoff is now minus days, keeping the time of day; with days 7 a file goes only if
		// it was last modified more than exactly seven days ago.
		c.add(Calendar.DATE, 0 - days);
		Date d = c.getTime();

		String filePath = FileUtils.getUserPicPath();

		// A null picture path skips picture cleanup entirely.
		if (filePath != null) {
			File imgPath = new File(filePath);
			if (days == -1) {
				deleteAllFile(imgPath);
			} else {
				deleteIfBefore(d, imgPath);
			}
		}
	}

	private static void deleteIfBefore(Date d, File imgPath) {
		// listFiles returns null for a missing or unreadable directory, and the null check then
		// does nothing.
		File[] files = imgPath.listFiles();
		File f;
		long afterTime;
		Calendar cd;
		Date date;
		boolean isFlag;
		if (files != null) {
			for (int i = 0, m = files.length; i < m; i++) {
				f = files[i];
				// Recurses into subdirectories but deletes only files; directories are left in
				// place even when emptied.
				if (f.isDirectory()) {
					deleteIfBefore(d, f);
				} else {
					afterTime = f.lastModified();
					cd = Calendar.getInstance();
					cd.setTimeInMillis(afterTime);
					date = cd.getTime();
					// Strictly before the cutoff, so a file modified at the exact cutoff
					// millisecond is kept.
					isFlag = date.before(d);
					if (isFlag) {
						f.delete();
					}
				}
			}
		}
	}

	/**
	 * Empties the tree under file: files at any depth are removed, while file itself and every
	 * subdirectory remain.
	 */
	public static void deleteAllFile(File file) {
		if (file != null) {
			File[] files = file.listFiles();
			File f;
			if (files != null) {
				for (int i = 0, m = files.length; i < m; i++) {
					f = files[i];
					if (f.isDirectory()) {
						deleteAllFile(f);
					} else {
						f.delete();
					}
				}
			}
		}
	}

	private static void deleteDatasDaysAgo(int days, boolean isClearAll) {
		// -1 means clear everything, which deleteAllDatas does without a date filter.
		if (days == -1) {
			deleteAllDatas(isClearAll);
			return;
		}

		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DATE, 0 - days);
		Date date = calendar.getTime();

		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		// The cutoff is a day-only yyyy-MM-dd string, so with days 7 rows dated on the seventh day
		// back are kept and only earlier days are removed; SQLite date() yields the same format,
		// so text order equals date order.
		String later = formatter.format(date);
		SQLiteDatabase db = MyApplication.getDbHelper().open();
		db.beginTransaction();
		try {
			String where = "date(TSK_DTM) <?";
			String[] whereArgs = new String[] { later };
			// Old tasks are found first so their child rows in the region and item tables can be
			// removed by REL_NO before the task rows are deleted and can no longer be looked up.
			Cursor cursor = db.query("T_TASKINFO", null, where, whereArgs, null, null, null);
			String[] whereArgs2;
			if (cursor != null) {
				int resultCounts = cursor.getCount();
				// moveToFirst guards the loop, which runs getCount times and advances the cursor
				// once per row.
				if (resultCounts != 0 && cursor.moveToFirst()) {
					String data = new String();
					for (int i = 0; i < resultCounts; ++i) {
						data = cursor.getString(cursor.getColumnIndex("REL_NO"));
						where = "REL_NO = ?";
						whereArgs2 = new String[] { data };
						db.delete("T_TASK_REGIONS", where, whereArgs2);
						db.delete("T_TASK_ITEMS", where, whereArgs2);
						cursor.moveToNext();
					}
				}
				cursor.close();
			}
			where = "date(TSK_DTM) <?";
			whereArgs2 = new String[] { later };
			db.delete("T_TASKINFO", where, whereArgs2);
			where = "date(LOG_DTM) < ?";
			whereArgs2 = new String[] { later };
			db.delete("BASE_LOGINFO", where, whereArgs2);

			where = "date(ADATE) < ?";
			whereArgs2 = new String[] { later };
			db.delete("T_ICINPLACE", where, whereArgs2);

			where = "date(TIM) < ?";
			whereArgs2 = new String[] { later };
			db.delete("PLACE", where, whereArgs2);

			// Reached only if no delete threw; otherwise endTransaction rolls back every delete
			// made in this method.
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}

	private static void deleteAllDatas(boolean isClearAll) {
		SQLiteDatabase db = MyApplication.getDbHelper().open();
		db.beginTransaction();
		try {
			db.delete("T_TASK_REGIONS", null, null);
			db.delete("T_TASK_ITEMS", null, null);
			db.delete("T_TASKINFO", null, null);
			db.delete("BASE_LOGINFO", null, null);

			db.delete("T_ICINPLACE", null, null);
			db.delete("PLACE", null, null);

			// Also sets the base-info sync time to null in the setting preferences file, keyed by
			// the online user's organisation number, so a logged-in session is needed here.
			if (isClearAll) {
				db.delete("BASE_IRTINFO", null, null);
				db.delete("BASE_IRTLIN_INFO", null, null);
				db.delete("BASE_REGIONINFO", null, null);
				db.delete("BASE_REGIONLIN_INFO", null, null);
				db.delete("BASE_ISD_INFO", null, null);

				SharePreferenceUtil sharePreferenceUtil = new SharePreferenceUtil(MyApplication.getInstance(),
						"setting_preference_name");
				sharePreferenceUtil.setSyncBaseInfoDtm(null);
			}

			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}

	private static void deleteCrashLog(int days) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, 0 - days);
		Date d = c.getTime();

		// Crash files are taken from a fixed crash folder at the root of external storage; a
		// missing folder lists as null and nothing is deleted.
		String filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/crash";

		File imgPath = new File(filePath);
		if (days == -1) {
			deleteAllFile(imgPath);
		} else {
			deleteIfBefore(d, imgPath);
		}
	}

}
