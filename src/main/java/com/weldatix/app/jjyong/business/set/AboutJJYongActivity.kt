/*
 * Shows the About screen: a version label, a list of agreements fetched from the server, and a row
 * that checks for app updates. The agreement request runs once when the view is set up and fills
 * the RecyclerView only after a successful reply. Tapping an agreement opens
 * UniversalLinksActivity with that item's link and number. Tapping the version row posts the
 * current version and then shows either AppUpdateDialog or a toast. Both requests show the loading
 * dialog first, and both of their callbacks hide it again.
 */
package com.weldatix.app.jjyong.business.set

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.gyf.immersionbar.ImmersionBar
import com.weldatix.app.jjyong.MyApi
import com.weldatix.app.jjyong.R
import com.weldatix.app.jjyong.bases.BaseActivity
import com.weldatix.app.jjyong.beans.ResponseArrayBean
import com.weldatix.app.jjyong.beans.ResponseBean
import com.weldatix.app.jjyong.business.UniversalLinksActivity
import com.weldatix.app.jjyong.business.dialog.AppUpdateDialog
import com.weldatix.app.jjyong.databinding.ActivityAboutJjyongBinding
import com.weldatix.app.jjyong.databinding.ItemAboutJjyongBinding
import com.weldatix.app.jjyong.network.OkHttp
import com.weldatix.app.jjyong.network.callback.StringCallback
import com.weldatix.app.jjyong.utils.MyTools
import com.hjq.gson.factory.GsonFactory

import java.util.ArrayList

import okhttp3.Call

import org.json.JSONObject

class AboutJJYongActivity : BaseActivity<ActivityAboutJjyongBinding>() {

    override fun inflateBinding(): ActivityAboutJjyongBinding {
        return ActivityAboutJjyongBinding.inflate(layoutInflater)
    }

    override fun initData() {
        // The status bar is white and the layout fits system windows. The navigation bar color is
        // set only when the device has a navigation bar, and init() comes last so it applies
        // everything configured above.
        val bar = ImmersionBar.with(this)
            .fitsSystemWindows(true)
            .statusBarColor(R.color.white)
        if (ImmersionBar.hasNavigationBar(this)) {
            bar.navigationBarColor("#F0F2F6")
        }
        bar.init()
    }

    override fun initView() {
        loadTheLoadingBox(binding?.root)
        // The same getAppVersion value is sent as "version" in the update check, so the label
        // matches what the server compares against.
        binding?.tvVersion?.text = "当前版本：${MyTools.getAppVersion(this)}"
        // The layout manager is set here, but the adapter is attached later, only from the
        // agreement response.
        binding?.rv?.layoutManager = LinearLayoutManager(this)

        // 获取协议列表
        queryProtocolsBasedOnScenarios()
    }

    override fun setListener() {
        binding?.imgBack?.setOnClickListener(this)
        binding?.llCheckVersions?.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.img_back -> {
                finish()
            }
            R.id.ll_checkVersions -> {
                // Skips the check when isFastClick() returns true, so a tap it flags sends no
                // request.
                if (isFastClick()) return
                versionUpdateDetection()
            }
            else -> {}
        }
    }


    /**
     * Keeps a reference to the server's list, so the item count and every click read that same
     * list.
     */
    private inner class AgreementsAdapter(private val list: ArrayList<ResponseArrayBean.ResponseArrayModel>): RecyclerView.Adapter<AgreementsAdapter.Holder>(){

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
            val itemBinding = ItemAboutJjyongBinding.inflate(LayoutInflater.from(this@AboutJJYongActivity), parent, false)
            return Holder(itemBinding)
        }

        override fun getItemCount(): Int { return list.size }

        override fun onBindViewHolder(holder: Holder, position: Int) {
            // Removes the 《 and 》 brackets, so "《用户协议》" is shown as "用户协议".
            holder.tvTitle.text = list[position].agreementName?.replace("《","")?.replace("》","")
            // The listener is replaced on every bind and reads the item at the position captured
            // at that bind.
            holder.tvTitle.setOnClickListener {
                if(isFastClick()) return@setOnClickListener

                val intent = Intent(this@AboutJJYongActivity, UniversalLinksActivity::class.java)
                intent.putExtra("url", list[position].viewLink)
                intent.putExtra("agreementNumber", list[position].agreementNumber)
                startActivity(intent)
            }
        }

        inner class Holder(itemBinding: ItemAboutJjyongBinding): RecyclerView.ViewHolder(itemBinding.root) {
            val tvTitle: TextView = itemBinding.tvTitle
        }


    }

    // 按场景查协议
    private fun queryProtocolsBasedOnScenarios() {
        // The dialog is hidden in both onError and onResponse, so a failed request does not leave
        // it on screen.
        showDialog()
        // Sends showPage=userAgreement as a post parameter, which selects which agreements are
        // returned.
        OkHttp.post().url(MyApi.URL + "/user-server/app-api/agreement/getAgreementByShowPage")
            .addParams("showPage", "userAgreement")
            .build().execute(object : StringCallback() {
                override fun onError(call: Call, e: Exception, id: Int) {
                    hideDialog()
                }

                override fun onResponse(response: String, id: Int) {
                    hideDialog()
                    val bean = GsonFactory.getSingletonGson().fromJson(response, ResponseArrayBean::class.java)
                    // An adapter is attached only when code is 0 and data is non-null and
                    // non-empty. In every other case the list stays blank and no message is shown.
                    if (bean.code == 0 && bean.data != null) {
                        if(bean.data?.isEmpty() == false){
                            binding?.rv?.adapter = AgreementsAdapter(bean.data!!)
                        }
                    }
                }
            })
    }

    // 版本更新检测
    private fun versionUpdateDetection(){
        showDialog()
        // Builds the JSON body with version, appType "android" and checkNode "versionUpdate", and
        // posts it as raw string content.
        val jsonObject = JSONObject()
        jsonObject.put("version", MyTools.getAppVersion(this))
        jsonObject.put("appType", "android")
        jsonObject.put("checkNode", "versionUpdate")
        OkHttp.postString().url(MyApi.URL + "/user-server/app-api/version/updating/check")
            .content(jsonObject.toString()).build()
            .execute(object : StringCallback() {
                override fun onError(call: Call?, e: Exception?, id: Int) {
                    hideDialog()
                }

                override fun onResponse(response: String?, id: Int) {
                    hideDialog()
                    val bean = GsonFactory.getSingletonGson()
                        .fromJson(response, ResponseBean::class.java)
                    // A non-zero code shows nothing to the user once the dialog is hidden.
                    if (bean.code == 0) {
                        // A null data or a null needUpdate fails the == true test, so the user
                        // sees the "latest version" toast.
                        if (bean.data?.needUpdate == true) {
                            val dialog = AppUpdateDialog(this@AboutJJYongActivity, bean.data?.newVision)
                            dialog.show()
                        }else{
                            myToast?.showToast("当前已是最新版本")
                        }
                    }
                }
            })
    }

}
