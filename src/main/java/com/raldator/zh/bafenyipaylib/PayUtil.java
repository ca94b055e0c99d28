/*
 * Runs an in-app purchase flow held entirely in static state. pay first asks the server whether
 * the current goods are already paid; if not, it shows a pay-type sheet, fetches a WeChat or
 * Alipay payment URL, loads it in a hidden X5 WebView, and hands the app-scheme redirect to the
 * system to open the payment app. Ten seconds after loading starts, a status dialog asks how
 * payment went, and checkOrder polls the order status a few times before reporting success,
 * cancelling, or showing an error dialog. checkOrderForHome has to run first, since it stores the
 * app id, secret, goods and production flag and creates the WebView that the URL callback uses.
 * Every server call first fetches a timestamp, and retry counters and flags are kept in SPUtils
 * preferences.
 */
package com.raldator.zh.bafenyipaylib;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.app.Application;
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

import com.blankj.utilcode.util.SPUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import per.goweii.anylayer.AnimHelper;
import per.goweii.anylayer.AnyLayer;
import per.goweii.anylayer.LayerManager;

/**
 * All members are static, so there is one payment flow at a time; calling pay again overwrites the
 * activity, listener and amount of any earlier flow.
 */
public class PayUtil {

    /**
     * Time of the last accepted tap on the pay-type sheet, shared by all three of its buttons for
     * the 700 ms debounce in pay.
     */
    public static long lastTime = 0;
    public static AnyLayer bottomLayer;
    public static AnyLayer loadLayer;
    /**
     * Every dialog attaches to this activity and every callback posts to its UI thread; each entry
     * point replaces it, so late callbacks from an older flow act on the newest activity.
     */
    public static AppCompatActivity activity;
    public static AnyLayer selectPayTypeLayer;
    /**
     * Created by checkOrderForHome and reused for each payment URL, so it is null until that
     * method has run at least once.
     */
    public static WebView loadPayWebView;
    /**
     * Counts app-scheme redirects seen since the last payment URL was loaded; it is reset to 0 per
     * URL so that only the first redirect launches the payment app.
     */
    public static int loadWeixinNum;
    public static AnyLayer showErrorLayer;
    /**
     * Configuration and device identity read by every request; checkOrderForHome, pay and
     * setGoodInfo assign them.
     */
    public static String staticticalAppid, statisticalAppSecret, goodsCode, goodsName, deviceId, amount;
    public static AnyLayer showPayStatusLayer;
    /**
     * Success listener saved by pay and read later by checkOrder and by the retry button of the
     * error dialog.
     */
    public static PayListener.GetPayResult getPayResult;
    public static boolean production;
    /**
     * Timer that opens the status dialog 10 s after a payment page starts loading.
     */
    public static CountDownTimer countDownTimer;

