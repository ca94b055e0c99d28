/*
 * Runs the payment flow from SettingActivity against the local ApiServer. payProduct shows layers
 * and asks for the timestamp and order status before offering pay types. A pay row loads a URL
 * into PayUtil.loadPayWebView, and after 10 s of advanced time a status dialog offers success,
 * give-up and problem actions. Those actions poll the order and lead to a cancel toast, an error
 * dialog, a question screen or the VIP dialog. PayUtil keeps lastTime and countDownTimer in static
 * fields, so setUp resets them and clears SPUtils before opening a new SettingActivity.
 */
package com.raldator.zh.bafenyipaylib;

import static com.vr9.cv62.tvl.SettingTest.click;
import static com.vr9.cv62.tvl.SettingTest.requested;
import static com.vr9.cv62.tvl.SettingTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.blankj.utilcode.util.SPUtils;
import com.raldator.zh.bafenyilib.util.PreferenceUtil;
import com.raldator.zh.bafenyipaylib.activity.PayQuestionActivity;
import com.raldator.zh.bafenyipaylib.activity.PayedQuestionActivity;
import com.vr9.cv62.tvl.MainActivity;
import com.vr9.cv62.tvl.SettingActivity;
import com.vr9.cv62.tvl.SettingTest;
import com.vr9.cv62.tvl.TestSupport;
import com.vr9.cv62.tvl.util.AppInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.api.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class PayTest {
    private static final String NO_NET = "当前网络不可用，请检查网络是否可用";
    private SettingActivity s;

    @Before
    public void setUp() {
        TestSupport.startApi();
        SPUtils.getInstance().clear();
        PayUtil.lastTime = 0;
        PayUtil.countDownTimer = null;
        SettingTest.loadConfig();
        s = SettingTest.open().get();
    }

    @After
    public void tearDown() {
        TestSupport.settle();
    }

    private boolean shows(String text) {
        return SettingTest.shows(s, text);
    }

    private void tap(int id) {
        click(SettingTest.top(s, id));
    }

    private void payTypes() {
        s.payProduct();
        TestSupport.waitFor(() -> shows("选择支付方式"));
    }

    /**
     * Taps a pay row and waits until PayUtil has created its countdown. It then advances 10000 ms
     * so the timer ends and the confirmation dialog shows, and returns the URL the WebView was
     * given.
     */
    private String statusAfter(int payRow) {
        tap(payRow);
        TestSupport.waitFor(() -> PayUtil.countDownTimer != null);
        TestSupport.advance(10000);
        assertTrue(shows("支付确认"));
        return PayUtil.loadPayWebView.getUrl();
    }

    /**
     * Registering this package with the shadow PackageManager makes the app treat the wxpay client
     * as installed.
     */
    private static void installWechat() {
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
    }

    /**
     * Counts recorded requests that contain the given text; used to tell how many order-status
     * polls ran.
     */
    private static long count(String part) {
        return ApiServer.requests().stream().filter(r -> r.contains(part)).count();
    }

    private String started() {
        return shadowOf(s).getNextStartedActivity().getComponent().getClassName();
    }

    /** Without a network pay only gives the network toast. */
    @Test
    public void noNetworkGivesToast() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A disconnected active network makes payProduct stop at the toast before any request,
        // which the missing timestamp request confirms.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        s.payProduct();
        assertEquals(NO_NET, TestSupport.latestToast());
        assertFalse(requested("/rest/comm/v1/timestamp"));
    }

    /** Unpaid: bottom and loading layers, timestamp and order status, then the pay types; WeChat or Alipay missing gives its toast. */
    @Test
    public void unpaidOffersPayTypesMissingAppsToast() {
        s.payProduct();
        assertTrue(PayUtil.bottomLayer.isShow() && shows("加载中"));
        TestSupport.waitFor(() -> shows("选择支付方式"));
        assertTrue(requested("/rest/comm/v1/timestamp") && requested("/rest/pay/v1/result?"));
        // No client is installed, so tapping wxpay gives the not-installed toast and closes the
        // bottom layer.
        tap(R.id.ll_dialog_wxpay);
        assertEquals(s.getString(R.string.wechat_not_install), TestSupport.latestToast());
        assertFalse(PayUtil.bottomLayer.isShow());
        // Advancing 1100 ms and pausing 700 ms lets the closed layer and PayUtil's timing settle
        // before payProduct is called again.
        TestSupport.advance(1100);
        SettingTest.pause(700);
        payTypes();
        tap(R.id.ll_dialog_alipay);
        assertEquals(s.getString(R.string.alipay_not_install), TestSupport.latestToast());
    }

    /** WeChat: the stand-in's URL goes into the WebView, 10 s later the status dialog; "已支付成功" polls, then the error dialog: pay again, or the problem screen. */
    @Test
    public void wechatPaidClaimNotFound() {
        installWechat();
        payTypes();
        // The wxpay URL is the server's answer, passed to the WebView unchanged.
        assertEquals("https://wx.pay.example/pay?prepay_id=standin", statusAfter(R.id.ll_dialog_wxpay));
        tap(R.id.pay_success);
        until(() -> shows("未查询到支付订单"));
        // Three result requests have been made by then, including the one made before the pay
        // types opened.
        assertEquals(3, count("/rest/pay/v1/result"));
        // pay_again checks the order once more (the fourth result request) and reopens the pay
        // types.
        tap(R.id.pay_again);
        TestSupport.waitFor(() -> count("/rest/pay/v1/result") == 4 && shows("选择支付方式"));
        SettingTest.pause(700);
        statusAfter(R.id.ll_dialog_wxpay);
        tap(R.id.pay_success);
        until(() -> shows("未查询到支付订单"));
        // pay_question opens PayedQuestionActivity, and a level 1003 report follows
        // asynchronously.
        tap(R.id.pay_question);
        assertEquals(PayedQuestionActivity.class.getName(), started());
        TestSupport.waitFor(() -> requested("level=1003"));
    }

    /** "放弃付款" polls, then cancels with its toast and report 1001; "支付遇到问题" opens PayQuestionActivity. */
    @Test
    public void giveUpCancelsProblemOpensQuestion() {
        installWechat();
        payTypes();
        statusAfter(R.id.ll_dialog_wxpay);
        // Giving up polls the order as well before the cancel toast and the level 1001 report.
        tap(R.id.pay_close);
        until(() -> "取消支付".equals(TestSupport.latestToast()));
        assertEquals(3, count("/rest/pay/v1/result"));
        TestSupport.waitFor(() -> requested("level=1001"));
        TestSupport.advance(1100);
        SettingTest.pause(700);
        payTypes();
        statusAfter(R.id.ll_dialog_wxpay);
        tap(R.id.pay_question);
        assertEquals(PayQuestionActivity.class.getName(), started());
    }

    /** Alipay: PayRequest's URL goes into the WebView; an order marked paid ends in the VIP dialog: isPro stored, its button gives result 101 and closes. */
    @Test
    public void alipayThenPaidShowsVip() {
        // Making the alipays scheme resolvable lets the app treat the alipay client as present.
        SettingTest.resolvable("alipays://platformapi/startApp");
        payTypes();
        String url = statusAfter(R.id.ll_dialog_alipay);
        // The alipay URL is built from the bfy.api.base property and a signed query that carries
        // goodsCode.
        assertTrue(url.startsWith(System.getProperty("bfy.api.base") + "rest/pay/v1/alipay?sign="));
        assertTrue(url.contains("goodsCode=" + AppInfo.GOODS_CODE));
        // The order is marked paid before pay_success, so the poll finds it, stores isPro and
        // shows the VIP dialog. btn_update then sets result 101 and finishes SettingActivity.
        ApiServer.markPaid(AppInfo.GOODS_CODE);
        tap(R.id.pay_success);
        TestSupport.waitFor(() -> shows("恭喜您"));
        assertTrue(PreferenceUtil.getBoolean("isPro", false));
        tap(R.id.btn_update);
        assertEquals(101, shadowOf(s).getResultCode());
        assertTrue(s.isFinishing());
    }

    /** Restore: a paid order shows the VIP dialog; a stand-in that is down gives the network toast. */
    @Test
    public void restorePaidOrDown() {
        ApiServer.markPaid(AppInfo.GOODS_CODE);
        s.restorePurchase();
        until(() -> shows("恭喜您"));
        // With the server down, the failed restore shows the same toast used when no network is
        // connected.
        ApiServer.stop();
        s.restorePurchase();
        until(() -> NO_NET.equals(TestSupport.latestToast()));
    }

    /** The home checks an order only while isPaying is set: once, clearing it, when unpaid; a paid order reaches the home's callback. */
    @Test
    public void homeRechecksPendingOrder() {
        // Opening SettingActivity in setUp made no result request, so later counts come only from
        // the home.
        assertFalse(requested("/rest/pay/v1/result"));
        SPUtils.getInstance().put("isPaying", true);
        SPUtils.getInstance().put("currentGoodsCode", AppInfo.GOODS_CODE);
        // isPaying and currentGoodsCode in SPUtils make the home check that order once. The unpaid
        // answer clears isPaying and leaves isPro false.
        Robolectric.buildActivity(MainActivity.class).setup();
        until(() -> !SPUtils.getInstance().getBoolean("isPaying"));
        assertEquals(1, count("/rest/pay/v1/result"));
        assertFalse(PreferenceUtil.getBoolean("isPro", false));
        // Second round: the order is marked paid before the home starts, so the check stores isPro
        // and clears isPaying again.
        SPUtils.getInstance().put("isPaying", true);
        ApiServer.markPaid(AppInfo.GOODS_CODE);
        Robolectric.buildActivity(MainActivity.class).setup();
        until(() -> PreferenceUtil.getBoolean("isPro", false));
        assertFalse(SPUtils.getInstance().getBoolean("isPaying"));
    }
}
