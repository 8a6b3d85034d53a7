/*
 * Sets up process-wide services at startup and keeps the signed-in user's profile as static state
 * backed by PrefsStore. attachBaseContext runs first and opens the audio database. onCreate then
 * records the instance and context, configures OkGo with a shared OkHttpClient, resolves storage
 * directories, registers the QQ, WeChat, crash-report and statistics SDKs, restores the topic
 * cache and starts DownloadImageService. The static getters re-read PrefsStore on every call,
 * while saveUserInfo, saveLoginResult and clearUserInfo write it later on the shared executor and
 * then post a UserEvent on EventBus. getNetType and isNetworkAvailable classify the active
 * connection through a lazily fetched ConnectivityManager.
 */
package com.drarovik.burn.app;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.support.multidex.MultiDex;
import android.text.TextUtils;

import com.drarovik.burn.bean.LoginResult;
import com.drarovik.burn.dao.AudioDaoMaster;
import com.drarovik.burn.dao.AudioDaoSession;
import com.drarovik.burn.event.SimpleEvent;
import com.drarovik.burn.event.UserEvent;
import com.drarovik.burn.net.interceptor.UrlRewriteInterceptor;
import com.drarovik.burn.service.DownloadImageService;
import com.drarovik.burn.topic.TopicClient;
import com.drarovik.burn.utils.Logger;
import com.drarovik.burn.utils.PrefsStore;
import com.drarovik.burn.utils.StringUtils2;
import com.drarovik.burn.view.SmartRefreshLayout;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.interceptor.HttpLoggingInterceptor;
import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.model.HttpParams;
import com.scwang.smartrefresh.header.MaterialHeader;
import com.scwang.smartrefresh.layout.footer.BallPulseFooter;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;
import com.umeng.commonsdk.UMConfigure;

import java.io.File;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import okhttp3.OkHttpClient;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;

/**
 * 应用程序
 */
