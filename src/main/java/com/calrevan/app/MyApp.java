/*
 * Runs once per process to set up logging, screen scaling, local storage, HTTP, image and media
 * helpers, the web kernel and the push SDK, and to delete leftover temporary audio and picture
 * files. It also loads the saved account. It then serves as a process-wide holder reached through
 * getInstance(): the current device, group, account and bound MainService sit in public fields
 * that other code reads and writes. Activity start and stop callbacks count started activities to
 * detect a return from background, which triggers a socket check. A push device token reported by
 * the SDK is posted to the server, and the post is repeated every 10 seconds until one succeeds.
 */
package com.calrevan.app;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import androidx.multidex.MultiDex;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.Utils;
import com.luck.picture.lib.tools.PictureFileUtils;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.tencent.smtt.sdk.QbSdk;
import com.umeng.message.PushAgent;
import com.vise.log.ViseLog;
import com.vise.log.inner.LogcatTree;
import com.calrevan.app.bean.AccountInfo;
import com.calrevan.app.bean.BaseResponse;
import com.calrevan.app.bean.DeviceInfo;
import com.calrevan.app.bean.GroupInfo;
import com.calrevan.app.bean.teach.koudai.KouDaiDataInfo;
import com.calrevan.app.common.TempRecordingFileFilter;
import com.calrevan.app.database.BoxStoreInstance;
import com.calrevan.app.play_music.MyMusicPlayer;
import com.calrevan.app.service.MainService;
import com.calrevan.app.utils.AppStateMonitor;
import com.calrevan.app.utils.MyCacheDiskUtils;
import com.calrevan.app.utils.MySPUtils;
import com.calrevan.app.utils.MyToastUtils;
import com.calrevan.app.utils.MyUtils;
import com.calrevan.app.utils.http.MyHttpUtil;
import com.calrevan.audio.mediaplayer.MediaPlayerCacheUtils;
import com.calrevan.image.ImageLoader;
import com.calrevan.umeng.UmengClient;
import com.calrevan.umeng.UmengPush;

import java.util.HashMap;
import java.util.Map;

import me.jessyan.autosize.AutoSizeConfig;
import me.jessyan.autosize.utils.ScreenUtils;

public class MyApp extends Application {
    /**
     * Assigned in onCreate, so getInstance() returns null before the Application has been created.
     */
    private static MyApp instance;

    public DeviceInfo currentDevice;
    public GroupInfo currentGroupInfo;
    public AccountInfo accountInfo;
    public MainService mainService;

    public String lastDevicePid;

    public String launchTime;

    private MyMusicPlayer lrcCachePlayer;
    private MyMusicPlayer bgmPlayer;

    /**
     * Stays empty until the push SDK reports a successful registration; getUPushDeviceToken()
     * returns it unchanged.
     */
    private String UPushDeviceToken = "";
    public boolean PlayStateInited;

    public boolean chatFragmentVisible;//聊天tab是否可见
    public KouDaiDataInfo kouDaiDataInfo;

