// Stand-in for AgentWeb's base settings class (see AgentWeb in this folder): it holds the WebView's
// WebSettings as they are and gets the AgentWeb that uses it.
package com.just.agentweb;

import android.webkit.WebSettings;
import android.webkit.WebView;

public abstract class AbsAgentWebSettings implements IAgentWebSettings<WebSettings> {

    private WebSettings webSettings;

    protected abstract void bindAgentWebSupport(AgentWeb agentWeb);

    @Override
    public IAgentWebSettings<?> toSetting(WebView webView) {
        // These settings keep the WebView's defaults, so JavaScript stays off unless a subclass
        // turns it on; AgentWeb's own settings class enables JavaScript here.
        webSettings = webView.getSettings();
        return this;
    }

    @Override
    public WebSettings getWebSettings() {
        return webSettings;
    }
}