public class App extends Application {
    /**
     * Read once in onCreate, where it picks full-body HTTP logging when true and none when false,
     * and is handed to the crash reporter, so it must be set before onCreate to take effect.
     */
    public static boolean debug;
    private static App instance;
    private static Context appContext;
    public final String appId = "YOUR_BUGLY_APP_ID";
    public static NotificationManager notificationManager;
    /**
     * In-memory copies of the stored profile; each getter overwrites its field from PrefsStore on
     * every call, so a field holds only the last value read or saved.
     */
    private static String agencyId = "";
    private static String userId = "";
    private static String username = "";
    private static String password = "";
    public static String filesDir;
    public static String cacheDir;
    public static String voiceDir;
    private static String userPic = "";
    private static String nickname = "";
    private static String mobile = "";
    public static Tencent tencent;
    public static IWXAPI wxApi;
    //考试id
    private static String examId = "";
    public static String theType = "";
    int corePoolSize = Runtime.getRuntime().availableProcessors(); // 设置核心池大小
    int keepAliveSeconds = 1; // 设置线程活动保持时间
    TimeUnit timeUnit = TimeUnit.SECONDS; // 设置时间单位
    BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>(); // 设置工作队列
    /**
     * With an unbounded LinkedBlockingQueue, extra tasks wait in the queue instead of adding
     * threads past corePoolSize, so 4 processors give 4 workers that may run queued save tasks
     * concurrently.
     */
    private ExecutorService executor = new ThreadPoolExecutor(corePoolSize, corePoolSize * 2, keepAliveSeconds, timeUnit, workQueue);
    private ConnectivityManager connectivityManager; // 连接管理器对象
    private PackageInfo packageInfo; // 包信息对象

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex is installed before initDatabase so that classes kept in secondary dex files
        // can load when the DAO classes are touched.
        MultiDex.install(base);
        initDatabase();
    }

    private SQLiteDatabase database;

    /**
     * Opens audio.db writable and builds the single DAO session that getDaoSession returns;
     * running in attachBaseContext means the session exists before onCreate.
     */
    private void initDatabase() {
        AudioDaoMaster.DevOpenHelper helper = new AudioDaoMaster.DevOpenHelper(this, "audio.db", null);
        database = helper.getWritableDatabase();
        mDaoSession = new AudioDaoMaster(database).newSession();
    }

    private static AudioDaoSession mDaoSession;

    public static AudioDaoSession getDaoSession() {
        return mDaoSession;
    }


    static {
        // 设置默认的header和footer
        SmartRefreshLayout.setDefaultRefreshHeaderCreator((context, layout) -> new MaterialHeader(context));
        // The static block runs when App loads, before any SmartRefreshLayout is created, so
        // layouts without their own header or footer get these defaults.
        SmartRefreshLayout.setDefaultRefreshFooterCreator((context, layout) -> new BallPulseFooter(context));
    }

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Assigned first: the common params below reach getVersionCode through getInstance(), and
        // requireContext and the save methods' tasks depend on these two fields.
        instance = this;
        appContext = getApplicationContext();

        // 初始化腾讯 Bugly
        CrashReport.initCrashReport(getApplicationContext(), appId, debug);

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        //全局的连接超时时间
        builder.connectTimeout(60, TimeUnit.SECONDS);

        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor("OkGo");
        //log打印级别，决定了log显示的详细程度
        loggingInterceptor.setPrintLevel(debug ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);
        //log颜色级别，决定了log在控制台显示的颜色
        loggingInterceptor.setColorLevel(Level.INFO);
        // Added before UrlRewriteInterceptor, so it is the outer application interceptor and logs
        // each request as it is before that interceptor runs.
        builder.addInterceptor(loggingInterceptor);

        //设置应用层拦截器
        builder.addInterceptor(new UrlRewriteInterceptor());

        HttpHeaders headers = new HttpHeaders();
        headers.put(HttpHeaders.HEAD_KEY_ACCEPT, "application/json"); //配置请求头参数

        HttpParams params = new HttpParams();
        params.put("mark", "1");
        params.put("client", "android");
        // Every OkGo request carries mark, client and version; version is the package versionCode,
        // or 0 when package info cannot be read.
        params.put("version", getInstance().getVersionCode() + "");//添加公共请求参数

        // One retry is allowed after a failure, a failed request falls back to the cached
        // response, and a cache time of -1 keeps cached entries without expiry.
        OkGo.getInstance().init(this)                         //必须调用初始化
                .setRetryCount(1)
                .setOkHttpClient(builder.build())               //建议设置OkHttpClient，不设置将使用默认的
                .setCacheMode(CacheMode.REQUEST_FAILED_READ_CACHE)  //网络请求失败读取缓存
                .setCacheTime(-1)
                .addCommonHeaders(headers)                      //全局公共头
                .addCommonParams(params)
        ;
        File file = App.this.getExternalCacheDir();
        if (file != null) {
            cacheDir = file.getAbsolutePath();
        }

        try {
            String path = Environment.getExternalStorageDirectory() + "/buyer/voice";
            // The path is stored before the directory is created, so voiceDir is set even if
            // mkdirs fails; any exception here is printed and startup continues.
            voiceDir = path;
            File dir = new File(path);
            if (!dir.exists()) {
                dir.mkdirs();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        tencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());

        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
        File externalFilesDir = this.getExternalFilesDir(null);
        if (externalFilesDir != null) {
            filesDir = externalFilesDir.getAbsolutePath();
        }

        initTopicCache();
        startService(new Intent(this, DownloadImageService.class));

        //初始友盟统计
        UMConfigure.init(this, null, null, UMConfigure.DEVICE_TYPE_PHONE,null);
    }

    /**
     * 初始化题目类型缓存
     */
    private void initTopicCache() {
        // The holder is restored only when nothing has set it yet and a stored copy exists; the
        // key is removed in every case, so a stored copy is used by at most one process start.
        if (TopicClient.holder == null) {
            TopicClient topicClient = PrefsStore.getInstance(this).getObject("TOPICCACHEKEY", TopicClient.class);
            if (topicClient != null) {
                TopicClient.holder = topicClient;
            }
        }
        PrefsStore.getInstance(this).remove("TOPICCACHEKEY");
    }

    /**
     * 获取应用全局上下文
     *
     * @return
     */
    public static Context getAppContext() {
        return appContext;
    }

    /**
     * 获取任务执行器
     *
     * @return the executor
     */
    public ExecutorService getExecutor() {
        return executor;
    }

    /**
     * 获取连接管理器
     *
     * @return
     */
    private ConnectivityManager getConnectivityManager() {
        // Fetched from the system once and cached for getNetType and isNetworkAvailable.
        if (this.connectivityManager == null) {
            this.connectivityManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
            Logger.logDebug("从系统服务中加载连接管理器...");
        }
        return this.connectivityManager;
    }

    /**
     * 获取包信息
     *
     * @return
     */
    private PackageInfo getPackageInfo() {
        // A NameNotFoundException leaves the field null, so the next call tries again and
        // getVersionCode falls back to 0.
        if (this.packageInfo == null) {
            try {
                this.packageInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
                Logger.logDebug("获取包信息...");
            } catch (PackageManager.NameNotFoundException e) {
                Logger.logError("获取包信息异常:" + e.getMessage(), e);
            }
        }
        return this.packageInfo;
    }

    /**
     * 获取应用全局上下文
     *
     * @return
     */
    public static Context requireContext() {
        // Throws instead of returning null, so callers such as CachePaths fail at once when used
        // before onCreate has set the context.
        if (appContext == null) {
            Logger.logDebug("获取应用全局上下文失败!");
            throw new RuntimeException("APPLICATION_CONTEXT_IS_NULL");
        }
        return appContext;
    }

    /**
     * 获取机构ID
     *
     * @return
     */
    public static String getAgencyId() {
        // The save methods write PrefsStore only when their executor task runs, so a getter called
        // right after saving may still return the previous value.
        agencyId = PrefsStore.getInstance(appContext).getString("agencyId");
        return agencyId;
    }

    /**
     * 获取考试id
     *
     * @return
     */
    public static String getExamId() {
        examId = PrefsStore.getInstance(appContext).getString("examid");
        return examId;
    }


    /**
     * 获取当前类型
     *
     * @return
     */
    public static String getTheType() {
        theType = PrefsStore.getInstance(appContext).getString("thetype");
        return theType;
    }

    /**
     * 获取手机号码
     *
     * @return
     */
    public static String getMobile() {
        // Reads the "moblie" key that the save and clear methods write; unlike the other getters
        // it passes "" as default and leaves the mobile field untouched.
        return PrefsStore.getInstance(appContext).getString("moblie", "");
    }

    /**
     * 获取用户ID
     *
     * @return
     */
    public static String getUid() {
        userId = PrefsStore.getInstance(appContext).getString("userId");
        return userId;
    }

    /**
     * 获取用户名称
     *
     * @return
     */
    public static String getUsername() {
        username = PrefsStore.getInstance(appContext).getString("username");
        return username;
    }

    /**
     * 获取用户昵称
     *
     * @return
     */
    public static String getNickname() {
        nickname = PrefsStore.getInstance(appContext).getString("nickname");
        return nickname;
    }

    /**
     * 获取用户头像
     *
     * @return
     */
    public static String getUserPic() {
        userPic = PrefsStore.getInstance(appContext).getString("userpic");
        return userPic;
    }


    /**
     * The lock covers only the field assignments; the stores and the loggedIn event happen later
     * on the executor, outside it. password stays in memory only, and the task stores the other
     * six values.
     */
    public static synchronized void saveUserInfo(String agency_id, String user_id, String username, String password,
                                                 String avatar, String nickname, String mobile) {
        Logger.logDebug("设置当前用户信息:" + StringUtils.join(new String[]{agency_id, user_id, username}, "#"));
        App.agencyId = agency_id;
        App.userId = user_id;
        App.username = username;
        App.password = password;
        App.userPic = avatar;
        App.nickname = nickname;
        App.mobile = mobile;
        App.getInstance().getExecutor().execute(() -> {
            try {
                if (requireContext() == null) return;
                PrefsStore.getInstance(appContext).putString("agencyId", agency_id);
                PrefsStore.getInstance(appContext).putString("userId", user_id);
                PrefsStore.getInstance(appContext).putString("username", username);
                PrefsStore.getInstance(appContext).putString("userpic", avatar);
                // nickname and mobile are taken from the static fields when the task runs, not
                // from the arguments, so whatever those fields hold at that moment is what gets
                // stored.
                PrefsStore.getInstance(appContext).putString("nickname", App.nickname);
                PrefsStore.getInstance(appContext).putString("moblie", App.mobile);
                //发布用户信息改变事件
                UserEvent loginEvent = new UserEvent();
                loginEvent.loggedIn = true;
                // EventBus delivers to POSTING-mode subscribers on this executor thread, so
                // subscribers that touch views need a main-thread mode.
                EventBus.getDefault().post(loginEvent);
            } catch (Exception e) {
                Logger.logError("run: 存储当前用户信息异常=>" + e, e);
            }
        });
    }

    /**
     * Leaves the static fields unchanged and does all its work on the executor; every value passes
     * through StringUtils2.toSafeString, and it also stores realname, gender, age and qqm, which
     * saveUserInfo does not write.
     */
    public static synchronized void saveLoginResult(LoginResult result) {
        App.getInstance().getExecutor().execute(() -> {
            try {
                if (requireContext() == null) return;
                PrefsStore.getInstance(appContext).putString("userId", StringUtils2.toSafeString(result.uid));
                PrefsStore.getInstance(appContext).putString("agencyId", StringUtils2.toSafeString(result.app_random_id));
                PrefsStore.getInstance(appContext).putString("realname", StringUtils2.toSafeString(result.r_name));
                PrefsStore.getInstance(appContext).putString("username", StringUtils2.toSafeString(result.username));
                PrefsStore.getInstance(appContext).putString("gender", StringUtils2.toSafeString(result.gender));
                PrefsStore.getInstance(appContext).putString("age", StringUtils2.toSafeString(result.age));
                PrefsStore.getInstance(appContext).putString("moblie", StringUtils2.toSafeString(result.mobile));
                PrefsStore.getInstance(appContext).putString("userpic", StringUtils2.toSafeString(result.head_img_url));
                PrefsStore.getInstance(appContext).putString("nickname", StringUtils2.toSafeString(result.nickname));
                PrefsStore.getInstance(appContext).putString("qqm", StringUtils2.toSafeString(result.qq));
                //发布用户信息改变事件
                UserEvent loginEvent = new UserEvent();
                loginEvent.loggedIn = true;
                // userPic carries the raw head_img_url, not the toSafeString form stored above,
                // and a plain SimpleEvent follows this event.
                loginEvent.userPic = result.head_img_url;
                EventBus.getDefault().post(loginEvent);

                EventBus.getDefault().post(new SimpleEvent());

            } catch (Exception e) {
                Logger.logError("run: 存储当前用户信息异常=>" + e, e);
            }
        });
    }

    public static void clearUserInfo() {
        // Logs the in-memory userId and username, which hold whatever was last saved or read by a
        // getter, before they are blanked below.
        Logger.logDebug("删除当前用户信息:" + StringUtils.join(new String[]{userId, username}, "#"));

        App.agencyId = "";
        App.userId = "";
        App.username = "";
        App.password = "";
        App.userPic = "";
        App.nickname = "";
        App.mobile = "";
        //保存到存储中
        App.getInstance().getExecutor().execute(() -> {
            try {
                if (requireContext() == null) return;
                PrefsStore.getInstance(appContext).putString("userId", "");
                PrefsStore.getInstance(appContext).putString("agencyId", "");
                PrefsStore.getInstance(appContext).putString("realname", "");
                PrefsStore.getInstance(appContext).putString("username", "");
                // password is the only key removed outright; every other key is overwritten with
                // an empty string.
                PrefsStore.getInstance(appContext).remove("password");
                PrefsStore.getInstance(appContext).putString("gender", "");
                PrefsStore.getInstance(appContext).putString("age", "");
                PrefsStore.getInstance(appContext).putString("moblie", "");
                PrefsStore.getInstance(appContext).putString("userpic", "");
                PrefsStore.getInstance(appContext).putString("nickname", "");
                PrefsStore.getInstance(appContext).putString("qqm", "");
                //清空当前登录账号所购买的产品信息
                PrefsStore.getInstance(appContext).putString("productid", "");
                PrefsStore.getInstance(appContext).putString("bought_exams", "");
                //发布用户信息改变事件
                UserEvent loginEvent = new UserEvent();
                loginEvent.loggedOut = true;
                EventBus.getDefault().post(loginEvent);
            } catch (Exception e) {
                Logger.logError("run: 存储当前用户信息异常=>" + e, e);
            }
        });
    }

    /**
     * 获取当前网络类型
     *
     * @return the net type
     */
    public NetType getNetType() {
        Logger.logDebug("获取当前网络类型...");
        // Starts at NONE and stays there when there is no manager, no active network, or a type
        // other than mobile or Wi-Fi, such as Ethernet.
        NetType netType = NetType.NONE;
        if (this.getConnectivityManager() == null) return netType;
        NetworkInfo info = this.getConnectivityManager().getActiveNetworkInfo();
        if (info == null) return netType;
        int type = info.getType();
        if (type == ConnectivityManager.TYPE_MOBILE) {
            String extra = info.getExtraInfo();
            // A mobile link is CNNET only when its extra info equals "cmnet" ignoring case; empty
            // or any other extra info gives CNWAP.
            if (!TextUtils.isEmpty(extra) && StringUtils.equalsIgnoreCase(extra, "cmnet")) {
                netType = NetType.CNNET;
            } else {
                netType = NetType.CNWAP;
            }
        } else if (type == ConnectivityManager.TYPE_WIFI) {
            netType = NetType.WIFI;
        }
        return netType;
    }

    /**
     * 检测当前网络是否可用
     *
     * @return
     */
    public boolean isNetworkAvailable() {
        Logger.logDebug("检测网络是否可用...");
        // NONE also covers connected networks that are neither mobile nor Wi-Fi, so those count as
        // unavailable; otherwise a Wi-Fi link that is still connecting already returns true.
        if (this.getNetType() == NetType.NONE) return false;
        NetworkInfo activeNetworkInfo = getConnectivityManager().getActiveNetworkInfo();
        return (activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting());
    }

    /**
     * 获取当前应用版本代码
     *
     * @return version code
     */
    public int getVersionCode() {
        Logger.logDebug("获取当前应用版本代码...");
        // Stays 0 when package info is missing or reading it throws, and the common version
        // request parameter then carries "0".
        int versionCode = 0;
        try {
            PackageInfo info = this.getPackageInfo();
            if (info != null) versionCode = info.versionCode;
        } catch (Exception e) {
            Logger.logError("发生异常:" + e.getMessage(), e);
        }
        return versionCode;
    }

    /**
     * 获取网络类型
     */
    public enum NetType {
        NONE,  // 无网络
        WIFI,  // WIFI
        CNWAP, // WAP
        CNNET  // NET
    }
}
