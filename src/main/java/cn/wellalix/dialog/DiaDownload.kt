/*
 * Shows the in-app download manager as a dialog with two lists: tasks not yet finished and
 * finished downloads, both filled from DownloadSql records. On creation it loads every record in
 * the background and sorts each one into a list by its state code through addDownloadItem. It also
 * registers a static DownloadUtils.progressListener, so that progress and state updates rewrite
 * matching rows or pull unseen records in from the database. Item clicks open a shared menu in the
 * companion object whose actions call DownloadUtils or edit the record and then rebuild both
 * lists. Dismissing the dialog clears the listener so no more updates reach these views.
 */
package cn.wellalix.dialog

import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import cn.wellalix.config.App
import cn.wellalix.config.sql.DownloadSql
import cn.wellalix.page.videoplayer.VideoPage
import cn.wellalix.utils.AppUtils
import cn.wellalix.utils.DiaUtils
import cn.wellalix.utils.DownloadUtils
import cn.wellalix.widget.listview.ListItem
import cn.wellalix.widget.listview.ListView
import cn.nr19.mbrowser.view.main.pageview.web.WebUtils
import lib.common.util.ui.UiUtils
import lib.app.dialog.BaseDialog
import lib.file.util.FileTypeUtils
import cn.nr19.u.UText
import m.you.hou.R
import com.blankj.utilcode.util.FileUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import org.litepal.LitePal
import java.io.File

/**
 *   内部下载器
 */
class DiaDownload:BaseDialog(){

    /**
     * Assigned only inside onInit; touching these lateinit views before that block runs throws
     * UninitializedPropertyAccessException.
     */
    lateinit var root: View
    lateinit var downloadingList: ListView
    lateinit var completeList: ListView
    lateinit var completeTip: TextView

