// Stand-in for Aliyun number authentication (com.mobile.auth.gatewayauth), not served: only the
// members this app calls.
package com.mobile.auth.gatewayauth;

import android.graphics.drawable.Drawable;

/**
 * The look of the one-click login page. The stand-in never shows that page (the service answers
 * that it is not available), so the builder keeps none of the values it is given.
 */
public class AuthUIConfig {

    public static class Builder {
        public Builder setAppPrivacyColor(int baseColor, int protocolColor) { return this; }
        public Builder setAppPrivacyOne(String name, String url) { return this; }
        public Builder setAppPrivacyTwo(String name, String url) { return this; }
        public Builder setAuthPageActIn(String enterAnim, String exitAnim) { return this; }
        public Builder setAuthPageActOut(String enterAnim, String exitAnim) { return this; }
        public Builder setBottomNavColor(int value) { return this; }
        public Builder setCheckboxHidden(boolean value) { return this; }
        public Builder setCheckedImgDrawable(Drawable drawable) { return this; }
        public Builder setDialogBottom(boolean value) { return this; }
        public Builder setDialogHeight(int value) { return this; }
        public Builder setDialogWidth(int value) { return this; }
        public Builder setLightColor(boolean value) { return this; }
        public Builder setLogBtnBackgroundDrawable(Drawable drawable) { return this; }
        public Builder setLogBtnBackgroundPath(String value) { return this; }
        public Builder setLogBtnHeight(int value) { return this; }
        public Builder setLogBtnMarginLeftAndRight(int value) { return this; }
        public Builder setLogBtnOffsetY(int value) { return this; }
        public Builder setLogBtnText(String value) { return this; }
        public Builder setLogBtnTextSizeDp(int value) { return this; }
        public Builder setLogBtnToastHidden(boolean value) { return this; }
        public Builder setLogBtnWidth(int value) { return this; }
        public Builder setLogoHeight(int value) { return this; }
        public Builder setLogoImgDrawable(Drawable drawable) { return this; }
        public Builder setLogoOffsetY(int value) { return this; }
        public Builder setLogoWidth(int value) { return this; }
        public Builder setNavColor(int value) { return this; }
        public Builder setNavHidden(boolean value) { return this; }
        public Builder setNavReturnHidden(boolean value) { return this; }
        public Builder setNavReturnImgDrawable(Drawable drawable) { return this; }
        public Builder setNavText(String value) { return this; }
        public Builder setNavTextColor(int value) { return this; }
        public Builder setNavTextSize(int value) { return this; }
        public Builder setNavTextSizeDp(int value) { return this; }
        public Builder setNumFieldOffsetY(int value) { return this; }
        public Builder setNumberColor(int value) { return this; }
        public Builder setNumberSize(int value) { return this; }
        public Builder setNumberSizeDp(int value) { return this; }
        public Builder setPrivacyOffsetY_B(int value) { return this; }
        public Builder setPrivacyState(boolean value) { return this; }
        public Builder setPrivacyTextSize(int value) { return this; }
        public Builder setProtocolShakePath(String value) { return this; }
        public Builder setScreenOrientation(int value) { return this; }
        public Builder setSloganOffsetY(int value) { return this; }
        public Builder setSloganText(String value) { return this; }
        public Builder setSloganTextColor(int value) { return this; }
        public Builder setSloganTextSize(int value) { return this; }
        public Builder setSloganTextSizeDp(int value) { return this; }
        public Builder setStatusBarColor(int value) { return this; }
        public Builder setStatusBarHidden(boolean value) { return this; }
        public Builder setStatusBarUIFlag(int value) { return this; }
        public Builder setSwitchAccHidden(boolean value) { return this; }
        public Builder setSwitchAccText(String value) { return this; }
        public Builder setSwitchAccTextColor(int value) { return this; }
        public Builder setSwitchAccTextSizeDp(int value) { return this; }
        public Builder setSwitchOffsetY(int value) { return this; }
        public Builder setTapAuthPageMaskClosePage(boolean value) { return this; }
        public Builder setUncheckedImgDrawable(Drawable drawable) { return this; }
        public Builder setVendorPrivacyPrefix(String value) { return this; }
        public Builder setVendorPrivacySuffix(String value) { return this; }
        public Builder setWebNavColor(int value) { return this; }
        public Builder setWebNavReturnImgDrawable(Drawable drawable) { return this; }
        public Builder setWebNavTextColor(int value) { return this; }
        public Builder setWebNavTextSize(int value) { return this; }
        public Builder setWebViewStatusBarColor(int value) { return this; }

        /**
         * The config returned here holds no settings, so handing it to the auth helper changes
         * nothing, unlike the SDK's create(), which builds a config that carries every value set
         * on the builder to the login page.
         */
        public AuthUIConfig create() {
            return new AuthUIConfig();
        }
    }
}
