/*
 * Shows the main menu as a dialog made of swipeable pages of toggle and action items. onCreateView
 * builds an empty pager, an indicator strip and an exit button. onStart then fills them once per
 * created view from a background task: it reads the menu configuration and the current AppInfo
 * flags and passes each batch of items to addList, which appends one ListView page and one
 * indicator dot. A tap goes to open, which flips a setting, opens a Manager route or acts on the
 * current page, and then dismisses. A long press dismisses and may open a setup route.
 */
package cn.wellalix.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.fragment.app.DialogFragment
import androidx.viewpager.widget.ViewPager
import cn.nr19.u.Fun
import cn.wellalix.config.App
import cn.wellalix.config.AppInfo
import cn.wellalix.config.sql.Bookmark
import cn.wellalix.page.Page
import cn.wellalix.page.reader.ReaderPage
import cn.wellalix.page.web.WebConfig
import cn.wellalix.page.web.WebPage
import cn.wellalix.utils.DiaUtils
import cn.wellalix.utils.FloatPlayerUtils
import cn.wellalix.utils.Manager
import cn.wellalix.utils.RecordUtils
import cn.wellalix.utils.WidgetUtils
import cn.wellalix.widget.listview.ListItem
import cn.wellalix.widget.listview.ListView
import cn.wellalix.widget.vp.MViewPager
import cn.nr19.mbrowser.view.main.pageview.web.WebUtils
import cn.wellalix.utils.MenuUtils
import core.base.utils.AndroidUtils
import core.base.utils.AssetUtils
import core.base.utils.pager.ViewPagerAdapter
import core.base.utils.pager.ViewPagerItem
import cn.nr19.u.UView
import lib.common.util.ui.UiUtils
import m.you.hou.R
import org.litepal.LitePal

/**
 * The adapter pages and mIndicatorList are kept in step, because addList adds exactly one dot for
 * each page it appends. Position i in onPageSelected therefore indexes the dot for page i.
 */
class DiaMenu : DialogFragment() {

    private lateinit var mRoot: FrameLayout
    private lateinit var mViewPager: MViewPager
    private lateinit var nAdapter: ViewPagerAdapter
    lateinit var mIndicatorList:MutableList<View>
    private lateinit var mIndicatorFrame:LinearLayout

    /**
     * Set in onAttach and used by addList to construct views and convert dp values, so addList
     * must run only after the fragment is attached.
     */
    lateinit var ctx: Context

