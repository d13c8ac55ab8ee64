/*
 * Shows a centered dialog, 85% of the screen width, saying the named permission was denied. Cancel
 * only closes it. Confirm closes it and then opens the system permission settings page for this
 * app through XXPermissions. Unlike the update dialog, it keeps the default cancelable behavior,
 * so back or outside taps also close it.
 */
package com.weldatix.app.jjyong.business.dialog

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import com.weldatix.app.jjyong.R
import com.weldatix.app.jjyong.databinding.DialogUniversalBinding
import com.hjq.permissions.XXPermissions

/**
 * The dialog asks whether to open the settings page after the permission named by permissionName
 * was denied.
 */
class TurnOnPermissionsDialog(private val context: Context, private val permissionName: String) :
    Dialog(context, R.style.DialogTheme) {

    private lateinit var dialogBinding: DialogUniversalBinding

    @SuppressLint("SetTextI18n")
    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        dialogBinding = DialogUniversalBinding.inflate(layoutInflater)
        setContentView(dialogBinding.root)

        val window = window!!
        val wl = window.attributes
        // For a 720 px wide screen this gives 612 px.
        wl.width = (context.resources.displayMetrics.widthPixels * 0.85).toInt()
        window.attributes = wl
        window.setGravity(Gravity.CENTER)

        dialogBinding.tvContent.text = "${permissionName}权限被拒绝，是否手动设置打开权限？"
        dialogBinding.tvConfirm.text = "确定"

        dialogBinding.tvCancel.setOnClickListener {
            dismiss()
        }

        // Dismisses first, so the dialog does not stay behind the settings page.
        dialogBinding.tvConfirm.setOnClickListener {
            dismiss()
            XXPermissions.startPermissionActivity(context)
        }
    }
}
