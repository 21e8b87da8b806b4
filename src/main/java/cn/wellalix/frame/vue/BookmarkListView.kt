/*
 * Shows the bookmarks of one catalog, read from the LitePal Bookmark table, as a list or grid. Two
 * virtual folders with negative ids collect every type=5 or type=8 row, and they appear at the
 * root (catalog 0) only when such rows exist. loadList rebuilds the items through addBookmarkItem,
 * and initList wires clicks to openItem and long-clicks to a seven-entry menu. Leaving sort mode
 * writes the dragged order back to the rows.
 */
package cn.wellalix.frame.vue

import android.annotation.SuppressLint
import android.content.ClipboardManager
import android.content.ContentValues
import android.content.Context
import android.text.InputType
import cn.wellalix.config.App
import cn.wellalix.config.AppInfo
import cn.wellalix.config.sql.Bookmark
import cn.wellalix.config.sql.HomeItemSql
import cn.wellalix.config.sql.VideoSql
import cn.wellalix.utils.DiaUtils
import cn.wellalix.utils.EditHomeItemTask
import cn.wellalix.utils.InputDialogTask
import cn.wellalix.utils.InputListener
import cn.wellalix.utils.Manager
import cn.wellalix.utils.OpenVideoTask
import cn.wellalix.utils.RadioMiniTask
import cn.wellalix.utils.RecordUtils
import cn.wellalix.utils.TextDialogTask
import cn.wellalix.widget.listview.ListItem
import cn.wellalix.widget.listview.ListView
import common.app.data.type.toIcon
import cn.nr19.u.Fun
import cn.nr19.u.UView
import m.you.hou.R
import org.litepal.LitePal

