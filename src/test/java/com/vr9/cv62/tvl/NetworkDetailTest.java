/*
 * Drives the network-detail screen under Robolectric, starting from a tap on MainActivity and
 * going through to NetworkDetailActivity. The tests check the connection fields shown, the QR
 * code, the forget flow and the disconnect permission flow. setUp clears static state that
 * outlives a test and installs a fake connection to "Home". open() then seeds scan results and
 * starts both activities in that order. Dialogs sit as extra children of the content view, so
 * top() searches them from the newest one and layers() counts them. Analytics events are checked
 * against the request paths that ApiServer records.
 */
package com.vr9.cv62.tvl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import app.task.dialog.TaskDialogs;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.vr9.cv62.tvl.base.BaseActivity;
import com.vr9.cv62.tvl.bean.WiFiInfo;
import com.vr9.cv62.tvl.wifi.WiFiManager;

import java.net.InetAddress;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;

import standin.api.ApiServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = NetworkDetailTest.DisconnectingWifi.class)
public class NetworkDetailTest {
    /** Robolectric's WifiManager, whose disconnect drops the connection as the system does. */
    @Implements(WifiManager.class)
    public static class DisconnectingWifi extends ShadowWifiManager {
        /**
         * Swapping in an empty WifiInfo makes getConnectionInfo().getSSID() report
         * WifiManager.UNKNOWN_SSID afterwards, which disconnectWhenAlreadyGranted asserts.
         * Returning true tells the caller the disconnect succeeded.
         */
        @Implementation
        protected boolean disconnect() {
            setConnectionInfo(ShadowWifiInfo.newInstance());
            return true;
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit builds a new instance for each test, so this shadow always belongs to the current
     * test's application.
     */
    private final ShadowWifiManager wifi = shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE));
    /**
     * home is kept so disconnectAfterGrant can hand the detail screen's result back to it, with
     * toDetail as the request intent it answers.
     */
    private MainActivity home;
    private Intent toDetail;
    private NetworkDetailActivity detail;

    @Before
    public void setUp() throws Exception {
        // Starts the API first so that requests made while the activities start are received and
        // recorded.
        TestSupport.startApi();
        // Clearing the singleton makes it rebuild against this test's application and WifiManager
        // instead of one left over from an earlier test.
        WiFiManager.instance = null;
        // These statics outlive a single test. Resetting them keeps one test's click timestamp or
        // open permission dialog from changing how the next test's taps behave.
        BaseActivity.lastClickTime = -1;
        TaskDialogs.permissionDialogShowing = false;
        WifiInfo info = ShadowWifiInfo.newInstance();
        ShadowWifiInfo s = shadowOf(info);
        // showsTheConnectedNetwork reads these values back. For example, the RSSI of -50 is shown
        // as a percentage through calculateSignalLevel(-50, 100), and the link speed of 72 is
        // shown as "72Mbps".
        s.setSSID("Home");
        s.setBSSID("aa:bb:cc:dd:ee:ff");
        s.setInetAddress(InetAddress.getByName("192.168.1.23"));
        s.setLinkSpeed(72);
        s.setRssi(-50);
        wifi.setConnectionInfo(info);
    }

    @After
    public void tearDown() {
        TestSupport.settle();
    }

    /**
     * The BSSID is built from the level so every result is distinct. For example, level -40 gives
     * "aa:bb:cc:dd:ee:40".
     */
    private static ScanResult scan(String ssid, String caps, int level) {
        ScanResult r = new ScanResult();
        r.SSID = ssid;
        r.BSSID = "aa:bb:cc:dd:ee:" + -level;
        r.capabilities = caps;
        r.level = level;
        return r;
    }

    /**
     * Inserts a LitePal row. If the save fails, assertTrue stops the test at once rather than
     * letting it go on with missing data.
     */
    private static void save(String ssid, String password) {
        WiFiInfo row = new WiFiInfo();
        row.setSSID(ssid);
        row.setPassword(password);
        assertTrue(row.save());
    }

    /**
     * The empty SSID is the strongest result overall, and the second "Home" result at -80 is open.
     * So the screen shows the caps passed in only if it matches by SSID and prefers the -40 entry.
     */
    private void open(String caps) {
        wifi.setScanResults(Arrays.asList(scan("Home", caps, -40), scan("Home", "[ESS]", -80), scan("", "[ESS]", -30),
                scan("Cafe", "[WEP][ESS]", -60)));
        home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.ll_wifi.performClick();
        // advance(0) runs the work the click posted, so the start intent exists before it is read.
        TestSupport.advance(0);
        toDetail = shadowOf(home).getNextStartedActivity();
        // Builds the detail screen from the intent MainActivity actually started, so it receives
        // whatever extras MainActivity put there.
        detail = Robolectric.buildActivity(NetworkDetailActivity.class, toDetail).setup().get();
    }

