// Stand-in for AgentWeb's resource class (see AgentWeb in this folder): the stand-in ships no resources,
// so its error page id is 0, which setMainFrameErrorView accepts and does not use.
package com.just.agentweb;

public final class R {

    private R() {
    }

    public static final class layout {
        public static final int agentweb_error_page = 0;

        private layout() {
        }
    }
}
