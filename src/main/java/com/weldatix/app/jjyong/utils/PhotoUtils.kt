package com.weldatix.app.jjyong.utils

import androidx.fragment.app.FragmentManager

/**
 * executePendingTransactions makes a newly added fragment findable by its tag at once, so repeated
 * calls reuse it.
 */
internal fun FragmentManager.getPhotoFragment(): PhotoUtils.PhotoFragment {
    val existedFragment = findFragmentByTag("photoFragmen") as? PhotoUtils.PhotoFragment
    return existedFragment ?: PhotoUtils.PhotoFragment().apply {
        beginTransaction().add(this, "photoFragmen").commitAllowingStateLoss()
        executePendingTransactions()
    }
}
