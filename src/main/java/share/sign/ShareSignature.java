/*
 * Holds the values used to sign share requests and writes them, with a derived token, into a
 * request parameter map.
 */
package share.sign;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.xingin.xhssharesdk.XhsShareSdkTools;

import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

public final class ShareSignature {
    public final @NonNull String appKey;
    public final @NonNull String appPackage;
    public final @NonNull String appVersion;
    public final @NonNull String sdkVersion;
    public final @NonNull String timestamp;

    public ShareSignature(@NonNull String appKey, @NonNull String appPackage,
                          @NonNull String appVersion, @NonNull String sdkVersion,
                          @NonNull String timestamp) {
        this.appKey = appKey;
        this.appPackage = appPackage;
        this.appVersion = appVersion;
        this.sdkVersion = sdkVersion;
        this.timestamp = timestamp;
    }

    @WorkerThread
    public final void addParams(@NonNull HashMap params) throws NoSuchAlgorithmException {
        String tokenSrc = appPackage + appKey + timestamp;
        String token = XhsShareSdkTools.md5(tokenSrc);
        params.put("app_package", appPackage);
        params.put("timestamp", timestamp);
        params.put("token", token);
        params.put("sdk_version", sdkVersion);
        params.put("app_version", appVersion);
    }
}
