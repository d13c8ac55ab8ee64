/*
 * Builds a customer-service screen with a phone button, an online-chat button and a list of
 * frequently asked questions. When the view is set up, it starts two separate POST requests. One
 * stores the WeChat customer-service config for the online button. The other fills a RecyclerView
 * with FAQ rows that expand one at a time. The loading dialog belongs only to the FAQ request and
 * is hidden in both of its callbacks. myCustomerService stays null until the config request
 * succeeds, so a tap on the online button before then passes null values to MyTools.
 */
package com.weldatix.app.jjyong.business.set

import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.gyf.immersionbar.ImmersionBar
import com.weldatix.app.jjyong.InteractWithFlutterActivity
import com.weldatix.app.jjyong.MyApi
import com.weldatix.app.jjyong.R
import com.weldatix.app.jjyong.bases.BaseActivity
import com.weldatix.app.jjyong.beans.ResponseArrayBean
import com.weldatix.app.jjyong.beans.ResponseBean
import com.weldatix.app.jjyong.databinding.ActivityCustomerServiceCenterBinding
import com.weldatix.app.jjyong.databinding.ItemFaqBinding
import com.weldatix.app.jjyong.network.OkHttp
import com.weldatix.app.jjyong.network.callback.StringCallback
import com.weldatix.app.jjyong.utils.MyTools
import com.hjq.gson.factory.GsonFactory

import okhttp3.Call

