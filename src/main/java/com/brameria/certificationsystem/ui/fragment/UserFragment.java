/*
 * Shows the stored personal-center URL in a BridgeWebView and resends type 1 to the page whenever
 * a LoginStatusBean is posted on EventBus. initView registers with EventBus and builds the
 * WebViewUtil; onDestroy unregisters and destroys it. Hidden-state and visibility-hint changes are
 * only logged, and activity results are forwarded to the WebViewUtil.
 */
package com.brameria.certificationsystem.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.brameria.certificationsystem.MyApplication;
import com.brameria.certificationsystem.R;
import com.brameria.certificationsystem.base.BaseFragment;
import com.brameria.certificationsystem.bean.LoginStatusBean;
import com.brameria.certificationsystem.utils.SpUtil;
import com.brameria.certificationsystem.utils.WebViewUtil;

import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UserFragment extends BaseFragment {
    private BridgeWebView mWebView;
    private WebViewUtil webViewUtil;
    private TimerTask task;
    @Override
    public int setContentView() {
        return R.layout.fragment_user;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void initView(View rootView) {
        // Paired with the unregister in onDestroy; registering an already registered subscriber
        // makes EventBus throw.
        EventBus.getDefault().register(this);
        SpUtil instance = SpUtil.getInstance(MyApplication.getMyApplicationContext());
        mWebView = rootView.findViewById(R.id.webview);
        WebViewUtil.Builder builder = new WebViewUtil.Builder(getActivity(),mWebView);
        webViewUtil = builder.getWebViewUtil();
        builder.loadUrl(instance.getPersonCenterUrl()).create(new WebViewUtil.OnWebViewFinish() {
            @Override
            public void onfinish(String url) {
            }
        });
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Dereferences webViewUtil without a check, so an activity result arriving before initView
        // would fail here.
        webViewUtil.onActivityResult(requestCode, resultCode, data);
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void toH5Param(LoginStatusBean loginStatusBean) {
        WebViewUtil.sentToH5Param(1, "", true);
    }
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Log.e("UserFragment", "onHiddenChanged: " + hidden);

    }

    @Override
    public void setUserVisibleHint(boolean isLoadingData) {
        super.setUserVisibleHint(isLoadingData);
        Log.e("UserFragment", "setUserVisibleHint: " + isLoadingData);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);

        // The null check covers a destroy that happens before initView created the helper.
        if (webViewUtil!=null)
            webViewUtil.onDestroy();
    }
}
