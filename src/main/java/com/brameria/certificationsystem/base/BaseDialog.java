/*
 * Builds a dialog with no title bar whose content is a layout resource and whose cancel flag is
 * chosen beforehand. Callers set options on the nested Builder, then create() makes the dialog,
 * removes the title feature, sets the layout and applies the flag, in that order.
 */
package com.brameria.certificationsystem.base;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

/**
 * 基础对话框，由Builder设置布局和是否可取消后创建
 */
public class BaseDialog extends Dialog {

    /**
     * Private, so only code inside this class, which here means the Builder, can construct one.
     */
    private BaseDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private Context context;
        private int layoutResID;
        /**
         * Defaults to true, so a dialog built without setCancelable can be dismissed with the back
         * key.
         */
        private boolean cancelable = true;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * 设置布局
         *
         * @param layoutResID 布局资源id
         */
        public Builder setContentView(int layoutResID) {
            this.layoutResID = layoutResID;
            return this;
        }

        /**
         * @param cancelable 是否可取消
         */
        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /**
         * 创建对话框
         */
        public BaseDialog create() {
            BaseDialog dialog = new BaseDialog(context);
            // The title feature must be dropped before the content is set.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(layoutResID);
            dialog.setCancelable(cancelable);
            return dialog;
        }
    }
}
