/*
 * Checks which act CourseCatalogueAdapter marks as being learnt and at which flat position, how
 * tapping a chapter row folds and unfolds its acts, and how each act row shows points, state, type
 * icon and name colour. show builds a themed RecyclerView, expands every chapter, hands the
 * chapters to the adapter and lays the list out tall enough that every row gets a view holder.
 * row, text and icon then read what a laid-out position displays.
 */
package com.app.yitong

import android.graphics.Color
import android.view.ContextThemeWrapper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.app.yitong.data.bean.ActBean
import com.app.yitong.data.bean.ChapterBean
import com.app.yitong.ui.adapter.CourseCatalogueAdapter
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The catalogue's rows as CourseCatalogueAdapter draws them with ChapterProvider and ActProvider. */
class CatalogueAdapterTest : AppTest() {
    /**
     * One adapter per test instance. show attaches it to a fresh RecyclerView each time.
     */
    private val adapter = CourseCatalogueAdapter()
    private lateinit var list: RecyclerView

    /**
     * Builds an act with defaults of type 1, 5 points, state 1, no progress and not learning. The
     * sixth constructor argument is always "0" here.
     */
    private fun act(id: String, type: Int = 1, point: String? = "5", state: Int = 1, progress: String? = null, learning: Boolean = false) =
        ActBean(id, "活动$id", type, point, progress, "0", state, learning)

    private fun show(vararg chapters: ChapterBean) {
        val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme)
        list = RecyclerView(context).also { it.layoutManager = LinearLayoutManager(context); it.adapter = adapter }
        // Expanded before setList, so each chapter's acts follow it in the flat data: c1, a, b,
        // c2, c at positions 0 to 4.
        chapters.forEach { it.isExpanded = true }
        adapter.setList(chapters.toList())
        layout()
    }

    private fun layout() {
        // A fixed 9000 px height lets all rows bind, so findViewHolderForAdapterPosition finds any
        // position. Call layout again after the data changes.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(9000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 9000)
    }

    private fun row(position: Int): View = list.findViewHolderForAdapterPosition(position)!!.itemView
    private fun text(position: Int, id: Int) = row(position).requireViewById<TextView>(id).text.toString()
    /**
     * createdFromResId gives the resource the drawable was made from, so icons compare by resource
     * id.
     */
    private fun icon(position: Int, id: Int) = shadowOf(row(position).requireViewById<ImageView>(id).drawable).createdFromResId
    /**
     * Ids of the acts currently flagged isLearning, read from the adapter's flat data.
     */
    private fun learning() = adapter.data.filter { it is ActBean && it.isLearning }.map { (it as ActBean).actId }

    @Test
    fun learningMarkAndExpanding() {
        show(ChapterBean("c1", "第一章", mutableListOf(act("a"), act("b"))), ChapterBean("c2", "第二章", mutableListOf(act("c"))))
        // With no act flagged, getLearning returns 0, the same value as the first chapter's row.
        assertEquals(0, adapter.getLearning())
        // setLearning returns the flat position. c comes after c1, a, b and c2, so it is 4.
        assertEquals(4, adapter.setLearning("c"))
        assertEquals(4, adapter.getLearning())
        // Flagging b unflags c, so at most one act is marked at a time.
        assertEquals(2, adapter.setLearning("b"))
        assertEquals(listOf("b"), learning())
        assertEquals(2, adapter.getLearning())
        // An id that matches nothing clears every mark and returns 0.
        assertEquals(0, adapter.setLearning("x"))
        assertEquals(emptyList<String>(), learning())
        assertEquals(0, adapter.getLearning())

        // Laid out again so the rows reflect the current data before icons are read.
        layout()
        assertEquals(R.mipmap.icon_catalog_arrow_down, icon(0, R.id.ivArrow))
        // Tapping the expanded chapter folds it, which removes a and b from the flat data.
        row(0).performClick()
        assertEquals(listOf("c1", "c2", "c"), adapter.data.map { (it as? ChapterBean)?.chapterId ?: (it as ActBean).actId })
        layout()
        assertEquals(R.mipmap.icon_catalog_arrow, icon(0, R.id.ivArrow))
        // A second tap expands it again, back to five items.
        row(0).performClick()
        assertEquals(5, adapter.data.size)
    }

    @Test
    fun pointAndProgressText() {
        show(ChapterBean("c1", "第一章", mutableListOf(
            act("a", type = 1, point = null, state = 1),
            act("b", type = 2, point = "2.50", state = 2),
            act("c", type = 3, point = "3.00", state = 2, progress = "35"),
            act("d", type = 4, point = "10", state = 3, progress = "100"),
            act("e", state = 1, learning = true),
            act("f", state = 2, progress = "40", learning = true),
            act("g", state = 2, progress = "100", learning = true))))
        // Points drop trailing zeros: 2.50 shows as 2.5 and null as 0. State 1 reads 未学习 unless
        // the act is being learnt, which shows 已学0% as e does. State 2 shows its progress, with
        // 100 read as 已完成 as for g. State 3 reads 已完成.
        val expected = listOf("记0分" to "未学习", "记2.5分" to "已学0%", "记3分" to "已学35%", "记10分" to "已完成",
            "记5分" to "已学0%", "记5分" to "已学40%", "记5分" to "已完成")
        // Position 0 is the chapter row, so the seven acts sit at positions 1 to 7.
        assertEquals(expected, (1..7).map { text(it, R.id.tvActPoint) to text(it, R.id.tvActState) })
        // Types 1 to 4 each get their own icon.
        assertEquals(listOf(R.mipmap.icon_catalogue_video, R.mipmap.icon_catalogue_txt, R.mipmap.icon_catalogue_test, R.mipmap.icon_catalogue_discuss),
            (1..4).map { icon(it, R.id.ivAct) })
        // State 3 greys the name, any act being learnt turns blue whatever its state, and the rest
        // stay dark.
        assertEquals(listOf("#313A4E", "#313A4E", "#313A4E", "#BCC3CD", "#1677FF", "#1677FF", "#1677FF").map { Color.parseColor(it) },
            (1..7).map { row(it).requireViewById<TextView>(R.id.tvActName).currentTextColor })
    }
}
