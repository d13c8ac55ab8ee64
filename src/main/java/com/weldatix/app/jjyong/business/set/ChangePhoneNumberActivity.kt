/*
 * Runs a two-step flow for moving the account to a new phone number. In the first step the user
 * confirms the stored number with an SMS code. In the second step the user enters a new number,
 * receives a code on it and submits both. onClick validates input and starts each server chain,
 * and the callbacks then call the next request: a permission check leads into a code request, and
 * an existence check leads into a code request on the new number. A loading dialog is shown at the
 * start of each chain and hidden by whichever callback ends it. Two countdown timers throttle the
 * two code buttons, and the label of tvButton records which step the screen is in.
 */
package com.weldatix.app.jjyong.business.set

import android.graphics.Color
import android.os.CountDownTimer
import android.view.View
import com.gyf.immersionbar.ImmersionBar
import com.weldatix.app.jjyong.InteractWithFlutterActivity
import com.weldatix.app.jjyong.MyApi
import com.weldatix.app.jjyong.R
import com.weldatix.app.jjyong.bases.BaseActivity
import com.weldatix.app.jjyong.beans.BaseBean
import com.weldatix.app.jjyong.databinding.ActivityChangePhoneNumberBinding
import com.weldatix.app.jjyong.network.OkHttp
import com.weldatix.app.jjyong.network.callback.StringCallback
import com.weldatix.app.jjyong.utils.MyTools
import com.hjq.gson.factory.GsonFactory
import okhttp3.Call
import org.json.JSONObject

class ChangePhoneNumberActivity : BaseActivity<ActivityChangePhoneNumberBinding>() {
    
    /**
     * Throttles tvGetCode1 for the code sent to the stored number. It is built in initView,
     * started only after the server accepts a send, and cancelled when step one ends or the
     * activity is destroyed.
     */
    private var timer1: CountDownTimer? = null
    /**
     * Throttles tvGetCode2 for the code sent to the new number, independently of timer1, so each
     * step has its own cooldown.
     */
    private var timer2: CountDownTimer? = null

    override fun inflateBinding(): ActivityChangePhoneNumberBinding {
        return ActivityChangePhoneNumberBinding.inflate(layoutInflater)
    }

    override fun initData() {
        ImmersionBar.with(this)
            .fitsSystemWindows(true)
            .statusBarColor(R.color.white)
            .navigationBarColor("#FFFFFF")
            .init()
    }

    override fun initView() {
        loadTheLoadingBox(binding?.root)
        // Displays USER_MOBILE, while the comparisons and code requests below read
        // USER_MOBILE_TEXT.
        binding?.tvMyPhone?.text = kv.decodeString("USER_MOBILE")

        // Runs 60 000 ms with 1 000 ms ticks. Each tick shows the seconds left by integer
        // division, so 30 500 ms left shows 30s. The button stays unclickable until onFinish
        // restores its label, colour and clickability.
        timer1 = object : CountDownTimer((1000 * 60).toLong(), 1000) {
            override fun onTick(millisUntilFinished: Long) {
                binding?.apply {
                    tvGetCode1.text = "重新获取(" + millisUntilFinished / 1000 + "s)"
                    tvGetCode1.setTextColor(Color.parseColor("#BFBFBF"))
                    tvGetCode1.isClickable = false
                }
            }

            override fun onFinish() {
                binding?.apply {
                    tvGetCode1.text = "重新获取"
                    tvGetCode1.setTextColor(Color.parseColor("#1E6EED"))
                    tvGetCode1.isClickable = true
                }
            }
        }

        // Same countdown as timer1 but bound to tvGetCode2, so a cooldown in one step never blocks
        // the other step's button.
        timer2 = object : CountDownTimer((1000 * 60).toLong(), 1000) {
            override fun onTick(millisUntilFinished: Long) {
                binding?.apply {
                    tvGetCode2.text = "重新获取(" + millisUntilFinished / 1000 + "s)"
                    tvGetCode2.setTextColor(Color.parseColor("#BFBFBF"))
                    tvGetCode2.isClickable = false
                }
            }

            override fun onFinish() {
                binding?.apply {
                    tvGetCode2.text = "重新获取"
                    tvGetCode2.setTextColor(Color.parseColor("#1E6EED"))
                    tvGetCode2.isClickable = true
                }
            }
        }
    }

