/*
 * Runs the login screen, with SMS-code login and, when the JVerification SDK reports it is
 * initialised and usable, a one-click login page configured by getUiConfig. initData reads the
 * channel name from manifest meta-data and the stored agreement list. That list then sets the
 * checkbox default, the privacy links on the auth page and the loginAgreement request field. Both
 * login routes post to the server, store the returned token name and value in kv, then call
 * obtainUserInformation, which saves the user id and phone number and closes the screen. MyApi.URL
 * is shared state: the send-code and login calls assign it, and obtainUserInformation reads
 * whatever value the last of them set.
 */
package com.weldatix.app.jjyong.business.login

import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.Typeface
import android.os.Build
import android.os.CountDownTimer
import android.os.Handler
import android.text.Editable
import android.text.Html
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import cn.jiguang.verifysdk.api.AuthPageEventListener
import cn.jiguang.verifysdk.api.JVerificationInterface
import cn.jiguang.verifysdk.api.JVerifyUIConfig
import cn.jiguang.verifysdk.api.PrivacyBean
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.gyf.immersionbar.ImmersionBar
import com.weldatix.app.jjyong.MyApi
import com.weldatix.app.jjyong.R
import com.weldatix.app.jjyong.bases.BaseActivity
import com.weldatix.app.jjyong.beans.BaseBean
import com.weldatix.app.jjyong.beans.ResponseArrayBean
import com.weldatix.app.jjyong.beans.ResponseBean
import com.weldatix.app.jjyong.business.protocols.ProtocolPresentation
import com.weldatix.app.jjyong.databinding.ActivityLoginBinding
import com.weldatix.app.jjyong.network.OkHttp
import com.weldatix.app.jjyong.network.callback.StringCallback
import com.weldatix.app.jjyong.utils.MyTools
import com.weldatix.app.jjyong.utils.log.LogUtils
import com.hjq.gson.factory.GsonFactory
import okhttp3.Call
import org.json.JSONObject
import java.lang.reflect.Type
import java.util.ArrayList

class LoginActivity : BaseActivity<ActivityLoginBinding>() {

    /**
     * Channel name read from the CHANNEL_NAME meta-data, with the value sanliuling stored as 360.
     * It stays null if the lookup throws, and then both login bodies fall back to a fixed
     * loginSource string.
     */
    private var myChannel: String? = null
    /**
     * Created in initView, started only after a send-code response with code 0, and cancelled and
     * cleared in onDestroy.
     */
    private var timer: CountDownTimer? = null
    /**
     * Agreements decoded from the LandingPageAgreement kv entry. An empty list means there is
     * nothing to accept, which hides the agreement row and leaves out the privacy beans and the
     * loginAgreement field.
     */
    private val allProtocolsList = ArrayList<ResponseArrayBean.ResponseArrayModel>()
    /**
     * Stays 0 until the first send-code response with code 0, then stays 1, so the extra
     * repeat-request event fires only on later taps of the get-code button.
     */
    private var timerCount: Int = 0

    override fun inflateBinding(): ActivityLoginBinding {
        return ActivityLoginBinding.inflate(layoutInflater)
    }

