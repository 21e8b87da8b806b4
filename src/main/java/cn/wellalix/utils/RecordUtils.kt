/*
 * Stores and opens browsing history and bookmarks as LitePal rows, where type 2 is a link and type
 * 15 is a bookmark folder, and catalog holds the parent folder's id, with 0 for the root. Adding
 * and editing go through DiaUtils.input_catalog, whose folder picker is selectBookmarkSort, and
 * the caller's callback receives the Boolean returned by save(). The folder tree is exported
 * recursively into the nested DL/DT/H3 HTML used by browser bookmark files and imported back from
 * it with Jsoup. Deleting a folder also deletes everything under it.
 */
package cn.wellalix.utils

import android.text.TextUtils
import android.view.View

import cn.wellalix.R
import cn.wellalix.config.App
import cn.wellalix.config.AppInfo
import cn.wellalix.config.sql.Bookmark as BookmarkSql
import cn.wellalix.config.sql.HistorySql
import cn.wellalix.page.web.WebPage
import cn.nr19.u.UText
import cn.nr19.u.UView
import cn.nr19.u.view.list.i.IListItem

import org.jsoup.Jsoup
import org.jsoup.nodes.Element
import org.litepal.LitePal

object RecordUtils {
    /**
     * Upserts one history row per url and title pair, so revisiting a page refreshes its time
     * instead of adding a duplicate row.
     */
    fun addHistory(web: WebPage) {
        // 隐私模式、网站的隐身模式不记录
        if (AppInfo.noRecordMode || web.mWeb?.config?.invisible == true) return
        val name = web.getTitle()
        val url = web.getUrl()
        var sql = LitePal.where("url=? and name=?", url,name)
            .findFirst(HistorySql::class.java)
        if(sql == null){
            sql = HistorySql()
        }
        sql.name = name
        sql.type = 2
        sql.url = url
        sql.time = System.currentTimeMillis()
        sql.save()
    }

    /**
     * Opens the bookmark dialog prefilled with name, url and an icon address built from
     * UText.Left(url, 9, "/"), or the whole url when that is null, plus "/favicon.ico". It starts
     * in the root folder (0), and the dialog's result is passed to saveBookmark with the catalog
     * argument moved to the front.
     */
    fun addBookmark(name:String,url:String,event:(re:Boolean)->Unit){
        DiaUtils.input_catalog(
            App.getString(R.string.addbookmark), App.getString(R.string.title),
            App.getString(R.string.url), App.getString(R.string.icon),name, url,
            (UText.Left(url,9,"/")?:url) + "/favicon.ico", 0,
            App.getString(R.string.name_default), App.getString(R.string.add), App.getString(R.string.cancel),
            { v, id, n, listener -> selectBookmarkSort(v, id, n, listener) },
            { title, link, img, catalog -> saveBookmark(catalog, title, link, img, event) })
    }

    /**
     * Edits an existing bookmark in place. If no row has that id, no dialog opens and event is
     * never called.
     */
    fun editBookmark(bookmarkId:Int,event: (re: Boolean) -> Unit){
        val sql = LitePal.find(BookmarkSql::class.java, bookmarkId.toLong())
        if(sql != null){
            // The folder name shown comes from the row whose id equals the bookmark's catalog. The
            // root (0) has no such row, so it falls back to name_default.
            DiaUtils.input_catalog(
                App.getString(R.string.addbookmark),App.getString(R.string.title),
                App.getString(R.string.url),App.getString(R.string.icon),sql.name,sql.url,
                sql.img, sql.catalog,
                LitePal.where("id=${sql.catalog}").findFirst(BookmarkSql::class.java)?.name?:App.getString(R.string.name_default),
                App.getString(R.string.add), App.getString(R.string.cancel),
                { v, id, n, listener -> selectBookmarkSort(v, id, n, listener) },
                { title, link, img, catalog ->
                    sql.name = title
                    sql.url = link
                    sql.img = img
                    sql.catalog = catalog
                    event(sql.save())
                })
        }
    }

    /**
     * 添加书签
     */
    fun saveBookmark(catalogid:Int,name:String,url:String,img:String,listener:(re:Boolean)->Unit){
        // Always inserts a new link row with no duplicate check, unlike addHistory, and reports
        // the save result to listener.
        val sql = BookmarkSql()
        sql.name = name
        sql.type = 2
        sql.url = url
        sql.catalog = catalogid
        sql.img = img
        sql.time = System.currentTimeMillis()
        listener.invoke(sql.save())
    }

