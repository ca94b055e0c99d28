/*
 * Drives the two payment-problem report screens under Robolectric against the local ApiServer.
 * start builds a screen through its full lifecycle with the statistics id, secret and device id
 * extras. submit clicks the submit view. backIgnoredThenResult checks that back leaves the screen
 * open until the result dialog appears, and that the dialog's button finishes it. Report contents
 * are checked through SettingTest.requested on the recorded requests.
 */
package com.raldator.zh.bafenyipaylib;

import static com.vr9.cv62.tvl.SettingTest.requested;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

import com.raldator.zh.bafenyipaylib.activity.PayQuestionActivity;
import com.raldator.zh.bafenyipaylib.activity.PayedQuestionActivity;
import com.vr9.cv62.tvl.SettingTest;
import com.vr9.cv62.tvl.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.api.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class PayQuestionTest {
    @Before
    public void setUp() {
        TestSupport.startApi();
    }

    @After
    public void tearDown() {
        TestSupport.settle();
    }

    /**
     * setup() runs the whole lifecycle on a new instance each time, so a second start gets fresh
     * view state.
     */
    private static <T extends Activity> T start(Class<T> screen) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("staticticalAppid", "YOUR_APP_ID")
                .putExtra("statisticalAppSecret", "YOUR_APP_SECRET").putExtra("deviceId", "robolectric-device");
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static void submit(Activity screen) {
        screen.findViewById(R.id.text_view_submit).performClick();
    }

    /**
     * Sends a full down and up back press. The screen must not be finishing afterwards. The test
     * then waits for the dialog with the given title and taps tv_iknow to finish the screen.
     */
    private static void backIgnoredThenResult(Activity screen, String title) {
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(screen.isFinishing());
        TestSupport.waitFor(() -> SettingTest.shows(screen, title));
        SettingTest.top(screen, R.id.tv_iknow).performClick();
        assertTrue(screen.isFinishing());
    }

    /**
     * Rounds dp times the display density so heights compare exactly with the layout params set by
     * the screen.
     */
    private static int px(Activity screen, int dp) {
        return Math.round(dp * screen.getResources().getDisplayMetrics().density);
    }

    /** PayQuestionActivity: the panel opens and closes, one option is checked at a time, submit asks for a problem, then a contact, then sends report 1004 with the JSON detail; the result dialog finishes the screen, back is ignored; the screen opened again starts with nothing selected. */
    @Test
    public void payQuestionReports() {
        PayQuestionActivity a = start(PayQuestionActivity.class);
        // The collapsed panel is 59 dp. A click on radio_btn_question changes it to 383 dp, and
        // advancing 300 ms lets the change finish before the height is read.
        assertEquals(px(a, 59), a.linear_show_or_hidden.getLayoutParams().height);
        a.radio_btn_question.performClick();
        TestSupport.advance(300);
        assertEquals(px(a, 383), a.linear_show_or_hidden.getLayoutParams().height);
        a.radio_btn_question.performClick();
        TestSupport.advance(300);
        assertEquals(px(a, 59), a.linear_show_or_hidden.getLayoutParams().height);
        // An empty submit gives the problem-required toast. The contact check only runs once a
        // problem is chosen.
        submit(a);
        assertEquals("请至少选择/输入您的详细问题", TestSupport.latestToast());
        a.radio_first.performClick();
        // Clicking radio_five after radio_first leaves only radio_five checked, so one option
        // holds at a time.
        a.radio_five.performClick();
        assertTrue(a.radio_five.isChecked() && !a.radio_first.isChecked());
        submit(a);
        assertEquals("请至少输入一种您的联系方式", TestSupport.latestToast());
        a.edit_wx.setText("wx123");
        submit(a);
        backIgnoredThenResult(a, "已收到您的反馈");
        // The report uses level 1004, and its JSON detail holds the selected option's text under
        // userSelect and the contact under wxNum.
        assertTrue(requested("level=1004") && requested("\"userSelect\":\"重复扣款\"") && requested("\"wxNum\":\"wx123\""));
        // A new instance starts with nothing selected, so even with a contact filled in, submit
        // asks for a problem again.
        PayQuestionActivity again = start(PayQuestionActivity.class);
        again.edit_wx.setText("wx123");
        submit(again);
        assertEquals("请至少选择/输入您的详细问题", TestSupport.latestToast());
    }

    /** PayedQuestionActivity: submit asks for a contact, then sends report 1004 with the JSON detail; the result dialog finishes the screen, back is ignored. */
    @Test
    public void payedQuestionReports() {
        PayedQuestionActivity a = start(PayedQuestionActivity.class);
        submit(a);
        assertEquals("请至少输入一种您的联系方式", TestSupport.latestToast());
        a.edit_phone.setText("13800000000");
        submit(a);
        backIgnoredThenResult(a, "已收到您的反馈");
        // Only a contact is required on this screen. The detail carries phoneNum and a fixed
        // description text.
        assertTrue(requested("level=1004") && requested("\"phoneNum\":\"13800000000\"") && requested("点击支付成功但未查到订单后用户上报联系方式"));
    }

    /** With the stand-in down both screens show the failure dialog, which finishes the screen. */
    @Test
    public void reportFailsWhenDown() {
        // Stopping the server before the screens start makes the report fail, which must still end
        // in a dialog that finishes the screen. Text typed in edit_input_message counts as a
        // problem without any option checked.
        ApiServer.stop();
        PayQuestionActivity a = start(PayQuestionActivity.class);
        a.edit_input_message.setText("没有开通");
        a.edit_qq.setText("10001");
        submit(a);
        backIgnoredThenResult(a, "提交失败");
        PayedQuestionActivity b = start(PayedQuestionActivity.class);
        b.edit_qq.setText("10001");
        submit(b);
        backIgnoredThenResult(b, "提交失败");
    }
}
