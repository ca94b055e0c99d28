/*
 * Builds the app's AnyLayer dialogs as static methods: an update prompt, an invite prompt,
 * one-time permission explainers and a chain of reward-video task dialogs. The chain runs from
 * showRemoveAdDialog to task two. From there it reaches task three either after an ad or through
 * the first-last dialog, and it ends with the caller's RewardCallback, straight from task three or
 * through the last dialog. Every ad goes through showRewardVideoAd. One static countDownTimer is
 * shared by the ad timeout and each 5-second auto-claim countdown, so a cancel acts on whichever
 * timer was stored last. requestPermission links a type's permissions, its explainer and the
 * activity's result listener by request code.
 */
package app.task.dialog;

import android.animation.Animator;
import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.raldator.zh.bafenyilib.BFYMethod;
import com.raldator.zh.bafenyilib.config.BFYConfig;
import com.bfy.adlibrary.BFYAdMethod;
import com.bfy.adlibrary.impl.RewardVideoAdCallBack;
import com.blankj.utilcode.util.ToastUtils;
import com.vr9.cv62.tvl.R;
import com.vr9.cv62.tvl.base.BaseActivity;
import com.vr9.cv62.tvl.util.DialogCallback;

import com.raldator.zh.bafenyilib.util.PreferenceUtil;
import app.task.callback.RewardCallback;
import app.task.widget.DialogUtil;
import app.task.widget.LoadingDialog;

import per.goweii.anylayer.AnimHelper;
import per.goweii.anylayer.AnyLayer;
import per.goweii.anylayer.LayerManager;

/**
 * @Description 任务 弹窗
 */
public class TaskDialogs {
    /**
     * Only the timeout in showRewardVideoAd reads and flips this value. A fired timeout with 0
     * shows a retry toast and sets 1. A fired timeout with 1 sets 0 and calls back. So timeouts
     * that actually fire alternate between toast and callback.
     */
    public static int adState = 0;// 为 1 时加载超时后直接回调，否则提示重试
    /**
     * Single slot shared by the 4-second ad timeout and each task dialog's 5-second auto-claim
     * countdown. Each new timer replaces the reference, and the dialogs' buttons cancel whatever
     * is stored at the moment they are tapped.
     */
    public static CountDownTimer countDownTimer;
    /**
     * Cleared before each ad request and set when the ad reports it is showing. onCloseRewardVideo
     * grants the reward only while this is true.
     */
    public static boolean rewardVideoShown;
    // 权限弹窗显示状态
    public static boolean permissionDialogShowing = false;

    public static int setAdState(int adState) {
        return TaskDialogs.adState = adState;
    }

    public static int getAdState() {
        return adState;
    }

    public static CountDownTimer setCountDownTimer(CountDownTimer countDownTimer) {
        return TaskDialogs.countDownTimer = countDownTimer;
    }

    public static CountDownTimer getCountDownTimer() {
        return countDownTimer;
    }

    public static boolean isRewardVideoShown() {
        return rewardVideoShown;
    }

    public static boolean setRewardVideoShown(boolean rewardVideoShown) {
        return TaskDialogs.rewardVideoShown = rewardVideoShown;
    }

    /**
     * A forced update cannot be closed by an outside tap, the back key or the close icon. Its
     * update button calls BFYMethod.updateApk without dismissing, so the dialog stays up. The
     * optional update closes on an outside tap or the close icon, and its update button dismisses
     * the layer as it starts the update. Both branches use the same layout, mask and fade
     * animation.
     */
    public static void showUpdateDialog(Activity activity, boolean isForce) {
        AnyLayer anyDialog;
        anyDialog = AnyLayer.with(activity)
                .contentView(R.layout.dialog_update);
        if (isForce) {
            anyDialog.cancelableOnTouchOutside(false)
                    .cancelableOnClickKeyBack(false)
                    .backgroundColorInt(activity.getResources().getColor(R.color.dialog_bg))//自定义遮罩背景色值
                    .gravity(Gravity.CENTER)//内容区域重力方向
                    .defaultContentAnimDuration(1000)//默认动画时长
                    .contentAnim(new LayerManager.IAnim() {
                        @Override
                        public Animator inAnim(View contentView) {
                            return AnimHelper.createAlphaInAnim(contentView);
                        }

                        @Override
                        public Animator outAnim(View contentView) {
                            return AnimHelper.createAlphaOutAnim(contentView);
                        }
                    })
                    .bindData(layer -> {
                        ImageView close = layer.getView(R.id.iv_data_error_close);
                        // Inside this branch isForce is always true, so the close icon is always
                        // hidden.
                        close.setVisibility(isForce ? View.GONE : View.VISIBLE);
                    })
                    .onClick(R.id.btn_update, new LayerManager.OnLayerClickListener() {
                        @Override
                        public void onClick(AnyLayer layer, View v) {
                            // onClick rather than onClickToDismiss keeps the forced dialog on
                            // screen after the update starts.
                            BFYMethod.updateApk(activity);
                        }
                    }).onClick(R.id.iv_data_error_close, (layer, v) -> layer.dismiss()).show();

        } else {
            // An outside tap dismisses the optional dialog; the back key still does not.
            anyDialog.cancelableOnTouchOutside(true)
                    .cancelableOnClickKeyBack(false)
                    .backgroundColorInt(activity.getResources().getColor(R.color.dialog_bg))//自定义遮罩背景色值
                    .gravity(Gravity.CENTER)//内容区域重力方向
                    .defaultContentAnimDuration(1000)//默认动画时长
                    .contentAnim(new LayerManager.IAnim() {
                        @Override
                        public Animator inAnim(View contentView) {
                            return AnimHelper.createAlphaInAnim(contentView);
                        }

                        @Override
                        public Animator outAnim(View contentView) {
                            return AnimHelper.createAlphaOutAnim(contentView);
                        }
                    })
                    .bindData(layer -> {
                        ImageView close = layer.getView(R.id.iv_data_error_close);
                        // Inside this branch isForce is always false, so the close icon stays
                        // visible.
                        close.setVisibility(isForce ? View.GONE : View.VISIBLE);
                    })
                    .onClickToDismiss(R.id.btn_update, (layer, v) -> BFYMethod.updateApk(activity))
                    .onClick(R.id.iv_data_error_close, (layer, v) -> layer.dismiss()).show();
        }
    }

