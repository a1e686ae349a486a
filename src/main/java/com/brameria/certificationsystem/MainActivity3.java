/*
 * Hosts a bridge-enabled WebView whose start URL comes from stored preferences, and answers the
 * page's file inputs with a camera photo or a gallery image. MyWebChromeClient stores the page's
 * callback in one of two fields: a single-Uri one for the openFileChooser hooks, or a Uri-array
 * one for onShowFileChooser. It then calls selectImage, whose camera or gallery branch starts an
 * activity. The result comes back through onActivityResult, which delivers the Uri and clears the
 * field. Cancels, denials and a missing storage card all go through cancleChooseFileDialog, which
 * answers the page with null. A version label separately opens a dialog that leads to
 * DownAppActivity.
 */
package com.brameria.certificationsystem;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.brameria.certificationsystem.manage.ApiManager;
import com.brameria.certificationsystem.ui.activity.DownAppActivity;
import com.brameria.certificationsystem.utils.ActivitySkipUtil;
import com.brameria.certificationsystem.utils.SpUtil;
import com.brameria.certificationsystem.utils.ToastUtils;
import com.brameria.certificationsystem.utils.WebViewUtil;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.io.File;

public class MainActivity3 extends AppCompatActivity {
    private static final String TAG = "MainActivity";
    /**
     * Pending callback from the single-Uri openFileChooser hooks. While it is non-null, new
     * requests on that path are ignored until this one is answered and cleared.
     */
    ValueCallback<Uri> mUploadMessage;
    /**
     * Pending callback from onShowFileChooser. A new request answers the old one with null before
     * replacing it.
     */
    ValueCallback<Uri[]> mUploadMessagesAboveL;
    private BridgeWebView mWebView;
    private WebViewUtil webViewUtil;
    /**
     * REQUEST_CAMERA and REQUEST_CHOOSE tell onActivityResult and onActivityResultAboveL which
     * activity returned.
     */
    private static final int REQUEST_CAMERA = 1;
    private static final int REQUEST_CHOOSE = 2;
    /**
     * FileProvider Uri of the file the camera is told to write. It is set just before the capture
     * intent starts and is read back when REQUEST_CAMERA returns RESULT_OK.
     */
    private Uri cameraUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main3);
        ApiManager apiManager = new ApiManager(MainActivity3.this);
        initWebView();
        // The dialog cannot be cancelled by back or outside touch, so only its two buttons close
        // it. Positive opens DownAppActivity and negative shows a toast; both then dismiss.
        findViewById(R.id.tv_version).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MaterialDialog materialDialog = new MaterialDialog.Builder(MainActivity3.this)
                        .title("")
                        .content("\u54e6\u653e\u8c46\u8150\u54e6\u90fd\u9001\u996d\u5f04\u7684\u70e6\u607c\u54e6\u996d\u5f04\u7684\u70e6\u607c\u6797\u4f5b\u7b49\u4f60\u54e6\u996d\u5f04\u7684\u601d\u5ff5\u4f5b\u6cd5\u5ae9\u8c46\u8150\u5f04\u90a3\u4f5b\u90a3\u4f5b\u975e\u519c\u975e\u519c\u975e\u519c\u54e6\u90a3\u4f5b\u5f04\u519c\u592b \u54e6\u5bf9\u975e\u519c\u975e\u519c\u54e6\u996d\u5f04 \u54e6\u996d\u5f04\u70b9\u996d  \u54e6\u90a3\u4f5b12345")
                        .positiveText("更新")
                        .negativeColor(getResources().getColor(R.color.grey1))
                        .positiveColor(getResources().getColor(R.color.blue))
                        .negativeText("取消")
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                ActivitySkipUtil.skip(MainActivity3.this, DownAppActivity.class);
                                dialog.dismiss();
                            }
                        })
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                ToastUtils.showShort("");
                                dialog.dismiss();
                            }
                        })
                        .cancelable(false)
                        .canceledOnTouchOutside(false)
                        .show();
            }
        });

    }


    private void initWebView() {

        mWebView = findViewById(R.id.webview);
        SpUtil spUtil = SpUtil.getInstance( MyApplication.getMyApplicationContext());
        WebViewUtil.Builder builder = new WebViewUtil.Builder(this, mWebView);
        webViewUtil = builder.getWebViewUtil();
        // The page URL is read from SpUtil's stored value, and the finish callback ignores its
        // result.
        builder.loadUrl(spUtil.getArtUrl())
                .create(new WebViewUtil.OnWebViewFinish() {
                    @Override
                    public void onfinish(String result) {
                    }
                });

        // setWebChromeClient replaces any earlier client. Because it runs after create(...), this
        // client is the one that receives file-input requests.
        mWebView.setWebChromeClient(new MyWebChromeClient());

    }

    /**
     * Runs after a callback has been stored. If external storage is not mounted, checkSDcard has
     * already shown a toast, and the pending callback is answered with null so the page is not
     * left waiting. Picking an item dismisses the dialog without a cancel event, so from then on
     * the camera or gallery branch must answer the callback itself. Only back or outside touch
     * reaches ReOnCancelListener.
     */
    private void selectImage() {
        if (!FileUtils.checkSDcard(this)) {
            cancleChooseFileDialog();
            return;
        }
        String[] selectPicTypeStr = {"拍照", "图库"};
        new AlertDialog.Builder(this)
                .setOnCancelListener(new ReOnCancelListener())
                .setItems(selectPicTypeStr, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Item 0 is the first label and opens the camera; item 1 opens the
                        // gallery.
                        switch (which) {
                            case 0:
                                openCarcme();
                                break;
                            case 1:
                                chosePicture();
                                break;
                        }
                    }
                }).show();
    }

    private void chosePicture() {
        Intent innerIntent = new Intent(Intent.ACTION_GET_CONTENT, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        innerIntent.setType("image/*");
        Intent wrapperIntent = Intent.createChooser(innerIntent, null);
        startActivityForResult(wrapperIntent, REQUEST_CHOOSE);
    }


    /**
     * Used only for the single-Uri callback. A pick passes if its path ends in .png or .jpg
     * (either case) or if the resolver reports image/png or image/jpeg. For example, a gallery Uri
     * whose path is ".../media/42" has no extension but passes with type image/jpeg. A ".gif" path
     * with type image/gif fails: a toast is shown and null is returned, so the page receives null.
     */
    private Uri afterChosePic(Intent data) {

        if (data != null) {
            Uri uri = data.getData();
            String path = uri.getPath();
            // 图库给出的content地址没有扩展名，按其类型判断
            String type = getContentResolver().getType(uri);

            if ((path == null || (!path.endsWith(".png") && !path.endsWith(".PNG") && !path.endsWith(".jpg") && !path.endsWith(".JPG"))) && !"image/png".equals(type) && !"image/jpeg".equals(type)) {
                Toast.makeText(this, "\u4e0a\u4f20\u7684\u56fe\u7247\u4ec5\u652f\u6301png\u6216jpg\u683c\u5f0f", Toast.LENGTH_SHORT).show();
                return null;
            }

            return data.getData();
        } else {
            return null;
        }

    }

    private void openCarcme() {

        // Permissions are requested in sequence: CAMERA first, then WRITE_EXTERNAL_STORAGE only
        // after CAMERA is granted. The capture intent starts only when both are granted. Every
        // denial shows the same toast and calls cancleChooseFileDialog, whether or not a rationale
        // could be shown.
        final RxPermissions rxPermission = new RxPermissions(this);
        rxPermission
                .requestEach(Manifest.permission.CAMERA)
                .subscribe(new Consumer<Permission>() {
                    @Override
                    public void accept(Permission permission) throws Exception {
                        if (permission.granted) {

                            final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            // The file name is the current time in milliseconds plus ".jpg", under
                            // BigMoney/Images on the external storage root.
                            final String capturePath = Environment.getExternalStorageDirectory().getPath() + "/BigMoney/Images/"
                                    + System.currentTimeMillis() + ".jpg";
                            // 创建File对象，用于存储拍照后的图片

                            final File vFile = new File(capturePath);
                            // If the file is missing, its parent folders are created. If a file of
                            // that name already exists, it is deleted so the camera writes a fresh
                            // one.
                            if (!vFile.exists()) {
                                vFile.getParentFile().mkdirs();
                            } else {
                                vFile.delete();
                            }

                            rxPermission
                                    .requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                    .subscribe(new Consumer<Permission>() {
                                        @Override
                                        public void accept(Permission storagePermission) throws Exception {
                                            if (storagePermission.granted) {
                                                // mkdirs runs again because the earlier attempt may
                                                // have run before write permission was granted.
                                                vFile.getParentFile().mkdirs();
                                                // The authority string must match the FileProvider
                                                // declared for the app. With EXTRA_OUTPUT set, the
                                                // camera writes the photo to this Uri, and
                                                // onActivityResult uses cameraUri instead of the
                                                // returned intent.
                                                cameraUri = FileProvider.getUriForFile(MainActivity3.this, "com.brameria.certificationsystem.fileProvider", vFile);
                                                intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);

                                                startActivityForResult(intent, REQUEST_CAMERA);
                                            } else {
                                                if (storagePermission.shouldShowRequestPermissionRationale) {
                                                    // 第一次请求被拒绝而没有勾选NerverAskAgain

                                                    ToastUtils.showShort("\u60a8\u62d2\u7edd\u4e86\u8be5\u6743\u9650");
                                                    cancleChooseFileDialog();
                                                } else {
                                                    // 已经拒绝并且勾选了NerverAskAgain

                                                    ToastUtils.showShort("\u60a8\u62d2\u7edd\u4e86\u8be5\u6743\u9650");
                                                    cancleChooseFileDialog();
                                                }

                                            }
                                        }
                                    });
                        } else {
                            if (permission.shouldShowRequestPermissionRationale) {
                                // 第一次请求被拒绝而没有勾选NerverAskAgain

                                ToastUtils.showShort("\u60a8\u62d2\u7edd\u4e86\u8be5\u6743\u9650");
                                cancleChooseFileDialog();
                            } else {
                                // 已经拒绝并且勾选了NerverAskAgain

                                ToastUtils.showShort("\u60a8\u62d2\u7edd\u4e86\u8be5\u6743\u9650");
                                cancleChooseFileDialog();
                            }
                        }
                    }
                });

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The array callback is answered first. The single-Uri callback is handled below only if
        // one is pending.
        if (mUploadMessagesAboveL != null) {
            onActivityResultAboveL(requestCode, resultCode, data);
        }

        if (mUploadMessage == null) return;

        // result stays null for a cancelled activity or an unknown request code. null is still
        // delivered so the page's input is released.
        Uri result = null;

        if (requestCode == REQUEST_CAMERA && resultCode == Activity.RESULT_OK) {
            result = cameraUri;
        }

        if (requestCode == REQUEST_CHOOSE && resultCode == Activity.RESULT_OK) {
            // afterChosePic may return null when the format check fails.
            result = afterChosePic(data);
        }

        mUploadMessage.onReceiveValue(result);
        mUploadMessage = null;

        super.onActivityResult(requestCode, resultCode, data);
    }

    @SuppressLint("NewApi")
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent data) {
        Uri[] results = null;

        if (requestCode == REQUEST_CAMERA && resultCode == Activity.RESULT_OK) {
            results = new Uri[]{
                    cameraUri
            };
        }

        if (requestCode == REQUEST_CHOOSE && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                String dataString = data.getDataString();
                if (dataString != null) {
                    results = new Uri[]{Uri.parse(dataString)};
                }
            }
        }

        mUploadMessagesAboveL.onReceiveValue(results);
        mUploadMessagesAboveL = null;
    }

    /**
     * Answers each pending callback with null and clears it. Calling it when nothing is pending
     * does nothing.
     */
    public void cancleChooseFileDialog() {
        if (mUploadMessagesAboveL != null) {
            mUploadMessagesAboveL.onReceiveValue(null);
            mUploadMessagesAboveL = null;
        }
        if (mUploadMessage != null) {
            mUploadMessage.onReceiveValue(null);
            mUploadMessage = null;
        }
    }

    public static class FileUtils {

        /**
         * sd卡是否已挂载
         */
        public static boolean checkSDcard(Context context) {
            // Only MEDIA_MOUNTED counts, so a card mounted read-only returns false and shows the
            // toast.
            boolean flag = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
            if (!flag) {
                Toast.makeText(context, "请插入手机存储卡再使用本功能", Toast.LENGTH_SHORT).show();
            }
            return flag;
        }


    }

    private class MyWebChromeClient extends WebChromeClient {


        /**
         * If a single-Uri callback is already pending, this new one is dropped without an answer.
         * acceptType is not used, so the chooser is always for images. The other two overloads
         * forward here, and the three-argument one discards capture.
         */
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
            Log.e(TAG, "openFileChooser");
            if (mUploadMessage != null) return;
            mUploadMessage = uploadMsg;
            selectImage();
        }

        public void openFileChooser(ValueCallback<Uri> uploadFile) {
            this.openFileChooser(uploadFile, "");
        }

        public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture) {
            this.openFileChooser(uploadFile, acceptType);
        }

        /**
         * Returning true tells the WebView that this client will call filePathCallback.
         * fileChooserParams is ignored.
         */
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {

            if (mUploadMessagesAboveL != null) {
                mUploadMessagesAboveL.onReceiveValue(null);
            }
            mUploadMessagesAboveL = filePathCallback;
            selectImage();

            return true;
        }

    }

    /**
     * Fires when the camera/gallery chooser is cancelled by back or outside touch.
     */
    private class ReOnCancelListener implements DialogInterface.OnCancelListener {
        @Override
        public void onCancel(DialogInterface dialog) {
            cancleChooseFileDialog();
        }
    }


}
