/*
 * Base for the app's screens. onCreate locks portrait, installs the shared activity_base frame,
 * registers the activity with AppActivityManager, creates an ApiManager, styles the status bar and
 * finds the content container. Subclasses call setContentView(int), which inflates their layout
 * into that container and then calls upView(), so upView always sees inflated views. When the
 * activity is recreated from saved state, initConfigList fetches the config again and copies each
 * recognized key into SpUtil. onDestroy unregisters the activity and passes onDestroy to the
 * ApiManager.
 */
package com.brameria.certificationsystem.base;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import com.brameria.certificationsystem.MyApplication;
import com.brameria.certificationsystem.R;
import com.brameria.certificationsystem.bean.ConfigBean;
import com.brameria.certificationsystem.interfaces.OnSubscribeListener;
import com.brameria.certificationsystem.manage.ApiManager;
import com.brameria.certificationsystem.manage.AppActivityManager;
import com.brameria.certificationsystem.stutabar.StatusBarUtil;
import com.brameria.certificationsystem.utils.SpUtil;
import com.zhy.autolayout.AutoLayoutActivity;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * @Describe 基础Activity
 */

public abstract class BaseActivity extends AutoLayoutActivity {

    public ApiManager apiManager;
    /**
     * Request and result codes shared by subclasses for starting activities and returning results.
     */
    public int BASE_REQUESTCODE = 0x1234;
    public int BASE_RESUTCODE = 0X2345;
    public int BASE_RESUTCODE2 = 0X2346;
    private WeakReference<Activity> weakReference = null;
    /**
     * Paging state for subclasses that load lists; page numbering starts at 1.
     */
    public int mPageNum = 1;// 页数
    public int mPageSize = 10;// 每页条目
    public boolean hasMorePages;
    /**
     * 视图容器
     */
    private FrameLayout mContentLayout;