    /**
     * Loads the channel and the agreement list. Each try block fails on its own, so a bad manifest
     * lookup does not stop the agreements from loading.
     */
    override fun initData() {
        ImmersionBar.with(this).fitsSystemWindows(true).statusBarColor(R.color.white).init()
        try {
            val info = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA)
            if (applicationInfo != null) {
                val channel = info.metaData.getString("CHANNEL_NAME")
                myChannel = if (channel == "sanliuling") { "360" } else { channel }
            }
        } catch (e: Exception) { e.printStackTrace() }
        try {
            // The empty default and the isNullOrEmpty check skip parsing when nothing has been
            // stored.
            val protocolJson = kv.decodeString("LandingPageAgreement", "")
            if (!protocolJson.isNullOrEmpty()) {
                val type: Type = object : TypeToken<ArrayList<ResponseArrayBean.ResponseArrayModel>>() {}.type
                allProtocolsList.addAll(Gson().fromJson<ArrayList<ResponseArrayBean.ResponseArrayModel>>(protocolJson, type))
                LogUtils.json(3, Gson().toJson(allProtocolsList))
            }
            // With agreements present the checkbox starts unchecked, so the user must tick it
            // before either login button passes its checks.
            if (allProtocolsList.isNotEmpty()) {
                binding?.llProtocol?.visibility = View.VISIBLE
                binding?.cbSelected?.isChecked = false
                ProtocolPresentation(this, allProtocolsList, "我已阅读并同意", 7, binding?.tvProtocol, "").init()
            } else {
                // With no agreements the row is hidden but the checkbox is pre-checked, so the
                // agreement checks in onClick pass without user action.
                binding?.llProtocol?.visibility = View.INVISIBLE
                binding?.cbSelected?.isChecked = true
            }
        } catch (e: Exception) {
            e.printStackTrace()
            binding?.llProtocol?.visibility = View.INVISIBLE
            binding?.cbSelected?.isChecked = true
        }
    }

    override fun initView() {
        loadTheLoadingBox(binding?.root)
        binding?.tvTitle?.textSize = 23f
        binding?.tvTitle?.typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
        binding?.tvDes?.textSize = 12f
        binding?.tvDes?.typeface = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL)
        // Counts down 60 000 ms in 1000 ms ticks. With 42 500 ms left, integer division gives 42,
        // so the button reads 42s.
        timer = object : CountDownTimer((1 * 60 * 1000).toLong(), 1000) {
            override fun onTick(millisUntilFinished: Long) {
                val second = millisUntilFinished / 1000
                binding?.tvGetCode?.text = Html.fromHtml("<font color=\"#1E6EED\">" + "重新获取(" + second + "s)" + "</font>")
                // The button is unclickable during the countdown, and onFinish makes it clickable
                // again, so the get-code button cannot be tapped while a countdown runs.
                binding?.tvGetCode?.isClickable = false
            }
            override fun onFinish() {
                binding?.tvGetCode?.text = "重新获取"
                binding?.tvGetCode?.isClickable = true
            }
        }
        // Opens the one-click page at once only when both SDK checks pass. Otherwise the one-click
        // entry is hidden and only the code-login events are recorded, with result 0 for the
        // page-launch event.
        if (JVerificationInterface.isInitSuccess() && JVerificationInterface.checkVerifyEnable(this)) {
            binding?.tvOneKeyLogin?.visibility = View.VISIBLE
            oneKeyAuthorizationPage()
        } else {
            binding?.tvOneKeyLogin?.visibility = View.GONE
            // 埋点
            MyTools.buriedPoint("login_yzmdl_uv")
            MyTools.buriedPoint("login_yzmdl_sryzmuv")
            MyTools.buriedPoint("login_yjdl_lqym", JSONObject().apply { put("result", 0) })
        }
    }

    override fun setListener() {
        binding?.imgBack?.setOnClickListener(this)
        binding?.imgClean?.setOnClickListener(this)
        binding?.tvGetCode?.setOnClickListener(this)
        binding?.slLogin?.setOnClickListener(this)
        binding?.tvOneKeyLogin?.setOnClickListener(this)
        // A long press on the title shows the channel name, when there is one, and consumes the
        // event.
        binding?.tvTitle?.setOnLongClickListener {
            if (!myChannel.isNullOrEmpty()) myToast?.showToast(myChannel)
            true
        }
        binding?.etPhone?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            // Shows the clear button only while the field has text. A separate event carrying the
            // number and its MD5 is sent after every edit that leaves an 11-character number that
            // isMobilePhone accepts.
            override fun afterTextChanged(s: Editable?) {
                if (s.toString().isEmpty()) {
                    binding?.imgClean?.visibility = View.GONE
                } else {
                    binding?.imgClean?.visibility = View.VISIBLE
                    if (s.toString().length == 11 && MyTools.isMobilePhone(s.toString())) {
                        MyTools.buriedPoint("login_yzmdl_srsjh", JSONObject().apply {
                            put("phoneNumber", s.toString())
                            put("phoneNumberMd5", MyTools.md5(s.toString()))
                        })
                    }
                }
            }
        })
        binding?.etCode?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {}
        })
        // Records an event only when the box becomes checked, not when it is unchecked.
        binding?.cbSelected?.setOnCheckedChangeListener { _, isChecked -> if (isChecked) MyTools.buriedPoint("login_yzmdl_gxxy") }
    }

    /**
     * Each branch that sends a request first checks isFastClick, then checks its inputs in order
     * and stops at the first failure with a toast.
     */
    override fun onClick(v: View?) {

        when (v?.id) {
            R.id.img_back -> { finish() }
            R.id.img_clean -> { binding?.etPhone?.setText("") }
            R.id.tv_getCode -> {
                if (isFastClick()) return
                // Checks run as empty phone, then phone format, then agreement checkbox. The code
                // field is not needed to request a code.
                if (binding?.etPhone?.text.isNullOrEmpty()) {
                    myToast?.showToast("请输入手机号码")
                    return
                }
                if (!MyTools.isMobilePhone(binding?.etPhone?.text.toString())) {
                    myToast?.showToast("请输入正确的手机号码")
                    return
                }
                if (binding?.cbSelected?.isChecked == false) {
                    myToast?.showToast("请阅读并勾选页面协议")
                    return
                }
                if (binding?.etPhone?.isFocused == true) hideSoftKeyBoard(binding?.etPhone)
                //记录获取验证码次数
                MyTools.buriedPoint("login_yzmdl_hqyzmdj")
                // timerCount is 1 only after an earlier successful send, so this repeat event
                // skips the first request.
                if (timerCount == 1) {
                    MyTools.buriedPoint("login_yzmdl_cscxhqdj")
                }
                sendVerificationCode()
            }
            R.id.sl_login -> {
                if (isFastClick()) return
                if (binding?.etPhone?.text.toString().isEmpty()) {
                    myToast?.showToast("请输入手机号码")
                    return
                }
                if (!MyTools.isMobilePhone(binding?.etPhone?.text.toString())) {
                    myToast?.showToast("请输入正确的手机号码")
                    return
                }
                // Only the length is checked, so any six characters pass and the server decides
                // whether the code is valid.
                if (binding?.etCode?.text.toString().length != 6) {
                    myToast?.showToast("请输入正确的验证码")
                    return
                }
                if (binding?.cbSelected?.isChecked == false) {
                    myToast?.showToast("请阅读并勾选页面协议")
                    return
                }
                if (binding?.etPhone?.isFocused == true) hideSoftKeyBoard(binding?.etPhone)
                verificationCodeLogin()
            }
            R.id.tv_oneKeyLogin -> {
                if (isFastClick()) return
                // The SDK state is checked again on tap, because one-click login may have become
                // unavailable after initView.
                if (JVerificationInterface.isInitSuccess() && JVerificationInterface.checkVerifyEnable(this)) {
                    oneKeyAuthorizationPage()
                } else {
                    myToast?.showToast("一键登录认证授权失败，请使用验证码登录")
                }
            }
        }
    }

    /**
     * 拉起授权页
     */
    private fun oneKeyAuthorizationPage() {
        // Records result 1 for the same page-launch event that initView records with 0 when
        // one-click login is unavailable.
        MyTools.buriedPoint("login_yjdl_lqym", JSONObject().apply { put("result", 1) })
        kv.encode("PullUpOneClickLoginPage", 1)

        // Captured by both callbacks, so the event listener logs the latest auth result code, or 0
        // before any result arrives.
        var code = 0
        JVerificationInterface.setCustomUIWithConfig(getUiConfig())
        JVerificationInterface.loginAuth(this, false, { resultCode, token, operator, _ ->
            code = resultCode
            // the login token itself is kept out of the log
            LogUtils.tag("authorizationPage").e("$code-----${if (code == 6000) "***" else token}-----$operator")
            // 6000 carries the login token
            if (code == 6000) {
                oneClickLogin(token!!)
            } else if (code != 6002 && code != 6004) {
                Handler().postDelayed({ JVerificationInterface.dismissLoginAuthActivity(true, null) }, 1000)
            }
        }, object : AuthPageEventListener() {
            override fun onEvent(cmd: Int, msg: String?) {
                LogUtils.tag("authorizationPage").d("$code-----$cmd-----$msg")
            }
        })
    }

    /**
     * Builds the auth page layout. Views added with addCustomView are placed by their
     * RelativeLayout margins in dp, and the SDK's own number, slogan, button and privacy blocks
     * use Y offsets 230, 265, 322 and 390, so these stack in that order from the top.
     */
    private fun getUiConfig(): JVerifyUIConfig {
        val uiConfigBuilder = JVerifyUIConfig.Builder()
        uiConfigBuilder.setStatusBarHidden(false)
        uiConfigBuilder.setStatusBarColorWithNav(true)
        uiConfigBuilder.setVirtualButtonTransparent(true)
        uiConfigBuilder.setNavHidden(false)
        uiConfigBuilder.setNavColor(Color.parseColor("#FFFFFF"))
        uiConfigBuilder.setNavText("")
        // The built-in nav return button is hidden, and the custom returnBtn below replaces it.
        uiConfigBuilder.setNavReturnBtnHidden(true)
        val returnBtn = ImageView(this)
        returnBtn.setImageResource(R.mipmap.image_back_arrow_black)
        val backBtnWidth = MyTools.dip(this@LoginActivity, 44f)
        val backBtnHeight = MyTools.dip(this@LoginActivity, 44f)
        val rlpReturnBtn = RelativeLayout.LayoutParams(backBtnWidth, backBtnHeight)
        rlpReturnBtn.setMargins(MyTools.dip(this@LoginActivity, 2f), 0, 0, 0)
        val padding = MyTools.dip(this@LoginActivity, 13f)
        returnBtn.setPadding(padding, padding, padding, padding)
        returnBtn.layoutParams = rlpReturnBtn
        // The custom back arrow closes the auth page and finishes this activity only inside the
        // dismiss callback, so the login screen closes after the SDK page has gone.
        uiConfigBuilder.addNavControlView(returnBtn, { context, view ->
            JVerificationInterface.dismissLoginAuthActivity(true, { code, message -> LogUtils.tag("getVerificationCodeError").d(message.toString())
                finish()
            })
        })
        uiConfigBuilder.setLogoHidden(true)
        val welcome = TextView(this)
        welcome.text = "欢迎登录节俭用"
        welcome.setTextColor(Color.parseColor("#111111"))
        welcome.textSize = 23f
        welcome.typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
        val welcomeWidth = ViewGroup.LayoutParams.WRAP_CONTENT
        val welcomeHeight = ViewGroup.LayoutParams.WRAP_CONTENT
        val rlpWelcome = RelativeLayout.LayoutParams(welcomeWidth, welcomeHeight)
        val marginTop = MyTools.dip(this@LoginActivity, 20f)
        // The welcome text sits 25 dp from the left and marginTop, 20 dp, from the top.
        rlpWelcome.setMargins(MyTools.dip(this@LoginActivity, 25f), marginTop, 0, 0)
        welcome.layoutParams = rlpWelcome
        uiConfigBuilder.addCustomView(welcome, false, null)
        val desc = TextView(this)
        desc.text = "未注册的手机号验证后自动创建账户"
        desc.setTextColor(Color.parseColor("#BFBFBF"))
        desc.textSize = 12f
        desc.typeface = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL)
        val descWidth = ViewGroup.LayoutParams.WRAP_CONTENT
        val descHeight = ViewGroup.LayoutParams.WRAP_CONTENT
        val rlpDesc = RelativeLayout.LayoutParams(descWidth, descHeight)
        // The description is placed 36 dp below the welcome text's top: 20 + 36 = 56 dp.
        rlpDesc.setMargins(MyTools.dip(this@LoginActivity, 25f), marginTop + MyTools.dip(this@LoginActivity,36f), 0, 0)
        desc.layoutParams = rlpDesc
        uiConfigBuilder.addCustomView(desc, false, null)
        val logo = ImageView(this)
        logo.setImageResource(R.mipmap.image_small_logo)
        val logoWidth = MyTools.dip(this@LoginActivity, 65f)
        val logoHeight = MyTools.dip(this@LoginActivity, 65f)
        val rlpLogo = RelativeLayout.LayoutParams(logoWidth, logoHeight)
        // The logo is centred horizontally at 20 + 36 + 77 = 133 dp from the top.
        rlpLogo.setMargins(0, marginTop + MyTools.dip(this@LoginActivity,36f) + MyTools.dip(this@LoginActivity,77f), 0, 0)
        rlpLogo.addRule(RelativeLayout.CENTER_HORIZONTAL)
        logo.layoutParams = rlpLogo
        uiConfigBuilder.addCustomView(logo, false, null)
        uiConfigBuilder.setNumberColor(Color.parseColor("#111111"))
        uiConfigBuilder.setNumberSize(23)
        uiConfigBuilder.setNumberTextBold(true)
        uiConfigBuilder.setNumFieldOffsetY(230)
        uiConfigBuilder.setSloganTextColor(Color.parseColor("#BFBFBF"))
        uiConfigBuilder.setSloganTextSize(12)
        uiConfigBuilder.setSloganTextBold(false)
        uiConfigBuilder.setSloganOffsetY(265)
        uiConfigBuilder.setLogBtnText("本机号码一键登录")
        uiConfigBuilder.setLogBtnTextColor(Color.parseColor("#FFFFFF"))
        uiConfigBuilder.setLogBtnTextSize(16)
        uiConfigBuilder.setLogBtnTextBold(false)
        // Button background and checkbox images are passed as resource names, not ids.
        uiConfigBuilder.setLogBtnImgPath("shape_app_blue_bac10")
        uiConfigBuilder.setLogBtnHeight(45)
        uiConfigBuilder.setLogBtnOffsetY(322)
        uiConfigBuilder.setCheckedImgPath("image_circle_selected")
        uiConfigBuilder.setUncheckedImgPath("image_circle_normal")
        uiConfigBuilder.setPrivacyCheckboxHidden(false)
        uiConfigBuilder.setPrivacyCheckboxSize(13)
        // The auth page's privacy box starts unchecked whether or not allProtocolsList is empty.
        uiConfigBuilder.setPrivacyState(false)
        uiConfigBuilder.setPrivacyText("使用手机号码登录并同意", "")
        uiConfigBuilder.setPrivacyTextSize(12)
        uiConfigBuilder.setAppPrivacyColor(Color.parseColor("#999999"), Color.parseColor("#1E6EED"))
        uiConfigBuilder.setPrivacyWithBookTitleMark(true)
        uiConfigBuilder.setPrivacyTextBold(false)
        uiConfigBuilder.setPrivacyUnderlineText(false)
        uiConfigBuilder.setPrivacyMarginL(25)
        uiConfigBuilder.setPrivacyMarginR(25)
        uiConfigBuilder.setPrivacyMarginT(390)
        // Privacy links come from allProtocolsList when getUiConfig runs, so agreements loaded
        // after that are not shown on the page.
        if (allProtocolsList.isNotEmpty()) {
            val privacyBeanArrayList = ArrayList<PrivacyBean>()
            for (i in allProtocolsList.indices) {
                // The 《 and 》 marks are stripped from each name, and
                // setPrivacyWithBookTitleMark(true) is set above, so the stored name's own marks
                // are not passed to the SDK.
                privacyBeanArrayList.add(PrivacyBean(allProtocolsList[i].agreementName?.replace("《", "")?.replace("》", ""), allProtocolsList[i].viewLink, ""))
            }
            uiConfigBuilder.setPrivacyNameAndUrlBeanList(privacyBeanArrayList)
        }
        // A centred custom toast with the layout_toast view is handed to the SDK as its hint
        // toast, and the SDK's privacy dialog is turned off with enablePrivacyCheckDialog(false).
        val toast = Toast(this@LoginActivity)
        val view = LayoutInflater.from(this@LoginActivity).inflate(R.layout.layout_toast, null)
        (view.findViewById<View>(R.id.tv_toast) as TextView).text = "请先勾选协议"
        toast.view = view
        toast.duration = Toast.LENGTH_SHORT
        toast.setGravity(Gravity.CENTER, 0, 0)
        uiConfigBuilder.enableHintToast(true, toast)
        uiConfigBuilder.enablePrivacyCheckDialog(false)
        uiConfigBuilder.setPrivacyNavColor(Color.parseColor("#1E6EED"))
        uiConfigBuilder.setPrivacyNavTitleTextColor(Color.parseColor("#FFFFFF"))
        uiConfigBuilder.setPrivacyNavTitleTextSize(15)
        uiConfigBuilder.setPrivacyStatusBarColorWithNav(true)
        uiConfigBuilder.setPrivacyStatusBarHidden(false)
        val otherLogin = TextView(this@LoginActivity)
        otherLogin.text = "验证码登录"
        otherLogin.setTextColor(Color.parseColor("#888888"))
        otherLogin.textSize = 14f
        otherLogin.setPadding(MyTools.dip2px(this@LoginActivity, 20f), MyTools.dip2px(this@LoginActivity, 20f), MyTools.dip2px(this@LoginActivity, 20f), MyTools.dip2px(this@LoginActivity, 20f))
        val otherLoginWidth = ViewGroup.LayoutParams.WRAP_CONTENT
        val otherLoginHeight = ViewGroup.LayoutParams.WRAP_CONTENT //赋予高宽参数，写成MATCH_PARENT会直接占满整行
        val rlpOtherLogin = RelativeLayout.LayoutParams(otherLoginWidth, otherLoginHeight)
        // The code-login link is centred at 646 dp from the top, with 20 dp padding on every side
        // to widen its tap area.
        rlpOtherLogin.setMargins(0, MyTools.dip(this@LoginActivity, 646f), 0, 0)
        rlpOtherLogin.addRule(RelativeLayout.CENTER_HORIZONTAL)
        otherLogin.layoutParams = rlpOtherLogin
        // Passes true, unlike the header views, which pass false and no listener. The listener
        // only records the code-login events.
        uiConfigBuilder.addCustomView(otherLogin, true) { context, view ->
            // 埋点
            MyTools.buriedPoint("login_yzmdl_djdxyzmdl")
            MyTools.buriedPoint("login_yzmdl_uv")
            MyTools.buriedPoint("login_yzmdl_sryzmuv")
        }
        return uiConfigBuilder.build()
    }

    /**
     * Posts the one-click token with the same device and agreement fields as the code login, but
     * with an empty loginOaid.
     */
    private fun oneClickLogin(token: String) {
        val obj = JSONObject()
        obj.put("loginToken", token)
        obj.put("loginOaid", "")
        obj.put("loginSource", if (myChannel.isNullOrEmpty()) "xiaomi" else myChannel)
        if (allProtocolsList.isNotEmpty()) {
            var agreement = ""
            // Builds id/version pairs joined by commas. Ids 3 and 5 with versions 2 and 1 give
            // 3/2,5/1, after dropLast removes the trailing comma.
            for (i in allProtocolsList.indices) { agreement = agreement + allProtocolsList[i].id + "/" + allProtocolsList[i].agreementVersion + "," }
            obj.put("loginAgreement", agreement.dropLast(1))
        }
        obj.put("channelNo", 1000)
        obj.put("loginEquipment", Build.BRAND + " " + Build.MODEL)
        obj.put("phoneSystemVersion", "Android " + Build.VERSION.RELEASE)
        // Set before the request, so the following obtainUserInformation call uses this base URL
        // as well.
        MyApi.URL = "https://assist.app.example/api"
        OkHttp.postString().url(MyApi.URL + "/user-server/app-api/app/oneClickLogin").content(obj.toString()).build().execute(object : StringCallback() {
            override fun onError(call: Call?, e: Exception?, id: Int)  { }
            override fun onResponse(response: String?, id: Int) {
                val bean = GsonFactory.getSingletonGson().fromJson(response, ResponseBean::class.java)
                // On code 0 the auth page stays open until obtainUserInformation finishes, and
                // loginType 1 tells that method to close it.
                if (bean.code == 0) {
                    // 存token 获取用户信息
                    kv.encode("TOKEN_KEY", bean.data?.tokenName)
                    kv.encode("TOKEN_VALUE", bean.data?.tokenValue)
                    obtainUserInformation(1)
                } else {
                    // On a server error the auth page is closed and the message is shown, leaving
                    // this screen open for code login.
                    JVerificationInterface.dismissLoginAuthActivity(true, null)
                    myToast?.showToast(bean.msg)
                }
            }
        })
    }

    /**
     * 获取短信验证码
     */
    private fun sendVerificationCode() {
        // Asks the server to send an SMS code. The loading dialog is hidden on both error and
        // response, and the countdown starts only on code 0.
        showDialog()
        val path = "/user-server/app-api/app/send/verify/code"
        val random = MyTools.randomCode
        val time = System.currentTimeMillis()
        // The signature is the MD5 of random, time, phone text and a fixed suffix concatenated in
        // that order, and it goes out in the fs header next to r and t.
        val sign = MyTools.md5(random + time + binding?.etPhone?.text + "YOUR_SIGN_SALT")
        // Numbers that isListingNumbers accepts go to the uat base URL, and all others go to the
        // assist one. verificationCodeLogin repeats the same choice.
        MyApi.URL =
            if (MyTools.isListingNumbers(binding?.etPhone?.text.toString())) "https://uat.app.example/api"
            else "https://assist.app.example/api"
        val builder = OkHttp.get().url(MyApi.URL + path)
            .addHeader("r", random).addHeader("t", time.toString()).addHeader("fs", sign)
        builder.addParams("phoneNumber", binding?.etPhone?.text.toString()).build().execute(object : StringCallback() {
            override fun onError(call: Call?, e: Exception?, id: Int) {
                hideDialog()
            }

            override fun onResponse(response: String?, id: Int) {
                hideDialog()
                val bean = GsonFactory.getSingletonGson().fromJson(response, BaseBean::class.java)
                if (bean.code == 0) {
                    //记录获取验证码次数
                    timerCount = 1
                    MyTools.buriedPoint("login_yzmdl_yzmfscg")
                    timer?.start()
                } else {
                    myToast?.showToast(bean.msg)
                }
            }
        })
    }

    /**
     * 验证码登录
     */
    private fun verificationCodeLogin() {
        // Shows the loading dialog and blocks input on llNoClick until the request chain ends.
        // Every failure path undoes both steps.
        showDialog()
        binding?.llNoClick?.setNoClick(true)
        val path = "/user-server/app-api/app/login"
        val obj = JSONObject()
        obj.put("phoneNumber", binding?.etPhone?.text)
        obj.put("verifyCode", binding?.etCode?.text)
        // Unlike oneClickLogin, this request sends the OAID stored in kv, with an empty default.
        obj.put("loginOaid", kv.decodeString("OAID", ""))
        obj.put("loginSource", if (myChannel.isNullOrEmpty()) "xiaomi" else myChannel)
        if (allProtocolsList.isNotEmpty()) {
            var agreement = ""
            for (i in allProtocolsList.indices) { agreement = agreement + allProtocolsList[i].id + "/" + allProtocolsList[i].agreementVersion + "," }
            obj.put("loginAgreement", agreement.dropLast(1))
        }
        obj.put("channelNo", 1000)
        obj.put("loginEquipment", Build.BRAND + " " + Build.MODEL)
        obj.put("phoneSystemVersion", "Android " + Build.VERSION.RELEASE)
        MyApi.URL =
            if (MyTools.isListingNumbers(binding?.etPhone?.text.toString())) "https://uat.app.example/api"
            else "https://assist.app.example/api"
        OkHttp.postString().url(MyApi.URL + path).content(obj.toString()).build().execute(object : StringCallback() {
            override fun onError(call: Call?, e: Exception?, id: Int) {
                hideDialog()
                binding?.llNoClick?.setNoClick(false)
            }
            override fun onResponse(response: String?, id: Int) {
                val bean = GsonFactory.getSingletonGson().fromJson(response, ResponseBean::class.java)
                // On success the dialog and click block stay in place, because
                // obtainUserInformation clears them when it finishes.
                if (bean.code == 0) {
                    // 存token 获取用户信息
                    kv.encode("TOKEN_KEY", bean.data?.tokenName)
                    kv.encode("TOKEN_VALUE", bean.data?.tokenValue)
                    obtainUserInformation(0)
                } else {
                    hideDialog()
                    binding?.llNoClick?.setNoClick(false)
                    myToast?.showToast(bean.msg)
                }
            }
        })
    }

    /**
     * 获取用户信息
     */
    private fun obtainUserInformation(loginType: Int) {
        // Runs only after a login response with code 0 has stored the token in kv. It uses the
        // MyApi.URL set by that login call.
        OkHttp.post().url(MyApi.URL + "/user-server/app-api/app/getLoginUserInfo").build().execute(object : StringCallback() {
            override fun onError(call: Call?, e: Exception?, id: Int) {
                hideDialog()
                binding?.llNoClick?.setNoClick(false)
            }
            override fun onResponse(response: String?, id: Int) {
                hideDialog()
                binding?.llNoClick?.setNoClick(false)
                val bean = GsonFactory.getSingletonGson().fromJson(response, ResponseBean::class.java)
                if (bean.code == 0) {
                    kv.encode("USER_ID", bean.data?.userId)
                    kv.encode("USER_MOBILE_TEXT", bean.data?.phoneNumber)
                    // Stores a masked copy by replacing indices 3 to 6: 12345678901 becomes
                    // 123****8901.
                    kv.encode("USER_MOBILE", bean.data?.phoneNumber?.replaceRange(3, 7, "****"))
                }
                // 1: signed in through the one-click auth page
                if (loginType == 1) JVerificationInterface.dismissLoginAuthActivity(true, null)
                finish()
            }
        })
    }

    /**
     * Cancelling the timer stops onTick and onFinish from updating the binding after the activity
     * is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (timer != null) {
            timer?.cancel()
            timer = null
        }
    }

}
