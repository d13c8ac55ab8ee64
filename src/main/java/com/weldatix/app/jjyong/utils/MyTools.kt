package com.weldatix.app.jjyong.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.OpenableColumns
import android.widget.TextView
import com.weldatix.app.jjyong.MyApi
import com.weldatix.app.jjyong.R
import com.weldatix.app.jjyong.business.UniversalLinksActivity
import com.weldatix.app.jjyong.network.OkHttp
import com.weldatix.app.jjyong.network.callback.StringCallback
import com.weldatix.app.jjyong.views.PayPasswordView
import com.tencent.mm.opensdk.modelbiz.WXOpenCustomerServiceChat
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.tencent.mmkv.MMKV
import okhttp3.Call
import org.json.JSONObject
import java.io.File
import java.io.FileOutputStream
import java.security.MessageDigest
import java.security.SecureRandom
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object MyTools {

    /**
     * Numbers kept for the app-store review: their sign-in goes to the UAT host.
     */
    private val listingNumbers = setOf("19900000000")

    private val random = SecureRandom()

    private const val CODE_CHARS = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ"

    /**
     * A fresh 16-character random code on every read, sent as the r header of a signed request.
     */
    val randomCode: String
        get() = (1..16).map { CODE_CHARS[random.nextInt(CODE_CHARS.length)] }.joinToString("")

    fun dip(context: Context, dp: Float): Int = (dp * context.resources.displayMetrics.density + 0.5f).toInt()

    fun dip2px(context: Context, dp: Float): Int = dip(context, dp)

    /**
     * Tracking event before sign-in, posted to DATA_REPORTING. The reply is not read.
     */
    fun buriedPoint(event: String, params: JSONObject? = null) {
        val obj = JSONObject()
        obj.put("event", event)
        obj.put("params", params ?: JSONObject())
        obj.put("time", System.currentTimeMillis())
        report(MyApi.DATA_REPORTING, obj)
    }

    /**
     * Tracking event of a signed-in user in a scene named by the Flutter side, posted to
     * DATA_REPORTING_LOGGED with the stored user id and OAID. The reply is not read.
     */
    fun buriedPointLogged(kv: MMKV, scene: String, event: String, params: JSONObject? = null) {
        val obj = JSONObject()
        obj.put("scene", scene)
        obj.put("event", event)
        obj.put("userId", kv.decodeString(Constants.USER_ID, ""))
        obj.put("oaid", kv.decodeString(Constants.OAID, ""))
        obj.put("params", params ?: JSONObject())
        obj.put("time", System.currentTimeMillis())
        report(MyApi.DATA_REPORTING_LOGGED, obj)
    }

    private fun report(path: String, obj: JSONObject) {
        OkHttp.postString().url(MyApi.URL + path).content(obj.toString()).build()
            .execute(object : StringCallback() {
                override fun onError(call: Call?, e: Exception?, id: Int) {}
                override fun onResponse(response: String?, id: Int) {}
            })
    }

    /**
     * 11 digits: 1, then 3 to 9, then nine digits.
     */
    fun isMobilePhone(phone: String): Boolean = Regex("^1[3-9]\\d{9}$").matches(phone)

    fun isListingNumbers(phone: String): Boolean = listingNumbers.contains(phone)

    /**
     * Lower-case hex of the UTF-8 bytes' MD5.
     */
    fun md5(text: String): String =
        MessageDigest.getInstance("MD5").digest(text.toByteArray(Charsets.UTF_8))
            .joinToString("") { "%02x".format(it) }

    /**
     * The manifest's versionName, or "" when it cannot be read.
     */
    fun getAppVersion(context: Context): String = try {
        context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
    } catch (e: Exception) {
        ""
    }

    /**
     * Drops trailing zeros after the point and then a bare point: "100.00" -> "100",
     * "12.50" -> "12.5". Null gives "".
     */
    fun subZeroAndDot(s: String?): String {
        if (s == null) return ""
        if (!s.contains(".")) return s
        return s.replace(Regex("0+$"), "").replace(Regex("\\.$"), "")
    }

    /**
     * "yyyy-MM-dd HH:mm:ss" in the device's zone to epoch milliseconds as text; "" when the text
     * does not parse.
     */
    fun date2TimeStamp(date: String): String = try {
        SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(date)!!.time.toString()
    } catch (e: Exception) {
        ""
    }

    fun timeStamp2Date(time: Long, format: String): String =
        SimpleDateFormat(format, Locale.getDefault()).format(Date(time))

    /**
     * Shows the local PDF in the app's own UniversalLinksActivity.
     */
    fun openPdfFromPath(context: Context, path: String) {
        val intent = Intent(context, UniversalLinksActivity::class.java)
        intent.putExtra("url", path)
        context.startActivity(intent)
    }

    /**
     * Opens the WeChat customer-service chat of corpId at url through WeChat's open SDK for appId.
     */
    fun pullUpWechatCustomerService(context: Context, appId: String?, corpId: String?, url: String?) {
        val req = WXOpenCustomerServiceChat.Req()
        req.corpId = corpId
        req.url = url
        WXAPIFactory.createWXAPI(context, appId).sendReq(req)
    }

    /**
     * The code pad of the bottom sheet. Type 2 is the SMS code of a cancellation, sent to phone;
     * other types keep the layout's own texts.
     */
    fun initPayPasswordView(activity: Activity, type: Int, phone: String?): PayPasswordView {
        val view = PayPasswordView(activity)
        val description1 = view.findViewById<TextView>(R.id.description1)
        val description2 = view.findViewById<TextView>(R.id.description2)
        if (type == 2) {
            description1?.text = "请输入短信验证码"
            description2?.text = "验证码已发送至${phone ?: ""}"
        }
        return view
    }

    /**
     * Copies the content behind uri into the cache folder, under its display name when the
     * provider gives one. A file uri is returned as its own file.
     */
    fun toFile(uri: Uri, context: Context): File {
        if (uri.scheme == "file") return File(uri.path!!)
        var name: String? = null
        context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use {
            if (it.moveToFirst()) name = it.getString(0)
        }
        val file = File(context.cacheDir, "${System.currentTimeMillis()}_${name?.replace('/', '_') ?: "image.jpg"}")
        context.contentResolver.openInputStream(uri)!!.use { input ->
            FileOutputStream(file).use { output -> input.copyTo(output) }
        }
        return file
    }
}
