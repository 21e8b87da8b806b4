/*
 * Hosts a web engine inside a page whose root RelativeLayout stacks a state bar above a frame,
 * which is wrapped in a pull-to-refresh layout when that is enabled. onCreateView copies the
 * Bundle arguments into the PAGE_* fields. initView tears down any previous views and engine, and
 * ininWeb builds a fresh engine together with a listener that turns engine events into PAGE_*
 * updates and Manager.onPageChange notifications. onStart and onReload call load(), which loads
 * the argument url only while the engine has no url yet. The companion factories write the
 * argument keys that onCreateView and load() read back.
 */
package cn.wellalix.page.web

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.URLUtil
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView

import lib.common.util.ui.UiUtils

import cn.wellalix.config.App
import cn.wellalix.config.AppInfo
import cn.wellalix.config.item.NavEventItem
import cn.wellalix.config.item.OItem
import cn.wellalix.config.item.ScriptItem
import cn.wellalix.page.Page
import cn.wellalix.page.StateBarView
import cn.wellalix.page.web.c.WebResItem
import cn.wellalix.page.web.c.WebScriptPutState
import cn.wellalix.utils.ExtendUtils
import cn.wellalix.utils.Manager
import cn.wellalix.utils.PageUtils
import cn.wellalix.utils.RecordUtils
import cn.wellalix.widget.elemDebug.ElemDebugView
import cn.nr19.mbrowser.view.main.pageview.web.WebUtils

import java.util.regex.Pattern

import lib.browser.util.StrUtils
import lib.browser.util.UrlUtils
import lib.browser.web.core.kernel.page.elem.event.WebEventListener
import lib.ui.widget.OpenAppTipsView
import lib.ui.widget.PullRefreshLayout

import m.you.hou.R

import com.blankj.utilcode.util.GsonUtils
import com.google.gson.Gson

class WebPage : Page() {