    init {
        onInit = {
            root = View.inflate(ctx,R.layout.dialog_download,null)
            addButton().setImageResource(R.mipmap.ic_more)
            addButton().visibility= View.VISIBLE
            addButton().setOnClickListener {
                // The screen position of the tapped button anchors the small popup menu.
                var x = UiUtils.getX(it)
                var y = UiUtils.getY(it)
                DiaUtils.redio_mini(arrayOf(
                    App.getString(R.string.添加下载)
                ),x = x,y = y){ pos ->
                    if(pos==0){
                        // The callback receives the typed text as td0; it is accepted only when it
                        // is non-empty and contains a dot.
                        DiaUtils.input(
                            App.getString(R.string.添加下载),
                            App.getString(R.string.url),
                            ""
                        ) { td0, td1 ->
                            if(!UiUtils.isEmpty(td0) && td0.contains(".")){
                                // 从链接中取出文件名
                                var fileName = try {
                                    var tn = if(td0.contains("?")) td0.substring(0,td0.indexOf("?")) else td0
                                    var ti = tn.lastIndexOf("/")
                                    if(ti!=-1){
                                        tn.substring(ti+1)
                                    }else{
                                        tn
                                    }
                                }catch (e: Exception){
                                    // Any failure while cutting the string passes a null name to
                                    // WebUtils.download instead of aborting the download.
                                    null
                                }
                                WebUtils.download(fileName, td0)
                            }else{
                                App.toast(App.getString(R.string.无效))
                            }
                        }
                    }

                }
            }
            completeTip = root.findViewById<TextView>(R.id.ttDownloadComplete)
            downloadingList = root.findViewById(R.id.listDownloading)
            completeList = root.findViewById(R.id.listDownloadComplete)
            downloadingList.setup(R.layout.item_download)
            completeList.setup(R.layout.item_download)
            downloadingList.nAdapter?.setEmptyView(
                LayoutInflater.from(downloadingList.context).inflate(
                R.layout.recycler_notask, downloadingList, false))
            downloadingList.nAdapter?.setOnItemClickListener(downloadingItemClick(this))
            downloadingList.nAdapter?.setOnItemChildClickListener(ItemButtonClickListener(this))
            completeList.nAdapter?.setOnItemClickListener(completeItemClick(this))
            completeList.nAdapter?.setOnItemLongClickListener(completeItemLongClick(this))
            DownloadUtils.progressListener = { id, state, curProgress, totalProgress ->
                var find:ListItem? = null
                for (i in 0 until this.downloadingList.list.size) {
                    // Rows are matched by id; the row id was stored as Int from the record's Long
                    // id, so it is widened back for the comparison.
                    var item = this.downloadingList.getItem(i)!!
                    if (id == item.getId().toLong()) {
                        find =item//如果下载正在进行中
                        // The size text changes only once a total is known. An m3u8 task (T3 true)
                        // shows raw counts; any other task shows formatted sizes, so 1536 of
                        // 1048576 becomes "1.50KB/1.00MB".
                        if (totalProgress != 0L) {
                            // T3 is compared with true because the getter can return null.
                            item.setMsg2(if (item.getT3()==true) {
                                " $curProgress / $totalProgress"
                            } else {
                                formatSize(curProgress) + "/" + formatSize(totalProgress)
                            })
                        }
                        // Each state code sets the status text and the button caption; the button
                        // click listener later reads that caption to decide between pause and
                        // resume.
                        when (state) {
                            1 -> {
                                item.setMsg(App.getString(R.string.downloading))
                                item.setButton(getString(R.string.pause))
                            }
                            0, 5 -> {
                                item.setMsg(getString(R.string.pause))
                                item.setButton(getString(R.string.resume))
                            }
                            16 -> {
                                item.setButton(getString(R.string.retry))
                                item.setMsg(getString(R.string.downloadFail))
                            }
                            // Clearing find makes the code after the loop reload this record from
                            // the database, and addDownloadItem then places it in the completed
                            // list.
                            8 -> {
                                // 移出下载中列表，再从数据库重新加入到已完成列表
                                this.downloadingList.removeItem(i)
                                // The break is needed because removing the row shifts the indices,
                                // and the refresh below must not run on index i.
                                find = null
                                break
                            }
                            6 -> {
                                item.setMsg("排队中")
                                item.setButton(getString(R.string.pause))
                            }
                        }
                        // Only the changed row is redrawn, not the whole list.
                        this.downloadingList.refreshItem(i)
                        break
                    }
                }

                if(find == null){
                    // LitePal returns null when no row has this id, so updates for deleted records
                    // are dropped.
                    var sqlAdd = LitePal.find(DownloadSql::class.java, id)
                    if(sqlAdd!=null){
                        // Fresh progress is written to the record before it is shown, so a later
                        // reload from the database shows the same numbers.
                        sqlAdd.setState(state)
                        sqlAdd.setCur(curProgress)
                        sqlAdd.setTotal(totalProgress)
                        sqlAdd.save()
                        addDownloadItem(sqlAdd)
                    }
                }

            }
            setView(root)
            setTitle(App.getString(R.string.download))
            App.runInBackground {
                // The initial load runs through App.runInBackground, and each record is placed by its
                // state in addDownloadItem.
                for (sql in LitePal.findAll(DownloadSql::class.java)) {
                    // The record's state decides which list receives it. States with no branch in
                    // addDownloadItem are not shown in either list.
                    addDownloadItem(sql)
                }
            }
        }
    }