    @Override
    public void onCreate() {
        super.onCreate();
        // Installed first so that classes kept in secondary dex files can be loaded by the setup
        // calls that follow.
        MultiDex.install(this);
        launchTime = TimeUtils.getNowString();
        // Assigned before the helper init calls below, so any of them that reaches
        // MyApp.getInstance() already gets this object.
        instance = this;

        //--x5
        QbSdk.setDownloadWithoutWifi(true);//非wifi条件下允许下载X5内核
        // Both callbacks are empty, so whether the X5 kernel or the system kernel ends up loaded
        // is never acted on here.
        QbSdk.initX5Environment(this, new QbSdk.PreInitCallback() {

            @Override
            public void onViewInitFinished(boolean arg0) {
                //回调：x5内核加载成功，arg0为是否是x5内核，原生内核arg0为false
            }

            @Override
            public void onCoreInitFinished() {
                //回调：x5内核初始化完成的回调，为接口回调
            }
        });

        registerLifecycle(this);//注册生命周期，应用切换到前台或后台

        Utils.init(this);
        BoxStoreInstance.getInstance().init(this);

        ViseLog.getLogConfig()
                .configAllowLog(true)//是否输出日志
                .configShowBorders(true)//是否排版显示
                .configTagPrefix("Rocket")//设置标签前缀
                .configLevel(Log.VERBOSE);
        ViseLog.plant(new LogcatTree());//添加Logcat打印信息的树
        //autoSize适配
        AutoSizeConfig.getInstance().setBaseOnWidth(false).setScreenHeight(ScreenUtils.getRawScreenSize(this)[1]).setLog(true);

        AppStateMonitor.getInstance().init(this);
        MyToastUtils.init(this);
        MySPUtils.getInstance().init(this);
        MyHttpUtil.init(this);
        ImageLoader.init(this);

        MediaPlayerCacheUtils.getInstance().init(this);

        //--smartrefresh
        ClassicsHeader.REFRESH_HEADER_PULLING = "";
        ClassicsHeader.REFRESH_HEADER_REFRESHING = "";
        ClassicsHeader.REFRESH_HEADER_RELEASE = "";
        ClassicsHeader.REFRESH_HEADER_FINISH = "";
        ClassicsHeader.REFRESH_HEADER_LOADING = "";

        ClassicsFooter.REFRESH_FOOTER_PULLING = "";
        ClassicsFooter.REFRESH_FOOTER_REFRESHING = "";
        ClassicsFooter.REFRESH_FOOTER_RELEASE = "";
        ClassicsFooter.REFRESH_FOOTER_FINISH = "";
        ClassicsFooter.REFRESH_FOOTER_LOADING = "";

        PictureFileUtils.deleteAllCacheDirFile(this);//删除拍照图片缓存文件夹

        MyCacheDiskUtils.getInstance().init(this);
        // Read only after the disk cache is initialised on the line above, and before push
        // registration, because the registration callback checks accountInfo to decide whether to
        // upload the token; null means no saved login.
        accountInfo = MyCacheDiskUtils.getInstance().getAccountInfo();
        ViseLog.e(" account:" + accountInfo);

        clearAudioFiles();

        UmengClient.init(this, new UmengPush.UmengPushRegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {
                UPushDeviceToken = deviceToken;
                ViseLog.e("--- upush 注册成功：" + deviceToken);
                // Sends the token only when it differs from the one saved after the last
                // successful upload and an account is loaded; for example, if the same token is
                // reported as on the previous run, nothing is sent.
                if (!MySPUtils.getInstance().getUPushToken().equals(UPushDeviceToken) && accountInfo != null) {
                    uploadPushToken(deviceToken);
                }
            }

            @Override
            public void onFailure(String s, String s1) {
                ViseLog.e("--- upush 注册失败,s:" + s + " s1:" + s1);
            }
        });

