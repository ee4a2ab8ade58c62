/*
 * Shows a dialog with the given content text and two buttons. Cancel only dismisses it, while the
 * patch button first posts true on the Constants.update_video event channel and then dismisses, so
 * observers of that channel learn that the user accepted.
 */
package com.app.yitong.ui.dialog

import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AppCompatDialog

import com.allen.library.SuperButton
import com.app.yitong.R
import com.app.yitong.app.Constants
import com.coder.zzq.smartshow.dialog.NormalDialog
import com.jeremyliao.liveeventbus.LiveEventBus

/**
 * @Description: 学习界面更新提示
 */
class LearnUpdateDialog (val content : String?) : NormalDialog<LearnUpdateDialog>() {

    override fun initView(dialog: AppCompatDialog?, contentView: View?) {
        super.initView(dialog, contentView)
        val sbCancel : SuperButton? = contentView?.findViewById(R.id.sbCancel)
        val sbPatch : SuperButton? = contentView?.findViewById(R.id.sbPatch)
        val tvContent : TextView? = contentView?.findViewById(R.id.tvContent)
        // A null content leaves the text view empty.
        tvContent?.text = content
        sbCancel?.setOnClickListener {
            dismiss()
        }
        sbPatch?.setOnClickListener {
            LiveEventBus.get(Constants.update_video,Boolean::class.java).post(true)
            dismiss()
        }
    }

    override fun provideContentLayout(): Int {
        return R.layout.dialog_learn_update;
    }
}
