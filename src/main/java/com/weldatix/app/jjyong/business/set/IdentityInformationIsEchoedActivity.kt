/*
 * Shows the user's stored ID card images and basic profile, and lets the user replace both card
 * sides unless the caller marked the card "unexpired". setListener starts queryIdCardInfo, which
 * loads the card images and, on success, chains to queryBasicInformation; the loading dialog
 * opened by the first request stays up until the second one ends. Tapping a card side opens
 * MethodChooseDialog with the tag "first" (front) or "second" (back), which leads through a
 * permission prompt when needed into photoAlbum or takePicture. Both compress the image, preview
 * it and pass it to uploadTheFile, which stores the returned server path; saveIdCard runs only
 * once both sides hold a path. Failures reset the affected side's preview and path, so that side
 * must be picked again.
 */
package com.weldatix.app.jjyong.business.set

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.View
import com.gyf.immersionbar.ImmersionBar
import com.weldatix.app.jjyong.InteractWithFlutterActivity
import com.weldatix.app.jjyong.MyApi
import com.weldatix.app.jjyong.MyApp
import com.weldatix.app.jjyong.R
import com.weldatix.app.jjyong.bases.BaseActivity
import com.weldatix.app.jjyong.beans.BaseBean
import com.weldatix.app.jjyong.beans.ResponseBean
import com.weldatix.app.jjyong.business.dialog.TurnOnPermissionsDialog
import com.weldatix.app.jjyong.databinding.ActivityIdentityInformationIsEchoedBinding
import com.weldatix.app.jjyong.databinding.DialogMethodChooseBinding
import com.weldatix.app.jjyong.databinding.DialogUniversalBinding
import com.weldatix.app.jjyong.network.OkHttp
import com.weldatix.app.jjyong.network.callback.StringCallback
import com.weldatix.app.jjyong.utils.MyTools
import com.weldatix.app.jjyong.utils.PathUtils
import com.weldatix.app.jjyong.utils.PhotoUtils
import com.weldatix.app.jjyong.utils.RoundedCornersTransformation
import com.weldatix.app.jjyong.utils.compress.Luban
import com.weldatix.app.jjyong.utils.compress.OnCompressListener
import com.weldatix.app.jjyong.utils.log.LogUtils
import com.hjq.gson.factory.GsonFactory
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import com.squareup.picasso.Picasso
import okhttp3.Call
import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.Response
import org.json.JSONObject
import java.io.File
import java.io.IOException

/**
 * 身份信息回显
 */
class IdentityInformationIsEchoedActivity : BaseActivity<ActivityIdentityInformationIsEchoedBinding>() {

    private var myFormState: String? = null
    /**
     * Expiry state from the caller. "unexpired" makes both card images read-only and sends
     * isExpire false to the save request; "expired", any other value and null all show the
     * re-upload prompts.
     */
    private var myIdCardExpireStates: String? = null
    /**
     * Stays 0 when the launching intent has no such extra.
     */
    private var myApproachingDay: Int = 0
    /**
     * Server path of the uploaded front image. It stays null until an upload tagged "first"
     * succeeds, and it goes back to null when that side's upload fails or the save fails.
     * saveIdCard runs only while this and secondIdCardPath are both non-null.
     */
    private var firstIdCardPath: String? = null
    /**
     * Same rules as firstIdCardPath, for the back image (tag "second").
     */
    private var secondIdCardPath: String? = null

    override fun inflateBinding(): ActivityIdentityInformationIsEchoedBinding =
        ActivityIdentityInformationIsEchoedBinding.inflate(layoutInflater)

    /**
     * Sets the system bar colours and copies the launch extras into the fields; the response
     * handler of queryIdCardInfo and saveIdCard both read myIdCardExpireStates, which is set here.
     */
    override fun initData() {
        // 解决状态栏和导航栏颜色
        ImmersionBar.with(this)
            .fitsSystemWindows(true)
            .statusBarColor(R.color.white)
            .navigationBarColor("#F0F2F6")
            .init()

        // A missing intent or extra leaves the string fields null and myApproachingDay at 0.
        intent?.let {
            myFormState = it.getStringExtra("myFormState")
            myIdCardExpireStates = it.getStringExtra("myIdCardExpireStates")
            myApproachingDay = it.getIntExtra("myApproachingDay", 0)
        }

    }

