/*
 * Shows the user's bank cards in a list, fetched from the server each time the screen resumes, and
 * lets each card be deleted after a confirmation dialog. onResume calls myCardList. Its response
 * either fills the RecyclerView with a new CardsAdapter, shows the empty view, logs out on code
 * 401, or toasts the server message. Each row's delete control opens DeleteDialog. Confirming
 * there calls deleteTheCard, which calls myCardList again on success so the whole list is rebuilt
 * from the server.
 */
package com.weldatix.app.jjyong.business.set

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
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
import com.weldatix.app.jjyong.beans.ResponseArrayBean
import com.weldatix.app.jjyong.databinding.ActivityBankCardsBinding
import com.weldatix.app.jjyong.databinding.DialogUniversalBinding
import com.weldatix.app.jjyong.databinding.ItemBankCardBinding
import com.weldatix.app.jjyong.network.OkHttp
import com.weldatix.app.jjyong.network.callback.StringCallback
import com.weldatix.app.jjyong.views.SideslipView
import com.hjq.gson.factory.GsonFactory
import com.squareup.picasso.Picasso

import okhttp3.Call

/**
 * 银行卡
 */
class BankCardsActivity : BaseActivity<ActivityBankCardsBinding>() {
    override fun inflateBinding(): ActivityBankCardsBinding {
        return ActivityBankCardsBinding.inflate(layoutInflater)
    }

    override fun initData() {
        ImmersionBar.with(this).fitsSystemWindows(true).statusBarColor(R.color.white).init()
    }

    override fun initView() {
        loadTheLoadingBox(binding?.root)
        // The layout manager is set once here, while the adapter is replaced on every successful
        // fetch.
        binding?.rvCards?.layoutManager = LinearLayoutManager(this)
    }

