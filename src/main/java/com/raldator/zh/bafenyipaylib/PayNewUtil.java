/*
 * Runs a purchase flow for an Android activity through static fields and stacked AnyLayer dialogs.
 * checkOrderForHome stores the credentials and goods codes and prepares the X5 WebView. When
 * SpHelper marks a payment as pending, it also asks the server once about the saved goods code.
 * pay first checks whether totalGoodsCode or goodsCode is already paid, and otherwise offers
 * WeChat or Alipay. The chosen pay URL loads in the hidden WebView, which hands the wallet scheme
 * link to the wallet app. Ten seconds later a status dialog lets the user confirm, give up or
 * report a problem, and checkOrder polls the order before calling back; every server call first
 * fetches a timestamp from PayRequest.getTimeStamp.
 */
package com.raldator.zh.bafenyipaylib;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.raldator.zh.bafenyipaylib.activity.PayQuestionActivity;
import com.raldator.zh.bafenyipaylib.activity.PayedQuestionActivity;
import com.raldator.zh.bafenyipaylib.request.PayRequest;
import com.raldator.zh.bafenyipaylib.request.PayResultListener;
import com.raldator.zh.bafenyipaylib.util.PayEnum;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import g.c.a.a.SpHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import per.goweii.anylayer.AnimHelper;
import per.goweii.anylayer.AnyLayer;
import per.goweii.anylayer.LayerManager;

@SuppressLint({"CommitPrefEdits", "WrongConstant", "SetTextI18n"})
public class PayNewUtil {
    // The activity used by every dialog, intent and runOnUiThread call. pay, restorePay and
    // checkOrderForHome each overwrite it, so the latest caller's activity is the one addressed
    // from then on.
    public static AppCompatActivity activity;
    // Credentials, codes and amount sent with the PayRequest calls. checkOrderForHome sets all of
    // them, setGoodInfo replaces goodsCode and goodsName, and pay replaces amount.
    public static String staticticalAppid;
    public static String statisticalAppSecret;
    public static String totalGoodsCode;
    public static String goodsCode;
    public static String goodsName;
    public static String amount;
    // Read from the Android ID setting in checkOrderForHome, pay and restorePay, and sent with
    // each request as the device identity.
    public static String deviceId;
    public static boolean production;
    // Callback that checkOrder and pay report a paid code to. Only pay assigns it, so checkOrder
    // depends on a pay call having happened earlier.
    public static PayListener.GetNewPayResult getNewPayResult;
    // One handle per dialog kind. Each show method replaces its handle, and the matching close
    // method dismisses only the layer the handle points to now, doing nothing when it is null or
    // not showing.
    public static AnyLayer bottomLayer;
    public static AnyLayer selectPayTypeLayer;
    public static AnyLayer loadLayer;
    public static AnyLayer showPayStatusLayer;
    public static AnyLayer showErrorLayer;

    // Time in ms of the last accepted press in the wallet choice dialog, shared by its three
    // buttons for a 700 ms debounce.
    public static long lastTime;
    // Counts wallet scheme links caught by the WebView for the current pay URL, for Alipay as well
    // as WeChat. It is reset to 0 in each onResult so that only the first link of a page starts
    // the wallet.
    public static int loadWeixinNum;
    // Hidden X5 WebView that loads the pay page. It is created only in checkOrderForHome, so that
    // method must have run before a pay URL result arrives.
    public static WebView loadPayWebView;
    // Ten second timer started after a pay page begins loading; its onFinish clears this field and
    // shows the status dialog.
    public static CountDownTimer countDownTimer;

