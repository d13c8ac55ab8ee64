/*
 * Shows the account security screen, with a back button, a permission-guide row and an account
 * cancellation row. The permission row opens the app's system permission settings through
 * XXPermissions. The cancellation row starts CancelAccountActivity.
 */
package com.weldatix.app.jjyong.business.set

import android.content.Intent
import android.view.View

import com.gyf.immersionbar.ImmersionBar
import com.weldatix.app.jjyong.R
import com.weldatix.app.jjyong.bases.BaseActivity
import com.weldatix.app.jjyong.databinding.ActivityAccountSecurityManagementBinding
import com.hjq.permissions.XXPermissions

class AccountSecurityManagementActivity : BaseActivity<ActivityAccountSecurityManagementBinding>() {

    override fun inflateBinding(): ActivityAccountSecurityManagementBinding {
        return ActivityAccountSecurityManagementBinding.inflate(layoutInflater)
    }

    override fun initData() {
        // Uses the same bar setup as the About screen: a white status bar, and a navigation bar
        // color only when a navigation bar exists.
        val bar = ImmersionBar.with(this)
            .fitsSystemWindows(true)
            .statusBarColor(R.color.white)
        if (ImmersionBar.hasNavigationBar(this)) {
            bar.navigationBarColor("#F0F2F6")
        }
        bar.init()
    }

    /**
     * Left empty, so everything on this screen comes from the layout as inflated.
     */
    override fun initView() {

    }

    override fun setListener() {
        binding?.imgBack?.setOnClickListener(this)
        binding?.tvPermissions?.setOnClickListener(this)
        binding?.tvLogoff?.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.img_back -> {
                finish()
            }
            // 权限开启指引
            R.id.tv_permissions -> {
                // Both action rows return early when isFastClick() is true. Back is not guarded.
                if (isFastClick()) return
                // 跳转到应用的权限界面
                XXPermissions.startPermissionActivity(this)
            }

            R.id.tv_logoff -> {
                if (isFastClick()) return
                startActivity(Intent(this, CancelAccountActivity::class.java))
            }
        }
    }
}
