/*
 * Shows one video's play sources and episode grid, turns the chosen episode into playable links,
 * and sends a link to an in-page player or an outside target picked by AppInfo.playMode.
 * onCreateView binds the views, wires the lists and applies the play mode, then its finally block
 * reads the arguments and calls initVideo. initVideo loads or creates a VideoSql record, writes
 * history and builds a one-item catalog; loadPlaySource then drives showPlayCatalog, playAt and
 * playCode in that order. A sign of the form "catalog-item" keys parsedUrls, parsingSigns and each
 * code item's t field. Results that arrive for any sign other than curSign are only cached.
 */
package cn.wellalix.page.videoplayer

import android.annotation.SuppressLint
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Paint
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.children
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator

import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick

import cn.wellalix.R
import cn.wellalix.config.App
import cn.wellalix.config.AppInfo
import cn.wellalix.config.item.OItem
import cn.wellalix.config.item.OItems
import cn.wellalix.config.sql.Bookmark
import cn.wellalix.config.sql.HistorySql
import cn.wellalix.config.sql.VideoSql
import cn.wellalix.config.type.State
import cn.wellalix.frame.vue.videoplayer.OnVideoUrlAction
import cn.wellalix.frame.vue.videoplayer.ParseContext
import cn.wellalix.frame.vue.videoplayer.VideoPlayerViewOnErrorListener
import cn.wellalix.page.Page
import cn.wellalix.page.videoplayer.list.PlayListView
import cn.wellalix.page.videoplayer.list.VideoPlayListItem
import cn.wellalix.utils.DiaUtils
import cn.wellalix.utils.FloatPlayerUtils
import cn.wellalix.utils.Manager
import cn.wellalix.utils.WidgetUtils
import cn.wellalix.widget.VideoParserVue
import cn.wellalix.widget.X5PlayView
import cn.wellalix.widget.listview.ListItem
import cn.wellalix.widget.listview.ListView
import cn.nr19.mbrowser.view.main.pageview.web.WebUtils
import cn.nr19.u.Fun
import cn.nr19.u.view.list.i.IListItem
import cn.nr19.u.view.list.i.YListView

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import common.app.parser.video.code.VideoCode
import common.base.player.DfPlayer
import lib.browser.util.StrUtils
import lib.browser.util.UrlUtils
import lib.common.util.ui.UiUtils

import kotlin.jvm.internal.Ref

import org.litepal.LitePal

/**
 * A Page whose positions and progress live in videoSql, so playback resumes where it stopped
 * across openings; the views bound with ButterKnife exist only after onCreateView.
 */
class VideoPage : Page() {

    companion object {

        /**
         * @param name 视频名称，将显示为标题
         * @param url 播放地址
         */
        fun newInstance(name: String, url: String, isWebParser: Boolean): VideoPage {
            // onCreateView's finally block reads these keys: a non-empty playUrl starts initVideo,
            // and isWebParser makes episode URLs that are not media files go through the hidden
            // web parser.
            val v = VideoPage()
            v.arguments = Bundle()
            v.arguments!!.putString("playName", name)
            v.arguments!!.putString("playUrl", url)
            v.arguments!!.putBoolean("isWebParser", isWebParser)
            return v
        }
    }

    private lateinit var rootView: ViewGroup

    /**
     * Used when playMode is 2; playCode calls releasePlayer before creating it if player exists,
     * so at most one of the two in-page players is kept.
     */
    private var x5PlayView: X5PlayView? = null // 内置播放器

    /**
     * One row per OItems in playList; a click calls showPlayCatalog with that row's index.
     */
    @BindView(R.id.listPlaySource)
    lateinit var listPlaySource: ListView

    /**
     * Holds the resolved links of the current sign; each item's t is its sign and a click calls
     * playCode with its position.
     */
    @BindView(R.id.listItemCode)
    lateinit var listItemCode: YListView;

    /**
     * Episode grid of the catalog last shown; showPlayCatalog rebuilds its layout manager, adapter
     * and items each time.
     */
    @BindView(R.id.listPlayList)
    lateinit var listPlayList: PlayListView

    /**
     * Hosts whichever in-page player is active; it is shown while frameInfo is hidden, and
     * releasePlayer reverses both.
     */
    @BindView(R.id.frameDf)
    lateinit var frameDf: FrameLayout