    override fun initView() {
        loadTheLoadingBox(binding?.root)
    }

    /**
     * The listeners are registered before the query starts. This order matters because
     * setOnClickListener makes a view clickable again, so the query's later isClickable = false is
     * what keeps an unexpired card read-only.
     */
    override fun setListener() {
        binding?.let {
            it.imgBack.setOnClickListener(this)
            it.ivFront.setOnClickListener(this)
            it.slBac1.setOnClickListener(this)
            it.ivBack.setOnClickListener(this)
            it.slBac2.setOnClickListener(this)
        }
        queryIdCardInfo()
    }

    /**
     * Each side has two tap targets, the image and its surrounding layout, and both map to the
     * same tag. isFastClick filters rapid repeats, so one tap opens one chooser.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.img_back -> finish()
            R.id.iv_front, R.id.sl_bac1 -> {
                if (!isFastClick()) {
                    MethodChooseDialog(this, "first").show()
                }
            }

            R.id.iv_back, R.id.sl_bac2 -> {
                if (!isFastClick()) {
                    MethodChooseDialog(this, "second").show()
                }
            }
        }
    }

    /**
     * 身份证信息查询
     */
    private fun queryIdCardInfo() {
        // This request's error or non-zero code closes this loading dialog; on success,
        // queryBasicInformation closes it instead.
        showDialog()
        OkHttp.post()
            .url(MyApi.URL + "/user-server/app-api/user/info/idCard/detail")
            .build()
            .execute(object : StringCallback() {
                // On failure the dialog closes, the image views keep their layout content, and the
                // basic information is not requested.
                override fun onError(call: Call?, e: Exception?, id: Int) {
                    hideDialog()
                }

                override fun onResponse(response: String?, id: Int) {
                    val responseBean = GsonFactory.getSingletonGson()
                        .fromJson(response, ResponseBean::class.java)

                    // Code 0 means success; any other code closes the dialog and shows the
                    // server's msg.
                    if (responseBean.code == 0) {
                        // Each side falls back to its bundled placeholder if loading fails, and
                        // the corners are rounded with RoundedCornersTransformation(8, 0).
                        Picasso.get()
                            .load(responseBean.data?.cardFrontUrl)
                            .transform(RoundedCornersTransformation(8, 0))
                            .error(R.mipmap.image_identity1)
                            .into(binding?.ivFront)
                        Picasso.get()
                            .load(responseBean.data?.cardBackUrl)
                            .transform(RoundedCornersTransformation(8, 0))
                            .error(R.mipmap.image_identity2)
                            .into(binding?.ivBack)
                        binding?.let {
                            // Only "unexpired" hides the expiry banner and the re-upload notes and
                            // disables all four tap targets.
                            if (myIdCardExpireStates == "unexpired") {
                                it.slIdInfo.visibility = View.GONE
                                it.llDescriptionOne.visibility = View.GONE
                                it.llDescriptionTwo.visibility = View.GONE
                                it.ivFront.isClickable = false
                                it.slBac1.isClickable = false
                                it.ivBack.isClickable = false
                                it.slBac2.isClickable = false
                            } else {
                                it.slIdInfo.visibility = View.VISIBLE
                                // The banner reads "expired" only for "expired"; every other value
                                // that is not "unexpired", null included, reads "about to expire".
                                it.tvIdInfo.text =
                                    if (myIdCardExpireStates == "expired") "已过期" else "即将过期"
                                it.llDescriptionOne.visibility = View.VISIBLE
                                it.tvDescriptionOne.text = "重新上传人像面"
                                it.llDescriptionTwo.visibility = View.VISIBLE
                                it.tvDescriptionTwo.text = "重新上传国徽面"
                            }
                        }

                        // This request is chained only on success, because its callbacks close the
                        // loading dialog that is still open.
                        queryBasicInformation()
                    } else {
                        hideDialog()
                        myToast?.showToast(responseBean.msg)
                    }
                }
            })
    }

