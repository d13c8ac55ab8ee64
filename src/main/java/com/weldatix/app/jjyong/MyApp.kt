/*
 * Sets up process-wide state once at start, before any activity runs: key-value storage, the crash
 * handler, the base URL and the shared HTTP client.
 */
package com.weldatix.app.jjyong

import android.app.Application
import com.weldatix.app.jjyong.utils.CrashHandler
import com.tencent.mmkv.MMKV
import okhttp3.OkHttpClient

class MyApp : Application() {

    companion object {
        /**
         * The one client every request goes through: network.OkHttp, the upload, the update and
         * the settlement downloads. Created in onCreate.
         */
        var okHttpClient: OkHttpClient? = null
    }

    /**
     * kv is ready before any screen opens, and MyApi.URL gets its production base, since nothing
     * else sets it before the first request.
     */
    override fun onCreate() {
        super.onCreate()
        MMKV.initialize(this)
        CrashHandler.getInstance().init(this)
        MyApi.URL = MyApi.HOST
        // Anything that reads okHttpClient before this line sees null.
        okHttpClient = OkHttpClient()
    }
}