    /**
     * Built once in the normal onCreateView path and never reassigned. initView returns early
     * until it exists, and the preload path of onCreateView reuses it.
     */
    lateinit var mRoot: RelativeLayout
    var mTextSearceView: View? = null
    var mFrame: FrameLayout? = null
    var mSwipe: PullRefreshLayout? = null
    var mWeb: WebKt? = null
    var mStateBarView: StateBarView? = null
    var mElementDebugCodeView: ElemDebugView? = null
    /**
     * Replaced on every ininWeb call; openElementDebugMode forwards to whichever listener is
     * current.
     */
    private var evListener: WebEventListener? = null
    /**
     * Created lazily by the third-party-app prompt and set back to null whenever the prompt is
     * dismissed, so the next prompt builds a new view.
     */
    var mTipsView: OpenAppTipsView? = null
    private var urlLoadTime: Long = 0
    /**
     * Runs only from initView, after the previous engine has been killed. It creates a new
     * listener and a new engine, so nothing from the old engine carries over.
     */
    fun ininWeb(){

        this.evListener = object : WebEventListener() {

            override fun onInterceptAdSizeChange(size: Int) {
                PAGE_AD_SIZE = size
                //发生改变
                Manager.onPageChange(this@WebPage)
            }

            // Only video resources are handled. The early return means the auto-sniff below runs
            // for the first video seen after the event list is cleared in onStart. Later videos on
            // the same page neither add a second VIDEOS event nor trigger another automatic open.
            override fun onLoadRes(resItem: WebResItem, map: Map<String, String>?) {
                if (resItem.isVideo) {
                    for (item in eventList) {
                        if (item.sign == "VIDEOS") return
                    }
                    val item = NavEventItem()
                    item.page = PAGE_SIGN
                    item.sign = "VIDEOS"
                    item.icon = "m:ic_play"
                    item.btn = 1;
                    item.funt = "page:showVidoes"
                    addEvent(item);
                    onRefreshPage();
                    if(AppInfo.autoSniffVideo){
                        // audio resources are not sniffed
                        var isAudio = false
                        if (!UiUtils.isEmpty(resItem.url)) {
                            for (hz in arrayOf("flac", "mp3", "m4a")) {
                                if (Regex("^(?i).*\\." + hz + "(\\?.*)?$").matches(resItem.url)) {
                                    isAudio = true
                                    break
                                }
                            }
                        }
                        if (!isAudio) {
                            var souce:String? = null
                            // With a configured pattern, only the first match inside the resource
                            // url is normalized and opened. Without one, UrlUtils.parseVideo
                            // decides which video urls reach the listener.
                            if(!UiUtils.isEmpty(mWeb?.config?.videoEqReg)){
                                souce = mWeb!!.config.videoEqReg
                            }
                            // Each sniffed video is opened with the resource's Referer header when
                            // the engine supplied one, otherwise with the current page url.
                            val listener = { videoUrl: String, _: String ->
                                Manager.open(videoUrl, map?.get("Referer") ?: PAGE_URL)
                            }
                            if (souce != null) {
                                val matcher = Pattern.compile(souce, Pattern.CASE_INSENSITIVE).matcher(resItem.url)
                                if (matcher.find()) {
                                    listener(UrlUtils.normalize(matcher.group()), "")
                                }
                            } else {
                                UrlUtils.parseVideo(resItem.url, listener)
                            }
                        }
                    }
                }
            }

            // A link opens in a new WebPage that inherits the header colour only when this page
            // has a non-zero header colour and the link's host equals the current page's host. A
            // greasyfork script url ending in ".js" is installed instead of being opened. Every
            // other link goes to Manager.open, and every branch returns true.
            override fun onNewUrl(view: View?, url: String, referer:String): Boolean {
                //处理后台链接请求
                if (PAGE_COLOR_HEADER != 0 && UiUtils.eq(UrlUtils.getHost(url), UrlUtils.getHost(PAGE_URL))) {
                    var openinstall = false;
                    //处理油猴支持
                    if (url.startsWith("https://greasyfork.org/scripts/") && url.endsWith(".js")) {
                        ExtendUtils.installScriptCode(url);
                        openinstall = true;
                    }
                    if(!openinstall){
                        val p = newItem(url, referer, PAGE_COLOR_HEADER)
                        PageUtils.newPage(p)
                    }
                } else {
                    Manager.open(url, referer);
                }
                return true
            }

            override fun onProgressChanged(view: View?, progress: Int) {
                // The stored value is the engine progress plus 10. For example, an engine report
                // of 50 stores 60, and a repeated 50 finds 60 already stored and returns without
                // notifying. Any report above 90 stores 100 and stops the refresh spinner.
                if (PAGE_PROGRESS == progress + 10){
                    return
                }else if(progress > 90){
                    PAGE_PROGRESS = 100
                    App.withActivity { mSwipe?.isRefreshing = false }
                } else {
                    PAGE_PROGRESS =  progress + 10
                }
                Manager.onPageChange()
            }

            override fun onReceivedTitle(title: String, url: String?) {
                PAGE_NAME = title
                // The url falls back from the reported url to the engine's recorded url, then to
                // an empty string.
                PAGE_URL = url ?: mWeb?.webData?.url ?: ""
                //发生改变
                Manager.onPageChange(this@WebPage)
            }

            override fun colorChanged(startColor: Int, endColor: Int) {
                App.withActivity { mStateBarView?.setBackgroundColor(startColor) }
            }

            // Runs on the activity so that view setup, the history record and ad hiding all see
            // the final PAGE_URL.
            override fun onFinished(view: View?, url: String?) {
                App.withActivity {
                    if (url != null) PAGE_URL = url
                    //界面加载完成
                    initViewFinished()
                    //记录历史
                    RecordUtils.addHistory(this@WebPage)
                    //隐藏广告元素
                    mWeb?.let { WebUtils.hideAdElems(it, PAGE_URL) }
                }

            }

            override fun onOpenThireApp(url: String) {
                App.withActivity {
                    // Handed to WebUtils.openThirdUrl as the callback that shows the prompt.
                    fun enableTipsListener(loadImage: Boolean) {
                        // The prompt is anchored to the bottom of the root and full width. When
                        // bottom navigation is on, it is lifted by the nav height so the bar does
                        // not cover it.
                        if (mTipsView == null) {
                            mTipsView = OpenAppTipsView(ctx)
                            mTipsView!!.id = R.id.openappTipsView
                            mRoot.addView(mTipsView)
                            val params = mTipsView!!.layoutParams
                                    as RelativeLayout.LayoutParams
                            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                            if (AppInfo.bottomNavEnabled) {
                                params.setMargins(0, 0, 0, App.getDimen(R.dimen.navHeight))
                            }
                            params.width = RelativeLayout.LayoutParams.MATCH_PARENT
                        }

                        mTipsView?.let {
                            val tipsOnClickListener = object : OpenAppTipsView.OnTipsListener {
                                override fun onClick(id: Int, isChecked: Boolean) {
                                    when (id) {
                                        //点击了外部浏览器
                                        0 -> {
                                            val host = StrUtils.after(this@WebPage.getUrl(), "://") ?: ""
                                            val hostName = StrUtils.before(host, "/")
                                            if(!UiUtils.isBlank(hostName))
                                                WebUtils.openAppHosts.add(hostName!!)
                                            else
                                                WebUtils.openAppHosts.add(host)
                                            App.withActivity(activityCxtTask@{ ctx ->
                                                try {
                                                    // Urls shorter than five characters are not handed
                                                    // to an ACTION_VIEW intent.
                                                    if (url.length < 5)
                                                        return@activityCxtTask
                                                    val intent = Intent()
                                                    intent.action = Intent.ACTION_VIEW
                                                    intent.data = Uri.parse(url)
                                                    ctx.startActivity(intent)
                                                } catch (e: Exception) {
                                                    e.printStackTrace()
                                                }
                                            })
                                        }
                                        //取消按钮
                                        1 -> {
                                            // Sets a flag shared through WebUtils, so the choice
                                            // is not limited to this page.
                                            WebUtils.disableOpenAppTips = true
                                        }
                                    }
                                    // Either button removes the prompt, and clearing the field
                                    // lets the next call rebuild it.
                                    if (mTipsView != null) {
                                        mRoot.removeView(mTipsView)
                                        mTipsView = null
                                    }
                                }

                                override fun close() {
                                    if (mTipsView != null) {
                                        mRoot.removeView(mTipsView)
                                        mTipsView = null
                                    }
                                }
                            }
                            it.visibility = View.VISIBLE
                            it.listener = tipsOnClickListener
                            mTipsView!!.findViewById<TextView>(R.id.buttonOpen)
                                    .setOnClickListener { tipsOnClickListener.onClick(0, false) }
                            mTipsView!!.findViewById<TextView>(R.id.buttonCancel)
                                    .setOnClickListener { tipsOnClickListener.onClick(1, false) }
                            it.timer.start(8, 1000)
                        }
                    }

                    WebUtils.openThirdUrl(this@WebPage.getUrl(), url, ::enableTipsListener)
                }
            }

            override fun onStart() {
                // The engine signals a new load here. Clearing the events lets onLoadRes add the
                // VIDEOS button again for the new page.
                clearEvent()
            }

            override fun openElementDebugMode(show: Boolean) {
                App.withActivity { ctx ->
                    if(!show){
                        //关闭调试窗口
                        mWeb?.closeElementDebugMode()
                    } else {
                        // A false result means the page has not finished loading, so only a toast
                        // is shown. On success the debug view is attached before the debug mode is
                        // entered again.
                        if(!mWeb!!.ininElementDebugMode()){
                            App.toast("未加载完毕")
                        } else {
                            //开启元素调试窗口
                            WebUtils.showElemView(ctx, this@WebPage)

                            //打开调试窗口
                            mWeb!!.ininElementDebugMode()
                            mElementDebugCodeView?.setSelectButtonState(show)
                        }
                    }
                }
            }
            // Scrolling away from the top disables pull-to-refresh, and scrollToTop re-enables it,
            // so a pull only refreshes from the top of the page.
            override fun scroll(x: Float, y: Float) {
                if(mSwipe != null)
                    mSwipe!!.isEnabled = false
            }

            override fun scrollToTop() {
                if(mSwipe != null)
                    mSwipe!!.isEnabled = true
            }

        }


        // MWebKt is used only when the "core" argument is 0 (absent also reads as 0) and
        // AppInfo.webviewCore is 0. newItemX5 sets core 1, and null arguments compare as null, not
        // 0, so both of those cases get XWebKt.
        mWeb = if (arguments?.getInt("core", 0) == 0 && AppInfo.webviewCore == 0) {
            MWebKt(ctx, evListener!!, PAGE_SIGN)
        } else {
            XWebKt(ctx, evListener!!, PAGE_SIGN)
        }

        mWeb?.nRequestDisallowInterceptTouchEventListener = touchSlideStateListener

    }

