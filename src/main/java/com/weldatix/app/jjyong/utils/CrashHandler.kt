/*
 * Installs a process-wide handler for uncaught exceptions. It logs the stack trace, shows a toast
 * from a fresh looper thread, waits three seconds and then exits through AppManager. Callers take
 * the shared instance from getInstance() and must call init() with a context first, because the
 * toast and the exit both read that stored context.
 */
package com.weldatix.app.jjyong.utils

import android.content.Context
import android.os.Looper
import android.os.SystemClock
import android.util.Log
import java.io.PrintWriter
import java.io.StringWriter

class CrashHandler : Thread.UncaughtExceptionHandler {

    private var context: Context? = null

    //系统默认的异常处理
    private val defaultExHandler: Thread.UncaughtExceptionHandler? =
        Thread.getDefaultUncaughtExceptionHandler()

    /**
     * The previous default handler was captured when this instance was built, before this call
     * replaces it.
     */
    fun init(context: Context) {
        this.context = context
        //设置默认异常处理为自定义
        Thread.setDefaultUncaughtExceptionHandler(this)
    }

    override fun uncaughtException(thread: Thread, ex: Throwable) {
        Log.e("异常信息： ", getErrorInfo(ex))

        // handleException always returns true, so every crash takes the sleep-and-exit branch.
        if (!handleException(ex) && defaultExHandler != null) {
            //如果用户没有自己处理异常，则交给系统处理
            defaultExHandler.uncaughtException(thread, ex)
        } else {
            //等待3秒后退出app
            SystemClock.sleep(3000)
            // The three-second sleep above gives the toast thread time to show its message before
            // the exit.
            AppManager.getInstance().appExit(context?.applicationContext)
        }
    }

    private fun getErrorInfo(throwable: Throwable): String {
        val writer = StringWriter()
        val printWriter = PrintWriter(writer)
        throwable.printStackTrace(printWriter)
        printWriter.close()
        return writer.toString()
    }

    private fun handleException(ex: Throwable): Boolean {
        try {
            Thread(Runnable {
                // Looper.prepare gives this background thread a message queue so a toast can be
                // created on it, and loop keeps the thread alive.
                Looper.prepare()
                val toast: MyToast = MyToast(context!!)
                toast.showToast("很抱歉，程序出现异常，即将退出.")
                toast.cancel()
                Looper.loop()
            }).start()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return true
    }

    /**
     * getInstance is synchronized, so concurrent first calls still create only one handler.
     */
    companion object {
        private var instance: CrashHandler? = null

        @Synchronized
        fun getInstance(): CrashHandler {
            if (null == instance) {
                instance = CrashHandler()
            }
            return instance as CrashHandler
        }
    }
}
