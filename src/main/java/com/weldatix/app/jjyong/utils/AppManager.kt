/*
 * Keeps one process-wide stack of open activities so the app can finish them all at once or exit.
 * getInstance creates the instance lazily under a lock.
 */
package com.weldatix.app.jjyong.utils

import android.app.Activity
import android.content.Context
import android.os.Process
import java.util.Stack

/**
 * The open native screens, in the order they were created. BaseActivity adds each screen in
 * onCreate and removes it in onDestroy.
 */
class AppManager private constructor() {

    private val activityStack = Stack<Activity>()

    fun addActivity(activity: Activity) {
        activityStack.add(activity)
    }

    fun removeActivity(activity: Activity) {
        // Removes the first entry equal to activity, so an activity added twice stays listed once.
        activityStack.remove(activity)
    }

    /**
     * Finishes every screen still open and forgets them all.
     */
    fun removeAllActivity() {
        // Loops over a copy, so the stack may change during finishing without disturbing the loop;
        // screens already finishing are skipped.
        for (activity in ArrayList(activityStack)) {
            if (!activity.isFinishing) activity.finish()
        }
        activityStack.clear()
    }

    /**
     * Closes all screens, then ends the app's process.
     */
    fun appExit(context: Context?) {
        removeAllActivity()
        Process.killProcess(Process.myPid())
    }

    companion object {
        private var instance: AppManager? = null

        @Synchronized
        fun getInstance(): AppManager {
            if (null == instance) {
                instance = AppManager()
            }
            return instance as AppManager
        }
    }
}
