/*
 * Runs the account-deletion screen. On load it fetches the deletion agreements for the "appCancel"
 * page into protocolsList. The logoff button first asks the server whether the account may be
 * cancelled. If it may, a bottom dialog shows the first agreement in a web view, or, when none
 * were fetched, an SMS code is requested at once; the entered code is verified and then the cancel
 * request is sent. The loading box and the logoff button's clickability are shared across this
 * chain: the verify step leaves them held on success so the cancel step can release them, and a
 * 401 from any step calls the Flutter activity's logout.
 */
package com.weldatix.app.jjyong.business.set

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.CountDownTimer
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import android.widget.LinearLayout
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.gyf.immersionbar.ImmersionBar
import com.weldatix.app.jjyong.InteractWithFlutterActivity
import com.weldatix.app.jjyong.MyApi
import com.weldatix.app.jjyong.R
import com.weldatix.app.jjyong.bases.BaseActivity
import com.weldatix.app.jjyong.beans.BaseBean
import com.weldatix.app.jjyong.beans.ResponseArrayBean
import com.weldatix.app.jjyong.databinding.ActivityCancelAccountBinding
import com.weldatix.app.jjyong.databinding.DialogLogoffBinding
import com.weldatix.app.jjyong.network.OkHttp
import com.weldatix.app.jjyong.network.callback.StringCallback
import com.weldatix.app.jjyong.utils.MyTools
import com.weldatix.app.jjyong.views.PasswordEditText
import com.weldatix.app.jjyong.views.PayPasswordView
import com.hjq.gson.factory.GsonFactory
import com.just.agentweb.AbsAgentWebSettings
import com.just.agentweb.AgentWeb
import com.just.agentweb.AgentWebConfig
import com.just.agentweb.DefaultWebClient
import com.just.agentweb.WebChromeClient
import com.just.agentweb.WebViewClient
import okhttp3.Call

/**
 * setListener only gives the resend link a listener if initView has already created
 * myPasswordView; otherwise the safe call skips it.
 */
class CancelAccountActivity : BaseActivity<ActivityCancelAccountBinding>() {


    /**
     * One sheet is reused for every code entry; openPayPasswordDialog sets its content to
     * myPasswordView on each open, and onDestroy dismisses it and drops it.
     */
    private var bottomSheetDialog: BottomSheetDialog? = null

    /**
     * Built once in initView from the stored mobile value; it holds the code field, the close
     * button and the resend link whose text and clickability the timer drives.
     */
    private var myPasswordView: PayPasswordView? = null

    /**
     * A 60,000 ms countdown ticking each 1,000 ms, started after each successful code send, which
     * locks the resend link until onFinish unlocks it.
     */
    private var timer: CountDownTimer? = null

    // 注销协议列表
    private val protocolsList : ArrayList<ResponseArrayBean.ResponseArrayModel> = arrayListOf()

    override fun inflateBinding(): ActivityCancelAccountBinding {
        return ActivityCancelAccountBinding.inflate(layoutInflater)
    }

    override fun initData() {
        ImmersionBar.with(this).statusBarDarkFont(false).navigationBarColor("#FFFFFF").init()
    }

