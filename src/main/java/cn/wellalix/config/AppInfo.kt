/*
 * Holds storage paths and runtime flags in memory. Every persisted setting is a property whose
 * getter reads Configs with a default and whose setter writes straight back, so nothing is cached
 * in this object. inin must run before the path fields or downloadPath are used, because all of
 * them are built from rootPath. The change methods only store a value, except changeNightMode,
 * which also reloads night mode on the live browser screen. The nested X object keeps the search
 * settings in the same Configs store.
 */
package cn.wellalix.config

import android.content.Context
import android.webkit.WebSettings
import cn.wellalix.R
import cn.wellalix.frame.vue.setup.NightModeReload
import cn.wellalix.utils.Configs
import java.io.File

/**
 * 应用信息与设置：每项设置保存在 Configs 中
 */
object AppInfo {

    // 文件目录
    private var rootPath = ""
    /**
     * These paths are empty until inin runs.
     */
    var adRulePath = ""
    var scriptPath = ""
    var cachePath = ""
    var tempPath = ""
    var exportPath = ""

    /**
     * Read once in inin; later changes to the display width do not update it.
     */
    var screenWidth = 0
        private set

    // 网络请求的默认 UA
    var userAgent = ""

    // X5 内核是否可用
    var x5Available = false

    /**
     * These four are plain in-memory fields that return to their defaults on every launch, unlike
     * the Configs-backed properties below.
     */
    var debug = false
    var autoSniffVideo = false
    var bottomNavEnabled = true
    var bookmarkStyle = 0

    fun inin(ctx: Context) {
        // The external files directory is used when it exists, otherwise the internal one; the
        // trailing slash lets the sub-folder names below be appended directly.
        rootPath = (ctx.getExternalFilesDir(null) ?: ctx.filesDir).absolutePath + "/"
        adRulePath = dir(rootPath + "ad/")
        scriptPath = dir(rootPath + "script/")
        exportPath = dir(rootPath + "export/")
        cachePath = dir(ctx.cacheDir.absolutePath + "/")
        // Depends on cachePath, which is set on the line above.
        tempPath = dir(cachePath + "temp/")
        // downloadPath is read after rootPath is set, so its default resolves under rootPath as
        // rootPath + "download/". Read before inin, it would be just "download/".
        dir(downloadPath)
        screenWidth = ctx.resources.displayMetrics.widthPixels
        userAgent = WebSettings.getDefaultUserAgent(ctx)
    }

    private fun dir(path: String): String {
        // The result of mkdirs is ignored; the path is returned whether or not the folder exists.
        File(path).mkdirs()
        return path
    }

    /**
     * Setting a new path does not create the folder; only inin creates it.
     */
    var downloadPath: String
        get() = Configs.get("downloadPath", rootPath + "download/")
        set(value) = Configs.set("downloadPath", value)

    // 内核：0 系统 WebView，1 X5
    var webviewCore: Int
        get() = Configs.get("core", 0)
        set(value) = Configs.set("core", value)

    /**
     * Only stores the choice; nothing here switches a WebView that is already running.
     */
    fun changeWebCore(core: Int) {
        webviewCore = core
    }

    // 下载器：0 内置，1 IDM，2 ADM
    fun getDownloaderType(): Int = Configs.get("downloaderType", 0)

    /**
     * The default "m:home" is what BrowserActivity opens when it is launched without data.
     */
    var homeUrl: String
        get() = Configs.get("homeUrl", "m:home")
        set(value) = Configs.set("homeUrl", value)

    var engineUrl: String
        get() = Configs.get("engineUrl", "https://www.baidu.com/s?wd=%s")
        set(value) = Configs.set("engineUrl", value)

    /**
     * While no value is saved, the default text comes from the homeLogo string resource and is
     * read on every access.
     */
    var homeLogo: String
        get() = Configs.get("homeLogo", App.getString(R.string.homeLogo))
        set(value) = Configs.set("homeLogo", value)

    var homeBackImage: String
        get() = Configs.get("homeBackImage", "")
        set(value) = Configs.set("homeBackImage", value)

    var hideHomePageTag: Boolean
        get() = Configs.get("hideHomePageTag", false)
        set(value) = Configs.set("hideHomePageTag", value)

    /**
     * The Configs key equals the property name here; renaming the key would make reads fall back
     * to the default and ignore saved values.
     */
    var 首页使用方形图标: Boolean
        get() = Configs.get("首页使用方形图标", false)
        set(value) = Configs.set("首页使用方形图标", value)