    /**
     * 栏目 id = 0 代表主目录
     */
    fun selectBookmarkSort(buttonView: View, catalogID: Int, name: String,modifyListenrer:(id:Int,name:String)->Unit) {
        // The first entry stands for the current folder: at the root it is the bookmark label with
        // id 0, otherwise the given id and name. The entries after it are only the direct
        // subfolders of that folder, one level deep.
        val list = mutableListOf<IListItem>()
        if(catalogID == 0){
            list.add(IListItem(0, App.getString(R.string.bookmark)))
        }else{
            list.add(IListItem(catalogID,name))
        }
        for (sql in LitePal.where("catalog=? and type=?",catalogID.toString(),15.toString())
            .find(BookmarkSql::class.java)) {
            if(catalogID == 0){
                list.add(IListItem(sql.id.toInt(), sql.name))
            }else{
                list.add(IListItem(sql.id.toInt(), sql.name))
            }
        }
        // -1 is a marker entry meaning "create a new folder here", and no stored row can have that
        // id.
        list.add(IListItem(-1, App.getString(R.string.addsort)))
        // Shows the choices as a small popup at the button's screen position.
        DiaUtils.redio_mini(UView.getX(buttonView), UView.getY(buttonView), list) { position: Int ->
            val item = list[position]
            if (item.id == -1) {
                // 在当前栏目下新建子栏目
                val sort = BookmarkSql()
                sort.catalog = catalogID
                sort.name = App.getString(R.string.addsort)
                sort.type = 15
                sort.save()
                selectBookmarkSort(buttonView, catalogID, list[0].name, modifyListenrer)
            } else {
                // Choosing the current folder or a subfolder hands its id and name back to the
                // dialog.
                modifyListenrer(item.id, item.name)
            }
        }
    }

    /**
     * 打开历史记录
     */
    fun openHistory(qlId:Int){
        // A missing row shows the data-not-found tip. Only link rows (type 2) are opened, and a
        // null url is passed as an empty string.
        val sql = LitePal.find(HistorySql::class.java, qlId.toLong())
        if(sql == null){
            DiaUtils.text(App.getString(R.string.tips_data2null))
            return
        }
        if(sql.type == 2){
            Manager.open(sql.url?:"")
        }
    }

    /**
     * 打开书签
     */
    fun openBookmark(qlId: Int){
        // Same flow as openHistory. Folder rows (type 15) are found but nothing is opened.
        val sql = LitePal.find(BookmarkSql::class.java, qlId.toLong())
        if(sql == null){
            DiaUtils.text(App.getString(R.string.tips_data2null))
            return
        }
        if(sql.type == 2){
            Manager.open(sql.url)
        }
    }

    fun bookmarksToHtml():String{
        // Wraps the root level (catalog 0) in the heading and outer dl of a bookmark HTML file.
        val builder = "<META HTTP-EQUIV=\"Content-Type\" CONTENT=\"text/html; charset=UTF-8\">\n" +
                "<TITLE>Bookmarks</TITLE>\n" +
                "<H1>Bookmarks</H1>" +
                "\n" +
                "<dl>\n" +
                bookmarksToHtml(0) +
                "\n" +
                "</dl>\n" +
                ""
        return builder
    }

    fun bookmarksToHtml(catalog: Int): String {
        val sb = StringBuilder()
        // Emits one dt per row in this folder, ordered by position ascending. A folder becomes an
        // h3 followed by a nested dl built recursively from its id, and any other type is written
        // as a link. For example, folder "News" (id 5) holding one link gives <dt><h3>News</h3>,
        // then <dl><dt><a href=...></dt></dl>, then </dt>.
        for (i in LitePal.order("position asc").where("catalog=${catalog}").find(BookmarkSql::class.java)){
            if(i.type == 15){
                sb.append("<dt>")
                sb.append("<h3>")
                sb.append(TextUtils.htmlEncode(i.name))
                sb.append("</h3>")
                sb.append("\n")
                sb.append("<dl>")
                sb.append(bookmarksToHtml(i.id.toInt()))
                sb.append("</dl>")
                sb.append("\n")
                sb.append("</dt>")
            }else{
                sb.append("<dt>")
                sb.append("<a")
                sb.append(" href=\"")
                sb.append(TextUtils.htmlEncode(i.url))
                sb.append("\" ")
                // The icon attribute is written only for a non-empty img. Names, urls and icons
                // are all HTML-encoded first.
                if(i.img != ""){
                    sb.append(" icon=\"")
                    sb.append(TextUtils.htmlEncode(i.img))
                    sb.append("\" ")
                }
                sb.append(" >")
                sb.append(TextUtils.htmlEncode(i.name))
                sb.append("</a>")
                sb.append("</dt>")
            }
        }
        return sb.toString()
    }