    /**
     * A one-shot callback: load() invokes it with the engine and then clears it.
     */
    var initWebCompleteCallback : ((WebKt) -> Unit)? = null;

    companion object {

        /**
         * The referer is stored only when not blank. HEADCOLOR is read in onCreateView and later
         * decides how same-host links open in onNewUrl.
         */
        fun newItem(url: String, referer: String, headColor: Int): WebPage {
            val p = WebPage()
            val args = Bundle()
            args.putString("url", url)
            if (!UiUtils.isBlank(referer))
                args.putString("referer", referer);
            args.putInt("HEADCOLOR",headColor)
            p.arguments = args
            return p
        }

        /**
         * The post body is stored only when it is non-empty, so load() sends post data only for
         * real POST requests. keyword and engineId become PAGE_KEYWORD and PAGE_ENGINE.
         */
        fun newItem(url: String, referer: String, engineId:Int, keyword:String?, post: String = ""): WebPage {
            val p = WebPage()
            val args = Bundle()
            args.putString("url", url)
            if (!UiUtils.isBlank(referer))
                args.putString("referer", referer);
            args.putString("keyword", keyword)
            args.putInt("engineId", engineId)

            if (post.length > 0)
                args.putString("post", post);
            p.arguments = args
            return p
        }

        /**
         * A non-null mimeType makes load() call loadData, with the "url" argument as the content,
         * instead of loading it as an address.
         */
        fun newItem(url: String, referer: String, mimeType:String?, encoding:String?): WebPage {
            val p = WebPage()
            val args = Bundle()
            args.putString("url", url)
            if (!UiUtils.isBlank(referer))
                args.putString("referer", referer);
            args.putString("mimeType", mimeType)
            args.putString("encoding", encoding)
            p.arguments = args
            return p
        }

        /**
         * The empty url means load() loads nothing, but the config is still reloaded and the
         * callback still receives the engine.
         */
        fun newItem(initWebCompleteCallback : (WebKt) -> Unit): WebPage {
            val p = WebPage()
            p.initWebCompleteCallback = initWebCompleteCallback
            val args = Bundle()
            args.putString("url", "")
            p.arguments = args
            return p
        }

        fun newItemX5(url:String): WebPage {
            val p = WebPage()
            val args = Bundle();
            args.putInt("core", 1)
            args.putString("url", url)
            p.arguments = args
            return p
        }
    }