    @BindView(R.id.ttItemCode)
    lateinit var ttItemCode: TextView

    @BindView(R.id.ttName)
    lateinit var ttName: TextView

    @BindView(R.id.frameInfo)
    lateinit var frameInfo: ViewGroup

    /**
     * [播放]源
     */
    lateinit var playList: List<OItems>

    /**
     * Last parser created; onDestroyView kills it and every VideoParserVue still inside
     * frameWebParser.
     */
    private var webParser: VideoParserVue? = null

    /**
     * Persisted record of positions, progress, bookmark and history ids; onPause checks
     * isInitialized, other methods expect initVideo or the sqlId branch to have set it.
     */
    lateinit var videoSql: VideoSql

    /**
     * 播放标识由（视频目录-视频Item）组成
     */
    var curSign = ""

    /**
     * 当前播放项的名称
     */
    private var curName = ""

    /**
     * 正在播放的index
     */
    private var playingIndex = -1


    /** [播放标识 - 解析出的播放链接] */
    var parsedUrls: MutableMap<String, MutableList<VideoCode>> = HashMap()

    /** 正在解析的播放标识 */
    val parsingSigns = HashSet<String>()

    /** 分集地址为网页时交给网页解析 */
    private var isWebParser = false

    /**
     * Used when playMode is 1; created once in playCode and reused until releasePlayer.
     */
    private var player: DfPlayer? = null

    var tempUrl: String? = null
    /**
     * When true, onPause and onResume leave both players running.
     */
    private var useBackgroundPlay: Boolean = false

    /**
     * Read at construction, before views exist; initVideo later copies it onto btn后台.
     */
    init {
        useBackgroundPlay = UiUtils.getBoolean("BOFANGQI_HOUTAI_BOFANG", false)
    }

    /**
     * 加载播放源
     */
    fun loadPlaySource(list: List<OItems>, actionPlay: Boolean){
        // Replaces the sources and rebuilds the source list, then shows the saved catalog, which
        // showPlayCatalog falls back to 0 if out of range.
        playList = list
        listPlaySource.clear()
        playList.forEach {
            listPlaySource.addItem(ListItem(it.name))
        }
        showPlayCatalog(videoSql.curCatalogPosition)
        // Autoplay happens only for modes 1, 2 and 3; the other modes wait for a tap. Example:
        // catalog 0 holding one item with curPlayPosition 0 plays item 0, while curPlayPosition 2
        // plays nothing.
        if(actionPlay && (AppInfo.playMode == 2 || AppInfo.playMode == 3 || AppInfo.playMode == 1)) {
            if (list.size > videoSql.curCatalogPosition)
                if (list[videoSql.curCatalogPosition].list.size > videoSql.curPlayPosition)
                    playAt(videoSql.curPlayPosition)
        }
    }