    // Receives PayRequest.getPayUrl results for both wallets. The same instance serves both
    // buttons, and the pay type passed back chooses the headers and the link rules.
    @SuppressLint("SetJavaScriptEnabled")
    public static PayResultListener.GetPayUrlResult getPayUrlResult = new PayResultListener.GetPayUrlResult() {
        @Override
        public void onError(PayEnum.PayType payType, Throwable throwable) {
            // Handled on the UI thread. The loading layer goes away first, and the network message
            // and the "101" report follow 200 ms later. The report names WeChat for that type,
            // otherwise Alipay, and adds the exception message.
            activity.runOnUiThread(() -> {
                closeLoadLayer();
                new Handler().postDelayed(() -> {
                    ToastUtils.c("当前网络不可用，请检查网络是否可用");
                    String log;
                    String title;
                    if (payType == PayEnum.PayType.PayForWechat) {
                        log = "网络原因导致微信支付链接失败，失败日志：" + throwable.getMessage();
                        title = "微信支付链接获取失败";
                    } else {
                        log = "网络原因导致支付宝支付链接失败，失败日志：" + throwable.getMessage();
                        title = "支付宝支付链接获取失败";
                    }

                    reportError("101", title, log);
                }, 200);
            });
        }

        @Override
        public void onResult(PayEnum.PayType payType, String payUrl) {
            // Reset before loading so a scheme link caught for an earlier payment does not block
            // this one's wallet launch. The settings below let scripts on the pay page run, store
            // DOM data and open windows.
            loadWeixinNum = 0;
            loadPayWebView.getSettings().setUseWideViewPort(true);
            loadPayWebView.getSettings().setDomStorageEnabled(true);
            loadPayWebView.getSettings().setAllowFileAccess(true);
            loadPayWebView.getSettings().setJavaScriptEnabled(true);
            loadPayWebView.getSettings().setAppCacheEnabled(true);
            loadPayWebView.getSettings().setBlockNetworkImage(false);
            loadPayWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            loadPayWebView.setWebChromeClient(new WebChromeClient());
            if (Build.VERSION.SDK_INT >= 21) {
                loadPayWebView.getSettings().setMixedContentMode(0);//允许 http 和 https 混合内容
            }
            // Only onReceivedSslError and shouldOverrideUrlLoading change behaviour. On an SSL
            // error the load is cancelled, so such a page never finishes and only the timer moves
            // the flow on.
            loadPayWebView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView webView, String s) {
                    super.onPageFinished(webView, s);
                }

                @Override
                public void onReceivedError(WebView webView, int i, String s, String s1) {
                    super.onReceivedError(webView, i, s, s1);
                }

                @Override
                public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                    sslErrorHandler.cancel();
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // For WeChat, every navigation that is not the wap pay scheme link is reloaded
                    // in this WebView with the fixed Referer header, so each hop carries that
                    // header.
                    if (payType == PayEnum.PayType.PayForWechat) {
                        if (!url.startsWith("weixin://wap/pay?")) {
                            Map<String, String> extraHeaders = new HashMap<String, String>();
                            extraHeaders.put("Referer", "http://wxpay.wxutil.com");
                            view.loadUrl(url, extraHeaders);
                            return true;
                        }
                        // The scheme link may be hit more than once, but only the first hit, at
                        // count 1, becomes an ACTION_VIEW intent for the wallet app; later hits
                        // are swallowed. Example: two redirects to the link give counts 1 and 2,
                        // so one intent.
                        loadWeixinNum++;
                        if (loadWeixinNum > 1) return true;
                        activity.runOnUiThread(() -> {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(url));
                            activity.startActivity(intent);
                        });
                        return true;
                    } else if (payType == PayEnum.PayType.PayForAlipay) {
                        // Alipay pages stay in the WebView until a URL contains "alipays:". That
                        // URL goes to the wallet under the same once-only count as WeChat.
                        if (!url.contains("alipays:")) {
                            view.loadUrl(url);
                            return true;
                        }

                        loadWeixinNum++;
                        if (loadWeixinNum > 1) return true;
                        activity.runOnUiThread(() -> {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(url));
                            activity.startActivity(intent);
                        });
                        return true;
                    }
                    // Any other pay type swallows every navigation, so the page stays at its first
                    // URL.
                    return true;
                }
            });
            // The first load differs per wallet: WeChat gets a Referer header and Alipay none. Any
            // other type loads nothing but still starts the timer below.
            if (payType == PayEnum.PayType.PayForWechat) {
                Map<String, String> extraHeaders = new HashMap<String, String>();
                extraHeaders.put("Referer", "https://pay.merchant.example");
                loadPayWebView.loadUrl(payUrl, extraHeaders);
            } else if (payType == PayEnum.PayType.PayForAlipay) {
                loadPayWebView.loadUrl(payUrl);
            }

            // 1000 * 10 = 10,000 ms with a 1,000 ms tick that does nothing. Only onFinish matters:
            // the user gets ten seconds in the wallet before the status dialog appears, while the
            // paying layer from the wallet button is still open.
            countDownTimer = new CountDownTimer(1000 * 10, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                        countDownTimer = null;
                    }

                    showPayStatus();
                }
            };
            countDownTimer.start();
        }
    };

    // Shows the wallet choice sheet and sets "selectingPay" true in SpHelper; the listeners pay
    // passes in clear it again. Each listed view dismisses the sheet before running its listener.
    // The back key and outside touches are ignored, so these three views are the only way out.
    public static void showSelectPayType(LayerManager.OnLayerClickListener cancelClick,
                                          LayerManager.OnLayerClickListener wechatPayListener,
                                          LayerManager.OnLayerClickListener alipayPayListener) {
        SpHelper.getInstance().put("selectingPay", true);
        selectPayTypeLayer = AnyLayer.with(activity);
        selectPayTypeLayer.contentView(R.layout.dialog_pay_select_type)
                .cancelableOnTouchOutside(false)
                .cancelableOnClickKeyBack(false)
                .contentAnim(new LayerManager.IAnim() {
                    @Override
                    public Animator inAnim(View target) {
                        return AnimHelper.createBottomInAnim(target);
                    }

                    @Override
                    public Animator outAnim(View target) {
                        return AnimHelper.createBottomOutAnim(target);
                    }
                })
                .bindData(layer -> {
                    // Icons are only greyed out here and the rows stay clickable. pay's listeners
                    // check again and end the flow with a not-installed message when the app is
                    // missing.
                    if (!isWeixinAvilible(activity)) {
                        ImageView imageView = layer.getView(R.id.iv_dialog_wxpay);
                        imageView.setImageResource(R.mipmap.icon_wechat_disable);
                    }

                    if (!isAlipayAvilible(activity)) {
                        ImageView imageView = layer.getView(R.id.iv_dialog_alipay);
                        imageView.setImageResource(R.mipmap.icon_alipay_disable);
                    }
                })
                .onClickToDismiss(R.id.bottom_view, cancelClick)
                .onClickToDismiss(R.id.ll_dialog_wxpay, wechatPayListener)
                .onClickToDismiss(R.id.ll_dialog_alipay, alipayPayListener)
                .show();
    }

    // Layer that stays open from pay or restorePay until the flow ends. It ignores back and
    // outside touches, so every exit path has to call closeBottomLayer.
    public static void showBottomLayer() {
        bottomLayer = AnyLayer.with(activity);
        bottomLayer.contentView(R.layout.dialog_pay_bottom)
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
                .show();
    }

    // Shows a modal layer with the given status text. A new call replaces the handle without
    // closing an older layer, so callers close it first when one may be up, as the pay_close
    // handler does.
    public static void showLoadLayer(String state) {
        loadLayer = AnyLayer.with(activity);
        loadLayer.contentView(R.layout.dialog_pay_load)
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
                    TextView loadStateText = layer.getView(R.id.load_state_text_view);
                    loadStateText.setText(state);
                })
                .show();
    }

    // These close methods may be called in any state: a null handle or a layer that is not showing
    // is skipped.
    public static void closeLoadLayer() {
        if (loadLayer != null && loadLayer.isShow()) {
            loadLayer.dismiss();
        }
    }

    public static void closeSelectPayTypeLayer() {
        if (selectPayTypeLayer != null && selectPayTypeLayer.isShow()) {
            selectPayTypeLayer.dismiss();
        }
    }

    public static void closePayStatus() {
        if (showPayStatusLayer != null && showPayStatusLayer.isShow()) {
            showPayStatusLayer.dismiss();
        }
    }

    public static void closePayError() {
        if (showErrorLayer != null && showErrorLayer.isShow()) {
            showErrorLayer.dismiss();
        }
    }

    public static void closeBottomLayer() {
        if (bottomLayer != null && bottomLayer.isShow()) {
            bottomLayer.dismiss();
        }
    }

    // Shown by checkOrder when the user said they paid but the poll found no payment. "pay_again"
    // closes the bottom layer and reruns pay with the stored amount and callback, which also
    // resets the poll count. "pay_question" reports code 1003 and opens PayedQuestionActivity with
    // the app id, secret and device id as extras.
    public static void showPayError() {
        showErrorLayer = AnyLayer.with(activity);
        showErrorLayer.contentView(R.layout.dialog_error_report)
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
                .onClickToDismiss(R.id.pay_again, (layer, view) -> {
                    closeBottomLayer();
                    pay(activity, amount, getNewPayResult);
                })
                .onClickToDismiss(R.id.pay_question, (layer, view) -> {
                    activity.runOnUiThread(() -> {
                        closeBottomLayer();
                        closeLoadLayer();
                        reportError("1003", "点击支付遇到问题", "未查到支付订单弹窗点击\"支付遇到问题\"");
                        Intent intent = new Intent(activity, PayedQuestionActivity.class);
                        intent.putExtra("staticticalAppid", staticticalAppid);
                        intent.putExtra("statisticalAppSecret", statisticalAppSecret);
                        intent.putExtra("deviceId", deviceId);
                        activity.startActivity(intent);
                    });

                })
                .show();
    }

    // Asks the user how the payment went once the ten second timer ends. Closing it shows a fresh
    // loading layer with empty text and polls as a give-up. Confirming polls without a new loading
    // layer. The question button reports code 1002 and opens PayQuestionActivity; every button
    // dismisses this dialog first.
    public static void showPayStatus() {
        showPayStatusLayer = AnyLayer.with(activity);
        showPayStatusLayer.contentView(R.layout.dialog_pay_done)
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
                .onClickToDismiss(R.id.pay_close, (layer, view) -> {
                    closeLoadLayer();
                    showLoadLayer("");
                    checkOrder("放弃付款");
                })
                .onClickToDismiss(R.id.pay_success, (layer, view) -> {
                    checkOrder("已支付成功");
                })
                .onClickToDismiss(R.id.pay_question, (layer, view) -> {
                    activity.runOnUiThread(() -> {
                        closeBottomLayer();
                        closeLoadLayer();
                        reportError("1002", "点击支付遇到问题", "选择付款状态弹窗点击\"支付遇到问题\"");
                        Intent intent = new Intent(activity, PayQuestionActivity.class);
                        intent.putExtra("staticticalAppid", staticticalAppid);
                        intent.putExtra("statisticalAppSecret", statisticalAppSecret);
                        intent.putExtra("deviceId", deviceId);
                        activity.startActivity(intent);
                    });
                })
                .show();
    }

    // Only when the status dialog is showing, this dismisses it and shows it again after 1 s. The
    // no-argument Handler binds to the calling thread's looper, so call it from a thread with a
    // looper, such as the main thread.
    public static void resetPayStatusDialog() {
        if (showPayStatusLayer != null && showPayStatusLayer.isShow()) {
            showPayStatusLayer.dismiss();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showPayStatus();
                }
            }, 1000);
        }
    }

    // Queries the order status of totalGoodsCode and passes the paid flag to the callback on the
    // UI thread. If either network call fails, the callback never runs. Instead the loading and
    // bottom layers close and the network message follows 200 ms later, which ends the pay or
    // restorePay run that called it.
    public static void chectTotalGoodsStatus(PayListener.GetTotalPayResult getTotalPayResult) {

        PayRequest.getTimeStamp(new PayResultListener.TimeStampResult() {
            @Override
            public void onError(Throwable throwable) {
                activity.runOnUiThread(() -> {
                    closeLoadLayer();
                    closeBottomLayer();
                    new Handler().postDelayed(() -> {
                        ToastUtils.c("当前网络不可用，请检查网络是否可用");
                    }, 200);
                });

            }

            @Override
            public void onResult(String timeStamp) {
                PayRequest.getOrderStatus(activity, staticticalAppid, statisticalAppSecret, timeStamp, deviceId, totalGoodsCode, new PayResultListener.GetCheckOrderResult() {
                    @Override
                    public void onError(Throwable throwable) {
                        activity.runOnUiThread(() -> {
                            closeLoadLayer();
                            closeBottomLayer();
                            new Handler().postDelayed(() -> {
                                ToastUtils.c("当前网络不可用，请检查网络是否可用");
                            }, 200);
                        });
                    }

                    @Override
                    public void onResult(boolean payed) {
                        activity.runOnUiThread(() -> {
                            getTotalPayResult.onSuccess(payed);
                        });

                    }
                });

            }
        });
    }

    // Polls the status of goodsCode with a retry count kept in SpHelper under "checkOrderNum".
    // pay() resets it to 0, and each unpaid or failed attempt adds 1 after a 1 s delay. So a count
    // of 0 and 1 gives two queries at most, as in PayUtil, and the third entry, with count 2, takes
    // the give-up branch. Because the count is stored in SpHelper rather than a field, an interrupted
    // run goes on from the stored value.
    public static void checkOrder(String btnTitle) {
        // Give-up branch: it clears the count and "isPaying", then chooses by button text. "放弃付款"
        // closes the loading and bottom layers, reports code 1001 and shows a cancel message.
        // "已支付成功" swaps the loading layer for the error dialog. Any other text stops with the
        // current layers left as they are.
        if (SpHelper.getInstance().get("checkOrderNum", 0) > 1) {
            SpHelper.getInstance().put("checkOrderNum", 0);
            SpHelper.getInstance().put("isPaying", false);
            if (btnTitle.equals("放弃付款")) {
                closeLoadLayer();
                closeBottomLayer();
                reportError("1001", "放弃付款", "用户点击放弃付款");
                ToastUtils.c("取消支付");
            } else if (btnTitle.equals("已支付成功")) {
                closeLoadLayer();
                showPayError();
            }

            return;
        }

        // A failed timestamp or status call counts like an unpaid result: after 1 s the count goes
        // up and checkOrder runs again with the same button text.
        PayRequest.getTimeStamp(new PayResultListener.TimeStampResult() {
            @Override
            public void onError(Throwable throwable) {
                activity.runOnUiThread(() -> {
                    new Handler().postDelayed(() -> {
                        SpHelper.getInstance().put("checkOrderNum", SpHelper.getInstance().get("checkOrderNum", 0) + 1);
                        new Handler().post(() -> checkOrder(btnTitle));
                    }, 1000);
                });

            }

            @Override
            public void onResult(String timeStamp) {
                PayRequest.getOrderStatus(activity, staticticalAppid, statisticalAppSecret, timeStamp, deviceId, goodsCode, new PayResultListener.GetCheckOrderResult() {
                    @Override
                    public void onError(Throwable throwable) {
                        activity.runOnUiThread(() -> {
                            new Handler().postDelayed(() -> {
                                SpHelper.getInstance().put("checkOrderNum", SpHelper.getInstance().get("checkOrderNum", 0) + 1);
                                new Handler().post(() -> checkOrder(btnTitle));
                            }, 1000);
                        });

                    }

                    @Override
                    public void onResult(boolean payed) {
                        activity.runOnUiThread(() -> {
                            // A paid result ends polling at once, whatever the count. Both layers
                            // close, "isPaying" and the count reset, and the shared callback gets
                            // goodsCode.
                            if (payed) {
                                SpHelper.getInstance().put("isPaying", false);
                                closeLoadLayer();
                                closeBottomLayer();
                                SpHelper.getInstance().put("checkOrderNum", 0);
                                getNewPayResult.onSuccess(goodsCode);
                            } else {
                                new Handler().postDelayed(() -> {
                                    SpHelper.getInstance().put("checkOrderNum", SpHelper.getInstance().get("checkOrderNum", 0) + 1);
                                    new Handler().post(() -> checkOrder(btnTitle));
                                }, 1000);
                            }
                        });

                    }
                });
            }
        });
    }

    // Sends an error report with code, name and remark. Failures of the timestamp or the report
    // are ignored and nothing is shown, so callers fire it and move on.
    public static void reportError(String errorCode, String errorName, String remark) {
        PayRequest.getTimeStamp(new PayResultListener.TimeStampResult() {
            @Override
            public void onError(Throwable throwable) {

            }

            @Override
            public void onResult(String timeStamp) {
                PayRequest.reportError(activity, errorCode, staticticalAppid, statisticalAppSecret, timeStamp, errorName, remark, deviceId, new PayResultListener.ReportResult() {
                    @Override
                    public void onError(Throwable throwable) {

                    }

                    @Override
                    public void onSuccess() {

                    }
                });
            }
        });
    }

    // Sets every static the flow uses, starts the X5 environment and builds the pay WebView from
    // the application context, then returns unless "isPaying" is set. This setup runs on every
    // call, including each retry below.
    public static void checkOrderForHome(Application application, @NonNull AppCompatActivity activity,
                                         String staticticalAppid,
                                         String statisticalAppSecret,
                                         String totalGoodsCode,
                                         String goodsCode,
                                         String goodsName,
                                         String amount,
                                         boolean production,
                                         PayListener.GetNewPayResult getNewPayResult) {
        PayNewUtil.staticticalAppid = staticticalAppid;
        PayNewUtil.statisticalAppSecret = statisticalAppSecret;
        PayNewUtil.totalGoodsCode = totalGoodsCode;
        PayNewUtil.goodsCode = goodsCode;
        PayNewUtil.goodsName = goodsName;
        PayNewUtil.amount = amount;
        PayNewUtil.production = production;
        PayNewUtil.activity = activity;
        QbSdk.initX5Environment(application.getApplicationContext(), null);
        loadPayWebView = new WebView(application.getApplicationContext());
        deviceId = Settings.System.getString(application.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!SpHelper.getInstance().get("isPaying", false)) return;
        // Allows one status query per pending payment. The first call, at count 0, queries; an
        // unpaid or failed result raises the count to 1 and calls again. That call lands here,
        // clears "isPaying" and the count, and stops, so an unpaid order is asked about once
        // before the pending mark is dropped.
        if (SpHelper.getInstance().get("checkOrderForHomeNum", 0) >= 1) {
            SpHelper.getInstance().put("isPaying", false);
            SpHelper.getInstance().put("checkOrderForHomeNum", 0);
            return;
        }
        PayRequest.getTimeStamp(new PayResultListener.TimeStampResult() {
            @Override
            public void onError(Throwable throwable) {
                activity.runOnUiThread(() -> {
                    SpHelper.getInstance().put("checkOrderForHomeNum", SpHelper.getInstance().get("checkOrderForHomeNum", 0) + 1);
                    // The retry passes the statics just stored from the arguments, plus the same
                    // application and callback, so it repeats this call's setup.
                    checkOrderForHome(application, PayNewUtil.activity, PayNewUtil.staticticalAppid, PayNewUtil.statisticalAppSecret, PayNewUtil.totalGoodsCode,
                            PayNewUtil.goodsCode, PayNewUtil.goodsName, amount, PayNewUtil.production, getNewPayResult);
                });
            }

            @Override
            public void onResult(String timeStamp) {
                // The queried code is the "currentGoodsCode" that pay saved, not the goodsCode
                // just passed in. A payment started for another product is still the one checked.
                // Success reports that saved code through the getNewPayResult parameter; this
                // method does not set the static callback field.
                PayRequest.getOrderStatus(PayNewUtil.activity, PayNewUtil.staticticalAppid, PayNewUtil.statisticalAppSecret, timeStamp, deviceId, SpHelper.getInstance().get("currentGoodsCode", ""), new PayResultListener.GetCheckOrderResult() {
                    @Override
                    public void onError(Throwable throwable) {
                        activity.runOnUiThread(() -> {
                            SpHelper.getInstance().put("checkOrderForHomeNum", SpHelper.getInstance().get("checkOrderForHomeNum", 0) + 1);
                            checkOrderForHome(application, PayNewUtil.activity, PayNewUtil.staticticalAppid, PayNewUtil.statisticalAppSecret, PayNewUtil.totalGoodsCode,
                                    PayNewUtil.goodsCode, PayNewUtil.goodsName, amount, PayNewUtil.production, getNewPayResult);
                        });
                    }

                    @Override
                    public void onResult(boolean payed) {
                        PayNewUtil.activity.runOnUiThread(() -> {
                            new Handler().postDelayed(() -> {
                                if (payed) {
                                    SpHelper.getInstance().put("checkOrderForHomeNum", 0);
                                    SpHelper.getInstance().put("isPaying", false);
                                    getNewPayResult.onSuccess(SpHelper.getInstance().get("currentGoodsCode", ""));
                                } else {
                                    SpHelper.getInstance().put("checkOrderForHomeNum", SpHelper.getInstance().get("checkOrderForHomeNum", 0) + 1);
                                    checkOrderForHome(application, PayNewUtil.activity, PayNewUtil.staticticalAppid, PayNewUtil.statisticalAppSecret, PayNewUtil.totalGoodsCode,
                                            PayNewUtil.goodsCode, PayNewUtil.goodsName, amount, PayNewUtil.production, getNewPayResult);
                                }
                            }, 200);
                        });

                    }
                });
            }
        });
    }

    // Starts a purchase; without network it only shows the network message and returns. Otherwise
    // it clears "isPaying", saves goodsCode as "currentGoodsCode" and resets the poll count. It
    // closes every layer left from an earlier run before opening the bottom and loading layers.
    public static void pay(@NonNull AppCompatActivity activity, String amount, PayListener.GetNewPayResult getNewPayResult) {
        if (!NetworkUtils.c()) {
            ToastUtils.c("当前网络不可用，请检查网络是否可用");
            return;
        }
        SpHelper.getInstance().put("isPaying", false);
        SpHelper.getInstance().put("currentGoodsCode", goodsCode);
        SpHelper.getInstance().put("checkOrderNum", 0);
        PayNewUtil.activity = activity;
        PayNewUtil.getNewPayResult = getNewPayResult;
        deviceId = Settings.System.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        PayNewUtil.amount = amount;
        closeBottomLayer();
        closeLoadLayer();
        closePayError();
        closePayStatus();
        closeSelectPayTypeLayer();
        showBottomLayer();
        showLoadLayer("加载中");
        // The bundle code is checked first and wins. If it is paid, the callback gets
        // totalGoodsCode and goodsCode is never queried.
        chectTotalGoodsStatus(payed -> {
            if (payed) {
                closeLoadLayer();
                closeBottomLayer();
                PayNewUtil.getNewPayResult.onSuccess(totalGoodsCode);
            } else {
                PayRequest.getTimeStamp(new PayResultListener.TimeStampResult() {
                    @Override
                    public void onError(Throwable throwable) {
                        PayNewUtil.activity.runOnUiThread(() -> {
                            closeLoadLayer();
                            closeBottomLayer();
                            new Handler().postDelayed(() -> {
                                ToastUtils.d("当前网络不可用，请检查网络是否可用");
                                reportError("101", "时间戳获取失败", "网络原因导致时间戳失败，失败日志：" + throwable.getMessage());
                            }, 200);
                        });
                    }

                    @Override
                    public void onResult(String timeStamp) {
                        // goodsCode is queried next. A paid result calls back with goodsCode, and
                        // an unpaid one replaces the loading layer with the wallet choice. Errors
                        // close both layers and, after 200 ms, report code 101 with the exception
                        // message.
                        PayRequest.getOrderStatus(PayNewUtil.activity, staticticalAppid, statisticalAppSecret, timeStamp, deviceId, goodsCode, new PayResultListener.GetCheckOrderResult() {
                            @Override
                            public void onError(Throwable throwable) {
                                PayNewUtil.activity.runOnUiThread(() -> {
                                    closeLoadLayer();
                                    closeBottomLayer();
                                    new Handler().postDelayed(() -> {
                                        ToastUtils.d("当前网络不可用，请检查网络是否可用");
                                        reportError("101", "订单检查失败", "网络原因导致订单检查失败，失败日志：" + throwable.getMessage());
                                    }, 200);
                                });

                            }

                            @Override
                            public void onResult(boolean payed) {
                                PayNewUtil.activity.runOnUiThread(() -> {
                                    closeLoadLayer();
                                    if (payed) {
                                        closeBottomLayer();
                                        PayNewUtil.getNewPayResult.onSuccess(goodsCode);
                                    } else {
                                        // The timestamp fetched above is captured by the wallet
                                        // listeners and reused in getPayUrl, however long the
                                        // sheet stays open before a press.
                                        showSelectPayType(
                                                (layer, view) -> {
                                                    SpHelper.getInstance().put("selectingPay", false);
                                                    // 1000 * 0.7 is 700 ms as a double, and
                                                    // "selectingPay" is cleared before this check.
                                                    // Example: an accepted press at t = 0 and the next
                                                    // press at t = 500 give 500 < 700, so the second
                                                    // returns early without setting lastTime.
                                                    if (System.currentTimeMillis() - lastTime < 1000 * 0.7) {
                                                        return;
                                                    }
                                                    lastTime = System.currentTimeMillis();
                                                    closeBottomLayer();
                                                },
                                                (layer, view) -> {
                                                    SpHelper.getInstance().put("selectingPay", false);
                                                    if (System.currentTimeMillis() - lastTime < 1000 * 0.7) {
                                                        return;
                                                    }
                                                    lastTime = System.currentTimeMillis();
                                                    // A missing wallet closes the bottom layer and ends
                                                    // the flow with the not-installed string. Otherwise
                                                    // the paying layer opens and getPayUrl is sent;
                                                    // getPayUrlResult then loads the page and starts the
                                                    // ten second timer.
                                                    if (!isWeixinAvilible(PayNewUtil.activity)) {
                                                        closeBottomLayer();
                                                        ToastUtils.a(R.string.wechat_not_install);
                                                        return;
                                                    }
                                                    showLoadLayer("支付中");
                                                    PayRequest.getPayUrl(
                                                            PayEnum.PayType.PayForWechat,
                                                            PayNewUtil.activity,
                                                            staticticalAppid,
                                                            statisticalAppSecret,
                                                            timeStamp,
                                                            deviceId,
                                                            goodsName,
                                                            goodsCode,
                                                            amount,
                                                            production,
                                                            getPayUrlResult);
                                                },
                                                (layer, view) -> {
                                                    SpHelper.getInstance().put("selectingPay", false);
                                                    if (System.currentTimeMillis() - lastTime < 1000 * 0.7) {
                                                        return;
                                                    }
                                                    lastTime = System.currentTimeMillis();
                                                    // Same as the WeChat button, but the Alipay check
                                                    // asks whether any app handles the alipays scheme,
                                                    // not for a package.
                                                    if (!isAlipayAvilible(PayNewUtil.activity)) {
                                                        closeBottomLayer();
                                                        ToastUtils.a(R.string.alipay_not_install);
                                                        return;
                                                    }
                                                    showLoadLayer("支付中");
                                                    PayRequest.getPayUrl(
                                                            PayEnum.PayType.PayForAlipay,
                                                            PayNewUtil.activity,
                                                            staticticalAppid,
                                                            statisticalAppSecret,
                                                            timeStamp,
                                                            deviceId,
                                                            goodsName,
                                                            goodsCode,
                                                            amount,
                                                            production,
                                                            getPayUrlResult);
                                                });
                                    }

                                });
                            }
                        });
                    }
                });
            }
        });
    }

    // Re-checks an earlier purchase with the same two-step check as pay, but without the network
    // pre-check, the SpHelper resets or a wallet choice. The given callback is used directly and
    // not stored. Codes and credentials must already be set by checkOrderForHome or setGoodInfo.
    // Errors close the layers and show the network message without reporting.
    public static void restorePay(@NonNull AppCompatActivity activity, PayListener.GetNewPayResult getNewPayResult) {
        PayNewUtil.activity = activity;
        deviceId = Settings.System.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        showBottomLayer();
        showLoadLayer("加载中");
        chectTotalGoodsStatus(payed -> {
            if (payed) {
                closeLoadLayer();
                closeBottomLayer();
                getNewPayResult.onSuccess(totalGoodsCode);
            } else {
                PayRequest.getTimeStamp(new PayResultListener.TimeStampResult() {
                    @Override
                    public void onError(Throwable throwable) {
                        activity.runOnUiThread(() -> {
                            closeLoadLayer();
                            closeBottomLayer();
                            new Handler().postDelayed(() -> {
                                ToastUtils.c("当前网络不可用，请检查网络是否可用");
                            }, 200);
                        });
                    }

                    @Override
                    public void onResult(String timeStamp) {
                        PayRequest.getOrderStatus(PayNewUtil.activity, staticticalAppid, statisticalAppSecret, timeStamp, deviceId, goodsCode, new PayResultListener.GetCheckOrderResult() {
                            @Override
                            public void onError(Throwable throwable) {
                                activity.runOnUiThread(() -> {
                                    closeLoadLayer();
                                    closeBottomLayer();
                                    new Handler().postDelayed(() -> {
                                        ToastUtils.c("当前网络不可用，请检查网络是否可用");
                                    }, 200);
                                });

                            }

                            @Override
                            public void onResult(boolean payed) {
                                // Both layers close before the 200 ms delay, so the callback with
                                // goodsCode, or the recover_failed string when unpaid, comes after
                                // the layers are gone.
                                PayNewUtil.activity.runOnUiThread(() -> {
                                    closeLoadLayer();
                                    closeBottomLayer();
                                    new Handler().postDelayed(() -> {
                                        if (payed) {
                                            getNewPayResult.onSuccess(goodsCode);

                                        } else {
                                            ToastUtils.a(R.string.recover_failed);

                                        }
                                    }, 200);
                                });

                            }
                        });
                    }
                });
            }
        });
    }

    // True when any installed activity resolves an ACTION_VIEW intent for the alipays scheme; no
    // package name is looked up.
    public static boolean isAlipayAvilible(Context context) {
        Uri uri = Uri.parse("alipays://platformapi/startApp");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        ComponentName componentName = intent.resolveActivity(context.getPackageManager());
        return componentName != null;
    }

    // Linear scan of the installed package list for the WeChat package name; a null list counts as
    // not installed.
    public static boolean isWeixinAvilible(Context context) {
        final String weixinPackageName = "com.tencent.mm";
        PackageManager manager = context.getPackageManager();
        List<PackageInfo> installedPackages = manager.getInstalledPackages(0);
        if (installedPackages == null) {
            return false;
        }
        // 循环查询安装的App列表
        for (int i = 0; i < installedPackages.size(); i++) {
            PackageInfo info = installedPackages.get(i);
            if (info.packageName.equals(weixinPackageName)) {
                return true;
            }
        }
        return false;
    }

    // Changes the product for the next pay. pay copies goodsCode into "currentGoodsCode" when it
    // starts, so a later change here affects checkOrder and getPayUrl but not the pending check in
    // checkOrderForHome.
    public static void setGoodInfo(String goodsCode, String goodsName) {
        PayNewUtil.goodsCode = goodsCode;
        PayNewUtil.goodsName = goodsName;
    }
}
