/*
 * Shows a non-cancelable update prompt and, once the user accepts and install permission is
 * granted, downloads an APK picked by the app's channel meta-data, shows its progress, and passes
 * it to the installer. The download runs in an OkHttp callback off the main thread, so each view
 * change is posted through runOnUiThread. totalBytes is written on the UI thread from the response
 * length and then read by every progress update. The APK is installed only if its package name and
 * signature set match the running app; any network, stream or check failure goes through
 * downloadFail, which dismisses the dialog and shows a toast.
 */
package com.weldatix.app.jjyong.business.dialog

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.Gravity
import android.view.View
import com.weldatix.app.jjyong.InteractWithFlutterActivity
import com.weldatix.app.jjyong.MyApp
import com.weldatix.app.jjyong.R
import com.weldatix.app.jjyong.databinding.DialogAppUpdateBinding
import com.weldatix.app.jjyong.utils.FileUtils
import com.weldatix.app.jjyong.utils.MyToast
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.text.NumberFormat
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Request
import okhttp3.Response

class AppUpdateDialog (
    private val context: Activity,
    private val version: String?,
    private val from: String? = null
) : Dialog(context, R.style.DialogTheme) {

    /**
     * Set in onCreate; download and the progress updates use it, so download may run only after
     * the dialog has been shown.
     */
    lateinit var dialogBinding: DialogAppUpdateBinding
    private var onClickListener: OnClickListener? = null
    /**
     * Denominator for the percentage text and the progress bar maximum, taken from the response
     * Content-Length.
     */
    private var totalBytes: Int = 0

    interface OnClickListener {
        fun onClick()
    }

    /** 设置取消按钮的回调  */
    fun setOnClickListener(onClickListener: OnClickListener) {
        // Called only by the decline button, after the dialog has been dismissed.
        this.onClickListener = onClickListener
    }

    @SuppressLint("SetTextI18n")
    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        dialogBinding = DialogAppUpdateBinding.inflate(layoutInflater)
        setContentView(dialogBinding.root)

        val window = window!!
        val wl = window.attributes
        // Width is 85% of the screen, e.g. 1080 px wide gives 918 px.
        wl.width = (context.resources.displayMetrics.widthPixels * 0.85).toInt()
        window.attributes = wl
        window.setGravity(Gravity.CENTER)
        // Back and outside taps do nothing, so the dialog closes only through its buttons or the
        // download outcome.
        setCancelable(false)

        dialogBinding.tvVersion.text = version
        dialogBinding.tvDescription.text = "为了您更好的用户体验，请更新应用"
        // llSituation1 is the first state; llSituation2 becomes visible only once the download
        // starts.
        dialogBinding.llSituation1.visibility = View.VISIBLE
        dialogBinding.llSituation2.visibility = View.GONE

        dialogBinding.tvNo.setOnClickListener {
            dismiss()
            onClickListener?.onClick()
            // Only an exact "flutter" value triggers this; the default null skips it, as does a
            // null flutterActivity.
            if (from == "flutter") {
                InteractWithFlutterActivity.flutterActivity?.noUpgradeAtThisTime()
            }
        }

        dialogBinding.tvYes.setOnClickListener {
            // Downloading starts only when every requested permission is granted; a partial grant
            // changes nothing on screen.
            XXPermissions.with(context)
                .permission(Permission.REQUEST_INSTALL_PACKAGES)
                .request(object : OnPermissionCallback {
                    override fun onGranted(permissions: MutableList<String>, allGranted: Boolean) {
                        if (allGranted) {
                            dialogBinding.tvDescription.text = "应用更新中，请稍等..."
                            dialogBinding.llSituation1.visibility = View.GONE
                            dialogBinding.llSituation2.visibility = View.VISIBLE
                            this@AppUpdateDialog.download()
                        }
                    }

                    // Both a plain denial and a permanent one end the same way: the dialog closes
                    // with a failure toast.
                    override fun onDenied(permissions: MutableList<String>, doNotAskAgain: Boolean) {
                        if (doNotAskAgain) {
                            downloadFail()
                        } else { //权限被拒绝
                            downloadFail()
                        }
                    }
                })
        }
    }

    /**
     * 下载apk
     */
    fun download() {
        // Stays empty when the meta-data read fails or has no value, which selects the default URL
        // below.
        var channel = ""
        try {
            val applicationInfo =
                context.packageManager.getApplicationInfo(
                    context.packageName,
                    PackageManager.GET_META_DATA)
            if (context.applicationInfo != null)
               channel = applicationInfo.metaData.getString("CHANNEL_NAME") ?: ""
            // Remaps this value so it matches the "360" branch of the URL choice.
            if (channel == "sanliuling") channel = "360"
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // An unknown or empty channel falls through to the generic APK.
        val downloadUrl = when(channel) {
            "360" -> "https://download.app-vendor.example/jjy360.apk"
            "oppo" -> "https://download.app-vendor.example/jjyOppo.apk"
            "vivo" -> "https://download.app-vendor.example/jjyVivo.apk"
            "xiaomi" -> "https://download.app-vendor.example/jjyXm.apk"
            "baidu" -> "https://download.app-vendor.example/jjyBd.apk"
            "rongyao" -> "https://download.app-vendor.example/jjyRy.apk"
            "sanxing" -> "https://download.app-vendor.example/jjySx.apk"
            "yingyongbao" -> "https://download.app-vendor.example/jjyYyb.apk"
            "meizu" -> "https://download.app-vendor.example/jjyMz.apk"
            "wandoujia" -> "https://download.app-vendor.example/jjyWdj.apk"
            else -> "https://download.app-vendor.example/jjy.apk"
        }

        val okHttpClient = MyApp.okHttpClient
        val request = Request.Builder()
            .url(downloadUrl)
            .build()
        // If the shared client is null, nothing is enqueued and neither callback runs.
        okHttpClient?.newCall(request)?.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                downloadFail()
            }

            override fun onResponse(call: Call, response: Response) {
                var inputStream: InputStream? = null
                var outputStream: FileOutputStream? = null
                try {
                    inputStream = response.body!!.byteStream()
                    val total = response.body!!.contentLength()
                    // Posted because views may be touched only on the main thread, and this
                    // callback runs on an OkHttp worker thread.
                    context.runOnUiThread {
                        totalBytes = total.toInt()
                        dialogBinding.progressBar.max = totalBytes
                    }
                    val dir = File(context.externalCacheDir.toString() + "/download")
                    if (!dir.exists()) {
                        dir.mkdirs()
                    }
                    val file = File(context.externalCacheDir?.path + "/download", "jjyApp.apk")
                    // Removes an earlier download so the file holds only this response's bytes.
                    if (file.exists()) { //存在则删除
                        file.delete()
                    }
                    outputStream = FileOutputStream(file)
                    var totalRead = 0
                    var len = 0
                    // Reads 1 KB at a time and posts one progress update per chunk, so a 2 MB file
                    // posts about 2048 updates.
                    val buf = ByteArray(1024)
                    while (true) {
                        if (inputStream.read(buf).also { len = it } == -1) break
                        outputStream.write(buf, 0, len)
                        totalRead += len

                        //更新下载进度
                        downloading(totalRead)
                    }
                    outputStream.flush()
                    outputStream.close()
                    // The checks run after the stream is flushed and closed, so the package parser
                    // sees the complete file.
                    if (!isSignedLikeInstalledApp(file)) {
                        file.delete()
                        downloadFail()
                        return
                    }
                    Thread.sleep(1000)
                    dismiss()
                    //下载完成打开apk
                    FileUtils.installApk(file, context)
                    inputStream.close()
                } catch (e: Exception) {
                    downloadFail()
                    try {
                        inputStream?.close()
                        outputStream?.close()
                    } catch (e: IOException) {
                    }
                }  finally {
                    try {
                        inputStream?.close()
                        outputStream?.close()
                    } catch (e: IOException) {
                    }
                }
            }

        })
    }

    /**
     * 下载失败
     */
    fun downloadFail() {
        // Posted to the main thread because both network callbacks call this from a worker thread.
        context.runOnUiThread {
            dismiss()
            val myToast = MyToast(context)
            myToast.showToast("更新失败")
            myToast.cancel()
        }
    }

    @Suppress("DEPRECATION")
    private fun isSignedLikeInstalledApp(file: File): Boolean {
        val pm = context.packageManager
        val archive = pm.getPackageArchiveInfo(file.path, PackageManager.GET_SIGNATURES) ?: return false
        if (archive.packageName != context.packageName) return false
        val installed = pm.getPackageInfo(context.packageName, PackageManager.GET_SIGNATURES)
        val archiveSigs = archive.signatures?.toSet() ?: return false
        val installedSigs = installed.signatures?.toSet() ?: return false
        return archiveSigs.isNotEmpty() && archiveSigs == installedSigs
    }

    /**
     * Sets the bar to the raw byte count and the text to a whole-number percentage in the default
     * locale, e.g. 512000 of 2048000 bytes shows 25%.
     */
    private fun downloading(totalRead: Int) {
        context.runOnUiThread {
            dialogBinding.progressBar.progress = totalRead
            val numberFormat = NumberFormat.getInstance()
            numberFormat.maximumFractionDigits = 0
            val result =
                numberFormat.format((totalRead.toFloat() / totalBytes.toFloat() * 100).toDouble())
            dialogBinding.tvProgress.text = "$result%"
        }
    }

}