    /**
     * 初始视频，并进入播放流程
     */
    @SuppressLint("SetTextI18n")
    fun initVideo(name: String, url: String) {
        // Reuses the record already set by the sqlId branch, otherwise looks it up by name and
        // url.
        var tempSql: VideoSql? = if (::videoSql.isInitialized) videoSql
            else LitePal.where("name=? and url=?", name, url).findFirst(VideoSql::class.java)
        // 初始化播放条件
        run {
            // New record; its sign is the MD5 of "video" plus name plus url, and history and
            // bookmark rows store it as their value.
            if (tempSql == null) {
                tempSql = VideoSql().apply {
                    this.name = name
                    this.url = url
                    this.info = ttInfo.text.toString()
                    this.sign = Fun.getMD5("video" + name + url)
                }
                // Saved before use so it has an id, and the record is found by name and url next
                // time.
                tempSql!!.save()
                videoSql = tempSql!!
            } else {
                videoSql = tempSql!!
                // A non-zero bookmarkRecord means a Bookmark row exists; onClick sets and clears
                // it.
                if (videoSql.bookmarkRecord != 0L) {
                    ttBookmark.isSelected = true
                    ttBookmark.text = "已收藏"
                }
                // Restores the saved catalogs without autoplay; bad JSON is logged and skipped.
                // The list built at the end of this method replaces them in any case.
                if (!UiUtils.isEmpty(videoSql.playListJson))try {
                    loadPlaySource(
                            Gson().fromJson<List<OItems>>(videoSql.playListJson, object : TypeToken<List<OItems>>() {}.type)
                    ,false)
                } catch (e: Exception) {
                    // 数据错误
                    e.printStackTrace()
                }
                // Fills the info text only when it is empty.
                if(ttInfo.length() == 0){
                    ttInfo.text = Html.fromHtml(videoSql.info?:"")
                }
            }
        }
        // No history in noRecordMode; otherwise the HistorySql row named by historyRecord is
        // reused, so reopening updates its time instead of adding a row.
        if(!AppInfo.noRecordMode) {
            // 添加历史记录
            var h = LitePal.find(HistorySql::class.java, videoSql.historyRecord)
            // A null result, for example an id of 0 or a deleted row, creates a new history row.
            if (null == h) h = HistorySql()
            h.apply {
                this.time = System.currentTimeMillis()
                // Type 8 is also the type onClick writes on Bookmark rows for videos.
                this.type = 8
                this.name = name
                this.imgUrl = ""
                this.value = videoSql.sign
                this.url = videoSql.url
            }.save()
            videoSql.historyRecord = h.id.toLong()
            videoSql.save()
        }
        // Reflects the stored background-play preference on its button.
        btn后台.isSelected = useBackgroundPlay
        UiUtils.setTextColor(btn后台,
                if(useBackgroundPlay) App.getColor(2131034355)
                else App.getColor(2131034327)
        )
        ttName.text = name
        ttTitle.text = name
        // Shows the url as info; if the HTML conversion yields empty text, the raw url is shown.
        ttInfo.text = Html.fromHtml(url)
        if (ttInfo.text.toString() == "") ttInfo.text = url
        ttLink.text = url
        // 播放链接
        val group = OItems(
                "CODE",
                arrayListOf(
                        OItem("P01", url)
                )
        )
        // One catalog "CODE" with one episode "P01" pointing at url. It is stored as JSON on the
        // record, then loaded with autoplay.
        val list = arrayListOf(group)
        videoSql.playListJson = Gson().toJson(list)
        loadPlaySource(list,true)
    }

    /**
     * 播放[listPlayList]里第（pos）item
     */
    fun playAt(pos: Int) {
        // Stops the float player, both in-page players and the old link list before switching.
        // Clearing curSign makes late results from the previous sign fail the sign != curSign
        // checks.
        FloatPlayerUtils.close()
        player?.release()
        x5PlayView?.onPause()
        listItemCode.clear()
        curSign = ""
        playingIndex = -1
        curName = ""
        // Progress resets only when moving to another item, so replaying the same item resumes.
        if(videoSql.curPlayPosition != pos)
            videoSql.curPlayProgress = 0
        videoSql.curPlayPosition = pos
        // An index beyond the grid resets the saved position to 0 and stops; the state above has
        // already been cleared.
        if (pos >= listPlayList.list.size) {
            videoSql.curPlayPosition = 0
            App.toast("播放项目不存在")
            return
        }
        // Exactly one grid item is highlighted.
        listPlayList.list.forEach { it.isSelect = false }
        listPlayList.list[pos].isSelect = true
        listPlayList.refreshList()
        val myName: String = listPlayList.list[pos].name
        // Example: catalog 0, item 3 gives sign "0-3", which is the key for parsedUrls,
        // parsingSigns and the code items' t.
        val sign = "" + videoSql.curCatalogPosition + "-" + videoSql.curPlayPosition
        curName = myName
        player?.setNTitle(curName)
        curSign = sign
        // Nothing cached for this sign yet: a local file or media URL plays directly, and any
        // other URL goes to startParserVideo when isWebParser is set.
        if(parsedUrls[sign]==null){
            // 开始解析
            val url = UrlUtils.getAbsoluteUrl(listPlayList.list[pos].url,videoSql.url)
            // 本地文件（下载的视频）与 ts 地址直接播放
            if (isWebParser && !url.startsWith("file:", true) && UrlUtils.getType(url) !in UrlUtils.MEDIA + "ts") startParserVideo(sign, url)
            else runIfAdded {
                val codes = mutableListOf(VideoCode(url, myName, HashMap()))
                parsedUrls[sign] = codes
                // The callback runs later through the activity, so it stops if another item became
                // current meanwhile; the result stays cached.
                if (sign != curSign) return@runIfAdded
                codes.forEach {
                    val p2Template = IListItem(it.name)
                    p2Template.url = it.url
                    p2Template.t = sign
                    listItemCode.addItem(p2Template)
                    listItemCode.visibility = View.VISIBLE
                }
                // The first link of the list is played.
                playCode(0)
            }
        } else {
            // 立即展示解析结果并播放
            runIfAdded {
                // Cached links are shown again and the first one played, with no new parsing.
                parsedUrls[curSign]!!.forEach {
                    val p2Template = IListItem(it.name)
                    p2Template.url = it.url
                    p2Template.t = curSign
                    listItemCode.addItem(p2Template)
                    listItemCode.visibility = View.VISIBLE
                }
                playCode(0)
            }
        }
        // Persists the new positions unless noRecordMode is on.
        if(!AppInfo.noRecordMode) videoSql.save()
    }

