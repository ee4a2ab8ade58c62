/*
 * Lets the user tick the app's cache directories, the download folder, or both, shows the size of
 * each, and deletes what is ticked when the clean button is tapped. Two flags hold the ticks, and
 * the clean button stays enabled while either is set. After each clean the sizes are measured
 * again.
 */
package com.app.yitong.ui

import android.os.Bundle
import com.app.yitong.R
import com.app.yitong.app.Constants
import com.app.yitong.ui.base.BaseActivity
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.FileUtils
import com.wuhenzhizao.titlebar.widget.CommonTitleBar
import kotlinx.android.synthetic.main.activity_clear_cache.*

class ClearCacheActivity : BaseActivity() {

    // Both start false and are changed only by the row taps below; the clean handler reads them
    // and does not reset them.
    private var systemClickFlag = false
    private var videoClickFlag = false

    override fun setLayoutId(): Int = R.layout.activity_clear_cache

    override fun initView(savedInstanceState: Bundle?) {

        titleBar.setListener { _, action, _ ->
            if (action == CommonTitleBar.ACTION_LEFT_BUTTON) finish()
        }

        initSize()
        // Ticking always enables the clean button, while unticking leaves it enabled only if the
        // other row is still ticked.
        stvSystem.setOnClickListener {
            if (systemClickFlag){
                systemClickFlag = false
                // 另一项仍选中时保持可清理
                sbClean.isEnabled = videoClickFlag
                stvSystem.leftIconIV.setImageResource(R.drawable.ic_select_normal)
            }else{
                systemClickFlag = true
                sbClean.isEnabled = true
                stvSystem.leftIconIV.setImageResource(R.drawable.ic_select_selected)
            }
        }

        stvVideoClean.setOnClickListener {
            if (videoClickFlag){
                videoClickFlag = false
                // 另一项仍选中时保持可清理
                sbClean.isEnabled = systemClickFlag
                stvVideoClean.leftIconIV.setImageResource(R.drawable.ic_select_normal)
            }else{
                videoClickFlag = true
                sbClean.isEnabled = true
                stvVideoClean.leftIconIV.setImageResource(R.drawable.ic_select_selected)
            }
        }

        // The ticks survive a clean, so a second tap deletes again from the same places.
        sbClean.setOnClickListener {
            if (systemClickFlag) {
                FileUtils.delete(cacheDir)
                FileUtils.delete(externalCacheDir)
            }
            if (videoClickFlag) FileUtils.delete(Constants.downLoadPath)
            initSize()
        }


    }

    private fun initSize() {
        // The system row sums both cache directories, for example 2048 plus 1048576 bytes is shown
        // as a single 1050624-byte value.
        val size = FileUtils.getLength(cacheDir) + FileUtils.getLength(externalCacheDir)
        stvSystem.setRightString(ConvertUtils.byte2FitMemorySize(size))
        // FileUtils.getSize already returns a formatted string, so this row needs no conversion.
        stvVideoClean.setRightString( FileUtils.getSize(Constants.downLoadPath))
    }

    override fun initData() {
    }


}
