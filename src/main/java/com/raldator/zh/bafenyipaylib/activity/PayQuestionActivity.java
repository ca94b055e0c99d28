/*
 * Screen where a user reports a payment problem by picking a preset issue or typing one, adding at
 * least one contact (WeChat, QQ or phone) and submitting. The submit handler validates the input
 * and packs the answers into JSON. It then fetches a server timestamp through PayRequest and
 * reports with the credentials and device ID passed in the intent. Either outcome opens a result
 * dialog whose button finishes the screen, while the back key is ignored. Answers and credentials
 * live in static fields shared across instances.
 */
package com.raldator.zh.bafenyipaylib.activity;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.raldator.zh.bafenyipaylib.R;
import com.raldator.zh.bafenyipaylib.request.PayRequest;
import com.raldator.zh.bafenyipaylib.request.PayResultListener;
import com.blankj.utilcode.util.ToastUtils;
import com.google.gson.Gson;

import com.gyf.immersionbar.ImmersionBar;

import java.util.HashMap;
import java.util.Map;

import per.goweii.anylayer.AnimHelper;
import per.goweii.anylayer.AnyLayer;
import per.goweii.anylayer.LayerManager;

/**
 * 上报问题的界面
 */
public class PayQuestionActivity extends AppCompatActivity {

    public LinearLayout linear_show_or_hidden;
    public RadioButton radio_btn_question;
    public TextView text_view_submit;

    /**
     * These are static, so they keep their values across instances of this screen. onCreate clears
     * the selection, so a later instance starts with none, as its options show.
     */
    public static String userSelectMessage = ""; //用户选中的问题
    public static String userInputText = ""; //用户输入的问题

    public RadioButton radio_first, radio_third, radio_four,
            radio_five, radio_six; //问题选项

    public EditText edit_input_message;  //用户输入的信息
    /**
     * Overwritten from the edit boxes on every submit, before validation runs.
     */
    public static String wxNum = ""; //微信信息
    public static String qqNum = ""; //qq信息
    public static String phoneNum = ""; //手机号码

    public EditText edit_wx, edit_qq, edit_phone; //用户输微信，qq，手机号码输入框
    /**
     * Set from the launching intent in each onCreate; a missing extra leaves null, which is passed
     * to the report unchanged.
     */
    public static String staticticalAppid; //上报记录时所需数据
    public static String statisticalAppSecret;
    public static String deviceId;

    /**
     * Converts dp to pixels, rounding by adding 0.5 before truncation: 59 dp at density 2.75 gives
     * 162.25 + 0.5 = 162.75, so 162 px.
     */
    public static int dip2px(Activity activity, float dpValue) {
        final float scale = activity.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }


    // 屏蔽返回键
    @Override
    public void onBackPressed() {
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_question);
        // Static, so the extras of the most recently created instance win for every instance.
        staticticalAppid = getIntent().getStringExtra("staticticalAppid");
        statisticalAppSecret = getIntent().getStringExtra("statisticalAppSecret");
        deviceId = getIntent().getStringExtra("deviceId");
        userSelectMessage = "";
        //设置状态栏样式
        ImmersionBar mImmersionBar = ImmersionBar.with(this);
        // Settings collect on the builder and apply only when init() runs, so init must stay last.
        mImmersionBar.fitsSystemWindows(true);
        mImmersionBar.statusBarColor(R.color.white);
        mImmersionBar.statusBarDarkFont(true);
        mImmersionBar.init();

        //linear_show_or_hidden 用户选中问题时显示
        linear_show_or_hidden = findViewById(R.id.linear_show_or_hidden);

        //radio_btn_question  用户选择问题的选中框按钮
        radio_btn_question = findViewById(R.id.radio_btn_question);

        //text_view_submit 提交的按钮
        text_view_submit = findViewById(R.id.text_view_submit);

        radio_first = findViewById(R.id.radio_first);
        radio_third = findViewById(R.id.radio_third);
        radio_four = findViewById(R.id.radio_four);
        radio_five = findViewById(R.id.radio_five);
        radio_six = findViewById(R.id.radio_six);
        //用户输入问题的编辑框
        edit_input_message = findViewById(R.id.edit_input_message);