    /**
     * 0 becomes 1, and the mode is stored under "VideoPlayMode".
     */
    fun setPlayMode(m: Int){
        val mode = if (m == 0) 1 else m
        AppInfo.playMode = mode
        UiUtils.putInt("VideoPlayMode", mode)
        // 不为-1说明正在播放的，需要重新播放
        if (playingIndex != -1) {
            FloatPlayerUtils.close()
            val lastPlayingIndex = playingIndex
            // 强制重新播放
            playingIndex = -1
            playCode(lastPlayingIndex)
        }
    }

    @SuppressLint("SetTextI18n", "NonConstantResourceId")
    @BindView(R.id.btnSpeed) lateinit var btnSpeed: TextView
    @BindView(R.id.framePlayMode) lateinit var framePlayMode: RadioGroup
    @BindView(R.id.frameWebParser) lateinit var frameWebParser: FrameLayout
    @BindView(R.id.btn后台) lateinit var btn后台: TextView
    @BindView(R.id.ttLink) lateinit var ttLink: TextView
    @BindView(R.id.ttInfo) lateinit var ttInfo: TextView
    @BindView(R.id.ttTitle) lateinit var ttTitle: TextView
    @BindView(R.id.ttBookmark) lateinit var ttBookmark: TextView


    /**
     * Reused only to measure episode names when choosing the grid column count.
     */
    private var paint = Paint()

    fun showPlayCatalog(position: Int) {
        // With no sources nothing is shown; a position past the end shows catalog 0 instead.
        if (listPlaySource.list.size == 0) return
        // 目录位置超出时显示第一个目录
        if (position >= listPlaySource.list.size) {
            showPlayCatalog(0)
            return
        }
        listPlaySource.setSelected(position)
        // The shown catalog is stored so it is restored on the next open.
        videoSql.curCatalogPosition = position
        val p = playList[position]
        // 布局及适配器修改
        var rowSize = 1
        // 根据最长分集名称设置列数
        if (p.list.size > 1) {
            // Names are measured at 14dp text size to find the widest one.
            paint.textSize = Fun.dp2px(ctx, 14).toFloat()
            var maxLength = 1f
            for (item in p.list) {
                val len = paint.measureText(item.name)
                if (len > maxLength) maxLength = len
            }
            // 通过对-字段 最大长度的计算，计算出列数
            rowSize = (AppInfo.screenWidth - Fun.dp2px(ctx, 20)) / (Fun.dp2px(ctx, 30) + maxLength.toInt())
            if (rowSize > p.list.size) rowSize = p.list.size
        }
        // 容错
        if (rowSize < 1) rowSize = 1
        listPlayList.blackMode = false
        listPlayList.rowSize = rowSize
        if (listPlayList.list.size > 0) listPlayList.list.clear()
        listPlayList.layoutManager = GridLayoutManager(listPlayList.context, rowSize) //列数，设置GridView布局
        listPlayList.setPadding(0, 0, 0, 0)
        val ac = listPlayList.itemAnimator
        // Turning off change animations makes selection updates from refreshList redraw in place.
        if (ac is SimpleItemAnimator) ac.supportsChangeAnimations = false
        listPlayList.nAdapter = listPlayList.PlayListAdapter(2131427559, listPlayList.list)
        listPlayList.adapter = listPlayList.nAdapter
        listPlayList.nAdapter.bindToRecyclerView(listPlayList)
        // Records this catalog before playAt so the sign uses it rather than the previously stored
        // catalog.
        listPlayList.nAdapter.setOnItemClickListener { _, _, index ->
            videoSql.curCatalogPosition = position
            playAt(index)
        }
        listPlayList.nAdapter.setOnItemLongClickListener(PlayCatalogLongClickListener(this))
        listPlayList.refreshList()

        // 为列表添加项目
        playList[position].list.forEach { Item ->
            Item.name.apply {
                // Names longer than 30 characters are cut to 30 in the source OItem itself, so the
                // playList data holds the shortened name.
                if (this.length > 30)
                    Item.name = this.substring(0, 30)
            }
            listPlayList.list.add(VideoPlayListItem(Item.name,Item.url))
        }
        // Restores the highlight only if curSign's catalog part matches this catalog; for example
        // curSign "1-4" and position 1 selects item 4.
        if (curSign != "") {
            val sign = StrUtils.before(curSign, "-") ?: ""
            if (sign == position.toString())
                for (i in 0 until listPlayList.list.size) if (i == videoSql.curPlayPosition)
                    listPlayList.list[videoSql.curPlayPosition].isSelect = true
        }
    }