    override fun initView() {
        loadTheLoadingBox(binding?.root)
        // 状态栏
        val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ImmersionBar.getStatusBarHeight(this))
        // Sizes the spacer view to the status bar height so the content starts below the bar.
        binding?.viewStatus?.layoutParams = params
        bottomSheetDialog = BottomSheetDialog(this)
        myPasswordView = MyTools.initPayPasswordView(this, 2, kv.decodeString("USER_MOBILE"))
        // 读秒时间初始化
        timer = object : CountDownTimer(60 * 1000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // Remaining time is divided as an integer, so 45,300 ms left shows "45s".
                myPasswordView?.forgotPassword?.text = "${millisUntilFinished / 1000}s"
                myPasswordView?.forgotPassword?.isClickable = false
            }
            override fun onFinish() {
                // Re-enables the resend link once the 60 seconds are up, with a text inviting a
                // new request.
                myPasswordView?.forgotPassword?.text = "重新获取"
                myPasswordView?.forgotPassword?.isClickable = true
            }
        }
        // Runs once per activity creation; the list it fills is only appended to, and later
        // decides whether the agreement dialog appears.
        queryProtocolsBasedOnScenarios()
    }

    // 绑定事件监听
    override fun setListener() {
        binding?.imgBack?.setOnClickListener(this)
        binding?.tvCustomer?.setOnClickListener(this)
        binding?.tvLogoff?.setOnClickListener(this)
        // Resend passes source 1, so a successful send restarts the timer without reopening the
        // sheet.
        myPasswordView?.forgotPassword?.setOnClickListener { getVerificationCode(1) }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.img_back -> {
                finish()
            }
            R.id.tv_customer -> {
                // isFastClick filters repeated taps so one tap opens at most one customer-service
                // screen.
                if (!isFastClick()) {
                    val intent = Intent(this, CustomerServiceCenterActivity::class.java)
                    startActivity(intent)
                }
            }
            R.id.tv_logoff -> {
                // The same double-tap guard applies here; the button is also made unclickable
                // while the check request runs.
                if (!isFastClick()) {
                    determineWhetherUserCanLogOut()
                }
            }
        }
    }

    /**
     * Shows the loading box, posts showPage=appCancel and hides the box in both callbacks. Only
     * code 0 changes state, by adding the returned agreements.
     */
    private fun queryProtocolsBasedOnScenarios() {
        showDialog()
        OkHttp.post()
            .url("${MyApi.URL}/user-server/app-api/agreement/getAgreementByShowPage")
            .addParams("showPage","appCancel")
            .build().execute(object : StringCallback() {
                override fun onResponse(response: String?, id: Int) {
                    hideDialog()
                    val baseBean = GsonFactory.getSingletonGson().fromJson(response, ResponseArrayBean::class.java)
                    when (baseBean.code) {
                        0 -> {
                            // Only a non-empty data list is added; an empty or absent list leaves
                            // protocolsList empty, so the logoff path skips the dialog and goes
                            // straight to the SMS code.
                            if (baseBean.data != null && baseBean.data!!.isNotEmpty()) {
                                // 注销协议列表
                                protocolsList.addAll(baseBean.data!!)
                            }
                        }
                        401 -> {
                            InteractWithFlutterActivity.flutterActivity?.logout()
                        }
                        else -> {
                            myToast?.showToast(baseBean.msg)
                        }
                    }
                }

                override fun onError(call: Call?, e: Exception?, id: Int) {
                    hideDialog()
                }
            })
    }

    /**
     * Server pre-check before deletion. The logoff button stays unclickable until either callback
     * runs, so a second check can't start while one is pending.
     */
    private fun determineWhetherUserCanLogOut() {
        showDialog()
        binding?.tvLogoff?.isClickable = false
        OkHttp.post()
            .url("${MyApi.URL}/user-server/app-api/app/checkCancel")
            .build().execute(object : StringCallback() {
                override fun onResponse(response: String?, id: Int) {
                    hideDialog()
                    binding?.tvLogoff?.isClickable = true
                    val baseBean = GsonFactory.getSingletonGson().fromJson(response, BaseBean::class.java)
                    when (baseBean.code) {
                        0 -> {
                            // With two agreements fetched, the dialog shows the first one and only
                            // its confirm button requests the code; with none, the code is
                            // requested at once.
                            if (protocolsList.isNotEmpty()) {
                                LogoffDialog(this@CancelAccountActivity).show()
                            } else {
                                getVerificationCode(0)
                            }
                        }
                        401 -> {
                            InteractWithFlutterActivity.flutterActivity?.logout()
                        }
                        else -> {
                            myToast?.showToast(baseBean.msg)
                        }
                    }
                }

                override fun onError(call: Call?, e: Exception?, id: Int) {
                    hideDialog()
                    binding?.tvLogoff?.isClickable = true
                }

            })
    }

    /**
     * source == 0 opens the code entry sheet once the code is sent; source == 1 comes from the
     * resend link while the sheet is already open, so it only restarts the countdown.
     */
    private fun getVerificationCode(source: Int) {
        // Every send gets a fresh random value and a millisecond timestamp. Both go into the
        // signature and are sent again as headers.
        val r = MyTools.randomCode
        val t = System.currentTimeMillis()
        // fs is the MD5 of the random value, the timestamp, the stored phone text and a fixed
        // suffix, joined as strings in that order; the phone sent as a parameter is read from the
        // same key.
        val fs = MyTools.md5(r + t + kv.decodeString("USER_MOBILE_TEXT") + "YOUR_SIGN_SALT")
        OkHttp.post()
            .url(MyApi.URL + "/user-server/app-api/sms/send/code")
            .addHeader("r", r)
            .addHeader("t", t.toString())
            .addHeader("fs", fs)
            .addParams("type", "logout")
            .addParams("phoneNumber", kv.decodeString("USER_MOBILE_TEXT"))
            .build().execute(object : StringCallback() {
                override fun onResponse(response: String?, id: Int) {
                    val baseBean = GsonFactory.getSingletonGson().fromJson(response, BaseBean::class.java)
                    when (baseBean.code) {
                        0 -> {
                            // The timer starts before the sheet opens, so the resend link is
                            // already locked when the sheet first shows.
                            timer?.start()
                            if (source == 0) {
                                openPayPasswordDialog()
                            }
                        }
                        401 -> {
                            InteractWithFlutterActivity.flutterActivity?.logout()
                        }
                        else -> {
                            myToast?.showToast(baseBean.msg)
                        }
                    }
                }

                // A transport failure leaves everything as it was: no toast, no sheet, and the
                // timer not started.
                override fun onError(call: Call?, e: Exception?, id: Int) {

                }
            })
    }

    /**
     * Needs initView to have created myPasswordView, since it is asserted non-null here; the
     * content, the full-code listener and the close listener are set again on every open.
     */
    private fun openPayPasswordDialog() {
        bottomSheetDialog?.setContentView(myPasswordView!!)
        bottomSheetDialog?.setCanceledOnTouchOutside(false)
        bottomSheetDialog?.show()
        // The entered code goes to verification when the field reports it is full, so no submit
        // button is involved.
        myPasswordView?.mPasswordEditText?.setPasswordFullListener(PasswordEditText.PasswordFullListener {
            verifyTheVerificationCode(it)
        })
        myPasswordView?.close?.setOnClickListener {
            // Closing only hides the sheet; the timer keeps running, so reopening through logoff
            // sends a new code and restarts it.
            bottomSheetDialog?.dismiss()
        }
    }

    /**
     * Posts the code with type logout and the stored phone text. On success the loading box stays
     * up and the button stays disabled, because cancelAccount's callbacks release them; every
     * other outcome releases them here.
     */
    private fun verifyTheVerificationCode(code: String?) {
        showDialog()
        binding?.tvLogoff?.isClickable = false
        OkHttp.post()
            .url("${MyApi.URL}/user-server/app-api/sms/verify")
            .addParams("type", "logout")
            .addParams("verifyCode", code)
            .addParams("phoneNumber", kv.decodeString("USER_MOBILE_TEXT"))
            .build().execute(object : StringCallback() {
                override fun onResponse(response: String?, id: Int) {
                    val baseBean = GsonFactory.getSingletonGson().fromJson(response, BaseBean::class.java)
                    when (baseBean.code) {
                        0 -> {
                            // Dismisses the sheet before the cancel request so the code entry
                            // can't be used again while it runs.
                            bottomSheetDialog?.dismiss()
                            cancelAccount()
                        }
                        401 -> {
                            bottomSheetDialog?.dismiss()
                            hideDialog()
                            binding?.tvLogoff?.isClickable = true
                            InteractWithFlutterActivity.flutterActivity?.logout()
                        }
                        else -> {
                            hideDialog()
                            binding?.tvLogoff?.isClickable = true
                            myToast?.showToast(baseBean.msg)
                        }
                    }
                }

                override fun onError(call: Call?, e: Exception?, id: Int) {
                    hideDialog()
                    binding?.tvLogoff?.isClickable = true
                }
            })
    }

    // 注销账号
    private fun cancelAccount() {
        // Final deletion request with no parameters. Both callbacks hide the loading box that
        // verifyTheVerificationCode left showing and re-enable the logoff button.
        OkHttp.post()
            .url("${MyApi.URL}/user-server/app-api/app/cancel")
            .build().execute(object : StringCallback() {
                override fun onResponse(response: String?, id: Int) {
                    hideDialog()
                    binding?.tvLogoff?.isClickable = true
                    val baseBean = GsonFactory.getSingletonGson().fromJson(response, BaseBean::class.java)
                    when (baseBean.code) {
                        0 -> {
                            myToast?.showToast("账号已注销")
                            // Success calls the logout overload with a null argument, which is a
                            // different call from the no-argument logout used for 401.
                            InteractWithFlutterActivity.flutterActivity?.logout(null)
                        }
                        401 -> {
                            InteractWithFlutterActivity.flutterActivity?.logout()
                        }
                        else -> {
                            myToast?.showToast(baseBean.msg)
                        }
                    }
                }

                override fun onError(call: Call?, e: Exception?, id: Int) {
                    hideDialog()
                    binding?.tvLogoff?.isClickable = true
                }
            })
    }

    // 注销提示对话框
    inner class LogoffDialog(context: Context) : Dialog(context, R.style.DialogTheme) {

        /**
         * Assigned in onCreate, so it can only be read after the dialog has been shown.
         */
        private lateinit var dialogBinding: DialogLogoffBinding

        /**
         * Empty subclasses keep the library's default page and chrome handling.
         */
        private val mWebViewClient = object : WebViewClient() {}

        private val mWebChromeClient = object : WebChromeClient() {}

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            dialogBinding = DialogLogoffBinding.inflate(layoutInflater)
            setContentView(dialogBinding.root)
            // 设置宽度为屏宽, 靠近屏幕底部。
            val window = this.window!!
            val wlp = window.attributes
            // Full screen width in pixels, e.g. 1080 on a 1080-pixel-wide display; together with
            // bottom gravity this makes a bottom sheet.
            wlp.width = context.resources.displayMetrics.widthPixels
            window.attributes = wlp
            window.setGravity(Gravity.BOTTOM)
            // 底部弹出样式
            window.setWindowAnimations(R.style.BottomDialog)
            // AgentWeb配置
            AgentWebConfig.clearDiskCache(this@CancelAccountActivity)
            // The AgentWeb is built on the activity but placed inside the dialog's llWebView
            // container, filling it.
            val mAgentWeb = AgentWeb.with(this@CancelAccountActivity)
                // 传入AgentWeb的父控件
                .setAgentWebParent(dialogBinding.llWebView, -1, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
                // 进度条颜色样式设置
                .useDefaultIndicator(Color.parseColor("#00000000"), 0)
                // 设置WebViewClient
                .setWebViewClient(mWebViewClient)
                // 设置WebChromeClient
                .setWebChromeClient(mWebChromeClient)
                // 严格模式
                .setSecurityType(AgentWeb.SecurityType.STRICT_CHECK)
                // 错误页面展示
                .setMainFrameErrorView(com.just.agentweb.R.layout.agentweb_error_page, -1)
                // 打开其他应用前询问
                .setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays.ASK)
                // 拦截找不到相关页面的Url
                .interceptUnkownUrl()
                // 设置WebSettings
                .setAgentWebWebSettings(object : AbsAgentWebSettings() {
                    // Left empty; the WebSettings are adjusted directly after creation below
                    // instead.
                    override fun bindAgentWebSupport(agentWeb: AgentWeb?) {}
                })
                // 创建AgentWeb
                .createAgentWeb()
                // 准备完成
                .ready()
                // 加载webUrl
                .go(protocolsList[0].viewLink)
                // 获取AgentWebSettings
            val webSettings = mAgentWeb.agentWebSettings.webSettings
            // 设置支持JS
            webSettings.javaScriptEnabled = true
            // 适应屏幕
            webSettings.useWideViewPort = true
            // 缩放视角
            webSettings.builtInZoomControls = true
            webSettings.setSupportZoom(true)
            // 不展示界面上的自带的缩放按钮
            webSettings.displayZoomControls = false
            // Together with useWideViewPort, pages first load zoomed out so their full width fits
            // the screen.
            webSettings.loadWithOverviewMode = true
            // 设置是否允许 JS 访问其他目录和自身的文件
            webSettings.allowFileAccess = false
            // These two and allowFileAccess keep file URLs from reaching local files or other
            // origins.
            webSettings.allowFileAccessFromFileURLs = false
            webSettings.allowUniversalAccessFromFileURLs = false
            // 设置字符集编码
            webSettings.defaultTextEncodingName = "utf-8"
            // 设置混合内容模式
            webSettings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
            // The underlying WebView is reached through the web creator to change behaviour that
            // WebSettings doesn't cover.
            val webView = mAgentWeb.webCreator.webView
            // 禁用长按屏幕弹出菜单
            webView.setOnLongClickListener { true }
            // 设置WebView的拖动到顶部或底部的发光效果无色
            webView.overScrollMode = View.OVER_SCROLL_NEVER
            // Hides both scrollbars; scrolling itself still works.
            webView.isHorizontalScrollBarEnabled = false
            webView.isVerticalScrollBarEnabled = false

            // Each show makes a new dialog with its own web view, which goes with it.
            setOnDismissListener { mAgentWeb.webLifeCycle.onDestroy() }
            // Cancel only dismisses; the dismiss listener above then destroys the web view.
            dialogBinding.tvCancel.setOnClickListener { dismiss() }

            // Confirm dismisses first, which tears down the web view, then requests a code with
            // source 0 so the code sheet opens once the send succeeds.
            dialogBinding.tvConfirm.setOnClickListener {
                dismiss()
                getVerificationCode(0)
            }
        }
    }

    /**
     * Releases the sheet, the code view and the timer; cancelling the timer stops ticks from
     * writing to the dropped view.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (bottomSheetDialog != null) {
            if (bottomSheetDialog != null && bottomSheetDialog!!.isShowing) {
                bottomSheetDialog!!.dismiss()
            }
            bottomSheetDialog = null
        }
        if (myPasswordView != null) {
            myPasswordView = null
        }
        if (timer != null) {
            timer!!.cancel()
            timer = null
        }
    }
}
