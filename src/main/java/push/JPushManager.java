/*
 * Sets and clears the push alias and tags of the signed-in user through the shared TagAliasHelper,
 * with each call starting its own numbered operation.
 */
package push;

import android.content.Context;

import java.util.Collections;

/**
 * 极光推送的用户信息：登录后以用户ID为别名、用户身份为标签，退出登录时清除
 */
public class JPushManager {

    private static final JPushManager instance = new JPushManager();

    public static JPushManager getInstance() {
        return instance;
    }

    public void addUserInfo(Context context, String userId, String identity) {
        TagAliasHelper.getInstance().setAlias(context, userId);
        // The identity becomes a one-element tag set.
        TagAliasHelper.getInstance().setTags(context, Collections.singleton(identity));
    }

    public void clearUserInfo(Context context) {
        TagAliasHelper.getInstance().deleteAlias(context);
        TagAliasHelper.getInstance().cleanTags(context);
    }
}
