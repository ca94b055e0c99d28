/*
 * Drives TaskDialogs on a Robolectric FirstActivity and checks what the user sees: which dialog is
 * on top, which close controls exist, where each button leads, and which intents, toasts and
 * callbacks result. Config comes from ApiServer; a test overrides fields and calls loadConfig
 * again before it shows a dialog. Time moves only through TestSupport.advance, so every wait for
 * an animation, a countdown or an ad timeout is an explicit step. The static dialog state is reset
 * before each test because it outlives each test's activity.
 */
package app.task.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raldator.zh.bafenyilib.BFYMethod;
import com.raldator.zh.bafenyilib.util.PreferenceUtil;
import com.vr9.cv62.tvl.FirstActivity;
import com.vr9.cv62.tvl.R;
import com.vr9.cv62.tvl.TestSupport;
import com.vr9.cv62.tvl.base.BaseActivity;
import com.vr9.cv62.tvl.util.DialogCallback;

import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.task.widget.DialogUtil;
import standin.api.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class TaskDialogsTest {
    private FirstActivity act;
    /**
     * These counters are bumped by the callbacks under test; JUnit makes a new instance for each
     * test, so they start at 0.
     */
    private int rewards;
    private int confirms;
    private int cancels;
    private final DialogCallback answer = new DialogCallback() {
        @Override
        public void onConfirm() {
            confirms++;
        }

        @Override
        public void onCancel() {
            cancels++;
        }
    };

    @Before
    public void setUp() {
        TestSupport.startApi();
        // TaskDialogs keeps this state in statics, and BaseActivity's click clock is static as
        // well; without the reset, a dialog flag or a tap left by an earlier test could block the
        // first dialog or tap here.
        TaskDialogs.adState = 0;
        TaskDialogs.permissionDialogShowing = false;
        BaseActivity.lastClickTime = -1;
        // setup() takes the activity through create, start and resume, so BaseActivity.onCreate
        // has bound the views before any dialog attaches.
        act = Robolectric.buildActivity(FirstActivity.class).setup().get();
        PreferenceUtil.put("needCityRequest", "false");
        loadConfig();
    }

    @After
    public void tearDown() {
        TestSupport.settle();
    }

    private void loadConfig() {
        boolean[] done = {false};
        // Only the last callback matters: it marks the config as loaded, and waitFor holds the
        // test until that happens.
        BFYMethod.splashReportStatistical(act, key -> { }, (skip, key, id) -> done[0] = true);
        TestSupport.waitFor(() -> done[0]);
    }

    @SuppressWarnings("unchecked")
    private <V extends View> V top(int id) {
        ViewGroup content = act.findViewById(android.R.id.content);
        // Dialog layers sit beside the activity layout under the content view; searching from the
        // last child finds the newest layer first, so a dialog still fading out underneath cannot
        // answer for the id.
        for (int i = content.getChildCount() - 1; i >= 0; i--) {
            View view = content.getChildAt(i).findViewById(id);
            if (view != null) return (V) view;
        }
        throw new AssertionError("no view " + id);
    }

    private void tap(int id) {
        View view = top(id);
        // performClick would also fire on a GONE view; the isShown check stops a test from tapping
        // a control the user cannot see.
        assertTrue("hidden " + id, view.isShown());
        view.performClick();
        // advance(0) runs whatever the click posted without moving the clock.
        TestSupport.advance(0);
    }

    private void tapOutside(int id) {
        // Climbs to the child of the content view that holds the view, the layer's background, and
        // clicks it as an outside tap would.
        View view = top(id);
        while (((View) view.getParent()).getId() != android.R.id.content) view = (View) view.getParent();
        view.performClick();
        TestSupport.advance(0);
    }

    private boolean shows(String text) {
        // Any text under the content view counts, including text on a dialog that is still being
        // dismissed, so callers advance past the animations before they ask.
        return TestSupport.texts(act.findViewById(android.R.id.content)).contains(text);
    }

    private void step(int id, String next, String previous) {
        tap(id);
        // 400 ms lets one dialog's dismissal and the next one's appearance finish; an empty next
        // means nothing should follow.
        TestSupport.advance(400);
        if (!next.isEmpty()) assertTrue(next, shows(next));
        assertFalse(previous, shows(previous));
    }

    private void assertDownloadOpened() {
        Intent intent = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The expected URL is the download link that the served config carries.
        assertEquals("https://m.market.example/download/wifi.apk", intent.getDataString());
    }

    /** Forced update: no close icon, outside tap and back keep it, update opens the download link and it stays. */
    @Test
    public void forcedUpdateStays() {
        TaskDialogs.showUpdateDialog(act, true);
        // top finds the icon even when it is GONE, so its visibility can be asserted without
        // tapping it.
        assertEquals(View.GONE, top(R.id.iv_data_error_close).getVisibility());
        tapOutside(R.id.btn_update);
        // Neither the outside tap nor the back press is checked on its own; the assertion after
        // the update tap covers all three.
        act.getOnBackPressedDispatcher().onBackPressed();
        tap(R.id.btn_update);
        // 1100 ms outlasts any dismissal animation, so a title that still shows means the dialog
        // stayed.
        TestSupport.advance(1100);
        assertTrue(shows("立即更新"));
        // The back press did not close the activity underneath either.
        assertFalse(act.isFinishing());
        assertDownloadOpened();
    }

    /** Update without force: close icon and outside tap dismiss; update dismisses and opens the download link. */
    @Test
    public void updateCanBeClosed() {
        TaskDialogs.showUpdateDialog(act, false);
        assertEquals(View.VISIBLE, top(R.id.iv_data_error_close).getVisibility());
        tap(R.id.iv_data_error_close);
        TestSupport.advance(1100);
        assertFalse(shows("立即更新"));
        // Each case opens a fresh dialog, so one way of closing cannot hide a failure of another.
        TaskDialogs.showUpdateDialog(act, false);
        tapOutside(R.id.btn_update);
        TestSupport.advance(1100);
        assertFalse(shows("立即更新"));
        TaskDialogs.showUpdateDialog(act, false);
        tap(R.id.btn_update);
        TestSupport.advance(1100);
        assertFalse(shows("立即更新"));
        assertDownloadOpened();
    }

    /** No remove-ad dialog with ads off, in review state, or on a finishing activity. */
    @Test
    public void removeAdOnlyWithAdsOnNotReviewAndActive() {
        // Each condition is tried alone, with the other two at their passing values, so each one
        // is shown to suppress the dialog by itself.
        ApiServer.override("config.isShowAd", false);
        loadConfig();
        TaskDialogs.showRemoveAdDialog(act, () -> rewards++);
        assertFalse(shows("去除广告"));
        ApiServer.override("config.isShowAd", true);
        ApiServer.override("config.isReview", true);
        loadConfig();
        TaskDialogs.showRemoveAdDialog(act, () -> rewards++);
        assertFalse(shows("去除广告"));
        ApiServer.override("config.isReview", false);
        loadConfig();
        // finish only marks the activity as finishing and its views still exist, so this check
        // relies on the IfActive variant refusing, not on a missing window.
        act.finish();
        TaskDialogs.showRemoveAdDialogIfActive(act, () -> rewards++);
        assertFalse(shows("去除广告"));
    }

    /** Remove-ad plays the video, then task two; its close leads to task one, the ad buttons to task three, task three's close to the last task; the last reward calls back. */
    @Test
    public void removeAdTasksLeadToTheReward() {
        TaskDialogs.showRemoveAdDialogIfActive(act, () -> rewards++);
        // With the default config the close icon shows, which is what makes the detours in this
        // test reachable.
        assertEquals(View.VISIBLE, top(R.id.iv_close).getVisibility());
        step(R.id.rtl_remove_ad, "去广告任务（1/2）", "去除广告");
        step(R.id.iv_data_error_close, "完成第二个任务", "去广告任务（1/2）");
        step(R.id.btn_get_pro, "去广告任务（2/2）", "完成第二个任务");
        step(R.id.iv_data_error_close, "完成最后一个任务", "去广告任务（2/2）");
        // No reward comes before the final button; the detours only move between task dialogs.
        assertEquals(0, rewards);
        step(R.id.btn_get_pro, "", "完成最后一个任务");
        assertEquals(1, rewards);
        // A second run that takes no detours reaches the reward in three taps, which shows that
        // the chain starts over cleanly.
        TaskDialogs.showRemoveAdDialog(act, () -> rewards++);
        step(R.id.rtl_remove_ad, "去广告任务（1/2）", "去除广告");
        step(R.id.btn_get_pro, "去广告任务（2/2）", "去广告任务（1/2）");
        step(R.id.btn_get_pro, "", "去广告任务（2/2）");
        assertEquals(2, rewards);
    }

    /** TaskAd not "true": no close icons on remove-ad, task one and the last task; each task counts 5 s down to the video. */
    @Test
    public void taskCountdownsPlayTheVideo() {
        // singletonMap replaces the whole of otherParams, so TaskAd is the only extra parameter in
        // this test.
        ApiServer.override("config.otherParams", Collections.singletonMap("TaskAd", "false"));
        loadConfig();
        TaskDialogs.showRemoveAdDialog(act, () -> rewards++);
        assertEquals(View.GONE, top(R.id.iv_close).getVisibility());
        step(R.id.rtl_remove_ad, "去广告任务（1/2）", "去除广告");
        // With TaskAd set to "false", the task's button shows a countdown ending in the auto-claim
        // text instead of waiting for a tap.
        assertTrue(((TextView) top(R.id.tv_open)).getText().toString().endsWith("s后自动领取"));
        // 5000 ms is the full countdown: task one gives way to task two by itself, and another 5 s
        // grants the reward.
        TestSupport.advance(5000);
        assertTrue(shows("去广告任务（2/2）"));
        assertFalse(shows("去广告任务（1/2）"));
        TestSupport.advance(5000);
        assertEquals(1, rewards);
        assertFalse(shows("去广告任务（2/2）"));

        TaskDialogs.showRemoveAdDialog(act, () -> rewards++);
        step(R.id.rtl_remove_ad, "去广告任务（1/2）", "去除广告");
        // Closing task one now leads to a keep-going dialog with no close icon, and its own 5 s
        // countdown leads on to task two.
        step(R.id.iv_data_error_close, "别走，还差一步", "去广告任务（1/2）");
        assertEquals(View.GONE, top(R.id.iv_data_error_close).getVisibility());
        TestSupport.advance(5000);
        assertTrue(shows("去广告任务（2/2）"));
        step(R.id.iv_data_error_close, "别走，还差最后一步", "去广告任务（2/2）");
        assertEquals(View.GONE, top(R.id.iv_data_error_close).getVisibility());
        // Still one: the second run's reward arrives only when the last keep-going dialog's
        // countdown ends.
        assertEquals(1, rewards);
        TestSupport.advance(5000);
        assertEquals(2, rewards);
        assertFalse(shows("别走，还差最后一步"));
    }

    /** No ad fill: the 4 s load timeout first asks for a retry, the second one grants. */
    @Test
    public void adTimeoutRetriesThenGrants() {
        // An empty ad server gives no fill, so the video never loads and only the load timeout
        // moves things on.
        ApiServer.override("config.adServer", "");
        loadConfig();
        TaskDialogs.showRemoveAdDialog(act, () -> rewards++);
        tap(R.id.rtl_remove_ad);
        // The loading dialog is a platform Dialog rather than a layer, so ShadowDialog finds it
        // where top and shows cannot.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        // 4100 ms is just past the 4 s timeout.
        TestSupport.advance(4100);
        assertFalse(loading.isShowing());
        assertEquals(act.getString(R.string.try_again), TestSupport.latestToast());
        assertTrue(shows("去除广告"));
        // The arguments are swapped here on purpose: 400 ms after the second tap, remove-ad must
        // still show and task one must not show yet.
        step(R.id.rtl_remove_ad, "去除广告", "去广告任务（1/2）");
        // The second timeout counts as success, so task one appears and remove-ad is gone.
        TestSupport.advance(4100);
        assertTrue(shows("去广告任务（1/2）"));
        assertFalse(shows("去除广告"));
    }

    /** The loading dialog shows its text. */
    @Test
    public void loadingDialogShowsItsText() {
        Dialog dialog = DialogUtil.createLoadingDialog(act, "正在检测");
        dialog.show();
        assertTrue(dialog.isShowing());
        // dialog.findViewById looks inside the dialog's own window, which the content-view helpers
        // do not reach.
        assertEquals("正在检测", ((TextView) dialog.findViewById(R.id.tv_loading_text)).getText().toString());
    }

    /** Invite: close dismisses; share dismisses and opens the system share with the config's text. */
    @Test
    public void invitedClosesOrShares() {
        TaskDialogs.showInvitedDialog(act);
        tap(R.id.iv_data_error_close);
        TestSupport.advance(1100);
        assertFalse(shows("邀请好友"));
        TaskDialogs.showInvitedDialog(act);
        tap(R.id.btn_share);
        TestSupport.advance(1100);
        assertFalse(shows("邀请好友"));
        // The share goes out as a chooser wrapping a SEND intent; the text is checked only by its
        // prefix.
        Intent chooser = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("推荐一个好用的 WiFi 工具"));
    }

    /** Each permission type shows its text (one type per distinct text). */
    @Test
    public void permissionTexts() {
        // types and texts are paired by index, and each text is checked by prefix because the
        // dialog may add more after it.
        int[] types = {0, 1, 2, 3, 4, 5, 6, 8, 11, 13, 15};
        String[] texts = {"存储权限：用于图片存储及上传", "位置权限：用于获取WIFI信息！", "悬浮窗权限：用于在手机上显示彩框！",
                "相机权限：用于使用手机相机功能扫描二维码！", "允许改变WIFI状态权限：用于打开WIFI！", "定位服务：用于获取附近的WIFI信息！",
                "WIFI权限：允许开启或关闭WIFI！", "通知监听权限：用于监听手机中的来电、短信等信息的接收！",
                "修改系统设置权限：用于修改设置来电铃声,设置震动状态！", "录音权限：用于拍摄视频！", "存储权限：用于保存下载的MP3文件！"};
        for (int i = 0; i < types.length; i++) {
            TaskDialogs.showPermissionDialog(act, types[i], answer);
            String shown = ((TextView) top(R.id.tvContent)).getText().toString();
            assertTrue(types[i] + ": " + shown, shown.startsWith(texts[i]));
            // The not-now button closes the dialog, and 600 ms lets it go before the next type is
            // shown, because no dialog opens over one that is showing.
            tap(R.id.tvNotKnow);
            TestSupport.advance(600);
        }
    }

    /** Either button answers once and stores the type's flag, after which the type's toast stands in; no dialog over a showing one. */
    @Test
    public void permissionAnswerIsStored() {
        TaskDialogs.showPermissionDialog(act, 4, answer);
        // This call is ignored while type 4's dialog is up, so its text must not appear.
        TaskDialogs.showPermissionDialog(act, 1, answer);
        assertFalse(shows("位置权限：用于获取WIFI信息！"));
        // Two clicks with no clock advance both hit the same button before the dismissal runs, and
        // the callback must still count only one.
        top(R.id.tvKnow).performClick();
        top(R.id.tvKnow).performClick();
        TestSupport.advance(600);
        assertEquals(1, confirms);
        assertTrue(PreferenceUtil.getBoolean("apk_permission", false));
        // Once the flag is stored, asking again shows only a toast that sends the user to the
        // system settings.
        TaskDialogs.showPermissionDialog(act, 4, answer);
        TestSupport.advance(0);
        assertEquals("请到系统设置中开启WIFI！", TestSupport.latestToast());
        assertFalse(shows("允许改变WIFI状态权限：用于打开WIFI！"));

        // Cancel also stores a flag, under its own key for type 5, and type 5 then answers with
        // its own toast.
        TaskDialogs.showPermissionDialog(act, 5, answer);
        tap(R.id.tvNotKnow);
        TestSupport.advance(600);
        assertEquals(1, cancels);
        assertTrue(PreferenceUtil.getBoolean("is_SettingFragment", false));
        TaskDialogs.showPermissionDialog(act, 5, answer);
        TestSupport.advance(0);
        assertEquals("请到系统设置中开启定位服务！", TestSupport.latestToast());
        assertFalse(shows("定位服务：用于获取附近的WIFI信息！"));
        // The toast paths did not confirm: confirms still holds the single earlier answer.
        assertEquals(1, confirms);
    }
}
