/*
 * Shows the user agreement and privacy policy notice and reports the user's choice. The two
 * document titles are colored blue with Spanny spans. Agreeing stores true under the "Policy" key
 * through SPUtils and posts true on Constants.protocol_refresh. Disagreeing posts false and stores
 * nothing. Both buttons dismiss the dialog before they notify.
 */
package com.app.yitong.ui.dialog

import android.graphics.Color
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AppCompatDialog

import com.app.yitong.R
import com.app.yitong.app.Constants
import com.binaryfork.spanny.Spanny
import com.blankj.utilcode.util.SPUtils
import com.coder.zzq.smartshow.dialog.NormalDialog
import com.jeremyliao.liveeventbus.LiveEventBus

/**
 * @Description: 用户协议
 */
class ProtocolDialog : NormalDialog<ProtocolDialog>() {

    override fun initView(dialog: AppCompatDialog?, contentView: View?) {
        super.initView(dialog, contentView)
        val tvContent: TextView? = contentView?.findViewById(R.id.tvContent)
        val tvAgree: TextView? = contentView?.findViewById(R.id.sbAgree)
        val tvDisagree: TextView? = contentView?.findViewById(R.id.tvDisagree)
        // The titles are only colored. No click spans are attached, so tapping them does nothing.
        val text = Spanny("我们非常注重您的个人信息和隐私保护。为了更好的保证您的个人权益,请您认真阅读").append(
            "《用户协议》",
            ForegroundColorSpan(Color.parseColor("#1677FF"))
        ).append(
            "和"
        ).append(
            "《隐私政策》",
            ForegroundColorSpan(Color.parseColor("#1677FF"))
        ).append(
            "的全部内容,同意并接受全部条款后开始使用我们的产品和服务。\n" +
                    "点击“同意”视为接收全部条款,开始享受绎通云课堂的产品和服务吧～"
        )
        tvContent?.text = text
        tvAgree?.setOnClickListener {
            dismiss()
            // The flag is written before the event is posted, so an observer that reads "Policy"
            // in response to true finds it already set.
            SPUtils.getInstance().put("Policy",true)
            LiveEventBus.get<Boolean>(Constants.protocol_refresh).post(true)
        }
        tvDisagree?.setOnClickListener {
            dismiss()
            LiveEventBus.get<Boolean>(Constants.protocol_refresh).post(false)
        }
    }

    override fun provideContentLayout(): Int {
        return R.layout.dialog_protocol
    }
}
