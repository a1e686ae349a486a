/*
 * Dialog that shows the page at a URL given at construction, under a title bar built in code with
 * a back button. The constructor builds the layout and configures the WebView, but nothing loads
 * until loadUrl is called. The title bar's color, text color and back icon come from
 * MergeAuthHelper's auth UI config. Links clicked in the page open in the same WebView. Both the
 * back button and dismiss stop loading.
 */
package com.obnolio.loginmobileauth.View;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnolio.loginmobileauth.MergeAuthHelper;
import com.obnolio.loginmobileauth.Utils.AspLog;
import com.obnolio.loginmobileauth.Utils.ResourceUtils;

public class ClauseDialog extends Dialog {
    private String url;
    private WebView webView;

    public ClauseDialog(Context context, int themeResId, String url) {
        super(context, themeResId);
        this.url = url;
        this.initWebView();
    }


    protected void initWebView() {
        // requestWindowFeature must precede setContentView; here it runs in the constructor,
        // before the dialog is shown.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = this.getWindow();
        // Without a window, nothing is built and webView is never created.
        if (window == null) {
            AspLog.e("ClauseDialog", "get window null");
        } else {
            window.setFeatureDrawableAlpha(Window.FEATURE_OPTIONS_PANEL, 0);
            ViewGroup messageView = this.createContentLayout();
            this.setContentView(messageView);
            // Settings are applied after createContentLayout because that is where webView is
            // created.
            WebSettings webSettings = this.webView.getSettings();
            this.configureSettings(webSettings);
            this.hardenWebView(this.webView);
            this.webView.setWebChromeClient(new WebChromeClient());
            // Loading the URL here and returning true keeps every clicked link inside this dialog.
            this.webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    ClauseDialog.this.webView.loadUrl(url);
                    return true;
                }
            });
        }
    }


    public void loadUrl() {
        this.webView.loadUrl(this.url);
    }

    /**
     * Wide viewport with overview mode fits the page to the screen width. JavaScript and DOM
     * storage are on. Pinch zoom works without on-screen buttons on API 11 and above. Pages are
     * never served from cache, and form data and passwords are not saved.
     */
    public void configureSettings(WebSettings webSettings) {
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webSettings.setDisplayZoomControls(false);
        }

        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setSaveFormData(false);
        webSettings.setSavePassword(false);
    }

    /**
     * On API 11 and above, removes three named JavaScript interfaces. On API 21 and above, it
     * blocks HTTP resources inside HTTPS pages. Any Throwable is swallowed so the dialog still
     * opens.
     */
    public void hardenWebView(WebView webView) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                webView.removeJavascriptInterface("searchBoxJavaBridge_");
                webView.removeJavascriptInterface("accessibility");
                webView.removeJavascriptInterface("accessibilityTraversal");
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
            }
        } catch (Throwable ignored) {
        }

    }

    private ViewGroup createContentLayout() {
        LinearLayout linearLayout = new LinearLayout(this.getContext());
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // View.generateViewId needs API 17. The title is empty, and the back button stops loading
        // before cancel.
        RelativeLayout titleBar = this.createTitleBar(this.getContext(), View.generateViewId(), View.generateViewId(), "", new View.OnClickListener() {
            public void onClick(View v) {
                ClauseDialog.this.webView.stopLoading();
                ClauseDialog.this.cancel();
            }
        });
        // The parent's 50dp height replaces the 49dp params that createTitleBar set on itself.
        linearLayout.addView(titleBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx( 50)));
        boolean navTransparent = MergeAuthHelper.getInstance().getAuthUIConfig().getAuthNavTransparent();

        // Setting alpha 0 after createTitleBar has applied the nav color makes the bar fully
        // transparent.
        if (navTransparent) {
            titleBar.getBackground().setAlpha(0);
        }

        // The WebView fills whatever height remains below the title bar.
        this.webView = new WebView(this.getContext());
        LinearLayout.LayoutParams rlp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        linearLayout.addView(this.webView, rlp);
        return linearLayout;
    }

    /**
     * Builds a bar with the back button left-aligned (12dp left margin, transparent background)
     * and the title centred at 17sp. The title's white text color is later replaced by the
     * configured nav text color. If reading the nav color throws, the bar falls back to
     * 0x00FFFFFF, which is fully transparent. If resolving the return icon throws, a second lookup
     * is used instead.
     */
    public RelativeLayout createTitleBar(Context context, int titleBarId, int btnId, String title, View.OnClickListener onClickListener) {
        RelativeLayout titleBar = new RelativeLayout(context);
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx( 49));
        rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        titleBar.setLayoutParams(rlp);
        titleBar.setId(titleBarId);
        ImageButton backButton = new ImageButton(context);
        RelativeLayout.LayoutParams bbp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        bbp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        bbp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        bbp.setMargins(dpToPx( 12), 0, 0, 0);
        backButton.setLayoutParams(bbp);
        backButton.setId(btnId);
        backButton.setOnClickListener(onClickListener);
        // Color.alpha(0) evaluates to 0, i.e. a fully transparent background.
        backButton.setBackgroundColor(Color.alpha(0));
        TextView textView = new TextView(context);
        RelativeLayout.LayoutParams tvp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tvp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        textView.setLayoutParams(tvp);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17.0F);
        titleBar.addView(backButton);
        titleBar.addView(textView);
        try{
            titleBar.setBackgroundColor(MergeAuthHelper.getInstance().getAuthUIConfig().getNavColor());
        }catch (Exception ex){
            titleBar.setBackgroundColor(0x00FFFFFF);
        }
        textView.setText(title);
        textView.setTextColor(MergeAuthHelper.getInstance().getAuthUIConfig().getNavTextColor());
        try{
            backButton.setImageResource(ResourceUtils.getDrawableId(context,   MergeAuthHelper.getInstance().getAuthUIConfig().getNavReturnImgPath()));
        }catch (Exception ex){
            backButton.setImageResource(ResourceUtils.getDrawableId(context, ""));
        }

        return titleBar;
    }

 
    /**
     * Adding 0.5 rounds to the nearest pixel. For example, 50dp at density 2.75 gives 137.5 + 0.5
     * = 138.0, which becomes 138.
     */
    private int dpToPx( int dp) {
        float scale = this.getContext().getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5F);
    }
    /**
     * Loading stops after dismissal so the page does not keep loading while hidden.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        webView.stopLoading();
    }
}
