/*
 * WebView whose constructors swap the given context before building the view. Below API 23 they
 * use a configuration context; on 23 and later the caller's context passes through unchanged.
 */
package com.melnelix.z92waiyu.view.customView;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebView;

import androidx.annotation.RequiresApi;

public class LollipopFixedWebView extends WebView {
    public LollipopFixedWebView(Context context) {
        this(context, null);
    }

    /**
     * Below API 23 this returns the context from createConfigurationContext for a new
     * Configuration instead of the caller's context.
     */
    private static Context getFixedContext(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return context.createConfigurationContext(new Configuration());
        }
        return context;
    }

    public LollipopFixedWebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LollipopFixedWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(getFixedContext(context), attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public LollipopFixedWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(getFixedContext(context), attrs, defStyleAttr, defStyleRes);
    }
}
