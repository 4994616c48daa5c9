// Stand-in for AgentWeb (com.just.agentweb), not served: only the members this app calls.
package com.just.agentweb;

/**
 * Holds how links to other apps (schemes other than http, https, file, about, data, javascript and
 * blob) are opened; AgentWeb applies it.
 */
public final class DefaultWebClient {

    private DefaultWebClient() {
    }

    public enum OpenOtherPageWays {
        /** Ask the user before handing the link to another app. */
        ASK
    }
}