    /**
     * Builds one row from a record and places it by state. States 0, 5 and 4 are shown as paused,
     * 6 as queued, 1 as running and 16 as failed, all in the downloading list; 8 goes to the
     * completed list.
     */
    fun addDownloadItem(sql: DownloadSql){
        var listItem = ListItem()
        listItem.setId(sql.getId().toInt())
        listItem.setName(sql.getName())
        // T2 keeps the state code and T3 keeps the m3u8 flag, which the progress listener reads to
        // choose its size format.
        listItem.setT2(sql.getState())
        listItem.setT3(sql.isM3u8())
        listItem.setMsg2(if (sql.isM3u8()) {
            " ${sql.getCur()} / ${sql.getTotal()}"
        } else {
            formatSize(sql.getCur()) + "/" + formatSize(sql.getTotal())
        })
        when (sql.getState()) {
            0, 5, 4 -> {
                listItem.setMsg(getString(R.string.pause))
                listItem.setButton(getString(R.string.resume))
                downloadingList.addItem(listItem)
            }
            6 -> {
                listItem.setMsg("排队中")
                listItem.setButton(getString(R.string.pause))
                downloadingList.addItem(listItem)
            }
            1 -> {
                listItem.setMsg("下载中")
                listItem.setButton(getString(R.string.pause))
                downloadingList.addItem(listItem)
            }
            16 -> {
                listItem.setButton(getString(R.string.retry))
                listItem.setMsg(getString(R.string.downloadFail))
                downloadingList.addItem(listItem)
            }
            // 已下载完成
            8 -> {
                // B marks a finished row; showItemMenu allows open and rename only when it is
                // true.
                listItem.setB(true)
                listItem.setMsg2("")
                listItem.setButton("")
                var ext = FileTypeUtils.getExtension(listItem.getName())
                // A file counts as an app only if its extension ends with "apk" and
                // UiUtils.getApkName can read a name from the file at dir plus name.
                var isApp = ext.endsWith("apk",false) && UiUtils.getApkName(ctx,sql.dir + sql.name) != null
                if(isApp) {
                    var find = sql.dir + sql.name
                    listItem.setImgId(0)
                    // The image is given as an "apk:"-prefixed path instead of a resource id, and
                    // the app name replaces the file name as the title.
                    listItem.setImg("apk:$find")
                    listItem.setName(UiUtils.getApkName(ctx,sql.dir + sql.name))
                    listItem.setMsg(sql.name)
                    listItem.setMsg2("")
                }else if(FileTypeUtils.isImage(FileTypeUtils.getExtension(sql.name)?:"")){
                    var file = sql.dir + sql.name
                    // An image file that still exists is used as its own thumbnail; a missing file
                    // falls back to the no-picture icon.
                    if (FileUtils.isFileExists(file)) {
                        // 用文件本身作为图标
                        listItem.setImg("file:///$file")
                    } else {
                        listItem.setImgId(R.mipmap.ic_nopic)
                    }
                }else{

                    when{
                        FileTypeUtils.isVideo(ext)->{
                            // The m3u8 flag is read again from the database by the row's id. An
                            // m3u8 video shows "m3u8" instead of a size.
                            listItem.setMsg(if(LitePal.find(DownloadSql::class.java, listItem.getId().toLong()).isM3u8()) "m3u8" else formatSize(sql.total))
                            listItem.setImgId(R.mipmap.ic_video)
                        }
                        else -> {
                            listItem.setMsg(formatSize(sql.total))
                            // Extensions with no icon of their own get the generic file icon.
                            when(ext){
                                "js"->listItem.setImgId(R.mipmap.ic_file_js)
                                "txt" -> listItem.setImgId(R.mipmap.ic_file_t)
                                "json" -> listItem.setImgId(R.mipmap.ic_file_json)
                                else -> listItem.setImgId(R.mipmap.ic_file)
                            }
                        }
                    }

                }

                // Each finished record is put at the top, so within one load the last record added
                // is shown first.
                completeList.list.add(0,listItem)
                completeList.refresh()
            }
        }
    }

