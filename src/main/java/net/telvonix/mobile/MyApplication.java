/*
 * Holds process-wide state for the app: one static instance, the database helper, a device object,
 * screen size, saved coordinates, chat contacts and bindings to two local services. onCreate sets
 * the instance, opens the database (killing the process if it cannot), runs a database version
 * update, creates helpers, registers a battery receiver, configures the image loader and tries to
 * reconnect to a saved Wi‑Fi network. After login, registerUploadReceiver starts the upload and
 * location services and listens for connectivity changes; each connected change calls
 * uploadTaskItem, which broadcasts one pending checked item. Messages go to the top float and
 * flash services only after their bind calls have connected.
 */
package net.telvonix.mobile;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.usb.UsbManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.os.AsyncTask;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import cn.bmob.im.BmobChat;
import cn.bmob.im.BmobUserManager;
import cn.bmob.im.bean.BmobChatUser;
import cn.bmob.im.db.BmobDB;
import cn.bmob.v3.datatype.BmobGeoPoint;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import net.telvonix.device.lib.Deviceoid;
import net.telvonix.mobile.SOA.entity.response.IcIsdByIptNoBean;
import net.telvonix.mobile.SOA.entity.response.ItemFlgType;
import net.telvonix.mobile.SOA.entity.response.PbBean;
import net.telvonix.mobile.broadcast.BatteryReceiver;
import net.telvonix.mobile.broadcast.ShutDownReceiver;
import net.telvonix.mobile.chat.util.CollectionUtils;
import net.telvonix.mobile.util.SharePreferenceUtil;
import net.telvonix.mobile.dao.DBHelper;
import net.telvonix.mobile.dao.TTaskItemsDao;
import net.telvonix.mobile.entity.ExistWifi;
import net.telvonix.mobile.location.LocationService;
import net.telvonix.mobile.service.FlashControlService;
import net.telvonix.mobile.service.TopFloatService;
import net.telvonix.mobile.upload.AutoUploadService;
import net.telvonix.mobile.util.LogWriteUtil;
import net.telvonix.mobile.util.ShowToast;
import net.telvonix.mobile.util.WifiAdmin;
import net.telvonix.mobile.util.WifiConnect;
import net.telvonix.mobile.widget.pattern.LockPatternUtils;

public class MyApplication extends Application {

    public static List<Activity> activityList = new ArrayList<>();
    /**
     * Replaced as a whole by setPbBeans; the list passed in is stored as is, not copied.
     */
    private List<PbBean> pbBeans = new ArrayList<>();
    private List<ItemFlgType> flgTypes = new ArrayList<>();

    public static BmobGeoPoint lastPoint = null;
    private boolean isUpload = false;
    private boolean isOverTime = false;

    /**
     * Changed only through the static setAttached, so it is shared by all callers in the process.
     */
    private static boolean isAttached;

    /**
     * There is no setter: registerUploadReceiver sets it to true and unRegisterUploadReceiver sets
     * it to false.
     */
    private static boolean isLogin;

    public static boolean isAttached() {
        return isAttached;
    }

    public static void setAttached(boolean isAttached) {
        MyApplication.isAttached = isAttached;
    }

    public static boolean isLogin() {
        return isLogin;
    }

    public boolean isUpload() {
        return isUpload;
    }

    public void setUpload(boolean upload) {
        isUpload = upload;
    }

    public boolean isOverTime() {
        return isOverTime;
    }

    public void setOverTime(boolean overTime) {
        isOverTime = overTime;
    }

    /**
     * Reads the list from the "setting_preference_name" preferences under "abFlg" on every call.
     * An absent value returns null, and a stored object that is not a List fails here with a
     * ClassCastException.
     */
    public List<ItemFlgType> getFlgTypes() {
        net.telvonix.mobile.util.SharePreferenceUtil sharePreferenceUtil = new net.telvonix.mobile.util.SharePreferenceUtil(this, "setting_preference_name");
        return (List<ItemFlgType>) sharePreferenceUtil.getObject("abFlg");
    }

    public List<PbBean> getPbBeans() {
        return pbBeans;
    }

