// Stand-in for Huawei HMS account kit (com.huawei.hms), not served: only the members this app calls.
package com.huawei.hms.support.account.request;

/** What a sign-in asks for; the stand-in signs nobody in, so there is nothing to ask for. */
public class AccountAuthParams {
    public static final AccountAuthParams DEFAULT_AUTH_REQUEST_PARAM = new AccountAuthParams();
}