    override fun setListener() {
        binding?.let { it -> it.imgBack?.setOnClickListener(this) }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.img_back -> finish()
        }
    }

    /**
     * Reloading on every resume, including the first start, means cards changed on another screen
     * appear when the user returns.
     */
    override fun onResume() {
        super.onResume()
        myCardList()
    }

    /**
     * 我的银行卡
     */
    private fun myCardList() {
        OkHttp.post().url(MyApi.URL + "/user-server/app-api/bankcard/queryMyBanks")
            .build().execute(object : StringCallback() {
                override fun onResponse(response: String?, id: Int) {
                    val bankCardList = GsonFactory.getSingletonGson()
                        .fromJson(response, ResponseArrayBean::class.java)
                    // Code 0 is success, and 401 hands off to the Flutter activity's logout. Any
                    // other code only shows the server's message and leaves the current views as
                    // they are.
                    when (bankCardList.code) {
                        0 -> {
                            // A null data list and an empty one both lead to the empty view.
                            if (bankCardList.data != null && bankCardList.data!!.isNotEmpty()) {
                                binding?.llEmpty?.visibility = View.GONE
                                binding?.rvCards?.visibility = View.VISIBLE
                                // A fresh adapter is built from the new data each time, so an
                                // adapter's list is never changed in place.
                                binding?.rvCards?.adapter =
                                    CardsAdapter(this@BankCardsActivity, bankCardList.data!!)
                            } else {
                                binding?.llEmpty?.visibility = View.VISIBLE
                                binding?.rvCards?.visibility = View.GONE
                            }
                        }
                        401 -> {
                            InteractWithFlutterActivity.flutterActivity?.logout()
                        }
                        else -> {
                            myToast?.showToast(bankCardList.msg)
                        }
                    }
                }

                // A failed request shows nothing and leaves whatever list or empty view is already
                // on screen.
                override fun onError(call: Call?, e: Exception?, id: Int) {

                }
            })
    }

    /**
     * 删除银行卡
     */
    private fun deleteTheCard(number: String?) {
        // showDialog is matched by hideDialog in both callbacks, so the loading indicator closes
        // whether the request fails or answers.
        showDialog()
        OkHttp.post().url(MyApi.URL + "/user-server/app-api/bankcard/delete")
            .addParams("bankCardNumber", number)
            .build().execute(object : StringCallback() {
                override fun onError(call: Call?, e: Exception?, id: Int) {
                    hideDialog()
                }

                override fun onResponse(response: String?, id: Int) {
                    hideDialog()
                    val bean = GsonFactory.getSingletonGson()
                        .fromJson(response, BaseBean::class.java)
                    if (bean.code == 0) {
                        // After a successful delete, the list is fetched again rather than the row
                        // being removed locally.
                        myCardList()
                    } else {
                        myToast?.showToast(bean.msg)
                    }
                }
            })
    }

    private inner class CardsAdapter(
        private val context: Context,
        private val list: ArrayList<ResponseArrayBean.ResponseArrayModel>,
    ) :
        RecyclerView.Adapter<CardsAdapter.Holder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
            return Holder(ItemBankCardBinding.inflate(LayoutInflater.from(context), parent, false))
        }

        override fun getItemCount(): Int {
            return list.size
        }

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val model = list[position]
            // Cards without a colour use the default, and a non-empty value is parsed by
            // Color.parseColor, for example "#0066B3".
            holder.slBac.setLayoutBackground(
                Color.parseColor(
                    if (model.backgroundColor.isNullOrEmpty()) {
                        "#0066B3"
                    } else {
                        model.backgroundColor!!
                    }
                )
            )
            Picasso.get().load(model.icon).into(holder.imgIcon)
            holder.tvName.text = model.bankName

            // Keeps the first four and last four characters and puts one asterisk for each
            // character between them. For example, "6222021234567890" (16 characters) becomes
            // "6222" + 8 asterisks + "7890".
            var number = model.bankCardNumber!!.substring(0, 4)
            for (i in 0 until model.bankCardNumber!!.length - 8) {
                number += "*"
            }
            number += model.bankCardNumber!!.substring(model.bankCardNumber!!.length - 4)
            holder.tvNumber.text = number

            holder.slDelete.setOnClickListener {
                // Taps are ignored while isFastClick returns true, which keeps a quick double tap
                // from opening two dialogs.
                if (!isFastClick()) {
                    // The row's sideslipView is passed on so the dialog can close this row's swipe
                    // state when it is answered.
                    DeleteDialog(context, model.bankCardNumber, holder.sideslipView).show()
                }
            }
        }

        /**
         * Looks up each row's views once from the binding so that binding a row only sets values.
         */
        inner class Holder(itemBinding: ItemBankCardBinding) :
            RecyclerView.ViewHolder(itemBinding.root) {
            val sideslipView = itemBinding.sideslipView
            val slBac = itemBinding.slBac
            val imgIcon = itemBinding.imgIcon
            val tvName = itemBinding.tvName
            val tvNumber = itemBinding.tvNumber
            val slDelete = itemBinding.slDelete
        }

    }

    /**
     * Asks for confirmation before deleting one card, holding that card's number and the swipe
     * view of its row.
     */
    private inner class DeleteDialog(
        context: Context,
        private val number: String?,
        private val sideslipView: SideslipView,
    ) :
        Dialog(context, R.style.DialogTheme) {

        private lateinit var dialogBinding: DialogUniversalBinding

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            dialogBinding = DialogUniversalBinding.inflate(layoutInflater)
            setContentView(dialogBinding.root)

            val window = window
            val attributes = window!!.attributes
            // The dialog is 85% of the screen width, so a 1080 px wide screen gives 918 px.
            attributes.width = (context.resources.displayMetrics.widthPixels * 0.85).toInt()
            window.attributes = attributes
            window.setGravity(Gravity.CENTER)

            dialogBinding.tvContent.text = "您确定要删除该条银行卡信息吗？"
            dialogBinding.tvConfirm.text = "确定"
            // Cancel keeps the card and animates the swiped row back shut.
            dialogBinding.tvCancel.setOnClickListener {
                dismiss()
                sideslipView.smoothClose()
            }
            dialogBinding.tvConfirm.setOnClickListener {
                if (!isFastClick()) {
                    // Confirm closes the row at once, without animation, before the delete request
                    // runs and the list is reloaded.
                    dismiss()
                    sideslipView.quickClose()
                    deleteTheCard(number)
                }
            }
        }

    }
}
