/*
 * Shows the settings screen: its rows open the account security, phone change, notification and
 * about screens, and the exit row asks for confirmation before logging out. The activity registers
 * itself as the click listener for every row, and onClick routes each tap by view id. On confirm,
 * the inner SignOutDialog closes and calls signOut. signOut posts to the logout endpoint and, when
 * the server answers with code 0 or 401, hands off to the shared Flutter activity's logout.
 */
package com.weldatix.app.jjyong.business.set

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import com.gyf.immersionbar.ImmersionBar
import com.weldatix.app.jjyong.InteractWithFlutterActivity
import com.weldatix.app.jjyong.MyApi
import com.weldatix.app.jjyong.R
import com.weldatix.app.jjyong.bases.BaseActivity
import com.weldatix.app.jjyong.beans.BaseBean
import com.weldatix.app.jjyong.business.message.MessageNotificationSettingsActivity
import com.weldatix.app.jjyong.databinding.ActivitySetBinding
import com.weldatix.app.jjyong.databinding.DialogUniversalBinding
import com.weldatix.app.jjyong.network.OkHttp
import com.weldatix.app.jjyong.network.callback.StringCallback
import com.hjq.gson.factory.GsonFactory
import okhttp3.Call

class SetActivity:BaseActivity<ActivitySetBinding>(){

    override fun inflateBinding(): ActivitySetBinding = ActivitySetBinding.inflate(layoutInflater)
    override fun initData() {
        // Paints the status bar white and the navigation bar with a fixed hex colour, and makes
        // the layout fit inside the system bars.
        ImmersionBar.with(this).fitsSystemWindows(true).statusBarColor(R.color.white).navigationBarColor("#F0F2F6").init()
    }

    override fun initView() {

    }

    override fun setListener() {
        // The activity itself is the listener for all six rows, so every tap arrives in onClick
        // below.
        binding?.imgBack?.setOnClickListener(this)
        binding?.tvAccount?.setOnClickListener(this)
        binding?.tvRebinding?.setOnClickListener(this)
        binding?.tvPush?.setOnClickListener(this)
        binding?.tvAbout?.setOnClickListener(this)
        binding?.tvExit?.setOnClickListener(this)
    }

    /**
     * Back finishes with no guard; every other row acts only when isFastClick() returns false.
     */
    override fun onClick(v: View?) {
        when(v?.id){
            R.id.img_back->{
                finish()
            }
            R.id.tv_account->{
                //账号与安全管理
                if (!isFastClick()){
                    startActivity(
                        Intent(this@SetActivity, AccountSecurityManagementActivity::class.java)
                    )
                }
            }
            R.id.tv_rebinding->{
                //更换手机号
                if (!isFastClick()){
                    startActivity(
                        Intent(this@SetActivity, ChangePhoneNumberActivity::class.java)
                    )
                }
            }
            R.id.tv_push->{
                //消息推送
                if (!isFastClick()){
                    startActivity(
                        Intent(this@SetActivity, MessageNotificationSettingsActivity::class.java)
                    )
                }
            }
            R.id.tv_about->{
                //关于本应用
                if (!isFastClick()){
                    startActivity(
                        Intent(this@SetActivity, AboutJJYongActivity::class.java)
                    )
                }
            }
            R.id.tv_exit->{
                //退出当前账号
                if (!isFastClick()){
                    // Logging out is never started directly from the row; it waits for the
                    // dialog's confirm button.
                    SignOutDialog(this@SetActivity).show()
                }
            }
        }
    }

    /**
     * Declared inner so its confirm handler can call the activity's signOut; it reuses the generic
     * dialog layout and only replaces the message and confirm text.
     */
    private inner class SignOutDialog(context: Context):Dialog(context,R.style.DialogTheme) {
        private lateinit var dialogBinding: DialogUniversalBinding
        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            dialogBinding = DialogUniversalBinding.inflate(layoutInflater)
            setContentView(dialogBinding.root)
            val window = window!!
            val params = window.attributes
            // Width is 85% of the screen, truncated: a 1080 px wide display gives 918 px, while
            // the height stays as the theme and layout set it.
            params.width = (context.resources.displayMetrics.widthPixels * 0.85).toInt()
            window.attributes = params
            window.setGravity(Gravity.CENTER)
            dialogBinding.tvContent.text = "是否退出当前账号？"
            dialogBinding.tvConfirm.text = "确定"
            dialogBinding.tvCancel.setOnClickListener { dismiss() }
            dialogBinding.tvConfirm.setOnClickListener {
                // The dialog is dismissed before the request starts, so it is already gone
                // whatever the server returns.
                dismiss()
                signOut()
            }
        }
    }

    private fun signOut(){
        OkHttp
            .post()
            .url(MyApi.URL+"/user-server/app-api/app/logout")
            .build()
            .execute(object :StringCallback(){
                // A failed request does nothing: the account stays signed in and no message
                // appears.
                override fun onError(call: Call?, e: Exception?, id: Int) {
                }

                override fun onResponse(response: String?, id: Int) {
                    val bean = GsonFactory.getSingletonGson().fromJson(response, BaseBean::class.java)
                    // Code 401 takes the same path as 0, so the local logout also runs when the
                    // server rejects the session; if flutterActivity is null nothing happens.
                    if (bean.code==0 || bean.code == 401){
                        InteractWithFlutterActivity.flutterActivity?.logout(null)
                    }else{
                        // Any other code leaves the user signed in and shows the server's message.
                        myToast?.showToast(bean.msg)
                    }
                }

            })
    }
}
