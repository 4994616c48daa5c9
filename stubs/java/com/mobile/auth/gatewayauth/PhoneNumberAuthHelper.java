// Stand-in for Aliyun number authentication (com.mobile.auth.gatewayauth), not served: only the
// members this app calls.
package com.mobile.auth.gatewayauth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * One-click login by the SIM's phone number is a carrier service that cannot be had here. Every
 * request is answered, on the main thread, through the listener's failure path with
 * {@link #UNAVAILABLE}, so the app goes on to account-and-password login; the login page is never
 * shown, and the calls that configure or close it have nothing to act on.
 */
public class PhoneNumberAuthHelper {
    /** The answer to every request: the service is not available. */
    static final String UNAVAILABLE = "{\"code\":\"600013\",\"msg\":\"number authentication is not available\"}";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final TokenResultListener checkListener;
    private final PnsReporter reporter = new PnsReporter();
    private TokenResultListener authListener;

    private PhoneNumberAuthHelper(TokenResultListener checkListener) {
        this.checkListener = checkListener;
    }

    public static PhoneNumberAuthHelper getInstance(Context context, TokenResultListener listener) {
        return new PhoneNumberAuthHelper(listener);
    }

    public PnsReporter getReporter() {
        return reporter;
    }

    public void setAuthSDKInfo(String info) {
    }

    public void checkEnvAvailable(int type) {
        answerUnavailable(checkListener);
    }

    public void accelerateLoginPage(int timeout, PreLoginResultListener listener) {
        mainHandler.post(() -> listener.onTokenFailed("", UNAVAILABLE));
    }

    public void setAuthListener(TokenResultListener listener) {
        authListener = listener;
    }

    public void getLoginToken(Context context, int timeout) {
        answerUnavailable(authListener);
    }

    private void answerUnavailable(TokenResultListener listener) {
        if (listener != null) {
            mainHandler.post(() -> listener.onTokenFailed(UNAVAILABLE));
        }
    }

    public void setUIClickListener(AuthUIControlClickListener listener) {
    }

    public void setAuthUIConfig(AuthUIConfig config) {
    }

    public void addAuthRegistViewConfig(String viewId, AuthRegisterViewConfig config) {
    }

    public void removeAuthRegisterViewConfig() {
    }

    public void removeAuthRegisterXmlConfig() {
    }

    public void removePrivacyAuthRegisterViewConfig() {
    }

    public void removePrivacyRegisterXmlConfig() {
    }

    public void expandAuthPageCheckedScope(boolean expand) {
    }

    public void keepAuthPageLandscapeFullSreen(boolean keep) {
    }

    public void setAuthPageUseDayLight(boolean useDayLight) {
    }

    public void hideLoginLoading() {
    }

    public void quitLoginPage() {
    }

    /** The SDK's log switch; the stand-in has nothing to log. */
    public static class PnsReporter {
        public void setLoggerEnable(boolean enable) {
        }
    }
}
