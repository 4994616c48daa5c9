// Stand-in for AgentWeb (com.just.agentweb), not served: only the members this app calls.
package com.just.agentweb;

import android.webkit.WebView;

/**
 * The chrome client given to AgentWeb; it also moves AgentWeb's progress indicator.
 */
public class WebChromeClient extends android.webkit.WebChromeClient {

    AgentWeb agentWeb;

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        if (agentWeb != null) {
            agentWeb.showProgress(newProgress);
        }
    }
}
