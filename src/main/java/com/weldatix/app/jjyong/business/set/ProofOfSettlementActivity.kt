/*
 * Lists the user's settled orders and opens each order's settlement certificate. Every onResume
 * posts to the settled-order endpoint and parses the reply into ResponseArrayBean. A code of 0
 * with rows fills the inner Adapter; otherwise the empty layout is shown, and a 401 logs out
 * through the Flutter host activity. Tapping an item's issue button either downloads a PDF into
 * the app's external downloads folder and opens it, or passes a non-PDF link to
 * UniversalLinksActivity. If the download fails, the URL is handed to an ACTION_VIEW intent.
 */
package com.weldatix.app.jjyong.business.set

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.gyf.immersionbar.ImmersionBar
import com.weldatix.app.jjyong.InteractWithFlutterActivity
import com.weldatix.app.jjyong.MyApi
import com.weldatix.app.jjyong.MyApp
import com.weldatix.app.jjyong.R
import com.weldatix.app.jjyong.bases.BaseActivity
import com.weldatix.app.jjyong.beans.ResponseArrayBean
import com.weldatix.app.jjyong.business.UniversalLinksActivity
import com.weldatix.app.jjyong.databinding.ActivityProofOfSettlementBinding
import com.weldatix.app.jjyong.databinding.ItemProofOfSettlementBinding
import com.weldatix.app.jjyong.network.OkHttp
import com.weldatix.app.jjyong.network.callback.StringCallback
import com.weldatix.app.jjyong.utils.MyTools
import com.weldatix.app.jjyong.utils.RoundedCornersTransformation
import com.hjq.gson.factory.GsonFactory
import com.squareup.picasso.Picasso
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Request
import okhttp3.Response

/*
结清证明
 */
class ProofOfSettlementActivity :BaseActivity<ActivityProofOfSettlementBinding>() {
    override fun inflateBinding(): ActivityProofOfSettlementBinding =ActivityProofOfSettlementBinding.inflate(layoutInflater)

    /**
     * Only sets up the status and navigation bars; the list itself is loaded in onResume.
     */
    override fun initData() {
        ImmersionBar.with(this)
            .fitsSystemWindows(true)
            .statusBarColor(R.color.white)
            .navigationBarColor("#F0F2F6")
            .init()
    }

    /**
     * Stays null until initView runs, and the network callback uses a safe call, so a response
     * that arrives earlier is dropped without error.
     */
    private var adapter:Adapter?=null
    override fun initView() {
        binding?.rv?.layoutManager=LinearLayoutManager(this)
        adapter=Adapter(this)
        binding?.rv?.adapter=adapter
    }

