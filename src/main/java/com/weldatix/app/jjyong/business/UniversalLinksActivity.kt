/*
 * Picks a viewer from the "url" extra read in initData. initView treats that value as a local path
 * and shows it in pdfView only when it names an existing file ending in .pdf, ignoring case.
 * Otherwise showWebPage loads it in an AgentWeb placed inside webView. mAgentWeb exists only in
 * the web case, and the lifecycle overrides forward to it, doing nothing for a PDF.
 */
package com.weldatix.app.jjyong.business

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import android.widget.LinearLayout
import com.gyf.immersionbar.ImmersionBar
import com.weldatix.app.jjyong.R
import com.weldatix.app.jjyong.bases.BaseActivity
import com.weldatix.app.jjyong.databinding.ActivityUniversalLinksBinding
import com.weldatix.app.jjyong.utils.log.LogUtils
import com.just.agentweb.AbsAgentWebSettings
import com.just.agentweb.AgentWeb
import com.just.agentweb.AgentWebConfig
import com.just.agentweb.DefaultWebClient
import com.just.agentweb.WebChromeClient
import com.just.agentweb.WebViewClient
import java.io.File

/**
 * Shows the document behind the "url" extra: a local .pdf file in pdfView, anything else as a web
 * page through AgentWeb in webView.
 */
class UniversalLinksActivity : BaseActivity<ActivityUniversalLinksBinding>() {

    /**
     * Read once in initData; it is null when the intent has no such extra.
     */
    private var url: String? = null

    private var mAgentWeb: AgentWeb? = null

    private val mWebViewClient = object : WebViewClient() {}

    private val mWebChromeClient = object : WebChromeClient() {}

    override fun inflateBinding(): ActivityUniversalLinksBinding {
        return ActivityUniversalLinksBinding.inflate(layoutInflater)
    }

    override fun initData() {
        ImmersionBar.with(this).fitsSystemWindows(true).statusBarColor(R.color.white).init()
        url = intent.getStringExtra("url")
    }

    override fun initView() {
        // No endpoint exists for withdrawing consent, so its button stays hidden.
        binding?.tvWithdrawalOfConsent?.visibility = View.GONE
        val file = url?.let { File(it) }
        if (file != null && file.name.endsWith(".pdf", true) && file.isFile) {
            binding?.webView?.visibility = View.GONE
            binding?.pdfView?.visibility = View.VISIBLE
            // A PDF that fails to open is logged and toasted. The screen then stays on the empty
            // pdfView and does not fall back to the web branch.
            try {
                binding?.pdfView?.showPdf(file)
            } catch (e: Exception) {
                LogUtils.tag("UniversalLinks").e(e.toString())
                myToast?.showToast("文件打开失败")
            }
        } else {
            binding?.pdfView?.visibility = View.GONE
            binding?.webView?.visibility = View.VISIBLE
            showWebPage()
        }
    }

    private fun showWebPage() {
        AgentWebConfig.clearDiskCache(this)
        mAgentWeb = AgentWeb.with(this)
            .setAgentWebParent(binding?.webView, -1, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            .useDefaultIndicator(Color.parseColor("#3B5BF1"), 3)
            .setWebViewClient(mWebViewClient)
            .setWebChromeClient(mWebChromeClient)
            .setSecurityType(AgentWeb.SecurityType.STRICT_CHECK)
            .setMainFrameErrorView(com.just.agentweb.R.layout.agentweb_error_page, -1)
            .setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays.ASK)
            .interceptUnkownUrl()
            .setAgentWebWebSettings(object : AbsAgentWebSettings() {
                override fun bindAgentWebSupport(agentWeb: AgentWeb?) {}
            })
            .createAgentWeb()
            .ready()
            .go(url)

        // These settings are read from the AgentWeb just built, and they are applied after go(url)
        // has already been called.
        val webSettings = mAgentWeb?.agentWebSettings?.webSettings
        webSettings?.javaScriptEnabled = true
        webSettings?.useWideViewPort = true
        webSettings?.builtInZoomControls = true
        webSettings?.setSupportZoom(true)
        webSettings?.displayZoomControls = false
        webSettings?.loadWithOverviewMode = true
        // File access is off in every form, so the page cannot read local files through file URLs.
        webSettings?.allowFileAccess = false
        webSettings?.allowFileAccessFromFileURLs = false
        webSettings?.allowUniversalAccessFromFileURLs = false
        webSettings?.defaultTextEncodingName = "utf-8"
        webSettings?.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        // Returning true consumes every long press, so the WebView's own long-press handling never
        // runs.
        mAgentWeb?.webCreator?.webView?.setOnLongClickListener { true }
        mAgentWeb?.webCreator?.webView?.overScrollMode = View.OVER_SCROLL_NEVER
    }

    override fun setListener() {
        binding?.imgBack?.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.img_back -> finish()
        }
    }

    /**
     * Each lifecycle call is forwarded before super so the page pauses and resumes with the
     * activity. In the PDF case mAgentWeb is null, and these calls do nothing.
     */
    override fun onResume() {
        mAgentWeb?.webLifeCycle?.onResume()
        super.onResume()
    }

    override fun onPause() {
        mAgentWeb?.webLifeCycle?.onPause()
        super.onPause()
    }

    override fun onDestroy() {
        mAgentWeb?.webLifeCycle?.onDestroy()
        super.onDestroy()
    }
}
