/*
 * Shows the user agreement or the privacy policy in a BridgeWebView, chosen by the integer urlType
 * extra that the splash dialog's links send. The page URL is the stored image prefix followed by
 * the stored path for that page; the config fetch writes both to SpUtil. The title bar's left
 * button closes the screen.
 */
package com.brameria.certificationsystem.ui.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.TextView;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.brameria.certificationsystem.R;
import com.brameria.certificationsystem.base.BaseActivity;
import com.brameria.certificationsystem.utils.SpUtil;
import com.brameria.certificationsystem.utils.WebViewUtil;

public class WebActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Only a default until upView reads the extra.
     */
    private int agreeType = 1;//用户协议
    private String url="";
    private WebViewUtil webViewUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);

    }

    @Override
    protected void upView() {
        BridgeWebView webview = findViewById(R.id.webview);
        TextView leftBtn=(TextView)findViewById(R.id.left_btn);
        TextView titleText=(TextView)findViewById(R.id.title_text);
        SpUtil spUtil = SpUtil.getInstance(this);
        Bundle extras = getIntent().getExtras();
        WebViewUtil.Builder builder = new WebViewUtil.Builder(this, webview);
        webViewUtil = builder.getWebViewUtil();
        if(extras!=null){
            // getInt returns 0 when urlType is absent, so neither branch runs: no URL is loaded
            // and the title keeps its layout text.
            agreeType = extras.getInt("urlType");
            if(agreeType==1){
                // The path is appended with no separator added, so the stored values must already
                // join into a valid URL.
                url = spUtil.getImgUrlPrefix()+spUtil.getServiceAgreement();
                titleText.setText("用户协议");
                builder.loadUrl(url).create(new WebViewUtil.OnWebViewFinish() {
                    @Override
                    public void onfinish(String url) {

                    }
                });
            }else if(agreeType==2){
                url = spUtil.getImgUrlPrefix() + spUtil.getSecretUrl();
                titleText.setText("隐私政策");
                builder.loadUrl(url).create(new WebViewUtil.OnWebViewFinish() {
                    @Override
                    public void onfinish(String url) {

                    }
                });
                Log.i("HSGVGDD","==>"+url);
            }
        }
        /*
         * 放大缩小
         */
        webview.getSettings().setBuiltInZoomControls(false);
        // These settings apply whichever page was loaded, or none.
        webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // Text is drawn at 250 percent of normal size.
        webview.getSettings().setTextZoom(250);
        leftBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_btn:
                this.finish();
                break;
        }
    }
}