    var 主页下滑搜索: Boolean
        get() = Configs.get("主页下滑搜索", false)
        set(value) = Configs.set("主页下滑搜索", value)

    // 空：无功能
    var 主页上滑功能: String
        get() = Configs.get("主页上滑功能", "")
        set(value) = Configs.set("主页上滑功能", value)

    var 桌面图标: Int
        get() = Configs.get("桌面图标", 0)
        set(value) = Configs.set("桌面图标", value)

    // 0 跟随系统，1 开启，2 关闭
    var nightMode: Int
        get() = Configs.get("nightMode", 0)
        set(value) = Configs.set("nightMode", value)

    /**
     * Stores the mode first, then reloads night mode through the UI thread; without a live
     * activity, only the stored value changes.
     */
    fun changeNightMode(mode: Int) {
        nightMode = mode
        App.runOnUi(NightModeReload)
    }

    var enableFullMode: Boolean
        get() = Configs.get("enableFullMode", false)
        set(value) = Configs.set("enableFullMode", value)

    var noImageMode: Boolean
        get() = Configs.get("noImageMode", false)
        set(value) = Configs.set("noImageMode", value)

    fun changeNoImage(enable: Boolean) {
        noImageMode = enable
    }

    var noRecordMode: Boolean
        get() = Configs.get("noRecordMode", false)
        set(value) = Configs.set("noRecordMode", value)

    /**
     * The stored key is "enablePcMode", not the property name. Likewise webviewCore uses "core",
     * isDialogMode uses "dialogMode" and playMode uses "VideoPlayMode", so keep these keys when
     * renaming properties.
     */
    var pcMode: Boolean
        get() = Configs.get("enablePcMode", false)
        set(value) = Configs.set("enablePcMode", value)

    // 功能界面窗口化：设置、书签、历史以对话框打开
    var isDialogMode: Boolean
        get() = Configs.get("dialogMode", false)
        set(value) = Configs.set("dialogMode", value)

    var statebarAutoColor: Boolean
        get() = Configs.get("statebarAutoColor", false)
        set(value) = Configs.set("statebarAutoColor", value)

    var navbarAutoColor: Boolean
        get() = Configs.get("navbarAutoColor", false)
        set(value) = Configs.set("navbarAutoColor", value)

    var navbarTransparent: Boolean
        get() = Configs.get("navbarTransparent", false)
        set(value) = Configs.set("navbarTransparent", value)

    var fixedNavigation: Boolean
        get() = Configs.get("fixedNavigation", false)
        set(value) = Configs.set("fixedNavigation", value)

    var longSearchJumpWindow: Boolean
        get() = Configs.get("longSearchJumpWindow", false)
        set(value) = Configs.set("longSearchJumpWindow", value)

    var ziDongDaKaiShangCiWeiZhegnChangGuanBiYeMian: Boolean
        get() = Configs.get("ziDongDaKaiShangCiWeiZhegnChangGuanBiYeMian", false)
        set(value) = Configs.set("ziDongDaKaiShangCiWeiZhegnChangGuanBiYeMian", value)

    var touchNavMode: Int
        get() = Configs.get("touchNavMode", 0)
        set(value) = Configs.set("touchNavMode", value)

    var pageAnim: Int
        get() = Configs.get("pageAnim", 0)
        set(value) = Configs.set("pageAnim", value)

    var pageTouchMode: Int
        get() = Configs.get("pageTouchMode", 0)
        set(value) = Configs.set("pageTouchMode", value)

    // 网页
    var webTextSize: Int
        get() = Configs.get("webTextSize", 100)
        set(value) = Configs.set("webTextSize", value)

    /**
     * Default 10. Because each access reads Configs afresh, a new value applies the next time a
     * reader asks.
     */
    var maxCachePageSize: Int
        get() = Configs.get("maxCachePageSize", 10)
        set(value) = Configs.set("maxCachePageSize", value)

    var enableDownRefresh: Boolean
        get() = Configs.get("enableDownRefresh", true)
        set(value) = Configs.set("enableDownRefresh", value)

    var enableSystemLongMenu: Boolean
        get() = Configs.get("enableSystemLongMenu", false)
        set(value) = Configs.set("enableSystemLongMenu", value)

    var enableThirdUrl: Boolean
        get() = Configs.get("enableThirdUrl", true)
        set(value) = Configs.set("enableThirdUrl", value)