    public void setPbBeans(List<PbBean> pbBeans) {
        this.pbBeans = pbBeans;
    }

    private int screenWidth;

    private int screenHeight;

    /**
     * Assigned in onCreate, so getInstance and getUsbDevice must not be called before the
     * application has been created.
     */
    private static MyApplication mInstance = null;


    private LockPatternUtils mLockPatternUtils;

    //----------数据库单例---------
    private static DBHelper mDbHelper;


    public static MyApplication getInstance() {
        return mInstance;
    }

    /**
     * Non-null only after onCreate; onCreate kills the process if the database cannot be opened.
     */
    public static DBHelper getDbHelper() {
        return mDbHelper;
    }


    //---------USB单例-------------
    private static Deviceoid mDeviceoid;

    /**
     * Normally returns the object created in onCreate. After onTerminate has set it to null, it
     * builds a new one from mInstance's application context.
     */
    public static Deviceoid getUsbDevice() {
        if (mDeviceoid == null) {
            mDeviceoid = new Deviceoid(mInstance.getApplicationContext());
        }
        return mDeviceoid;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // The crash handler is set up first, so it is in place before the database and the device
        // are created.
        MyApplicationCrashHandler crashHandler = MyApplicationCrashHandler.getInstance();
        crashHandler.init(this);
        // Assigned before the remaining steps, so code they call can already use getInstance.
        mInstance = this;

        mDbHelper = new DBHelper(getApplicationContext());
        // A null from open() means no usable database: a short toast is shown and the process ends
        // itself, so no later step runs without it.
        if (mDbHelper == null || mDbHelper.open() == null) {
            ShowToast.showToastShort(getApplicationContext(), "数据库实例创建失败，程序无法启动!");
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(1);
        }
        // Called only after open() has been checked once; the handle from a second open() goes to
        // the version update.
        checkIsNeedToChangeDB(mDbHelper.open());

        // Created eagerly here, so getUsbDevice normally returns this object rather than creating
        // one.
        mDeviceoid = new Deviceoid(getApplicationContext());
        mLockPatternUtils = new LockPatternUtils(this);
        initScreenSize();
        registerBatteryReceiver();
        initImageLoader(getApplicationContext());    //初始化图片缓存
        ConnectWifi();
    }

    private BatteryReceiver batteryReceiver;

    /**
     * ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver also gets the current battery
     * state as soon as it is registered. onTerminate unregisters it.
     */
    private void registerBatteryReceiver() {
        batteryReceiver = new BatteryReceiver();

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        registerReceiver(batteryReceiver, filter);
    }

    /**
     * 恢复wifi连接功能
     *
     */
    private void ConnectWifi() {
        // Runs only when Wi‑Fi is enabled. It tries each saved network in stored order and stops
        // at the first one that connects. Any exception ends the attempt without a message.
        try {
            WifiAdmin wifiAdmin = new WifiAdmin(getApplicationContext());
            if (wifiAdmin.isWifiEnable()) {
                net.telvonix.mobile.util.SharePreferenceUtil sp = new net.telvonix.mobile.util.SharePreferenceUtil(getApplicationContext(), "setting_preference_name");
                List<ExistWifi> existWifis = sp.getWifiList("wifiList");
                // A missing or empty saved list means there is nothing to try.
                if (existWifis == null || existWifis.size() <= 0) return;
                int totalSize = existWifis.size();
                for (int i = 0; i < totalSize; i++) {
                    ExistWifi existWifi = existWifis.get(i);
                    String SSID = existWifi.getSSID();
                    String pwd = existWifi.getPwd();
                    WifiConnect.WifiCipherType type = existWifi.getWifiCipherType();
                    if (wifiAdmin.connect(SSID, pwd, type)) {
                        existWifi.setConnTime(new Date().getTime());
                        existWifis.set(i, existWifi);
                        // The list is re-sorted by ExistWifi's own ordering after the connect time
                        // is stamped and is then saved. The return right after means the loop
                        // index is never used on the reordered list.
                        Collections.sort(existWifis);
                        sp.saveWifiList("wifiList", existWifis);
                        LogWriteUtil.saveLogInfo("state changed, reconnect wifi: " + existWifi.toString());
                        return;
                    }
                }
            }
        } catch (Exception e) {

        }

    }



