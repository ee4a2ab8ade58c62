/*
 * Shows a new-version prompt built from a VersionBean. The title embeds versionName and the body
 * shows versionContent. An updateType of 0 shows the "next" option, 1 hides it, and any other
 * value keeps the layout's default visibility. The update button opens CheckUpdateActivity and
 * leaves the dialog showing. The "next" option records the version and closes the dialog.
 */
package com.app.yitong.ui.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AppCompatDialog

import com.allen.library.SuperButton
import com.app.yitong.R
import com.app.yitong.data.bean.VersionBean
import com.app.yitong.ui.CheckUpdateActivity
import com.blankj.utilcode.util.ActivityUtils
import com.coder.zzq.smartshow.dialog.NormalDialog
import com.tencent.mmkv.MMKV

class UpdateDialog(val bean : VersionBean) : NormalDialog<UpdateDialog>() {
    override fun initView(dialog: AppCompatDialog?, contentView: View?) {
        super.initView(dialog, contentView)
        val tvTitle : TextView? = contentView?.findViewById(R.id.tvTitle)
        val tvUpdateContent : TextView? = contentView?.findViewById(R.id.tvUpdateContent)
        val sbUpdate : SuperButton? = contentView?.findViewById(R.id.sbUpdate)
        val tvNext : TextView? = contentView?.findViewById(R.id.tvNext)
        tvTitle?.text = "发现新版本，${bean.versionName}来啦"
        tvUpdateContent?.text = bean.versionContent
        if (bean.updateType == 0) tvNext?.visibility = View.VISIBLE else if (bean.updateType == 1) tvNext?.visibility = View.GONE
        sbUpdate?.setOnClickListener {
            // The dialog is not dismissed here, so it stays shown under the started activity.
            ActivityUtils.startActivity(CheckUpdateActivity::class.java)

        }

        tvNext?.setOnClickListener {
            // 可选更新时记录该版本号
            MMKV.defaultMMKV().putBoolean(bean.versionNumber.toString(),true)
            dismiss()
        }
    }

    override fun applySetting(dialog: AppCompatDialog?) {
        super.applySetting(dialog)
        // 背景透明
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT));
    }

    override fun provideContentLayout(): Int {
        return R.layout.dialog_update
    }
}