    /**
     * 扫描html，添加书签
     */
    fun importBookmarks(code: String, catalogId: Int){
        // Jsoup parses the text into a full document, and the walk starts from its body.
        val dom = Jsoup.parse(code)
        val body = dom.body()
        importBookmarks(body,catalogId)
    }

    /**
     * Walks the direct children of element. lastCatalog remembers the folder found or created by
     * the latest h3, so a following dl sibling is imported into that folder; for example, h3
     * "Work" followed by dl puts the dl's links under Work's id.
     */
    fun importBookmarks(element: Element, catalogId: Int) {
        var lastCatalog = catalogId
        for (i in element.children()){
            val tag = i.tagName()
            when(tag){
                "dl" -> {
                    importBookmarks(i,lastCatalog)
                }
                "dt" -> {
                    // An empty dt is skipped. A dt that starts with h3 is walked itself, so its h3
                    // sets the folder for the dl beside it.
                    if(i.children().size > 0)
                        when(i.children().first()!!.tagName()){
                            "h3" -> {
                                importBookmarks(i, catalogId)
                            }
                            "a" -> {
                                val h = i.children().first()!!
                                val name = h.text()
                                val url = h.attr("href")
                                val icon = h.attr("icon")
                                // A link is inserted only if no row in the same folder has the
                                // same url and name, so importing the same file twice adds nothing
                                // new.
                                val sql = LitePal.where("catalog=? and url=? and name=?",catalogId.toString(),url,name)
                                    .findFirst(BookmarkSql::class.java)
                                if(sql == null){
                                    val sql = BookmarkSql()
                                    sql.type = 2
                                    sql.name = name
                                    sql.url = url
                                    sql.img = icon
                                    sql.catalog = catalogId
                                    sql.save()
                                }
                            }
                        }
                }
                "h3" -> {
                    // A folder marked PERSONAL_TOOLBAR_FOLDER creates no folder, and lastCatalog
                    // keeps its current value, normally the enclosing folder. The dl after it is
                    // then imported there.
                    if(i.attr("PERSONAL_TOOLBAR_FOLDER") == "true"){
                        continue
                    }
                    // An existing folder with the same name at this level is reused, so repeated
                    // imports merge into it.
                    var sql = LitePal
                        .where("catalog=? and type=? and name=?", catalogId.toString(), 15.toString(),i.text())
                        .findFirst(BookmarkSql::class.java)
                    if(sql == null){
                        //创建栏目
                        sql = BookmarkSql()
                        sql.catalog = catalogId
                        sql.name = i.text()
                        sql.type = 15
                        sql.save()
                    }
                    lastCatalog = sql.id.toInt()
                }
            }
        }
    }

    /**
     * 删除书签；栏目连同其中的内容一起删除
     */
    fun deleteBookmark(sql: BookmarkSql?) {
        // A null argument does nothing. For a folder, its contents are removed before the folder
        // row itself.
        if (sql == null) return
        if (sql.type == 15) deleteBookamrCatalogChildData(sql.id.toInt())
        sql.delete()
    }

    /**
     * 删除 该栏目下的 子栏目内容
     */
    fun deleteBookamrCatalogChildData(catalogId:Int){
        // Depth first: every subfolder's contents are cleared recursively, then every row whose
        // catalog is this id is deleted, which covers both links and subfolder rows. Only id is
        // selected because nothing else is read.
        for (i in LitePal.select("id")
            .where("type=? and catalog=?",15.toString(),catalogId.toString())
            .find(BookmarkSql::class.java)){
            deleteBookamrCatalogChildData(i.id.toInt())
        }
        LitePal.deleteAll(BookmarkSql::class.java,"catalog=?",catalogId.toString())
    }
}
