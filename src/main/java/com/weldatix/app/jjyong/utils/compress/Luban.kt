package com.weldatix.app.jjyong.utils.compress

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import android.os.Handler
import android.os.Looper
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream

/**
 * Image compression to JPEG: Luban.compress(context, file).setMaxSize(kb).putGear(gear)
 * .launch(listener). The image is decoded at the smallest power-of-two scale that keeps its long
 * side within 1280 px, turned upright by its EXIF orientation, and saved with a quality that steps
 * down (and, if need be, a size that halves) until the file fits. Gear 4 (custom) honours
 * setMaxSize; any other gear aims at DEFAULT_MAX_SIZE.
 */
class Luban private constructor(private val context: Context, private val file: File) {

    companion object {
        private const val CUSTOM_GEAR = 4

        private const val DEFAULT_MAX_SIZE = 200
        private const val MAX_SIDE = 1280

        @JvmStatic
        fun compress(context: Context, file: File): Luban = Luban(context, file)
    }

    private var maxSize = DEFAULT_MAX_SIZE
    private var gear = 0
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Largest size of the result, in KB.
     */
    fun setMaxSize(size: Int) = apply { maxSize = size }

    fun putGear(gear: Int) = apply { this.gear = gear }

    /**
     * onStart is called at once; the work runs on a background thread and onSuccess or onError is
     * posted back to the main thread.
     */
    fun launch(listener: OnCompressListener) {
        listener.onStart()
        Thread {
            try {
                val result = compressFile()
                mainHandler.post { listener.onSuccess(result) }
            } catch (e: Throwable) {
                mainHandler.post { listener.onError(e) }
            }
        }.start()
    }

    private fun compressFile(): File {
        val limit = (if (gear == CUSTOM_GEAR && maxSize > 0) maxSize else DEFAULT_MAX_SIZE) * 1024
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(file.absolutePath, options)
        if (options.outWidth <= 0 || options.outHeight <= 0) throw IllegalArgumentException("not an image: ${file.absolutePath}")
        var sampleSize = 1
        while (maxOf(options.outWidth, options.outHeight) / (sampleSize * 2) >= MAX_SIDE) sampleSize *= 2
        options.inJustDecodeBounds = false
        options.inSampleSize = sampleSize
        var bitmap = BitmapFactory.decodeFile(file.absolutePath, options)
            ?: throw IllegalArgumentException("cannot decode: ${file.absolutePath}")
        bitmap = rotate(bitmap, readDegree())

        val stream = ByteArrayOutputStream()
        var quality = 90
        while (true) {
            stream.reset()
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream)
            if (stream.size() <= limit) break
            if (quality > 10) {
                quality -= 10
            } else if (bitmap.width > 1 && bitmap.height > 1) {
                val smaller = Bitmap.createScaledBitmap(bitmap, bitmap.width / 2, bitmap.height / 2, true)
                if (smaller != bitmap) bitmap.recycle()
                bitmap = smaller
                quality = 90
            } else {
                break
            }
        }
        bitmap.recycle()

        val dir = File(context.cacheDir, "luban")
        if (!dir.exists()) dir.mkdirs()
        val out = File(dir, "${System.currentTimeMillis()}.jpg")
        FileOutputStream(out).use { stream.writeTo(it) }
        return out
    }

    private fun readDegree(): Int = try {
        when (ExifInterface(file.absolutePath).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            ExifInterface.ORIENTATION_ROTATE_90 -> 90
            ExifInterface.ORIENTATION_ROTATE_180 -> 180
            ExifInterface.ORIENTATION_ROTATE_270 -> 270
            else -> 0
        }
    } catch (e: Exception) {
        0
    }

    private fun rotate(bitmap: Bitmap, degree: Int): Bitmap {
        if (degree == 0) return bitmap
        val matrix = Matrix()
        matrix.postRotate(degree.toFloat())
        val rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
        if (rotated != bitmap) bitmap.recycle()
        return rotated
    }
}
