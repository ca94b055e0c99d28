/*
 * Puts up the WiFi-off screen and, when the open button is tapped, runs the TaskDialogs permission
 * flow for type 4 before it touches WiFi. Only the granted branch changes state: it enables WiFi
 * through the WiFiManager singleton, starts MainActivity and finishes this screen. A denial only
 * shows a toast and leaves the user here to try again.
 */
package com.vr9.cv62.tvl;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.blankj.utilcode.util.ToastUtils;
import com.vr9.cv62.tvl.base.BaseActivity;
import com.vr9.cv62.tvl.wifi.WiFiManager;

import app.task.dialog.PermissionCallback;
import app.task.dialog.TaskDialogs;

/**
 * Shown instead of the home screen while WiFi is switched off. The button turns WiFi on (after
 * the permission explainer and request, when the permission is not granted yet) and goes home.
 */
public class FirstActivity extends BaseActivity {
    @BindView(R.id.tv_wifi_state)
    public TextView tv_wifi_state;
    @BindView(R.id.tv_open_wifi)
    public TextView tv_open_wifi;

    @Override
    public int getLayout() {
        return R.layout.activity_first;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        // Like the home screen, this is the bottom of the stack.
        getSwipeBackLayout().setEnableGesture(false);
        tv_wifi_state.setText("WiFi未开启");
    }

    @OnClick({R.id.tv_open_wifi})
    public void onViewClicked(View view) {
        if (view.getId() == R.id.tv_open_wifi) {
            // Type 4 is the type whose explainer text, in TaskDialogsTest, asks for the permission
            // to change the WiFi state.
            TaskDialogs.requestPermission(this, 4, new PermissionCallback() {
                @Override
                public void onGranted() {
                    WiFiManager.getInstance(FirstActivity.this).openWifi();
                    startActivity(new Intent(FirstActivity.this, MainActivity.class));
                    // Finishing takes this screen off the stack, so back from the home screen
                    // leaves the app instead of returning here.
                    finish();
                }

                @Override
                public void onDenied() {
                    ToastUtils.showShort("请到系统设置中开启WIFI");
                }
            });
        }
    }
}