    override fun getPageContent(item: String): String? {
        return when (item) {
            "images" -> {
                val list = ArrayList<OItem>();
                val r = mWeb?.webData?.resList
                if (r != null) {
                    for (item in r) {
                        val f = UrlUtils.getExtension(item.url) ?: continue;
                        if (f == "jpg" || f == "gif" || f == "png") {
                            val url = if (!item.url.contains("?")) item.url else StrUtils.before(item.url, "?")
                            val name = StrUtils.textLastRight(url!!, "/")
                            list.add(OItem(name ?: url,item.url))
                        }
                    }
                }
                GsonUtils.toJson(list);
            }
            "logcat" -> {
                return Gson().toJson(mWeb?.webData?.resList);
            }
            else -> super.getPageContent(item)
        }
    }

    /**
     * "code" is answered asynchronously with the page HTML. Any other sign answers at once from
     * the synchronous overload, with null turned into an empty string.
     */
    override fun getPageContent(sign: String, callback: (String) -> Unit) {
        if (sign == "code") {
            mWeb?.getHtml(callback)
        } else {
            callback(getPageContent(sign) ?: "")
        }
    }

    fun putScript(item: ScriptItem) {
        val web = mWeb ?: return
        WebUtils.putScript(web, item) { }
    }

    /**
     * Returns null when there is no engine; otherwise the scripts WebUtils records for this
     * engine's page sign and current url.
     */
    fun getRunScriptList(): List<WebScriptPutState>? {
        val pageSign = mWeb?.pageSign ?: return null
        return WebUtils.getRunScriptList(pageSign, mWeb?.url ?: "")
    }

