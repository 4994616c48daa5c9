// Stand-in for Huawei HMS account kit (com.huawei.hms), not served: only the members this app calls.
package com.huawei.hms.support.account.service;

import android.content.Intent;

public interface AccountAuthService {
    Intent getSignInIntent();
}
