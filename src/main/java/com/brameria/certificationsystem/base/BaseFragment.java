/*
 * Base for fragments. onAttach keeps the host activity as mContext. onCreateView then builds an
 * ApiManager, inflates the layout id from setContentView() and passes the root to initView before
 * returning it. A single loading dialog is created on the first showProgress and reused after
 * that. onDestroy releases the ApiManager and dismisses the dialog.
 */
package com.brameria.certificationsystem.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brameria.certificationsystem.R;
import com.brameria.certificationsystem.manage.ApiManager;

/**
 * 基础fragment
 *
 */

public abstract class BaseFragment extends Fragment {

    public ApiManager apiManager;
    private BaseDialog mLoading;
    protected Context mContext;

    /**
     * 设置布局
     *
     * @return 布局资源id
     */
    public abstract int setContentView();

    /**
     * 初始化View
     *
     * @param contentView 布局View(使用contentView.findViewById)
     */
    public abstract void initView(View contentView);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Relies on onAttach having already stored the activity in mContext, which the fragment
        // lifecycle runs before this method.
        apiManager = new ApiManager(mContext);
        // Not attached to the container here, because the fragment manager adds the returned view
        // itself.
        View view = inflater.inflate(setContentView(), container, false);
        initView(view);
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mContext = activity;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (apiManager != null) {
            apiManager.onDestroy();
        }
        apiManager = null;
        if (mLoading != null) {
            mLoading.dismiss();
        }
    }

    /**
     * @param isCancel 是否可取消
     * @Describe 显示对话框
     */
    public void showProgress(boolean isCancel) {
        if (mLoading == null) {
            synchronized (ApiManager.class) {
                if (mLoading == null) {
                    // isCancel applies only on this first creation; later calls reuse the dialog
                    // with its original cancelable setting.
                    mLoading = new BaseDialog.Builder(mContext).setContentView(R.layout.simple_loading_view)
                            .setCancelable(isCancel).create();
                    mLoading.show();
                }
            }
        } else {
            // Re-showing is skipped while the host activity is finishing; mContext is assumed to
            // be an Activity.
            if (mContext != null && !((Activity) mContext).isFinishing()) {
                mLoading.show();
            }
        }
    }
    /**
     *  取消对话框
     */
    public void dismissProgress() {
        if (mLoading != null && mLoading.isShowing())
            mLoading.dismiss();
    }
}
