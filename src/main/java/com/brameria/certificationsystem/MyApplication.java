/*
 * Application entry point. It keeps a static application Context for code that has none,
 * initialises the Retrofit layer, and starts the identity, analytics and QQ share SDKs only when a
 * stored first-launch flag is false. MultiDex is installed in attachBaseContext, which runs before
 * onCreate.
 */
package com.brameria.certificationsystem;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.multidex.MultiDex;
import android.util.Log;

import com.alibaba.security.rp.RPSDK;
import com.brameria.certificationsystem.network.RetrofitServiceManager;
import com.brameria.certificationsystem.utils.SpUtil;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.socialize.PlatformConfig;

public class MyApplication extends Application {

    public static String mBuildConfig = "RELEASE";



    private static String QQ_APP_ID = "";
    private static String QQ_APP_KEY = "";
    //微信
    private static String WEIXIN_APP_ID = "";
    private static String WB_APP_KEY = "";
    /**
     * Set in onCreate, so getMyApplicationContext returns null before then.
     */
    private static Context context;


    public static Context getMyApplicationContext() {
        return context;
    }


    @Override
    public void onCreate() {
        Log.e("MyApplication", "onCreate: " );
        super.onCreate();

        context = this;
        RetrofitServiceManager.init(this);
        // When getIsFirstCome is true, SDK setup is skipped. initSomeSdk is public and static so
        // it can be called later, but it reads context and so must run after onCreate.
        if (!SpUtil.getInstance(context).getIsFirstCome()) {
            initSomeSdk();
        }

    }

    @Override
    protected void attachBaseContext(Context base) {
        Log.e("MyApplication", "attachBaseContext: " );
        super.attachBaseContext(base);
        MultiDex.install(base);

    }




    public static void initSomeSdk(){
        RPSDK.initialize(context);
        UMConfigure.init(context, "", "umeng", UMConfigure.DEVICE_TYPE_PHONE, "");
        setQQ(  );
    }

    public static  void setQQ(  ) {

        PlatformConfig.setQQZone(QQ_APP_ID, QQ_APP_KEY);
    }
    /**
     * setWeixin and setWb register only when called with a key; initSomeSdk calls neither.
     */
    public static  void setWeixin(String key) {
        PlatformConfig.setWeixin(WEIXIN_APP_ID, key);
    }

    public static  void setWb(String key) {
        PlatformConfig.setSinaWeibo(WB_APP_KEY, key,
         "https://api.weibo.com/oauth2/default.html");
    }


    /**
     * Returns an empty name if the package lookup throws NameNotFoundException.
     */
    public static String getAppVersionName() {
        PackageManager packageManager = context.getPackageManager();
        String versionName = "";
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }


}
