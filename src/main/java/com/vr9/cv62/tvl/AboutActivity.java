/*
 * The view fields are filled by AboutActivity_ViewBinding, which also routes the three clicks to
 * onViewClicked. onResume works out the privacy dot again each time the screen comes back. A click
 * on the privacy link stores the configured version before the link opens.
 */
package com.vr9.cv62.tvl;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.raldator.zh.bafenyilib.BFYMethod;
import com.raldator.zh.bafenyilib.config.BFYConfig;
import com.raldator.zh.bafenyilib.util.Enum.UrlType;
import com.raldator.zh.bafenyilib.util.PreferenceUtil;
import com.vr9.cv62.tvl.base.BaseActivity;
import com.vr9.cv62.tvl.util.AppInfo;

/**
 * App name, version and the two legal links. The dot beside the privacy policy shows while the
 * policy version last read differs from the configured one, by the same rule as the settings
 * screen; reading the policy stores the configured version.
 */
public class AboutActivity extends BaseActivity {
    @BindView(R.id.tv_app_name)
    public TextView tv_app_name;
    @BindView(R.id.tv_version)
    public TextView tv_version;
    @BindView(R.id.iv_privacy_point)
    public ImageView iv_privacy_point;

    @Override
    public int getLayout() {
        return R.layout.activity_about;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        tv_app_name.setText(getString(R.string.app_name));
        // The version from AppInfo is shown with a V in front, for example V1.2.0.
        tv_version.setText("V" + AppInfo.getVersionName(this));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both sides default to "0", so with no config and nothing read the dot stays hidden; a
        // config that sets PrivacyPolicy to "2" shows it until the policy is opened.
        if (!PreferenceUtil.getString("HomeFragment_point", "0").equals(BFYConfig.getOtherParamsForKey("PrivacyPolicy", "0"))) {
            iv_privacy_point.setVisibility(View.VISIBLE);
        } else {
            iv_privacy_point.setVisibility(View.GONE);
        }
    }

    @OnClick({R.id.iv_back, R.id.tv_user_agreement, R.id.tv_privacy})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_user_agreement:
                BFYMethod.openUrl(this, UrlType.UrlTypeUserAgreement);
                break;
            case R.id.tv_privacy:
                // Stored before the link opens, so the dot stays hidden when onResume runs again,
                // even if no app could open the link.
                PreferenceUtil.putString("HomeFragment_point", BFYConfig.getOtherParamsForKey("PrivacyPolicy", "0"));
                iv_privacy_point.setVisibility(View.GONE);
                BFYMethod.openUrl(this, UrlType.UrlTypePrivacy);
                break;
        }
    }
}
