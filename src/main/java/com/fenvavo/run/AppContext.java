/*
 * Application object that holds the running app's shared state: the logged-in account, user info,
 * binding info and settings, plus references to Bluetooth, heart-rate and service objects that
 * other code sets and reads. Account, user info and binding info are read lazily from stored
 * preferences under fixed keys and cached in fields; the save methods update both the field and
 * the stored value, and accountLogout clears them. onCreate sets the static instance, then sets up
 * image loading, call-state listening, the per-account database and the BLE client. A call-state
 * listener keeps callingStatus current and stops speech output when a call rings or is answered.
 */
package com.fenvavo.run;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.debug.log.DebugLog;
import com.igexin.sdk.PushManager;
import com.fenvavo.run.activity.run.bluetooth.BaseBluetoothClient;
import com.fenvavo.run.bluetooth.BluetoothSppClient;
import com.fenvavo.run.bluetooth.TreadmillDataParser;
import com.fenvavo.run.dao.DaoSession;
import com.fenvavo.run.dao.KSUserInfo;
import com.fenvavo.run.dao.UserConfig;
import com.fenvavo.run.entity.AuthAccount;
import com.fenvavo.run.entity.HeartRateControlSpeed;
import com.fenvavo.run.entity.UserBindInfo;
import com.fenvavo.run.heart.HeartRateMonitor;
import com.fenvavo.run.network.ApiClient2;
import com.fenvavo.run.service.DbService;
import com.fenvavo.run.service.MainService;
import com.fenvavo.run.service.TreadmillService;
import com.fenvavo.run.service.base.ServiceConnector;
import com.fenvavo.run.utils.DatabaseManager;
import com.fenvavo.run.utils.RxUtils;
import com.fenvavo.run.utils.TextToSpeecher;
import com.polidea.rxandroidble.RxBleClient;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import io.chgocn.plug.BaseApplication;

public class AppContext extends BaseApplication {

    private static String LOG_TAG = AppContext.class.getSimpleName();

    private AuthAccount authAccount;//账户
    private KSUserInfo userInfo; //用户信息
    private UserBindInfo userBindInfo;//绑定信息
    private UserConfig userConfig;
    /**
     * Cached copy of the account's token; an empty value makes getAccountToken read it again from
     * the account.
     */
    private String accountToken; //访问token

    /**
     * Assigned in onCreate, so getInstance, getAppContext and getSession return the running
     * application once it has been created.
     */
    private static AppContext instance;
    private ServiceConnector serviceConnector;//服务连接者
    private BaseBluetoothClient baseBluetoothClient;
    private HeartRateMonitor heartRate;//心率
    private HeartRateControlSpeed heartRateControlSpeed;//用与智能调速中的心跳调速
    private boolean callingStatus = false;//来电状态

    /**
     * Starts as "1" and changes only through setRunningType.
     */
    private String runningType = "1";       //设置智能调速的类型

    /**
     * The database name is set in initDatabase, so this helper is opened only there.
     */
    private DatabaseManager dbHelper = new DatabaseManager();

    private RxBleClient bleClient;

    private MainService mainService;
    private TreadmillService treadmillService;
    private BluetoothSppClient sppClient;
    private TreadmillDataParser dataParser;

    public int activityCounter;