    private void tap(View view) {
        view.performClick();
        TestSupport.advance(0);
    }

    /**
     * Searches from the last child because each dialog is added above the ones before it. Returns
     * null when no layer holds the id. The cast is unchecked, so asking for the wrong view type
     * fails with a ClassCastException at the caller's assignment.
     */
    private <V extends View> V top(int id) {
        ViewGroup content = detail.findViewById(android.R.id.content);
        for (int i = content.getChildCount() - 1; i >= 0; i--) {
            View v = content.getChildAt(i).findViewById(id);
            if (v != null) return (V) v;
        }
        return null;
    }

    private int layers() {
        // Subtracts one for the screen's own layout, so 0 means no dialog is open.
        return ((ViewGroup) detail.findViewById(android.R.id.content)).getChildCount() - 1;
    }

    private boolean sent(String tag) {
        // Only event requests count, and the tag is matched anywhere in the query string.
        return ApiServer.requests().stream().anyMatch(r -> r.startsWith("/rest/comm/v1/event?") && r.contains("tag=" + tag));
    }

    private JsonObject shownCode() throws Exception {
        // Waits for the code view, then requires the placeholder view to be hidden, so a code is
        // both shown and not covered.
        TestSupport.waitFor(() -> detail.ll_qr_code.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, detail.rl_no_code.getVisibility());
        Bitmap bitmap = ((BitmapDrawable) detail.iv_qr_code.getDrawable()).getBitmap();
        // getPixels fills one ARGB int per pixel, row by row. RGBLuminanceSource turns these into
        // the grey levels that ZXing's binarizer reads.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        String text = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
        String prefix = "https://h5.share.example/app/wifi/wifiManager.html?param=";
        assertTrue(text, text.startsWith(prefix));
        // getQueryParameter undoes percent-encoding before the standard Base64 decoder runs. The
        // decoded bytes are read as UTF-8 JSON.
        String json = new String(Base64.getDecoder().decode(Uri.parse(text).getQueryParameter("param")), "UTF-8");
        JsonObject code = JsonParser.parseString(json).getAsJsonObject();
        assertEquals("Home", code.get("wifiName").getAsString());
        assertTrue(json, code.get("downUrl").getAsString().startsWith("https://m.market.example/detail.html?operateAppId="));
        return code;
    }

    /** Details on open: name, IP, speed, signal, BSSID and the security of the strongest matching scan result. */
    @Test
    public void showsTheConnectedNetwork() {
        open("[WPA2-PSK-CCMP][ESS]");
        assertEquals("Home", detail.tv_wifi_name.getText().toString());
        assertEquals("192.168.1.23", detail.tv_ip_address.getText().toString());
        assertEquals("72Mbps", detail.tv_wifi_speed.getText().toString());
        // The expected text uses the same platform call as the screen, so the test does not depend
        // on how RSSI maps to a percentage.
        assertEquals(WifiManager.calculateSignalLevel(-50, 100) + "%", detail.tv_wifi_sign.getText().toString());
        assertEquals("aa:bb:cc:dd:ee:ff", detail.tv_mac_address.getText().toString());
        // "WPA2" comes from the "[WPA2-PSK-CCMP]" caps of the -40 "Home" result.
        assertEquals("WPA2", detail.tv_wifi_secret.getText().toString());
        assertTrue(detail.iv_create_code.isEnabled());
        // No password is saved here, so the placeholder stays and no code is drawn.
        assertEquals(View.VISIBLE, detail.rl_no_code.getVisibility());
        assertEquals(View.GONE, detail.ll_qr_code.getVisibility());
    }

    /** An open network is labelled "None", and its create-code button is disabled and relabelled. */
    @Test
    public void openNetworkHasNoCode() {
        open("[ESS]");
        assertEquals("None", detail.tv_wifi_secret.getText().toString());
        // With "[ESS]" both "Home" results are open, so the create button is relabelled with this
        // text as well as disabled.
        assertEquals("开放的WiFi", detail.tv_create_code.getText().toString());
        assertFalse(detail.iv_create_code.isEnabled());
    }

