/*
 * Shows details of the Wi-Fi network the device is connected to and builds a shareable QR code for
 * it. initView fills the labels from the connection and scan results read through the project's
 * WiFiManager wrapper. It then looks up passwords saved with LitePal: a saved password for the
 * current SSID starts QR generation at once, and otherwise the user types one in
 * showPasswordDialog. Both paths pack the name, the password and a configured download link as
 * JSON, Base64 it into a URL, start a spinning icon and pass the URL to generateQrCode, whose
 * background task swaps the placeholder for the image. The forget flow chains two dialogs, deletes
 * saved rows for the SSID and opens the system Wi-Fi picker, while disconnect waits for a
 * permission callback.
 */
package com.vr9.cv62.tvl;

import android.animation.Animator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.raldator.zh.bafenyilib.config.BFYConfig;
import com.google.gson.Gson;
import com.vr9.cv62.tvl.base.BaseActivity;
import com.vr9.cv62.tvl.bean.WiFiCode;
import com.vr9.cv62.tvl.bean.WiFiInfo;
import com.vr9.cv62.tvl.wifi.WiFiManager;

import com.blankj.utilcode.util.ToastUtils;
import app.task.dialog.AppUtils;
import app.task.dialog.TaskDialogs;
import app.task.dialog.PermissionCallback;

import java.util.List;

import org.litepal.LitePal;

import per.goweii.anylayer.AnimHelper;
import per.goweii.anylayer.AnyLayer;
import per.goweii.anylayer.LayerManager;

public class NetworkDetailActivity extends BaseActivity {
    @BindView(R.id.tv_wifi_name)
    public TextView tv_wifi_name;
    @BindView(R.id.tv_wifi_speed)
    public TextView tv_wifi_speed;
    @BindView(R.id.tv_wifi_sign)
    public TextView tv_wifi_sign;
    @BindView(R.id.tv_ip_address)
    public TextView tv_ip_address;
    @BindView(R.id.tv_wifi_secret)
    public TextView tv_wifi_secret;
    @BindView(R.id.tv_mac_address)
    public TextView tv_mac_address;
    @BindView(R.id.tv_forget_wifi)
    public TextView tv_forget_wifi;
    @BindView(R.id.rl_no_code)
    public RelativeLayout rl_no_code;
    @BindView(R.id.ll_qr_code)
    public LinearLayout ll_qr_code;
    @BindView(R.id.iv_qr_code)
    public ImageView iv_qr_code;
    @BindView(R.id.iv_code_refresh)
    public ImageView iv_code_refresh;
    @BindView(R.id.tv_create_code)
    public TextView tv_create_code;
    @BindView(R.id.iv_create_code)
    public ImageView iv_create_code;
    // 防重复点击的时间戳
    public long lastClickTime = 0;
    //密码是否明文
    public boolean passwordVisible = false;

    /**
     * Project wrapper set in initView and reused by the click handlers and dialogs to read the
     * current connection and to disconnect.
     */
    public WiFiManager wifiManager;
    /**
     * Saved WiFiInfo rows loaded once in initView; showGoSettingDialog matches against this
     * snapshot rather than a fresh query.
     */
    public List<WiFiInfo> wifiInfos;