@SuppressLint("ViewConstructor")
class BookmarkListView(context: Context, val catalogId: Int) : ListView(context) {
    var onOpenPageListener: (() -> Unit)? = null
    var dialog = false
    /**
     * These ids serve both as Bookmark.id of the virtual folder items and as catalogId of a view
     * opened on one of them, so they are compared through toInt().
     */
    val TYPE_QM = -5L
    val TYPE_VIDEO = -6L
    // App.post runs at once on the UI thread: the fields above must be set before the list loads
    init {
        App.post(BookmarkListViewTask(this))
    }
    fun initList() {
        // bookmarkStyle 0 gives the list layout with no padding; any other value gives the grid
        // layout with 3dp padding.
        val px = if (AppInfo.bookmarkStyle == 0) {
            setup(R.layout.listview_item_bookmark_list, 1)
            0
        } else {
            setup(R.layout.listview_item_bookmark_grid, 2)
            Fun.dp2px(context, 3)
        }
        setPadding(px, px, px, px)

        overScrollMode = OVER_SCROLL_NEVER
        nAdapter.setOnItemClickListener{_,_,position->
            val item = getItem(position)
            if (item!=null){
                openItem(this,item)
            }
        }
        nAdapter.setOnItemLongClickListener { _, view, position ->
            val item = getItem(position)
            if (item != null) {
                // Items with no stored row get only a toast and no menu, for example the virtual
                // folders with id -5 or -6.
                if (LitePal.find(Bookmark::class.java, item.id.toLong()) == null) {
                    App.toast(App.getString(m.you.hou.R.string.内置数据不可操作))
                    return@setOnItemLongClickListener false
                }
                // The last touch x and the row's y place the popup menu near the pressed item.
                val x = nDownX
                val y = UView.getY(view)
                // The index of each entry is the case number handled in the when below, so the two
                // must be reordered together.
                val items = arrayOf(
                    App.getString(m.you.hou.R.string.open),
                    App.getString(m.you.hou.R.string.edit),
                    App.getString(m.you.hou.R.string.delete),
                    App.getString(m.you.hou.R.string.clear),
                    App.getString(m.you.hou.R.string.name_copy_url),
                    App.getString(m.you.hou.R.string.add2home),
                    App.getString(m.you.hou.R.string.add2desktop)
                )

                App.withActivity(RadioMiniTask(items.toCollection(ArrayList()),0,{
                    when (it) {
                        0 -> {
                            openItem(this, item)
                        }
                        1 -> {
                            // Type 15 is a catalog, which can only be renamed; an empty or
                            // unchanged name is ignored.
                            if (item.t2 == 15) {// catalog
                                val tin = InputListener({ td0, td1 ->
                                    if (td0 != "" && td0 != item.name) {
                                        item.name = td0
                                        val bkItem = LitePal.find(Bookmark::class.java, item.id.toLong())
                                        if (bkItem != null) {
                                            bkItem.name = item.name?:""
                                            bkItem.save()
                                            refreshItem(position)
                                        }
                                    }
                                })
                                App.withActivity(InputDialogTask(App.getString(m.you.hou.R.string.edit),"",null,InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE or InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE,null,null,null,null,null,null,tin))
                            } else {
                                // Other bookmarks go through the full editor, and when it reports
                                // true the row is reloaded. msg is set to the URL, as
                                // addBookmarkItem does for non-catalog items.
                                RecordUtils.editBookmark(item.id) {
                                    if (it) {
                                        val bkItem = LitePal.find(Bookmark::class.java, item.id.toLong())
                                        if (bkItem != null) {
                                            item.name = bkItem.name
                                            item.url = bkItem.url
                                            item.msg = item.url
                                            refreshItem(position)
                                        }
                                    }
                                }
                            }
                        }
                        2 -> {
                            App.withActivity(TextDialogTask(null,App.getString(m.you.hou.R.string.tipsDelete),App.getString(m.you.hou.R.string.confirm),{
                                if (it == 0){
                                    RecordUtils.deleteBookmark(LitePal.find(Bookmark::class.java, item.id.toLong()))
                                    // Only the pressed row is deleted, and its item is removed
                                    // without reloading the list.
                                    removeItem(position)
                                }
                            },App.getString(m.you.hou.R.string.cancel)))
                        }
                        3 -> {
                            App.withActivity(TextDialogTask(null,App.getString(m.you.hou.R.string.tips_clear),App.getString(m.you.hou.R.string.confirm),{
                                if (it == 0){
                                    // Rows whose catalog equals this view's catalogId are deleted;
                                    // in a virtual folder, every row of its type, as listed. The
                                    // shown list is then emptied.
                                    for (i in LitePal.where(when (catalogId) { TYPE_VIDEO.toInt() -> "type=8"; TYPE_QM.toInt() -> "type=5"; else -> "catalog=$catalogId" }).find(Bookmark::class.java)){
                                        RecordUtils.deleteBookmark(i)
                                    }
                                    // The list is emptied without reloading, so at the root the
                                    // virtual folder entries vanish too until the next loadList.
                                    clear()
                                }
                            },App.getString(m.you.hou.R.string.cancel)))
                        }
                        4 -> {
                            val ctx = App.ctx
                            val url = item.url
                            try {
                                (ctx.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).setText(url?:"")
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                            App.toast(App.getString(m.you.hou.R.string.tipsCopyComplete))
                        }
                        5 -> {
                            // A home entry is prefilled from the item and opened in the editor;
                            // the toast shows when the editor calls back.
                            val home = HomeItemSql().add()
                            home.name = item.name?:""
                            home.url = item.url?:""
                            home.icon = item.img?:""
                            App.withActivity(EditHomeItemTask(App.getString(m.you.hou.R.string.add2home),home){
                                App.toast(App.getString(m.you.hou.R.string.tips_addcomplete))
                            })
                        }
                        6 -> {
                            App.withActivity(AddShortcutTask(item))
                        }
                    }
                },null,120,x,y))
            }
            // false is returned after the menu is shown as well.
            false
        }
    }

    /**
     * true enables dragging. false writes each item's 1-based index as its position (the third
     * item gets position 3), then reloads the list, which sorts by position ascending.
     */
    fun setSortMode(sortMode:Boolean){
        if (sortMode){
            enableDrag(SortModeCallback)
        }else{
            var i = 0
            for (r in list){
                i++
                val bk2 = ContentValues()
                bk2.put("position",i)
                LitePal.update(Bookmark::class.java,bk2,r.id.toLong())
            }
            dragListener = null
            loadList()
        }
    }

    /**
     * Maps a Bookmark to a ListItem and only appends it; the caller must refresh. Catalogs show a
     * fixed message, and other items show their URL.
     */
    fun addBookmarkItem(book: Bookmark) {
        val item = ListItem()
        item.t2 = book.type
        item.name = book.name
        item.id = book.id.toInt()
        item.url = book.url
        item.t = book.value
        item.msg = if (book.type == 15) App.getString(R.string.history_catalog_msg) else book.url
        // An empty img falls back to an icon derived from the type. The virtual folder ids then
        // override the icon.
        if (book.img != "") {
            item.img = book.img
        } else {
            item.imgId = book.type.toIcon()
        }
        if (book.id == TYPE_QM){
            item.imgId = R.drawable.ic_emoji
        }else if (book.id == TYPE_VIDEO){
            item.imgId = R.drawable.ic_local_video
        }
        list.add(item)
    }

    /**
     * Rebuilds the list from the database. At the root, the video folder goes first and the emoji
     * folder second, each only if its count is above zero.
     */
    fun loadList(){
        list.clear()
        if (catalogId == 0){
            if (LitePal.where("type=8").count(Bookmark::class.java) > 0){
                val bookmark = Bookmark()
                bookmark.name = App.getString(R.string.local_video)
                bookmark.id = TYPE_VIDEO
                bookmark.type = 15
                addBookmarkItem(bookmark)
            }
            if (LitePal.where("type=5").count(Bookmark::class.java) > 0){
                val bookmark = Bookmark()
                bookmark.name = App.getString(R.string.表情)
                bookmark.id = TYPE_QM
                bookmark.type = 15
                addBookmarkItem(bookmark)
            }
        }
        if(catalogId == TYPE_VIDEO.toInt()) {
            for (i in LitePal.where("type=8").order("position asc").find(Bookmark::class.java)) {
                addBookmarkItem(i)
            }
        }else if (catalogId == TYPE_QM.toInt()){
            for (i in LitePal.where("type=5").order("position asc").find(Bookmark::class.java)) {
                addBookmarkItem(i)
            }
        }else{
            // In a real catalog only types 15 and 2 are listed, so type 5 and type 8 rows appear
            // only inside the virtual folders.
            for (i in LitePal.where("catalog=?", "$catalogId").order("position asc").find(Bookmark::class.java)) {
                if (i.type == 15 || i.type == 2)
                    addBookmarkItem(i)
            }
        }
        refresh()
    }

    companion object{
        /**
         * A catalog opens as a ":bookmark/<id>" page, or through OpenItemTask in dialog mode; a
         * virtual folder thus opens with id -5 or -6. Any other item is looked up again by id and
         * opened by its stored type.
         */
        fun openItem(view: BookmarkListView, item:ListItem){
            val pageMg = Manager
            if (item.t2 == 15){
                if (AppInfo.isDialogMode || view.dialog){
                    App.withActivity(OpenItemTask(view,item))
                }else{
                    pageMg.open(":bookmark/${item.id}")
                }
            }else{
                val bkItem = LitePal.find(Bookmark::class.java, item.id.toLong())
                if (bkItem == null) {
                    DiaUtils.alert(App.getString(m.you.hou.R.string.内置数据不可操作))
                } else if (bkItem.type == 2) {
                    pageMg.open(bkItem.url)
                }else if (bkItem.type == 8) {
                    // A video bookmark's value is matched against VideoSql.sign.
                    val video = LitePal.where("sign=?", bkItem.value).findFirst(VideoSql::class.java)
                    if (video == null) {
                        DiaUtils.alert("内容已丢失")
                    } else {
                        App.withActivity(OpenVideoTask(video))
                    }
                }
                // This runs after every non-catalog attempt, including when the row or video was
                // missing.
                view.onOpenPageListener?.invoke()
            }
        }
    }
}