    /**
     * 基础信息查询
     */
    private fun queryBasicInformation() {
        // It opens no loading dialog of its own and relies on the one opened by queryIdCardInfo.
        OkHttp.post()
            .url(MyApi.URL + "/user-server/app-api/user/info/base/detail")
            .build()
            .execute(object : StringCallback() {

                override fun onError(call: Call?, e: Exception?, id: Int) {
                    hideDialog()
                }

                override fun onResponse(response: String?, id: Int) {
                    // The dialog closes before parsing, so it closes for success and failure codes
                    // alike.
                    hideDialog()
                    val responseBean = GsonFactory.getSingletonGson()
                        .fromJson(response, ResponseBean::class.java)

                    // Success needs both code 0 and non-null data; otherwise the server's msg is
                    // shown.
                    if (responseBean.code == 0 && responseBean.data != null) {
                        binding?.let {
                            it.tvEducation.text = responseBean.data?.educationDic
                            it.tvMarriage.text = responseBean.data?.marriageDic
                            it.tvJob.text = responseBean.data?.jobDic
                            it.tvIncome.text = responseBean.data?.monthIncomeDic
                            // Province, city and district are joined with no separator, and a null
                            // part adds nothing. For example, province "A", null city and district
                            // "C" give "AC".
                            it.tvNowAddress.text = responseBean.data?.addressProvinceName.orEmpty() +
                                    responseBean.data?.addressCityName.orEmpty() +
                                    responseBean.data?.addressDistrictName.orEmpty()
                            it.tvDetailAddress.text = responseBean.data?.address
                        }
                    } else {
                        myToast?.showToast(responseBean.msg)
                    }

                }
            })
    }