    /**
     * Stores the configuration, prepares the WebView, then checks at most once whether a payment
     * flagged as pending in preferences was completed. Example: isPaying is true and
     * checkOrderForHomeNum is 0, so the order is queried; if it fails, the counter becomes 1 and
     * the method re-enters, hits the counter guard, clears both keys and returns. On success both
     * keys are cleared and the listener is called.
     */
    @SuppressLint("CommitPrefEdits")
    public static void checkOrderForHome(Application application, @NonNull AppCompatActivity activity, String staticticalAppid, String statisticalAppSecret, String goodsCode, String goodsName, String amount, boolean production, PayListener.GetPayResult getPayResult) {
        //staticticalAppid appid
        //goodsCode 商品编号
        PayUtil.staticticalAppid = staticticalAppid;
        PayUtil.statisticalAppSecret = statisticalAppSecret;
        PayUtil.goodsCode = goodsCode;
        PayUtil.goodsName = goodsName;
        PayUtil.amount = amount;
        PayUtil.production = production;
        PayUtil.activity = activity;
        // Initialises the X5 engine before the WebView is built, and both use the application
        // context, so the WebView is not tied to any one activity.
        QbSdk.initX5Environment(application.getApplicationContext(), null);
        loadPayWebView = new WebView(application.getApplicationContext());
        deviceId = Settings.System.getString(application.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Setup above always runs, but the order query only happens when the pending flag is set.
        if (!SPUtils.getInstance().getBoolean("isPaying", false)) return;
        // A counter of 1 or more means the previous query failed; clearing both keys here ends the
        // recursion started by the failure paths below.
        if (SPUtils.getInstance().getInt("checkOrderForHomeNum", 0) >= 1) {
            SPUtils.getInstance().put("isPaying", false);
            SPUtils.getInstance().put("checkOrderForHomeNum", 0);
            return;
        }
        PayRequest.getTimeStamp(new PayResultListener.TimeStampResult() {
            @Override
            public void onError(Throwable e) {
                activity.runOnUiThread(() -> {
                    // Each failure path bumps the counter and re-enters this method, which then
                    // stops at the guard above.
                    SPUtils.getInstance().put("checkOrderForHomeNum", SPUtils.getInstance().getInt("checkOrderForHomeNum", 0) + 1);
                    checkOrderForHome(application, PayUtil.activity, PayUtil.staticticalAppid, PayUtil.statisticalAppSecret, PayUtil.goodsCode, PayUtil.goodsName, amount, PayUtil.production, getPayResult);
                });
            }

            @Override
            public void onResult(String timeStamp) {
                // Queries the goods code saved under currentGoodsCode in preferences, not the
                // goodsCode argument stored above.
                PayRequest.getOrderStatus(PayUtil.activity, PayUtil.staticticalAppid, PayUtil.statisticalAppSecret, timeStamp, deviceId, SPUtils.getInstance().getString("currentGoodsCode", ""), new PayResultListener.GetCheckOrderResult() {
                    @Override
                    public void onError(Throwable e) {
                        activity.runOnUiThread(() -> {
                                    SPUtils.getInstance().put("checkOrderForHomeNum", SPUtils.getInstance().getInt("checkOrderForHomeNum", 0) + 1);
                                    checkOrderForHome(application, PayUtil.activity, PayUtil.staticticalAppid, PayUtil.statisticalAppSecret, PayUtil.goodsCode, PayUtil.goodsName, amount, PayUtil.production, getPayResult);
                                }
                        );


                    }

                    @Override
                    public void onResult(boolean result) {
                        PayUtil.activity.runOnUiThread(() -> {
                            // Success clears the pending flag and counter so the next launch does
                            // not check this order again.
                            new Handler().postDelayed(() -> {
                                if (result) {
                                    SPUtils.getInstance().put("checkOrderForHomeNum", 0);
                                    SPUtils.getInstance().put("isPaying", false);
                                    getPayResult.onSuccess();
                                } else {
                                    SPUtils.getInstance().put("checkOrderForHomeNum", SPUtils.getInstance().getInt("checkOrderForHomeNum", 0) + 1);
                                    checkOrderForHome(application, PayUtil.activity, PayUtil.staticticalAppid, PayUtil.statisticalAppSecret, PayUtil.goodsCode, PayUtil.goodsName, amount, PayUtil.production, getPayResult);
                                }
                            }, 200);
                        });
                    }
                });
            }
        });
    }

    /**
     * Re-queries the order for the stored goodsCode behind a loading overlay and calls the given
     * listener if it is paid, otherwise shows a restore-failed toast. It relies on the app id,
     * secret and goods already stored, and it uses neither the retry counters nor the pending
     * flag.
     */
    public static void restorePay(@NonNull AppCompatActivity activity, PayListener.GetPayResult getPayResult) {
        PayUtil.activity = activity;
        deviceId = Settings.System.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        showBottomLayer();
        showLoadLayer("加载中");
        PayRequest.getTimeStamp(new PayResultListener.TimeStampResult() {
            @Override
            public void onError(Throwable e) {
                activity.runOnUiThread(() -> {
                    closeLoadLayer();
                    closeBottomLayer();
                    // The 200 ms delay puts the toast after the overlay dismissals in the message
                    // queue.
                    new Handler().postDelayed(() -> ToastUtils.showShort("当前网络不可用，请检查网络是否可用"), 200);
                });
            }

            @Override
            public void onResult(String timeStamp) {
                PayRequest.getOrderStatus(PayUtil.activity, staticticalAppid, statisticalAppSecret, timeStamp, deviceId, goodsCode, new PayResultListener.GetCheckOrderResult() {
                    @Override
                    public void onError(Throwable e) {
                        activity.runOnUiThread(() -> {
                            closeLoadLayer();
                            closeBottomLayer();
                            new Handler().postDelayed(() -> ToastUtils.showShort("当前网络不可用，请检查网络是否可用"), 200);
                        });
                    }

                    @Override
                    public void onResult(boolean result) {
                        PayUtil.activity.runOnUiThread(() -> {
                            closeLoadLayer();
                            closeBottomLayer();
                            new Handler().postDelayed(() -> {
                                if (result) {
                                    getPayResult.onSuccess();
                                } else {
                                    ToastUtils.showShort(R.string.recover_failed);
                                }
                            }, 200);
                        });
                    }
                });
            }
        });
    }

    /**
     * Starts a purchase of the stored goods at the given amount; the listener is called once the
     * server reports the order paid, either at once or after the user returns from the payment
     * app.
     */
    @SuppressLint("CommitPrefEdits")
    public static void pay(@NonNull AppCompatActivity activity, String amount, PayListener.GetPayResult getPayResult) {
        // Without a connection, nothing is changed and no dialog opens; only the toast is shown.
        if (!NetworkUtils.isConnected()) {
            ToastUtils.showShort("当前网络不可用，请检查网络是否可用");
            return;
        }
        // Clears the pending flag and sets the checkOrder counter to 0, so polling for this
        // attempt starts fresh.
        SPUtils.getInstance().put("isPaying", false);
        SPUtils.getInstance().put("checkOrderNum", 0);
        PayUtil.activity = activity;
        PayUtil.getPayResult = getPayResult;
        deviceId = Settings.System.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        PayUtil.amount = amount;
        // Dismisses any layer left from an earlier attempt, for example when retrying from the
        // error dialog, so that only this attempt's layers stay on screen.
        closeBottomLayer();
        closeLoadLayer();
        closePayError();
        closePayStatus();
        closeSelectPayTypeLayer();
        showBottomLayer();
        showLoadLayer("加载中");
        PayRequest.getTimeStamp(new PayResultListener.TimeStampResult() {
            @Override
            public void onError(Throwable e) {
                PayUtil.activity.runOnUiThread(() -> {
                    closeLoadLayer();
                    closeBottomLayer();
                    new Handler().postDelayed(() -> {
                        ToastUtils.showLong("当前网络不可用，请检查网络是否可用");
                        // Code 101 is the code used for every network failure in this flow; only
                        // the message and log text differ.
                        reportError("101", "时间戳获取失败", "网络原因导致时间戳失败，失败日志：" + e.getMessage());
                    }, 200);
                });

            }

            @Override
            public void onResult(String timeStamp) {
                PayRequest.getOrderStatus(PayUtil.activity, staticticalAppid, statisticalAppSecret, timeStamp, deviceId, goodsCode, new PayResultListener.GetCheckOrderResult() {
                    @Override
                    public void onError(Throwable e) {
                        PayUtil.activity.runOnUiThread(() -> {
                            closeLoadLayer();
                            closeBottomLayer();
                            new Handler().postDelayed(() -> {
                                ToastUtils.showLong("当前网络不可用，请检查网络是否可用");
                                reportError("101", "订单检查失败", "网络原因导致订单检查失败，失败日志：" + e.getMessage());
                            }, 200);
                        });
                    }

                    @Override
                    public void onResult(boolean result) {
                        PayUtil.activity.runOnUiThread(() -> {
                            closeLoadLayer();
                            // An order that is already paid skips the pay-type sheet and reports
                            // success directly.
                            if (result) {
                                closeBottomLayer();
                                PayUtil.getPayResult.onSuccess();
                            } else {
                                // The three listeners match, in order, the bottom area, the WeChat
                                // row and the Alipay row of showSelectPayType.
                                showSelectPayType((layer, view) -> {
                                    SPUtils.getInstance().put("selectingPay", false);
                                    // selectingPay is cleared before the debounce check. Example:
                                    // a tap at 1000 ms with lastTime 0 passes and sets lastTime to
                                    // 1000; a second tap at 1500 ms is only 500 ms later, so it
                                    // returns.
                                    if (System.currentTimeMillis() - lastTime < 700) return;
                                    lastTime = System.currentTimeMillis();
                                    closeBottomLayer();
                                }, (layer, view) -> {
                                    SPUtils.getInstance().put("selectingPay", false);
                                    if (System.currentTimeMillis() - lastTime < 700) return;
                                    lastTime = System.currentTimeMillis();
                                    // If the app is missing, the whole flow closes with a toast
                                    // and the sheet does not reopen.
                                    if (!isWeixinAvilible(PayUtil.activity)) {//是否安装微信
                                        closeBottomLayer();//关闭底部提示
                                        ToastUtils.showShort(R.string.wechat_not_install);
                                        return;
                                    }
                                    showLoadLayer("支付中");
                                    // Reuses the timestamp from the status query for the URL
                                    // request; the reply goes to getPayUrlResult, which the
                                    // loading layer stays up for.
                                    PayRequest.getPayUrl(PayEnum.PayType.PayForWechat, PayUtil.activity, staticticalAppid, statisticalAppSecret, timeStamp, deviceId, goodsName, goodsCode, amount, production, getPayUrlResult);
                                }, (layer, view) -> {
                                    SPUtils.getInstance().put("selectingPay", false);
                                    if (System.currentTimeMillis() - lastTime < 700) return;
                                    lastTime = System.currentTimeMillis();
                                    if (!isAlipayAvilible(PayUtil.activity)) {//是否安装支付宝
                                        closeBottomLayer();//关闭底部提示
                                        ToastUtils.showShort(R.string.alipay_not_install);
                                        return;
                                    }
                                    showLoadLayer("支付中");
                                    PayRequest.getPayUrl(PayEnum.PayType.PayForAlipay, PayUtil.activity, staticticalAppid, statisticalAppSecret, timeStamp, deviceId, goodsName, goodsCode, amount, production, getPayUrlResult);
                                });

                            }
                        });

                    }
                });
            }
        });
    }

    /**
     * Shared callback for both payment URL requests; the returned pay type selects the error
     * wording, the Referer header and the redirect rule.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public static PayResultListener.GetPayUrlResult getPayUrlResult = new PayResultListener.GetPayUrlResult() {
        @Override
        public void onError(PayEnum.PayType payType, Throwable e) {
            activity.runOnUiThread(() -> {
                closeLoadLayer();
                new Handler().postDelayed(() -> {
                    ToastUtils.showShort("当前网络不可用，请检查网络是否可用");
                    String errorMsg;
                    String logMsg;
                    // Only WeChat is tested explicitly, so any other pay type gets the Alipay
                    // wording.
                    if (payType == PayEnum.PayType.PayForWechat) {
                        errorMsg = "微信支付链接获取失败";
                        logMsg = "网络原因导致微信支付链接失败，失败日志：" + e.getMessage();
                    } else {
                        errorMsg = "支付宝支付链接获取失败";
                        logMsg = "网络原因导致支付宝支付链接失败，失败日志：" + e.getMessage();
                    }
                    reportError("101", errorMsg, logMsg);
                }, 200);

            });
        }

        @Override
        public void onResult(PayEnum.PayType payType, String url) {
            // Each new payment URL resets the redirect count, so the payment app can be launched
            // once for this URL.
            loadWeixinNum = 0;
            loadPayWebView.getSettings().setUseWideViewPort(true);
            loadPayWebView.getSettings().setDomStorageEnabled(true);
            // JavaScript, DOM storage and automatic window opening let the payment page run its
            // scripts and redirects, while file access stays off.
            loadPayWebView.getSettings().setAllowFileAccess(false);
            loadPayWebView.getSettings().setJavaScriptEnabled(true);
            loadPayWebView.getSettings().setAppCacheEnabled(true);
            loadPayWebView.getSettings().setBlockNetworkImage(false);
            loadPayWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            loadPayWebView.setWebChromeClient(new WebChromeClient());
            if (Build.VERSION.SDK_INT >= 21) {
                // 0: always allow mixed content
                loadPayWebView.getSettings().setMixedContentMode(0);
            }
            // A new client is set for each URL so that its redirect rule matches the pay type of
            // that request.
            loadPayWebView.setWebViewClient(new WebViewClient() {
                @Override
                public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                    // Any certificate error cancels the load rather than continuing.
                    sslErrorHandler.cancel();
                }

                @Override
                public void onPageFinished(WebView webView, String url) {
                    super.onPageFinished(webView, url);
                }

                @Override
                public void onReceivedError(WebView webView, int i, String s, String s1) {
                    super.onReceivedError(webView, i, s, s1);
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String overrideUrl) {
                    if (payType == PayEnum.PayType.PayForWechat) {//微信
                        if (!overrideUrl.startsWith("weixin://wap/pay?")) {
                            if (!isWebUrl(overrideUrl)) return true;
                            Map<String, String> extraHeaders = new HashMap<>();
                            extraHeaders.put("Referer", "http://wxpay.wxutil.com");
                            view.loadUrl(overrideUrl, extraHeaders);
                        } else {
                            loadWeixinNum += 1;
                            // Example: if the page redirects to the pay link twice, the first
                            // raises the count to 1 and starts the app; the second raises it to 2
                            // and is ignored.
                            if (loadWeixinNum > 1) return true;
                            activity.runOnUiThread(() -> {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(overrideUrl));
                                activity.startActivity(intent);
                            });
                        }
                        return true;
                    } else if (payType == PayEnum.PayType.PayForAlipay) {//支付宝
                        // Alipay links are detected by their alipays scheme, ignoring case, rather
                        // than by a prefix.
                        if (!"alipays".equalsIgnoreCase(Uri.parse(overrideUrl).getScheme())) {
                            if (!isWebUrl(overrideUrl)) return true;
                            view.loadUrl(overrideUrl);
                        } else {
                            // Uses the same redirect counter as WeChat, so Alipay also launches
                            // only once per URL.
                            loadWeixinNum += 1;
                            if (loadWeixinNum > 1) return true;
                            activity.runOnUiThread(() -> {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(overrideUrl));
                                activity.startActivity(intent);
                            });
                        }
                        return true;
                    }
                    // Every path returns true, so the WebView never navigates by itself; all loads
                    // go through the explicit loadUrl calls.
                    return true;
                }
            });
            // Only the WeChat URL is loaded with a Referer header; the Alipay URL is loaded
            // plainly.
            if (payType == PayEnum.PayType.PayForWechat) {//微信
                Map<String, String> extraHeaders = new HashMap<>();
                extraHeaders.put("Referer", "https://pay.example");
                loadPayWebView.loadUrl(url, extraHeaders);
            } else if (payType == PayEnum.PayType.PayForAlipay) {//支付宝
                loadPayWebView.loadUrl(url);
            }
            // onTick does nothing, and after 10 s onFinish opens the status dialog whether or not
            // the payment app was reached.
            countDownTimer = new CountDownTimer(10000, 1000) {
                @Override
                public void onTick(long l) {
                }

                @Override
                public void onFinish() {
                    // Drops the finished timer's reference before the dialog opens.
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

    /**
     * True only for http or https, ignoring case; a string without a scheme parses to a null
     * scheme and yields false.
     */
    private static boolean isWebUrl(String url) {
        String scheme = Uri.parse(url).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    /**
     * Dialog shown when polling never found a paid order. Retry restarts pay, and the question
     * button reports code 1003 and opens PayedQuestionActivity with the app id, secret and device
     * id.
     */
    public static void showPayError() {
        showErrorLayer = AnyLayer.with(activity)
                .contentView(R.layout.dialog_error_report)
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
                    // pay closes the other layers and resets the counters itself, so the retry
                    // only passes on the stored amount and listener.
                    pay(activity, amount, getPayResult);
                })
                .onClickToDismiss(R.id.pay_question, (layer, view) -> {
                    activity.runOnUiThread(() -> {
                        closeBottomLayer();
                        //关闭加载层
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

    //显示支付状态
    public static void showPayStatus() {
        // Neither touching outside nor Back closes this dialog. The close button polls with the
        // give-up label behind an empty loading layer, the success button polls with the paid
        // label, and the question button reports code 1002 and opens PayQuestionActivity.
        showPayStatusLayer = AnyLayer.with(activity)
                .contentView(R.layout.dialog_pay_done)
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
                    // An empty message shows the loading layout with no text while polling runs.
                    showLoadLayer("");
                    checkOrder("放弃付款");
                })
                .onClickToDismiss(R.id.pay_success, (layer, view) -> {
                    checkOrder("已支付成功");
                })
                .onClickToDismiss(R.id.pay_question, (layer, view) -> {
                    activity.runOnUiThread(() -> {
                        closeBottomLayer();
                        //关闭加载层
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

    /**
     * Polls the order status, and the label only matters once polling gives up. Example: starting
     * from the 0 set by pay, counts 0 and 1 each query the server; after two failures the count is
     * 2, so the third call stops. Each failed query waits 1 s before the next.
     */
    @SuppressLint("CommitPrefEdits")
    public static void checkOrder(String errorMsg) {
        // When polling gives up: the give-up label closes everything, reports 1001 and shows a
        // cancel toast; the paid label shows the error dialog; any other label only resets the
        // keys.
        if (SPUtils.getInstance().getInt("checkOrderNum", 0) > 1) {
            SPUtils.getInstance().put("checkOrderNum", 0);
            SPUtils.getInstance().put("isPaying", false);
            if (errorMsg.equals("放弃付款")) {
                closeLoadLayer();
                closeBottomLayer();
                reportError("1001", "放弃付款", "用户点击放弃付款");
                ToastUtils.showShort("取消支付");
                return;
            }
            if (errorMsg.equals("已支付成功")) {
                closeLoadLayer();
                showPayError();
            }
            return;
        }

        PayRequest.getTimeStamp(new PayResultListener.TimeStampResult() {
            @Override
            public void onError(Throwable e) {
                activity.runOnUiThread(() -> {
                    new Handler().postDelayed(() -> {
                        // After the delay the retry is posted as a new message, so each attempt
                        // starts on a fresh call stack instead of nesting inside the callback.
                        SPUtils.getInstance().put("checkOrderNum", SPUtils.getInstance().getInt("checkOrderNum", 0) + 1);
                        new Handler().post(() -> checkOrder(errorMsg));
                    }, 1000);
                });
            }

            @Override
            public void onResult(String timeStamp) {
                PayRequest.getOrderStatus(activity, staticticalAppid, statisticalAppSecret, timeStamp, deviceId, goodsCode, new PayResultListener.GetCheckOrderResult() {
                    @Override
                    public void onError(Throwable e) {

                        activity.runOnUiThread(() -> {
                            new Handler().postDelayed(() -> {
                                SPUtils.getInstance().put("checkOrderNum", SPUtils.getInstance().getInt("checkOrderNum", 0) + 1);
                                new Handler().post(() -> checkOrder(errorMsg));
                            }, 1000);
                        });
                    }

                    @Override
                    public void onResult(boolean result) {

                        activity.runOnUiThread(() -> {
                            if (!result) {
                                new Handler().postDelayed(() -> {
                                    SPUtils.getInstance().put("checkOrderNum", SPUtils.getInstance().getInt("checkOrderNum", 0) + 1);
                                    new Handler().post(() -> checkOrder(errorMsg));
                                }, 1000);
                            } else {
                                // A paid order clears the pending flag and the counter before
                                // calling the stored listener.
                                SPUtils.getInstance().put("isPaying", false);
                                closeLoadLayer();
                                closeBottomLayer();
                                SPUtils.getInstance().put("checkOrderNum", 0);
                                getPayResult.onSuccess();
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Shows the bottom sheet and sets selectingPay, which the listeners in pay clear. Each row
     * dismisses the sheet before its listener runs.
     */
    public static void showSelectPayType(LayerManager.OnLayerClickListener onLayerClickListener, LayerManager.OnLayerClickListener onLayerClickListener1, LayerManager.OnLayerClickListener onLayerClickListener2) {
        SPUtils.getInstance().put("selectingPay", true);
        selectPayTypeLayer = AnyLayer.with(activity)
                .contentView(R.layout.dialog_pay_select_type)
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
                .bindData(anyLayer -> {
                    // A missing app only gets a greyed icon here; its row stays tappable, and
                    // pay's listener checks again.
                    if (!isWeixinAvilible(activity)) {//检测是否含有微信
                        ImageView ivWechat = anyLayer.getView(R.id.iv_dialog_wxpay);
                        ivWechat.setImageResource(R.mipmap.icon_wechat_disable);
                    }
                    if (!isAlipayAvilible(activity)) {//检测是否含有支付宝
                        ImageView ivAlipay = anyLayer.getView(R.id.iv_dialog_alipay);
                        ivAlipay.setImageResource(R.mipmap.icon_alipay_disable);
                    }
                })
                .onClickToDismiss(R.id.bottom_view, onLayerClickListener)
                .onClickToDismiss(R.id.ll_dialog_wxpay, onLayerClickListener1)
                .onClickToDismiss(R.id.ll_dialog_alipay, onLayerClickListener2)
                .show();
    }

    /**
     * Backdrop layer that neither touching outside nor Back can close; it stays until
     * closeBottomLayer is called.
     */
    public static void showBottomLayer() {
        bottomLayer = AnyLayer.with(activity)
                .contentView(R.layout.dialog_pay_bottom)//传入View
                .cancelableOnTouchOutside(false)//是否点击外部可以关闭
                .cancelableOnClickKeyBack(false)//是否点击键盘返回键关闭
                .contentAnim(new LayerManager.IAnim() {//显示时的动画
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


    /**
     * Loading layer whose text view shows msg; like the backdrop, it cannot be dismissed by the
     * user.
     */
    public static void showLoadLayer(String msg) {
        loadLayer = AnyLayer.with(activity)
                .contentView(R.layout.dialog_pay_load)//传入View
                .cancelableOnTouchOutside(false)//是否点击外部可以关闭
                .cancelableOnClickKeyBack(false)//是否点击键盘返回键关闭
                .contentAnim(new LayerManager.IAnim() {//显示时的动画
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
                    TextView tv = anyLayer.getView(R.id.load_state_text_view);
                    tv.setText(msg);

                })
                .show();
    }

    /**
     * This and the other close helpers do nothing if their layer was never built or is already
     * hidden, so they can be called at any step.
     */
    public static void closeSelectPayTypeLayer() {
        if (selectPayTypeLayer != null) {
            if (selectPayTypeLayer.isShow()) {
                selectPayTypeLayer.dismiss();
            }
        }
    }


    public static void closeLoadLayer() {
        if (loadLayer != null) {
            if (loadLayer.isShow()) {
                loadLayer.dismiss();
            }
        }
    }

    public static void closeBottomLayer() {
        if (bottomLayer != null) {
            if (bottomLayer.isShow()) {
                bottomLayer.dismiss();
            }
        }
    }

    /**
     * Scans every installed package for the WeChat package name; a null or empty list returns
     * false.
     */
    public static boolean isWeixinAvilible(Context context) {
        final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equals("com.tencent.mm")) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Checks whether any activity can handle an alipays link, instead of looking for a package
     * name.
     */
    public static boolean isAlipayAvilible(Context context) {
        Uri uri = Uri.parse("alipays://platformapi/startApp");
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        return it.resolveActivity(context.getPackageManager()) != null;
    }

    public static void closePayError() {
        if (showErrorLayer != null) {
            if (showErrorLayer.isShow()) {
                showErrorLayer.dismiss();
            }
        }
    }

    public static void closePayStatus() {
        if (showPayStatusLayer != null) {
            if (showPayStatusLayer.isShow()) {
                showPayStatusLayer.dismiss();
            }
        }
    }

    /**
     * Only a visible status dialog is dismissed and rebuilt 1 s later; a hidden one stays hidden.
     */
    public static void resetPayStatusDialog() {
        if (showPayStatusLayer != null) {
            if (showPayStatusLayer.isShow()) {
                showPayStatusLayer.dismiss();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showPayStatus();
                    }
                }, 1000);
            }
        }
    }

    /**
     * Sends the code, message and log with the stored app id, secret and device id after fetching
     * a timestamp, and ignores both failure and success, so reporting never changes the payment
     * flow.
     */
    public static void reportError(String errorCode, String errorMsg, String logMsg) {
        PayRequest.getTimeStamp(new PayResultListener.TimeStampResult() {
            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onResult(String timeStamp) {
                PayRequest.reportError(activity, errorCode, staticticalAppid, statisticalAppSecret, timeStamp, errorMsg, logMsg, deviceId, new PayResultListener.ReportResult() {
                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onSuccess() {
                    }
                });
            }
        });
    }

    //填写商品信息
    public static void setGoodInfo(String goodsCode, String goodsName) {
        // Sets the goods used by later status queries and payment URL requests, just as
        // checkOrderForHome does.
        PayUtil.goodsCode = goodsCode;
        PayUtil.goodsName = goodsName;
    }
}
