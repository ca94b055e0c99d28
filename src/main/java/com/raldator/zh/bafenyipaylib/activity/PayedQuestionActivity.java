/*
 * Collects a WeChat, QQ or phone contact from the user after a payment whose order could not be
 * found, and sends it to the report endpoint through PayRequest. onCreate copies the signing
 * credentials and device id from the launching intent into static fields, then wires the submit
 * button. A click validates the inputs and calls reportError, which fetches a server timestamp
 * first and then posts the signed report. Both outcomes end in a modal dialog whose confirm button
 * calls finish; back presses are ignored, so that button is the only way this screen closes
 * itself.
 */
package com.raldator.zh.bafenyipaylib.activity;

import android.animation.Animator;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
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

public class PayedQuestionActivity extends AppCompatActivity {

    /**
     * These are static, so the last submitted contact values are shared by every instance and
     * outlive it; reportError reads them, not the EditTexts.
     */
    public static String wxNum = "";
    public static String qqNum = "";
    public static String phoneNum = "";
    public EditText edit_wx, edit_qq, edit_phone;
    /**
     * Filled from the intent extras in onCreate and passed unchanged to PayRequest.reportError,
     * where they become part of the signature.
     */
    public static String staticticalAppid, statisticalAppSecret, deviceId;

    /**
     * Back presses do nothing, so the screen closes only through the finish call in the dialog
     * built by showPayError.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payed_question);
        staticticalAppid = getIntent().getStringExtra("staticticalAppid");
        statisticalAppSecret = getIntent().getStringExtra("statisticalAppSecret");
        deviceId = getIntent().getStringExtra("deviceId");
        ImmersionBar immersionBar = ImmersionBar.with(this);
        immersionBar.fitsSystemWindows(true);
        immersionBar.statusBarColor(R.color.white);
        immersionBar.statusBarDarkFont(true);
        immersionBar.init();
        TextView textViewSubmit = findViewById(R.id.text_view_submit);
        edit_wx = findViewById(R.id.edit_wx);
        edit_qq = findViewById(R.id.edit_qq);
        edit_phone = findViewById(R.id.edit_phone);
        textViewSubmit.setOnClickListener(view -> {
            //关闭键盘
            InputMethodManager manager = (InputMethodManager) textViewSubmit.getContext().getSystemService(INPUT_METHOD_SERVICE);
            // Hides the soft keyboard before validating; the null check covers a missing input
            // service.
            if (manager != null) {
                manager.hideSoftInputFromWindow(textViewSubmit.getWindowToken(), 0);
            }
            wxNum = String.valueOf(edit_wx.getText());
            qqNum = String.valueOf(edit_qq.getText());
            phoneNum = String.valueOf(edit_phone.getText());
            // At least one of the three fields must be non-empty. For example, a phone number
            // alone passes, while three blank fields show a toast and send nothing.
            if (wxNum.length() <= 0 && qqNum.length() <= 0 && phoneNum.length() <= 0) {
                ToastUtils.showLong("请至少输入一种您的联系方式");
                return;
            }
            reportError();
        });
    }

    /**
     * Packs the three contacts and a fixed description into a Gson JSON string used as the report
     * detail. It then chains two requests: the timestamp comes first because the report's
     * signature includes it, and the report is sent inside that callback.
     */
    private void reportError() {
        Map<String, Object> stringObjectMap = new HashMap<>();
        stringObjectMap.put("wxNum", wxNum);
        stringObjectMap.put("qqNum", qqNum);
        stringObjectMap.put("phoneNum", phoneNum);
        stringObjectMap.put("userInputText", "点击支付成功但未查到订单后用户上报联系方式");
        String detailJson = new Gson().toJson(stringObjectMap);
        PayRequest.getTimeStamp(new PayResultListener.TimeStampResult() {
            @Override
            public void onError(Throwable e) {
                // PayRequest delivers errors on its io thread, so the failure dialog is posted to
                // the UI thread here and in the report's onError.
                runOnUiThread(() -> showPayError(false));
            }

            @Override
            public void onResult(String timeStamp) {
                PayRequest.reportError(PayedQuestionActivity.this, "1004", staticticalAppid, statisticalAppSecret, timeStamp, "用户上报信息", detailJson, deviceId, new PayResultListener.ReportResult() {
                    @Override
                    public void onError(Throwable e) {
                        runOnUiThread(() -> showPayError(false));
                    }

                    @Override
                    public void onSuccess() {
                        // No thread switch is needed here, because PayRequest.reportError already
                        // calls onSuccess through runOnUiThread.
                        showPayError(true);
                    }
                });
            }
        });
    }

    /**
     * Neither an outside touch nor the back key closes this dialog. isSuccess only picks the icon,
     * title and description, and a tv_iknow click both dismisses the dialog and finishes the
     * activity.
     */
    private void showPayError(boolean isSuccess) {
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
                .bindData(anyLayer -> {
                    ImageView ivHead = anyLayer.getView(R.id.iv_head);
                    TextView tvTitle = anyLayer.getView(R.id.tv_title);
                    TextView tvDesc = anyLayer.getView(R.id.tv_desc);
                    String desc = "";
                    if (isSuccess) {
                        ivHead.setImageDrawable(getResources().getDrawable(R.mipmap.ic_report_success));
                        tvTitle.setText("已收到您的反馈");
                        desc = "客服人员将尽快与您联系，请留意消息";
                    } else {
                        ivHead.setImageDrawable(getResources().getDrawable(R.mipmap.ic_dialog_error_report));
                        tvTitle.setText("提交失败");
                        desc = "请在<设置-提点意见>联系客服人员";
                    }
                    tvDesc.setText(desc);
                })
                .onClickToDismiss(R.id.tv_iknow, (anyLayer, view) -> {
                    finish();
                })
                .show();
    }

}