        PushAgent.getInstance(this).setPushIntentServiceClass(MyPushService.class);//设置接收推送消息的Service
    }

    public static MyApp getInstance() {
        return instance;
    }

    /**
     * Returns null when no account is loaded, otherwise the token held in the cached account.
     */
    public String getUserToken() {
        if (accountInfo == null) return null;
        return accountInfo.token;
    }

    public String getUPushDeviceToken() {
        return UPushDeviceToken;
    }

    /**
     * Does nothing once mainService is set; until the connection callback runs, mainService is
     * still null, so the service is started and bound again.
     */
    public void bindService() {
        if (mainService == null) {
            Intent intent = new Intent(this, MainService.class);
            // Starting the service as well as binding keeps it running even after it is unbound,
            // under Android's rules for started services.
            startService(intent);
            bindService(intent, new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder iBinder) {
                    ViseLog.e("--- onServiceConnected");
                    mainService = ((MainService.LocalBinder) iBinder).getService();
                    // Once the binder arrives, the socket connection is opened; mainService is now
                    // non-null, so later bindService() calls skip the binding.
                    mainService.startConnectSocket(MConfig.SocketURL);
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {

                }
            }, BIND_AUTO_CREATE);
        }
    }

    /**
     * Created on first use and then reused, so every caller shares one player instance.
     */
    public MyMusicPlayer getLrcCachePlayer() {
        if (lrcCachePlayer == null) {
            lrcCachePlayer = new MyMusicPlayer();
        }
        return lrcCachePlayer;
    }

    public MyMusicPlayer getBgmPlayer() {
        if (bgmPlayer == null) {
            bgmPlayer = new MyMusicPlayer();
        }
        return bgmPlayer;
    }

    /**
     * Counts started activities minus stopped ones; for example, start A (1), start B (2), stop A
     * (1), stop B (0) marks the app as in background.
     */
    int activityCount = 0;
    /**
     * False at startup, so the first activity start after launch is not treated as a return to the
     * foreground.
     */
    boolean isRunInBackground;

    /**
     * Empties seven working audio directories completely. In the two recording directories it
     * deletes only the files that TempRecordingFileFilter accepts, so other recordings there are
     * kept.
     */
    private void clearAudioFiles() {
        FileUtils.deleteAllInDir(MConfig.getDecodedWavDir(this));
        FileUtils.deleteAllInDir(MConfig.getMixedWavDir(this));
        FileUtils.deleteAllInDir(MConfig.getChatAudioFileDir(this));
        FileUtils.deleteAllInDir(MConfig.getMp3WavDir(this));

        FileUtils.deleteAllInDir(MConfig.getStoryDecodedWavDir(this));
        FileUtils.deleteAllInDir(MConfig.getStoryMixedWavDir(this));
        FileUtils.deleteAllInDir(MConfig.getStoryMp3WavDir(this));

        FileUtils.deleteFilesInDirWithFilter(MConfig.getRecordWavDir(this), new TempRecordingFileFilter());
        FileUtils.deleteFilesInDirWithFilter(MConfig.getStoryRecordWavDir(this), new TempRecordingFileFilter());
    }


    private void registerLifecycle(Application application) {
        application.registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {
                activityCount++;
                // Runs only on the first start after the count reached zero; starts while other
                // activities are already visible skip this block.
                if (isRunInBackground) {
                    isRunInBackground = false;
                    ViseLog.e("---应用进入前台----");
                    MyUtils.writelog("----应用进入前台----");

                    if (mainService != null) {
                        MyUtils.writelog("----checkSocket----");

                        // Each null check guards the next field access, because the service or its
                        // play state may not exist yet.
                        mainService.checkSocket();
                        if (mainService.playManager != null) {
                            if (mainService.playManager.playStateInfo != null) {
                                // Playback state is refreshed only for play type 2; other types
                                // are left unchanged.
                                if (mainService.playManager.playStateInfo.playtype == 2) {
                                    mainService.playManager.refreshAll();
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {
                activityCount--;
                // Background is set only when the last started activity stops; reaching zero is
                // the single point where this flag turns true.
                if (activityCount == 0) {
                    isRunInBackground = true;
                    ViseLog.e("---应用进入后台----");
                }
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
     * Set after the server accepts the token; from then on every scheduled retry returns at once.
     */
    boolean uploadPushTokenSuccess = false;

    //给后台上传pushtoken
    private void uploadPushToken(final String deviceToken) {
        if (accountInfo == null) return;
        if (uploadPushTokenSuccess) {
            ViseLog.e("----uploadPushTokenSuccess true return ");
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("upush_device_token", deviceToken);
        MyHttpUtil.doPost(MConfig.SERVER_URL + "auth/bind-upushtoken", params, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String data) {
                if (!TextUtils.isEmpty(data)) {
                    // An empty response body is skipped. Only a parsed code equal to
                    // MConfig.SuccessCode marks success and saves the token for the comparison
                    // made at registration.
                    BaseResponse respData = GsonUtils.fromJson(data, BaseResponse.class);
                    if (respData.code == MConfig.SuccessCode) {
                        uploadPushTokenSuccess = true;
                        MySPUtils.getInstance().saveUPushToken(deviceToken);
                    }
                }
            }

            @Override
            public void onComplete() {
                // The retry is queued on the UI thread after 10000 ms, and the early returns above
                // decide whether it sends anything.
                ThreadUtils.runOnUiThreadDelayed(new Runnable() {
                    @Override
                    public void run() {
                        uploadPushToken(deviceToken);
                    }
                }, 10000);
            }

            @Override
            public void onFailure(Exception e) {

            }

            @Override
            public void noNetwork() {

            }
        });
    }
}