    override fun setListener() {
        binding?.imgBack?.setOnClickListener(this)
        binding?.tvGetCode1?.setOnClickListener(this)
        binding?.tvGetCode2?.setOnClickListener(this)
        binding?.tvButton?.setOnClickListener(this)
    }

    /**
     * Every action except back first passes isFastClick and returns early when it reports true, so
     * a burst of taps starts one request chain, not several.
     */
    override fun onClick(v: View?) {
        if (v?.id == R.id.img_back) {
            finish()
        } else if (v?.id == R.id.tv_getCode1) {
            if (isFastClick()) {
                return
            }

            // Nothing is validated locally here because the code goes to the stored number; the
            // server check in canChangePhoneNumber alone decides whether it is sent.
            canChangePhoneNumber()
        } else if (v?.id == R.id.tv_getCode2) {
            if (isFastClick()) {
                return
            }

            // Only the length is checked, so any 11 characters pass; 10 digits stop here with a
            // toast and no request.
            if (binding?.etNewPhone?.text.toString().length != 11) {
                myToast?.showToast("请填写正确的手机号码")
                return
            }

            // Compared with USER_MOBILE_TEXT, the same value the first step sends its code to, so
            // the new number must differ from that one.
            if (binding?.etNewPhone?.text.toString() == kv.decodeString("USER_MOBILE_TEXT")) {
                myToast?.showToast("新手机号不能与当前号码相同")
                return
            }

            hideSoftKeyBoard(binding?.etNewPhone)
            
            checkIfPhoneNumberCanBeChanged()
        } else if (v?.id == R.id.tv_button) {
            if (isFastClick()) {
                return
            }

            // tvButton's text acts as the step flag. It keeps its initial label until
            // verifyTheSmsVerificationCode succeeds and relabels it, and from then on every tap
            // takes the else branch.
            if (binding?.tvButton?.text == "下一步") {
                if (binding?.etCaptcha1?.text.toString().length != 6) {
                    myToast?.showToast("请填写正确的验证码")
                    return
                }
                
                verifyTheSmsVerificationCode()
            } else {
                // The new-number checks are repeated because the field can be edited after the
                // code was requested; the code itself is not tied to the number on this side.
                if (binding?.etNewPhone?.text.toString().length != 11) {
                    myToast?.showToast("请填写正确的手机号码")
                    return
                }

                if (binding?.etNewPhone?.text.toString() == kv.decodeString("USER_MOBILE_TEXT")) {
                    myToast?.showToast("新手机号不能与当前号码相同")
                    return
                }

                if (binding?.etCaptcha2?.text.toString().length != 6) {
                    myToast?.showToast("请填写正确的验证码")
                    return
                }

                modifyTheMobilePhoneNumber()
            }
        }
    }

    /**
     * Asks whether this account may change its number. Code 0 keeps the dialog open and hands off
     * to getVerificationCode, which hides it. Any other code hides the dialog and shows the server
     * message.
     */
    private fun canChangePhoneNumber() {
        showDialog()

        OkHttp.post().url(MyApi.URL + "/user-server/app-api/user/info/checkUpdatePhoneTimes")
            .build()
            .execute(object : StringCallback() {
                override fun onError(call: Call?, e: Exception?, id: Int) {
                    hideDialog()
                }

                override fun onResponse(response: String?, id: Int) {
                    val baseBean = GsonFactory.getSingletonGson().fromJson(response, BaseBean::class.java)

                    if (baseBean.code == 0) {
                        getVerificationCode()
                    } else {
                        hideDialog()

                        myToast?.showToast(baseBean.msg)
                    }
                }
            })
    }

