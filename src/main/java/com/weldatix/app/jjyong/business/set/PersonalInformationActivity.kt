/*
 * Shows the user's personal-information status screen and lets them export that information as a
 * PDF. Each time the screen resumes, personalInformationIsComplete posts a check request and
 * stores the form state, ID card expiry state and approaching-day count in the three fields. It
 * then switches between the completed and incomplete layouts and chains
 * supplementaryInfoIsComplete, which decides whether the supplemental section is shown. The stored
 * fields are later passed as extras when the first check-it-out button opens the identity screen.
 * Export runs a plain HTTP POST on a background thread and writes the PDF into the app's Downloads
 * directory, and only the saved path is handed to ExportDialog, which opens the file on
 * confirmation.
 */
package com.weldatix.app.jjyong.business.set

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.gyf.immersionbar.ImmersionBar
import com.weldatix.app.jjyong.InteractWithFlutterActivity
import com.weldatix.app.jjyong.MyApi
import com.weldatix.app.jjyong.R
import com.weldatix.app.jjyong.bases.BaseActivity
import com.weldatix.app.jjyong.beans.ResponseBean
import com.weldatix.app.jjyong.databinding.ActivityPersonalInformationBinding
import com.weldatix.app.jjyong.databinding.DialogExpiredIdCardBinding
import com.weldatix.app.jjyong.databinding.DialogUniversalBinding
import com.weldatix.app.jjyong.network.OkHttp
import com.weldatix.app.jjyong.network.callback.StringCallback
import com.weldatix.app.jjyong.utils.MyTools
import com.hjq.gson.factory.GsonFactory
import okhttp3.Call
import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL

class PersonalInformationActivity : BaseActivity<ActivityPersonalInformationBinding>() {

    /**
     * Set only by a check response with code 0 and null until then, so a tap on the first
     * check-it-out button before that reply passes null extras.
     */
    private var myFormState: String? = null
    private var myIdCardExpireStates: String? = null
    /**
     * Days left before the ID card expires as reported by the server; null, zero and negative
     * values are all treated alike below, as 0 in the extra and as the generic dialog text.
     */
    private var myApproachingDay: Int? = null

    override fun inflateBinding(): ActivityPersonalInformationBinding {
        return ActivityPersonalInformationBinding.inflate(layoutInflater)
    }

    @SuppressLint("CheckResult")
    override fun initData() {
        ImmersionBar.with(this).statusBarDarkFont(false).navigationBarColor("#F0F2F6").init()
        // Clearing the flag here lets the expiry dialog guarded by it appear again on the next
        // qualifying check; the refreshes from onResume never clear it, so later refreshes skip
        // the dialog.
        kv.removeValueForKey("IdCardDialogShow")
    }

