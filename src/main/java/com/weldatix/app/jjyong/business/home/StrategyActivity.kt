/*
 * Shows one of three strategy panels at a time, switched by three tab views. initView sizes the
 * status-bar spacer and renders tab 1, and setListener sends clicks on the back image and the tabs
 * to onClick, which calls strategyRendering with 1, 2 or 3. strategyRendering first resets all
 * three tabs to the unselected look, then styles the chosen one, sets the title and shows only its
 * panel. The current selection is kept only in the views' own state.
 */
package com.weldatix.app.jjyong.business.home

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.gyf.immersionbar.ImmersionBar
import com.weldatix.app.jjyong.R
import com.weldatix.app.jjyong.bases.BaseActivity
import com.weldatix.app.jjyong.databinding.ActivityStrategyBinding

class StrategyActivity : BaseActivity<ActivityStrategyBinding>() {

    override fun inflateBinding(): ActivityStrategyBinding {
        return ActivityStrategyBinding.inflate(layoutInflater)
    }

    override fun initData() {
        // The navigation bar colour only takes effect once init() runs at the end of the chain.
        ImmersionBar.with(this)
            .navigationBarColor("#F0F2F6")
            .init();
    }

    override fun initView() {
        // The spacer's height is set to the status bar height, so the content below it starts
        // under the status bar rather than behind it.
        val params =
            LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ImmersionBar.getStatusBarHeight(this)
            )
        binding?.viewStatus
            ?.setLayoutParams(params)
        // Tab 1 is selected by default each time the view is set up.
        strategyRendering(1)
    }

    override fun setListener() {
        // Each view registers this activity as its listener, so every click is handled by onClick.
        binding?.imgBack?.setOnClickListener(this)
        binding?.slSelected1?.setOnClickListener(this)
        binding?.slSelected2?.setOnClickListener(this)
        binding?.slSelected3?.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // A null view or an unmatched id does nothing.
        when (v?.id) {
            R.id.img_back -> {
                finish()
            }
            R.id.sl_selected1 -> {
                strategyRendering(1)
            }
            R.id.sl_selected2 -> {
                strategyRendering(2)
            }
            R.id.sl_selected3 -> {
                strategyRendering(3)
            }
        }
    }

    /**
     * A position outside 1 to 3 leaves all three tabs unselected, with the title and panels
     * unchanged.
     */
    private fun strategyRendering(position: Int) {
        // Every tab is reset first, so the previously chosen tab loses its selected style. Without
        // this, two tabs could look selected at once.
        binding?.imgSelected1?.visibility = View.INVISIBLE
        binding?.slSelected1
            ?.setGradientColor(
                Color.parseColor("#EDF0FF"),
                Color.parseColor("#9BACFF")
            )
        binding?.tvStrategyOne?.setTextColor(Color.parseColor("#1436D4"))
        binding?.imgSelected2?.visibility = View.INVISIBLE
        binding?.slSelected2
            ?.setGradientColor(
                Color.parseColor("#EDF0FF"),
                Color.parseColor("#9BACFF")
            )
        binding?.tvStrategyTwo?.setTextColor(Color.parseColor("#1436D4"))
        binding?.imgSelected3?.visibility = View.INVISIBLE
        binding?.slSelected3
            ?.setGradientColor(
                Color.parseColor("#EDF0FF"),
                Color.parseColor("#9BACFF")
            )
        binding?.tvStrategyThree?.setTextColor(Color.parseColor("#1436D4"))
        when (position) {
            1 -> {
                binding?.imgSelected1?.visibility = View.VISIBLE
                // Both gradient ends are fully transparent (#00000000 has zero alpha), so the
                // light gradient of the unselected look is no longer painted.
                binding?.slSelected1
                    ?.setGradientColor(
                        Color.parseColor("#00000000"),
                        Color.parseColor("#00000000")
                    )
                binding?.tvStrategyOne?.setTextColor(Color.parseColor("#FFFFFF"))
                binding?.tvTitle?.text = "怎么获得高额度？"
                // Exactly one panel stays visible, and GONE takes the other two out of the layout
                // entirely.
                binding?.llStrategy1?.visibility = View.VISIBLE
                binding?.llStrategy2?.visibility = View.GONE
                binding?.llStrategy3?.visibility = View.GONE
            }
            // Tab 2 follows the same pattern as tab 1, with its own marker, text, title and panel.
            2 -> {
                binding?.imgSelected2?.visibility = View.VISIBLE
                binding?.slSelected2
                    ?.setGradientColor(
                        Color.parseColor("#00000000"),
                        Color.parseColor("#00000000")
                    )
                binding?.tvStrategyTwo?.setTextColor(Color.parseColor("#FFFFFF"))
                binding?.tvTitle?.text = "怎么拿到借款？"
                binding?.llStrategy1?.visibility = View.GONE
                binding?.llStrategy2?.visibility = View.VISIBLE
                binding?.llStrategy3?.visibility = View.GONE
            }
            // Tab 3 follows the same pattern as tab 1.
            3 -> {
                binding?.imgSelected3?.visibility = View.VISIBLE
                binding?.slSelected3
                    ?.setGradientColor(
                        Color.parseColor("#00000000"),
                        Color.parseColor("#00000000")
                    )
                binding?.tvStrategyThree?.setTextColor(Color.parseColor("#FFFFFF"))
                binding?.tvTitle?.text = "怎么还款？"
                binding?.llStrategy1?.visibility = View.GONE
                binding?.llStrategy2?.visibility = View.GONE
                binding?.llStrategy3?.visibility = View.VISIBLE
            }
        }
    }
}
