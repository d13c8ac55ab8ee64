/*
 * Shows the user's message list. On start it raises the loading dialog and posts one page request
 * for up to 1000 messages, then either fills the RecyclerView with a new MsgAdapter or shows the
 * empty layout. Tapping an unread row asks the server for that message by id, and the clean button
 * marks everything read. When either of those succeeds, it reloads the whole list through
 * messageCenter, and that call is what finally hides the dialog. A 401 code logs out through the
 * Flutter host activity, other codes toast the server message, and network errors only hide the
 * dialog.
 */
package com.weldatix.app.jjyong.business.message

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.gyf.immersionbar.ImmersionBar
import com.weldatix.app.jjyong.InteractWithFlutterActivity
import com.weldatix.app.jjyong.MyApi
import com.weldatix.app.jjyong.R
import com.weldatix.app.jjyong.bases.BaseActivity
import com.weldatix.app.jjyong.beans.BaseBean
import com.weldatix.app.jjyong.beans.ResponseBean
import com.weldatix.app.jjyong.databinding.ActivityMessageCenterBinding
import com.weldatix.app.jjyong.databinding.ItemMessageCenterBinding
import com.weldatix.app.jjyong.network.OkHttp
import com.weldatix.app.jjyong.network.callback.StringCallback
import com.hjq.gson.factory.GsonFactory
import okhttp3.Call
import org.json.JSONObject

/**
 * 消息中心
 */
class MessageCenterActivity : BaseActivity<ActivityMessageCenterBinding>() {

    override fun inflateBinding(): ActivityMessageCenterBinding {
        return ActivityMessageCenterBinding.inflate(layoutInflater)
    }

    override fun initData() {
        // Gives the screen a white status bar and keeps its content below the status bar; the
        // navigation bar colour is set only on devices that report having one.
        ImmersionBar.with(this).fitsSystemWindows(true).statusBarColor(R.color.white).apply {
            if (ImmersionBar.hasNavigationBar(this@MessageCenterActivity))
                navigationBarColor("#F5F5F5")
        }.init()
    }

    override fun initView() {
        loadTheLoadingBox(binding?.root)
        binding?.rvMsg?.layoutManager = LinearLayoutManager(this@MessageCenterActivity)
        showDialog()
        messageCenter()
    }

