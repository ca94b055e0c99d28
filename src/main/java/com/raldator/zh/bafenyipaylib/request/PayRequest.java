/*
 * Builds signed requests to the payment service and returns results through PayResultListener
 * callbacks. Each request method puts its parameters plus appSecret into one map and hashes it
 * with getSign. It then sends the same parameters without appSecret, plus the sign, so the secret
 * enters only the hash. Because the timestamp is part of every signature, callers obtain it with
 * getTimeStamp first. Network calls run on Schedulers.io(), and callbacks reach the UI thread only
 * where runOnUiThread is called.
 */
package com.raldator.zh.bafenyipaylib.request;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.core.app.ComponentActivity;

import com.raldator.zh.bafenyilib.config.BFYConfig;
import com.raldator.zh.bafenyipaylib.request.htto_config.RxService;
import com.raldator.zh.bafenyipaylib.util.PayEnum;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.DeviceUtils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class PayRequest {

    /**
     * Branches on payType. WeChat fetches the pay URL from the server asynchronously, while Alipay
     * builds a URL locally and calls back at once on the caller's thread. Any other value leaves
     * the callback uncalled.
     */
    public static void getPayUrl(PayEnum.PayType payType, ComponentActivity activity, String appId, String appSecret, String timeStamp, String deviceId, String goodsName, String goodsCode, String amount, boolean production, PayResultListener.GetPayUrlResult getPayUrlResult) {
        Map<String, Object> stringObjectMap = new HashMap<>();
        stringObjectMap.put("appId", appId);
        stringObjectMap.put("appSecret", appSecret);
        stringObjectMap.put("timeStamp", timeStamp);
        stringObjectMap.put("deviceId", deviceId);
        stringObjectMap.put("goodsName", goodsName);
        stringObjectMap.put("goodsCode", goodsCode);
        stringObjectMap.put("amount", amount);
        stringObjectMap.put("production", production);
        // production is a Boolean here, and getSign concatenates it as "true" or "false", the same
        // text that production + "" puts in the query.
        String sign = getSign((HashMap<String, Object>) stringObjectMap);
        if (payType == PayEnum.PayType.PayForWechat) {
            Map<String, String> stringObjectMap1 = new HashMap<>();
            stringObjectMap1.put("sign", sign);
            stringObjectMap1.put("appId", appId);
            stringObjectMap1.put("timeStamp", timeStamp);
            stringObjectMap1.put("deviceId", deviceId);
            stringObjectMap1.put("goodsName", goodsName);
            stringObjectMap1.put("goodsCode", goodsCode);
            stringObjectMap1.put("amount", amount);
            stringObjectMap1.put("production", production + "");
            RxService.createApi(APIFunction.class).getWechatPayUrl(stringObjectMap1)
                    .subscribeOn(Schedulers.io())
                    .subscribe(new Observer<HashMap<String, Object>>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(HashMap<String, Object> stringObjectHashMap) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // A missing data field makes requireNonNull throw
                                    // NullPointerException inside this UI-thread runnable.
                                    getPayUrlResult.onResult(payType, Objects.requireNonNull(stringObjectHashMap.get("data")).toString());
                                }
                            });
                        }

                        @Override
                        public void onError(Throwable e) {
                            // Unlike onResult, errors arrive on the io thread, so a caller that
                            // touches views must switch threads itself.
                            getPayUrlResult.onError(payType, e);
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        } else if (payType == PayEnum.PayType.PayForAlipay) {
            // No request is made for Alipay. The query string is appended as is to the base that
            // BFYConfig.host returns, reusing the sign computed above.
            String alipayUrl = BFYConfig.host("https://api.payservice.example/") + "rest/pay/v1/alipay?sign=" + sign;
            alipayUrl += "&appId=" + appId;
            alipayUrl += "&timeStamp=" + timeStamp;
            alipayUrl += "&deviceId=" + deviceId;
            alipayUrl += "&goodsName=" + goodsName;
            alipayUrl += "&goodsCode=" + goodsCode;
            alipayUrl += "&amount=" + amount;
            alipayUrl += "&production=" + production;
            getPayUrlResult.onResult(payType, alipayUrl);
        }
    }

    /**
     * Asks the server whether the order for goodsCode is paid. A device identifier is sent as IMEI
     * and also signed. The activity is used only to read that identifier, and both callbacks run
     * on the io thread.
     */
    public static void getOrderStatus(Activity activity, String appId, String appSecret, String timeStamp, String deviceId, String goodsCode, PayResultListener.GetCheckOrderResult getPayResult) {
        String vCode = "";
        // The identifier depends on the API level. Above 28 it is the "android_id" entry of
        // Settings.System, and below 23 it is an empty string. From 23 to 28 it is
        // TelephonyManager.getDeviceId() if READ_PHONE_STATE is granted, otherwise "android_id"
        // again; for example, an API 26 device without the permission sends android_id.
        if (Build.VERSION.SDK_INT > 28) {
            vCode = Settings.System.getString(activity.getContentResolver(),
                    "android_id");
        } else {
            @SuppressLint("HardwareIds")
            TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
            if (Build.VERSION.SDK_INT < 23) {
                vCode = "";
            } else if (activity.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                vCode = tm.getDeviceId();
            } else {
                vCode = Settings.System.getString(activity.getContentResolver(),
                        "android_id");
            }
        }
        Map<String, Object> stringObjectMap = new HashMap<>();
        stringObjectMap.put("appId", appId);
        stringObjectMap.put("appSecret", appSecret);
        stringObjectMap.put("timeStamp", timeStamp);
        stringObjectMap.put("deviceId", deviceId);
        stringObjectMap.put("goodsCode", goodsCode);
        stringObjectMap.put("IMEI", vCode);
        String sign = getSign((HashMap<String, Object>) stringObjectMap);
        Map<String, String> stringStringMap = new HashMap<>();
        stringStringMap.put("sign", sign);
        stringStringMap.put("appId", appId);
        stringStringMap.put("timeStamp", timeStamp);
        stringStringMap.put("deviceId", deviceId);
        stringStringMap.put("IMEI", vCode);
        stringStringMap.put("goodsCode", goodsCode);
        RxService.createApi(APIFunction.class).getPayResult(stringStringMap)
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<HashMap<String, Object>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(HashMap<String, Object> stringObjectHashMap) {
                        if (getPayResult != null) {
                            // Only a msg of exactly "payed" yields true, and a response without
                            // msg throws NullPointerException here.
                            boolean result = stringObjectHashMap.get("msg").equals("payed");
                            getPayResult.onResult(result);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (getPayResult != null) {
                            getPayResult.onError(e);
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Passes the response's data field on as is, or null when it is absent. Both callbacks run on
     * the io thread.
     */
    public static void getTimeStamp(PayResultListener.TimeStampResult resultListener) {
        RxService.createApi(APIFunction.class).getTimeStampApi()
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<HashMap<String, String>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(HashMap<String, String> stringStringHashMap) {
                        String timeStamp = stringStringHashMap.get("data");
                        resultListener.onResult(timeStamp);
                    }

                    @Override
                    public void onError(Throwable e) {
                        resultListener.onError(e);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * The report's type is always "5", and the device model, SDK version name and app version are
     * filled in here. PayedQuestionActivity, for example, passes level "1004" and its contact JSON
     * as detail.
     */
    public static void reportError(ComponentActivity activity, String level, String appId, String appSecret, String timeStamp, String desc, String detail, String deviceId, PayResultListener.ReportResult reportResult) {
        Map<String, Object> stringObjectMap = new HashMap<>();
        stringObjectMap.put("appId", appId);
        stringObjectMap.put("appSecret", appSecret);
        stringObjectMap.put("timeStamp", timeStamp);
        stringObjectMap.put("level", level);
        stringObjectMap.put("type", "5");
        stringObjectMap.put("model", DeviceUtils.getModel());
        stringObjectMap.put("sysVersion", DeviceUtils.getSDKVersionName());
        stringObjectMap.put("desc", desc);
        stringObjectMap.put("detail", detail);
        stringObjectMap.put("deviceId", deviceId);
        stringObjectMap.put("appVersion", AppUtils.getAppVersionName());
        String sign = getSign((HashMap<String, Object>) stringObjectMap);
        Map<String, String> stringStringMap = new HashMap<>();
        stringStringMap.put("appId", appId);
        stringStringMap.put("sign", sign);
        stringStringMap.put("timeStamp", timeStamp);
        stringStringMap.put("level", level);
        stringStringMap.put("type", "5");
        stringStringMap.put("model", DeviceUtils.getModel());
        stringStringMap.put("sysVersion", DeviceUtils.getSDKVersionName());
        stringStringMap.put("desc", desc);
        stringStringMap.put("detail", detail);
        stringStringMap.put("deviceId", deviceId);
        stringStringMap.put("appVersion", AppUtils.getAppVersionName());
        RxService.createApi(APIFunction.class).reportError(stringStringMap)
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<HashMap<String, Object>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(HashMap<String, Object> stringObjectHashMap) {
                        // Any response counts as success, because its content is not inspected.
                        // Success is posted to the UI thread, while onError below runs on the io
                        // thread.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                reportResult.onSuccess();
                            }
                        });
                    }

                    @Override
                    public void onError(Throwable e) {
                        reportResult.onError(e);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }


    /**
     * Orders keys by their lowercase form but writes each key in its original case as key=value
     * joined by &, then returns the MD5 hex of that string. For example, {timeStamp=1, appId=a,
     * amount=2} gives "amount=2&appId=a&timeStamp=1". A null value is written as "null".
     */
    public static String getSign(HashMap<String, Object> shareKey) {
        ArrayList<String> nameList = new ArrayList<>();
        String sign = "";
        //遍历map key
        for (Map.Entry<String, Object> stringObjectEntry : shareKey.entrySet()) {
            nameList.add(stringObjectEntry.getKey().toLowerCase());
        }
        Collections.sort(nameList);
        for (String s : nameList) {
            for (Map.Entry<String, Object> shareKeyEntry : shareKey.entrySet()) {
                // The inner loop rescans all entries for each sorted name. The contains test skips
                // a name whose lowercase text already occurs anywhere in the built string, which
                // stops a key from being appended twice.
                if (s.equals(shareKeyEntry.getKey().toLowerCase()) && !sign.contains(s)) {
                    sign += shareKeyEntry.getKey() + "=" + shareKeyEntry.getValue() + "&";
                }
            }
        }
        // Drops the trailing &. The map must not be empty, because with no entries substring(0,
        // -1) throws StringIndexOutOfBoundsException.
        sign = sign.substring(0, sign.length() - 1);
        return md5(sign);
    }


    /**
     * Returns the 32-character lowercase hex MD5 of the string's bytes in the platform default
     * charset. Null or empty input returns "", as does a missing MD5 algorithm after its stack
     * trace is printed.
     */
    public static String md5(String s) {
        if (TextUtils.isEmpty(s)) {
            return "";
        }
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] bytes = md5.digest(s.getBytes());
            String result = "";
            for (byte aByte : bytes) {
                // Masking with 0xff maps the signed byte to 0–255, so a negative byte is not
                // widened to eight hex digits. Single digits are padded: byte 10 gives "a" then
                // "0a", and byte -1 gives "ff".
                String temp = Integer.toHexString(aByte & 0xff);
                if (temp.length() == 1) {
                    temp = "0" + temp;
                }
                result += temp;
            }
            return result;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }


}
