/*
 * Loads the push setting when the screen opens and saves each flip of the switch at once. Both
 * requests post to MyApi.URL plus an endpoint and parse the reply with the shared Gson. Both
 * follow one reply rule: code 0 applies, 401 logs out through
 * InteractWithFlutterActivity.flutterActivity, and any other code shows msg. A hidden loading
 * dialog ends every request, whether it succeeds or fails.
 */
package com.weldatix.app.jjyong.business.message

import android.view.View
import com.gyf.immersionbar.ImmersionBar
import com.weldatix.app.jjyong.InteractWithFlutterActivity
import com.weldatix.app.jjyong.MyApi
import com.weldatix.app.jjyong.R
import com.weldatix.app.jjyong.bases.BaseActivity
import com.weldatix.app.jjyong.beans.BaseBean
import com.weldatix.app.jjyong.beans.ResponseBean
import com.weldatix.app.jjyong.databinding.ActivityMessageNotificationSettingsBinding
import com.weldatix.app.jjyong.network.OkHttp
import com.weldatix.app.jjyong.network.callback.StringCallback
import com.hjq.gson.factory.GsonFactory
import okhttp3.Call

/**
 * The message push setting: the switch shows personalMsg (1 on, 0 off) and a flip saves it.
 */
class MessageNotificationSettingsActivity : BaseActivity<ActivityMessageNotificationSettingsBinding>() {

    override fun inflateBinding(): ActivityMessageNotificationSettingsBinding =
        ActivityMessageNotificationSettingsBinding.inflate(layoutInflater)

    override fun initData() {
        ImmersionBar.with(this).fitsSystemWindows(true).statusBarColor(R.color.white).navigationBarColor("#F0F2F6").init()
    }

    override fun initView() {
        loadTheLoadingBox(binding?.root)
        getTheMessagePushSettings()
    }

    override fun setListener() {
        binding?.imgBack?.setOnClickListener(this)
        // Each change the switch reports starts one save request. There is no debounce, so quick
        // flips send several requests.
        binding?.sv?.setOnStateChangedListener { _, isOpened -> modifyTheMessageSettings(isOpened) }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.img_back -> {
                finish()
            }
        }
    }

    // 获取消息推送设置
    private fun getTheMessagePushSettings() {
        showDialog()
        OkHttp.post()
            .url(MyApi.URL + MyApi.GET_THE_MESSAGE_PUSH_SETTINGS)
            .build().execute(object : StringCallback() {
                override fun onResponse(response: String?, id: Int) {
                    hideDialog()
                    val bean = GsonFactory.getSingletonGson().fromJson(response, ResponseBean::class.java)
                    when (bean.code) {
                        0 -> {
                            // The switch is on only when personalMsg is exactly 1. Missing data,
                            // or a null or 0 value, leaves it off.
                            binding?.sv?.isOpened = bean.data?.personalMsg == 1
                        }
                        401 -> {
                            // If flutterActivity is null, nothing happens and the screen stays
                            // open.
                            InteractWithFlutterActivity.flutterActivity?.logout()
                        }
                        else -> {
                            myToast?.showToast(bean.msg)
                        }
                    }
                }

                override fun onError(call: Call?, e: Exception?, id: Int) {
                    // A failed load only hides the dialog, leaving the switch as it was and
                    // showing no message.
                    hideDialog()
                }
            })
    }

    /**
     * Saves the new state; when the save fails the switch goes back to what it showed before.
     */
    private fun modifyTheMessageSettings(isOpened: Boolean) {
        showDialog()
        OkHttp.post()
            .url(MyApi.URL + MyApi.MODIFY_THE_MESSAGE_SETTINGS)
            .addParams("personalMsg", if (isOpened) "1" else "0")
            .build().execute(object : StringCallback() {
                override fun onResponse(response: String?, id: Int) {
                    hideDialog()
                    val bean = GsonFactory.getSingletonGson().fromJson(response, BaseBean::class.java)
                    when (bean.code) {
                        // Nothing to do on success, because the switch already shows the saved
                        // state.
                        0 -> {}
                        401 -> {
                            InteractWithFlutterActivity.flutterActivity?.logout()
                        }
                        else -> {
                            // Restores the previous state. For example, if the user flips the
                            // switch on and the server answers with a code other than 0 or 401,
                            // the switch turns back off and msg is shown.
                            binding?.sv?.isOpened = !isOpened
                            myToast?.showToast(bean.msg)
                        }
                    }
                }

                override fun onError(call: Call?, e: Exception?, id: Int) {
                    hideDialog()
                    // A network failure reverts the switch too, but shows no message.
                    binding?.sv?.isOpened = !isOpened
                }
            })
    }
}
