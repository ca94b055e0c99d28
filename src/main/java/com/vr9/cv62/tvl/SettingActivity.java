/*
 * Runs the settings screen: taps on its rows lead to sharing, rating, feedback, the about screen,
 * a more-apps page and a purchase dialog, and a banner of more-app pictures can be closed for
 * good. initView picks visible sections from stored preferences and BFYMethod state, then loads
 * the banner pictures, requesting them first when none are cached. A successful purchase or
 * restore opens a dialog that stores the pro flag, sets RESULT_REFRESH and finishes the activity.
 */
package com.vr9.cv62.tvl;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.OnClick;

import com.raldator.zh.bafenyilib.BFYMethod;
import com.raldator.zh.bafenyilib.config.BFYConfig;
import com.raldator.zh.bafenyilib.request.BFYRequest;
import com.raldator.zh.bafenyilib.util.Enum.UrlType;
import com.raldator.zh.bafenyipaylib.PayListener;
import com.raldator.zh.bafenyipaylib.PayUtil;
import com.ms.banner.Banner;
import com.vr9.cv62.tvl.base.BaseActivity;

import com.raldator.zh.bafenyilib.util.PreferenceUtil;
import app.tool.base.core.holder.ImageHolderView;

import per.goweii.anylayer.AnyLayer;

public class SettingActivity extends BaseActivity {
    @BindView(R.id.rly_moreapp)
    public ConstraintLayout rly_moreapp;
    @BindView(R.id.csl_setting_pro)
    public ConstraintLayout csl_setting_pro;
    @BindView(R.id.banner_more)
    public Banner banner_more;
    @BindView(R.id.iv_point)
    public ImageView iv_point;
    @BindView(R.id.iv_close)
    public ImageView iv_close;
    @BindView(R.id.iv_ad)
    public ImageView iv_ad;
    /**
     * Time of the last accepted tap, shared by the throttled cases in onViewClicked; 0 lets the
     * first tap through.
     */
    public long lastClickTime = 0;


    /**
     * Starts a payment through PayUtil with the string getOtherParamsForKey returns for "money"
     * ("18" is its second argument); only the success callback is handled, and it opens the VIP
     * dialog, as restorePurchase does for a restored purchase.
     */
    public final void payProduct() {
        PayUtil.pay(this, BFYConfig.getOtherParamsForKey("money","18"), new PayListener.GetPayResult() {
            @Override
            public void onSuccess() {
                showVipDialog();
            }
        });
    }
    public int payMode;

    public final void restorePurchase() {
        PayUtil.restorePay(this, new PayListener.GetPayResult() {
            @Override
            public void onSuccess() {
                showVipDialog();
            }
        });

    }
    public final void initMoreAppBanner() {
        ImageHolderView bannerHolderView = new ImageHolderView();
        // The picture list and its size are passed to the banner's chained calls as they stand;
        // both callers ensure the list is non-empty first.
        banner_more.a(BFYConfig.getMoreAppPics(), bannerHolderView).b(BFYConfig.getMoreAppPics().size()).a(0).g();
        banner_more.a((i, data) -> {
            // A page tap inside BaseActivity's fast-click window is ignored; otherwise every page
            // opens the same more-apps address, whichever picture was tapped.
            if (BaseActivity.isFastClick()) {
                return;
            }
            BFYMethod.openUrl(this, UrlType.UrlTypeMoreApp);
        });

    }
    public final void showVipDialog() {
        AnyLayer.with(this)
                .contentView(R.layout.dialog_vip_pro)
                .backgroundBlurPercent(0.05f)
                .backgroundColorInt(ContextCompat.getColor(this, R.color.update_bg))
                .cancelableOnTouchOutside(false)
                .onClick(R.id.btn_update, (layer, v) -> {
                    // The caller receives RESULT_REFRESH before this screen closes.
                    setResult(MainActivity.RESULT_REFRESH);
                    finish();
                    layer.dismiss();
                })
                .show();
        // The pro flag is written as soon as the dialog is shown, not when its button is pressed;
        // initView reads it to hide the purchase entry.
        PreferenceUtil.putBoolean("isPro",true);
    }