        //编辑框
        edit_wx = findViewById(R.id.edit_wx);
        edit_qq = findViewById(R.id.edit_qq);
        edit_phone = findViewById(R.id.edit_phone);


        //展开问题内容选项
        radio_btn_question.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int startDestHeight;
                int endDestHeight;
                // Expanded means the height equals exactly 383 dp in pixels. Any other height,
                // including a value mid-animation, counts as collapsed and animates open from 59
                // dp, so a tap during an animation starts a new one from there.
                if (linear_show_or_hidden.getLayoutParams().height == dip2px(PayQuestionActivity.this, 383)) {
                    startDestHeight = dip2px(PayQuestionActivity.this, 383);
                    endDestHeight = dip2px(PayQuestionActivity.this, 59);
                    //将icon设置到按钮的两端
                    radio_btn_question.setCompoundDrawablesRelativeWithIntrinsicBounds(getResources().getDrawable(R.mipmap.ic_pay_question_select),
                            null, getResources().getDrawable(R.mipmap.ic_pay_question_anim), null);
                } else {
                    startDestHeight = dip2px(PayQuestionActivity.this, 59);
                    endDestHeight = dip2px(PayQuestionActivity.this, 383);
                    //将icon设置到按钮的两端
                    radio_btn_question.setCompoundDrawablesRelativeWithIntrinsicBounds(getResources().getDrawable(R.mipmap.ic_pay_question_select),
                            null, getResources().getDrawable(R.mipmap.ic_pay_question_anim_top), null);
                }
                // Three values give keyframes at zero, half and full time, so the height reaches
                // its target after 150 of the 300 ms and holds there.
                ValueAnimator mAnimator = ValueAnimator.ofInt(startDestHeight, endDestHeight, endDestHeight);
                mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animator) {
                        int currentValue = (Integer) animator.getAnimatedValue();
                        // Layout params are reassigned on each frame so the view lays out again at
                        // the new height.
                        ViewGroup.LayoutParams params = linear_show_or_hidden.getLayoutParams();
                        params.height = currentValue;
                        linear_show_or_hidden.setLayoutParams(params);
                    }
                });
                mAnimator.setDuration(300);
                mAnimator.start();
            }
        });
        //根据用户选中的表格实时更新选中状态
        radio_first.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores the option's label text as the selected issue; it is sent later under the
                // key userSelect.
                userSelectMessage = (String) radio_first.getText();
                // Checks the tapped option and unchecks the other four, so only one label is
                // checked at a time.
                toggleState(true, false, false, false, false, false);
            }
        });
        radio_third.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userSelectMessage = (String) radio_third.getText();
                toggleState(false, false, true, false, false, false);
            }
        });
        radio_four.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userSelectMessage = (String) radio_four.getText();
                toggleState(false, false, false, true, false, false);
            }
        });
        radio_five.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userSelectMessage = (String) radio_five.getText();
                toggleState(false, false, false, false, true, false);
            }
        });
        radio_six.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userSelectMessage = (String) radio_six.getText();
                toggleState(false, false, false, false, false, true);
            }
        });
        text_view_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //隐藏键盘
                InputMethodManager manager = ((InputMethodManager) text_view_submit.
                        getContext().getSystemService(Context.INPUT_METHOD_SERVICE));
                // getSystemService may return null, so the keyboard is hidden only when a manager
                // exists.
                if (manager != null)
                    manager.hideSoftInputFromWindow(text_view_submit.getWindowToken(), 0);

                // String.valueOf turns each Editable into its current text, which may be empty.
                wxNum = String.valueOf(edit_wx.getText());
                qqNum = String.valueOf(edit_qq.getText());
                phoneNum = String.valueOf(edit_phone.getText());
                userInputText = String.valueOf(edit_input_message.getText());
                //如果未选中和未输入则不允许提交
                if (userSelectMessage.length() <= 0 && userInputText.length() <= 0) {
                    ToastUtils.showLong("请至少选择/输入您的详细问题");
                    return;
                }
                //如果微信号，qq，手机号三选一
                if (wxNum.length() <= 0 && qqNum.length() <= 0 && phoneNum.length() <= 0) {
                    ToastUtils.showLong("请至少输入一种您的联系方式");
                    return;
                }
                reportError();
            }
        });

    }

    /**
     * 更改radioButton的选中状态
     */
    private void toggleState(boolean stateOne, boolean stateTwo, boolean stateThird, boolean stateFour,
                             boolean stateFive, boolean stateSix) {
        radio_first.setChecked(stateOne);
        radio_third.setChecked(stateThird);
        radio_four.setChecked(stateFour);
        radio_five.setChecked(stateFive);
        radio_six.setChecked(stateSix);
    }

    /**
     * 上报异常
     */
    private void reportError() {
        //构造上报参数
        Map<String, Object> params = new HashMap<>();
        // The five answers go into a map that Gson serializes as the report content; HashMap gives
        // no fixed key order in the JSON.
        params.put("userSelect", userSelectMessage);
        params.put("userInputText", userInputText);
        params.put("wxNum", wxNum);
        params.put("qqNum", qqNum);
        params.put("phoneNum", phoneNum);
        String content = new Gson().toJson(params);

        // The timestamp must be fetched first because reportError takes it as an argument; a
        // failure in either step shows the failure dialog.
        PayRequest.getTimeStamp(new PayResultListener.TimeStampResult() {
            @Override
            public void onError(Throwable e) {
                // Error callbacks post the dialog to the UI thread with runOnUiThread.
                runOnUiThread(() -> showPayError(false));
            }

            @Override
            public void onResult(String timeStamps) {
                // Sends the fixed code "1004", the intent credentials, the fetched timestamp, a
                // title, the JSON content and the device ID.
                PayRequest.reportError(PayQuestionActivity.this, "1004", staticticalAppid, statisticalAppSecret, timeStamps,
                        "用户上报信息", content, deviceId, new PayResultListener.ReportResult() {
                            @Override
                            public void onError(Throwable e) {
                                runOnUiThread(() -> showPayError(false));
                            }

                            @Override
                            public void onSuccess() {
                                // Called directly, so showing the dialog here relies on onSuccess
                                // being delivered on the main thread.
                                showPayError(true);
                            }
                        });


            }
        });


    }


    //上报结果提示
    private void showPayError(boolean isReportSuc) {
        // Shows a modal result dialog that fades in and out and cannot be closed by touching
        // outside or pressing back. bindData picks the success or failure icon and texts from
        // isReportSuc.
        AnyLayer.with(this)
                .contentView(R.layout.dialog_report)
                .backgroundColorInt(getResources().getColor(R.color.color_000000_50))
                .cancelableOnTouchOutside(false)
                .cancelableOnClickKeyBack(false)
                .contentAnim(new LayerManager.IAnim() {
                    @Override
                    public Animator inAnim(View target) {
                        return AnimHelper.createAlphaInAnim(target);
                    }

                    @Override
                    public Animator outAnim(View target) {
                        return AnimHelper.createAlphaOutAnim(target);
                    }
                })
                .bindData(layer -> {
                    ImageView iv_head = layer.getView(R.id.iv_head);
                    TextView tv_title = layer.getView(R.id.tv_title);
                    TextView tv_desc = layer.getView(R.id.tv_desc);
                    if (isReportSuc) {
                        iv_head.setImageDrawable(getResources().getDrawable(R.mipmap.ic_report_success));
                        tv_title.setText("已收到您的反馈");
                        tv_desc.setText("48小时内客服人员将尽快与您联系，请留意消息");
                    } else {
                        iv_head.setImageDrawable(getResources().getDrawable(R.mipmap.ic_dialog_error_report));
                        tv_title.setText("提交失败");
                        tv_desc.setText("请在<设置-提点意见>联系客服人员");
                    }
                })
                .onClickToDismiss(R.id.tv_iknow, (layer, v) -> {
                    // Dismissing also finishes the activity, so both success and failure end the
                    // screen here.
                    finish();
                })
                .show();
    }


}
