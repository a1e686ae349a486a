/*
 * Entry screen with two choices. Tapping either one stores a start position in SpUtil, opens
 * MainActivity with the same value in the init_position extra and closes this screen. The back key
 * needs two presses within two seconds to exit the app.
 */
package com.brameria.certificationsystem.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.brameria.certificationsystem.MyApplication;
import com.brameria.certificationsystem.R;
import com.brameria.certificationsystem.base.BaseActivity;
import com.brameria.certificationsystem.manage.AppActivityManager;
import com.brameria.certificationsystem.utils.SpUtil;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private long exitTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
    }

    @Override
    protected void upView() {
        TextView tvAttestation = findViewById(R.id.tv_attestation);
        TextView tvLogin = findViewById(R.id.tv_login);
        tvLogin.setOnClickListener(this);
        tvAttestation.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // tv_attestation maps to position 0 and tv_login to 1. The value is both saved through
        // SpUtil and sent in the intent, and finish removes this screen so that back from the next
        // screen does not return here.
        switch (v.getId()) {
            case R.id.tv_attestation:
                SpUtil.getInstance(MyApplication.getMyApplicationContext()).setInitPosition(0);
                sendMainActivityInit(0);
                finish();
                break;
            case R.id.tv_login:
                SpUtil.getInstance(MyApplication.getMyApplicationContext()).setInitPosition(1);
                sendMainActivityInit(1);
                finish();
                break;
        }
    }


    public void sendMainActivityInit(int initPosition) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("init_position", initPosition);
        startActivity(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //捕捉返回键
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            // exitTime starts at 0, so the first press always shows the hint. A second press 1500
            // ms later exits, while one after 2500 ms shows the hint again and restarts the
            // window. Returning true consumes the key in both cases.
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                AppActivityManager.getInstance().exitApp();
            }
            return true;

        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