    /**
     * Posted to the activity. It removes the old swipe, frame and engine, then rebuilds them
     * around a new engine. The state bar survives rebuilds and is only re-attached when it has no
     * parent.
     */
    private fun initView() {
        App.withActivity({ ctx ->
            if (!::mRoot.isInitialized) return@withActivity

            mRoot.removeAllViews()
            if (mSwipe != null) {
                mSwipe?.removeAllViews()
                mSwipe = null
            }

            if(mFrame != null){
                mFrame?.removeAllViews()
                mFrame = null
            }

            if(mWeb != null){
                mWeb?.onKill()
            }

            // The state bar takes the header colour when one was given, otherwise the default back
            // colour.
            if (mStateBarView == null) {
                mStateBarView = StateBarView(ctx)
                mStateBarView!!.id = R.id.statebar
                //设置背景
                mStateBarView!!.setBackgroundColor(if (PAGE_COLOR_HEADER != 0) PAGE_COLOR_HEADER else App.getColor(R.color.back))
                mRoot.addView(mStateBarView)
            } else {
                if (mStateBarView!!.parent == null)
                    mRoot.addView(mStateBarView)
            }

            // Must come after the old engine is killed, because ininWeb overwrites mWeb.
            ininWeb()
            mFrame = FrameLayout(ctx)
            mFrame!!.addView(mWeb as View)
            (mWeb as View).layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);
            mFrame!!.id = R.id.frame
            // With pull-to-refresh on, the frame sits inside the swipe layout, and a pull reloads
            // the current url with an empty referer.
            val params = if (AppInfo.enableDownRefresh) {
                mSwipe = PullRefreshLayout(ctx)
                mSwipe!!.setOnRefreshListener { load(getUrl(), "") }
                mSwipe!!.id = R.id.swipe
                mSwipe!!.addView(mFrame)
                mSwipe!!.isEnabled = true
                mRoot.addView(mSwipe, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                mSwipe!!.layoutParams
            } else {
                mRoot.addView(mFrame, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                mFrame!!.layoutParams
            }
            (params as RelativeLayout.LayoutParams).addRule(RelativeLayout.BELOW, R.id.statebar)
        })
    }


    override fun addBookmark() {
        RecordUtils.addBookmark(getTitle(), getUrl()) { }
    }

    fun canGoBack(): Boolean {
        return mWeb?.canGoBack() ?: false
    }

    fun canGoForward(): Boolean {
        return mWeb?.canGoForward() ?: false
    }

    fun getAdblockList(): List<WebResItem>? {
        return mWeb?.webData?.adblockCompleteData
    }

    fun getTitle(): String {
        return mWeb?.title ?: ""
    }
    /**
     * When there is no engine, the safe call yields null and toString turns it into the text
     * "null".
     */
    fun getUa(): String {
        return mWeb?.getUa().toString()
    }

    fun setUa(ua: String) {
        mWeb?.setUa(ua)
    }

    fun getUrl(): String {
        return mWeb?.url ?: ""
    }

    fun goBack() {
        mWeb?.goBack()
    }

    fun goForward() {
        mWeb?.goForward()
    }

    /**
     * Consumes the back press only when the engine has history to go back to.
     */
    override fun onBack(): Boolean {
        if (canGoBack()) {
            goBack()
            return true
        }
        return false
    }

    /**
     * javascript: urls are evaluated in the current page, leaving PAGE_URL untouched and sending
     * no page-change notification.
     */
    private fun load(url:String,referer:String,postData:String? = null){
        if(!URLUtil.isJavaScriptUrl(url)){
            PAGE_URL = url
            mWeb?.loadUrl(url,referer,postData)
            Manager.onPageChange(this)
        } else {
            mWeb!!.evaluateJavascript(url)
        }
    }

    // loads the page given by the arguments once the web view has no url yet
    private fun load() {
        // Does nothing until both the engine and the arguments exist. The url-empty check keeps a
        // rebuilt or revisited page from loading twice. The completion callback still fires even
        // when nothing was loaded.
        if (mWeb != null && arguments != null) {
            if (getUrl() == "") {
                val url = arguments?.getString("url") ?: ""
                // The config is reloaded for the target url before loading, so url-dependent
                // settings such as videoEqReg match the new page.
                mWeb!!.ininConfig(mWeb?.config!!.reloadConfig(url))
                if (arguments?.getString("mimeType") != null) {
                    mWeb?.loadData(arguments?.getString("url") ?: "", arguments?.getString("mimeType"),
                            arguments?.getString("encoding"))
                } else if (url != "") {
                    load(url, arguments?.getString("referer") ?: "", arguments?.getString("post"))
                }
            }
            initWebCompleteCallback?.invoke(mWeb!!)
            initWebCompleteCallback = null
        }
    }

    /**
     * When preloading has already built mRoot, only the view tree and engine are rebuilt, and the
     * PAGE_* fields are not re-read from the arguments. Otherwise the arguments are copied, with
     * progress starting at 20, before the first build.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        if(isPreLoad() != 0 && ::mRoot.isInitialized){
            initView();
            return mRoot;
        }
        PAGE_KEYWORD = arguments?.getString("keyword") ?: ""
        PAGE_URL = arguments?.getString("url") ?: ""
        PAGE_COLOR_HEADER = arguments?.getInt("HEADCOLOR", 0) ?: 0
        PAGE_ENGINE = arguments?.getInt("engineId", 0) ?: 0
        PAGE_PROGRESS = 20

        mRoot = RelativeLayout(inflater.context);
        mRoot.setBackgroundColor(App.getColor(R.color.back))


        initView();

        return mRoot;
    }

    /**
     * Kills the engine and clears mWeb but keeps mRoot, which lets the preload path of
     * onCreateView rebuild inside it.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        mRoot.removeAllViews()
        mSwipe?.removeAllViews()
        mFrame?.removeAllViews()
        mWeb?.onKill()
        mWeb = null
    }

    override fun onPause() {
        super.onPause()
        mWeb?.onPause();
    }

    /**
     * Closes any open element debug panel first, then rebuilds the views and engine and loads the
     * arguments again. This works because the new engine starts with no url.
     */
    override fun onReload() {
        super.onReload()
        //删除元素 debug 面板
        if (this.mElementDebugCodeView != null)
            WebUtils.closeElemView(this)

        //重新开始
        initView()
        mWeb?.onResume()

        load()
    }

    override fun onResume() {
        super.onResume()
        mWeb?.onResume();
    }

    fun openElementDebugMode(show:Boolean){
        evListener?.openElementDebugMode(show);
    }

    /**
     * Loads first, then records preload state 2, which onCreateView tests through isPreLoad() to
     * choose its reuse path.
     */
    override fun onStart() {
        super.onStart()
        load()
        setPreLoad(2)
    }

    /**
     * "showVidoes" filters the recorded video resources in the background, with the configured
     * pattern when present. Only the first matching link is opened, back on the activity, and
     * nothing happens when there is no match.
     */
    override fun sendSign(item: String) {
        when (item) {
            "showVidoes" -> {
                App.runInBackground {
                    //过滤视频
                    val links = ArrayList<String>();
                    val regStr = if(!UiUtils.isEmpty(mWeb?.config?.videoEqReg)) mWeb!!.config.videoEqReg else null;

                    for (item in mWeb!!.webData!!.resList!!) {
                        if (item.isVideo) {
                            UrlUtils.matchVideo(item.url, regStr) { videoUrl: String, _: String -> links.add(videoUrl) }
                        }
                    }
                    if(links.size > 0) App.withActivity { Manager.open(links[0], PAGE_URL) }
                }
            }
            else -> super.sendSign(item)
        }
    }

}