    /** A saved password for the connected SSID is encoded on open. */
    @Test
    public void savedPasswordIsEncodedOnOpen() throws Exception {
        // Saving "Cafe" first means the password can only be right if the lookup matches the
        // connected SSID rather than taking the first row.
        save("Cafe", "cafe-pass");
        save("Home", "home-pass");
        open("[WPA2-PSK-CCMP][ESS]");
        assertEquals("home-pass", shownCode().get("wifiPassword").getAsString());
    }

    /** Password dialog: the eye unmasks and masks, under 8 characters only toasts, 8 or more closes it and shows the code. */
    @Test
    public void typedPasswordIsEncoded() throws Exception {
        open("[WPA2-PSK-CCMP][ESS]");
        tap(detail.iv_create_code);
        // The event request is sent in the background, so the test polls for it.
        TestSupport.waitFor(() -> sent("click_create_qrcode"));
        EditText pwd = top(R.id.et_pwd);
        // The field starts masked. The two taps on the eye below show that it toggles to unmasked
        // and back.
        assertSame(PasswordTransformationMethod.getInstance(), pwd.getTransformationMethod());
        tap(top(R.id.iv_pwd_switch));
        assertSame(HideReturnsTransformationMethod.getInstance(), pwd.getTransformationMethod());
        tap(top(R.id.iv_pwd_switch));
        assertSame(PasswordTransformationMethod.getInstance(), pwd.getTransformationMethod());

        // Seven characters is one short of the minimum. The toast appears, the dialog stays as one
        // layer, and neither a code nor the refresh icon appears.
        pwd.setText("1234567");
        tap(top(R.id.tv_sure));
        TestSupport.advance(1100);
        assertEquals("请至少输入八位密码", TestSupport.latestToast());
        assertEquals(1, layers());
        assertEquals(View.GONE, detail.iv_code_refresh.getVisibility());
        assertEquals(View.VISIBLE, detail.rl_no_code.getVisibility());

        // Clears the click timestamp so this confirm tap is not dropped as a repeat of the one
        // above.
        detail.lastClickTime = 0;
        pwd.setText("12345678");
        tap(top(R.id.tv_sure));
        TestSupport.advance(1100);
        // Eight characters closes the dialog, leaving no layers, and the code then carries exactly
        // the typed password.
        assertEquals(0, layers());
        assertEquals("12345678", shownCode().get("wifiPassword").getAsString());
    }

    /** Forget: cancel on either dialog changes nothing; the go-to-settings confirm deletes the SSID's rows, opens the WiFi picker and closes. */
    @Test
    public void forgetNetwork() {
        // Two "Home" rows and one "Cafe" row let the last check show that every row for the SSID
        // is deleted and other SSIDs are kept.
        save("Home", "home-pass");
        save("Home", "home-pass2");
        save("Cafe", "cafe-pass");
        open("[WPA2-PSK-CCMP][ESS]");
        tap(detail.tv_forget_wifi);
        TestSupport.waitFor(() -> sent("click_forget_wifi"));
        assertTrue(TestSupport.texts(top(R.id.tv_sure).getRootView()).contains("确定要忘记此网络吗？"));
        // Cancelling the first dialog closes it with nothing else happening.
        tap(top(R.id.tv_cancle));
        TestSupport.advance(1100);
        assertEquals(0, layers());

        tap(detail.tv_forget_wifi);
        tap(top(R.id.tv_sure));
        TestSupport.advance(1100);
        assertEquals(1, layers());
        // Confirming the first dialog replaces it with a second one, and this is that dialog's
        // confirm label.
        assertEquals("去设置", ((TextView) top(R.id.tv_sure)).getText().toString());
        tap(top(R.id.tv_cancle));
        TestSupport.advance(1100);
        assertEquals(0, layers());
        // Cancelling the second dialog keeps all three rows, starts nothing and leaves the screen
        // open.
        assertEquals(3, LitePal.findAll(WiFiInfo.class).size());
        assertNull(shadowOf(detail).getNextStartedActivity());
        assertFalse(detail.isFinishing());

        tap(detail.tv_forget_wifi);
        tap(top(R.id.tv_sure));
        TestSupport.advance(1100);
        // Confirming both dialogs removes both "Home" rows, opens the system WiFi picker and
        // finishes the screen.
        tap(top(R.id.tv_sure));
        List<WiFiInfo> rows = LitePal.findAll(WiFiInfo.class);
        assertEquals(1, rows.size());
        assertEquals("Cafe", rows.get(0).getSSID());
        assertEquals(WifiManager.ACTION_PICK_WIFI_NETWORK, shadowOf(detail).getNextStartedActivity().getAction());
        assertTrue(detail.isFinishing());
    }

