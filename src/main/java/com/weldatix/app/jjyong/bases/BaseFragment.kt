/*
 * BaseFragment is the Fragment counterpart of BaseActivity. onAttach keeps the host as a
 * FragmentActivity, and onCreateView inflates the binding. onViewCreated then opens MMKV, creates
 * a MyToast with the host and calls initData, initView and setListener in that order. The loading
 * overlay and its counter work as in the activity, but they are discarded in onDestroyView because
 * they belong to the view. The binding, toast and host reference live until onDestroy.
 */
package com.weldatix.app.jjyong.bases

import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewbinding.ViewBinding
import com.weldatix.app.jjyong.R
import com.weldatix.app.jjyong.utils.MyToast
import com.weldatix.app.jjyong.utils.MyTools
import com.tencent.mmkv.MMKV

abstract class BaseFragment<T : ViewBinding> : Fragment(), View.OnClickListener {

    /**
     * binding is cleared only in onDestroy, so it still points at the old views between
     * onDestroyView and the next onCreateView.
     */
    private var binding: T? = null

    protected fun setBinding(binding: T?) {
        this.binding = binding
    }


    protected fun getBinding(): T? = binding


    protected var myToast: MyToast? = null
    protected lateinit var kv: MMKV
    protected var mActivity: FragmentActivity? = null
    private var lastClickTime: Long = 0
    private var mViewDialog: View? = null
    private var mDialogTotal = 0
    private var objectAnimator: ObjectAnimator? = null
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // This cast throws ClassCastException if the host context is not a FragmentActivity.
        mActivity = context as FragmentActivity
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = inflateBinding(inflater, container)
        return binding?.root
    }

    protected abstract fun inflateBinding(inflater: LayoutInflater, container: ViewGroup?): T

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        kv = MMKV.defaultMMKV()
        // The !! relies on onAttach having set mActivity, which the fragment lifecycle guarantees
        // before onViewCreated.
        myToast = MyToast(mActivity!!)
        initData()
        initView()
        setListener()
    }

    protected abstract fun initData()
    protected abstract fun setListener()
    protected abstract fun initView()

    /**
     * 快速点击
     */
    protected val isFastClick: Boolean
        get() {
            val currentTime: Long = System.currentTimeMillis()
            // The window here is 800 ms, against 600 in the activity. Reading the property resets
            // the timestamp, so reads at 0, 900 and 1500 ms give false, false, true.
            val flag = currentTime - lastClickTime < 800
            lastClickTime = currentTime
            return flag
        }

    /**
     * 初始化加载条
     *
     * @param parent
     */
    @SuppressLint("InflateParams")
    protected fun loadTheLoadingBox(parent: ConstraintLayout?) {
        if (mViewDialog == null) {
            mViewDialog = LayoutInflater.from(mActivity)
                .inflate(R.layout.layout_loading, null)
            objectAnimator = ObjectAnimator.ofFloat(
                mViewDialog?.findViewById<View>(R.id.img_loading),
                "rotation",
                360f,
            )
            objectAnimator?.apply {
                duration = 1000
                repeatCount = ObjectAnimator.INFINITE
                interpolator = DecelerateInterpolator()
                start()
            }
            val lp = ConstraintLayout.LayoutParams(MyTools.dip(mActivity!!, 70f), MyTools.dip(mActivity!!, 70f))
            lp.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID
            lp.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID
            lp.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
            lp.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
            // When parent is null the overlay is never attached, so showing and hiding it does
            // nothing on screen.
            parent?.addView(mViewDialog, lp);
        }
        mViewDialog?.visibility = View.GONE
    }

    protected fun showDialog() {
        // The count grows only when the overlay is missing or hidden, so repeated shows of a
        // visible overlay keep it at 1.
        if (mViewDialog == null || mViewDialog!!.visibility != View.VISIBLE) {
            mViewDialog?.visibility = View.VISIBLE
            mDialogTotal++
        }
    }

    protected fun hideDialog() {
        if (mDialogTotal == 1 && mViewDialog != null &&
            mViewDialog!!.visibility == View.VISIBLE
        ) {
            mViewDialog?.visibility = View.GONE
        }
        if (mDialogTotal > 0) {
            mDialogTotal--
        }
    }


    /**
     * The loading box belongs to the view: a view made again (back from the back stack) gets a
     * new one from loadTheLoadingBox.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        mViewDialog?.clearAnimation()
        mViewDialog = null
        objectAnimator?.cancel()
        objectAnimator=null
        // Resetting the count lets the new view's overlay start from zero. A leftover count would
        // stop hideDialog from hiding it.
        mDialogTotal = 0
    }

    override fun onDestroy() {
        super.onDestroy()
        myToast?.cancel()
        myToast = null
        // After this point, any call that dereferences mActivity with !!, such as
        // loadTheLoadingBox, throws.
        mActivity = null
        binding = null
    }
}