    @Override
    public int getLayout() {
        return R.layout.activity_setting;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        BFYMethod.setShowMoreApp(iv_close);
        BFYMethod.setShowMoreApp(iv_ad);
        BFYMethod.setShowMoreApp(rly_moreapp);
        loadMoreApps();
        if (PreferenceUtil.getBoolean("is_more_app_close", false)) {
            iv_close.setVisibility(View.GONE);
            banner_more.setVisibility(View.GONE);
            iv_ad.setVisibility(View.GONE);
        }
        // The purchase entry is hidden when the user is already pro, ad state is off, or review
        // state is on; any one of these is enough.
        if (PreferenceUtil.getBoolean("isPro", false)||!BFYMethod.isShowAdState()||BFYMethod.isReviewState()) {
            csl_setting_pro.setVisibility(View.GONE);
        }
    }

    public final void loadMoreApps() {
        if (BFYConfig.getMoreAppPics() == null || BFYConfig.getMoreAppPics().size() <= 0) {
            // The callback's success and error arguments are ignored; it re-reads the configured
            // list, so a request that leaves the list empty simply hides the banner.
            BFYRequest.getMoreAppPic((success, error) -> {
                if (BFYConfig.getMoreAppPics() == null || BFYConfig.getMoreAppPics().size() <= 0) {
                    banner_more.setVisibility(View.GONE);
                } else {
                    initMoreAppBanner();
                    // The banner is made visible only when the user has not closed it, so a list
                    // that arrives late does not undo the close choice.
                    if (!PreferenceUtil.getBoolean("is_more_app_close", false)) banner_more.setVisibility(View.VISIBLE);
                }
            });

        } else {
            initMoreAppBanner();

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e("414313", "onResume:1 ");
        // Show the dot while the stored privacy policy version differs from the configured one
        if (!PreferenceUtil.getString("HomeFragment_point","0").equals(BFYConfig.getOtherParamsForKey("PrivacyPolicy","0"))){
            Log.e("414313", "onResume:2 ");
            // For example, a stored "0" against a configured "2" shows the dot; with neither value
            // saved both fall back to "0" and the dot stays hidden.
            iv_point.setVisibility(View.VISIBLE);
        }else {
            iv_point.setVisibility(View.GONE);
        }
    }

    @OnClick({R.id.iv_back,R.id.rly_l_about,R.id.rly_feedback,R.id.rly_score,R.id.rly_share,R.id.csl_setting_pro, R.id.rly_moreapp, R.id.iv_close})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.rly_share:
                // Share, feedback, about, purchase and more-apps share one timer: a tap on any of
                // them within 1000 ms of the last accepted one is dropped, so share at 5000 ms
                // then about at 5600 ms does nothing. Back, score and close are not throttled.
                if (System.currentTimeMillis() - lastClickTime < 1000) return;
                lastClickTime = System.currentTimeMillis();
                BFYMethod.share(this);
                break;
            case R.id.rly_score:
                BFYMethod.score(this);
                break;
            case R.id.rly_feedback:
                if (System.currentTimeMillis() - lastClickTime < 1000) return;
                lastClickTime = System.currentTimeMillis();
                BFYMethod.openUrl(this, UrlType.UrlTypeFeedBack);
                break;
            case R.id.rly_l_about:
                if (System.currentTimeMillis() - lastClickTime < 1000) return;
                lastClickTime = System.currentTimeMillis();
                startActivity(new Intent(this, AboutActivity.class));
                break;
            case R.id.csl_setting_pro:
                if (System.currentTimeMillis() - lastClickTime < 1000) return;
                lastClickTime = System.currentTimeMillis();
                // The listener passed to showProDialog tells the dialog's buttons apart by id: one
                // pays, the other restores.
                showProDialog(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        switch (view.getId()) {
                            case R.id.tv_open_now:
                                payMode = 0;
                                payProduct();
                                break;
                            case R.id.tv_pro_restore:
                                payMode = 1;
                                restorePurchase();
                                break;
                        }

                    }
                });
                break;
            case R.id.rly_moreapp:
                if (System.currentTimeMillis() - lastClickTime < 1000) return;
                lastClickTime = System.currentTimeMillis();
                BFYMethod.openUrl(this, UrlType.UrlTypeMoreApp);
                break;
            case R.id.iv_close:
                // Stores the close choice before hiding the three views so initView and
                // loadMoreApps keep them hidden on later visits.
                PreferenceUtil.putBoolean("is_more_app_close", true);
                banner_more.setVisibility(View.GONE);
                iv_close.setVisibility(View.GONE);
                iv_ad.setVisibility(View.GONE);
                break;
        }
    }
}
