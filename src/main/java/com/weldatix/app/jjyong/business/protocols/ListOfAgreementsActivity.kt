/*
 * Lists the agreements for a product and scene that the server returns, and opens each one when it
 * is tapped. initData reads the title, product number, scene and optional business numbers from
 * the launching intent. initView then shows the title, sets up the list and posts the query, so
 * the extras must be read before the request body is built. A successful reply fills the
 * RecyclerView adapter. A tap opens the link in UniversalLinksActivity, or, for pdf entries, first
 * asks the server for a file access URL and hands it to an app that can view it.
 */
package com.weldatix.app.jjyong.business.protocols

import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.gyf.immersionbar.ImmersionBar
import com.weldatix.app.jjyong.InteractWithFlutterActivity
import com.weldatix.app.jjyong.MyApi
import com.weldatix.app.jjyong.R
import com.weldatix.app.jjyong.bases.BaseActivity
import com.weldatix.app.jjyong.beans.ResponseArrayBean
import com.weldatix.app.jjyong.beans.StringDataBean
import com.weldatix.app.jjyong.business.UniversalLinksActivity
import com.weldatix.app.jjyong.databinding.ActivityListOfAgreementsBinding
import com.weldatix.app.jjyong.databinding.ItemAboutJjyongBinding
import com.weldatix.app.jjyong.network.OkHttp
import com.weldatix.app.jjyong.network.callback.StringCallback
import com.hjq.gson.factory.GsonFactory

import okhttp3.Call

import org.json.JSONObject

class ListOfAgreementsActivity : BaseActivity<ActivityListOfAgreementsBinding>() {

    /**
     * Each stays null when its extra is absent, and org.json drops a key whose value is null, so a
     * missing productNo or scene is left out of the request body.
     */
    private var productTitle: String? = null
    private var productNo: String? = null
    private var scene: String? = null

    /**
     * These two are sent only as a pair; see the check in queryProtocolAccordingToProductId.
     */
    private var businessNo: String? = null
    private var thirdBusinessNo: String? = null

    override fun inflateBinding() = ActivityListOfAgreementsBinding.inflate(layoutInflater)
    override fun initData() {
        ImmersionBar.with(this)
            .fitsSystemWindows(true)
            .statusBarColor(R.color.white)
            .navigationBarColor("#F0F2F6")
            .init()

        if (intent != null) {
            productTitle = intent.getStringExtra("productTitle")
            productNo = intent.getStringExtra("productNo")
            scene = intent.getStringExtra("scene")


            businessNo = intent.getStringExtra("businessNo")
            thirdBusinessNo = intent.getStringExtra("thirdBusinessNo")
        }

    }

    override fun initView() {

        loadTheLoadingBox(getBinding()?.root)

        getBinding()?.tvTitle?.text = productTitle
        getBinding()?.rv?.layoutManager = LinearLayoutManager(this)

        queryProtocolAccordingToProductId()


    }

    override fun setListener() {
        getBinding()?.imgBack?.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        if (v?.id == R.id.img_back) {
            finish()
        }
    }

    private fun queryProtocolAccordingToProductId() {
        showDialog()
        val obj = JSONObject()

        obj.put("productNo", productNo)
        obj.put("scene", scene)

        // Both must be non-empty. For example, businessNo "A" with no thirdBusinessNo sends only
        // productNo and scene.
        if (!businessNo.isNullOrEmpty() && !thirdBusinessNo.isNullOrEmpty()) {
            obj.put("businessNo", businessNo)
            obj.put("thirdBusinessNo", thirdBusinessNo)
        }

        OkHttp.postString().url(MyApi.URL + "/user-server/app-api/agreement/getThirdAgreement")
            .content(obj.toString()).build()
            .execute(object : StringCallback() {
                override fun onError(call: Call, e: Exception, id: Int) {
                    // A failed request only closes the loading dialog and shows no message.
                    hideDialog()
                }

                override fun onResponse(response: String?, id: Int) {
                    hideDialog()
                    val bean = GsonFactory.getSingletonGson()
                        .fromJson(response, ResponseArrayBean::class.java)
                    // Code 0 is success. Any code other than 0 and 401 shows the server's msg.
                    when (bean.code) {
                        0 -> {
                            // The adapter is set only for a non-empty list. A null or empty list
                            // leaves the RecyclerView without an adapter, so the screen stays
                            // blank and no toast is shown.
                            bean.data?.let {
                                if (it.isNotEmpty()) getBinding()?.rv?.adapter =
                                    Adapter(bean.data!!)
                            }
                        }

                        // A 401 logs out through the Flutter activity. If flutterActivity
                        // is null, nothing happens.
                        401 -> {
                            InteractWithFlutterActivity.flutterActivity?.logout()
                        }

                        else -> {
                            myToast?.showToast(bean.msg)
                        }
                    }
                }
            })
    }


    /**
     * Wraps the list from the response. Each entry gives one row, whose click handler captures
     * that entry.
     */
    private inner class Adapter(private val list: ArrayList<ResponseArrayBean.ResponseArrayModel>) :
        RecyclerView.Adapter<Adapter.ViewHolder>() {

        inner class ViewHolder(itemBinding: ItemAboutJjyongBinding) :
            RecyclerView.ViewHolder(itemBinding.root) {
            val tvTitle: TextView = itemBinding.tvTitle
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            // Passing the parent with attachToRoot false lets the row use the RecyclerView's
            // layout params while the RecyclerView attaches it itself.
            return ViewHolder(
                ItemAboutJjyongBinding.inflate(
                    LayoutInflater.from(
                        this@ListOfAgreementsActivity
                    ), parent, false
                )
            )
        }

        override fun getItemCount(): Int {
            return list.size
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val model = list[position]
            holder.tvTitle.text = model.agreementName
            holder.itemView.setOnClickListener {
                // The match ignores case, so "PDF" takes this path too. A null viewLinkType
                // compares unequal and falls through to UniversalLinksActivity.
                if (model.viewLinkType.equals("pdf", true)) { // pdf 类型需先获取文件访问链接
                    getTheFileAccessLink(model.viewLink)
                    return@setOnClickListener
                }

                val intent = Intent(
                    this@ListOfAgreementsActivity,
                    UniversalLinksActivity::class.java
                )
                // The link is passed as is under the "url" extra and may be null.
                intent.putExtra("url", model.viewLink)
                startActivity(intent)
            }

        }
    }


    /**
     * Posts the stored path as a form parameter and, on success, opens the returned address with
     * ACTION_VIEW.
     */
    private fun getTheFileAccessLink(path: String?) {
        showDialog()
        OkHttp.post().url(MyApi.URL + "/outapi-server/app-api/file/getOssUrl")
            .addParams("path", path).build().execute(object : StringCallback() {
                override fun onError(call: Call, e: Exception, id: Int) {
                    hideDialog()
                }

                override fun onResponse(response: String?, id: Int) {
                    hideDialog()
                    val bean = GsonFactory.getSingletonGson()
                        .fromJson(response, StringDataBean::class.java)
                    // A non-zero code or empty data is ignored without a message. The data check
                    // also means the parse on the next line always gets a string.
                    if (bean.code == 0 && !bean.data.isNullOrEmpty()) {
                        val intent = Intent(Intent.ACTION_VIEW)
                        intent.data = bean.data?.let { Uri.parse(it) }
                        startActivity(intent)
                    }
                }
            })
    }
}