    @Override
    public int getLayout() {
        return R.layout.activity_network_detail;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        wifiManager = WiFiManager.getInstance(getApplicationContext());
        WifiInfo connectedWifiInfo = wifiManager.getConnectionInfo();
        List<ScanResult> scanList = wifiManager.filterScanResults(wifiManager.getScanResults());
        if (scanList != null && scanList.size() != 0) {
            for (int i = 0; i < scanList.size(); i++) {
                // getSSID wraps a UTF-8 SSID in double quotes, so quotes are stripped on both
                // sides before comparing. With several access points of the same name every match
                // runs, and the last one sets the label.
                if (scanList.get(i).SSID.replace("\"", "").equals(connectedWifiInfo.getSSID().replace("\"", ""))) {
                    tv_wifi_secret.setText(wifiManager.getSecurityType(scanList.get(i)));
                    // An open network has no password to encode, so the create button is disabled
                    // and its label is replaced.
                    if ("None".equals(wifiManager.getSecurityType(scanList.get(i)))) {
                        tv_create_code.setText("开放的WiFi");
                        iv_create_code.setEnabled(false);
                    }
                }
            }
        }
        // setFlags replaces the whole flag set with underline only, so anti-aliasing has to be
        // switched back on after it.
        tv_forget_wifi.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tv_forget_wifi.getPaint().setAntiAlias(true);//抗锯齿
        if (connectedWifiInfo != null) {
            tv_wifi_name.setText(connectedWifiInfo.getSSID().replace("\"", ""));
            tv_ip_address.setText(intToIp(connectedWifiInfo.getIpAddress()));
            tv_wifi_speed.setText(connectedWifiInfo.getLinkSpeed() + "Mbps");
            tv_mac_address.setText(connectedWifiInfo.getBSSID());
            // calculateSignalLevel maps RSSI onto levels 0 to 99 here: an RSSI at or below -100
            // gives 0%, and one at or above -55 gives 99%.
            int level = WifiManager.calculateSignalLevel(connectedWifiInfo.getRssi(), 100); // 一共有100个等级
            tv_wifi_sign.setText(level + "%");
        }
        // Saved rows are matched by SSID. A row whose password is the literal "None" is skipped,
        // which leaves the manual create button as the only path, and each further matching row
        // starts another generation.
        wifiInfos = LitePal.findAll(WiFiInfo.class);
        for (int i = 0; i < wifiInfos.size(); i++) {
            if (wifiInfos.get(i).getSSID().equals(connectedWifiInfo.getSSID().replace("\"", ""))) {
                String wifiPwd = wifiInfos.get(i).getPassword();
                if (!"None".equals(wifiPwd)) {
                    WiFiCode wiFiCode = new WiFiCode();
                    wiFiCode.setWifiName(wifiManager.getConnectionInfo().getSSID().replace("\"", ""));
                    wiFiCode.setWifiPassword(wifiPwd);
                    wiFiCode.setDownUrl(BFYConfig.getOtherParamsForKey("marketUrl", "https://m.market.example/detail.html?operateAppId=APP_ID"));
                    String json = new Gson().toJson(wiFiCode);
                    // NO_WRAP keeps the Base64 on one line, since the default flags insert a line
                    // break every 76 characters.
                    String base64 = Base64.encodeToString(json.getBytes(), Base64.NO_WRAP);
                    // The Base64 of the JSON is one line, percent-encoded after param= so that
                    // its + / = read back as they are.
                    String qrContent = "https://h5.share.example/app/wifi/wifiManager.html?param=" + Uri.encode(base64);
                    iv_code_refresh.setVisibility(View.VISIBLE);
                    tv_create_code.setVisibility(View.GONE);
                    // The spinner keeps turning until onPostExecute, and only its failure branch
                    // clears the animation.
                    startRefreshAnimation();
                    generateQrCode(qrContent, "#000000");
                }
            }
        }
    }

