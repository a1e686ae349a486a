/*
 * Shows a given view in a dialog without a title bar, keeping the default size, position and
 * cancel behaviour.
 */
package com.brameria.certificationsystem.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

/**
 * 用户协议和隐私政策对话框，显示传入的View
 */
public class AgreementDialog extends Dialog {

    public AgreementDialog(Context context, View view) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(view);
    }
}
