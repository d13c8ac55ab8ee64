/*
 * Shows the supplemental company and contact details the user has already submitted, without
 * letting them be edited. Setting up the view attaches the loading box and immediately fires one
 * POST query. Its callback hides the loading dialog on both success and failure. It then copies
 * the returned fields into the text views, logs out on code 401, or shows the server's message for
 * any other code.
 */
package com.weldatix.app.jjyong.business.set

import android.view.View
import com.gyf.immersionbar.ImmersionBar
import com.weldatix.app.jjyong.InteractWithFlutterActivity
import com.weldatix.app.jjyong.MyApi
import com.weldatix.app.jjyong.R
import com.weldatix.app.jjyong.bases.BaseActivity
import com.weldatix.app.jjyong.beans.ResponseBean
import com.weldatix.app.jjyong.databinding.ActivitySupplementalInformationEchoesBinding
import com.weldatix.app.jjyong.network.OkHttp
import com.weldatix.app.jjyong.network.callback.StringCallback
import com.hjq.gson.factory.GsonFactory
import okhttp3.Call

class SupplementalInformationEchoesActivity:BaseActivity<ActivitySupplementalInformationEchoesBinding>(){
    override fun inflateBinding(): ActivitySupplementalInformationEchoesBinding = ActivitySupplementalInformationEchoesBinding.inflate(layoutInflater)
    override fun initData() {
        ImmersionBar.with(this).fitsSystemWindows(true).statusBarColor(R.color.white).navigationBarColor("#F0F2F6").init()
    }

    override fun initView() {
        // Placed before dynamicFormQueries, whose first step is showDialog.
        loadTheLoadingBox(binding?.root)
        dynamicFormQueries()
    }

    override fun setListener() {
        // Only the back button gets a listener, so onClick handles just that id.
        binding?.imgBack?.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.img_back->{
                finish()
            }
        }
    }

    /**
     * Sends no parameters, and runs once each time initView is called.
     */
    private fun dynamicFormQueries(){
        showDialog()
        OkHttp
            .post()
            .url(MyApi.URL+"/user-server/app-api/user/info/dynamicData/query")
            .build()
            .execute(object :StringCallback(){
                override fun onError(call: Call?, e: Exception?, id: Int) {
                    // Errors only hide the loading dialog, leaving the fields with their layout
                    // text.
                    hideDialog()
                }

                override fun onResponse(response: String?, id: Int) {
                    // Hidden before parsing so the dialog closes on every response, whatever its
                    // code.
                    hideDialog()
                    val bean = GsonFactory.getSingletonGson().fromJson(response, ResponseBean::class.java)
                    when(bean.code){
                        0->{
                            // A success with null data also leaves every field untouched.
                            if (bean.data!=null){
                                binding?.tvCompanyName?.text = bean.data?.companyName
                                // Region parts are joined without separators, and only when all
                                // three are non-empty: province A, city B, district C gives "ABC",
                                // while an empty district gives "".
                                binding?.tvCompanyAddress?.text =
                                    if (!bean.data?.companyAddressProvinceName.isNullOrEmpty() && !bean.data?.companyAddressCityName.isNullOrEmpty() && !bean.data?.companyAddressDistrictName.isNullOrEmpty())
                                        bean.data?.companyAddressProvinceName+bean.data?.companyAddressCityName+bean.data?.companyAddressDistrictName
                                    else ""
                                // These are set as returned; a null value shows as empty text.
                                binding?.tvDetailAddress?.text = bean.data?.companyAddressDetails
                                binding?.tvCompanyPhone?.text = bean.data?.companyPhone
                                binding?.tvMyName1?.text = bean.data?.contactNameOne
                                binding?.tvMyPhone1?.text = bean.data?.contactPhoneOne
                                binding?.tvRelationship1?.text = bean.data?.contactTypeOneDic
                                binding?.tvMyName2?.text = bean.data?.contactNameTwo
                                binding?.tvMyPhone2?.text = bean.data?.contactPhoneTwo
                                binding?.tvRelationship2?.text = bean.data?.contactTypeTwoDic
                            }
                        }
                        401 ->{
                            // Code 401 ends the session through the shared Flutter activity
                            // instead of showing a message.
                            InteractWithFlutterActivity.flutterActivity?.logout()
                        }
                        else ->{
                            myToast?.showToast(bean.msg)
                        }
                    }
                }

            })
    }
}
