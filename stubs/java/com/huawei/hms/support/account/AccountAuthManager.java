// Stand-in for Huawei HMS account kit (com.huawei.hms), not served: only the members this app calls.
package com.huawei.hms.support.account;

import android.app.Activity;
import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.activity.BridgeActivity;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.account.request.AccountAuthParams;
import com.huawei.hms.support.account.result.AuthAccount;
import com.huawei.hms.support.account.service.AccountAuthService;

/**
 * Huawei ID sign-in needs HMS Core, which cannot be had here: the sign-in page closes at once and
 * every result is a failure with {@link #SERVICE_MISSING}, so the user goes on to another login.
 */
public class AccountAuthManager {
    /** HMS Core is not available on this device. */
    public static final int SERVICE_MISSING = 1;

    public static AccountAuthService getService(Activity activity, AccountAuthParams params) {
        return () -> new Intent(activity, BridgeActivity.class);
    }

    public static Task<AuthAccount> parseAuthResultFromIntent(Intent data) {
        return new Task<>(null, new ApiException(SERVICE_MISSING, "HMS Core is not available"));
    }
}
