/*
 * Shows the first-launch consent prompt as an AnyLayer over the activity and reports the user's
 * choice through DialogCallback. Neither an outside touch nor the back key cancels it, so the
 * layer goes away only through confirm or cancel. Each of those two dismisses the layer and calls
 * the matching callback method.
 */
package com.vr9.cv62.tvl.util;

import android.app.Activity;
import android.view.Gravity;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.raldator.zh.bafenyilib.BFYMethod;
import com.raldator.zh.bafenyilib.util.Enum.UrlType;
import com.vr9.cv62.tvl.R;

import per.goweii.anylayer.AnyLayer;

/**
 * The user agreement and privacy policy prompt of the first launch. Only its two buttons close
 * it; the two links open the documents and leave it up.
 */
public class AgreementDialog {

    /**
     * The two links use onClick rather than onClickToDismiss: the document opens in front, and the
     * prompt is still waiting when the user comes back.
     */
    public static void show(Activity activity, DialogCallback callback) {
        AnyLayer.with(activity)
                .contentView(R.layout.dialog_agreement)
                .cancelableOnTouchOutside(false)
                .cancelableOnClickKeyBack(false)
                .backgroundColorInt(ContextCompat.getColor(activity, R.color.dialog_bg))
                .gravity(Gravity.CENTER)
                .bindData(layer -> {
                    // The layout's text says "this app"; the prompt names it.
                    TextView content = layer.getView(R.id.tv_content);
                    // The text is built in code so that the prompt can carry the app_name string.
                    content.setText("感谢使用" + activity.getString(R.string.app_name)
                            + "。请阅读《用户协议》和《隐私政策》，了解我们收集哪些信息、如何使用，以及您享有的权利。"
                            + "点击“同意”即表示您已阅读并接受上述内容。");
                })
                .onClick(R.id.tv_user_agreement, (layer, v) -> BFYMethod.openUrl(activity, UrlType.UrlTypeUserAgreement))
                .onClick(R.id.tv_privacy, (layer, v) -> BFYMethod.openUrl(activity, UrlType.UrlTypePrivacy))
                .onClickToDismiss(R.id.tv_cancel, (layer, v) -> callback.onCancel())
                .onClickToDismiss(R.id.tv_confirm, (layer, v) -> callback.onConfirm())
                .show();
    }
}