    /**
     * Pixel size is read once at startup, so a later rotation is not reflected in the stored width
     * and height.
     */
    private void initScreenSize() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
    }

    public LockPatternUtils getLockPatternUtils() {
        return mLockPatternUtils;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    /**
     * Multiplies by the display density and adds 0.5 before the int cast, which rounds positive
     * values half up: 11 dp at density 1.5 gives 16.5 + 0.5 = 17.0, so 17 px.
     */
    public int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Inverse of dip2px with the same rounding: 25 px at density 1.5 gives 16.67 + 0.5 = 17.17, so
     * 17 dp.
     */
    public int px2dip(Context context, float pxValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * MODE_PRIVATE replaces the whole file, so only the new Url and the fixed appKey remain.
     * loadConfigProp reads this same file.
     */
    public void writeConfigProp(String url) {
        try {
            FileOutputStream fos = getApplicationContext().openFileOutput("SOAConfig.properties", Context.MODE_PRIVATE);
            Properties prop = new Properties();
            prop.put("Url", url);
            prop.put("appKey", "00000");
            prop.save(fos, "");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns an empty Properties object when the file does not exist or cannot be read, so
     * callers must handle a missing "Url" key.
     */
    public Properties loadConfigProp() {
        Properties prop = new Properties();
        try {
            File file = getApplicationContext().getFileStreamPath("SOAConfig.properties");
            if (file.exists()) {
                FileInputStream fis = getApplicationContext().openFileInput("SOAConfig.properties");
                prop.load(fis);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return prop;
    }

    /**
     * Android calls this only in emulated process environments, so on real devices these releases
     * may not run.
     */
    @Override
    public void onTerminate() {
        super.onTerminate();
        if (mDbHelper != null) {
            mDbHelper.close();
        }
        if (mDeviceoid != null) {
            // The read listener is cleared only when close() reports success. The field is then
            // set to null either way, so getUsbDevice would create a new object.
            if (mDeviceoid.close()) {
                mDeviceoid.clearReadListener();
            }
            mDeviceoid = null;
        }
        if (batteryReceiver != null) {
            unregisterReceiver(batteryReceiver);
        }
    }

    /**
     * 聊天的相关初始化
     */
    private void chatInit() {
        // Turns on the chat library's debug mode, then prepares the notification sound and
        // notification manager before loading contacts.
        BmobChat.DEBUG_MODE = true;
        mMediaPlayer = MediaPlayer.create(this, R.raw.notify);
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        //----------ImageLoader-------
        initImageLoader(getApplicationContext());
        //-------NOTE---若已经登陆，则直接获取所有的好友---本地数据库获取---提高效率和节约流量--------
        if (BmobUserManager.getInstance(getApplicationContext()).getCurrentUser() != null) {
            // Contacts come from the chat library's local database rather than the network. This
            // replaces the initial empty map only when a user is signed in.
            contactList = CollectionUtils.list2map(BmobDB.create(getApplicationContext()).getContactList());
        }
        initBaidu();
    }


    private void initBaidu() {
    }

    private void initBaiduLocClient() {
    }


    /**
     * 初始化图片缓存
     *
     * @param context
     */
    public static void initImageLoader(Context context) {
        // This configuration tuning is custom. You can tune every option, you may tune some of them,
        // or you can create default configuration by
        //  ImageLoaderConfiguration.createDefault(this);
        // method.
        //缓存文件的目录
        File cacheDir = StorageUtils.getOwnCacheDirectory(context, "bmobim/Cache");
        // Uses three loader threads below normal priority, a weak-reference memory cache and one
        // size per image in memory. Files go to an unlimited disk cache under "bmobim/Cache" with
        // MD5 names. LIFO order serves the most recently requested image first.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPoolSize(3)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .memoryCache(new WeakMemoryCache())
                .denyCacheImageMultipleSizesInMemory()
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .discCache(new UnlimitedDiscCache(cacheDir))
                .writeDebugLogs() // Remove for release app
                .build();
        //全局初始化此配置
        ImageLoader.getInstance().init(config);
    }

    /**
     * 储存聊天是SP的储存用户的配置信息
     */
    SharePreferenceUtil mSpUtil;

    /**
     * Built once and cached, so the preference file name is fixed by the user signed in at the
     * first call. A null object id makes Java string concatenation give "null_sharedinfo".
     */
    public synchronized SharePreferenceUtil getSpUtil() {
        if (mSpUtil == null) {
            String currentId = BmobUserManager.getInstance(getApplicationContext()).getCurrentUserObjectId();
            String sharedName = currentId + PREFERENCE_NAME;
            mSpUtil = new SharePreferenceUtil(this, sharedName);
        }
        return mSpUtil;
    }

    public static final String PREFERENCE_NAME = "_sharedinfo";
    /**
     * MediaPlayer
     */
    MediaPlayer mMediaPlayer;

    /**
     * Created on first use if chatInit has not already set it.
     */
    public NotificationManager getNotificationManager() {
        if (mNotificationManager == null) {
            mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return mNotificationManager;
    }

    /**
     * 全局唯一的通知
     */
    NotificationManager mNotificationManager;

    /**
     * Synchronized lazy creation of the notification sound. MediaPlayer.create returns null on
     * failure, so a failed attempt is retried on the next call.
     */
    public synchronized MediaPlayer getMediaPlayer() {
        if (mMediaPlayer == null) {
            mMediaPlayer = MediaPlayer.create(this, R.raw.notify);
        }
        return mMediaPlayer;
    }

    //-----------Latitude--所在地纬度----------
    private Map<String, BmobChatUser> contactList = new HashMap<String, BmobChatUser>();

    /**
     * Keys in the default shared preferences; the getters and setters below go through these
     * rather than the fields.
     */
    public final String PREF_LONGTITUDE = "longtitude";
    public final String PREF_LATITUDE = "latitude";
    private String longtitude = "";
    private String latitude = "";

    /**
     * Rereads the preference on every call and refreshes the field. An absent value gives "".
     */
    public String getLongtitude() {
        longtitude = PreferenceManager.getDefaultSharedPreferences(this)
                .getString(PREF_LONGTITUDE, "");
        return longtitude;
    }

    /**
     * 设置当前用户的经度
     *
     * @param lon
     */
    public void setLongtitude(String lon) {
        // commit() writes synchronously, and the field changes only when the write succeeds.
        // Passing null removes the key, so the getter then returns "".
        SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = preferences.edit();
        if (editor.putString(PREF_LONGTITUDE, lon).commit()) {
            longtitude = lon;
        }
    }

    /**
     * Same read-through pattern as getLongtitude, with "" as the default.
     */
    public String getLatitude() {
        latitude = PreferenceManager.getDefaultSharedPreferences(this).getString(PREF_LATITUDE, "");
        return latitude;
    }

    public void setLatitude(String lat) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = preferences.edit();
        if (editor.putString(PREF_LATITUDE, lat).commit()) {
            latitude = lat;
        }
    }

    /**
     * 获取好友列表
     */
    public Map<String, BmobChatUser> getContactList() {
        return contactList;
    }

    /**
     * 设置好友user list到内存中
     *
     * @param contactList
     */
    public void setContactList(Map<String, BmobChatUser> contactList) {
        // The old map is cleared before it is replaced, so any caller still holding it sees it
        // empty. A null argument is stored as is.
        if (this.contactList != null) {
            this.contactList.clear();
        }
        this.contactList = contactList;
    }

    /**
     * 用户登出
     */
    public void chatLogout() {
        // Logs out of the chat library, drops the in-memory contacts and removes both stored
        // coordinates through the null setter values.
        BmobUserManager.getInstance(getApplicationContext()).logout();
        setContactList(null);
        setLatitude(null);
        setLongtitude(null);
    }



//--------------------------------------监控/悬浮按钮--------------------------------------
    private WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();

    /**
     * Returns the same LayoutParams object every time, so all callers share and change one
     * instance.
     */
    public WindowManager.LayoutParams getMywmParams() {
        return wmParams;
    }

    private Messenger flashMessenger;
    private Intent topFloatIntent = null;
    /**
     * flashMessenger is set only once the flash service connects and is cleared on disconnect;
     * controlFlash depends on it.
     */
    private ServiceConnection flashConn = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            flashMessenger = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            flashMessenger = new Messenger(service);
        }
    };

    private Messenger messenger = null;

    /**
     * Becomes true in onServiceConnected, not when bindService returns, because binding completes
     * asynchronously.
     */
    private boolean isBound = false;
    private ServiceConnection conn = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            messenger = null;
            isBound = false;
        }

        @Override
        public void onServiceConnected(ComponentName arg0, IBinder arg1) {

            messenger = new Messenger(arg1);
            isBound = true;
        }
    };

    /**
     * topFloatIntent stays non-null after this call, which is how unBindTopFloatService knows a
     * bind was requested.
     */
    public void bindTopFloatService() {
        topFloatIntent = new Intent();
        topFloatIntent.setClass(mInstance, TopFloatService.class);
        mInstance.bindService(topFloatIntent, conn, Context.BIND_AUTO_CREATE);
    }

    /**
     * While not bound, the request is dropped silently. The visibility travels as a Boolean in
     * msg.obj with what set to MSG_TOPFLOAT.
     */
    public void setTopFloatBtnVisiable(boolean isVisiable) {
        if (isBound) {
            Message msg = Message.obtain(null, TopFloatService.MSG_TOPFLOAT, 0, 0);
            try {
                msg.obj = isVisiable;
                messenger.send(msg);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Unbinds only if bindTopFloatService has run at least once.
     */
    public void unBindTopFloatService() {
        if (topFloatIntent != null) {
            unbindService(conn);
        }
    }

    public void bindFlashControlService() {
        Intent intent = new Intent(mInstance, FlashControlService.class);
        bindService(intent, flashConn, Context.BIND_AUTO_CREATE);
    }

    /**
     * Sends OPEN_FLASH or CLOSE_FLASH. Before the connection arrives, flashMessenger is null and
     * the exception is caught and logged, so the command is lost.
     */
    public void controlFlash(boolean isChecked) {
        try {
            Message msg = new Message();
            if (isChecked)
                msg.what = FlashControlService.OPEN_FLASH;
            else
                msg.what = FlashControlService.CLOSE_FLASH;
            flashMessenger.send(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * unbindService throws IllegalArgumentException when the connection is not bound; the catch
     * keeps that from escaping.
     */
    public void unBindFlashControlService() {
        try {
            unbindService(flashConn);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * USB attach and detach are registered alongside connectivity but ignored by the receiver. The
     * upload and location services are started here, and isLogin is set to true.
     */
    public void registerUploadReceiver() {
        IntentFilter intentFilter = new IntentFilter(
                ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        intentFilter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        netStatusReceiver = new ConnectionChangeBroadcastHome();
        registerReceiver(netStatusReceiver, intentFilter);
        // 启动自动上传服务
        startService(new Intent(this, AutoUploadService.class));
        startService(new Intent(this, LocationService.class));
        isLogin = true;
    }

    private ConnectionChangeBroadcastHome netStatusReceiver = null;

    /**
     * Only LocationService is stopped here; the receiver is unregistered if one was created.
     */
    public void unRegisterUploadReceiver() {
        if (netStatusReceiver != null) {
            unregisterReceiver(netStatusReceiver);
        }
        stopService(new Intent(this, LocationService.class));
        isLogin = false;
    }

    /**
     * The query runs on an AsyncTask background thread. It selects rows with a check time, a
     * status not containing '未检', and FLG_UPLOAD equal to "0". Only the first row is broadcast on
     * each call.
     */
    public void uploadTaskItem() {
        Log.i("uploadTaskItem","----------执行");
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... arg0) {
                TTaskItemsDao tTaskItemsDao = new TTaskItemsDao(mInstance);
                List<IcIsdByIptNoBean> icisdBeans = tTaskItemsDao.querySomeData("CHK_DTM IS NOT NULL AND ISD_STA NOT LIKE '%未检%' and FLG_UPLOAD=?",new String[]{"0"});
                // When no row is pending, nothing is broadcast.
                if(icisdBeans==null||icisdBeans.size()==0){
                    return null;
                }
                IcIsdByIptNoBean bean=icisdBeans.get(0);
                // The receiver of this action gets the row's fields as string extras under the
                // column names.
                Intent intent = new Intent("net.telvonix.mobile.posttaskbroadcast");
                intent.putExtra("ISD_NO",bean.getISD_NO());
                intent.putExtra("IPT_NO",bean.getIPT_NO());
                intent.putExtra("REL_NO",bean.getREL_NO());
                intent.putExtra("ELC_NO",bean.getELC_NO());
                intent.putExtra("CHK_DTM",bean.getCHK_DTM());
                intent.putExtra("VAL_NUM",bean.getVAL_NUM());
                intent.putExtra("FLG_TYP",bean.getFLG_TYP());
                intent.putExtra("FILE_NAM",bean.getFILE_NAM());
                intent.putExtra("VAL_DSC",bean.getVAL_DSC());
                intent.putExtra("CHK_USR",bean.CHK_USR);
                sendBroadcast(intent);
                return null;
            }
        }.execute();

    }

    /**
     * Inner class, so it can call uploadTaskItem on this application.
     */
    public class ConnectionChangeBroadcastHome extends BroadcastReceiver {

        @Override
        public void onReceive(Context arg0, Intent intent) {
            // USB插拔事件不处理，只处理网络状态变化
            String action = intent.getAction();
            // USB events fall into the empty branch and do nothing.
            if (UsbManager.ACTION_USB_DEVICE_DETACHED
                    .equalsIgnoreCase(action)
                    || UsbManager.ACTION_USB_DEVICE_ATTACHED
                    .equalsIgnoreCase(action)) {

            } else {
                ConnectivityManager connectivityManager = (ConnectivityManager) arg0
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo mobNetInfo = connectivityManager
                        .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                NetworkInfo wifiNetInfo = connectivityManager
                        .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                // Any connected mobile or Wi‑Fi network triggers a retry. For example, turning
                // Wi‑Fi off while mobile data stays connected still calls uploadTaskItem.
                if ((mobNetInfo != null && mobNetInfo.isConnected())
                        || (wifiNetInfo != null && wifiNetInfo.isConnected())) {
                    // 当网络发生变化，判定为连上状态并且是有数据流量的上传状态！ 即打开 MOBILE 和
                    // 关闭 MOBILE 或者关闭 WIFI 和 打开 WIFI
                    // 重试数据上传！
                    uploadTaskItem();



                }
            }

        }

    }
    /**
     * Returns "" when the lookup throws (for example without phone-state permission). If the
     * telephony service gives no id, it returns null.
     */
    public String getDeviceId_2() {
        String devicesid = "";
        try {
            TelephonyManager tm = (TelephonyManager) mInstance
                    .getSystemService(Context.TELEPHONY_SERVICE);
            devicesid = tm.getDeviceId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return devicesid;
    }
    /**
     * Runs the database version update, then reads the mobile bytes received and sent since boot.
     * When both counts are supported and their sum is under 51200, setRecord is called. For
     * example, 30000 + 15000 = 45000 triggers it, while -1 (UNSUPPORTED) from either counter skips
     * it.
     */
    private void checkIsNeedToChangeDB(SQLiteDatabase db) {
        try {
            mDbHelper.updateDbToVersion(db);
            long rx = TrafficStats.getMobileRxBytes();
            long tx = TrafficStats.getMobileTxBytes();
            if (rx != TrafficStats.UNSUPPORTED && tx != TrafficStats.UNSUPPORTED && rx + tx < 51200) {
                ShutDownReceiver.setRecord(getApplicationContext(), 1, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
