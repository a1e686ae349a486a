/*
 * Web-based main screen. upView loads the saved art URL into a BridgeWebView through WebViewUtil
 * and fetches the server version, offering to open DownAppActivity when Utils.compareVersions
 * accepts the pair. Each onResume schedules a delayed task that forwards the intent's
 * FIRST_APP_KEY extra to the page, and onStop clears the intent so that a stopped screen no longer
 * forwards it. LoginStatusBean events make the page resync login state, and activity results go to
 * the web view helper and the share SDK.
 */
package com.brameria.certificationsystem.ui.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.brameria.certificationsystem.MyApplication;
import com.brameria.certificationsystem.R;
import com.brameria.certificationsystem.base.BaseActivity;
import com.brameria.certificationsystem.base.BaseResponse;
import com.brameria.certificationsystem.bean.AppVersionBean;
import com.brameria.certificationsystem.bean.LoginStatusBean;
import com.brameria.certificationsystem.interfaces.OnSubscribeListener;
import com.brameria.certificationsystem.manage.AppActivityManager;
import com.brameria.certificationsystem.utils.ActivitySkipUtil;
import com.brameria.certificationsystem.utils.DonwloadSaveImg;
import com.brameria.certificationsystem.utils.SpUtil;
import com.brameria.certificationsystem.utils.Utils;
import com.brameria.certificationsystem.utils.WebViewUtil;
import com.umeng.socialize.UMShareAPI;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends BaseActivity {


    private WebViewUtil webViewUtil;
    private long exitTime;
    private String value;
    private Bundle bundle;
    private String TAG = MainActivity.class.getSimpleName();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Registers the screen so that toH5Param receives LoginStatusBean events on the main
        // thread.
        EventBus.getDefault().register(this);
        // Reaching this screen sets the first-login flag in SpUtil to false.
        SpUtil.getInstance(MyApplication.getMyApplicationContext()).setIsFirstLogin(false);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // WebViewUtil.saveImage asks for storage with REQUEST_PERMISSION_CODE. The hint shows only
        // when both the first and second results are denied; otherwise the image at
        // WebViewUtil.src is downloaded.
        if (requestCode == WebViewUtil.REQUEST_PERMISSION_CODE) {
            if (permissions.length != 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED && grantResults[1] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(MainActivity.this, "请允许存储权限后再试", Toast.LENGTH_SHORT).show();
            } else {
                DonwloadSaveImg.donwloadImg(MainActivity.this, WebViewUtil.src);
            }
        }
    }

    @Override
    protected void upView() {
        SpUtil instance = SpUtil.getInstance(MyApplication.getMyApplicationContext());
        BridgeWebView webview = findViewById(R.id.webview);

        WebViewUtil.Builder builder = new WebViewUtil.Builder(this, webview);
        // Kept so that results, resume and destroy can be passed on. It stays null until upView
        // runs, hence the null checks in onResume and onDestroy.
        webViewUtil = builder.getWebViewUtil();
        // The finish callback is empty, so nothing here waits for the page to load.
        builder.loadUrl(instance.getArtUrl()).create(new WebViewUtil.OnWebViewFinish() {
            @Override
            public void onfinish(String url) {

            }
        });
        Log.i("ASZXCDE123456", instance.getArtUrl());
        apiManager.getVersion(new OnSubscribeListener<AppVersionBean>() {
            @Override
            public void onSucceedListener(BaseResponse<AppVersionBean> data) {
                AppVersionBean versionBean = data.data;
                String serverVersion = versionBean.getVersion().getNum();
                String installedVersion = MyApplication.getAppVersionName();
                Log.e("MainActivity", "oldVerson: " + serverVersion + "  newVerson:" + installedVersion);
                // serverVersion holds the server's number and installedVersion the installed name. The
                // dialog appears only when compareVersions returns true for that pair.
                if (Utils.compareVersions(serverVersion, installedVersion)) {
                    // Confirming opens DownAppActivity, which fetches the version again and
                    // downloads the package; cancelling only closes the dialog. Back can dismiss
                    // the dialog, but a touch outside cannot.
                    new MaterialDialog.Builder(MainActivity.this)
                            .title("更新提醒")
                            .content(versionBean.getVersion().getContent())
                            .positiveText("更新")
                            .negativeText("取消")
                            .negativeColor(getResources().getColor(R.color.grey1))
                            .positiveColor(getResources().getColor(R.color.blue))
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    ActivitySkipUtil.skip(MainActivity.this, DownAppActivity.class);
                                    dialog.dismiss();
                                }
                            })
                            .cancelable(true)
                            .canceledOnTouchOutside(false)
                            .show();

                }
            }

            // A failed version request shows nothing and the page keeps working as loaded.
            @Override
            public void onErrorListener() {

            }
        });

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //捕捉返回键
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            // exitTime starts at 0, so the first press always shows the hint. A second press
            // within 2000 ms exits through AppActivityManager; after that window it shows the hint
            // again.
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                AppActivityManager.getInstance().exitApp();
            }
            return true;

        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // webViewUtil, set in upView, gets the result first, then the share SDK.
        webViewUtil.onActivityResult(requestCode, resultCode, data);
        UMShareAPI.get(MainActivity.this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (webViewUtil != null) {
            webViewUtil.onDestroy();
        }
    }

    /**
     * 同步登录状态到H5
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void toH5Param(LoginStatusBean loginStatusBean) {

        // The event only triggers the call: type 1 with an empty value is sent, whatever the bean
        // holds.
        WebViewUtil.sentToH5Param(1, "", true);
    }

    @Override
    protected void onRestart() {
        Log.e(TAG, "onRestart: ");
        super.onRestart();

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent lets the delayed task in onResume read extras from the
        // newest launch intent rather than the first one.
        setIntent(intent);

    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e(TAG, "onResume: ");
        if (webViewUtil != null) {
            webViewUtil.onResume();
        }

        // The delay is the larger of 5 s and the saved jump time read as seconds: "7.5" gives 7500
        // ms, while "2" gives 2000, which loses to 5000. A non-empty stored value must parse as a
        // number, since Double.valueOf throws otherwise.
        String jumpAppTime = SpUtil.getInstance(this).getJumpAppTime();
        int time = 5 * 1000;
        if (jumpAppTime != null && !jumpAppTime.equals("")) {
            Double d = Double.valueOf(jumpAppTime) * 1000;
            int i = d.intValue();
            time = i > time ? i : time;
        }
        // Each resume posts its own task, and the task reads the intent only when it runs, after
        // the delay.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                // getIntent returns null once onStop has cleared it, so a task that fires after
                // the screen stopped sends nothing.
                if (getIntent() != null) {
                    bundle = getIntent().getExtras();
                    if (bundle != null) {
                        value = bundle.getString("FIRST_APP_KEY");
                        if (value != null) {
                            Log.i("AZSXDEDWE", value);
                            // Type 3 carries the FIRST_APP_KEY value to the page.
                            WebViewUtil.sentToH5Param(3, value, true);
                        }
                    }
                }
            }
        }, time);



    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.e(TAG, "onStart: ");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.e(TAG, "onStop: ");
        // Any still-pending delayed task, and the tasks of later resumes, then find no intent, so
        // the same FIRST_APP_KEY is not sent again until onNewIntent sets a new one.
        setIntent(null);

    }


}