    @SuppressLint("InflateParams")
    override fun onCreateView(
        inflater: LayoutInflater,
        group: ViewGroup?,
        bundle: Bundle?
    ): View? {
        // Reset here so that a recreated view is filled again by the next onStart; otherwise the
        // new pager would stay empty.
        hasStarted = false
        // Inflated with no parent, so the layout's root parameters are not resolved against a
        // container; the returned root becomes the dialog's content.
        mRoot = inflater.inflate(R.layout.dialog_menu, null) as FrameLayout
        mViewPager = mRoot.findViewById(R.id.viewPager)
        // The adapter starts with no pages, and the pages are appended later by addList.
        nAdapter = ViewPagerAdapter()
        mViewPager.setAdapter(nAdapter)
        mViewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(p0: Int, p1: Float, p2: Int) {
            }

            override fun onPageScrollStateChanged(p0: Int) {

            }

            // Paints every dot in the msg colour and then the selected one in the select colour.
            // This relies on the list holding one dot per page, in the order the pages were added.
            override fun onPageSelected(position: Int) {
                mIndicatorList.forEach {
                    it.setBackgroundColor(
                        App.getColor( R.color.msg)
                    )
                }
                mIndicatorList[position].setBackgroundColor(
                    App.getColor( R.color.select)
                )
            }

        })
        mIndicatorFrame = mRoot.findViewById(R.id.indicatorFrame)
        // Empty until addList runs; each call to addList adds one dot.
        mIndicatorList = mutableListOf()

        mRoot.findViewById<View>(R.id.exit).setOnClickListener {
            dismiss()
        }

        // At this point the item list is still empty; pages appear only after addList runs.
        nAdapter.notifyDataSetChanged()

        return mRoot
    }

    /**
     * Looks up a Bookmark row with LitePal whose url equals the page URL and whose type is 2, and
     * returns the first match. Non-web pages, and URLs with no match, give null. onStart uses it
     * to mark the add-bookmark item, and open uses it to decide whether to show the edit/delete
     * popup.
     */
    fun findBookmark(page: Page): Bookmark?{
        return when(page){
            is WebPage ->{
                LitePal
                    .where("url=? and type=2", page.getUrl())
                    .findFirst(Bookmark::class.java)
            }
            else -> null
        }
    }

    /**
     * Walks from the fragment's view up through each parent and installs a listener that returns
     * the insets unchanged, replacing any insets handling those views had. The loop stops when a
     * parent is null. A parent that is not a View makes the cast throw, and the catch only logs
     * that.
     */
    override fun onActivityCreated(bundle: Bundle?) {
        super.onActivityCreated(bundle)
        try {
            var group: View? = view
            while (group != null) {
                group.setOnApplyWindowInsetsListener { _, insets -> insets }
                group = group.parent as View?
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        ctx = context
    }

    /**
     * The saved entry under this key is removed before super.onCreate, so the superclass never
     * sees it when restoring.
     */
    override fun onCreate(bundle: Bundle?) {
        bundle?.remove("android:support:fragments")
        super.onCreate(bundle)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Lets onStart build the items only once per created view, while toBottom still runs on every
     * start.
     */
    private var hasStarted = false
    override fun onStart() {
        super.onStart()
        toBottom()

        if(hasStarted) return
        hasStarted = true

        // Item building runs through App.runInBackground after a 50 ms pause. Views are touched
        // only in addList, inside App.withActivity.
        App.runInBackground {
            Thread.sleep(50)
            // icons is passed to getItemImgid together with each configured name to choose that
            // item's image.
            val icons = MenuUtils.getItemData()


            // each page of the menu holds at most 15 items
            var ls: MutableList<ListItem> = mutableListOf()
            MenuUtils.getConfig().forEach {
                val li = ListItem(it)
                li.setImgId(MenuUtils.getItemImgid(icons,it))
                // Toggle items are marked selected from the matching AppInfo flag, and night mode
                // counts as on only when nightMode is 1. Names are compared with localized
                // resource strings, so a config entry gets a state only if it equals one of those
                // strings.
                when(it){
                    App.getString(R.string.全屏模式)->li.setSelected(AppInfo.enableFullMode)
                    App.getString(R.string.无图模式)->li.setSelected(AppInfo.noImageMode)
                    getString(R.string.隐私模式)->li.setSelected(AppInfo.noRecordMode)
                    getString(R.string.电脑模式)->li.setSelected(AppInfo.pcMode)
                    getString(R.string.拦截广告)->li.setSelected(AppInfo.adBlock)
                    getString(R.string.悬浮视频)->li.setSelected(AppInfo.videoAutoFloat)
                    App.getString(R.string.夜间模式)->li.setSelected(AppInfo.nightMode==1)
                    // If the current page already has a bookmark, the item is renamed to the 已添加
                    // string and marked selected. open then dispatches on that new name and shows
                    // the edit/delete popup instead of adding the bookmark again.
                    App.getString(R.string.添加书签)->{
                        App.withActivity { activity ->
                            val page = activity.cur()
                            if (page != null && findBookmark(page) != null){
                                li.name = App.getString(R.string.已添加)
                                li.setSelected(true)
                            }
                        }
                    }
                }
                ls.add(li)
                // For example, 32 configured items give pages of 15, 15 and 2. With exactly 30
                // items, ls is empty after the loop, so the final check adds no extra page.
                if(ls.size==15){
                    addList(ls)
                    ls = mutableListOf()
                }
            }
            if(ls.size > 0) {
                addList(ls)
            }
        }
    }

    /**
     * Builds one pager page from ls. It sets up a ListView with item_menu and 5, sets the selected
     * and unselected name colours, attaches the tap and long-press handlers, appends the page to
     * the adapter and adds its indicator dot.
     */
    private fun addList(ls:MutableList<ListItem>){
        App.withActivity {
            val nListView = ListView(ctx)
            nListView.setup(R.layout.item_menu, 5)
            nListView.nAdapter.name_selected_color = App.getColor(R.color.select)
            nListView.nAdapter.name_notselect_color = App.getColor(R.color.name)
            nListView.nAdapter.setOnItemClickListener { _, view, i ->
                val item = nListView.getItem(i)!!
                open(item, view)
            }
            // dismiss() runs for every long press, even on items with no settings route. Night mode, ad
            // blocking and UA open their setup routes; every other item returns before
            // Manager.open is reached.
            nListView.nAdapter.setOnItemLongClickListener { _, _, i ->
                val item = nListView.getItem(i)!!
                dismiss()
                Manager.open(
                    when(item.name){
                        App.getString(R.string.夜间模式)->":setup/ui"

                        App.getString(R.string.悬浮视频)-> return@setOnItemLongClickListener false
                        App.getString(R.string.拦截广告)->":setup/ad"
                        App.getString(R.string.隐私模式)-> return@setOnItemLongClickListener false
                        App.getString(R.string.uasetup)-> ":setup/ua"
                        else -> {return@setOnItemLongClickListener false}
                    }
                )
                return@setOnItemLongClickListener false
            }
            nListView.setList(ls)
            nListView.refresh()
            // The adapter is notified right after each append, so the pages show up one by one
            // while the background loop is still running.
            nAdapter.items.add(ViewPagerItem(nListView))
            nAdapter.notifyDataSetChanged()

            // Each dot is added to mIndicatorFrame first, so it gets LinearLayout params. Those
            // params are then resized to 6 dp wide with 1 dp side margins.
            mIndicatorList.add(View(ctx).apply {
                setBackgroundColor(App.getColor( R.color.msg))
                mIndicatorFrame.addView(this)
                when(val layoutParams =layoutParams){
                    is LinearLayout.LayoutParams ->{
                        layoutParams.leftMargin= Fun.dp2px(ctx,1)
                        layoutParams.rightMargin=Fun.dp2px(ctx,1)
                        layoutParams.width=Fun.dp2px(ctx,6)
                        setLayoutParams(layoutParams)
                    }
                }
            }).let { mIndicatorList[0].setBackgroundColor(App.getColor(R.color.select)) }
        }
    }

    /**
     * Dispatches on item.name by comparing it with localized strings. Branches flip AppInfo flags,
     * open Manager routes or act on the current page, and any name with no branch just falls
     * through to the closing dismiss().
     */
    private fun open(item: ListItem, itemView: View){
        App.withActivity {
            // With no current page nothing runs, not even the closing dismiss() at the end.
            val page = it.cur() ?: return@withActivity
            when(item.name){
                App.getString(R.string.夜间模式)->{
                    // Toggles nightMode between 1 and 2; any other value becomes 1.
                    if (AppInfo.nightMode == 1) AppInfo.changeNightMode(2)
                    else AppInfo.changeNightMode(1)
                }
                App.getString(R.string.电脑模式)->{
                    // The flag is flipped, saved under the enablePcMode key, and Manager.onReload
                    // is called. The toast reads AppInfo.pcMode afterwards, so it reports the
                    // state after the change.
                    val enable = !AppInfo.pcMode
                    if (AppInfo.pcMode != enable){
                        AppInfo.pcMode = enable
                        UiUtils.putBoolean("enablePcMode", enable)
                        Manager.onReload()
                    }
                    val state = if (AppInfo.pcMode) getString(R.string.kaiqi) else getString(R.string.guanbi)
                    App.toast(state + " " + getString(R.string.电脑模式))
                }
                App.getString(R.string.悬浮视频)->{
                    // Same flip-and-save pattern under the enShipPingXuanFu key. Turning the
                    // option off also calls FloatPlayerUtils.close.
                    val enable = !AppInfo.videoAutoFloat
                    if (AppInfo.videoAutoFloat != enable){
                        AppInfo.videoAutoFloat = enable
                        UiUtils.putBoolean("enShipPingXuanFu", enable)
                        if (!enable) FloatPlayerUtils.close()
                    }
                    val state = if (AppInfo.videoAutoFloat) getString(R.string.kaiqi) else getString(R.string.guanbi)
                    App.toast(state + " " + getString(R.string.悬浮视频))
                }
                App.getString(R.string.拦截广告)->{
                    // changeAdBlock applies the new value, and the toast then reads adBlock back
                    // to report the result.
                    AppInfo.changeAdBlock(!AppInfo.adBlock)
                    val state = if (AppInfo.adBlock) getString(R.string.kaiqi) else getString(R.string.guanbi)
                    App.toast(state + " " + getString(R.string.拦截广告))
                }
                App.getString(R.string.隐私模式)->{
                    // Flipped and saved under noRecordMode. There is no reload, so only later
                    // behaviour that reads the flag changes.
                    val enable = !AppInfo.noRecordMode
                    if (AppInfo.noRecordMode != enable){
                        AppInfo.noRecordMode = enable
                        UiUtils.putBoolean("noRecordMode", enable)
                    }
                    val state = if (AppInfo.noRecordMode) getString(R.string.kaiqi) else getString(R.string.guanbi)
                    App.toast(state + " " + getString(R.string.隐私模式))
                }
                App.getString(R.string.fanyi)->{
                    // On a web page, runs the asset script in the WebView and toasts waitMoment.
                    // If the asset read returns null, nothing runs and nothing is shown. Other
                    // page types open FanyiDialog.
                    if (it.cur() is WebPage){
                        val webPage = it.cur() as WebPage
                        // A web page with no mWeb leaves withActivity early, so the menu stays
                        // open.
                        val mWeb = webPage.mWeb ?: return@withActivity
                        val js = AssetUtils.read(App.getContext(), "google/a.js")
                        if (js != null){
                            mWeb.evaluateJavascript(js)
                            App.toast(App.getString(R.string.waitMoment))
                        }
                    } else {
                        FanyiDialog().show(it.supportFragmentManager, "fanyi")
                    }
                }
                App.getString(R.string.name_menu_about)->Manager.open("m:about")
                App.getString(R.string.全屏模式)->{
                    // After the flag is flipped, saved and the pages reloaded, updateFullScreen is
                    // called on the activity.
                    val enable = !AppInfo.enableFullMode
                    if (AppInfo.enableFullMode != enable){
                        AppInfo.enableFullMode = enable
                        UiUtils.putBoolean("enableFullMode", enable)
                        Manager.onReload()
                    }
                    it.updateFullScreen()
                }
                App.getString(R.string.download)->{
                    // Type 0 opens the in-app download dialog. Types 1 and 2 start an external app
                    // by explicit package and class name, and a failed start shows an alert with
                    // NAME replaced. Only the type 2 failure also falls back to dia:download. Any
                    // other type does nothing before the dismiss.
                    val downloader = AppInfo.getDownloaderType()
                    if (downloader == 0){
                        Manager.open("dia:download")
                    } else if (downloader == 1){
                        try {
                            val intent = Intent()
                            intent.setClassName("idm.internet.download.manager.plus",
                                "idm.internet.download.manager.MainActivity")
                            it.startActivity(intent)
                        } catch (e: Exception) {
                            DiaUtils.alert(App.getString(R.string.openDownloadManagerError).replace("NAME", "IDM"))
                        }
                    } else if (downloader == 2){
                        try {
                            val intent = Intent()
                            intent.setClassName("com.dv.adm", "com.dv.get.Main")
                            it.startActivity(intent)
                        } catch (e: Exception) {
                            DiaUtils.alert(App.getString(R.string.openDownloadManagerError).replace("NAME", "ADM"))
                            Manager.open("dia:download")
                        }
                    }
                }
                App.getString(R.string.refresh)->it.reload()
                App.getString(R.string.loadLogcat)->{
                    // The logcat and code views need a web page. The current page's PAGE_SIGN is
                    // passed in the route query so the opened view can identify that page.
                    if (it.cur() !is WebPage) App.toast(App.getString(R.string.pageNotSupported))
                    else Manager.open("m:logcat?sign=" + it.cur()!!.PAGE_SIGN)
                }
                App.getString(R.string.qm)->Manager.open(":qm")
                App.getString(R.string.code)->{
                    if (it.cur() !is WebPage) App.toast(App.getString(R.string.pageNotSupported))
                    else Manager.open("m:code?sign=" + it.cur()?.PAGE_SIGN)
                }
                App.getString(R.string.审查元素)->{
                    if (page is WebPage) page.openElementDebugMode(true)
                    else App.toast(App.getString(R.string.pageNotSupported))
                }
                App.getString(R.string.页内查询)->{
                    if (page is WebPage) WebUtils.findInPage(it, page)
                }
                // Returns before the trailing dismiss(), so the menu stays open while the edit/delete
                // popup is shown. Choice 0 edits the bookmark; choice 1 deletes it only after
                // confirmation.
                App.getString(R.string.已添加)->{
                    val current = it.cur()
                    if (current != null){
                        val bookmark = findBookmark(current)
                        if (bookmark != null){
                            // The popup is anchored at the tapped item's screen position, as given
                            // by UView.getX and getY.
                            val x: Float = UView.getX(itemView)
                            val y: Float = UView.getY(itemView)
                            DiaUtils.redio_mini(x, y, { position ->
                                when(position){
                                    // Editing uses the row id converted to Int. Deletion happens
                                    // only inside the confirmation callback from DiaUtils.text.
                                    0 -> RecordUtils.editBookmark(bookmark.id.toInt()) { }
                                    1 -> DiaUtils.text(App.getString(R.string.tipsDelete)) {
                                        bookmark.delete()
                                    }
                                }
                            }, App.getString(R.string.edit), App.getString(R.string.delete))
                        }
                    }
                    return@withActivity
                }
                // addBookmark is called only when there is a current page. The next time the menu
                // is built, findBookmark then finds the row and shows the item as 已添加.
                App.getString(R.string.添加书签)->it.cur()?.addBookmark()
                App.getString(R.string.scriptManager)->Manager.open(":setup/jb")
                App.getString(R.string.refresh)->it.reload()
                App.getString(R.string.无图模式)->{
                    // The image flag is flipped through changeNoImage, and the page is reloaded so
                    // the change takes effect on the current content.
                    AppInfo.changeNoImage(!AppInfo.noImageMode)
                    it.reload()
                }
                App.getString(R.string.阅读模式)->{
                    if (it.cur() is WebPage){
                        // A ReaderPage is added with an arguments Bundle that carries the current
                        // page's PAGE_SIGN under the key pageSign.
                        val pageSign = it.cur()!!.PAGE_SIGN
                        val readerPage = ReaderPage()
                        readerPage.arguments = Bundle()
                        readerPage.arguments!!.putString("pageSign", pageSign)
                        it.addPage(readerPage)
                    } else App.toast(App.getString(R.string.pageNotSupported))
                }
                App.getString(R.string.dlna)->WidgetUtils.dlna("", "")
                App.getString(R.string.share)->{
                    if (page is WebPage) AndroidUtils.share(it, null, page.PAGE_URL)
                    else WidgetUtils.share()
                }
                App.getString(R.string.websiteSetup)->{
                    // url falls back to an empty string, but the route is opened only for web
                    // pages. The host query value comes from passing that url through
                    // WebConfig.siteHost.
                    val url = it.cur()?.PAGE_URL ?: ""
                    if (it.cur() !is WebPage){
                        App.toast(App.getString(R.string.pageNotSupported))
                    } else {
                        Manager.open("dia:setup/web?host=" + WebConfig.siteHost(url))
                    }
                }
                App.getString(R.string.fanyi)->{
                    if (it.cur() is WebPage){
                        val mWeb = (it.cur() as WebPage).mWeb
                        if (mWeb != null){
                            mWeb.evaluateJavascript(AssetUtils.read(App.getContext(), "google/config.js")!!)
                        }
                    } else WidgetUtils.fanyi("")
                }
                App.getString(R.string.uasetup)->Manager.open("dia:ua")
                App.getString(R.string.tuichu)->it.finish()
                // Setup, bookmark and history open as dia: routes when AppInfo.isDialogMode is
                // true, and as m: routes otherwise.
                App.getString(R.string.setup)->Manager.open(if (AppInfo.isDialogMode) "dia:setup" else "m:setup")
                App.getString(R.string.bookmark)->Manager.open(if (AppInfo.isDialogMode) "dia:bookmark" else "m:bookmark")
                App.getString(R.string.history)->Manager.open(if (AppInfo.isDialogMode) "dia:history" else "m:history")
            }
            // Reached by every branch except the early returns, including names that match no
            // branch, so the menu closes after most actions.
            dismiss()
        }
    }
}
