/*
 * Walks the user through a list of documents passed in as JSON, showing each in an embedded
 * AgentWeb view and keeping the forward button disabled until a countdown for that document has
 * run. initData parses the intent extra into myProtocols, and initView builds the web view with
 * caching turned off. setListener wires the buttons and calls previewFile, which copies the links
 * into myLinksList and loads the first one. showFile records the direction and loads the page at
 * readIndex; onPageFinished then starts timeNext or timeLast when moving forward, or re-enables
 * the button at once when moving back. Accepting the last document calls readDone on
 * InteractWithFlutterActivity.flutterActivity and closes the screen.
 */
package com.weldatix.app.jjyong.business.protocols

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.Color
import android.net.ConnectivityManager
import android.os.CountDownTimer
import android.os.Handler
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.LinearLayout

import androidx.core.content.res.ResourcesCompat

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.gyf.immersionbar.ImmersionBar
import com.weldatix.app.jjyong.InteractWithFlutterActivity
import com.weldatix.app.jjyong.R
import com.weldatix.app.jjyong.bases.BaseActivity
import com.weldatix.app.jjyong.beans.ResponseArrayBean.ResponseArrayModel
import com.weldatix.app.jjyong.databinding.ActivityMandatoryReadingBinding
import com.weldatix.app.jjyong.utils.log.LogUtils
import com.just.agentweb.AbsAgentWebSettings
import com.just.agentweb.AgentWeb
import com.just.agentweb.AgentWebConfig
import com.just.agentweb.DefaultWebClient
import com.just.agentweb.IAgentWebSettings
import com.just.agentweb.WebChromeClient
import com.just.agentweb.WebViewClient

class MandatoryReadingActivity : BaseActivity<ActivityMandatoryReadingBinding>() {
    /**
     * Documents parsed from the "myProtocols" intent extra; stays empty when parsing fails.
     */
    private val myProtocols = ArrayList<ResponseArrayModel>()
    /**
     * Copies carrying only viewLink and readSecond, built in previewFile; readIndex indexes this
     * list.
     */
    private val myLinksList: ArrayList<ResponseArrayModel> = ArrayList()
    /**
     * Index of the shown document, raised by the next button and lowered by the previous button.
     */
    private var readIndex = 0
    /**
     * Countdown for the current document, replaced on each forward load and cancelled on a
     * backward load and in onDestroy.
     */
    private var timer: CountDownTimer? = null
    private var pageLoaded = false//当前页面是否加载完毕
    /**
     * Direction passed to the last showFile call, 1 forward and 0 back, read once the page
     * finishes loading.
     */
    private var myDirection:Int? = null
    private var mAgentWeb: AgentWeb? = null

    override fun inflateBinding(): ActivityMandatoryReadingBinding {
        return ActivityMandatoryReadingBinding.inflate(layoutInflater)
    }

