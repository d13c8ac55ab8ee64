/*
 * Builds OkHttp requests with a fluent RequestBuilder and runs them, delivering results to a
 * StringCallback on the main thread. get(), post() or postString() picks the kind of request. url,
 * addParams, addHeader or content fill it in, and build() turns it into a RequestCall, whose
 * execute enqueues it on the shared client. The stored token is read from MMKV during build(), not
 * during execute, so a RequestCall keeps whatever token existed when it was built.
 */
package com.weldatix.app.jjyong.network

import android.os.Handler
import android.os.Looper
import com.weldatix.app.jjyong.MyApp
import com.weldatix.app.jjyong.network.callback.StringCallback
import com.weldatix.app.jjyong.utils.Constants
import com.tencent.mmkv.MMKV
import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import java.io.IOException

/**
 * Request builders over MyApp.okHttpClient: get() sends the params as a query, post() as a form
 * and postString() sends content as JSON. Every request carries the signed-in user's token
 * header (name under TOKEN_KEY, value under TOKEN_VALUE) when one is stored.
 */
object OkHttp {

    private const val GET = 0
    private const val POST_FORM = 1
    private const val POST_STRING = 2

    private val JSON = "application/json; charset=utf-8".toMediaType()

    private val mainHandler = Handler(Looper.getMainLooper())

    @JvmStatic
    fun get() = RequestBuilder(GET)

    @JvmStatic
    fun post() = RequestBuilder(POST_FORM)

    @JvmStatic
    fun postString() = RequestBuilder(POST_STRING)

    /**
     * A null param or header value is left out of the request.
     */
    class RequestBuilder internal constructor(private val type: Int) {
        private var url: String = ""
        private var content: String = ""
        // Insertion order is kept, so parameters go out in the order they were added; adding a key
        // again replaces its earlier value.
        private val params = LinkedHashMap<String, String>()
        private val headers = LinkedHashMap<String, String>()

        fun url(url: String) = apply { this.url = url }

        fun addParams(key: String, value: String?) = apply { if (value != null) params[key] = value }

        fun addHeader(key: String, value: String?) = apply { if (value != null) headers[key] = value }

        fun content(content: String) = apply { this.content = content }

        // url must be set before build, because the empty default is not a valid URL and toHttpUrl
        // or Request.Builder.url throws IllegalArgumentException. Params are used only by GET and
        // POST_FORM, and content only by POST_STRING, which sends an empty JSON body if content
        // was never set.
        fun build(): RequestCall {
            val builder = Request.Builder()
            when (type) {
                GET -> {
                    val httpUrl = url.toHttpUrl().newBuilder()
                    params.forEach { (k, v) -> httpUrl.addQueryParameter(k, v) }
                    builder.url(httpUrl.build()).get()
                }
                POST_FORM -> {
                    val form = FormBody.Builder()
                    params.forEach { (k, v) -> form.add(k, v) }
                    builder.url(url).post(form.build())
                }
                else -> builder.url(url).post(content.toRequestBody(JSON))
            }
            val kv = MMKV.defaultMMKV()
            val tokenKey = kv.decodeString(Constants.TOKEN_KEY)
            val tokenValue = kv.decodeString(Constants.TOKEN_VALUE)
            // An empty or absent key skips the header, but an empty value is still sent. The token
            // header is added before the custom headers, and addHeader appends, so a custom header
            // with the same name is sent as a second value.
            if (!tokenKey.isNullOrEmpty() && tokenValue != null) builder.addHeader(tokenKey, tokenValue)
            headers.forEach { (k, v) -> builder.addHeader(k, v) }
            return RequestCall(builder.build())
        }
    }

    class RequestCall internal constructor(private val request: Request) {

        /**
         * The request runs on OkHttp's threads; the callback is posted to the main thread.
         */
        fun execute(callback: StringCallback) {
            // Reuses the app-wide client, and creates and stores one if none exists yet.
            val client: OkHttpClient = MyApp.okHttpClient ?: OkHttpClient().also { MyApp.okHttpClient = it }
            client.newCall(request).enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    mainHandler.post { callback.onError(call, e, 0) }
                }

                override fun onResponse(call: Call, response: Response) {
                    try {
                        response.use {
                            // A non-2xx reply such as 404 becomes an IOException whose message
                            // ends in 404 and goes to onError; id is always passed as 0.
                            if (!it.isSuccessful) throw IOException("request failed, response's code is : ${it.code}")
                            // The body is read on OkHttp's thread, inside use, so the response is
                            // closed even if reading fails; only the string is passed to the main
                            // thread.
                            val body = it.body!!.string()
                            mainHandler.post { callback.onResponse(body, 0) }
                        }
                    } catch (e: Exception) {
                        mainHandler.post { callback.onError(call, e, 0) }
                    }
                }
            })
        }
    }
}
