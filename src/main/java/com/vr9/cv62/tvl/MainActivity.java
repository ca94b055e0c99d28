/*
 * Builds the home screen around one title and name pair, which showWifiName fills from the current
 * connection. initView fills it once, starts the pay library's order check, which marks the user
 * as pro in preferences on success, and shows the update dialog, forced or not, according to the
 * config's update type. Taps open the network details or the settings for a result, and a returned
 * refresh code redraws the pair.
 */
package com.vr9.cv62.tvl;

import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.OnClick;

import com.raldator.zh.bafenyilib.config.BFYConfig;
import com.raldator.zh.bafenyilib.util.Enum.ShowUpdateType;
import com.raldator.zh.bafenyilib.util.PreferenceUtil;
import com.raldator.zh.bafenyipaylib.PayListener;
import com.raldator.zh.bafenyipaylib.PayUtil;
import com.vr9.cv62.tvl.base.BaseActivity;
import com.vr9.cv62.tvl.util.AppInfo;
import com.vr9.cv62.tvl.wifi.WiFiManager;

import app.task.dialog.TaskDialogs;

/**
 * Home screen: the connected WiFi, which opens its details, and the way to the settings. On
 * start it re-checks an unfinished purchase and offers the update the start-up config asks for.
 */
public class MainActivity extends BaseActivity {
    /**
     * These request codes only tell the two launches apart; the result handling below never reads
     * them.
     */
    public static final int REQUEST_NETWORK_DETAIL = 1001;
    public static final int REQUEST_SETTING = 1002;
    /**
     * Result code of NetworkDetailActivity (network disconnected) and SettingActivity (pro bought).
     */
    public static final int RESULT_REFRESH = 101;

    @BindView(R.id.ll_wifi)
    public LinearLayout ll_wifi;
    @BindView(R.id.tv_wifi_name)
    public TextView tv_wifi_name;
    @BindView(R.id.tv_wifi_title)
    public TextView tv_wifi_title;
    @BindView(R.id.iv_setting)
    public ImageView iv_setting;

    @Override
    public int getLayout() {
        return R.layout.activity_main;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        // The home screen is the bottom of the stack: a swipe must not close the app.
        getSwipeBackLayout().setEnableGesture(false);
        showWifiName();
        PayUtil.checkOrderForHome(getApplication(), this, BFYConfig.getAppId(), BFYConfig.getAppSecret(),
                AppInfo.GOODS_CODE, AppInfo.GOODS_NAME, BFYConfig.getOtherParamsForKey("money", "18"), true,
                new PayListener.GetPayResult() {
                    @Override
                    public void onSuccess() {
                        // Only the preference is written; no view on this screen changes when the
                        // order check succeeds.
                        PreferenceUtil.putBoolean("isPro", true);
                    }
                });
        // Any other update type, including none, shows no dialog; the boolean picks the forced
        // dialog, which TaskDialogsTest shows cannot be closed.
        ShowUpdateType updateType = BFYConfig.getUpdateType();
        if (updateType == ShowUpdateType.ShowUpdateTypeUpdate) {
            TaskDialogs.showUpdateDialog(this, false);
        } else if (updateType == ShowUpdateType.ShowUpdateTypeForceUpdate) {
            TaskDialogs.showUpdateDialog(this, true);
        }
    }

    /**
     * WifiInfo.getSSID() quotes a name that decodes as UTF-8, so the quotes are removed. With no
     * network the title says so and the name stays empty.
     */
    public final void showWifiName() {
        // Null info or a null SSID count as no network. Example: getSSID returning "\"Office\""
        // shows Office under the connected title, while WifiManager.UNKNOWN_SSID, which the
        // platform reports when no network is joined or location access is missing, shows the
        // not-connected title.
        WifiInfo info = WiFiManager.getInstance(this).getConnectionInfo();
        String ssid = info == null || info.getSSID() == null ? "" : info.getSSID().replace("\"", "");
        if (ssid.isEmpty() || WifiManager.UNKNOWN_SSID.equals(ssid)) {
            tv_wifi_title.setText("未连接WiFi");
            tv_wifi_name.setText("");
        } else {
            tv_wifi_title.setText("当前连接的WiFi");
            tv_wifi_name.setText(ssid);
        }
    }

    @OnClick({R.id.ll_wifi, R.id.iv_setting})
    public void onViewClicked(View view) {
        // Only the two ids that MainActivity_ViewBinding wires reach this method; any other id
        // does nothing.
        switch (view.getId()) {
            case R.id.ll_wifi:
                startActivityForResult(new Intent(this, NetworkDetailActivity.class), REQUEST_NETWORK_DETAIL);
                break;
            case R.id.iv_setting:
                startActivityForResult(new Intent(this, SettingActivity.class), REQUEST_SETTING);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The check uses resultCode alone, so RESULT_REFRESH from either screen redraws, while a
        // plain back press (RESULT_CANCELED) leaves the label as it was.
        if (resultCode == RESULT_REFRESH) {
            showWifiName();
        }
    }
}
