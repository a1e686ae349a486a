/*
 * Shows the stored query URL in a BridgeWebView and resends type 1 to the page whenever a
 * LoginStatusBean is posted on EventBus. initView registers with EventBus and creates the
 * WebViewUtil; onDestroy undoes both, and activity results are forwarded to that same WebViewUtil.
 */
package com.brameria.certificationsystem.ui.fragment;

import android.content.Intent;
import android.view.View;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.brameria.certificationsystem.MyApplication;
import com.brameria.certificationsystem.R;
import com.brameria.certificationsystem.base.BaseFragment;
import com.brameria.certificationsystem.bean.LoginStatusBean;
import com.brameria.certificationsystem.utils.SpUtil;
import com.brameria.certificationsystem.utils.WebViewUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SearchFragment extends BaseFragment {
    private BridgeWebView mWebView;
    private WebViewUtil webViewUtil;

    @Override
    public int setContentView() {
        return R.layout.fragment_search;
    }

    @Override
    public void initView(View rootView) {
        // Must be matched by the unregister in onDestroy, since a second registration of the same
        // subscriber makes EventBus throw.
        EventBus.getDefault().register(this);
        SpUtil instance = SpUtil.getInstance(MyApplication.getMyApplicationContext());
        mWebView = rootView.findViewById(R.id.webview);
        WebViewUtil.Builder builder = new WebViewUtil.Builder(getActivity(),mWebView);
        webViewUtil = builder.getWebViewUtil();
        // The empty finish callback means nothing here waits for the page to load.
        builder.loadUrl(instance.getQueryUrl()).create(new WebViewUtil.OnWebViewFinish() {
            @Override
            public void onfinish(String url) {

            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void toH5Param(LoginStatusBean loginStatusBean) {
        WebViewUtil.sentToH5Param(1, "", true);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // webViewUtil is only set in initView, so this relies on initView having run; onDestroy,
        // by contrast, checks for null.
        webViewUtil.onActivityResult(requestCode, resultCode, data);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);

        if (webViewUtil!=null)
            webViewUtil.onDestroy();
    }

}
