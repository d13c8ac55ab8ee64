// Stand-in for AgentWeb's settings interface (see AgentWeb in this folder).
package com.just.agentweb;

import android.webkit.WebSettings;
import android.webkit.WebView;

public interface IAgentWebSettings<T extends WebSettings> {

    /** Takes over the settings of the given WebView; returns the settings holder to use. */
    IAgentWebSettings<?> toSetting(WebView webView);

    T getWebSettings();
}