    /**
     * 去广告任务弹窗，仅在显示广告且非审核状态时弹出
     * TaskAd 参数不为 "true" 时隐藏关闭按钮
     *
     * @param listener 回调
     */
    public static void showRemoveAdDialog(Activity activity, RewardCallback listener) {
        // When ads are off or the review state is on, nothing is shown and listener is never
        // called.
        if (BFYMethod.isShowAdState() && !BFYMethod.isReviewState()) {
            // Any TaskAd value other than the exact string "true" turns the flag off. The flag is
            // passed on as isNext through the whole chain. Off means 5-second auto-claim
            // countdowns; on means the user must tap, and some ad rows ignore taps.
            boolean taskAdEnabled = BFYConfig.getOtherParamsForKey("TaskAd", "true").equals("true");
            AnyLayer.with(activity)
                    .contentView(R.layout.dialog_remove_ad)
                    .cancelableOnTouchOutside(false)
                    .cancelableOnClickKeyBack(false)
                    .backgroundColorInt(activity.getResources().getColor(R.color.color_000000_80))//自定义遮罩背景色值
                    .gravity(Gravity.CENTER)//内容区域重力方向
                    .contentAnim(new LayerManager.IAnim() {
                        @Override
                        public Animator inAnim(View contentView) {
                            return AnimHelper.createAlphaInAnim(contentView);
                        }

                        @Override
                        public Animator outAnim(View contentView) {
                            return AnimHelper.createAlphaOutAnim(contentView);
                        }
                    })
                    .bindData(new LayerManager.IDataBinder() {
                        @Override
                        public void bind(AnyLayer layer) {
                            ImageView close = layer.getView(R.id.iv_close);
                            TextView openTv = layer.getView(R.id.tv_button);
                            // With TaskAd off, the close icon is hidden and the button loses its
                            // drawables. tv_no_use still dismisses the dialog.
                            if (!taskAdEnabled) {
                                close.setVisibility(View.GONE);
                                openTv.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
                            }
                        }
                    })
                    .onClick(R.id.rtl_remove_ad, (layer, v) -> showRewardVideoAd(activity, () -> {
                        showTaskTwoDialog(activity, taskAdEnabled, listener);
                        layer.dismiss();
                    }))
                    .onClick(R.id.tv_no_use, (layer, v) -> layer.dismiss())
                    .onClick(R.id.iv_close, (layer, v) -> layer.dismiss()).show();
        }
    }

    /**
     * 展示激励视频，视频播放后关闭时回调
     */
    public static void showRewardVideoAd(Activity activity, RewardCallback callBack) {
        // Each call creates a new loading dialog and shows it at once. It is hidden either when
        // the ad starts showing or when the 4-second timeout ends.
        LoadingDialog rewardLoading = DialogUtil.createLoadingDialog(activity, "加载中..");
        if (rewardLoading != null && !rewardLoading.isShowing()) {
            rewardLoading.show();
        }
        // A 4000 ms timeout that ticks once a second and only logs the whole seconds left. It is
        // stored in the shared countDownTimer so the ad-start callback below can cancel it.
        countDownTimer = new CountDownTimer(4000, 1000) {
            @Override
            public void onTick(long l) {
                Log.e("1910", "l: " + l / 1000);
            }

            @Override
            public void onFinish() {
                // Both the timeout and the ad-start path may dismiss this dialog; the isShowing
                // check turns the later call into a no-op.
                if (rewardLoading != null && rewardLoading.isShowing()) {
                    rewardLoading.dismiss();
                }
                // Worked case: the first call times out with adState 0, so the loading dialog
                // closes, a retry toast shows and adState becomes 1. If the next call also times
                // out, adState returns to 0 and callBack runs with no ad watched.
                if (getAdState() == 1) {
                    setAdState(0);
                    callBack.onRewardSuccessShow();
                } else {
                    Toast.makeText(activity, activity.getString(R.string.try_again), Toast.LENGTH_SHORT).show();
                    setAdState(1);
                }
            }
        };
        // Started before the ad request so the timeout covers the whole load.
        countDownTimer.start();
        // Reset before requesting, so a show reported for an earlier ad cannot let this ad's close
        // grant the reward.
        rewardVideoShown = false;
        // The ad server and the adJson parameter come from BFYConfig. Apart from the timeout,
        // onCloseRewardVideo is the only place this method calls callBack.
        BFYAdMethod.showTaskRewardVideoAd(activity, true, BFYConfig.getAdServer(), BFYConfig.getOtherParamsForKey("adJson", ""), new RewardVideoAdCallBack() {
            @Override
            public void onShowRewardVideo(boolean isCache) {
                setRewardVideoShown(true);
                // The runnable cancels the timeout, which stops it from toasting or granting the
                // reward while the ad plays. It also dismisses the loading dialog, and both run on
                // the UI thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // 执行UI交互
                        getCountDownTimer().cancel();
                        if (rewardLoading != null && rewardLoading.isShowing()) {
                            rewardLoading.dismiss();
                        }
                    }
                });
            }