    /**
     * Called at the end of setContentView(int), after the subclass layout is inflated and
     * onContentChanged has run, so views can be looked up here.
     */
    protected abstract void upView();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the superclass method because the overridden setContentView(int) needs
        // mContentLayout, which does not exist until this base layout is inflated and init() runs.
        super.setContentView(R.layout.activity_base);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        if (weakReference == null) {
            // Holds this activity, so get() returns it for both registration here and removal in
            // onDestroy.
            weakReference = new WeakReference<Activity>(this);
        }
        AppActivityManager.getInstance().addActivity(weakReference.get());
        apiManager = new ApiManager(this);
        // The bundle is non-null only when the activity is being recreated, so config is fetched
        // again only in that case.
        if (savedInstanceState != null) {

            Log.e("BaseActivity", "onCreate: ");
            initConfigList();
        }
        initStatusBar();
        // Must run before any subclass calls setContentView(int); otherwise mContentLayout is null
        // when that method clears it.
        init();
    }

    private void init() {
        mContentLayout = findViewById(R.id.layout_contain);
    }

    @Override
    public void setContentView(View view) {

    }

    @Override
    public void setContentView(int layoutResID) {
        // Clears the container first, so a second call replaces the earlier layout instead of
        // stacking on top of it.
        mContentLayout.removeAllViews();
        View.inflate(this, layoutResID, mContentLayout);
        onContentChanged();
        upView();
    }

    /**
     * 状态栏
     */
    public void initStatusBar() {
        StatusBarUtil.setRootViewFitsSystemWindows(this, true);
        StatusBarUtil.setTranslucentStatus(this);
        // If dark status-bar text cannot be set, the status bar colour is set to 0, which as an
        // ARGB int is fully transparent.
        if (!StatusBarUtil.setStatusBarDarkTheme(this, true)) {
            StatusBarUtil.setStatusBarColor(this, 0);
        }
    }

    /**
     * 隐藏软键盘
     */
    public void hideSoftInput() {
        // peekDecorView returns null if the window has no decor view yet; in that case nothing is
        // hidden.
        View view = getWindow().peekDecorView();
        if (view != null) {
            InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the same instance that onCreate registered.
        AppActivityManager.getInstance().removeActivity(weakReference.get());
        if (apiManager != null) {
            apiManager.onDestroy();
        }
    }


    /**
     * 获取配置信息 weixin peidianhua  figUrl 网页地址 等公共
     */
    public void initConfigList() {
        // Read once, before the request, and captured by the callback, so the value in use is the
        // one stored when this method was called.
        boolean isFirstCome = SpUtil.getInstance(this).getIsFirstCome();
        // Uses the apiManager field, so onDestroy dismisses its loading dialog.
        apiManager.getConfig(new OnSubscribeListener() {
            @Override
            public void onSucceedListener(BaseResponse response) {
                ConfigBean data = (ConfigBean) response.data;
                Log.e("SplashActivity", "config received");
                List<ConfigBean.ConfigListBean> configList = data.getConfigList();
                // Each entry is matched against the keys in order, and only the first matching
                // branch runs. Keys that match nothing are ignored, and for an empty list only the
                // config version is saved. Most keys come from string resources; secretUrl and
                // serviceAgreement are compared as literals.
                for (int i = 0; i < configList.size(); i++) {
                    if (configList.get(i).getItemKey().equals(MyApplication.getMyApplicationContext().getString(R.string.imgUrlPrefix))) {
                        SpUtil.getInstance(MyApplication.getMyApplicationContext()).setImgUrlPrefix(configList.get(i).getItemVal());
                    } else if (configList.get(i).getItemKey().equals(MyApplication.getMyApplicationContext().getString(R.string.servicePhone))) {
                        SpUtil.getInstance(MyApplication.getMyApplicationContext()).setServicePhone(configList.get(i).getItemVal());
                    } else if (configList.get(i).getItemKey().equals(MyApplication.getMyApplicationContext().getString(R.string.serviceQrcode))) {
                        SpUtil.getInstance(MyApplication.getMyApplicationContext()).setServiceQrcode(configList.get(i).getItemVal());
                    } else if (configList.get(i).getItemKey().equals(MyApplication.getMyApplicationContext().getString(R.string.wxSecret))) {
                        String wxSecret = configList.get(i).getItemVal();
                        // The value is always stored; the in-memory copy in MyApplication is
                        // updated only under the condition below.
                        SpUtil.getInstance(MyApplication.getMyApplicationContext()).setWxSecret(wxSecret);
                        // 非首次进入时才设置
                        if (!isFirstCome)
                            MyApplication.setWeixin(wxSecret);
                        Log.e("SplashActivity", "wxSecret received");
                    } else if (configList.get(i).getItemKey().equals(MyApplication.getMyApplicationContext().getString(R.string.wbSecret))) {
                        String wbSecret = configList.get(i).getItemVal();
                        // Same rule as the wx branch: always stored, pushed to MyApplication only
                        // when isFirstCome is false.
                        SpUtil.getInstance(MyApplication.getMyApplicationContext()).setWbSecret(wbSecret);
                        if (!isFirstCome)
                            MyApplication.setWb(wbSecret);
                    } else if (configList.get(i).getItemKey().equals(MyApplication.getMyApplicationContext().getString(R.string.artUrl))) {
                        SpUtil.getInstance(MyApplication.getMyApplicationContext()).setArtUrl(configList.get(i).getItemVal());
                    } else if (configList.get(i).getItemKey().equals(MyApplication.getMyApplicationContext().getString(R.string.personCenterUrl))) {
                        SpUtil.getInstance(MyApplication.getMyApplicationContext()).setPersonCenterUrl(configList.get(i).getItemVal());
                    } else if (configList.get(i).getItemKey().equals(MyApplication.getMyApplicationContext().getString(R.string.queryUrl))) {
                        SpUtil.getInstance(MyApplication.getMyApplicationContext()).setQueryUrl(configList.get(i).getItemVal());
                    } else if (configList.get(i).getItemKey().equals(MyApplication.getMyApplicationContext().getString(R.string.jumpAppTime))) {
                        SpUtil.getInstance(MyApplication.getMyApplicationContext()).setJumpAppTime(configList.get(i).getItemVal());
                    } else if (configList.get(i).getItemKey().equals("secretUrl")) {
                        SpUtil.getInstance(MyApplication.getMyApplicationContext()).setSecretUrl(configList.get(i).getItemVal());
                    } else if (configList.get(i).getItemKey().equals("serviceAgreement")) {
                        SpUtil.getInstance(MyApplication.getMyApplicationContext()).setServiceAgreement(configList.get(i).getItemVal());
                    }
                }
                // Saved after the loop, once all entries from this response have been written.
                String configVersion = data.getConfigVersion();
                SpUtil.getInstance(MyApplication.getMyApplicationContext()).setConfigVersion(configVersion);
            }

            // Failures are ignored, so the values stored earlier in SpUtil stay in place.
            @Override
            public void onErrorListener() {

            }
        });

    }
}
