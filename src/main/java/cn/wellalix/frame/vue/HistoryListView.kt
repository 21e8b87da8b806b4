/*
 * A history list reads records from the HistorySql table through LitePal, filtered by text and
 * content type. A tap opens a record, and a long press opens a menu to open, delete, clear all,
 * copy the URL or add the record to the home page. reData empties the list, runs the query in the
 * background and posts the rows back on the UI thread only while its key and type are still
 * current. Deleting a record also clears the VideoSql row linked to it, keeping that row only when
 * the bookmark count check finds a match. openItem passes the record id to RecordUtils and then
 * notifies onOpenNewPageListener.
 */
package cn.wellalix.frame.vue

import android.content.ClipboardManager
import android.content.Context
import cn.wellalix.config.App
import cn.wellalix.config.sql.HistorySql
import cn.wellalix.config.sql.HomeItemSql
import cn.wellalix.config.sql.VideoSql
import cn.wellalix.utils.AppUtils
import cn.wellalix.utils.DiaUtils
import cn.wellalix.utils.RecordUtils
import androidx.recyclerview.widget.LinearLayoutManager
import cn.nr19.u.UView
import cn.nr19.u.view.list.f.FListView
import cn.nr19.u.view.list.i.IListItem
import cn.nr19.u.Fun
import cn.nr19.u.view.list.ListItemAdapter
import m.you.hou.R
import org.litepal.LitePal

class HistoryListView(context: Context) : FListView(context) {
    private var filterText = ""
    private val date = Fun.time2String(System.currentTimeMillis(), "MM月dd日", false)
    /**
     * Setting the type reloads with an empty key, so any filter text in use is dropped.
     */
    var contentType = 0
        set(contentType) {
            field = contentType
            reData("")
        }
    //打开新页面接口
    var onOpenNewPageListener: (() -> Unit)? = null

    init {
        nAdapter = ListItemAdapter(R.layout.item_history, list)
        overScrollMode = OVER_SCROLL_NEVER
        adapter = nAdapter
        layoutManager = LinearLayoutManager(context)
        overScrollMode = OVER_SCROLL_NEVER

        // A position with no item is ignored.
        nAdapter!!.setOnItemClickListener { _, _, i ->
            val data = getItem(i) ?: return@setOnItemClickListener
            HistoryListView.openItem(this,data)
        }
        nAdapter!!.setOnItemLongClickListener { _, view, i ->
            val item = getItem(i) ?: IListItem()
            DiaUtils.redio_mini(
                x = this.nDownX,
                y = UView.getY(view),
                listener = {
                    when (it) {
                        0 -> {
                            openItem(this,item)
                        }
                        1 -> {
                            // Removes the history row by the id copied from HistorySql in reData.
                            LitePal.delete(
                                HistorySql::class.java,
                                item.id.toLong()
                            )
                            // The video row linked to this history record loses the link; it is
                            // saved when its bookmarkRecord is nonzero and the count query
                            // matches, and deleted otherwise.
                            val v = LitePal.where("historyRecord=${item.id}").findFirst(VideoSql::class.java)
                            if(v != null){
                                v.historyRecord = 0L
                                if(v.bookmarkRecord != 0L){
                                    if (LitePal.where("bookmarkRecord=${v.bookmarkRecord}").count(VideoSql::class.java) != 0
                                    ) {
                                        v.save()
                                    } else {
                                        v.delete()
                                    }
                                } else {
                                    v.delete()
                                }
                            }
                            // Guards the index before removing the row, because the list may have
                            // been reloaded since the press.
                            if (list.size > i && i != -1) {
                                list.removeAt(i)
                                nAdapter!!.notifyDataSetChanged()
                            }

                        }
                        2 -> {
                            // Clear all deletes every history row and every video row whose
                            // bookmarkRecord is 0, then empties the list.
                            LitePal.deleteAll(HistorySql::class.java)
                            LitePal.deleteAll(VideoSql::class.java,"bookmarkRecord=0")
                            clear()
                        }
                        3 -> {
                            val url = item.url
                            try {
                                val cmb = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                                // A null URL copies an empty string; the toast after the try is
                                // shown even when the copy throws.
                                cmb.text = url ?: ""
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                            App.toast(App.getString(R.string.tipsCopyComplete))
                        }
                        4 -> {
                            // A new home item is filled from the record's name, URL and image,
                            // each defaulting to an empty string.
                            AppUtils.edit首页项目(
                                App.getString(R.string.add2home),
                                HomeItemSql().add().apply {
                                    name = item.name ?: ""
                                    url = item.url ?: ""
                                    icon = item.img ?: ""
                                }
                            ) {
                                App.toast(App.getString(R.string.tips_addcomplete))
                            }
                        }
                    }
                },
                dataList = *arrayOf(
                    /*0*/App.getString(R.string.open),
                    /*1*/App.getString(R.string.delete),
                    /*2*/App.getString(R.string.clear),
                    /*3*/App.getString(R.string.name_copy_url),
                    /*4*/App.getString(R.string.add2home)
                )
            )
            false
        }
        reData("")
    }

    fun reData(key: String) {
        // The list stays empty while the background query runs.
        clear()
        // Stored both for the staleness check and for reload.
        filterText = key
        // Captured so the result can be compared with the type current at delivery time.
        val type = contentType
        App.runInBackground {
            // history records matching the filter, newest first
            val records = if (key.isEmpty() && contentType == 0) {
                // Fast path only for an empty key with type 0: every history row, newest first.
                LitePal.order("id desc").find(HistorySql::class.java)
            } else {
                // The key is bound as a parameter inside % wildcards. An empty key lists every
                // record. Both queries return the newest id first. Content type 0 matches every
                // type ("%"), 2 or 8 only rows of that type.
                LitePal.where("(name like ? or url like ?) and type like ?", "%$key%", "%$key%",
                    if (contentType == 0) "%" else "$contentType")
                    .order("id desc")
                    .find(HistorySql::class.java)
            }
            // Each item carries only id, name and url from the record.
            val items = records.map { record ->
                IListItem().apply {
                    id = record.id
                    name = record.name
                    url = record.url
                }
            }
            // Typing fast or changing the type starts several queries: only the result for the
            // latest key and type replaces the list.
            App.runOnUi {
                if (filterText == key && contentType == type) setList(items)
            }
        }
    }

    /** 按当前的筛选文字与类型重新读取 */
    fun reload() = reData(filterText)

    companion object {
        @JvmStatic
        fun openItem(t: HistoryListView, data: IListItem){
            // Static so that the item click handler and the menu's open entry share it; the record
            // id is opened first, then the page listener is invoked.
            RecordUtils.openHistory(
                data.id
            )
            t.onOpenNewPageListener?.invoke()
        }
    }
}
