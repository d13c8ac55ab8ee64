package com.weldatix.app.jjyong.utils.compress

import java.io.File

/**
 * Progress of a Luban compression; every method runs on the main thread.
 */
interface OnCompressListener {
    fun onStart()

    fun onSuccess(file: File)

    fun onError(e: Throwable)
}
