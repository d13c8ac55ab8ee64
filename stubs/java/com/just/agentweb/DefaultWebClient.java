// Stand-in for AgentWeb's link handling options (see AgentWeb and WebViewClient in this folder).
package com.just.agentweb;

public final class DefaultWebClient {

    /** How a link that another app handles is opened; ASK asks the user first. */
    public enum OpenOtherPageWays {
        ASK
    }

    private DefaultWebClient() {
    }
}