    /**
     * Explains the camera use before asking for the permission. The side tag is passed through to
     * takePicture, which runs only on a full grant. MethodChooseDialog opens this dialog only when
     * the camera is not granted and the stored CAMERA flag is not false.
     */
    inner class CameraDialog(context: Context,val type: String) : Dialog(context, R.style.DialogTheme) {

        private lateinit var dialogBinding: DialogUniversalBinding

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            dialogBinding = DialogUniversalBinding.inflate(layoutInflater)
            setContentView(dialogBinding.root)

            // 设置 Dialog 大小为屏幕宽度的 85%
            window?.apply {
                val params = attributes
                // The width is 85% of the screen width, truncated; for example, 1080 px gives 918
                // px.
                params.width = (context.resources.displayMetrics.widthPixels * 0.85).toInt()
                attributes = params
                setGravity(Gravity.CENTER)
            }

            // 设置点击外部不可关闭
            setCancelable(false)
            dialogBinding.imgClose.visibility = View.VISIBLE
            dialogBinding.tvTitle.text = "申请获取相机权限"
            dialogBinding.tvContent.text = "柚借需要访问您的相机，以便您使用扫描图片、拍照或拍摄视频、刷脸等功能服务"
            dialogBinding.tvCancel.text = "不同意"
            dialogBinding.tvConfirm.text = "同意"
            dialogBinding.tvConfirm.setTextColor(Color.parseColor("#1436D4"))

            dialogBinding.imgClose.setOnClickListener {
                dismiss()
            }
            dialogBinding.tvCancel.setOnClickListener {
                dismiss()
                // Declining writes false under CAMERA. MethodChooseDialog reads that key, so the
                // next camera tap shows TurnOnPermissionsDialog instead of this prompt.
                kv.encode("CAMERA", false)
            }
            dialogBinding.tvConfirm.setOnClickListener {
                dismiss()
                XXPermissions.with(this@IdentityInformationIsEchoedActivity)
                    .permission("android.permission.CAMERA")
                    .request(object : OnPermissionCallback {
                        override fun onGranted(permissions: List<String?>, all: Boolean) {
                            // all is true only when every requested permission was granted; with
                            // the single camera permission, that means the camera was granted.
                            // Only then does capture start. Any partial or denied outcome writes
                            // false.
                            if (all) {
                                kv.encode("CAMERA", true)
                                takePicture(type)
                            } else {
                                kv.encode("CAMERA", false)
                            }
                        }

                        override fun onDenied(permissions: List<String?>, never: Boolean) {
                            kv.encode("CAMERA", false)
                        }
                    })
            }

        }
    }

    /**
     * Bottom sheet that offers the album or the camera for one side. Each option first dismisses
     * the sheet. If the permission is already granted, the picker opens at once. Otherwise the
     * stored flag for that permission, read with a default of true, chooses between the
     * explanation dialog and TurnOnPermissionsDialog.
     */
    private inner class MethodChooseDialog(context: Context, val type: String) :
        Dialog(context, R.style.DialogTheme) {

        private lateinit var dialogBinding: DialogMethodChooseBinding

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            dialogBinding = DialogMethodChooseBinding.inflate(layoutInflater)
            setContentView(dialogBinding.root)

            // 设置 Dialog 大小为屏幕宽度的  100%
            window?.apply {
                val params = attributes
                // The sheet spans the full screen width at the bottom and uses the BottomDialog
                // enter and exit animations.
                params.width = context.resources.displayMetrics.widthPixels
                attributes = params
                setGravity(Gravity.BOTTOM)
                // 设置进入和退出动画
                setWindowAnimations(R.style.BottomDialog)
            }

            dialogBinding.tvPhotoAlbum.setOnClickListener {
                dismiss()
                if (XXPermissions.isGranted(this@IdentityInformationIsEchoedActivity, "android.permission.READ_MEDIA_IMAGES")) {
                    photoAlbum(type)
                } else {
                    // The key READ_MEDIA_IMAGES is the same one StorageDialog writes, so after a
                    // decline this branch goes to TurnOnPermissionsDialog.
                    if (kv.decodeBool("READ_MEDIA_IMAGES", true)) {
                        StorageDialog(this@IdentityInformationIsEchoedActivity,type).show()
                    } else {
                        TurnOnPermissionsDialog(this@IdentityInformationIsEchoedActivity, "存储").show()
                    }
                }
            }
            dialogBinding.tvTakePicture.setOnClickListener {
                dismiss()
                if (XXPermissions.isGranted(this@IdentityInformationIsEchoedActivity, "android.permission.CAMERA")) {
                    takePicture(type)
                } else {
                    if (kv.decodeBool("CAMERA", true)) {
                        CameraDialog(this@IdentityInformationIsEchoedActivity,type).show()
                    } else {
                        TurnOnPermissionsDialog(this@IdentityInformationIsEchoedActivity, "相机").show()
                    }
                }
            }
            dialogBinding.tvCancel.setOnClickListener {
                dismiss()
            }

        }

    }

    /**
     * Same layout and flow as CameraDialog, but for READ_MEDIA_IMAGES: a full grant records true
     * and opens photoAlbum for the carried side, while a decline or denial records false.
     */
    inner class StorageDialog(context: Context,val type: String) : Dialog(context, R.style.DialogTheme) {

        private lateinit var dialogBinding: DialogUniversalBinding

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            dialogBinding = DialogUniversalBinding.inflate(layoutInflater)
            setContentView(dialogBinding.root)

            // 设置 Dialog 大小为屏幕宽度的 85%
            window?.apply {
                val params = attributes
                params.width = (context.resources.displayMetrics.widthPixels * 0.85).toInt()
                attributes = params
                setGravity(Gravity.CENTER)
            }
            // 设置点击外部不可关闭
            setCancelable(false)
            dialogBinding.imgClose.visibility = View.VISIBLE
            dialogBinding.tvTitle.text = "申请获取相册权限"
            dialogBinding.tvContent.text = "柚借需要访问您的相册，以便您完成个人资料填写"
            dialogBinding.tvCancel.text = "不同意"
            dialogBinding.tvConfirm.text = "同意"
            dialogBinding.tvConfirm.setTextColor(Color.parseColor("#1436D4"))

            dialogBinding.imgClose.setOnClickListener {
                dismiss()
            }
            dialogBinding.tvCancel.setOnClickListener {
                dismiss()
                // Declining writes false, so the next album tap in MethodChooseDialog skips this
                // prompt.
                kv.encode("READ_MEDIA_IMAGES", false)
            }
            dialogBinding.tvConfirm.setOnClickListener {
                dismiss()
                XXPermissions.with(this@IdentityInformationIsEchoedActivity)
                    .permission("android.permission.READ_MEDIA_IMAGES")
                    .request(object : OnPermissionCallback {
                        override fun onGranted(permissions: List<String?>, all: Boolean) {
                            if (all) {
                                kv.encode("READ_MEDIA_IMAGES", true)
                                photoAlbum(type)
                            } else {
                                kv.encode("READ_MEDIA_IMAGES", false)
                            }
                        }

                        override fun onDenied(permissions: List<String?>, never: Boolean) {
                            kv.encode("READ_MEDIA_IMAGES", false)
                        }
                    })
            }

        }
    }

    /**
     * 从相册选择图片
     */
    fun photoAlbum(type: String) {
        // Only a successful pick goes on, and errorMsg is not used. MyTools.toFile turns the
        // selected URI into a File, which Luban then compresses.
        PhotoUtils.select(this@IdentityInformationIsEchoedActivity) { uri, isSuccess, errorMsg ->
            if (isSuccess) {
                // 选图结果
                uri!!.let {
                    Luban
                        .compress(
                            this@IdentityInformationIsEchoedActivity,
                            MyTools.toFile(it, this@IdentityInformationIsEchoedActivity)
                        )
                        .setMaxSize(200)
                        .putGear(4)      // 设置压缩档次
                        .launch(object : OnCompressListener {
                            override fun onStart() {
                            }

                            // The compressed file is shown in the tapped side's view before
                            // uploading; if the upload fails, that preview is replaced by the
                            // placeholder. Any tag other than "first" targets the back view.
                            override fun onSuccess(file: File) {
                                // 压缩成功后调用，返回压缩后的图片文件
                                Picasso.get()
                                    .load(file)
                                    .transform(RoundedCornersTransformation(8, 0))
                                    .into(if (type == "first") binding?.ivFront else binding?.ivBack)
                                uploadTheFile(type, file)
                            }

                            override fun onError(e: Throwable) {
                            }
                        })
                }
            }
        }
    }

    /**
     * 拍摄照片
     */
    fun takePicture(type: String) {
        // Same compress, preview and upload pipeline as photoAlbum, except that PathUtils.getPath
        // resolves the captured URI to a file path.
        PhotoUtils.camera(this@IdentityInformationIsEchoedActivity) { uri, isSuccess, errorMsg ->
            if (isSuccess) {
                // 拍照结果
                uri!!.let {
                    Luban
                        .compress(
                            this@IdentityInformationIsEchoedActivity,
                            File(
                                PathUtils.getPath(
                                    this@IdentityInformationIsEchoedActivity,
                                    it
                                ).toString()
                            )
                        )
                        .setMaxSize(200)
                        .putGear(4)      // 设置压缩档次
                        .launch(object : OnCompressListener {
                            override fun onStart() {
                            }

                            override fun onSuccess(file: File) {
                                // 压缩成功后调用，返回压缩后的图片文件
                                Picasso.get()
                                    .load(file)
                                    .transform(RoundedCornersTransformation(8, 0))
                                    .into(if (type == "first") binding?.ivFront else binding?.ivBack)
                                uploadTheFile(type, file)
                            }

                            override fun onError(e: Throwable) {
                            }
                        })
                }
            }
        }
    }


    /**
     * 上传选中文件
     */
    fun uploadTheFile(type: String, file: File) {
        // The loading dialog and llNoClick.setNoClick(true) stay on until an end branch below
        // closes the dialog and calls setNoClick(false).
        showDialog()
        binding?.let {
            it.llNoClick.setNoClick(true)
        }
        // Multipart form with dir set to "idcard" and the compressed image under "file", named
        // after the compressed file.
        val requestBody = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("dir", "idcard")
            .addFormDataPart("file", file.name, file.asRequestBody())
            .build()

        val request = Request.Builder()
            .url(MyApi.URL + "/outapi-server/app-api/file/uploadOss")
            .addHeader(
                kv.decodeString("TOKEN_KEY", "").toString(),
                kv.decodeString("TOKEN_VALUE", "").toString()
            )
            .post(requestBody)
            .build()

        // This uses the OkHttp client's enqueue directly, so both callbacks run on a background
        // thread, and every UI or field change below goes through runOnUiThread.
        MyApp.okHttpClient?.newCall(request)?.enqueue(object : okhttp3.Callback {
            // Handles network errors, and also bodies that cannot be parsed, through the call from
            // onResponse. It closes the dialog, re-enables input, shows a toast, and resets only
            // the side named by type.
            override fun onFailure(call: Call, e: IOException) {
                LogUtils.tag("uploadFileError").e(e.toString())
                runOnUiThread {

                    hideDialog()
                    binding?.let {
                        it.llNoClick.setNoClick(false)
                    }
                    myToast?.showToast("上传失败，请重新上传")
                    if (type == "first") {
                        binding?.let {
                            it.ivFront.setImageResource(R.mipmap.image_identity1)
                        }
                        firstIdCardPath = null
                    } else {
                        binding?.let {
                            it.ivBack.setImageResource(R.mipmap.image_identity2)
                        }
                        secondIdCardPath = null
                    }
                }
            }

            override fun onResponse(call: Call, response: Response) {
                // string() consumes the response body, so the body is read only once, here.
                val responseStr = response.body?.string()
                LogUtils.json(3, responseStr)
                // A body that is no reply envelope (empty, or an error page) fails as a lost
                // connection does.
                val responseBean = try {
                    GsonFactory.getSingletonGson()
                        .fromJson(responseStr, ResponseBean::class.java)
                } catch (e: Exception) {
                    null
                } ?: return onFailure(call, IOException("HTTP ${response.code}: no reply envelope"))
                // The return above calls onFailure on the same background thread, so the
                // runOnUiThread in that branch still applies.
                runOnUiThread {
                    when (responseBean.code) {
                        0 -> {
                            // Success needs code 0 and data.succeed true; the returned path is
                            // stored for the tapped side.
                            if (responseBean.data?.succeed == true) {
                                if (type == "first") {
                                    firstIdCardPath = responseBean.data?.path
                                } else {
                                    secondIdCardPath = responseBean.data?.path
                                }

                                // The save waits for both sides. After only the front is uploaded,
                                // secondIdCardPath is still null, so the dialog closes and the
                                // back can be picked. The second successful upload then calls
                                // saveIdCard with the dialog still open, and saveIdCard closes it.
                                if (firstIdCardPath != null && secondIdCardPath != null) {
                                    saveIdCard()
                                } else {
                                    hideDialog()
                                    binding?.let {
                                        it.llNoClick.setNoClick(false)
                                    }
                                }
                            } else {
                                hideDialog()
                                binding?.let {
                                    it.llNoClick.setNoClick(false)
                                }
                                myToast?.showToast("上传失败，请重新上传")
                                if (type == "first") {
                                    binding?.let {
                                        it.ivFront.setImageResource(R.mipmap.image_identity1)
                                    }
                                    firstIdCardPath = null
                                } else {
                                    binding?.let {
                                        it.ivBack.setImageResource(R.mipmap.image_identity2)
                                    }
                                    secondIdCardPath = null
                                }
                            }
                        }

                        // The server rejected the session, so logout is delegated to the Flutter
                        // host activity if one exists.
                        401 -> {
                            // 退出、登录
                            InteractWithFlutterActivity.flutterActivity?.logout()

                        }

                        else -> {
                            // Any other code shows the server's msg and resets the tapped side, as
                            // the failure path does.
                            hideDialog()
                            binding?.let {
                                it.llNoClick.setNoClick(false)
                            }
                            myToast?.showToast(responseBean.msg)
                            if (type == "first") {
                                binding?.let {
                                    it.ivFront.setImageResource(R.mipmap.image_identity1)
                                }
                                firstIdCardPath = null
                            } else {
                                binding?.let {
                                    it.ivBack.setImageResource(R.mipmap.image_identity2)
                                }
                                secondIdCardPath = null
                            }
                        }
                    }
                }
            }
        })
    }

    /**
     * 保存身份证信息
     */
    private fun saveIdCard() {
        // Sends both stored paths as JSON. isExpire is true for every state except "unexpired",
        // null included.
        val jsonObject = JSONObject()
        jsonObject.put("cardFrontUrl", firstIdCardPath)
        jsonObject.put("cardBackUrl", secondIdCardPath)
        jsonObject.put("isExpire", myIdCardExpireStates != "unexpired")

        OkHttp.postString()
            .url(MyApi.URL + "/user-server/app-api/user/info/idCard/save")
            .content(jsonObject.toString())
            .build()
            .execute(object : StringCallback() {
                override fun onResponse(response: String?, id: Int) {
                    // Closing the dialog and re-enabling input before parsing covers every
                    // response code.
                    hideDialog()
                    binding?.let {
                        it.llNoClick.setNoClick(false)
                    }
                    val responseBean = GsonFactory.getSingletonGson()
                        .fromJson(response, BaseBean::class.java)
                    when (responseBean.code) {
                        0 -> {

                            // On success both sides show green ticks and all four tap targets are
                            // disabled, so neither side can be replaced again on this screen.
                            binding?.let {
                                it.slIdInfo.visibility = View.GONE
                                it.imgDescriptionOne.setImageResource(R.mipmap.image_green_tick)
                                it.tvDescriptionOne.text = "人像面上传成功"
                                it.imgDescriptionTwo.setImageResource(R.mipmap.image_green_tick)
                                it.tvDescriptionTwo.text = "国徽面上传成功"
                                it.ivFront.isClickable = false
                                it.slBac1.isClickable = false
                                it.ivBack.isClickable = false
                                it.slBac2.isClickable = false
                            }
                        }

                        401 -> {
                            // 退出、登录
                            InteractWithFlutterActivity.flutterActivity?.logout()
                        }

                        else -> {
                            // Because the save covers the pair, any other code clears both sides'
                            // previews and paths, and both must be uploaded again.
                            myToast?.showToast(responseBean.msg.toString())
                            binding?.let {
                                it.ivFront.setImageResource(R.mipmap.image_identity1)
                            }
                            firstIdCardPath = null
                            binding?.let {
                                it.ivBack.setImageResource(R.mipmap.image_identity2)
                            }
                            secondIdCardPath = null
                        }
                    }
                }

                override fun onError(call: Call?, e: Exception?, id: Int) {
                    // A failed save request also clears both sides, as a rejected save does, but
                    // shows no toast.
                    hideDialog()
                    binding?.let {
                        it.llNoClick.setNoClick(false)
                    }
                    binding?.let {
                        it.ivFront.setImageResource(R.mipmap.image_identity1)
                    }
                    firstIdCardPath = null
                    binding?.let {
                        it.ivBack.setImageResource(R.mipmap.image_identity2)
                    }
                    secondIdCardPath = null
                }
            })
    }

}