    /** Disconnect: the explainer, then the system grant disconnects, sets 101, closes, and the home shows no WiFi. */
    @Test
    public void disconnectAfterGrant() {
        open("[WPA2-PSK-CCMP][ESS]");
        tap(detail.findViewById(R.id.tv_discorrect));
        assertEquals("WIFI权限：允许开启或关闭WIFI！", ((TextView) top(R.id.tvContent)).getText().toString());
        tap(top(R.id.tvKnow));
        // Tapping the explainer's confirm asks the system for CHANGE_WIFI_STATE, which Robolectric
        // only records.
        assertEquals(Manifest.permission.CHANGE_WIFI_STATE, shadowOf(detail).getLastRequestedPermission().requestedPermissions[0]);
        // Robolectric does not answer the request, so the test grants the permission in the shadow
        // and then delivers the callback by hand with the recorded request code.
        shadowOf(app).grantPermissions(Manifest.permission.CHANGE_WIFI_STATE);
        detail.onRequestPermissionsResult(shadowOf(detail).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.CHANGE_WIFI_STATE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(detail.isFinishing());
        assertEquals(101, shadowOf(detail).getResultCode());
        TestSupport.waitFor(() -> sent("click_disconnect_wifi"));
        // Hands the result code back to MainActivity. The connection is already empty because of
        // DisconnectingWifi, so the home screen shows its no-WiFi title.
        shadowOf(home).receiveResult(toDetail, 101, null);
        assertEquals("未连接WiFi", home.tv_wifi_title.getText().toString());
    }

    /** Disconnect when already granted: no explainer, straight to result 101. */
    @Test
    public void disconnectWhenAlreadyGranted() {
        // With the permission already granted before the screen opens, the tap skips the
        // explainer, so no layer is ever added.
        shadowOf(app).grantPermissions(Manifest.permission.CHANGE_WIFI_STATE);
        open("[WPA2-PSK-CCMP][ESS]");
        tap(detail.findViewById(R.id.tv_discorrect));
        assertEquals(0, layers());
        assertEquals(101, shadowOf(detail).getResultCode());
        assertTrue(detail.isFinishing());
        assertTrue(WifiManager.UNKNOWN_SSID.equals(app.getSystemService(WifiManager.class).getConnectionInfo().getSSID()));
    }

    /** Refused at the system prompt: the toast; the next tap shows the explainer's stand-in toast instead of it. */
    @Test
    public void disconnectRefused() {
        open("[WPA2-PSK-CCMP][ESS]");
        View button = detail.findViewById(R.id.tv_discorrect);
        tap(button);
        tap(top(R.id.tvKnow));
        // A denial is delivered through the same callback path as a grant, using the recorded
        // request code.
        detail.onRequestPermissionsResult(shadowOf(detail).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.CHANGE_WIFI_STATE}, new int[]{PackageManager.PERMISSION_DENIED});
        TestSupport.advance(1100);
        assertEquals("请到系统设置断开网络", TestSupport.latestToast());
        assertFalse(detail.isFinishing());
        assertEquals(0, layers());
        // After a denial, a second tap shows a toast right away with a different text from the
        // first, and opens no dialog.
        tap(button);
        TestSupport.advance(600);
        assertEquals("请到系统设置断开网络！", TestSupport.latestToast());
        assertEquals(0, layers());
        assertFalse(detail.isFinishing());
        // The connection is untouched, and getSSID returns the name wrapped in double quotes.
        assertEquals("\"Home\"", app.getSystemService(WifiManager.class).getConnectionInfo().getSSID());
    }

    /** Refused in the explainer: the toast, nothing else. */
    @Test
    public void disconnectExplainerCancelled() {
        open("[WPA2-PSK-CCMP][ESS]");
        tap(detail.findViewById(R.id.tv_discorrect));
        // Declining in the explainer never reaches the system request, so
        // getLastRequestedPermission stays null.
        tap(top(R.id.tvNotKnow));
        TestSupport.advance(1100);
        assertEquals("请到系统设置断开网络", TestSupport.latestToast());
        assertNull(shadowOf(detail).getLastRequestedPermission());
        assertFalse(detail.isFinishing());
    }
}