    /**
     * Sends a code to the stored number. r and t travel as headers next to fs, and fs is md5 over
     * r, t, the number and a fixed suffix joined in that order. The three headers therefore have
     * to come from the same call.
     */
    private fun getVerificationCode() {
        val r = MyTools.randomCode
        val t = System.currentTimeMillis()
        // Request signature: md5 of random code, timestamp, phone number and salt
        val fs = MyTools.md5(r + t + kv.decodeString("USER_MOBILE_TEXT") + "SIGNING_SALT_PLACEHOLDER")

        OkHttp.post().url(MyApi.URL + "/user-server/app-api/sms/send/code")
            .addHeader("r", r)
            .addHeader("t", t.toString())
            .addHeader("fs", fs)
            .addParams("type", "updatePhone")
            .addParams("phoneNumber", kv.decodeString("USER_MOBILE_TEXT"))
            .build()
            .execute(object : StringCallback() {
                override fun onError(call: Call?, e: Exception?, id: Int) {
                    hideDialog()
                }

                override fun onResponse(response: String?, id: Int) {
                    hideDialog()
                    
                    val baseBean = GsonFactory.getSingletonGson().fromJson(response, BaseBean::class.java)

                    when(baseBean.code) {
                        0 -> {
                            // The countdown starts only on success, so a rejected send leaves
                            // tvGetCode1 clickable for an immediate retry.
                            timer1?.start()
                        }
                        401 -> {
                            // A 401 is passed to the Flutter host's logout instead of being shown
                            // as a message.
                            InteractWithFlutterActivity.flutterActivity?.logout()
                        }
                        else -> {
                            myToast?.showToast(baseBean.msg)
                        }
                    }
                }
            })
    }

    /**
     * Checks the etCaptcha1 code against the stored number under the same updatePhone type;
     * success is the only way into step two.
     */
    private fun verifyTheSmsVerificationCode() {
        showDialog()

        OkHttp.post().url(MyApi.URL + "/user-server/app-api/sms/verify")
            .addParams("type", "updatePhone")
            .addParams("verifyCode", binding?.etCaptcha1?.text.toString())
            .addParams("phoneNumber", kv.decodeString("USER_MOBILE_TEXT"))
            .build()
            .execute(object : StringCallback() {
                override fun onError(call: Call?, e: Exception?, id: Int) {
                    hideDialog()
                }

                override fun onResponse(response: String?, id: Int) {
                    hideDialog()
                    
                    val baseBean = GsonFactory.getSingletonGson().fromJson(response, BaseBean::class.java)

                    when(baseBean.code) {
                        0 -> {
                            // timer1 is stopped because its button is hidden from here on, and a
                            // leftover countdown would keep running in the background.
                            timer1?.cancel()

                            hideSoftKeyBoard(binding?.etCaptcha1)

                            // Swaps the visible section and relabels tvButton. That relabel
                            // switches onClick's tvButton branch to the final submission.
                            binding?.llSituation1?.visibility = View.GONE
                            binding?.llSituation2?.visibility = View.VISIBLE
                            binding?.tvDescription?.visibility = View.VISIBLE
                            binding?.tvButton?.text = "确认换绑"
                        }
                        401 -> {
                            InteractWithFlutterActivity.flutterActivity?.logout()
                        }
                        else -> {
                            myToast?.showToast(baseBean.msg)
                        }
                    }
                }
            })
    }

    /**
     * Asks the server whether the new number is acceptable. As in canChangePhoneNumber, success
     * keeps the dialog open for changePhoneNumberToGetVerificationCode to hide.
     */
    private fun checkIfPhoneNumberCanBeChanged() {
        showDialog()

        OkHttp.post().url(MyApi.URL + "/user-server/app-api/user/info/checkPhoneIsExist")
            .addParams("phone", binding?.etNewPhone?.text.toString())
            .build()
            .execute(object : StringCallback() {
                override fun onError(call: Call?, e: Exception?, id: Int) {
                    hideDialog()
                }

                override fun onResponse(response: String?, id: Int) {
                    val baseBean = GsonFactory.getSingletonGson().fromJson(response, BaseBean::class.java)

                    if (baseBean.code == 0) {
                        changePhoneNumberToGetVerificationCode()
                    } else {
                        hideDialog()
                        
                        myToast?.showToast(baseBean.msg)
                    }
                }
            })
    }