    override fun initView() {
        loadTheLoadingBox(binding?.root)
        // The placeholder status view gets exactly the status bar's height, so the content below
        // it starts where the bar ends.
        val layoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ImmersionBar.getStatusBarHeight(this)
        )
        binding?.viewStatus?.layoutParams = layoutParams
    }

    override fun setListener() {
        binding?.imgBack?.setOnClickListener(this)
        binding?.tvExportInfo?.setOnClickListener(this)
        binding?.tvCheckItOutOne?.setOnClickListener(this)
        binding?.tvCheckItOutTwo?.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {

            R.id.img_back -> {
                finish()
            }

            R.id.tv_exportInfo -> {
                // Taps that isFastClick rejects return without starting another export thread.
                if (isFastClick()) {
                    return
                }
                exportOfPersonalInformation()
            }

            R.id.tv_checkItOutOne -> {
                if (isFastClick()) {
                    return
                }
                val intent = Intent(this, IdentityInformationIsEchoedActivity::class.java)
                intent.putExtra("myFormState", myFormState)
                intent.putExtra("myIdCardExpireStates", myIdCardExpireStates)
                // The day count is clamped so the next screen never receives null or a negative
                // number: a server value of -3 or null is sent as 0, while 12 is sent unchanged.
                intent.putExtra("myApproachingDay", if (myApproachingDay != null && myApproachingDay!! > 0) myApproachingDay else 0)
                startActivity(intent)
            }

            R.id.tv_checkItOutTwo -> {
                if (isFastClick()) {
                    return
                }
                startActivity(Intent(this, SupplementalInformationEchoesActivity::class.java))
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Querying in onResume rather than once at creation re-reads the state after returning
        // from the identity or supplemental screens, so changes made there show up here.
        personalInformationIsComplete()
    }

    /**
     * 个人信息是否完整
     */
    private fun personalInformationIsComplete() {
        // Code 0 updates the fields and layout, 401 logs out through the Flutter activity, and any
        // other code shows the server's message; onError does nothing, so the screen keeps its
        // previous state.
        OkHttp.post().url(MyApi.URL + "/user-server/app-api/user/info/check").build()
            .execute(object : StringCallback() {

                override fun onError(call: Call, e: Exception, id: Int) {
                }

                override fun onResponse(response: String, id: Int) {
                    val responseBean = GsonFactory.getSingletonGson().fromJson(response, ResponseBean::class.java)
                    when (responseBean.code) {
                        0 -> {
                            val data = responseBean.data
                            myFormState = data?.formState
                            myIdCardExpireStates = data?.idCardExpireStates
                            myApproachingDay = data?.approachingDay

                            // A formState other than the listed values leaves every section's
                            // visibility as it was, but the supplemental check below still runs.
                            when (myFormState) {
                                "finish" -> {
                                    binding?.tvExportInfo?.visibility = View.VISIBLE
                                    binding?.llSituationOne?.visibility = View.VISIBLE
                                    binding?.slSituationTwo?.visibility = View.GONE
                                    // Only these three expiry states restyle the ID badge; any
                                    // other value keeps the styling from the previous refresh.
                                    when (myIdCardExpireStates) {
                                        "approachingExpire" -> {
                                            // The background is the stroke colour #FFA525 with an
                                            // alpha byte of 0x12 in front, which gives a faint
                                            // tint of the border colour; the other two states
                                            // follow the same pattern.
                                            binding?.slIdInfo?.setLayoutBackground(Color.parseColor("#12FFA525"))
                                            binding?.slIdInfo?.setStrokeColor(Color.parseColor("#FFA525"))
                                            binding?.tvIdInfo?.text = "即将过期"
                                            binding?.tvIdInfo?.setTextColor(Color.parseColor("#FFA525"))

                                            // The flag is set before the dialog is shown and is
                                            // shared with the expired branch, so after one warning
                                            // neither state shows another until initData clears
                                            // the flag again.
                                            val dialogShown = kv.decodeBool("IdCardDialogShow", false)
                                            if (!dialogShown) {
                                                kv.encode("IdCardDialogShow", true)
                                                // With a count of 5 the text names 5 days; with 0, a
                                                // negative count or null it falls back to the
                                                // message without a number.
                                                val contentStr = if (myApproachingDay != null && myApproachingDay!! > 0) {
                                                    "您的身份证还有${myApproachingDay}天过期，更新有效期后，再来申请哦~"
                                                } else {
                                                    "您的身份证即将过期，更新有效期后，再来申请哦~"
                                                }
                                                val expiredIdCardDialog = ExpiredIdCardDialog(this@PersonalInformationActivity, "身份证即将过期", contentStr)
                                                expiredIdCardDialog.show()
                                            }
                                        }

                                        "expired" -> {
                                            binding?.slIdInfo?.setLayoutBackground(Color.parseColor("#12ED0707"))
                                            binding?.slIdInfo?.setStrokeColor(Color.parseColor("#ED0707"))
                                            binding?.tvIdInfo?.text = "已过期"
                                            binding?.tvIdInfo?.setTextColor(Color.parseColor("#ED0707"))

                                            val dialogShown = kv.decodeBool("IdCardDialogShow", false)
                                            if (!dialogShown) {
                                                kv.encode("IdCardDialogShow", true)
                                                val expiredIdCardDialog = ExpiredIdCardDialog(this@PersonalInformationActivity, "身份证已过期", "您的身份证已过期，更新有效期后，再来申请哦~")
                                                expiredIdCardDialog.show()
                                            }
                                        }

                                        "unexpired" -> {
                                            binding?.slIdInfo?.setLayoutBackground(Color.parseColor("#120B64F3"))
                                            binding?.slIdInfo?.setStrokeColor(Color.parseColor("#0B64F3"))
                                            binding?.tvIdInfo?.text = "已完善"
                                            binding?.tvIdInfo?.setTextColor(Color.parseColor("#0B64F3"))
                                        }
                                    }
                                }

                                "waitBaseInfo", "waitIdCard" -> {
                                    binding?.tvExportInfo?.visibility = View.GONE
                                    binding?.llSituationOne?.visibility = View.GONE
                                    binding?.slSituationTwo?.visibility = View.VISIBLE
                                }
                            }
                            // Called only on code 0 and after the visibility switch, so the
                            // supplemental query never runs after a 401 or an error reply.
                            supplementaryInfoIsComplete()
                        }

                        401 -> {
                            InteractWithFlutterActivity.flutterActivity?.logout()
                        }

                        else -> {
                            myToast?.showToast(responseBean.msg)
                        }
                    }
                }
            })
    }

    /**
     * 补充信息是否完整
     */
    private fun supplementaryInfoIsComplete() {
        OkHttp.post().url(MyApi.URL + "/user-server/app-api/user/info/dynamicData/query").build()
            .execute(object : StringCallback() {

                override fun onError(call: Call, e: Exception, id: Int) {
                }

                override fun onResponse(response: String, id: Int) {
                    val responseBean = GsonFactory.getSingletonGson().fromJson(response, ResponseBean::class.java)
                    // The section is shown only when both the code is 0 and data is present; any
                    // other reply hides it, and a network error leaves it as it was.
                    binding?.slIsShow?.visibility = if (responseBean.code == 0 && responseBean.data != null) View.VISIBLE else View.GONE
                }
            })
    }

    /**
     * 我的页面-个人信息-导出个人信息（PDF）
     */
    private fun exportOfPersonalInformation() {
        // The loading dialog, the disabled export button and the blocked first section remain
        // until one of the three runOnUiThread blocks below restores them: PDF saved, other
        // content type, or any exception.
        showDialog()
        binding?.tvExportInfo?.isClickable = false
        binding?.llSituationOne?.setNoClick(true)
        // The network and file work runs off the main thread, where Android forbids network calls;
        // views are touched only inside runOnUiThread.
        Thread {
            try {
                val url = URL(MyApi.URL + "/user-server/app-api/user/info/downloadUserInfoToPdf")
                val connection = url.openConnection() as HttpURLConnection

                connection.requestMethod = "POST"
                // Both the header name and its value come from kv under TOKEN_KEY and TOKEN_VALUE,
                // each defaulting to an empty string.
                connection.setRequestProperty(kv.decodeString("TOKEN_KEY", ""), kv.decodeString("TOKEN_VALUE", ""))
                connection.doInput = true
                connection.connect()
                // HttpURLConnection throws here for error status codes of 400 and above, so server
                // failures end up in the catch block, which re-enables the controls.
                val input = connection.inputStream
                //判断文件的ContentType是不是为PDF格式
                if (connection.contentType == "application/pdf") {
                    //指定创建的文件名称
                    val file = File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "个人资料.pdf")
                    // Every export uses the same file name, so the previous file is removed and
                    // the directory holds only the latest download.
                    if (file.exists()) {
                        file.delete()
                    }
                    val fos = FileOutputStream(file)
                    val buffer = ByteArray(1024)
                    var length: Int
                    // Copies in 1024-byte chunks; read returns -1 at end of stream, and the loop
                    // stops on any count that is not positive.
                    while ((input.read(buffer).also { length = it }) > 0) {
                        fos.write(buffer, 0, length)
                    }
                    fos.flush()
                    fos.close()
                    input.close()
                    Log.d("Download", "File downloaded successfully to: ${file.absolutePath}")
                    runOnUiThread {
                        hideDialog()
                        binding?.tvExportInfo?.isClickable = true
                        binding?.llSituationOne?.setNoClick(false)
                        // The dialog only receives the path. The PDF is already saved before it
                        // appears, and a screen left meanwhile shows none.
                        val exportDialog = ExportDialog(this@PersonalInformationActivity, file.absolutePath)
                        if (!isFinishing) exportDialog.show()
                    }
                } else {
                    runOnUiThread {
                        hideDialog()
                        binding?.tvExportInfo?.isClickable = true
                        binding?.llSituationOne?.setNoClick(false)
                    }
                }
                // Reached only after the PDF or the other content-type branch; on an exception the
                // connection is not disconnected here.
                connection.disconnect()
            } catch (e: Exception) {
                e.printStackTrace()
                runOnUiThread {
                    hideDialog()
                    binding?.tvExportInfo?.isClickable = true
                    binding?.llSituationOne?.setNoClick(false)
                }
            }
        }.start()
    }

    /**
     * 导出个人信息的弹窗
     */
    private inner class ExportDialog(context: Context, private val myPath: String) :
        Dialog(context, R.style.DialogTheme) {

        /**
         * Assigned in onCreate, so the views exist only after the dialog has been shown once.
         */
        private lateinit var dialogBinding: DialogUniversalBinding

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            dialogBinding = DialogUniversalBinding.inflate(layoutInflater)
            setContentView(dialogBinding.root)

            //设置宽度
            val window = window!!
            val layoutParams = window.attributes
            val displayMetrics = context.resources.displayMetrics
            // The width is a fixed share of the screen: on a 1080-pixel-wide display, 1080 × 0.85
            // = 918 pixels.
            layoutParams.width = (displayMetrics.widthPixels * 0.85).toInt() // 设置窗口宽度为屏幕的85%
            window.attributes = layoutParams
            window.setGravity(Gravity.CENTER) // 设置窗口位置为居中

            dialogBinding.tvContent.text = "我们会以PDF形式导出您的个人身份信息、职业信息、联系人信息，并保存至您的手机本地，确认导出吗？"
            dialogBinding.tvConfirm.text = "确认导出"

            dialogBinding.tvCancel.setOnClickListener {
                dismiss()
            }

            // The file is already on disk when this dialog is built, so confirming only dismisses,
            // shows the success toast and opens the saved path through MyTools; cancelling leaves
            // the file in place.
            dialogBinding.tvConfirm.setOnClickListener {
                dismiss()
                myToast?.showToast("个人信息导出成功")
                MyTools.openPdfFromPath(this@PersonalInformationActivity, myPath)
            }
        }
    }

    /**
     * 身份证已过期或即将过期的弹窗
     */
    private inner class ExpiredIdCardDialog(
        context: Context,
        private val title: String,
        private val content: String
    ) : Dialog(context, R.style.DialogTheme) {

        /**
         * Assigned in onCreate; title and content are bound there from the constructor values.
         */
        private lateinit var dialogBinding: DialogExpiredIdCardBinding

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            dialogBinding = DialogExpiredIdCardBinding.inflate(layoutInflater)
            setContentView(dialogBinding.root)

            //设置宽度
            val window = window!!
            val layoutParams = window.attributes
            val displayMetrics = context.resources.displayMetrics
            // The width is computed the same way as in ExportDialog, 85% of the screen width, for
            // example 918 pixels on a 1080-pixel display.
            layoutParams.width = (displayMetrics.widthPixels * 0.85).toInt() // 设置窗口宽度为屏幕的85%
            window.attributes = layoutParams
            window.setGravity(Gravity.CENTER) // 设置窗口位置为居中

            // Non-cancelable: the back key and taps outside do not close the warning, so only the
            // close icon and the close text dismiss it.
            setCancelable(false)

            dialogBinding.tvTitle.text = title
            dialogBinding.tvContent.text = content
            dialogBinding.imgClose.setOnClickListener {
                dismiss()
            }
            dialogBinding.tvClose.setOnClickListener {
                dismiss()
            }
        }
    }

}