    override fun initData() {
        ImmersionBar.with(this).fitsSystemWindows(true).statusBarColor(R.color.white).init()
        try {
            if (intent != null) {
                // A null extra makes Gson return null, and addAll on that, like malformed JSON,
                // lands in the catch below. myProtocols then stays empty and previewFile never
                // shows the bottom bar.
                val myData = intent.getStringExtra("myProtocols")
                val listType = object : TypeToken<ArrayList<ResponseArrayModel>>() {}.type
                myProtocols.addAll(Gson().fromJson(myData, listType))
                LogUtils.json(3, Gson().toJson(myProtocols))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    override fun initView() {
        // Clearing the disk cache here, together with LOAD_NO_CACHE below, makes each document
        // load from the network rather than from the cache.
        AgentWebConfig.clearDiskCache(this)
        mAgentWeb = AgentWeb.with(this)
            .setAgentWebParent(binding?.container, -1, LinearLayout.LayoutParams(-1, -1))//传入AgentWeb挂载的父控件,如果你的父控件是LinearLayout ， -1表示添加到LinearLayout的最后一个位置,LayoutParams 如果为空，则默认使用 MATCH_PARENT 的模式
            .useDefaultIndicator(Color.parseColor("#3B5BF1"), 3)//进度条颜色与高度
            .setWebViewClient(mWebViewClient)
            .setWebChromeClient(mWebChromeClient)
            .setSecurityType(AgentWeb.SecurityType.STRICT_CHECK)
            .setMainFrameErrorView(com.just.agentweb.R.layout.agentweb_error_page, -1)
            .setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays.ASK)//打开其他应用时，弹窗咨询用户是否前往其他应用
            .interceptUnkownUrl() //拦截找不到相关页面的Scheme
            .setAgentWebWebSettings(object : AbsAgentWebSettings() {
                private var agentWeb: AgentWeb? = null
                override fun bindAgentWebSupport(agentWeb: AgentWeb?) {
                    this.agentWeb = agentWeb!!
                }


                // Keeps the library's default settings and only switches the cache mode off.
                override fun toSetting(webView: WebView): IAgentWebSettings<*> {
                    val set = super.toSetting(webView)
                    set.webSettings.cacheMode = WebSettings.LOAD_NO_CACHE
                    return set
                }


            })
            .createAgentWeb()
            .ready()
            .go(null)

        // These settings are applied after the view is created. File access is on, but pages
        // loaded from file URLs cannot read other files or other origins.
        mAgentWeb?.agentWebSettings?.webSettings?.javaScriptEnabled = true
        mAgentWeb?.agentWebSettings?.webSettings?.useWideViewPort = true
        mAgentWeb?.agentWebSettings?.webSettings?.builtInZoomControls = true
        mAgentWeb?.agentWebSettings?.webSettings?.setSupportZoom(true)
        mAgentWeb?.agentWebSettings?.webSettings?.displayZoomControls = false
        mAgentWeb?.agentWebSettings?.webSettings?.loadWithOverviewMode = true
        mAgentWeb?.agentWebSettings?.webSettings?.allowFileAccess = true
        mAgentWeb?.agentWebSettings?.webSettings?.setAllowFileAccessFromFileURLs(false)
        mAgentWeb?.agentWebSettings?.webSettings?.setAllowUniversalAccessFromFileURLs(false)
        mAgentWeb?.agentWebSettings?.webSettings?.setDefaultTextEncodingName("utf-8")
        mAgentWeb?.agentWebSettings?.webSettings?.mixedContentMode=WebSettings.MIXED_CONTENT_ALWAYS_ALLOW//允许https页面加载http资源

        // Consuming the long click suppresses the web view's default long-press handling.
        mAgentWeb?.webCreator?.webView?.setOnLongClickListener { true }
        mAgentWeb?.webCreator?.webView?.overScrollMode = View.OVER_SCROLL_NEVER
        mAgentWeb?.webCreator?.webView?.isHorizontalScrollBarEnabled = false
        mAgentWeb?.webCreator?.webView?.isVerticalScrollBarEnabled = false

    }

    override fun setListener() {
        binding?.imgBack?.setOnClickListener(this)
        binding?.tvNext?.setOnClickListener(this)
        binding?.tvPrevious?.setOnClickListener(this)
        // The next button starts disabled; only a finished countdown or a backward load enables
        // it.
        binding?.tvNext?.isClickable=false

        // previewFile loads a page through mAgentWeb, so it depends on initView having created the
        // web view.
        previewFile()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.img_back -> finish()
            R.id.tv_next ->
                if (!isFastClick()) {
                    if (isNetConnected()) {
                        // The label equals "下一份" exactly only after timeNext finishes or after a
                        // backward load. On the last document the label is the agreement text
                        // instead, so the else branch completes reading. With 3 documents and
                        // readIndex 2, the click calls readDone and closes the screen.
                        if (binding?.tvNext?.text == "下一份") {
                            readIndex++
                            // Gated again until the next document's countdown runs.
                            binding?.tvNext?.isClickable = false
                            showFile(1)
                        } else {
                            InteractWithFlutterActivity.flutterActivity?.readDone()
                            finish()
                        }
                    } else {
                        myToast?.showToast("请连接网络再尝试")
                    }
                }
            // No clickable check is made here, and the backward load re-enables next at once, so a
            // document already passed is not timed again.
            R.id.tv_previous -> if (!isFastClick())
                if (isNetConnected()) {
                    // showFile hides this button at index 0, so readIndex does not drop below 0
                    // through it.
                    readIndex--
                    showFile(0)
                } else {
                    myToast?.showToast("请连接网络再尝试")
                }
        }
    }

    override fun onResume() {
        // Forwards the activity lifecycle to the web view.
        mAgentWeb?.webLifeCycle?.onResume()
        super.onResume()
    }

    override fun onPause() {
        mAgentWeb?.webLifeCycle?.onPause()
        super.onPause()
    }

    private fun previewFile() {
        for (i in 0 until myProtocols.size) {
            val myLink = ResponseArrayModel()
            myLink.viewLink = myProtocols[i].viewLink
            myLink.readSecond = myProtocols[i].readSecond
            myLinksList.add(myLink)
        }
        // The bottom bar is shown, and the first document loaded, only once there is a list to
        // page through.
        if (myLinksList.isNotEmpty()) {
            binding?.llBottom?.visibility = View.VISIBLE
            showFile(1)
        }
    }

    /**
     * Loads the document at readIndex; direction is 1 when moving forward and 0 when moving back,
     * and onPageFinished reads it to decide how the next button is set.
     */
    private fun showFile(direction:Int) {
        // The previous button is hidden only on the first document.
        binding?.tvPrevious?.visibility = if (readIndex == 0) View.GONE else View.VISIBLE
        // Resetting the flag lets onPageFinished react once for this load.
        pageLoaded=false
        myDirection=direction
        mAgentWeb?.webCreator?.webView?.loadUrl(myLinksList[readIndex].viewLink.toString())

        //延迟后重新加载页面
        Handler().postDelayed({
            // A second load of the same page after 400 ms; the pageLoaded flag keeps its finish
            // callback from starting another countdown.
            mAgentWeb?.webCreator?.webView?.reload()
        }, 400)
    }

    private val mWebViewClient = object : WebViewClient() {

        override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
        }

        // May fire several times per document, for the first load and the delayed reload;
        // pageLoaded restricts the handling to the first call with full progress.
        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            if (!pageLoaded){
                if (view == mAgentWeb?.webCreator?.webView){
                        if (view?.progress == 100) {
                            pageLoaded=true
                            when (myDirection) {
                                // With 3 documents, indexes 0 and 1 get timeNext and index 2 gets
                                // timeLast.
                                1 -> if (readIndex < myLinksList.size - 1) {
                                    // readSecond must be set on every document reached moving
                                    // forward.
                                    timer = timeNext(myLinksList[readIndex].readSecond!!)
                                } else
                                    timer = timeLast(myLinksList[readIndex].readSecond!!)
                                0 -> {
                                    // Stops the countdown of the document just left, so its ticks
                                    // no longer grey out the button that is re-enabled below.
                                    timer?.cancel()
                                    binding?.tvNext?.setText("下一份")
                                    binding?.tvNext?.setBackground(ResourcesCompat.getDrawable(resources,R.drawable.shape_app_blue_bac10,null))
                                    binding?.tvNext?.setClickable(true)
                                }
                            }
                        }
                }
            }
            // Logs the progress on every call, whether or not it was handled.
            Log.e("onPageFinished","${view?.progress}")

        }

        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
            return super.shouldOverrideUrlLoading(view, request)
        }
    }
    private val mWebChromeClient = object : WebChromeClient() {
        override fun onProgressChanged(view: WebView?, newProgress: Int) {
            super.onProgressChanged(view, newProgress)
        }
    }

    /**
     * Runs for (second + 1) seconds with one tick per second. For second 5 the timer lasts 6000
     * ms, and integer division of the remaining milliseconds gives the count shown.
     */
    private fun timeNext(second:Int): CountDownTimer {
        return object : CountDownTimer(((second + 1) * 1000).toLong(), 1000) {
            @SuppressLint("SetTextI18n")
            override fun onTick(millisUntilFinished: Long) {
                // Every tick greys out and disables the button again, so it stays locked until
                // onFinish.
                binding?.tvNext?.setText("下一份(" + millisUntilFinished / 1000 + "s)")
                binding?.tvNext?.setBackground(ResourcesCompat.getDrawable(resources,R.drawable.shape_gray_bac10,null))
                binding?.tvNext?.setClickable(false)
            }

            @SuppressLint("SetTextI18n")
            override fun onFinish() {
                // Sets the exact label that onClick compares against to move to the next document.
                binding?.tvNext?.setText("下一份")
                binding?.tvNext?.setBackground(ResourcesCompat.getDrawable(resources,R.drawable.shape_app_blue_bac10,null))
                binding?.tvNext?.setClickable(true)
            }
        }.start()
    }

    /**
     * Same timing as timeNext, but with the agreement label, which onClick's else branch treats as
     * finishing the reading.
     */
    private fun timeLast(second:Int): CountDownTimer {
        return object : CountDownTimer(((second + 1) * 1000).toLong(), 1000) {
            @SuppressLint("SetTextI18n")
            override fun onTick(millisUntilFinished: Long) {
                binding?.tvNext?.setText("我已全部阅读并同意签署(" + millisUntilFinished / 1000 + "s)")
                binding?.tvNext?.setBackground(ResourcesCompat.getDrawable(resources,R.drawable.shape_gray_bac10,null))
                binding?.tvNext?.setClickable(false)
            }

            @SuppressLint("SetTextI18n")
            override fun onFinish() {
                binding?.tvNext?.setText("我已全部阅读并同意签署")
                binding?.tvNext?.setBackground(ResourcesCompat.getDrawable(resources,R.drawable.shape_app_blue_bac10,null))
                binding?.tvNext?.setClickable(true)
            }
        }.start()
    }

    /**
     * Returns true only when an active network exists and reports itself connected; any exception
     * counts as offline.
     */
    private fun isNetConnected(): Boolean {
        try {
            val connectivityManager = getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
            val info = connectivityManager.activeNetworkInfo
            return if (info != null && info.isConnected) {
                true
            } else false
        } catch (e: Exception) {
            return false
        }
    }

    override fun onDestroy() {
        mAgentWeb?.webLifeCycle?.onDestroy()
        super.onDestroy()
        // Cancelling the timer keeps later ticks from touching the views of the destroyed screen.
        if (timer != null) {
            timer?.cancel()
            timer=null
        }
    }

    /**
     * The back key closes the screen without calling readDone.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                finish()
                true
            }
            else -> super.onKeyDown(keyCode, event)
        }
    }
}