            @Override
            public void onErrorRewardVideo(boolean isReady, String msg, int code, boolean isTimeOver) {

            }

            @Override
            public void onCloseRewardVideo(boolean isShow) {
                // Rewards only an ad that reported showing; a close without a prior show grants
                // nothing.
                if (isRewardVideoShown()) {
                    callBack.onRewardSuccessShow();
                }
            }

            @Override
            public void onGetReward(boolean rewardState, int rewardAmount, String rewardName, int errorCode, String info) {

            }
        });
    }

    /**
     * 任务二弹窗，关闭后弹出任务一弹窗，看完广告后弹出任务三弹窗
     *
     * @param isNext 为 false 时 5 秒后自动领取
     */
    public static void showTaskTwoDialog(Activity activity, boolean isNext, RewardCallback listener) {
        // With isNext true, no countdown runs and only btn_get_pro starts the ad. With false,
        // TaskTwoBinder starts a 5-second countdown that plays the ad on its own, and both ad rows
        // respond. A finished ad opens task three before this layer is dismissed; the close icon
        // instead opens the first-last dialog.
        AnyLayer.with(activity)
                .contentView(R.layout.dialog_task_two)
                .cancelableOnTouchOutside(false)
                .cancelableOnClickKeyBack(false)
                .backgroundColorInt(activity.getResources().getColor(R.color.color_000000_80))//自定义遮罩背景色值
                .gravity(Gravity.CENTER)//内容区域重力方向
                .contentAnim(new LayerManager.IAnim() {
                    @Override
                    public Animator inAnim(View contentView) {
                        return AnimHelper.createAlphaInAnim(contentView);
                    }

                    @Override
                    public Animator outAnim(View contentView) {
                        return AnimHelper.createAlphaOutAnim(contentView);
                    }
                })
                .bindData(new TaskTwoBinder(isNext, activity, listener))
                .onClickToDismiss(R.id.iv_data_error_close, new LayerManager.OnLayerClickListener() {
                    @Override
                    public void onClick(AnyLayer layer, View v) {
                        // Cancelling first keeps the countdown from launching an ad after this
                        // dialog is gone. When isNext is false, the first-last dialog then starts
                        // its own countdown.
                        if (getCountDownTimer() != null) {
                            getCountDownTimer().cancel();
                        }
                        showFirstLastTaskDialog(activity, isNext, listener);
                    }
                })
                .onClick(R.id.rtl_adv_one, new LayerManager.OnLayerClickListener() {
                    @Override
                    public void onClick(AnyLayer layer, View v) {
                        // With isNext true this row does nothing; only btn_get_pro starts the ad.
                        if (isNext) {
                            return;
                        }
                        // Stopping the countdown before the ad keeps it from starting a second ad
                        // when it reaches zero.
                        if (getCountDownTimer() != null) {
                            getCountDownTimer().cancel();
                        }
                        startRewardVideo(activity, () -> {
                            showTaskThreeDialog(activity, isNext, listener);
                            layer.dismiss();
                        });
                    }
                })
                .onClick(R.id.btn_get_pro, new LayerManager.OnLayerClickListener() {
                    @Override
                    public void onClick(AnyLayer layer, View v) {
                        // Same steps as the row above but with no isNext guard, so this button
                        // works in both modes.
                        if (getCountDownTimer() != null) {
                            getCountDownTimer().cancel();
                        }
                        startRewardVideo(activity, () -> {
                            showTaskThreeDialog(activity, isNext, listener);
                            layer.dismiss();
                        });
                    }
                })
                .show();
    }

    /**
     * Request codes of requestPermission are this base plus the type, so they never meet the
     * splash screen's own 1315.
     */
    public static final int PERMISSION_REQUEST_BASE = 1316;

    /**
     * The runtime permissions behind each explainer type: 4, 6 and 7 change the WiFi state, 1 and
     * 5 need the location, 0 and every other type storage and phone state.
     */
    public static String[] permissionsForType(int type) {
        // Each call returns a new array. Negative types, and any type not listed, get the default
        // storage and phone-state pair.
        switch (type) {
            case 4:
            case 6:
            case 7:
                return new String[]{Manifest.permission.CHANGE_WIFI_STATE};
            case 1:
            case 5:
                return new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
            default:
                return new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};
        }
    }

    /**
     * Already granted: onGranted at once. Otherwise the type's explainer comes first; confirming
     * it starts the system request, whose result reaches the activity's permissionsLinsten, and
     * declining it counts as denied. When showPermissionDialog shows nothing (the type was
     * answered before, so it toasts the way to system settings, or another explainer is up), no
     * callback is made.
     */
    public static void requestPermission(BaseActivity activity, int type, PermissionCallback callback) {
        // Types that share a list, such as 4 and 6, still use different request codes and
        // different explainer flags.
        final String[] permissions = permissionsForType(type);
        if (allGranted(activity, permissions)) {
            callback.onGranted();
            return;
        }
        // Worked example: type 5 gives 1316 + 5 = 1321, which the listener below compares against
        // before acting.
        final int requestCode = PERMISSION_REQUEST_BASE + type;
        showPermissionDialog(activity, type, new DialogCallback() {
            @Override
            public void onConfirm() {
                // The listener is installed before the system request starts, so it is in place
                // when the result comes back. It sits in the activity's single permissionsLinsten
                // slot, so a later request on the same activity replaces it.
                activity.permissionsLinsten = (code, permis, grantResults) -> {
                    // Results carrying another request code are ignored, so a result meant for
                    // another type cannot trigger this callback.
                    if (code != requestCode) {
                        return;
                    }
                    // An interrupted request delivers empty results, which count as denied.
                    boolean granted = grantResults != null && grantResults.length > 0;
                    // Every entry must be granted. Type 0 returning GRANTED for storage but DENIED
                    // for phone state counts as denied.
                    if (granted) {
                        for (int result : grantResults) {
                            if (result != PackageManager.PERMISSION_GRANTED) {
                                granted = false;
                                break;
                            }
                        }
                    }
                    if (granted) {
                        callback.onGranted();
                    } else {
                        callback.onDenied();
                    }
                };
                ActivityCompat.requestPermissions(activity, permissions, requestCode);
            }

            @Override
            public void onCancel() {
                callback.onDenied();
            }
        });
    }

    /**
     * Stops at the first permission not held and returns false. Returns true only when all are
     * held, and also for an empty array.
     */
    public static boolean allGranted(Activity activity, String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * 告知权限弹窗，每种权限点击后不再弹出
     */
    @SuppressLint("SetTextI18n")
    public static void showPermissionDialog(BaseActivity activity, int type, DialogCallback callBack) {
        // Each type from 0 to 15 has its own preference flag, which either explainer button sets.
        // Once a type's flag is set, the call shows a toast pointing to the system settings and
        // returns, so each type's explainer appears once. Types outside 0 to 15 have no flag and
        // are never stopped here.
        switch (type) {
            case 0:
                if (PreferenceUtil.getBoolean("is_splash_phone", false)) {
                    ToastUtils.showShort("请到系统设置中开启相关权限！");
                    return;
                }
                break;
            case 1:
                if (PreferenceUtil.getBoolean("is_home_location", false)) {
                    ToastUtils.showShort("请到系统设置中开启相关权限！");
                    return;
                }
                break;
            case 2:
                if (PreferenceUtil.getBoolean("is_Shard_Activity", false)) {
                    ToastUtils.showShort("请到系统设置中开启相关权限！");
                    return;
                }
                break;
            case 3:
                if (PreferenceUtil.getBoolean("is_Shard_Activity1", false)) {
                    ToastUtils.showShort("请到系统设置中开启相关权限！");
                    return;
                }
                break;
            case 4:
                if (PreferenceUtil.getBoolean("apk_permission", false)) {
                    ToastUtils.showShort("请到系统设置中开启WIFI！");
                    return;
                }
                break;
            case 5:
                if (PreferenceUtil.getBoolean("is_SettingFragment", false)) {
                    ToastUtils.showShort("请到系统设置中开启定位服务！");
                    return;
                }
                break;
            case 6:
                if (PreferenceUtil.getBoolean("is_WallPaperActivity", false)) {
                    ToastUtils.showShort("请到系统设置断开网络！");
                    return;
                }
                break;
            case 7:
                if (PreferenceUtil.getBoolean("CutDiagramFragment", false)) {
                    ToastUtils.showShort("请到系统设置中开启WIFI！");
                    return;
                }
                break;
            case 8:
                if (PreferenceUtil.getBoolean("CropActivity", false)) {
                    ToastUtils.showShort("请到系统设置中开启相关权限！");
                    return;
                }
                break;
            case 9:
                if (PreferenceUtil.getBoolean("CutDiagramFragment1", false)) {
                    ToastUtils.showShort("请到系统设置中开启相关权限！");
                    return;
                }
                break;
            case 10:
                if (PreferenceUtil.getBoolean("CropActivity1", false)) {
                    ToastUtils.showShort("请到系统设置中开启相关权限！");
                    return;
                }
                break;
            case 11:
                if (PreferenceUtil.getBoolean("CropActivity2", false)) {
                    ToastUtils.showShort("请到系统设置中开启相关权限！");
                    return;
                }
                break;
            case 12:
                if (PreferenceUtil.getBoolean("CropActivity3", false)) {
                    ToastUtils.showShort("请到系统设置中开启相关权限！");
                    return;
                }
                break;
            case 13:
                if (PreferenceUtil.getBoolean("CropActivity4", false)) {
                    ToastUtils.showShort("请到系统设置中开启相关权限！");
                    return;
                }
                break;
            case 14:
                if (PreferenceUtil.getBoolean("CropActivity5", false)) {
                    ToastUtils.showShort("请到系统设置中开启相关权限！");
                    return;
                }
                break;
            case 15:
                if (PreferenceUtil.getBoolean("CropActivity6", false)) {
                    ToastUtils.showShort("请到系统设置中开启相关权限！");
                    return;
                }
                break;
        }
        // This check comes after the per-type flag, so an answered type still toasts while another
        // explainer is open. Otherwise a second call returns silently and no second explainer
        // stacks on the first.
        if (permissionDialogShowing) {
            return;
        }
        // Set before show and cleared in both dismiss callbacks, so the guard lifts as soon as
        // dismissing starts.
        permissionDialogShowing = true;
        AnyLayer.with(activity)
                .contentView(R.layout.dialog_permission)
                .cancelableOnTouchOutside(false)
                .cancelableOnClickKeyBack(false)
                .backgroundColorInt(activity.getResources().getColor(R.color.color_000000_60))//自定义遮罩背景色值
                .gravity(Gravity.CENTER)//内容区域重力方向
                .onLayerDismissListener(new LayerManager.OnLayerDismissListener() {
                    @Override
                    public void onDismissing(AnyLayer layer) {
                        permissionDialogShowing = false;
                    }

                    @Override
                    public void onDismissed(AnyLayer layer) {
                        permissionDialogShowing = false;
                    }
                })
                .contentAnim(new LayerManager.IAnim() {
                    @Override
                    public Animator inAnim(View contentView) {
                        return AnimHelper.createAlphaInAnim(contentView);
                    }

                    @Override
                    public Animator outAnim(View contentView) {
                        return AnimHelper.createAlphaOutAnim(contentView);
                    }
                })
                .bindData(layer -> {
                    TextView textView = layer.getView(R.id.tvContent);
                    String content;
                    // 4 and 7 share one text, 8 to 10 share another, and 11, 12 and 14 share a
                    // third. The default branch sits in the middle of the switch but covers 15 and
                    // every type outside 0 to 14.
                    switch (type) {
                        case 0:
                            content = "存储权限：用于图片存储及上传、个人设置信息缓存读写、系统及日志文件创建。如您拒绝授权，一些必要的信息与文件将无法在设备上保存，您的使用体验将显著降低，但这不影响您继续使用。\n" +
                                    "\n" +
                                    "读取电话状态权限：用于综合判断检测及防范安全事件、诈骗检测、存档和备份。将会读取您的个人常用设备信息（IMEI/Mac/android ID/IDFA/OPENUDID/GUID/SIM 卡 IMSI 信息/设备硬件序列号/已安装应用列表）；如您拒绝授权，检测出存在或疑似存在安全风险时，我们无法使用相关信息进行安全验证与风险排除，但这不影响您的继续使用；\n";
                            break;
                        case 1:
                            content = "位置权限：用于获取WIFI信息！";
                            break;
                        case 2:
                            content = "悬浮窗权限：用于在手机上显示彩框！";
                            break;
                        case 3:
                            content = "相机权限：用于使用手机相机功能扫描二维码！";
                            break;
                        default:
                            content = "存储权限：用于保存下载的MP3文件！";
                            break;
                        case 5:
                            content = "定位服务：用于获取附近的WIFI信息！";
                            break;
                        case 6:
                            content = "WIFI权限：允许开启或关闭WIFI！";
                            break;
                        case 8:
                        case 9:
                        case 10:
                            content = "通知监听权限：用于监听手机中的来电、短信等信息的接收！";
                            break;
                        case 11:
                        case 12:
                        case 14:
                            content = "修改系统设置权限：用于修改设置来电铃声,设置震动状态！";
                            break;
                        case 7:
                        case 4:
                            content = "允许改变WIFI状态权限：用于打开WIFI！";
                            break;
                        case 13:
                            content = "录音权限：用于拍摄视频！\n" +
                                    "存储权限：用于存储拍摄的视频！\n" +
                                    "相机权限：用于拍摄视频！";
                            break;
                    }
                    textView.setText(content);
                })
                .onClick(new LayerManager.OnLayerClickListener() {
                    @Override
                    public void onClick(AnyLayer layer, View v) {
                        // When BaseActivity.isFastClick reports true, the tap is dropped: nothing
                        // is confirmed, dismissed or stored.
                        if (BaseActivity.isFastClick()) return;
                        // onConfirm runs before the dismiss and before the flag is written. In
                        // requestPermission it installs the result listener and starts the system
                        // request.
                        callBack.onConfirm();
                        layer.dismiss();
                        // Marks the type as answered so later calls only toast. Type 0 also writes
                        // isFirst_show as false.
                        switch (type) {
                            case 0:
                                PreferenceUtil.putBoolean("isFirst_show", false);
                                PreferenceUtil.putBoolean("is_splash_phone", true);
                                break;
                            case 1:
                                PreferenceUtil.putBoolean("is_home_location", true);
                                break;
                            case 2:
                                PreferenceUtil.putBoolean("is_Shard_Activity", true);
                                break;
                            case 3:
                                PreferenceUtil.putBoolean("is_Shard_Activity1", true);
                                break;
                            case 4:
                                PreferenceUtil.putBoolean("apk_permission", true);
                                break;
                            case 5:
                                PreferenceUtil.putBoolean("is_SettingFragment", true);
                                break;
                            case 6:
                                PreferenceUtil.putBoolean("is_WallPaperActivity", true);
                                break;
                            case 7:
                                PreferenceUtil.putBoolean("CutDiagramFragment", true);
                                break;
                            case 8:
                                PreferenceUtil.putBoolean("CropActivity", true);
                                break;
                            case 9:
                                PreferenceUtil.putBoolean("CutDiagramFragment1", true);
                                break;
                            case 10:
                                PreferenceUtil.putBoolean("CropActivity1", true);
                                break;
                            case 11:
                                PreferenceUtil.putBoolean("CropActivity2", true);
                                break;
                            case 12:
                                PreferenceUtil.putBoolean("CropActivity3", true);
                                break;
                            case 13:
                                PreferenceUtil.putBoolean("CropActivity4", true);
                                break;
                            case 14:
                                PreferenceUtil.putBoolean("CropActivity5", true);
                                break;
                            case 15:
                                PreferenceUtil.putBoolean("CropActivity6", true);
                                break;
                        }
                    }
                }, R.id.tvKnow).onClick(new LayerManager.OnLayerClickListener() {
                    @Override
                    public void onClick(AnyLayer layer, View v) {
                        if (BaseActivity.isFastClick()) return;
                        // Declining writes the same flags as confirming, so the type's explainer
                        // is not shown again either way.
                        callBack.onCancel();
                        layer.dismiss();
                        switch (type) {
                            case 0:
                                PreferenceUtil.putBoolean("isFirst_show", false);
                                PreferenceUtil.putBoolean("is_splash_phone", true);
                                break;
                            case 1:
                                PreferenceUtil.putBoolean("is_home_location", true);
                                break;
                            case 2:
                                PreferenceUtil.putBoolean("is_Shard_Activity", true);
                                break;
                            case 3:
                                PreferenceUtil.putBoolean("is_Shard_Activity1", true);
                                break;
                            case 4:
                                PreferenceUtil.putBoolean("apk_permission", true);
                                break;
                            case 5:
                                PreferenceUtil.putBoolean("is_SettingFragment", true);
                                break;
                            case 6:
                                PreferenceUtil.putBoolean("is_WallPaperActivity", true);
                                break;
                            case 7:
                                PreferenceUtil.putBoolean("CutDiagramFragment", true);
                                break;
                            case 8:
                                PreferenceUtil.putBoolean("CropActivity", true);
                                break;
                            case 9:
                                PreferenceUtil.putBoolean("CutDiagramFragment1", true);
                                break;
                            case 10:
                                PreferenceUtil.putBoolean("CropActivity1", true);
                                break;
                            case 11:
                                PreferenceUtil.putBoolean("CropActivity2", true);
                                break;
                            case 12:
                                PreferenceUtil.putBoolean("CropActivity3", true);
                                break;
                            case 13:
                                PreferenceUtil.putBoolean("CropActivity4", true);
                                break;
                            case 14:
                                PreferenceUtil.putBoolean("CropActivity5", true);
                                break;
                            case 15:
                                PreferenceUtil.putBoolean("CropActivity6", true);
                                break;
                        }
                    }
                }, R.id.tvNotKnow).show();
    }

    /**
     * 任务一弹窗，看完广告后弹出任务三弹窗
     *
     * @param isAddTask 为 false 时 5 秒后自动领取
     */
    public static void showFirstLastTaskDialog(Activity activity, boolean isAddTask, RewardCallback callBack) {
        // Reached from task two's close icon. With isAddTask false, the close icon is hidden and a
        // 5-second countdown plays the ad on its own. With true, the title reads as the second
        // task and the user must tap. A finished ad always opens task three with the same flag,
        // which with false starts another countdown there.
        AnyLayer.with(activity)
                .contentView(R.layout.dialog_task_first_last)
                .cancelableOnTouchOutside(false)
                .cancelableOnClickKeyBack(false)
                .backgroundColorInt(activity.getResources().getColor(R.color.dialog_bg))//自定义遮罩背景色值
                .gravity(Gravity.CENTER)//内容区域重力方向
                .contentAnim(new LayerManager.IAnim() {
                    @Override
                    public Animator inAnim(View contentView) {
                        return AnimHelper.createAlphaInAnim(contentView);
                    }

                    @Override
                    public Animator outAnim(View contentView) {
                        return AnimHelper.createAlphaOutAnim(contentView);
                    }
                })
                .bindData(layer -> {
                    TextView sureTitle = layer.getView(R.id.tv_sure_title);
                    ImageView closeImg = layer.getView(R.id.iv_data_error_close);
                    // 是否有添加倒计时
                    if (!isAddTask) {
                        closeImg.setVisibility(View.GONE);
                        sureTitle.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
                        sureTitle.setText("5s后自动领取");
                        // Stored in the shared slot so both ad taps below can cancel it before
                        // starting their own ad.
                        setCountDownTimer(new CountDownTimer(5000, 1000) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                                // Integer division truncates, so about 4990 ms left shows as 4s.
                                // The hand-set 5s label above covers the first second.
                                sureTitle.setText(millisUntilFinished / 1000 + "s后自动领取");
                            }

                            @Override
                            public void onFinish() {
                                // At zero the ad plays with no tap. On success this layer closes
                                // and task three opens, where isAddTask false starts a new
                                // countdown.
                                startRewardVideo(activity, () -> {
                                    layer.dismiss();
                                    showTaskThreeDialog(activity, isAddTask, callBack);
                                });
                            }
                        }).start();
                        // Returning keeps the countdown label instead of the fixed title below.
                        return;
                    }
                    sureTitle.setText("完成第二个任务");
                })// 点击去看广告
                .onClick(R.id.rtl_adv_one, new LayerManager.OnLayerClickListener() {
                    @Override
                    public void onClick(AnyLayer layer, View v) {
                        // Unlike task two and the last dialog, this row has no flag guard, so it
                        // plays the ad in both modes.
                        if (getCountDownTimer() != null) {
                            getCountDownTimer().cancel();
                        }
                        startRewardVideo(activity, () -> {
                            showTaskThreeDialog(activity, isAddTask, callBack);
                            layer.dismiss();
                        });
                    }
                })// 点击去看广告
                .onClick(R.id.btn_get_pro, new LayerManager.OnLayerClickListener() {
                    @Override
                    public void onClick(AnyLayer layer, View v) {
                        if (getCountDownTimer() != null) {
                            getCountDownTimer().cancel();
                        }
                        startRewardVideo(activity, () -> {
                            showTaskThreeDialog(activity, isAddTask, callBack);
                            layer.dismiss();
                        });
                    }
                }).onClickToDismiss(R.id.iv_data_error_close).show();
    }


    /**
     * Pass-through to showRewardVideoAd.
     */
    public static void startRewardVideo(Activity activity, RewardCallback callBack) {
        showRewardVideoAd(activity, callBack);
    }

    /**
     * Final step, reached from task three's close icon. A finished ad closes this layer and calls
     * listener.onRewardSuccessShow. With isNext false, the close icon is hidden and a 5-second
     * countdown plays the ad by itself. With true, only btn_get_pro starts it.
     */
    public static void showLastTaskDialog(Activity activity, boolean isNext, RewardCallback listener) {
        AnyLayer.with(activity)
                .contentView(R.layout.dialog_task_last)
                .cancelableOnTouchOutside(false)
                .cancelableOnClickKeyBack(false)
                .backgroundColorInt(activity.getResources().getColor(R.color.color_000000_80))//自定义遮罩背景色值
                .gravity(Gravity.CENTER)//内容区域重力方向
                .contentAnim(new LayerManager.IAnim() {
                    @Override
                    public Animator inAnim(View contentView) {
                        return AnimHelper.createAlphaInAnim(contentView);
                    }

                    @Override
                    public Animator outAnim(View contentView) {
                        return AnimHelper.createAlphaOutAnim(contentView);
                    }
                })
                .bindData(layer -> {
                    TextView sureTitle = layer.getView(R.id.tv_sure_title);
                    ImageView closeImg = layer.getView(R.id.iv_data_error_close);
                    // 是否允许倒计时
                    if (!isNext) {
                        closeImg.setVisibility(View.GONE);
                        sureTitle.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
                        sureTitle.setText("5s后自动领取");
                        // Stored in the shared slot so the button taps below can cancel it before
                        // starting their own ad.
                        setCountDownTimer(new CountDownTimer(5000, 1000) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                                sureTitle.setText(millisUntilFinished / 1000 + "s后自动领取");
                            }

                            @Override
                            public void onFinish() {
                                // When the countdown ends, the ad plays; on success the layer
                                // closes before the listener runs.
                                startRewardVideo(activity, () -> {
                                    layer.dismiss();
                                    listener.onRewardSuccessShow();
                                });
                            }
                        }).start();
                        return;
                    }
                    sureTitle.setText("完成最后一个任务");
                })// 点击去看广告
                .onClick(R.id.rtl_adv_one, new LayerManager.OnLayerClickListener() {
                    @Override
                    public void onClick(AnyLayer layer, View v) {
                        // With isNext true this row does nothing.
                        if (isNext) {
                            return;
                        }
                        if (getCountDownTimer() != null) {
                            getCountDownTimer().cancel();
                        }
                        startRewardVideo(activity, () -> {
                            listener.onRewardSuccessShow();
                            layer.dismiss();
                        });
                    }
                })// 点击去看广告
                .onClick(R.id.btn_get_pro, new LayerManager.OnLayerClickListener() {
                    @Override
                    public void onClick(AnyLayer layer, View v) {
                        if (getCountDownTimer() != null) {
                            getCountDownTimer().cancel();
                        }
                        startRewardVideo(activity, () -> {
                            listener.onRewardSuccessShow();
                            layer.dismiss();
                        });
                    }
                }).onClickToDismiss(R.id.iv_data_error_close).show();
    }

    /**
     * The share button dismisses the layer and calls BFYMethod.share. An outside tap or the close
     * icon only dismisses it; the back key does not.
     */
    public static void showInvitedDialog(Activity activity) {
        AnyLayer.with(activity)
                .contentView(R.layout.dialog_invited)
                .cancelableOnTouchOutside(true)
                .cancelableOnClickKeyBack(false)
                .backgroundColorInt(activity.getResources().getColor(R.color.dialog_bg))//自定义遮罩背景色值
                .gravity(Gravity.CENTER)//内容区域重力方向
                .defaultContentAnimDuration(1000)//默认动画时长
                .contentAnim(new LayerManager.IAnim() {
                    @Override
                    public Animator inAnim(View contentView) {
                        return AnimHelper.createAlphaInAnim(contentView);
                    }

                    @Override
                    public Animator outAnim(View contentView) {
                        return AnimHelper.createAlphaOutAnim(contentView);
                    }
                }).onClickToDismiss(R.id.iv_data_error_close)
                .onClickToDismiss(R.id.btn_share, (layer, v) -> BFYMethod.share(activity)).show();
    }

    /**
     * Activity 未结束时显示去广告弹窗
     */
    public static void showRemoveAdDialogIfActive(Activity activity, RewardCallback callBack) {
        // A finishing activity gets no dialog, and the callback is never called.
        if (activity.isFinishing()) {
            return;
        }
        showRemoveAdDialog(activity, callBack);
    }

    /**
     * 任务三弹窗，关闭后弹出最后一个任务弹窗，看完广告后回调
     *
     * @param isNext 为 false 时 5 秒后自动领取
     */
    public static void showTaskThreeDialog(Activity activity, boolean isNext, RewardCallback listener) {
        // Reached after an ad in task two or in the first-last dialog. A finished ad here calls
        // listener and closes this layer, which ends the chain. The close icon instead cancels the
        // shared timer and opens the last task dialog. TaskThreeBinder starts the 5-second
        // countdown when isNext is false.
        AnyLayer.with(activity)
                .contentView(R.layout.dialog_task_three)
                .cancelableOnTouchOutside(false)
                .cancelableOnClickKeyBack(false)
                .backgroundColorInt(activity.getResources().getColor(R.color.color_000000_80))//自定义遮罩背景色值
                .gravity(Gravity.CENTER)//内容区域重力方向
                .contentAnim(new LayerManager.IAnim() {
                    @Override
                    public Animator inAnim(View contentView) {
                        return AnimHelper.createAlphaInAnim(contentView);
                    }

                    @Override
                    public Animator outAnim(View contentView) {
                        return AnimHelper.createAlphaOutAnim(contentView);
                    }
                }).bindData(new TaskThreeBinder(isNext, activity, listener))
                .onClickToDismiss(R.id.iv_data_error_close, new LayerManager.OnLayerClickListener() {
                    @Override
                    public void onClick(AnyLayer layer, View v) {
                        if (getCountDownTimer() != null) {
                            getCountDownTimer().cancel();
                        }
                        // Closing does not end the chain: the last dialog offers the ad once more,
                        // with a new countdown when isNext is false.
                        showLastTaskDialog(activity, isNext, listener);
                    }
                })// 点击去看广告
                .onClick(R.id.rtl_adv_one, new LayerManager.OnLayerClickListener() {
                    @Override
                    public void onClick(AnyLayer layer, View v) {
                        // With isNext true this row does nothing.
                        if (isNext) {
                            return;
                        }
                        if (getCountDownTimer() != null) {
                            getCountDownTimer().cancel();
                        }
                        startRewardVideo(activity, () -> {
                            listener.onRewardSuccessShow();
                            layer.dismiss();
                        });
                    }
                }).onClick(R.id.btn_get_pro, new LayerManager.OnLayerClickListener() {
                    @Override
                    public void onClick(AnyLayer layer, View v) {
                        if (getCountDownTimer() != null) {
                            getCountDownTimer().cancel();
                        }
                        startRewardVideo(activity, () -> {
                            listener.onRewardSuccessShow();
                            layer.dismiss();
                        });
                    }
                }).show();
    }


}
