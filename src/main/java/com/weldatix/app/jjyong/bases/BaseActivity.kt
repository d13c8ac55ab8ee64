/*
 * BaseActivity is a base for screens whose layout comes from a ViewBinding. onCreate first
 * registers the activity with AppManager, opens the default MMKV store and creates a MyToast. It
 * then sets the content view from inflateBinding, styles the system bars and calls initData,
 * initView and setListener in that order. A loading overlay is added once by loadTheLoadingBox and
 * then toggled by showDialog and hideDialog, which share a request counter. onDestroy releases
 * these objects and removes the activity from AppManager as the last step.
 */
package com.weldatix.app.jjyong.bases

import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding
import com.gyf.immersionbar.ImmersionBar
import com.weldatix.app.jjyong.R
import com.weldatix.app.jjyong.utils.AppManager
import com.weldatix.app.jjyong.utils.MyToast
import com.weldatix.app.jjyong.utils.MyTools
import com.tencent.mmkv.MMKV

abstract class BaseActivity<T : ViewBinding> : AppCompatActivity(), View.OnClickListener {
    /**
     * Renaming the generated JVM accessors to "binding" avoids a platform declaration clash with
     * the explicit getBinding and setBinding below. The value is null before onCreate and after
     * onDestroy.
     */
    @get:JvmName("binding") @set:JvmName("binding") protected var binding: T? = null

    /**
     * This public read returns null outside the span from onCreate to onDestroy, so callers must
     * handle null.
     */
    fun getBinding(): T? = binding


    protected fun setBinding(binding: T?) {
        this.binding = binding
    }

    var myToast: MyToast? = null
        protected set
    /**
     * kv is assigned in onCreate. Reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var kv:MMKV
        protected set
    private var lastClickTime: Long = 0
    private var mViewDialog: View? = null
    /**
     * mDialogTotal counts showDialog calls that were not matched by hideDialog. hideDialog hides
     * the overlay only when this count is exactly 1.
     */
    private var mDialogTotal = 0
    private var mInputMethodManager: InputMethodManager? = null
    private var objectAnimator: ObjectAnimator? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppManager.getInstance().addActivity(this)
        kv = MMKV.defaultMMKV()
        myToast = MyToast(this)
        setContentView(layoutView())

        initImmersionBar()
        // binding is already set at this point, so initData and initView can both use it. They run
        // before setListener attaches handlers.
        initData()
        initView()
        setListener()
    }

    /**
     * 子类初始化 ViewBinding
     */
    protected abstract fun inflateBinding(): T
    /**
     * Besides returning the root view, this call stores the new binding in the field as a side
     * effect.
     */
    private fun layoutView(): View? {
        binding= inflateBinding()
        return binding?.root
    }

    /**
     * 沉浸式状态栏
     */
    private fun initImmersionBar() {
        val immersionBar = ImmersionBar.with(this)
            .fitsSystemWindows(false)
            .statusBarDarkFont(true)   //状态栏字体是深色
            .keyboardEnable(true)
        // When a navigation bar exists it is painted white with dark icons. Otherwise it is made
        // transparent. Nothing is applied until init() runs.
        if (ImmersionBar.hasNavigationBar(this)) {
            immersionBar.navigationBarColor("#FFFFFF").navigationBarDarkIcon(true)
        } else {
            immersionBar.transparentNavigationBar()
        }
        immersionBar.init()
    }

    /**
     * 快速点击
     */
    protected fun isFastClick(): Boolean {
        val currentTime = System.currentTimeMillis()
        // True when the previous call was under 600 ms ago. Every call resets the timestamp,
        // so calls at 0, 500 and 1000 ms give false, true, true. Call it once per click.
        val flag = currentTime - lastClickTime < 600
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
        // Only the first call inflates the overlay, starts the animator and attaches the view.
        // Later calls only hide it.
        if (mViewDialog == null) {
            mViewDialog = LayoutInflater.from(this).inflate(R.layout.layout_loading, null)
            // Each cycle rotates the image to 360 degrees over 1000 ms and repeats without end.
            // The animation keeps running while the overlay is GONE.
            objectAnimator = ObjectAnimator.ofFloat(mViewDialog?.findViewById<View>(R.id.img_loading), "rotation", 360f)
            objectAnimator?.apply {
                duration = 1000
                repeatCount = ObjectAnimator.INFINITE
                interpolator = DecelerateInterpolator()
                start()
            }
            val lp = ConstraintLayout.LayoutParams(MyTools.dip(this, 70f), MyTools.dip(this, 70f))
            //居中
            lp.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID
            lp.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID
            lp.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
            lp.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
            // When parent is null the overlay is inflated but never attached, so showDialog and
            // hideDialog have no visible effect.
            parent?.addView(mViewDialog, lp)
        }
        mViewDialog?.visibility = View.GONE
    }

    protected fun showDialog() {
        // The early return keeps the count at 1 while the overlay stays visible. If
        // loadTheLoadingBox was never called, mViewDialog is null, so every call increments the
        // count.
        if (mViewDialog != null && mViewDialog!!.visibility == View.VISIBLE) return
        mViewDialog?.visibility = View.VISIBLE
        mDialogTotal++
    }

    fun hideDialog() {
        // Example: show gives count 1, then loadTheLoadingBox hides the overlay without resetting
        // the count. A second show gives 2. The first hide leaves the overlay visible with count
        // 1, and the second hide removes it.
        if (mDialogTotal == 1) {
            if (mViewDialog != null && mViewDialog!!.visibility == View.VISIBLE) {
                mViewDialog?.visibility = View.GONE
            }
        }
        if (mDialogTotal > 0) {
            mDialogTotal--
        }
    }

    /**
     * 隐藏键盘
     *
     * @param v
     */
    fun hideSoftKeyBoard(v: View?) {
        // The InputMethodManager is fetched on first use and cached until onDestroy. A null view
        // passes a null window token.
        if (mInputMethodManager == null) {
            mInputMethodManager = this.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        }
        mInputMethodManager?.hideSoftInputFromWindow(v?.windowToken, 0)
    }

    /**
     * 初始化事件
     */
    protected abstract fun setListener()

    /**
     * 初始化控件
     */
    protected abstract fun initView()

    /**
     * 初始化数据
     */
    protected abstract fun initData()

    /**
     * References are dropped so they do not outlive the activity, and getBinding returns null
     * afterwards.
     */
    override fun onDestroy() {
        super.onDestroy()
        myToast?.cancel()
        myToast = null
        mInputMethodManager = null
        mViewDialog?.clearAnimation()
        mViewDialog = null
        objectAnimator?.cancel()
        objectAnimator=null
        binding = null
        AppManager.getInstance().removeActivity(this)
    }
}