    override fun setListener() {
        binding?.imgBack?.setOnClickListener(this)
        binding?.imgClean?.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.img_back -> {
                finish()
            }
            R.id.img_clean -> {
                // Returns early when isFastClick reports true, so that tap sends no mark-all-read
                // request.
                if (isFastClick())
                    return
                oneClickReading()
            }
        }
    }

    /**
     * 请求消息中心
     */
    private fun messageCenter() {
        val json = JSONObject()
        // Page 1 with a page size of 1000 fetches the list in a single request; there is no
        // paging, so any messages past the first 1000 are never shown.
        json.put("pageNo", 1)
        json.put("pageSize", 1000)
        OkHttp
            .postString()
            .url(MyApi.URL + "/user-server/app-api/msg/queryPage")
            .content(json.toString())
            .build()
            .execute(object : StringCallback() {
                override fun onError(call: Call, e: Exception, id: Int) {
                    hideDialog()
                }

                override fun onResponse(response: String, id: Int) {
                    // The dialog is hidden before the body is parsed, so it closes whatever code
                    // comes back, including when this call is the reload chained from
                    // viewTheMessage or oneClickReading.
                    hideDialog()
                    val bean = GsonFactory.getSingletonGson().fromJson(response, ResponseBean::class.java)
                    when (bean.code) {
                        0 -> {
                            // The list is shown only when data, its list and at least one entry
                            // are all present; a null data, a null list or an empty list shows
                            // llEmpty instead. Each reload sets a fresh adapter, so every row is
                            // bound again from scratch.
                            if (bean.data != null && bean.data!!.list != null && bean.data!!.list?.isNotEmpty() == true) {
                                binding?.rvMsg?.visibility = View.VISIBLE
                                binding?.rvMsg?.adapter = MsgAdapter(bean.data?.list!!)
                                binding?.llEmpty?.visibility = View.GONE
                            } else {
                                binding?.rvMsg?.visibility = View.GONE
                                binding?.llEmpty?.visibility = View.VISIBLE
                            }
                        }
                        401 -> {
                            // If flutterActivity is null, the safe call does nothing and the
                            // screen stays as it is.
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
     * 查看消息请求接口
     */
    private fun viewTheMessage(id: String?) {
        showDialog()
        OkHttp
            .post()
            .url(MyApi.URL + "/user-server/app-api/msg/queryMsgById")
            .addParams("id", id)
            .build()
            .execute(object : StringCallback() {
                override fun onError(call: Call, e: Exception, id: Int) {
                    hideDialog()
                }

                override fun onResponse(response: String, id: Int) {
                    // On success the dialog is left showing, because messageCenter hides it once
                    // the reloaded list arrives; only the failure branch hides it here.
                    val bean = GsonFactory.getSingletonGson().fromJson(response, BaseBean::class.java)
                    if (bean.code == 0) {
                        messageCenter()
                    } else {
                        hideDialog()
                        myToast?.showToast(bean.msg)
                    }
                }

            })
    }

    /**
     * 一键已读请求
     */
    private fun oneClickReading() {
        showDialog()
        OkHttp
            .post()
            .url(MyApi.URL + "/user-server/app-api/msg/oneKeyRead")
            .build()
            .execute(object : StringCallback() {
                override fun onError(call: Call, e: Exception, id: Int) {
                    hideDialog()
                }

                override fun onResponse(response: String, id: Int) {
                    val bean = GsonFactory.getSingletonGson().fromJson(response, BaseBean::class.java)
                    // As in viewTheMessage, success keeps the dialog up through the reload, and
                    // only a non-zero code hides it and shows the server message.
                    if (bean.code == 0) {
                        messageCenter()
                    } else {
                        hideDialog()
                        myToast?.showToast(bean.msg)
                    }
                }

            })
    }

    private inner class MsgAdapter(private val list: ArrayList<ResponseBean.MessageCenter>) :
        RecyclerView.Adapter<MsgAdapter.Holder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
            return Holder(ItemMessageCenterBinding.inflate(LayoutInflater.from(this@MessageCenterActivity), parent, false))
        }

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val messageCenter = list[position]
            // Only a readFlag of 1 is drawn as read: it gets the read icon and the visible
            // overlay, and its click listener is removed. Any other value is treated as unread.
            // Clearing the listener matters because holders are recycled: otherwise a read row
            // could keep the listener set for an earlier unread row.
            when (messageCenter.readFlag) {
                1 -> {
                    holder.imgIcon.setImageResource(R.mipmap.image_message_read)
                    holder.imgTransparent.visibility = View.VISIBLE
                    holder.slAll.setOnClickListener(null)
                }
                else -> {
                    holder.imgIcon.setImageResource(R.mipmap.image_message_not_read)
                    holder.imgTransparent.visibility = View.INVISIBLE
                    // The lambda captures this position's messageCenter, so a tap sends that row's
                    // id. After the read call succeeds, the reloaded list redraws the row.
                    holder.slAll.setOnClickListener(View.OnClickListener {
                        if (isFastClick())
                            return@OnClickListener
                        viewTheMessage(messageCenter.id)
                    })
                }
            }
            holder.tvTitle.text = messageCenter.title
            holder.tvTime.text = messageCenter.createTime
            holder.tvDescription.text = messageCenter.msgContent
        }

        override fun getItemCount(): Int {
            return list.size
        }

        /**
         * Looks up each child view once, when the holder is created, so onBindViewHolder only sets
         * values on them.
         */
        inner class Holder(itemBinding: ItemMessageCenterBinding) : RecyclerView.ViewHolder(itemBinding.root) {
            val slAll = itemBinding.slAll
            val imgIcon = itemBinding.imgIcon
            val tvTitle = itemBinding.tvTitle
            val tvTime = itemBinding.tvTime
            val tvDescription = itemBinding.tvDescription
            val imgTransparent = itemBinding.imgTransparent
        }
    }

}