    /**
     * Back is consumed only when the DfPlayer handles it; with no player the page gets false.
     */
    override fun onBack(): Boolean {
        //关闭播放器
        return player?.onBack() == true
    }

    /**
     * Destroys both in-page players and shows the info panel again; playCode calls it when
     * changing player kind, and onDestroyView calls it on teardown.
     */
    fun releasePlayer() {
        frameDf.removeAllViews()
        x5PlayView?.onKill()
        player?.release()
        x5PlayView = null
        player = null
        frameDf.visibility = View.GONE
        frameInfo.visibility = View.VISIBLE
    }

    /**
     * 播放第几个源
     */
    fun playCode(position: Int) {
        // With State.complete, showParserTips shows no toast.
        showParserTips(State.complete, curSign)
        // Repeating the index already playing does nothing; setPlayMode and startParserVideo set
        // playingIndex to -1 to force a replay.
        if (playingIndex == position) return
        playingIndex = position
        runIfAdded {
                // The index is checked both against the visible list and against the parsedUrls
                // list named by the item's sign, since both are indexed by the same position.
                if (position >= listItemCode.list.size || position <= -1) return@runIfAdded
                //设置默认选择
                this.listItemCode.setSelected(position)
                val item = this.listItemCode.getItem(position)
                        ?: return@runIfAdded
                if(item.t == null) return@runIfAdded
                val list = parsedUrls[item.t!!]
                        ?: return@runIfAdded
                if(list.size<=position||position<0) return@runIfAdded
                val item2 = list[position]
                // 解析完成，再次生成可播放选择链接
                val url = item2.url
                // Shows the chosen link so that tapping ttPlayCodeUrl can copy it.
                ttItemCode.text = url
                ttItemCode.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                when (AppInfo.playMode) {
                    // DfPlayer starts at the saved progress with the link's headers. Its progress
                    // callback keeps curPlayProgress current for resuming, and speed changes
                    // update AppInfo.videoSpeed and the button text.
                    1 -> {
                        if (x5PlayView != null)
                            releasePlayer()
                        val p = videoSql.curPlayProgress
                        val header = item2.headers
                        if (player == null) {
                            frameDf.removeAllViews()
                            player = DfPlayer(ctx)
                            player!!.controller?.setFloatMode(false)
                            player?.controller?.setOnSpeedChangeListener { speed ->
                                AppInfo.videoSpeed = speed.toString()
                                btnSpeed.text = "倍速：$speed"
                            }
                            player?.controller?.setProgressCallbackListener { progress ->
                                videoSql.curPlayProgress = progress.toLong()
                            }
                            frameDf.addView(player)
                        }
                        player!!.play(url, p, header)
                        frameDf.visibility = View.VISIBLE
                        frameInfo.visibility = View.GONE
                    }
                    // X5PlayView starts at the saved progress; no headers are passed to it.
                    2 -> {
                        if (player != null)
                            releasePlayer()
                        val current = videoSql.curPlayProgress
                        runIfAdded {
                            if (x5PlayView == null) {
                                frameDf.removeAllViews()
                                x5PlayView = X5PlayView(ctx)
                                frameDf.addView(x5PlayView)
                            }
                            x5PlayView!!.play(url, current)
                            frameDf.visibility = View.VISIBLE
                            frameInfo.visibility = View.GONE
                        }
                    }
                    else -> {
                        // All other modes release the in-page players and pass the link on: 3 to
                        // the float player with progress, 4 to DLNA, 5 to download as
                        // "title-episode", 7 and 8 to the external senders, and anything else to
                        // openByApp.
                        releasePlayer()
                        when (AppInfo.playMode) {
                            3 -> FloatPlayerUtils.play(
                                    item2.name,
                                    url,
                                    null,
                                    videoSql.curPlayProgress
                            )
                            4 -> {
                                WidgetUtils.dlna(curName, url)
                            }
                            5 -> {
                                WebUtils.download(
                                    "" + ttName.text.toString() + '-' + curName,
                                    url
                                )
                            }
                            7 -> WebUtils.playByMx(ctx, url)
                            8 -> WebUtils.sendToIdm(url)
                            else -> WebUtils.openByApp(ctx, null, url, "没有可调用的App")
                        }
                    }
                }
        }
    }