class CustomerServiceCenterActivity : BaseActivity<ActivityCustomerServiceCenterBinding>(),
    View.OnClickListener {
    /**
     * Set only when the config response has code 0 and non-null data, and otherwise keeps its
     * earlier value, which starts as null.
     */
    private var myCustomerService : ResponseBean.ResponseModel? = null

    override fun inflateBinding() = ActivityCustomerServiceCenterBinding.inflate(layoutInflater)

    override fun initData() {
        ImmersionBar.with(this)
            .statusBarDarkFont(false)
            .navigationBarColor("#FFFFFF")
            .init()
    }

    override fun initView() {
        loadTheLoadingBox(binding?.root)
        // The placeholder view gets exactly the status bar's height and full width, which keeps
        // the content below the bar.
        val params = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            ImmersionBar.getStatusBarHeight(this)
        )
        binding?.viewStatus?.layoutParams = params

        // Only the layout manager is set here; the adapter is attached later, once FAQ data
        // arrives.
        binding?.rvFaq?.layoutManager = LinearLayoutManager(this)

        customerServiceInformation()
        frequentlyAskedQuestions()
    }

    override fun setListener() {
        binding?.imgBack?.setOnClickListener(this)
        binding?.tvPhone?.setOnClickListener(this)
        binding?.tvOnline?.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.img_back ->{
                finish()
            }
            R.id.tv_phone ->{
                // Each action runs only when isFastClick returns false, so rapid repeat taps are
                // dropped.
                if(!isFastClick()){
                    // ACTION_DIAL opens the dialer with the number filled in but does not place
                    // the call, so no call permission is needed.
                    val intent = Intent(Intent.ACTION_DIAL)
                    val data: Uri = Uri.parse("tel:4000000000")
                    intent.setData(data)
                    startActivity(intent)
                }
            }
            R.id.tv_online ->{
                if(!isFastClick()){
                    // All three values come from the saved config and are null if the config
                    // request has not yet succeeded.
                    MyTools.pullUpWechatCustomerService(this, myCustomerService?.appId, myCustomerService?.corpId, myCustomerService?.url)
                }
            }
        }
    }

    //客服信息
    private fun customerServiceInformation(){
        OkHttp.post().url("${MyApi.URL}/outapi-server/app-api/wechat/getCustomerServiceConfig")
            .build().execute(object : StringCallback(){
                override fun onResponse(response: String, id: Int) {
                    // Any code other than 0, or a null data field, leaves the saved config
                    // unchanged without telling the user.
                    val model = GsonFactory.getSingletonGson().fromJson(response, ResponseBean::class.java)
                    if(model.code == 0 && model.data != null){
                        myCustomerService = model.data
                    }
                }

                // Network failures are ignored and the online button keeps working with whatever
                // config was saved before.
                override fun onError(call: Call, e: Exception, id: Int) {
                }
            })
    }

    //常见问题
    private fun frequentlyAskedQuestions(){
        // The dialog opens before the request is sent, and both callbacks below close it as their
        // first step.
        showDialog()
        OkHttp.post().url("${MyApi.URL}/user-server/app-api/user/info/faq")
            .build().execute(object : StringCallback(){
                override fun onError(call: Call, e: Exception, id: Int) {
                    hideDialog()
                }

                override fun onResponse(response: String, id: Int) {
                    hideDialog()
                    val model = GsonFactory.getSingletonGson().fromJson(response, ResponseArrayBean::class.java)
                    // Code 0 shows or hides the list. Code 401 calls logout on the Flutter
                    // activity only if that static reference is non-null. Any other code shows the
                    // server's msg as a toast.
                    when(model.code){
                        0 ->{
                            if(model.data.isNullOrEmpty()){
                                // INVISIBLE hides the list but still reserves its space in the
                                // layout.
                                binding?.slFaq?.visibility = View.INVISIBLE
                            }else{
                                binding?.slFaq?.visibility = View.VISIBLE
                                // A new adapter is made on every load, so the expanded row starts
                                // again at -1.
                                binding?.rvFaq?.adapter = FAQAdapter(model.data!!)
                            }
                        }
                        401 ->{
                            InteractWithFlutterActivity.flutterActivity?.logout()
                        }
                        else ->{
                            myToast?.showToast(model.msg)
                        }
                    }
                }
            })
    }

    private inner class FAQAdapter(private val list: ArrayList<ResponseArrayBean.ResponseArrayModel>)
        : RecyclerView.Adapter<FAQAdapter.Holder>() {
        /**
         * Holds the position of the one expanded row, or -1 when every row is collapsed.
         */
        private var opened = -1

        inner class Holder(itemBinding: ItemFaqBinding) : RecyclerView.ViewHolder(itemBinding.root) {
            val llAll = itemBinding.llAll
            val tvTitle = itemBinding.tvTitle
            val imgArrow = itemBinding.imgArrow
            val llBottom = itemBinding.llBottom
            val tvContent = itemBinding.tvContent
            val imgLine = itemBinding.imgLine
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
            val itemBinding = ItemFaqBinding.inflate(LayoutInflater.from(this@CustomerServiceCenterActivity), parent, false)
            val holder = Holder(itemBinding)
            // The listener reads adapterPosition when the tap happens, so a recycled holder acts
            // on the row it currently shows. For example, with opened=2, a tap on row 5 rebinds
            // rows 2 and 5, collapsing 2 and expanding 5. A second tap on row 5 sets opened to -1
            // and rebinds only row 5.
            holder.llAll.setOnClickListener { view ->
                if(opened == holder.adapterPosition){
                    opened = -1
                    notifyItemChanged(holder.adapterPosition)
                }else{
                    val previouslyOpened = opened
                    opened = holder.adapterPosition
                    notifyItemChanged(previouslyOpened)
                    notifyItemChanged(opened)
                }
            }
            return holder
        }

        override fun getItemCount() = list.size

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val model = list[position]
            holder.tvTitle.text = model.question
            holder.tvContent.text = model.answer

            // The expanded row shows a down arrow and its answer area; every other row shows a
            // right arrow and hides the answer.
            if(position == opened){
                holder.imgArrow.setImageResource(R.mipmap.image_arrow_down_gray)
                holder.llBottom.visibility = View.VISIBLE
            }else{
                holder.imgArrow.setImageResource(R.mipmap.image_arrow_right_gray)
                holder.llBottom.visibility = View.GONE
            }

            // The divider line is hidden only on the last row.
            holder.imgLine.visibility = if(position == list.size - 1) View.GONE else View.VISIBLE
        }
    }
}