    /**
     * getIpAddress holds the first octet in the lowest byte, so bytes are read from low to high:
     * for example, 0x0101A8C0 gives 192.168.1.1. The mask keeps each octet in 0..255 even when
     * shifting a negative int brings in sign bits.
     */
    public final String intToIp(int i) {
        return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF) + "." + ((i >> 24) & 0xFF);
    }

    /**
     * Reached through the listeners the binding class installs for these four ids. Back, forget
     * and create act at once, while tv_discorrect acts only once the permission callback grants.
     */
    @OnClick({R.id.iv_back, R.id.tv_discorrect, R.id.tv_forget_wifi, R.id.iv_create_code})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_discorrect:
                // On denial the network stays connected and a toast points the user to system
                // settings.
                TaskDialogs.requestPermission(NetworkDetailActivity.this, 6, new PermissionCallback() {
                    @Override
                    public void onDenied() {
                        ToastUtils.showShort("请到系统设置断开网络");
                    }

                    @Override
                    public void onGranted() {
                        AppUtils.statisticsEventAppIdAndTag(NetworkDetailActivity.this, "click_disconnect_wifi");
                        wifiManager.disconnect();
                        // RESULT_REFRESH reaches the caller only if it started this screen for a
                        // result. It is set before finish() so that it is delivered.
                        setResult(MainActivity.RESULT_REFRESH);
                        finish();
                    }
                });
                break;
            case R.id.tv_forget_wifi:
                AppUtils.statisticsEventAppIdAndTag(NetworkDetailActivity.this, "click_forget_wifi");
                showForgetWifiDialog();
                break;
            case R.id.iv_create_code:
                AppUtils.statisticsEventAppIdAndTag(NetworkDetailActivity.this, "click_create_qrcode");
                showPasswordDialog();
                break;
        }
    }

    /**
     * First of two confirmation dialogs. An outside tap or tv_cancle closes it but the back key
     * does not, and confirming dismisses it before opening showGoSettingDialog, which does the
     * actual deletion.
     */
    public final void showForgetWifiDialog() {
        AnyLayer.with(this)
                .contentView(R.layout.dialog_remove_network)
                .cancelableOnTouchOutside(true)
                .cancelableOnClickKeyBack(false)
                .backgroundColorInt(getResources().getColor(R.color.dialog_bg))
                .gravity(Gravity.CENTER)
                // 入场、出场动画时长
                .defaultContentAnimDuration(1000)
                // 自定义 弹窗入场 & 出场动画
                .contentAnim(new LayerManager.IAnim() {
                    @Override
                    public Animator inAnim(View content) {

                        return AnimHelper.createAlphaInAnim(content);
                    }

                    @Override
                    public Animator outAnim(View content) {

                        return AnimHelper.createAlphaOutAnim(content);
                    }
                })
                .onClickToDismiss(R.id.tv_cancle)
                .onClick(R.id.tv_sure, new LayerManager.OnLayerClickListener() {
                    @Override
                    public void onClick(AnyLayer layer, View v) {
                        layer.dismiss();
                        showGoSettingDialog();
                    }
                })
                .show();
    }

    /**
     * The generator runs on an AsyncTask worker thread, and its result comes back to onPostExecute
     * on the main thread, where views may be changed. colorCode goes through Color.parseColor,
     * which accepts forms such as #RRGGBB.
     */
    public final void generateQrCode(final String content, final String colorCode) {
        AsyncTask<Void, Void, Bitmap> task = new AsyncTask<Void, Void, Bitmap>() {
            @Override
            public Bitmap doInBackground(Void... voids) {
                // 生成二维码，生成需要三个参数，1个qr码内容，2个qr的显示宽高，3个qr的颜色，最后返回一个Bitmap类型数据
                return f.a.a.b.b.a(content, f.a.a.a.a.a(NetworkDetailActivity.this, 160), Color.parseColor(colorCode));
            }

            @Override
            public void onPostExecute(Bitmap bitmap) {
                // A null bitmap means generation failed: the spinner stops and the placeholder's
                // prompt comes back.
                if (bitmap != null) {
                    // On success the placeholder area is swapped for the QR container.
                    ll_qr_code.setVisibility(View.VISIBLE);
                    rl_no_code.setVisibility(View.GONE);
                    iv_qr_code.setImageBitmap(bitmap);
                } else {
                    iv_code_refresh.clearAnimation();
                    iv_code_refresh.setVisibility(View.GONE);
                    tv_create_code.setVisibility(View.VISIBLE);
                    Toast.makeText(NetworkDetailActivity.this, "生成二维码失败", Toast.LENGTH_SHORT).show();
                }
            }
        };
        task.execute();
    }


    /**
     * Second confirmation dialog. Confirming removes the saved rows for the current SSID, opens
     * the system Wi-Fi picker through ACTION_PICK_WIFI_NETWORK and closes this screen, while
     * cancelling leaves the saved password in place.
     */
    public final void showGoSettingDialog() {
        AnyLayer.with(this)
                .contentView(R.layout.dialog_go_setting)
                .cancelableOnTouchOutside(true)
                .cancelableOnClickKeyBack(false)
                .backgroundColorInt(getResources().getColor(R.color.dialog_bg))
                .gravity(Gravity.CENTER)
                // 入场、出场动画时长
                .defaultContentAnimDuration(1000)
                // 自定义 弹窗入场 & 出场动画
                .contentAnim(new LayerManager.IAnim() {
                    @Override
                    public Animator inAnim(View content) {

                        return AnimHelper.createAlphaInAnim(content);
                    }

                    @Override
                    public Animator outAnim(View content) {

                        return AnimHelper.createAlphaOutAnim(content);
                    }
                })
                .onClickToDismiss(R.id.tv_cancle)
                .onClick(R.id.tv_sure, new LayerManager.OnLayerClickListener() {
                    @Override
                    public void onClick(AnyLayer layer, View v) {
                        layer.dismiss();
                        if (wifiInfos.size() != 0) {
                            for (int i = 0; i < wifiInfos.size(); i++) {
                                if (wifiInfos.get(i).getSSID().equals(wifiManager.getConnectionInfo().getSSID().replace("\"", ""))) {
                                    // deleteAll with a where clause removes every row with that
                                    // SSID in one call; the comparison above strips quotes from
                                    // getSSID to match the stored form.
                                    LitePal.deleteAll(WiFiInfo.class, "SSID = ?", wifiInfos.get(i).getSSID());
                                }
                            }
                        }
                        Intent intent = new Intent();
                        intent.setAction(WifiManager.ACTION_PICK_WIFI_NETWORK);
                        startActivity(intent);
                        finish();
                    }
                })
                .show();
    }

    /**
     * passwordVisible is a shared field, so it is reset here and every new dialog starts masked.
     */
    public final void showPasswordDialog() {
        passwordVisible = false;
        AnyLayer.with(this)
                .contentView(R.layout.dialog_input_pwd)
                .cancelableOnTouchOutside(true)
                .cancelableOnClickKeyBack(false)
                .backgroundColorInt(getResources().getColor(R.color.dialog_bg))
                .gravity(Gravity.CENTER)
                // 入场、出场动画时长
                .defaultContentAnimDuration(1000)
                // 自定义 弹窗入场 & 出场动画
                .contentAnim(new LayerManager.IAnim() {
                    @Override
                    public Animator inAnim(View content) {

                        return AnimHelper.createAlphaInAnim(content);
                    }

                    @Override
                    public Animator outAnim(View content) {

                        return AnimHelper.createAlphaOutAnim(content);
                    }
                })
                .onClickToDismiss(R.id.tv_cancle)
                .bindData(new LayerManager.IDataBinder() {
                    @Override
                    public void bind(AnyLayer layer) {
                        // Both views are looked up from this dialog's own layout each time it is
                        // bound.
                        EditText pwd = layer.getView(R.id.et_pwd);
                        ImageView pwdSwitch = layer.getView(R.id.iv_pwd_switch);
                        pwdSwitch.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Toggles between showing and masking the typed text, with the
                                // icon following passwordVisible.
                                if (!passwordVisible) {
                                    passwordVisible = true;
                                    pwdSwitch.setImageResource(R.mipmap.icon_pwd_switch);
                                    pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                                } else {
                                    passwordVisible = false;
                                    pwdSwitch.setImageResource(R.mipmap.icon_pwd_close);
                                    pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                                }
                            }
                        });
                        // Applies only when AppUtils reports the workaround and the API level is
                        // 27 (O_MR1) or later. The field becomes plain text input and the mask is
                        // set again right after, so the text starts hidden, matching
                        // passwordVisible being false.
                        if (AppUtils.isInputTypeWorkaroundNeeded() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                            pwd.setInputType(InputType.TYPE_CLASS_TEXT);
                            pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                        }
                        TextView textView = layer.getView(R.id.tv_sure);
                        textView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                long currentTimeMillis = System.currentTimeMillis();

                                // 如果当前点击事件与上一次点击事件的时间间隔内，则忽略点击事件
                                if (currentTimeMillis - lastClickTime < 2000) {
                                    return;
                                }
                                // 更新上一次点击事件的时间戳
                                lastClickTime = currentTimeMillis;
                                // Fewer than eight characters keeps the dialog open and shows a
                                // toast.
                                if (pwd.getText().toString().length() < 8) {
                                    ToastUtils.showShort("请至少输入八位密码");
                                    return;
                                }
                                // From here the path matches the saved-password branch of
                                // initView, using the password just typed and the SSID at the time
                                // of the tap.
                                layer.dismiss();
                                String wifiPwd = pwd.getText().toString();
                                WiFiCode wiFiCode = new WiFiCode();
                                wiFiCode.setWifiName(wifiManager.getConnectionInfo().getSSID().replace("\"", ""));
                                wiFiCode.setWifiPassword(wifiPwd);
                                wiFiCode.setDownUrl(BFYConfig.getOtherParamsForKey("marketUrl", "https://m.market.example/detail.html?operateAppId=APP_ID"));
                                String json = new Gson().toJson(wiFiCode);
                                String base64 = Base64.encodeToString(json.getBytes(), Base64.NO_WRAP);
                                String qrContent = "https://h5.share.example/app/wifi/wifiManager.html?param=" + Uri.encode(base64);
                                iv_code_refresh.setVisibility(View.VISIBLE);
                                tv_create_code.setVisibility(View.GONE);
                                startRefreshAnimation();
                                generateQrCode(qrContent, "#000000");
                            }
                        });
                    }
                })
                .show();
    }

    /**
     * Loads R.anim.refresh_rotate and sets a linear interpolator so the rotation keeps an even
     * speed. Only clearAnimation in the failure branch of generateQrCode stops it.
     */
    public final void startRefreshAnimation() {
        Animation rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.refresh_rotate);
        // 设置linearinterpolator，速度改变插值
        rotateAnimation.setInterpolator(new LinearInterpolator());
        iv_code_refresh.startAnimation(rotateAnimation);
    }
}
