// Stand-in for ShareSDK (cn.sharesdk), not served: only the members this app calls.
package cn.sharesdk.framework;

/**
 * A share or sign-in target (WeChat, Weibo, QQ ...). None of their client apps can be reached
 * here, so every action is answered through the listener's onError: the client is not installed.
 */
public class Platform {
    public static final int ACTION_USER_INFOR = 8;
    public static final int ACTION_SHARE = 9;

    private final String name;
    private PlatformActionListener listener;

    Platform(String name) {
        this.name = name;
    }

    /** Whether to sign in without the client app; there is no client either way. */
    public void SSOSetting(boolean disable) {
    }

    /** No account is ever authorised here, so there is none to remove. */
    public void removeAccount(boolean removeCookie) {
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /** Sign-in with the platform account. */
    public void showUser(String account) {
        reportNotInstalled(listener, ACTION_USER_INFOR);
    }

    /** Tells the listener, if any, that this platform's client is not installed; false without one. */
    public boolean reportNotInstalled(PlatformActionListener to, int action) {
        if (to == null) {
            return false;
        }
        to.onError(this, action, new Throwable(name + " client is not installed"));
        return true;
    }
}
