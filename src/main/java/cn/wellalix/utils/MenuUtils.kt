/*
 * Builds the browser menu's item list: getConfig reads a JSON array of labels stored under the
 * "menuList" key, or falls back to a fixed default order of localized labels. getItemList walks
 * those labels in order and gives each one an icon by looking its text up in the catalogue that
 * getItemData builds, using ic_browser when nothing matches. Labels are matched by their displayed
 * text, so a saved label only finds its icon while it equals a current string resource.
 */
package cn.wellalix.utils

import cn.wellalix.R
import cn.wellalix.config.App
import cn.nr19.u.view.list.i.IListItem

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

object MenuUtils {
    /**
     * Returns the menu labels in display order: the saved list when one exists and parses,
     * otherwise the built-in default.
     */
    @JvmStatic
    fun getConfig():Array<String>{
        // Any exception while reading or parsing, such as malformed JSON, is swallowed and the
        // default list below is returned instead.
        try {
            val v = Configs.get("menuList","")
            // An empty stored value means no custom order was saved, so parsing is skipped.
            if(v != ""){
                // The anonymous TypeToken subclass keeps the generic array type at runtime so Gson
                // knows to build an Array<String>.
                val typeToken = object : TypeToken<Array<String>>() {}.type
                return Gson().fromJson<Array<String>>(v, typeToken)
            }
        }catch (e:Exception){

        }
        // Default order when nothing valid is saved. Each entry is a localized label, and
        // getItemList later uses that same text to find the entry's icon.
        return arrayOf(
            App.getString(R.string.name_help),
            App.getString(R.string.scriptManager),
            App.getString(R.string.extensions),
            App.getString(R.string.adblock),
            App.getString(R.string.refresh),
            App.getString(R.string.addbookmark),
            App.getString(R.string.bookmark),
            App.getString(R.string.history),
            App.getString(R.string.pcmode),
            App.getString(R.string.download),
            App.getString(R.string.share),
            App.getString(R.string.fanyi),
            App.getString(R.string.norecord),
            App.getString(R.string.exit),
            App.getString(R.string.setup),
            App.getString(R.string.csselementdebug),
            App.getString(R.string.websiteSetup),
            App.getString(R.string.loadLogcat),
            App.getString(R.string.noPicMode),
            App.getString(R.string.pageContentSearch),
            App.getString(R.string.uasetup),
            App.getString(R.string.code),
            App.getString(R.string.readMode),
            App.getString(R.string.fullscreen),
        )
    }

    /**
     * Resolves a string resource id through the application context held by App.
     */
    fun getString(id: Int): String {
        return App.ctx.getString(id)
    }


    /**
     * 获取列表
     */
    @JvmStatic
    fun getItemList():MutableList<IListItem>{
        // The result follows getConfig's order, with one item per label, duplicates included.
        var list = mutableListOf<IListItem>()
        // The icon catalogue is built once, before the loop, rather than once for every label.
        val icons = getItemData()
        for (name in getConfig()){
            list.add(IListItem(name).also {
                it.imgId = getItemImgid(icons,name)
            })
        }
        return list
    }

    /**
     * Catalogue pairing each known label with its icon. It also has entries such as
     * name_menu_about, script and dlna that the default menu omits, and some icons are shared, for
     * example ic_code by code and csselementdebug.
     */
    @JvmStatic
    fun getItemData():MutableList<IListItem>{
        var list = mutableListOf<IListItem>()
        list.add(IListItem(getString(R.string.name_menu_about),R.mipmap.ic_menu_help))
        list.add(IListItem(getString(R.string.name_help),R.mipmap.ic_menu_help))
        list.add(IListItem(getString(R.string.extensions),R.mipmap.ic_menu_bug))
        list.add(IListItem(getString(R.string.script),R.mipmap.ic_script))
        list.add(IListItem(getString(R.string.scriptManager),R.mipmap.ic_script))

        list.add(IListItem(getString(R.string.download),R.mipmap.ic_download))
        list.add(IListItem(getString(R.string.refresh),R.mipmap.ic_refresh))
        list.add(IListItem(getString(R.string.addbookmark),R.mipmap.ic_addbookmark))
        list.add(IListItem(getString(R.string.bookmark),R.mipmap.ic_bookmark))
        list.add(IListItem(getString(R.string.history),R.mipmap.ic_history))
        list.add(IListItem(getString(R.string.code),R.mipmap.ic_code))


        list.add(IListItem(getString(R.string.csselementdebug),R.mipmap.ic_code))
        list.add(IListItem(getString(R.string.share),R.mipmap.ic_share))
        list.add(IListItem(getString(R.string.fullscreen),R.mipmap.ic_fullscreen))

        list.add(IListItem(getString(R.string.norecord),R.mipmap.ic_notiace))
        list.add(IListItem(getString(R.string.exit),R.mipmap.ic_signout))
        list.add(IListItem(getString(R.string.setup),R.mipmap.ic_setup))
        list.add(IListItem(getString(R.string.websiteSetup),R.mipmap.ic_website))
        list.add(IListItem(getString(R.string.loadLogcat),R.mipmap.ic_logcat))

        list.add(IListItem(getString(R.string.noPicMode),R.mipmap.ic_nopic))
        list.add(IListItem(getString(R.string.pageContentSearch),R.mipmap.ic_page_content_search))
        list.add(IListItem(getString(R.string.uasetup),R.mipmap.ic_setua))
        list.add(IListItem(getString(R.string.readMode),R.mipmap.ic_readmode))
        list.add(IListItem(getString(R.string.fanyi),R.mipmap.ic_fanyi))
        list.add(IListItem(getString(R.string.dlna),R.mipmap.ic_dlna))
        list.add(IListItem(getString(R.string.adblock),R.mipmap.ic_ad))
        list.add(IListItem(getString(R.string.pcmode),R.mipmap.ic_menu_pc))
        return list
    }

    /**
     * Linear search that returns the icon of the first item whose name equals t exactly. A label
     * with no match, such as one saved under another language, gets ic_browser.
     */
    @JvmStatic
    fun getItemImgid(ls: List<IListItem>,t:String):Int{
        for (i in ls){
            if(i.name == t){
                return i.imgId
            }
        }
        return R.mipmap.ic_browser
    }
}
