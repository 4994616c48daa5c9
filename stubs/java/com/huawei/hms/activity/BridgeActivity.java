// Stand-in for Huawei HMS account kit (com.huawei.hms), not served: only the members this app calls.
package com.huawei.hms.activity;

import android.app.Activity;
import android.os.Bundle;

/**
 * Where the sign-in intent leads (declared in the manifest). HMS Core cannot be reached here, so it
 * closes at once with RESULT_CANCELED and no data; the caller then reads a failed sign-in.
 */
public class BridgeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
