/*
 * Launch screen that decides where the app opens. On the first launch it fetches the links the
 * agreement dialog needs and waits for the user to agree or refuse. Otherwise, or after agreeing,
 * init() fetches the remote config list, copies the values it recognizes into SpUtil preferences,
 * and opens LoginActivity or MainActivity, forwarding any launch extras. The isFirstCome
 * preference links runs across launches, and only the agree button clears it. onStop empties the
 * intent that init()'s reply reads, so a reply that lands after the screen is hidden starts the
 * next screen without extras.
 */
package com.brameria.certificationsystem.ui.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.brameria.certificationsystem.MyApplication;
import com.brameria.certificationsystem.R;
import com.brameria.certificationsystem.base.BaseResponse;
import com.brameria.certificationsystem.bean.ConfigBean;
import com.brameria.certificationsystem.interfaces.OnSubscribeListener;
import com.brameria.certificationsystem.manage.ApiManager;
import com.brameria.certificationsystem.manage.AppActivityManager;
import com.brameria.certificationsystem.utils.ActivitySkipUtil;
import com.brameria.certificationsystem.utils.SpUtil;
import com.brameria.certificationsystem.widget.AgreementDialog;
import com.zhy.autolayout.AutoLayoutActivity;

import java.util.List;

public class SplashActivity extends AutoLayoutActivity {
    /**
     * Holds the launch intent's extras once init()'s reply has read them; onStop resets it to
     * null.
     */
    Bundle extras;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // When this activity is not the root of its task, the app is already running underneath. A
        // fresh launcher tap (MAIN action with LAUNCHER category) then just finishes the splash,
        // so the user returns to the existing screens instead of restarting the startup flow. The
        // early return also skips the orientation lock and the AppActivityManager registration
        // below.
        if (!isTaskRoot()) {
            Intent intent = getIntent();
            if (intent != null) {
                String action = intent.getAction();
                if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(action)) {
                    finish();
                    return;
                }
            }
        }
        // Portrait lock and registration happen only on the path that keeps the splash alive.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        AppActivityManager.getInstance().addActivity(this);
        // True until the agree button stores false. Refusing stores true again, so the dialog
        // returns on every launch until the user agrees.
        boolean isFirstCome = SpUtil.getInstance(this).getIsFirstCome();
        // On first launch the link config is requested while the dialog is already showing.
        // Nothing navigates until the agree button calls init().
        if (isFirstCome) {
            //查询配置表
            getBaseData();
            //第一次进入app弹出用户协议和隐私政策的pop
            agreementPop();
        } else {
            // Returning users skip the dialog and go straight to the full config fetch and
            // navigation.
            init();
        }

    }

    /**
     * Stores only the three values the dialog's links need: the image URL prefix and the two page
     * paths that WebActivity appends to it. Errors are ignored, so WebActivity then builds URLs
     * from whatever the preferences already hold.
     */
    public void getBaseData() {
        //查询配置表
        new ApiManager(SplashActivity.this).getConfig(new OnSubscribeListener<ConfigBean>() {
            @Override
            public void onSucceedListener(BaseResponse<ConfigBean> result) {
                // Assumes the reply carries data with a non-null config list. Items whose key
                // matches no branch are skipped, and if a key appears twice, its last value is the
                // one stored.
                ConfigBean configBean = result.data;
                List<ConfigBean.ConfigListBean> configList = configBean.getConfigList();
                for (int i = 0; i < configList.size(); i++) {

                    // The image prefix key is compared against a string resource, while the other
                    // two keys are compared against literal names.
                    if (configList.get(i).getItemKey().equals(MyApplication.getMyApplicationContext().getString(R.string.imgUrlPrefix))) {
                        SpUtil.getInstance(MyApplication.getMyApplicationContext()).setImgUrlPrefix(configList.get(i).getItemVal());
                    }  else if(configList.get(i).getItemKey().equals("secretUrl")){
                        SpUtil.getInstance(MyApplication.getMyApplicationContext()).setSecretUrl(configList.get(i).getItemVal());
                    } else if(configList.get(i).getItemKey().equals("serviceAgreement")){
                        SpUtil.getInstance(MyApplication.getMyApplicationContext()).setServiceAgreement(configList.get(i).getItemVal());
                    }
                }
            }

            @Override
            public void onErrorListener() {

            }
        });
    }

    /**
     * Full startup step: fetches the config, stores every recognized key plus the config version,
     * then pauses one second and chooses the next screen. It runs from onCreate for returning
     * users and from the agree button on first launch.
     */
    public void init() {
        new ApiManager(SplashActivity.this).getConfig(new OnSubscribeListener<ConfigBean>() {
            @Override
            public void onSucceedListener(BaseResponse<ConfigBean> result) {
                ConfigBean configBean = result.data;
                Log.i("QAZEXCCYH", "========>" + result.msg);
                Log.i("QAZEXCCYH", "========>" + result.errorCode);
                Log.i("QAZEXCCYH", "========>" + result.sign);
                Log.i("QAZEXCCYH", "========>" + result.timestamp);
                Log.i("QAZEXCCYH", "========>" + configBean.getConfigList().size());
                List<ConfigBean.ConfigListBean> configList = configBean.getConfigList();
                for (int i = 0; i < configList.size(); i++) {
                    // Each item's key is tested in order against the names below; the first match
                    // decides which preference receives the value.
                    if (configList.get(i).getItemKey().equals(MyApplication.getMyApplicationContext().getString(R.string.imgUrlPrefix))) {
                        SpUtil.getInstance(MyApplication.getMyApplicationContext()).setImgUrlPrefix(configList.get(i).getItemVal());
                    } else if (configList.get(i).getItemKey().equals(MyApplication.getMyApplicationContext().getString(R.string.servicePhone))) {
                        SpUtil.getInstance(MyApplication.getMyApplicationContext()).setServicePhone(configList.get(i).getItemVal());
                    } else if (configList.get(i).getItemKey().equals(MyApplication.getMyApplicationContext().getString(R.string.serviceQrcode))) {
                        SpUtil.getInstance(MyApplication.getMyApplicationContext()).setServiceQrcode(configList.get(i).getItemVal());
                    } else if (configList.get(i).getItemKey().equals(MyApplication.getMyApplicationContext().getString(R.string.wxSecret))) {
                        String itemVal = configList.get(i).getItemVal();
                        SpUtil.getInstance(MyApplication.getMyApplicationContext()).setWxSecret(itemVal);
                        // Besides being saved in preferences, this value, and the wbSecret one
                        // below, is also handed straight to MyApplication.
                        MyApplication.setWeixin(itemVal);
                    } else if (configList.get(i).getItemKey().equals(MyApplication.getMyApplicationContext().getString(R.string.wbSecret))) {
                        String itemVal = configList.get(i).getItemVal();
                        SpUtil.getInstance(MyApplication.getMyApplicationContext()).setWbSecret(itemVal);
                        MyApplication.setWb(itemVal);
                    } else if (configList.get(i).getItemKey().equals(MyApplication.getMyApplicationContext().getString(R.string.artUrl))) {
                        SpUtil.getInstance(MyApplication.getMyApplicationContext()).setArtUrl(configList.get(i).getItemVal());
                    } else if (configList.get(i).getItemKey().equals(MyApplication.getMyApplicationContext().getString(R.string.personCenterUrl))) {
                        SpUtil.getInstance(MyApplication.getMyApplicationContext()).setPersonCenterUrl(configList.get(i).getItemVal());
                    } else if (configList.get(i).getItemKey().equals(MyApplication.getMyApplicationContext().getString(R.string.queryUrl))) {
                        SpUtil.getInstance(MyApplication.getMyApplicationContext()).setQueryUrl(configList.get(i).getItemVal());
                    } else if (configList.get(i).getItemKey().equals(MyApplication.getMyApplicationContext().getString(R.string.jumpAppTime))) {
                        SpUtil.getInstance(MyApplication.getMyApplicationContext()).setJumpAppTime(configList.get(i).getItemVal());
                    }else if(configList.get(i).getItemKey().equals("secretUrl")){
                        SpUtil.getInstance(MyApplication.getMyApplicationContext()).setSecretUrl(configList.get(i).getItemVal());
                    } else if(configList.get(i).getItemKey().equals("serviceAgreement")){
                        SpUtil.getInstance(MyApplication.getMyApplicationContext()).setServiceAgreement(configList.get(i).getItemVal());
                    }
                }
                // Stored once per reply, after every list item has been processed.
                String configVersion = configBean.getConfigVersion();
                SpUtil.getInstance(MyApplication.getMyApplicationContext()).setConfigVersion(configVersion);
                // isFirstLogin picks the default target: LoginActivity when true, MainActivity
                // otherwise. Launch extras override that in both branches by opening MainActivity
                // with them.
                boolean isFirstLogin = SpUtil.getInstance(MyApplication.getMyApplicationContext()).getIsFirstLogin();
                try {
                    // Holds the splash for one second before leaving it.
                    Thread.sleep(1000);
                    if (isFirstLogin) {
                        if (getIntent() != null) {

                            extras = getIntent().getExtras();
                            if (extras != null) {
                                ActivitySkipUtil.skip(SplashActivity.this, MainActivity.class, extras);
                                finish();
                            } else {
                                ActivitySkipUtil.skip(SplashActivity.this, LoginActivity.class);
                                finish();
                            }
                        } else {
                            ActivitySkipUtil.skip(SplashActivity.this, LoginActivity.class);
                            finish();
                        }

                    } else {

                        if (getIntent() != null) {
                            extras = getIntent().getExtras();

                            if (extras != null) {
                                ActivitySkipUtil.skip(SplashActivity.this, MainActivity.class, extras);
                                finish();
                            } else {
                                boolean loginStatus = SpUtil.getInstance(MyApplication.getMyApplicationContext()).getLoginStatus();
                                // Example: a stored login status of true writes position 1, and
                                // false writes 0, before MainActivity opens without extras.
                                SpUtil.getInstance(MyApplication.getMyApplicationContext()).setInitPosition(loginStatus ? 1 : 0);
                                ActivitySkipUtil.skip(SplashActivity.this, MainActivity.class);
                                finish();
                            }
                        }
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrorListener() {
                // 配置获取失败时沿用已存的配置，照常离开启动页
                boolean isFirstLogin = SpUtil.getInstance(MyApplication.getMyApplicationContext()).getIsFirstLogin();
                ActivitySkipUtil.skip(SplashActivity.this, isFirstLogin ? LoginActivity.class : MainActivity.class);
                finish();
            }
        });
    }


    /**
     * Builds and shows the first-launch consent dialog. It has two fixed paragraphs, one line
     * whose last words link to the agreement and privacy pages, and agree and disagree buttons
     * that decide whether startup continues.
     */
    public void agreementPop() {
        View view = LayoutInflater.from(this).inflate(R.layout.pop_text, null);
        TextView tv_agree = view.findViewById(R.id.tv_agree);
        TextView tv_disagree = view.findViewById(R.id.tv_disagree);
        // The dialog shows the inflated view itself, so the TextViews filled in after show() still
        // change what is displayed.
        AgreementDialog dialog = new AgreementDialog(this, view);
        dialog.setCancelable(false);
        dialog.cancel();
        dialog.show();
        TextView tv_content_sever = view.findViewById(R.id.tv_content_sever); //协议文本
        TextView tv_content1 = view.findViewById(R.id.tv_content1); //协议文本内容1
        TextView tv_content2 = view.findViewById(R.id.tv_content2); //协议文本内容2


        tv_content1.setText("1. 为了向您提供即时通讯，内容分享等服务，我们需要读取剪切板，收集您的设备信息，操作日志等个人信息；");
        tv_content2.setText("2. 您可以在“设置”中查看，变更，删除个人信息并管理您的授权。如您同意，请点击“同意”开始接受我们的服务；");
        SpannableStringBuilder ssb = new SpannableStringBuilder("尊敬的用户，感谢您对艺证的信任！我们根据最新监管要求更新了艺证的用户协议");


        // Opens WebActivity with urlType 1, which WebActivity maps to the service agreement page.
        ClickableSpan agreementSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(SplashActivity.this, WebActivity.class);
                intent.putExtra("urlType", 1);
                startActivity(intent);
            }

            // Draws the link in the fixed blue with no underline, replacing the default link look.
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(Color.parseColor("#2AA9E1"));
                ds.setUnderlineText(false);
            }
        };


        SpannableStringBuilder privacySsb = new SpannableStringBuilder("及隐私政策");
        // Same as the agreement link, but with urlType 2, which WebActivity maps to the privacy
        // page.
        ClickableSpan privacySpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(SplashActivity.this, WebActivity.class);
                intent.putExtra("urlType", 2);
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(Color.parseColor("#2AA9E1"));
                ds.setUnderlineText(false);
            }
        };

        // Offsets count characters of the fixed text. The first string has 36, so 32 to 36 covers
        // its last four characters (用户协议). In the second string, 1 to 5 covers everything after
        // its first character (隐私政策). Editing either string requires recomputing these numbers.
        ssb.setSpan(agreementSpan, 32, 36, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        privacySsb.setSpan(privacySpan, 1, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Without LinkMovementMethod, the TextView does not deliver taps to ClickableSpans.
        tv_content_sever.setMovementMethod(LinkMovementMethod.getInstance());

        // append copies privacySsb's span along with its text, so in the combined 41-character
        // line the privacy link sits at 37 to 41.
        tv_content_sever.setText(ssb.append(privacySsb));
        // A transparent highlight keeps a tapped link from flashing a background colour.
        tv_content_sever.setHighlightColor(Color.parseColor("#00000000"));
        tv_agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cleared before init() runs, so later launches skip the dialog even if this run's
                // config request fails.
                SpUtil.getInstance(SplashActivity.this).setIsFirstCome(false);
                //关闭
                dialog.dismiss();
                //执行初始化sdk操作
                MyApplication.initSomeSdk();
                // From here startup continues as for a returning user: config fetch, then
                // navigation.
                init();

            }
        });
        tv_disagree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Kept true so the dialog shows again on the next launch; the process then exits.
                SpUtil.getInstance(SplashActivity.this).setIsFirstCome(true);
                //退出程序
                finish();
                System.exit(0);
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Drops the launch intent's extras once hidden. A config reply that arrives later then
        // no longer forwards them to MainActivity, and still leaves the splash.
        setIntent(new Intent());
        extras=null;
    }
}