    var enableJavascript: Boolean
        get() = Configs.get("enableJavascript", true)
        set(value) = Configs.set("enableJavascript", value)

    var enableThirdCookie: Boolean
        get() = Configs.get("enableThirdCookie", true)
        set(value) = Configs.set("enableThirdCookie", value)

    var enableSSLSafeCheup: Boolean
        get() = Configs.get("enableSSLSafeCheup", true)
        set(value) = Configs.set("enableSSLSafeCheup", value)

    // 伪装包名：空为随机
    fun getFakePackageName(): String = Configs.get("伪装包名", "")

    fun setFakePackageName(name: String) = Configs.set("伪装包名", name)

    // 广告拦截
    var adBlock: Boolean
        get() = Configs.get("adBlock", true)
        set(value) = Configs.set("adBlock", value)

    /**
     * Like changeNoImage and changeWebCore, this only stores the value.
     */
    fun changeAdBlock(enable: Boolean) {
        adBlock = enable
    }

    var enLanJieTiShi: Boolean
        get() = Configs.get("enLanJieTiShi", true)
        set(value) = Configs.set("enLanJieTiShi", value)

    var enXFAD: Boolean
        get() = Configs.get("enXFAD", false)
        set(value) = Configs.set("enXFAD", value)

    var enLiuMangLanJie: Boolean
        get() = Configs.get("enLiuMangLanJie", false)
        set(value) = Configs.set("enLiuMangLanJie", value)

    // 视频：1 默认播放器，2 X5，3 悬浮，4 投屏，5 下载，6 其它应用，7 MX，8 IDM
    var playMode: Int
        get() = Configs.get("VideoPlayMode", 1)
        set(value) = Configs.set("VideoPlayMode", value)

    /**
     * Speeds are kept as text such as "1.0", not as numbers.
     */
    var videoSpeed: String
        get() = Configs.get("videoSpeed", "1.0")
        set(value) = Configs.set("videoSpeed", value)

    var videoLongSpeed: String
        get() = Configs.get("videoLongSpeed", "2.0")
        set(value) = Configs.set("videoLongSpeed", value)

    /**
     * Stored under "video识别横竖屏", and the next property under "enShipPingXuanFu"; changing either
     * key loses the saved values.
     */
    var videoAutoScreen: Boolean
        get() = Configs.get("video识别横竖屏", true)
        set(value) = Configs.set("video识别横竖屏", value)

    var videoAutoFloat: Boolean
        get() = Configs.get("enShipPingXuanFu", false)
        set(value) = Configs.set("enShipPingXuanFu", value)

    /**
     * 搜索设置
     */
    object X {

        // The key is "msoThreadNumber", without the u in the property name; the default is 10
        // threads.
        var msouThreadNumber: Int
            get() = Configs.get("msoThreadNumber", 10)
            set(value) = Configs.set("msoThreadNumber", value)

        var batchSearchThreadNumber: Int
            get() = Configs.get("batchSearchThreadNumber", 10)
            set(value) = Configs.set("batchSearchThreadNumber", value)

        // 0 固定4列，1 流式标签
        var engineListStyle: Int
            get() = Configs.get("engineListStyle", 0)
            set(value) = Configs.set("engineListStyle", value)

        var clickRecord2Search: Boolean
            get() = Configs.get("clickRecord2Search", true)
            set(value) = Configs.set("clickRecord2Search", value)

        var clickEngine2Search: Boolean
            get() = Configs.get("clickEngine2Search", true)
            set(value) = Configs.set("clickEngine2Search", value)

        var showSystemCopyContent: Boolean
            get() = Configs.get("showSystemCopyContent", true)
            set(value) = Configs.set("showSystemCopyContent", value)

        var clickNullContentExitSearch: Boolean
            get() = Configs.get("clickNullContentExitSearch", false)
            set(value) = Configs.set("clickNullContentExitSearch", value)

        var closeSearchTips: Boolean
            get() = Configs.get("closeSearchTips", false)
            set(value) = Configs.set("closeSearchTips", value)

        var searchBookmarkRecord: Boolean
            get() = Configs.get("searchBookmarkRecord", false)
            set(value) = Configs.set("searchBookmarkRecord", value)

        var search2History: Boolean
            get() = Configs.get("search2History", false)
            set(value) = Configs.set("search2History", value)
    }
}
