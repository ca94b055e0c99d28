/*
 * Covers the home screen, its update dialog, navigation for results and the WiFi-off first screen
 * under Robolectric. setUp resets the static state that the app keeps across activity instances
 * and connects the shadow WifiManager to HomeNet, so every screen starts by seeing the same
 * network. connect swaps the shadow connection info, which lets a test change the SSID while a
 * screen is open and then check that the home reads it again.
 */
package com.vr9.cv62.tvl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;

import com.blankj.utilcode.util.SPUtils;
import com.raldator.zh.bafenyilib.config.BFYConfig;
import com.raldator.zh.bafenyilib.util.Enum.ShowUpdateType;
import com.raldator.zh.bafenyilib.util.PreferenceUtil;
import com.raldator.zh.bafenyipaylib.PayUtil;
import com.vr9.cv62.tvl.base.BaseActivity;
import com.vr9.cv62.tvl.util.AppInfo;
import com.vr9.cv62.tvl.wifi.WiFiManager;

import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowWifiInfo;

import app.task.dialog.TaskDialogs;
import standin.api.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    WifiManager wifi;

    @Before
    public void setUp() {
        TestSupport.startApi();
        // These static fields outlive single activities, so they are reset to fixed values before
        // each test.
        BaseActivity.lastClickTime = -1;
        TaskDialogs.permissionDialogShowing = false;
        WiFiManager.instance = null;
        PayUtil.goodsCode = null;
        // A fresh map and ShowUpdateTypeNone mean no update dialog unless a test sets a type.
        BFYConfig.otherParams = new HashMap<>();
        BFYConfig.updateType = ShowUpdateType.ShowUpdateTypeNone;
        wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        connect("HomeNet");
    }

    @After
    public void tearDown() {
        TestSupport.settle();
    }

    void connect(String ssid) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(wifi).setConnectionInfo(info);
    }

    /**
     * performClick must report a handled click. advance(0) runs tasks the click posted before the
     * test checks the outcome.
     */
    static void tap(Activity a, int id) {
        assertTrue(a.findViewById(id).performClick());
        TestSupport.advance(0);
    }

    /** Home: shows the connected WiFi; checkOrderForHome gets the app's goods values and its callback makes a paid user pro. */
    @Test
    public void homeShowsTheWifiAndChecksTheOrder() {
        // The pending-order flags and the paid mark are set before the home is built, so its order
        // check finds the order paid.
        SPUtils.getInstance().put("isPaying", true);
        SPUtils.getInstance().put("currentGoodsCode", AppInfo.GOODS_CODE);
        ApiServer.markPaid(AppInfo.GOODS_CODE);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("当前连接的WiFi", home.tv_wifi_title.getText().toString());
        assertEquals("HomeNet", home.tv_wifi_name.getText().toString());
        // The home gives PayUtil the statistics id and secret, the goods code and name, amount 18
        // and production mode before checking the order.
        assertEquals("YOUR_APP_ID", PayUtil.staticticalAppid);
        assertEquals("YOUR_APP_SECRET", PayUtil.statisticalAppSecret);
        assertEquals(AppInfo.GOODS_CODE, PayUtil.goodsCode);
        assertEquals(AppInfo.GOODS_NAME, PayUtil.goodsName);
        assertEquals("18", PayUtil.amount);
        assertTrue(PayUtil.production);
        // Each poll advances 50 ms of looper time so the callback posted after the request can
        // run. isPro turning true shows the callback reached the home.
        TestSupport.waitFor(() -> {
            TestSupport.advance(50);
            return PreferenceUtil.getBoolean("isPro", false);
        });
        // The default is true here, so false proves the flag was actually written.
        assertFalse(SPUtils.getInstance().getBoolean("isPaying", true));
        assertTrue(ApiServer.requests().stream().anyMatch(r -> r.startsWith("/rest/pay/v1/result") && r.contains("goodsCode=" + AppInfo.GOODS_CODE)));
    }

    /** Update type none: no dialog; update: closable dialog; force update: no close icon. */
    @Test
    public void updateDialogFollowsTheConfig() {
        // With update type none, the btn_update view does not exist at all.
        assertNull(Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.btn_update));
        BFYConfig.updateType = ShowUpdateType.ShowUpdateTypeUpdate;
        Activity update = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A normal update shows the close icon. A forced update shows btn_update but hides the
        // close icon.
        assertEquals(View.VISIBLE, update.findViewById(R.id.iv_data_error_close).getVisibility());
        BFYConfig.updateType = ShowUpdateType.ShowUpdateTypeForceUpdate;
        Activity force = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.VISIBLE, force.findViewById(R.id.btn_update).getVisibility());
        assertEquals(View.GONE, force.findViewById(R.id.iv_data_error_close).getVisibility());
    }

    /** The WiFi opens NetworkDetailActivity, settings open SettingActivity, both for a result; 101 refreshes the name. */
    @Test
    public void wifiAndSettingsOpenForAResultAndRefresh() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        tap(home, R.id.ll_wifi);
        IntentForResult detail = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(NetworkDetailActivity.class.getName(), detail.intent.getComponent().getClassName());
        assertEquals(MainActivity.REQUEST_NETWORK_DETAIL, detail.requestCode);
        tap(home, R.id.iv_setting);
        IntentForResult setting = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(SettingActivity.class.getName(), setting.intent.getComponent().getClassName());
        assertEquals(MainActivity.REQUEST_SETTING, setting.requestCode);
        // The SSID is changed, then RESULT_REFRESH is delivered for the detail request, and the
        // home shows the new name.
        connect("Office");
        shadowOf(home).receiveResult(detail.intent, MainActivity.RESULT_REFRESH, null);
        assertEquals("Office", home.tv_wifi_name.getText().toString());
    }

    /** FirstActivity: says WiFi is off; its button asks through the type 4 explainer, turns WiFi on, opens home and finishes. */
    @Test
    public void firstActivityTurnsWifiOnAndGoesHome() {
        // WiFi is disabled before the screen is created, so it shows the off state.
        wifi.setWifiEnabled(false);
        FirstActivity first = Robolectric.buildActivity(FirstActivity.class).setup().get();
        assertEquals("WiFi未开启", first.tv_wifi_state.getText().toString());
        tap(first, R.id.tv_open_wifi);
        // The explainer for type 4 appears before the system permission request.
        assertEquals("允许改变WIFI状态权限：用于打开WIFI！", ((android.widget.TextView) first.findViewById(R.id.tvContent)).getText().toString());
        tap(first, R.id.tvKnow);
        // The request code is the TaskDialogs base plus the type, 4.
        assertEquals(TaskDialogs.PERMISSION_REQUEST_BASE + 4, shadowOf(first).getLastRequestedPermission().requestCode);
        // Drains any activity started so far, so the later read returns only the one started after
        // the grant.
        shadowOf(first).getNextStartedActivity();
        String[] perms = {Manifest.permission.CHANGE_WIFI_STATE};
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(perms);
        // Robolectric does not answer permission requests by itself, so the result is delivered by
        // hand. Once granted, the screen turns WiFi on, starts MainActivity and finishes.
        first.onRequestPermissionsResult(TaskDialogs.PERMISSION_REQUEST_BASE + 4, perms, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(wifi.isWifiEnabled());
        Intent next = shadowOf(first).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(first.isFinishing());
    }
}
