/*
 * Bridges a Flutter screen to native Android features over one MethodChannel. Dart calls either
 * open native activities and dialogs, or start native flows whose outcome comes back as a string
 * reply: one-click login setup, location and face liveness. Every incoming call overwrites
 * myResult. The asynchronous flows, and readDone and noUpgradeAtThisTime, answer through that
 * field, so they reply to whichever call arrived last. Persistent flags and user data live in the
 * default MMKV store held in kv, and the companion field exposes the most recently created
 * instance.
 */
package com.weldatix.app.jjyong

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.util.Log

import cn.jiguang.api.utils.JCollectionAuth
import cn.jiguang.verifysdk.api.JVerificationInterface
import cn.jiguang.verifysdk.api.JVerifyCollectControl

import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.google.gson.Gson
import com.weldatix.app.jjyong.beans.ResponseArrayBean
import com.weldatix.app.jjyong.business.dialog.AppUpdateDialog
import com.weldatix.app.jjyong.business.home.StrategyActivity
import com.weldatix.app.jjyong.business.login.LoginActivity
import com.weldatix.app.jjyong.business.message.MessageCenterActivity
import com.weldatix.app.jjyong.business.protocols.ListOfAgreementsActivity
import com.weldatix.app.jjyong.business.protocols.MandatoryReadingActivity
import com.weldatix.app.jjyong.business.set.BankCardsActivity
import com.weldatix.app.jjyong.business.set.CustomerServiceCenterActivity
import com.weldatix.app.jjyong.business.set.PersonalInformationActivity
import com.weldatix.app.jjyong.business.set.ProofOfSettlementActivity
import com.weldatix.app.jjyong.business.set.SetActivity
import com.weldatix.app.jjyong.network.OkHttp
import com.weldatix.app.jjyong.network.callback.StringCallback
import com.weldatix.app.jjyong.utils.AppManager
import com.weldatix.app.jjyong.utils.Constants
import com.weldatix.app.jjyong.utils.MyToast
import com.weldatix.app.jjyong.utils.MyTools
import com.weldatix.app.jjyong.utils.log.LogUtils
import com.hjq.gson.factory.GsonFactory
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import com.megvii.lv5.sdk.bean.MegliveLocalFileInfo
import com.megvii.lv5.sdk.manager.MegLiveDetectConfig
import com.megvii.lv5.sdk.manager.MegLiveDetectListener
import com.megvii.lv5.sdk.manager.MegLiveManager
import com.tencent.mmkv.MMKV

import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodChannel

import java.io.File
import java.io.FileOutputStream
import java.io.InputStream

import okhttp3.Call

import org.json.JSONObject

class InteractWithFlutterActivity: FlutterActivity() {

    /**
     * Created in configureFlutterEngine. It is used both to receive Dart calls and, in logout, to
     * call into Dart.
     */
    private var myChannel: MethodChannel? = null

    /**
     * Replaced on every channel call before dispatch. A Result accepts a single reply, so each
     * path below answers it at most once on its own branch.
     */
    var myResult: MethodChannel.Result? = null

    companion object {
        /**
         * Set in onCreate and never cleared here, so it keeps pointing at the last instance
         * created even after that instance is destroyed.
         */
        var flutterActivity: InteractWithFlutterActivity? = null
    }