    private void registerLifecycleCallbacks() {
        registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {
                // Starts decrement and stops increment, so from 0 one started activity gives -1
                // and stopping it brings the counter back to 0; the value is 0 when no started
                // activity remains.
                activityCounter--;
            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {
                activityCounter++;
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
    }

    /**
     * 未开发
     */
    private void initReserved1() {
    }

    /**
     * 未开发
     */
    private void initReserved2() {
    }

    private void initDatabase() {
        Log.e(LOG_TAG, "Account :" + (getAuthAccount() == null));
        // The database is per account: a stored account with ksid 1024 opens a database named
        // "1024", and with no stored account the shared name "ks_db" is used.
        dbHelper.setDB_NAME(getAuthAccount() == null ? "ks_db" : getAuthAccount().getKsid() + "");
        dbHelper.open(getApplicationContext());
    }

    /**
     * 初始化ImageLoader
     */
    private void initImageLoader() {
        // Images are cached on disk under MD5-hashed file names, limited to both 50 MB and 300
        // files. Tasks run last in, first out, so the most recently requested image loads first.
        // Only one size of each image is kept in memory.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                //设置图片下载和显示任务队列的执行顺序：后进先出
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .diskCacheSize(50 * 1024 * 1024) // 50 Mb
                .diskCacheFileCount(300) // 缓存的图片的总数
                .build();
        ImageLoader.getInstance().init(config);
    }

    public static Context getAppContext() {
        return getInstance().getApplicationContext();
    }

    /**
     * Synchronized so that concurrent first calls share one object; onCreate overwrites the field
     * with the real application.
     */
    public static synchronized AppContext getInstance() {
        if (instance == null)
            instance = new AppContext();
        return instance;
    }

    public static RxBleClient getRxBleClient(Context context) {
        // Reads the field through the context's application object; it stays null until onCreate
        // creates the client as its last step.
        return ((AppContext) context.getApplicationContext()).bleClient;
    }

    private void listenPhoneState() {
        final TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        // The listener is registered once in onCreate and only watches call-state changes.
        telephonyManager.listen(new CallStateListener(), PhoneStateListener.LISTEN_CALL_STATE);
    }


    /**
     * 账户登出
     */
    public void accountLogout() {
        // The push alias is unbound by ksid and push is turned off only when an account is cached
        // and push is currently on; guests skip this step.
        if (authAccount != null) {
            if (PushManager.getInstance().isPushTurnedOn(context())) {
                boolean isPushDisabled = PushManager.getInstance().unBindAlias(context(), authAccount.getKsid(), true);
                PushManager.getInstance().turnOffPush(context());
                Log.e(LOG_TAG, "关闭推送，解绑" + (isPushDisabled ? "成功" : "失败"));
            }
        }
        // Setting the token to "" rather than null still counts as empty, so the next
        // getAccountToken reloads it. userConfig is not reset here.
        accountToken = "";
        authAccount = null;
        userBindInfo = null;
        userInfo = null;
        // Clearing all stored preferences also removes the guest flag, so isAppEntered reports
        // false after logout.
        getPreferences().edit().clear().apply();
    }

    /**
     * 得到账户的token
     *
     * @return accountToken AuthAccount的token
     */
    public String getAccountToken() {
        // The token is reused while it is non-empty. Otherwise it is taken from the cached
        // account, or from the stored one, and cached again; with no account anywhere, null is
        // returned and cached.
        if (TextUtils.isEmpty(accountToken)) {
            if (authAccount == null) {
                authAccount = getAuthAccount();
                if (authAccount == null) {
                    return accountToken = null;
                } else {
                    return accountToken = authAccount.getToken();
                }
            } else {
                return accountToken = authAccount.getToken();
            }
        } else {
            return accountToken;
        }
    }

    /**
     * 得到已有账户
     *
     * @return authAccount自动从本地获得旧账户信息
     */
    public AuthAccount getAuthAccount() {
        if (authAccount == null) {
            // Read once from stored preferences under "auth_account", with null when missing, and
            // then served from the field until logout or removal.
            authAccount = get("auth_account", AuthAccount.class, null);
        }
        return authAccount;
    }

    /**
     * 得到蓝牙客户端
     *
     * @return baseBluetoothClient
     */
    public BaseBluetoothClient getBaseBluetoothClient() {
        return baseBluetoothClient;
    }

    public boolean getCallingStatue() {
        return callingStatus;
    }

    @SuppressWarnings("unused")
    public HeartRateMonitor getHeartRate() {
        return heartRate;
    }

    @SuppressWarnings("unused")
    public HeartRateControlSpeed getHeartRateControlSpeed() {
        return heartRateControlSpeed;
    }

    @SuppressWarnings("unused")
    public String getRunningType() {
        return runningType;
    }

    @SuppressWarnings("unused")
    public ServiceConnector getServiceConnector() {
        return serviceConnector;
    }

    public DaoSession getSession(Context context) {
        // Always uses the singleton's helper, so the database opened in initDatabase is used
        // whatever context is passed.
        return getInstance().dbHelper.getDaoSession(context);
    }

    /**
     * 获取绑定信息
     *
     * @return UserBindInfo 绑定的信息
     */
    @SuppressWarnings("unused")
    public UserBindInfo getUserBindInfo() {
        if (userBindInfo == null) {
            userBindInfo = get("user_bind_info", UserBindInfo.class, null);
        }
        return userBindInfo;
    }

    /**
     * 得到用户设置
     * @return userConfig
     */
    public UserConfig getUserConfig() {
        // Loaded fresh from the database on every call, so the field holds only the last loaded
        // copy.
        userConfig = DbService.getInstance(context()).loadNewerUserConfig();

        // 用于保存语音设置，将分段和公里速度播报拆开的
        if (userConfig != null && userConfig.getVoice_content().split("_").length == 3) {
            // Voice settings with three parts, such as "1_0_1", gain a fourth "_0" part and become
            // "1_0_1_0". The result is written back, so later loads have four parts and skip this
            // step.
            userConfig.setVoice_content(userConfig.getVoice_content() + "_0");
            saveUserConfig(userConfig);
        }

        // With no saved settings, a default UserConfig is returned but not stored.
        if (userConfig == null)
            userConfig = new UserConfig();
        return userConfig;
    }

    /**
     * 得到用户信息
     *
     * @return userInfo 用户信息
     */
    public KSUserInfo getUserInfo() {
        if (userInfo == null) {
            userInfo = get("user_info", KSUserInfo.class, null);
        }
        return userInfo;
    }

    public MainService getMainService() {
        return mainService;
    }

    public BluetoothSppClient getSppClient() {
        return sppClient;
    }

    public TreadmillDataParser getDataParser() {
        return dataParser;
    }

    public DatabaseManager get_dbHelper() {
        return dbHelper;
    }

    /**
     * 账户是否登录
     *
     * @return 如果已登录返回true
     */
    public boolean isAccountLogin() {
        return getAuthAccount() != null;
    }

    /**
     * 如果登陆了APP|游客登陆分别对待
     *
     * @return 如果APP已经登陆过了返回true
     */
    public boolean isAppEntered() {
        // True for either a stored account or the guest flag; a guest with no account still counts
        // as entered.
        return isAccountLogin() || isGuestLogin();
    }

    /**
     * 是否是游客登陆
     *
     * @return 游客登陆返回true
     */
    public boolean isGuestLogin() {
        // A missing key counts as not a guest.
        return get("account_guest", false);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before the other setup steps, so code run during them that calls getInstance
        // gets this object.
        instance = this;
        Log.e(LOG_TAG, "... Application onCreate... pid=" + android.os.Process.myPid());
        ApiClient2.init();
        DebugLog.init(false);
        initImageLoader();
        initReserved1(); /*未开发*/
        initReserved2(); /*未开发*/
        RxUtils.unifiedErrorHandler();
        listenPhoneState();
        // Runs after the logging and network setup; the database name depends on whichever account
        // is already stored at launch.
        initDatabase();
        registerLifecycleCallbacks();

        bleClient = RxBleClient.create(this);
        RxBleClient.setLogLevel(3);
    }

    /**
     * 担负着去除AuthAccount
     */
    public void removeAuthAccount() {
        // The stored entry and the cached field both go, so the user no longer counts as logged in.
        if (getAuthAccount() != null) {
            remove(this, "auth_account");
            authAccount = null;
        }
    }

    /**
     * 保存AuthAccount对象并且刷新时间
     *
     * @param authAccount 用户登陆时账户存储
     */
    public void saveAuthAccount(AuthAccount authAccount) {
        // The account is cached and its token taken first, so a null account throws here before
        // anything is stored.
        updateAccount(authAccount);
        set("auth_account", authAccount);
        // Records the save time in milliseconds since the epoch under "refresh_time".
        setRefreshTime("refresh_time", System.currentTimeMillis());
    }

    /**
     * 将绑定信息进行保存
     *
     * @param userBindInfo UserBindInfo
     */
    public void saveUserBindInfo(UserBindInfo userBindInfo) {
        this.userBindInfo = userBindInfo;
        set("user_bind_info", userBindInfo);
    }

    /**
     * 保存用户设置
     *
     * @param userConfig 用户设置
     */
    public void saveUserConfig(UserConfig userConfig) {
        this.userConfig = userConfig;
        DbService.getInstance(context()).saveUserConfig(this.userConfig);
    }

    /**
     * 保存用户信息
     *
     * @param userInfo 用户信息
     */
    public void saveUserInfo(KSUserInfo userInfo) {
        this.userInfo = userInfo;
        set("user_info", this.userInfo);
    }

    public void setBaseBluetoothClient(BaseBluetoothClient baseBluetoothClient) {
        this.baseBluetoothClient = baseBluetoothClient;
    }

    public void setGuestLogin(boolean isLogin) {
        set("account_guest", isLogin);
    }

    public void setHeartRate(HeartRateMonitor heartRate) {
        this.heartRate = heartRate;
    }

    public void setHeartRateControlSpeed(HeartRateControlSpeed heartRateControlSpeed) {
        this.heartRateControlSpeed = heartRateControlSpeed;
    }

    public void setMainService(MainService mainService) {
        this.mainService = mainService;
    }

    public void setTreadmillService(TreadmillService treadmillService) {
        this.treadmillService = treadmillService;
    }

    public void setRunningType(String runningType) {
        this.runningType = runningType;
    }

    public void setServiceConnector(ServiceConnector serviceConnector) {
        this.serviceConnector = serviceConnector;
    }

    /**
     * 账户更新
     *
     * @param authAccount
     */
    public void updateAccount(AuthAccount authAccount) {
        this.authAccount = authAccount;
        // Replaces the cached token even when it is already set, so getAccountToken returns the
        // new one at once.
        accountToken = authAccount.getToken();
    }

    class CallStateListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            // Any other state value is ignored and leaves callingStatus unchanged.
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    Log.e(LOG_TAG, "电话状态……IDLE");
                    callingStatus = false;
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    Log.e(LOG_TAG, "电话状态……OFFHOOK");
                    callingStatus = true;
                    // A ringing or answered call both mark the phone as busy and stop any speech
                    // in progress; only the idle state clears the flag.
                    TextToSpeecher.getInstance(AppContext.this).stopSound();
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    Log.e(LOG_TAG, "电话状态……RINGING");
                    callingStatus = true;
                    TextToSpeecher.getInstance(AppContext.this).stopSound();
                    break;
            }
        }
    }
}
