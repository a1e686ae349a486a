/*
 * Downloads the newest app package. Once the views are set up, it asks apiManager for the version
 * and passes the returned URL to starLoad. starLoad skips a URL that the system DownloadManager
 * already lists as pending or running; otherwise it hands the URL to AppDownloadManager and turns
 * the byte callbacks into a percentage on the bar. mAppDownloadManager is shared by every step and
 * must exist before starLoad or isDownloading run. The activity's resume, pause and destroy are
 * passed on to it.
 */
package com.brameria.certificationsystem.ui.activity;

import android.app.DownloadManager;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.daimajia.numberprogressbar.NumberProgressBar;
import com.brameria.certificationsystem.R;
import com.brameria.certificationsystem.base.BaseActivity;
import com.brameria.certificationsystem.base.BaseResponse;
import com.brameria.certificationsystem.bean.AppVersionBean;
import com.brameria.certificationsystem.interfaces.OnSubscribeListener;
import com.brameria.certificationsystem.manage.AppDownloadManager;
import com.brameria.certificationsystem.utils.ToastUtils;

import java.math.BigDecimal;

/**
 * Fetches the latest version info on open and downloads the APK from its URL, showing progress on
 * progressBar.
 */
public class DownAppActivity extends BaseActivity {
    private NumberProgressBar progressBar;
    private AppDownloadManager mAppDownloadManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_down_app);
    }

    @Override
    protected void upView() {
        // Created before the version request so that the callback's call to starLoad, and
        // isDownloading's read of mDownloadManager, find a manager.
        mAppDownloadManager = new AppDownloadManager(this);
        progressBar = findViewById(R.id.progressBar1);
        apiManager.getVersion(new OnSubscribeListener<AppVersionBean>() {
            @Override
            public void onSucceedListener(BaseResponse<AppVersionBean> data) {
                String url = data.data.getVersion().getUrl();
                starLoad(url);
            }

            // A failed version request does nothing: no download starts and the bar is left as it
            // was.
            @Override
            public void onErrorListener() {

            }
        });
    }

    public void starLoad(String url) {

        // Both this check and isDownloading show a toast when the URL is already queued, so a
        // repeat request gets two messages and no new download.
        boolean downloading = isDownloading(url);
        if (downloading) {
            ToastUtils.showShort("任务已在下载列表中");
            return;
        }
        mAppDownloadManager.downloadApk(url, "版本升级", "正在升级中···");
        mAppDownloadManager.setUpdateListener(new AppDownloadManager.OnUpdateListener() {
            @Override
            public void update(int currentByte, int totalByte) {
                // Progress is current/total rounded to two decimals, shown as a whole percent: 512
                // of 2048 gives 0.25, so the bar shows 25. A currentByte of 0, or a total not yet
                // known, leaves the bar unchanged.
                if (totalByte > 0 && currentByte != 0) {
                    BigDecimal decimal = new BigDecimal(currentByte).divide(new BigDecimal(totalByte), 2, BigDecimal.ROUND_HALF_UP);
                    double p = decimal.doubleValue();
                    Log.e("DownAppActivity", "update: " + decimal);
                    Log.e("DownAppActivity", "currentByte: " + currentByte + "  totalByte：" + totalByte + "  -->" + decimal.intValue());
                    progressBar.setProgress((int) (p * 100));

                }
            }
        });
    }

    private boolean isDownloading(String url) {
        DownloadManager.Query query = new DownloadManager.Query();
        // pending or running downloads
        query.setFilterByStatus(DownloadManager.STATUS_PENDING | DownloadManager.STATUS_RUNNING);
        // Only the first pending or running row is read, and its COLUMN_URI must equal url exactly
        // for the method to return true.
        Cursor c = mAppDownloadManager.mDownloadManager.query(query);
        if (c.moveToFirst()) {
            String str = c.getString(c.getColumnIndex(DownloadManager.COLUMN_URI));
            if (str.equals(url)) {
                Toast.makeText(this, "任务已经存在", Toast.LENGTH_SHORT).show();
                // The cursor is closed on both return paths before the method leaves.
                c.close();
                return true;
            }
        }
        c.close();
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // mAppDownloadManager is null until upView has run, so each lifecycle hook checks it
        // before passing the call on.
        if (mAppDownloadManager != null) {
            mAppDownloadManager.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mAppDownloadManager != null) {
            mAppDownloadManager.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mAppDownloadManager != null) {
            mAppDownloadManager.cancel();
        }
    }
}
