/*
 * Shows one bookmark folder's list as a page and forwards open-page events from the list to the
 * page's own listener. The add button opens a three-choice menu for sort mode, export and import;
 * export and import go through storage permission callbacks. The title comes from the folder id,
 * and dialog mode is copied into the list once the view is attached.
 */
package cn.wellalix.frame.vue

import android.Manifest
import android.content.Context
import cn.nr19.u.UView
import cn.wellalix.config.App
import cn.wellalix.config.sql.Bookmark
import cn.wellalix.page.base.VuePage
import cn.wellalix.utils.DiaUtils
import cn.wellalix.utils.Pw
import m.you.hou.R
import org.litepal.LitePal

/**
 * 书签界面（m:bookmark、:bookmark/<栏目 id>）：栏目 catalogId 的书签；右上按钮排序、导出与导入 HTML
 */
class VueBookmark(ctx: Context, catalogId: Int) : VuePage(ctx, null) {

    val listView = BookmarkListView(ctx, catalogId)
    private var sortMode = false

    init {
        listView.onOpenPageListener = { onOpenPageListener?.invoke() }
        getBtnAdd()?.setOnClickListener {
            // Labels are built on each press, so the first choice reads as complete while sorting
            // and as the sort label otherwise; indexes 0, 1 and 2 follow the label order.
            DiaUtils.redio_mini(UView.getX(it), UView.getY(it), { i ->
                when (i) {
                    0 -> {
                        sortMode = !sortMode
                        listView.setSortMode(sortMode)
                    }
                    1 -> Pw(EchoHtmlCallback, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    2 -> Pw(ImportPermissionCallback(listView), Manifest.permission.READ_EXTERNAL_STORAGE)
                }
            }, App.getString(if (sortMode) R.string.complete else R.string.排序),
                App.getString(R.string.导出书签), App.getString(R.string.导入书签))
        }
        setView(listView)
        // 0 is the root, and the two special ids come from the list. Any other id is looked up,
        // and the title falls back to the bookmark title when the record is gone.
        name = when (catalogId.toLong()) {
            0L -> App.getString(R.string.bookmark)
            listView.TYPE_VIDEO -> App.getString(R.string.local_video)
            listView.TYPE_QM -> App.getString(R.string.表情)
            else -> LitePal.find(Bookmark::class.java, catalogId.toLong())?.name ?: App.getString(R.string.bookmark)
        }
    }

    // 对话框中显示时（setDialogMode 在加入对话框之前调用），栏目也在对话框中打开
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        listView.dialog = dialog
    }

    /**
     * Reloading only re-reads the list; the title and sort mode stay as they are.
     */
    override fun reload() = listView.loadList()
}