    /**
     * Assigned in onCreate. Channel calls arrive after the activity has started, so the handler's
     * uses of kv find it initialised.
     */
    lateinit var kv: MMKV


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        kv = MMKV.defaultMMKV()
        // Published only after kv is ready, so code reaching the activity through the companion
        // can rely on kv.
        flutterActivity = this
    }

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)
            // The channel name must match the one the Dart side uses, or no call reaches this
            // handler.
            myChannel = MethodChannel(
                flutterEngine.dartExecutor.binaryMessenger,
                "jjyProject.android_native"
            )
            // Dispatches on the method name. Page-opening cases start an activity and send no
            // reply, and unknown names get notImplemented.
            myChannel?.setMethodCallHandler { call, result ->
                myResult = result
                when (call.method) {
                    "getAndroidJson" -> {
                        if(intent!=null){
                            // Replies with the androidJson extra the activity was launched with,
                            // which is null when that extra is absent.
                            result.success(intent?.getStringExtra("androidJson"))
                        }
                    }
                    "initialize_oneClickLogin" -> {
                        // The reply is sent from initializeOneClickLogin once setup has resolved.
                        initializeOneClickLogin(result)
                    }
                    "openPage_login" -> {
                        // Clearing the one-click state returns it to 0, so the next
                        // initialize_oneClickLogin call runs the full SDK setup again.
                        kv.removeValueForKey("PullUpOneClickLoginPage")
                        // Fetches the agreements for the login page before opening it. Both the
                        // error path and the response path open LoginActivity, so a failed request
                        // only skips caching.
                        OkHttp.post()
                            .url("${MyApi.URL}/user-server/app-api/app/getAgreement")
                            .addParams("showPage","login")
                            .build()
                            .execute(object :StringCallback(){
                                override fun onError(call: Call, e: Exception, id: Int) {
                                    val intent = Intent(this@InteractWithFlutterActivity, LoginActivity::class.java)
                                    startActivity(intent)
                                }

                                override fun onResponse(response: String, id: Int) {
                                    // Caches the agreement list only when code is 0 and the data
                                    // is non-empty, re-serialised with a plain Gson. Otherwise any
                                    // earlier cached value stays as it was.
                                    val responseData = GsonFactory.getSingletonGson().fromJson(response, ResponseArrayBean::class.java)
                                    if(responseData.code==0){
                                        if(responseData.data!=null&&responseData.data!!.isNotEmpty()){
                                            kv.encode("LandingPageAgreement",Gson().toJson(responseData.data!!))
                                        }
                                    }
                                    val intent = Intent(this@InteractWithFlutterActivity, LoginActivity::class.java)
                                    startActivity(intent)
                                }
                            })
                    }
                    "openPage_personInformation" -> { startActivity(Intent(this@InteractWithFlutterActivity, PersonalInformationActivity::class.java)) }
                    "openPage_bankCard" -> { startActivity(Intent(this@InteractWithFlutterActivity, BankCardsActivity::class.java)) }
                    "openPage_settlement" -> { startActivity(Intent(this@InteractWithFlutterActivity, ProofOfSettlementActivity::class.java)) }
                    "openPage_protocolList" -> {
                        // The arguments must be a map, or the cast throws. A missing key becomes
                        // the text "null": a map without businessNo puts "null" into the extra.
                        val map = call.arguments as Map<*, *>
                        val intent = Intent(this@InteractWithFlutterActivity, ListOfAgreementsActivity::class.java)
                        intent.putExtra("productTitle",map["productTitle"].toString())
                        intent.putExtra("productNo",map["productNo"].toString())
                        intent.putExtra("scene",map["scene"].toString())
                        intent.putExtra("businessNo",map["businessNo"].toString())
                        intent.putExtra("thirdBusinessNo",map["thirdBusinessNo"].toString())
                        startActivity(intent)
                    }
                    "openPage_livingBody" -> { callTheLiving(call.arguments as String) }
                    "openPage_set" -> { startActivity(Intent(this@InteractWithFlutterActivity, SetActivity::class.java)) }
                    "openPage_serviceCenter" -> { startActivity(Intent(this@InteractWithFlutterActivity, CustomerServiceCenterActivity::class.java)) }
                    "openPage_messageCenter" -> { startActivity(Intent(this@InteractWithFlutterActivity, MessageCenterActivity::class.java)) }
                    "openPage_versionAlert" -> { AppUpdateDialog(this@InteractWithFlutterActivity,call.arguments as String,"flutter").show() }
                    "openPage_loanStrategy" -> { startActivity(Intent(this@InteractWithFlutterActivity, StrategyActivity::class.java)) }
                    "openPage_compulsoryReading" -> {
                        val intent = Intent(this@InteractWithFlutterActivity, MandatoryReadingActivity::class.java)
                        // The argument must be a String, and it is forwarded unchanged to
                        // MandatoryReadingActivity.
                        intent.putExtra("myProtocols", call.arguments as String)
                        startActivity(intent)
                    }
                    "openPage_getLocation" -> {
                        var scene: String? = null
                        try {
                            // A null or non-string argument makes this cast throw, and scene then
                            // stays null.
                            scene = call.arguments as String
                        }catch (e:Exception){
                            //没有场景参数时按无场景处理
                        }
                        // A null or empty scene still locates, but records no scene events.
                        getLocationInformation(scene)
                    }
                    "openPage_question" -> { startActivity(Intent(this@InteractWithFlutterActivity, CustomerServiceCenterActivity::class.java)) }
                    else -> { result.notImplemented() }
                }

            }
    }

    /**
     * The default code 401 shows the expiry toast. Any other code, including null, logs out
     * silently.
     */
    fun logout(code:Int?=401){
        if(code==401){
            val toast = MyToast(this)
            toast.showToast("登录信息过期，请重新登录")
            toast.cancel()
        }
        // Stored user data is cleared first, then the API base is reset to its fixed value, the
        // activity stack is emptied, and Dart is told.
        Constants.clearUserInfo(kv)
        MyApi.URL ="https://assist.lender.example/api"
        AppManager.getInstance().removeAllActivity()
        // Sent with no arguments. It runs after removeAllActivity, while this activity's engine is
        // still reachable through myChannel.
        myChannel?.invokeMethod("logout", null)
    }

    /**
     * The persisted PullUpOneClickLoginPage value records the outcome of the last setup: 0 means
     * not yet run, 2 means init failed, 3 means the check failed and 4 means pre-login has
     * returned. Only 0 runs setup. Every path replies "finish", so Dart learns only that setup is
     * over and reads nothing from the reply.
     */
    private fun initializeOneClickLogin(result: MethodChannel.Result){

        val oneClickState = kv.decodeInt( "PullUpOneClickLoginPage" ,0)

        if(oneClickState==0){

            // Before init, the collect control turns off IMEI, MAC, IMSI and cell collection, and
            // auto wakeup and network monitoring are switched off.
            JVerificationInterface.setDebugMode(false)
            JCollectionAuth.enableAutoWakeup(this, false)
            val builder = JVerifyCollectControl.Builder()
            builder.imei(false)
            builder.mac(false)
            builder.imsi(false)
            builder.cell(false)
            JVerificationInterface.setCollectControl(this, builder.build())
            //关闭网络监听
            JVerificationInterface.enableNetworkMonitoringOptimizer(false)
            JVerificationInterface.init(this) { code, message ->
                LogUtils.tag("JVerificationInterfaceInit").d("${code}------$message")
                // Only init code 8000 moves on to the availability check. Any other code stores 2.
                if (code == 8000) {
                    if (JVerificationInterface.checkVerifyEnable(this)) {
                        // Cached pre-login data is dropped before a new pre-login. Its callback
                        // stores 4 whatever code it returns, so a failed pre-login also counts as
                        // done.
                        JVerificationInterface.clearPreLoginCache()
                        JVerificationInterface.preLogin(
                            false,
                            this,
                            5000
                        ) { code, message, _ ->
                            LogUtils.tag("JVerificationInterfacePreLogin")
                                .d("${code}------${message}")
                            kv.encode("PullUpOneClickLoginPage", 4)
                            result.success("finish")
                        }
                    }else{
                        kv.encode("PullUpOneClickLoginPage", 3)
                        result.success("finish")
                    }

                }else{
                    kv.encode("PullUpOneClickLoginPage", 2)
                    result.success("finish")
                }
            }
        }else{
            // Any stored state other than 0 replies at once without touching the SDK, until
            // openPage_login clears the key.
            result.success("finish")
        }
    }

    /**
     * Answers the most recent channel call with "readOver". It is a public entry point, so the
     * pending call may belong to a different method.
     */
    fun readDone(){
        myResult?.success("readOver")
    }

    /**
     * Answers the most recent channel call with "cancel", in the same way as readDone.
     */
    fun noUpgradeAtThisTime(){
        myResult?.success("cancel")
    }


    private fun getLocationInformation(scene:String?){
        // With a non-empty scene and location permission not yet granted, a one-off event is
        // logged. The getLocationInformation flag moves from 0 to 1 in MMKV, so it fires only once
        // while that key persists.
        if(scene!=null&&scene.isNotEmpty()){
            if (XXPermissions.isGranted(
                    this,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                )
            ){

            }else{
                if(kv.decodeInt("getLocationInformation" ,0)==0){
                    kv.encode("getLocationInformation" ,1)
                    MyTools.buriedPointLogged(kv,scene,"base_info_gpssqtcuv")
                }
            }
        }
        // Device details sent with every scene event. For example, Build.VERSION.RELEASE "13"
        // gives system "Android 13".
        val myJson = JSONObject()
        myJson.put("equipment", "${Build.BRAND} ${Build.MODEL}")
        myJson.put("system", "Android ${Build.VERSION.RELEASE}")
        // Requests both location permissions. If they are already granted, the callback reports
        // the grant without prompting and locating starts.
        XXPermissions.with(this)
            .permission(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
            .request(object : OnPermissionCallback {
                override fun onGranted(permissions: MutableList<String>, all: Boolean) {
                    // A partial grant counts as a refusal, which onDenied answers and tracks. Both
                    // fine and coarse location are required before a fix is requested.
                    if (all) {
                        if(scene!=null&&scene.isNotEmpty()){
                            MyTools.buriedPointLogged(kv,scene,"base_info_gpsyxsq",myJson)
                        }
                        startLocating(scene,myJson)
                    }
                }

                override fun onDenied(permissions: MutableList<String>, never: Boolean) {
                    // Any denial answers Dart with "error" before the denial event is logged, and
                    // no location request is made.
                    myResult?.success("error")
                    if(scene!=null&&scene.isNotEmpty()){
                        MyTools.buriedPointLogged(kv,scene,"base_info_gpsbyxsq",myJson)
                    }
                }
            })
    }
    

    /**
     * Created lazily on the first startLocating and reused afterwards. It is released in
     * onDestroy.
     */
    private var mLocationClient:AMapLocationClient? = null

    override fun onDestroy() {
        // The location client goes with the screen that holds it.
        mLocationClient?.onDestroy()
        super.onDestroy()
    }

    fun startLocating(scene:String?,myJson:JSONObject) {
        val activity: Activity = this

        // The privacy show and agree flags are set on every call, before any client is
        // constructed.
        AMapLocationClient.updatePrivacyShow(activity, true , true)
        AMapLocationClient.updatePrivacyAgree(activity , true)

        try {
            // The option and listener are attached only when the client is first built. The
            // listener therefore keeps the scene and myJson of that first call, and later calls
            // only restart location with the existing setup.
            if(mLocationClient==null){
                mLocationClient = AMapLocationClient(activity)
                val option = AMapLocationClientOption()
                //设置定位模式为高精度模式
                option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy)
                //设置是否只定位一次
                option.setOnceLocation(true)
                // With one-shot location, each startLocation yields a single result and a single
                // reply.
                option.setOnceLocationLatest(true)
                //返回地址信息
                option.setNeedAddress(true)
                //不允许模拟定位
                option.setMockEnable(false)
                mLocationClient?.setLocationOption(option)
                // Error code 0 sends the location fields back as JSON text. Any other code sends
                // "error".
                mLocationClient?.setLocationListener { amapLocation ->
                    if (amapLocation.errorCode == 0) {
                        val locationJson = JSONObject()
                        locationJson.put("province",amapLocation.province)
                        locationJson.put("city",amapLocation.city)
                        locationJson.put("district",amapLocation.district)
                        // Coordinates are stored as text. A longitude of 121.47 is sent as the
                        // string "121.47".
                        locationJson.put("longitude",amapLocation.longitude.toString())
                        locationJson.put("latitude",amapLocation.latitude.toString())
                        locationJson.put("address",amapLocation.address)
                        myResult?.success(locationJson.toString())
                        // The success event is logged only after Dart has been answered, and only
                        // for a non-empty scene.
                        if(scene!=null&&scene.isNotEmpty()){
                            MyTools.buriedPointLogged(kv,scene,"base_info_gpshqcg",myJson)
                        }
                    } else {
                        myResult?.success("error")
                    }
                }
            }
            mLocationClient?.startLocation()
        }catch (e:Exception){
            // An exception while building or starting the client is answered as "error", the same
            // reply as a failed fix.
            myResult?.success("error")
        }
    }


    /**
     * Face verification needs camera and microphone access. Devices whose brand equals "samsung"
     * in any letter case, such as "Samsung", must also grant MANAGE_EXTERNAL_STORAGE. startFace
     * runs only when every requested permission is granted, and a denial replies "error".
     */
    private fun callTheLiving(bizToken:String){
        if (Build.BRAND.equals("samsung",true)) {
            XXPermissions.with(this)
                .permission(Manifest.permission.CAMERA)
                .permission(Manifest.permission.RECORD_AUDIO)
                .permission(Manifest.permission.MANAGE_EXTERNAL_STORAGE)
                .request(object : OnPermissionCallback {
                    override fun onGranted(permissions: MutableList<String>, all: Boolean) {
                        // A partial grant is answered by onDenied.
                        if (all) {
                            startFace(bizToken)
                        }
                    }

                    override fun onDenied(permissions: MutableList<String>, never: Boolean) {
                        myResult?.success("error")
                    }
                })

        } else {
            XXPermissions.with(this)
                .permission(Manifest.permission.CAMERA)
                .permission(Manifest.permission.RECORD_AUDIO)
                .request(object : OnPermissionCallback {
                    override fun onGranted(permissions: MutableList<String>, all: Boolean) {
                        // A partial grant is answered by onDenied.
                        if (all) {
                            startFace(bizToken)
                        }
                    }

                    override fun onDenied(permissions: MutableList<String>, never: Boolean) {
                        myResult?.success("error")
                    }
                })
        }
    }

    private fun startFace(bizToken:String) {
        val config = MegLiveDetectConfig()
        config.bizToken = bizToken
        // The model file is copied out of the assets first. If the copy fails, a null path is
        // passed on as it is.
        config.modelPath = saveAssets()
        config.host = "https://api.megvii.com"
        config.isShowLogo = false
        // The outcome reaches Dart through myResult. A code of 1000 sends the returned token, and
        // every other code sends "error".
        MegLiveManager.getInstance().startDetect(this, config, object : MegLiveDetectListener {
            override fun onDetectFinish(errCode: Int, errorDetail: String?, token: String?) {
                Log.e("onDetectFinish", "$errCode---$errorDetail")
                //1000 表示检测成功
                if (errCode == 1000) {
                    myResult?.success(token)
                } else {
                    myResult?.success("error")
                }
            }

            override fun onLivenessFileCallback(filepath: String?) {}
            override fun onPreDetectFinish(errorCode: Int, errorDetail: String?) {
                Log.e("onPreDetectFinish", "$errorCode---$errorDetail")
                // Only a code other than 1000 replies here. A 1000 sends nothing from this
                // callback.
                if (errorCode != 1000) {
                    myResult?.success("error")
                }
            }
            override fun onLivenessLocalFileCallBack(fileInfo: MegliveLocalFileInfo?) {}
        })
    }

    /**
     * Copies facelivemodel.bin from the assets into megvii/model under the app's external files
     * directory and returns its absolute path. The file is rewritten on every call. Null means the
     * directory could not be created or the copy threw.
     */
    private fun saveAssets(): String? {
        val modelDir = File(getExternalFilesDir("megvii"), "model")
        if (!modelDir.exists()) {
            if (!modelDir.mkdirs()) {
                return null
            }
        }
        val modelFile = File(modelDir, "facelivemodel.bin")
        var input: InputStream? = null
        var fos: FileOutputStream? = null
        try {
            var count: Int
            val buffer = ByteArray(1024)
            fos = FileOutputStream(modelFile)
            input = assets.open("facelivemodel.bin")
            // The read loop copies up to 1024 bytes per pass and writes only the count actually
            // read, until read returns -1 at the end of the asset.
            while (input.read(buffer).also { count = it } != -1) {
                fos.write(buffer, 0, count)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // The finally block still runs after this return, closing both streams. Errors from
            // closing are only printed.
            return null
        } finally {
            try {
                fos?.close()
                input?.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return modelFile.absolutePath
    }


}
