/*
 * Routes image requests from an activity into one tagged, view-less fragment. That fragment
 * launches the gallery or camera intent through the Activity Result API and passes the outcome to
 * the caller's callback. It keeps one pending callback and one camera file at a time: a new
 * request replaces both, and finish clears them before invoking, so a callback fires at most once.
 */
package com.weldatix.app.jjyong.utils

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import java.io.File

/**
 * Reuses the fragment already added under the tag; otherwise it adds one and runs the transaction
 * at once, so the fragment is attached before select or camera call requireContext or the
 * launcher.
 */
internal fun FragmentManager.getPhotoFragment(): PhotoUtils.PhotoFragment {
    val existedFragment = findFragmentByTag("photoFragmen") as? PhotoUtils.PhotoFragment
    return existedFragment ?: PhotoUtils.PhotoFragment().apply {
        beginTransaction().add(this, "photoFragmen").commitAllowingStateLoss()
        executePendingTransactions()
    }
}

/**
 * Picks an image from the album or takes one with the camera through a headless fragment, and
 * calls back with (uri, success, error message). A camera shot comes back as a file uri.
 */
object PhotoUtils {

    fun select(activity: FragmentActivity, callback: (Uri?, Boolean, String?) -> Unit) {
        activity.supportFragmentManager.getPhotoFragment().select(callback)
    }

    fun camera(activity: FragmentActivity, callback: (Uri?, Boolean, String?) -> Unit) {
        activity.supportFragmentManager.getPhotoFragment().camera(callback)
    }

    class PhotoFragment : Fragment() {

        private var callback: ((Uri?, Boolean, String?) -> Unit)? = null

        // Where the camera writes the shot; null while the album is open.
        private var photoFile: File? = null

        private val launcher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            onResult(it.resultCode, it.data)
        }

        fun select(callback: (Uri?, Boolean, String?) -> Unit) {
            this.callback = callback
            // With photoFile null, onResult takes the picked uri from the result intent instead of
            // checking a camera file.
            photoFile = null
            val intent = Intent(Intent.ACTION_GET_CONTENT)
            intent.type = "image/*"
            intent.addCategory(Intent.CATEGORY_OPENABLE)
            start(intent, "未找到可用的相册")
        }

        fun camera(callback: (Uri?, Boolean, String?) -> Unit) {
            this.callback = callback
            // Each shot gets a timestamped file under cacheDir/photo, for example
            // IMG_1700000000000.jpg, so repeated shots do not overwrite each other.
            val dir = File(requireContext().cacheDir, "photo")
            if (!dir.exists()) dir.mkdirs()
            val file = File(dir, "IMG_${System.currentTimeMillis()}.jpg")
            photoFile = file
            // The authority is the package name plus ".fileprovider"; getUriForFile needs a
            // FileProvider declared with that authority that covers this cache path.
            val uri = FileProvider.getUriForFile(requireContext(), "${requireContext().packageName}.fileprovider", file)
            val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri)
            // The flags let the camera app write the shot through the content uri it receives.
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION)
            start(intent, "未找到可用的相机")
        }

        private fun start(intent: Intent, error: String) {
            try {
                // If no app can handle the intent, the error text goes to the callback instead of
                // the exception propagating.
                launcher.launch(intent)
            } catch (e: ActivityNotFoundException) {
                finish(null, false, error)
            }
        }

        /**
         * Any non-OK result counts as cancelled. On OK, a pending camera file decides the result
         * and must exist with non-zero length; otherwise the uri in the returned intent is used.
         */
        private fun onResult(resultCode: Int, data: Intent?) {
            val file = photoFile
            if (resultCode != Activity.RESULT_OK) {
                finish(null, false, "已取消")
            } else if (file != null) {
                if (file.exists() && file.length() > 0) finish(Uri.fromFile(file), true, null)
                else finish(null, false, "拍照失败")
            } else if (data?.data != null) {
                finish(data.data, true, null)
            } else {
                finish(null, false, "未选择图片")
            }
        }

        private fun finish(uri: Uri?, success: Boolean, error: String?) {
            // Callback and file are cleared before invoking, so a callback that starts a new
            // request keeps its fresh state.
            val cb = callback
            callback = null
            photoFile = null
            cb?.invoke(uri, success, error)
        }
    }
}