    /**
     * Same signed send as getVerificationCode, but both the signature input and the target number
     * come from etNewPhone, read at call time.
     */
    private fun changePhoneNumberToGetVerificationCode() {
        val r = MyTools.randomCode
        val t = System.currentTimeMillis()
        val fs = MyTools.md5(r + t + binding?.etNewPhone?.text + "SIGNING_SALT_PLACEHOLDER")

        OkHttp.post().url(MyApi.URL + "/user-server/app-api/sms/send/code")
            .addHeader("r", r)
            .addHeader("t", t.toString())
            .addHeader("fs", fs)
            .addParams("type", "updatePhone")
            .addParams("phoneNumber", binding?.etNewPhone?.text.toString())
            .build()
            .execute(object : StringCallback() {
                override fun onError(call: Call?, e: Exception?, id: Int) {
                    hideDialog()
                }

                override fun onResponse(response: String?, id: Int) {
                    hideDialog()
                    
                    val baseBean = GsonFactory.getSingletonGson().fromJson(response, BaseBean::class.java)

                    if (baseBean.code == 0) {
                        // Only this send shows a confirmation toast. There is no 401 branch here,
                        // so every non-zero code just shows the server message.
                        myToast?.showToast("验证码已下发，请注意查收")
                        timer2?.start()
                    } else {
                        myToast?.showToast(baseBean.msg)
                    }
                }
            })
    }

    /**
     * The final submission goes as a JSON body through postString. It carries the new number, the
     * second code and the same type used when the codes were sent.
     */
    private fun modifyTheMobilePhoneNumber() {
        showDialog()

        val jsonObject = JSONObject()
        jsonObject.put("phone", binding?.etNewPhone?.text.toString())
        jsonObject.put("code", binding?.etCaptcha2?.text.toString())
        jsonObject.put("type", "updatePhone")

        OkHttp.postString().url(MyApi.URL + "/user-server/app-api/user/info/updatePhone")
            .content(jsonObject.toString())
            .build()
            .execute(object : StringCallback() {
                override fun onError(call: Call?, e: Exception?, id: Int) {
                    hideDialog()
                }

                override fun onResponse(response: String?, id: Int) {
                    hideDialog()
                    
                    val baseBean = GsonFactory.getSingletonGson().fromJson(response, BaseBean::class.java)

                    if (baseBean.code == 0) {
                        // The dialog is already hidden before signOut, which shows none of its
                        // own. On failure the user stays on step two with the fields intact to
                        // retry.
                        signOut()
                    } else {
                        myToast?.showToast(baseBean.msg)
                    }
                }
            })
    }

    /**
     * Ends the session after a successful change. A failed request reaches the empty onError, so
     * no toast is shown in that case.
     */
    private fun signOut() {
        OkHttp.post().url(MyApi.URL + "/user-server/app-api/app/logout")
            .build()
            .execute(object : StringCallback() {
                override fun onError(call: Call?, e: Exception?, id: Int) {
                }

                override fun onResponse(response: String?, id: Int) {
                    val baseBean = GsonFactory.getSingletonGson().fromJson(response, BaseBean::class.java)

                    when(baseBean.code) {
                        // 401 is handled like 0: both show the success toast and call
                        // logout(null), so the user reaches the login flow either way.
                        0, 401 -> {
                            myToast?.showToast("手机号换绑成功，请重新登录")
                            InteractWithFlutterActivity.flutterActivity?.logout(null)
                        }
                        else -> {
                            myToast?.showToast(baseBean.msg)
                        }
                    }
                }
            })
    }

    /**
     * Cancelling both timers stops their ticks from writing to binding after the activity is gone.
     * Setting them to null makes a second cancel skip.
     */
    override fun onDestroy() {
        super.onDestroy()

        if (timer1 != null) {
            timer1?.cancel()
            timer1 = null
        }

        if (timer2 != null) {
            timer2?.cancel()
            timer2 = null
        }
    }
}
