package com.weldatix.app.jjyong.utils.log

import android.util.Log
import org.json.JSONArray
import org.json.JSONObject

/**
 * Thin layer over android.util.Log: tag(name).d/e, and json(priority, text) that indents a JSON
 * object or array before logging it.
 */
object LogUtils {

    private const val TAG = "LogUtils"

    fun tag(tag: String): Printer = Printer(tag)

    /**
     * priority is a Log level (3 = Log.DEBUG). Text that is not JSON is logged as it is.
     */
    fun json(priority: Int, json: String?) {
        val text = json?.trim() ?: "null"
        val message = try {
            when {
                text.startsWith("{") -> JSONObject(text).toString(2)
                text.startsWith("[") -> JSONArray(text).toString(2)
                else -> text
            }
        } catch (e: Exception) {
            text
        }
        Log.println(priority, TAG, message)
    }

    class Printer(private val tag: String) {
        fun d(message: String?) {
            Log.d(tag, message ?: "null")
        }

        fun e(message: String?) {
            Log.e(tag, message ?: "null")
        }
    }
}