    override fun setListener() {
        binding?.imgBack?.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.img_back->{
                finish()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Reloading here refreshes the list each time the screen returns to the foreground, for
        // example after the PDF viewer or link screen closes, and each resume sends a new request.
        proofOfSettlement()
    }

    private fun proofOfSettlement(){
        OkHttp.post()
            .url(MyApi.URL+ "/user-server/app-api/certificate/settledOrderList" )
            .build()
            .execute(object : StringCallback() {
                override fun onResponse(response: String?, id: Int) {
                    val bean= GsonFactory.getSingletonGson().fromJson(
                        response,
                        ResponseArrayBean::class.java
                    )
                    // Only code 0 counts as success; any code other than 0 or 401 shows the empty
                    // layout and the server's msg as a toast.
                    when(bean.code){
                        0->{
                            // A null data field and an empty list are treated the same and both
                            // show llEmpty.
                            if (!bean.data.isNullOrEmpty()) {
                                binding?.llEmpty?.visibility = View.GONE
                                binding?.rv?.visibility = View.VISIBLE
                                adapter?.setList(bean.data!!)
                            } else {
                                binding?.llEmpty?.visibility = View.VISIBLE
                                binding?.rv?.visibility = View.GONE
                            }
                        }
                        // Visibility is left as it was; if flutterActivity is null, the safe call
                        // does nothing.
                        401->{
                            InteractWithFlutterActivity.flutterActivity?.logout()
                        }
                        else->{
                            binding?.llEmpty?.visibility = View.VISIBLE
                            binding?.rv?.visibility = View.GONE
                            myToast?.showToast(bean.msg)
                        }
                    }
                }

                // Network errors are ignored, so the views keep whatever state the last response
                // left.
                override fun onError(call: Call?, e: Exception?, id: Int) {
                }
            })
    }

    private inner class Adapter(private val context:Context) :RecyclerView.Adapter<Adapter.ViewHolder>(){
        private var list=ArrayList<ResponseArrayBean.ResponseArrayModel>()

        /**
         * Keeps the caller's list instead of copying it, then redraws every row.
         */
        fun setList(newList:ArrayList<ResponseArrayBean.ResponseArrayModel>) {
            list=newList
            notifyDataSetChanged()
        }
        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): ViewHolder {
            val binding=ItemProofOfSettlementBinding.inflate(LayoutInflater.from(context),parent,false)
            return ViewHolder(binding)
        }

        override fun getItemCount(): Int=list.size

        override fun onBindViewHolder(
            holder: ViewHolder,
            position: Int
        ) {
            val model=list[position]
            // Loads the logo asynchronously with a rounded-corner transformation into this row's
            // image view.
            Picasso.get()
                .load(model.productLogo)
                .transform(RoundedCornersTransformation(5,0))
                .into(holder.imgLogo)
            holder.tvName.text=model.productName
            holder.tvMoney.text=MyTools.subZeroAndDot(model.loanAmt)
            holder.tvUse.text=model.useFundsDic+"借款"
            // Parses finishTime into a timestamp and formats it as yyyy/MM/dd. Any failure,
            // including a null finishTime throwing at !!, is caught and the raw finishTime is
            // shown instead.
            holder.tvTime.text=try {
                MyTools.timeStamp2Date(MyTools.date2TimeStamp(model.finishTime!!).toLong(),"yyyy/MM/dd")
            }catch (e:Exception){
                model.finishTime
            }
            // A new listener is attached on each bind, capturing the model for this position, so
            // recycled rows act on their current item.
            holder.tvIssueIt.setOnClickListener {
                // The certificate opens only when createResult is exactly "success" and pdfUrl is
                // not empty; otherwise a toast says it can be viewed 1-3 days after settlement.
                if (model.createResult=="success"&&!model.pdfUrl.isNullOrEmpty()) {
                    val url=model.pdfUrl
                    if (url!!.contains(".pdf",true)) {
                        downloadPdf(url)
                        return@setOnClickListener
                    }else{
                        val intent=Intent(context,UniversalLinksActivity::class.java)
                        intent.putExtra("url",model.pdfUrl)
                        startActivity(intent)
                    }
                }else{
                    myToast?.showToast("结清后1-3天可查看")
                }
            }
        }

        inner class ViewHolder(itemBinding:ItemProofOfSettlementBinding) :RecyclerView.ViewHolder(itemBinding.root){
            val imgLogo=itemBinding.imgLogo
            val tvName=itemBinding.tvName
            val tvMoney=itemBinding.tvMoney
            val tvUse=itemBinding.tvUse
            val tvTime=itemBinding.tvTime
            val tvIssueIt=itemBinding.tvIssueIt
        }
    }

    /**
     * Shows the progress dialog before enqueuing; the failure, success and exception paths each
     * hide it again.
     */
    private fun downloadPdf(url:String){
        showDialog()
        MyApp.okHttpClient?.newCall(
            Request.Builder()
                .url(url)
                .build()
        )?.enqueue(object :Callback {
            // OkHttp runs callbacks off the main thread, so UI work goes through runOnUiThread.
            // The fallback lets an external app open the URL.
            override fun onFailure(call: Call, e: IOException) {
                runOnUiThread {
                    hideDialog()
                    val intent= Intent(Intent.ACTION_VIEW)
                    intent.data=Uri.parse(url)
                    startActivity(intent)
                }
            }

            override fun onResponse(call: Call, response: Response) {
                try {
                    // An error status (an error page, not the PDF) takes the fallback below.
                    if (!response.isSuccessful) throw IOException("HTTP ${response.code}")
                    response.body!!.byteStream().use {
                        // Uses a fixed name in the app-specific downloads folder and deletes any
                        // old copy, so each download replaces the previous certificate.
                        val file= File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),"jjy结清证明.pdf")
                        if (file.exists()) file.delete()
                        FileOutputStream(file).use { fos ->
                            val buffer=ByteArray(1024)
                            var len:Int
                            // Copies in 1024-byte chunks until read returns -1.
                            while (it.read(buffer).also { count->len=count }!=-1){
                                fos.write(buffer,0,len)
                            }
                            fos.flush()
                            fos.close()
                        }
                        runOnUiThread {
                            // Handler() is created on the main thread inside runOnUiThread; it
                            // waits 600 ms before hiding the dialog and opening the saved file.
                            Handler().postDelayed({
                                hideDialog()
                                MyTools.openPdfFromPath(this@ProofOfSettlementActivity,file.absolutePath)
                            },600)
                        }
                    }
                }catch (e:Exception){
                    // Covers a non-2xx status, a null body and file write errors. Exceptions from
                    // openPdfFromPath are not caught here because it runs later on the handler.
                    runOnUiThread {
                        hideDialog()
                        val intent= Intent(Intent.ACTION_VIEW)
                        intent.data=Uri.parse(url)
                        startActivity(intent)
                    }
                }
            }
        })
    }
}