    @OnClick(
        2131230858,
        R.id.ttBookmark,
        R.id.ttInfo,
        R.id.ttPlayCodeUrl,
        R.id.btnSpeed,
        R.id.btn后台
    )
    @SuppressLint("NewApi")
    fun onClick(v: View) {
        when (v.id) {
            // The first id in the @OnClick list leaves the page through Manager.goBack.
            2131230858 -> Manager.goBack()
            // Toggles the bookmark. Removal deletes every type-8 Bookmark with this sign and
            // zeroes bookmarkRecord; adding saves a row and stores its id.
            R.id.ttBookmark -> {
                if(videoSql.bookmarkRecord != 0L){
                    LitePal.deleteAll(Bookmark::class.java,
                            "type=? and value=?",
                            8.toString(),
                            videoSql.sign
                    )
                    videoSql.bookmarkRecord = 0
                    videoSql.save()
                    ttBookmark.isSelected = false
                    ttBookmark.text = "收藏"
                    UiUtils.setTextColor(ttBookmark,App.getColor(android.R.color.white))
                }else{
                    val book = Bookmark()
                    book.name = videoSql.name
                    book.type = 8
                    book.url = videoSql.url
                    book.time = System.currentTimeMillis()
                    book.value = videoSql.sign
                    book.save()
                    videoSql.bookmarkRecord = book.id
                    videoSql.save()
                    ttBookmark.isSelected = true
                    ttBookmark.text = "已收藏"
                    UiUtils.setTextColor(ttBookmark,App.getColor(2131034366))
                }
            }
            // Flips background play and saves it under the same key the init block reads.
            R.id.btn后台 -> {
                useBackgroundPlay = !useBackgroundPlay
                UiUtils.putBoolean("BOFANGQI_HOUTAI_BOFANG", useBackgroundPlay)
                btn后台.isSelected = useBackgroundPlay
                UiUtils.setTextColor(btn后台,
                        if(useBackgroundPlay) App.getColor(2131034355)
                        else App.getColor(2131034327)
                )
            }
            R.id.ttInfo -> DiaUtils.alert(ttInfo.text.toString())
            // Option 0 copies the shown link; a clipboard failure is only logged and the toast
            // still appears.
            R.id.ttPlayCodeUrl -> {
                DiaUtils.text(
                        ttItemCode.text.toString(),
                        App.getString(R.string.复制),
                        App.getString(R.string.取消)
                ) { which ->
                    if (which == 0) {
                        val context = App.getContext()
                        try {
                            (context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).text = ttItemCode.text.toString()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        App.toast(App.getString(R.string.已复制))
                    }
                }
            }
            R.id.btnSpeed -> {
                // Speeds stay strings and are stored as such; the DfPlayer gets the float value
                // and X5PlayView the string.
                val selectSpeeds = listOf("0.5","1.0","1.25","1.5","2","2.5","3.0","4.0")
                val initX: Float = UiUtils.getX(v)
                val initY: Float = UiUtils.getY(v)
                val listener: (Int) -> Unit = { i: Int ->
                    val p = selectSpeeds[i]
                    AppInfo.videoSpeed = p
                    UiUtils.putString("videoSpeed",p)
                    btnSpeed.text = "倍速："+p
                    x5PlayView?.setSpeed(p)
                    player?.controller?.setSpeed(p.toFloat())
                }
                // A stored speed not in the list, for example "1.75", gives -1, so no option
                // starts selected.
                val initLocation = selectSpeeds.indexOf(AppInfo.videoSpeed)
                DiaUtils.redio_mini(
                        selectSpeeds.map { IListItem(it)},
                        initLocation,listener,null,120,initX,initY)
            }
            else -> App.toast("无操作")
        }
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        try {
            // Any failure while building the view is caught below and shown as a text view holding
            // the exception.
            rootView = inflater.inflate(2131427613, null) as ViewGroup
            ButterKnife.bind(this, rootView)
            // 初始code列表
            listItemCode.setup(2131427498)
            listItemCode.nAdapter?.name_selected_color = App.getColor(2131034366)
            listItemCode.nAdapter?.name_notselect_color = App.getColor(2131034355)
            listItemCode.nAdapter?.bk_dw_selected_resId = R.drawable.shape_list_item_code_canplay
            listItemCode.nAdapter?.bk_dw_notselected_resId = R.drawable.shape_list_item_code_cantplay
            // Tapping a link plays it, subject to playCode's same-index check.
            listItemCode.nAdapter?.setOnItemClickListener { _, _, position -> playCode(position) }
            listItemCode.nAdapter?.setOnItemLongClickListener(CopyUrlLongClickListener(this))
            listItemCode.visibility = View.GONE
            ttItemCode.text = ""
            // 初始播放源列表
            listPlaySource.setup(2131427489,1,true)
            listPlaySource.nAdapter?.name_notselect_color = App.getColor(2131034239)
            listPlaySource.nAdapter?.name_selected_color = App.getColor(2131034366)
            listPlaySource.nAdapter?.setOnItemClickListener { _, _, position -> showPlayCatalog(position) }
            btnSpeed.text = String.format("倍速：%s", AppInfo.videoSpeed)
            // Every child RadioGroup gets a listener carrying its child index.
            for(i in 0 until framePlayMode.childCount){
                val child = framePlayMode.getChildAt(i)
                if(child is RadioGroup)
                    child.setOnCheckedChangeListener(ModeCheckedChangeListener(this, i))
            }
            // Mode 2 is kept only when X5 is available, otherwise 1. No link plays yet, so
            // setPlayMode only saves the mode here.
            if(AppInfo.playMode == 2) if(AppInfo.x5Available) setPlayMode(2) else setPlayMode(1)
            else setPlayMode(AppInfo.playMode)
            // Checks the radio button matching the mode; a value outside 1–8 leaves none checked.
            var recodeButton: RadioButton? = null
            when (AppInfo.playMode) {
                1 -> recodeButton = rootView.findViewById(R.id.modeDefault)
                2 -> recodeButton = rootView.findViewById(R.id.modeX5)
                3 -> recodeButton = rootView.findViewById(R.id.modeFloat)
                4 -> recodeButton = rootView.findViewById(R.id.modeDlna)
                5 -> recodeButton = rootView.findViewById(R.id.modeDownload)
                6 -> recodeButton = rootView.findViewById(R.id.modeApp)
                7 -> recodeButton = rootView.findViewById(R.id.modeMx)
                8 -> recodeButton = rootView.findViewById(R.id.modeIdm)
            }
            recodeButton?.isChecked = true
            return rootView
        } catch (e: Exception) {
            e.printStackTrace()
            // 显示错误信息
            val view = View.inflate(inflater.context, 2131427610, null) as TextView
            view.text = e.toString()
            return view
        } finally {
            // Runs after both the normal and the error return. A non-empty playUrl starts a new
            // video; otherwise a non-zero sqlId loads a stored record, and initVideo runs only
            // when its p2Json is empty.
            if (!arguments!!.getString("playUrl", "").isNullOrEmpty()) {
                val name = arguments!!.getString("playName")!!
                val url = arguments!!.getString("playUrl")!!
                isWebParser = arguments!!.getBoolean("isWebParser")
                initVideo(name, url)
                PAGE_NAME = name
                PAGE_URL = "video"
            } else if (arguments!!.getLong("sqlId", 0) != 0L) {
                val id = arguments?.getLong("sqlId") ?: 0L
                videoSql = LitePal.find(VideoSql::class.java, id)
                if (videoSql.p2Json == ""){
                    initVideo(videoSql.name,videoSql.url)
                }
            }
        }
    }

    override fun onDestroyView() {
        // Parsers are killed before the players are released, so no parser callback starts
        // playback during teardown.
        frameWebParser.children.forEach {
            if (it is VideoParserVue)
                it.kill()
        }
        webParser?.kill()
        releasePlayer()
        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()
        // The page may pause before any record was set.
        if (!::videoSql.isInitialized) return
        // Saves unless noRecordMode is on and the video is not bookmarked, so bookmarked videos
        // keep their progress even in no-record mode.
        if(!(AppInfo.noRecordMode && videoSql.bookmarkRecord == 0L))
            videoSql.save()
        frameWebParser.children.forEach {
            if (it is VideoParserVue)
                it.onPause()
        }
        // Players keep running when background play is on.
        if(!useBackgroundPlay){
            player?.pause()
            x5PlayView?.onPause()
        }
    }

    override fun onResume() {
        super.onResume()
        frameWebParser.children.forEach {
            if (it is VideoParserVue)
                it.onResume()
        }
        // Mirrors onPause: parsers always resume, and players resume only when onPause paused
        // them.
        if(!useBackgroundPlay){
            player?.resume()
            x5PlayView?.onResume()
        }
    }

    /**
     * 当前播放标识为 [sign] 时显示解析状态
     */
    fun showParserTips(state: State, sign: String, msg: String? = null) {
        // A toast appears only for the current sign, for a state other than complete, and when a
        // message is given; results for other signs stay silent.
        if (sign == curSign) runIfAdded {
            if (state != State.complete && msg != null) App.toast(msg)
        }
    }

    /**
     * 用隐藏的网页 [VideoParserVue] 打开 [url]，找到的视频地址记在播放标识 [sign] 下（OnVideoUrlAction），
     * 出错时询问是否重试（VideoPlayerViewOnErrorListener）
     */
    fun startParserVideo(sign: String, url: String) {
        // HashSet.add returns false for a sign already being parsed, so repeat calls are ignored
        // until onClose removes it.
        if (!parsingSigns.add(sign)) return
        // Old results are dropped so the parser's callbacks rebuild the list for this sign.
        parsedUrls.remove(sign)
        // If this sign is on screen, its links are cleared and playingIndex reset so the first new
        // result can be played.
        if (sign == curSign) {
            listItemCode.clear()
            playingIndex = -1
        }
        // Each call builds its own hidden parser; ParseContext binds it to this page and sign for
        // the callbacks.
        val parser = VideoParserVue(ctx)
        val parse = ParseContext(this, sign, parser)
        parser.inin()
        parser.nParserEvent = object : VideoParserVue.ParserEvent {
            // 后台线程：一次记一个结果
            override fun onVideoFound(url: String, type: String, map: Map<String, String>?) = synchronized(parsedUrls) {
                OnVideoUrlAction(parse, Ref.ObjectRef<String>().apply { element = type }, url, map ?: HashMap())()
            }
            override fun onClose() {
                parsingSigns.remove(sign)
            }
            override fun onRequest(url: String) {}
            override fun onProgress(percent: Int) {}
            // Errors are handled once an activity is available, where the listener can offer a
            // retry.
            override fun onError(msg: String?) = App.withActivity(VideoPlayerViewOnErrorListener(parse, msg))
        }
        // Adding the parser to frameWebParser lets onPause, onResume and onDestroyView reach it.
        frameWebParser.addView(parser, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        webParser = parser
        showParserTips(State.ing, sign, "正在解析")
        parser.load(url, null)
    }

    /**
     * 页面仍处于添加状态时才执行
     */
    fun runIfAdded(obj: (AppCompatActivity) -> Unit) {
        // The callback waits for App.withActivity, and isAdded is checked when it runs, so a page
        // already removed drops the work.
        App.withActivity {
            if (isAdded) obj(it)
        }
    }


}
