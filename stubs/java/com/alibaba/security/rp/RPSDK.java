/*
 * Stand-in for the face-verification SDK com.alibaba.security.rp (RPSDK), a device service. It is not
 * the real SDK: no verification is done here. startVerifyByNative answers AUDIT_NOT (not verified) on
 * the main thread, unless a test has set another outcome with setVerifyResultForTest.
 */
package com.alibaba.security.rp;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * 实人认证
 */
public class RPSDK {

    /**
     * 认证结果
     */
    public enum AUDIT {
        AUDIT_PASS, AUDIT_FAIL, AUDIT_NOT
    }

    /**
     * 认证完成的回调
     */
    public interface RPCompletedListener {
        void onAuditResult(AUDIT audit, String code);
    }

    private static AUDIT verifyResult = AUDIT.AUDIT_NOT;
    private static String verifyResultCode = "-1";

    public static void initialize(Context context) {
    }

    /**
     * 开始认证，结果在主线程交给listener
     */
    public static void startVerifyByNative(String verifyToken, Context context, final RPCompletedListener listener) {
        final AUDIT audit = verifyResult;
        final String code = verifyResultCode;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onAuditResult(audit, code);
            }
        });
    }

    /**
     * 仅供测试：设置之后认证的结果（AUDIT_NOT即恢复默认）
     */
    public static void setVerifyResultForTest(AUDIT audit, String code) {
        verifyResult = audit;
        verifyResultCode = code;
    }
}