    /**
     * Handles the button inside a downloading row, choosing the action by comparing the button's
     * current caption with the localized strings.
     */
    class ItemButtonClickListener(private val download:DiaDownload): BaseQuickAdapter.OnItemChildClickListener {
        override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View, i: Int) {

            download.downloadingList.getItem(i)?.apply {
                when (getButton()) {
                    // Pausing updates the caption and status at once. Resume and retry only call
                    // DownloadUtils.resume and leave the text as it is; in this file only the
                    // progress listener changes it after that.
                    App.getString(R.string.pause) -> {
                        //暂停任务
                        DownloadUtils.pause(getId().toLong())
                        setButton(download.getString(R.string.resume))
                        setMsg(download.getString(R.string.pause))
                    }

                    App.getString(R.string.retry),App.getString(R.string.resume)  -> {
                        DownloadUtils.resume(getId().toLong())
                    }
                }
                // The row is redrawn even when the caption matched no branch.
                download.downloadingList.refreshItem(i)
            }
        }
    }

    /**
     *  下载中的item点击
     */
    class downloadingItemClick(private val act:DiaDownload):ListView.OnItemClick<ListItem>{
        /**
         * The menu is placed at the position of the list view, not the tapped row. Any change made
         * from the menu rebuilds both lists.
         */
        override fun onClick(t: ListItem, i: Int, l: ListView) {
            showItemMenu(act,false,t,UiUtils.getX(l),UiUtils.getY(l)){
                refreshLists(act)
            }
        }
    }

    /**
     *  下载完成的item点击
     */
    class completeItemClick(private val act:DiaDownload):ListView.OnItemClick<ListItem>{
        /**
         * The same menu as for downloading rows is used, but with isComplete true, which adds the
         * batch-delete entry.
         */
        override fun onClick(t: ListItem, i: Int, l: ListView) {
            showItemMenu(act,true,t,UiUtils.getX(l),UiUtils.getY(l)){
                refreshLists(act)
            }
        }
    }

    /**
     *  下载完成的item长按
     */
    class completeItemLongClick(private val act:DiaDownload):ListView.OnItemLongClick<ListItem>{
        /**
         * A long press ignores the pressed row and opens batch delete over the whole completed
         * list.
         */
        override fun onLongClick(t: ListItem, i: Int, l: ListView) {
            showBatchDelete(act)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * The listener is static, so it is cleared here to stop later progress callbacks from writing
     * into this dialog's views.
     */
    override fun onDismiss(dialog: DialogInterface) {
        DownloadUtils.progressListener = null
        super.onDismiss(dialog)
    }
    companion object {
        const val ZERO = 0

        /**
         * Both lists are emptied synchronously, then refilled from the database through
         * App.runInBackground.
         */
        fun refreshLists(act: DiaDownload) {
            // Both lists stay empty until the background reload adds the rows again.
            act.downloadingList.clear()
            act.completeList.clear()
            App.runInBackground {
                for (sql in LitePal.findAll(DownloadSql::class.java)) {
                    act.addDownloadItem(sql)
                }
            }
        }

        /**
         *  显示下载列表项菜单
         *  @param isComplete  是否完成
         *  @param item  列表项(未下载完成时只是DownloadSql的部分内容)
         *  @param x  显示菜单的X
         *  @param y  显示菜单的Y
         *  @param deleteItemListener  当删除或者其他改变了的时候回调
         */
        fun showItemMenu(act: DiaDownload,isComplete:Boolean,item: ListItem, x:Float, y:Float,deleteItemListener:()->Unit){
            // The switch below depends on this order: open 0, edit 1, delete 2, and batch delete
            // 3, which exists only for finished items.
            val items = arrayListOf<String>(
                App.getString(R.string.open),
                App.getString(R.string.edit),
                App.getString(R.string.delete)
            )
            if(isComplete){
                items.add(App.getString(R.string.batchDelete))
            }
            DiaUtils.redio_mini(items,x=x,y=y){ position ->
                try{
                    // The record is looked up again by the row's id. If it is gone, the elvis
                    // branch calls deleteItemListener so the lists are rebuilt without it.
                    LitePal.find(DownloadSql::class.java, item.getId().toLong())?.apply {
                        when(position){
                            3->{
                                showBatchDelete(act)
                            }
                            2->{
                                // In the confirmation dialog, button 0 deletes the record and the
                                // local file, button 1 deletes only the record, and any other
                                // button does nothing.
                                DiaUtils.text(
                                    App.getString(R.string.tipsDelete),App.getString(R.string.tips_download_delete),act.getString(R.string.删除本地文件),
                                    App.getString(R.string.仅记录),App.getString(R.string.cancel)
                                ) { pos ->
                                    when(pos){
                                        0->{
                                            DownloadUtils.delete(item.getId().toLong(),true)
                                            deleteItemListener()
                                        }
                                        1->{
                                            DownloadUtils.delete(item.getId().toLong(),false)
                                            deleteItemListener()
                                        }
                                    }
                                }
                            }
                            1->{
                                // Renaming is allowed only for finished rows. The old and new
                                // paths are built as dir plus "/" plus name, and the record is
                                // saved only if the file rename succeeds.
                                if(item.getB()){
                                    DiaUtils.input(
                                        App.getString(R.string.rename), "name",
                                        getName()
                                    ) { td0, td1 ->
                                        if(!UiUtils.isEmpty(td0) && td0 != getName()){
                                            var s=getDir().toString() + "/" + getName()
                                            var s2=getDir().toString() + "/" + td0

                                            var re=File(s).renameTo(File(s2))

                                            if (re) {
                                                setName(td0)
                                                save()
                                                refreshLists(act)
                                                return@input
                                            }
                                        }
                                        // This toast is reached when the new name is empty,
                                        // unchanged, or File.renameTo returns false.
                                        App.toast("error")
                                    }
                                }else{
                                    App.toast("请在下载完成后操作")
                                }
                            }
                            0->{
                                if(item.getB()){
                                    App.withActivity {
                                        // Video files open in a VideoPage titled with the file
                                        // name, and the dialog is dismissed. Any other file is
                                        // handed to AppUtils.openFile.
                                        var name = getDir().toString() + getName()
                                        if(FileTypeUtils.isVideoFile(name)){
                                            it.addPage(
                                                VideoPage.newInstance(
                                                    UText.getFileName(name)?:name,
                                                    "file:///$name",true))
                                            act.dismiss()
                                        }else{
                                            AppUtils.openFile(getDir().toString() + getName())
                                        }
                                    }
                                }else{
                                    App.toast("未下载完成")
                                }
                            }
                        }
                    }?:deleteItemListener()
                }catch (e:Exception){
                    // Any exception thrown by a menu action is only printed, and the menu closes
                    // without a message.
                    e.printStackTrace()
                }

            }
        }

        /**
         *  显示批量删除菜单
         */
        fun showBatchDelete(act: DiaDownload){
            // The completed list's own backing list is offered for selection. An empty selection
            // returns before any confirmation is shown.
            DiaUtils.listBatchSelectEditer(
                R.layout.item_download_check,
                1,
                title = App.getString(R.string.batchDelete),
                list = act.completeList.list,
                btn0Name = App.getString(R.string.delete),
                btn1Name = App.getString(R.string.cancel),
                selectCallback = selectCallback@{ls ->
                    if(ls.isEmpty())return@selectCallback
                    DiaUtils.text(
                        App.getString(R.string.tipsDelete),App.getString(R.string.tips_download_delete),act.getString(R.string.删除本地文件),
                        App.getString(R.string.仅记录),App.getString(R.string.cancel)
                    ) { pos ->
                        for (lin in ls) {
                            // Button 0 deletes local files as well, and button 1 deletes only the
                            // records. Button 2 skips every item, but the lists are still rebuilt
                            // after the loop.
                            when(pos){
                                2->{}
                                else->{
                                    DownloadUtils.delete(lin.getId().toLong(),pos == 0)
                                }
                            }

                        }
                        refreshLists(act)
                    }
                })
        }
    }

    /**
     * Values below 1024 are shown as whole bytes; larger values are divided by 1024 at each step
     * and printed with two decimals. For example, 1023 gives "1023B", 1536 gives "1.50KB", 5242880
     * gives "5.00MB", and anything of 1024 MB or more is shown in GB.
     */
    fun formatSize(l: Long): String {
        val kb = 1024.0
        return if (l < 1024) {
            l.toString() + "B"
        } else {
            var size = l / kb
            if (size < kb) {
                String.format("%.2f", size) + "KB"
            } else {
                size = size / kb
                if (size < kb) {
                    String.format("%.2f", size) + "MB"
                } else {
                    String.format("%.2f", size / kb) + "GB"
                }
            }
        }
    }

}
