// Stand-in for Aliyun number authentication (com.mobile.auth.gatewayauth), not served: only the
// members this app calls.
package com.mobile.auth.gatewayauth;

import android.view.View;

/**
 * A view of the app's own added to the one-click login page. The stand-in never shows that page
 * (the service answers that it is not available), so the builder keeps nothing.
 */
public class AuthRegisterViewConfig {

    public static class RootViewId {
        public static final int ROOT_VIEW_ID_BODY = 1;
    }

    public static class Builder {
        public Builder setView(View view) {
            return this;
        }

        public Builder setRootViewId(int rootViewId) {
            return this;
        }

        public Builder setCustomInterface(CustomInterface customInterface) {
            return this;
        }

        public AuthRegisterViewConfig build() {
            return new AuthRegisterViewConfig();
        }
    }
}
