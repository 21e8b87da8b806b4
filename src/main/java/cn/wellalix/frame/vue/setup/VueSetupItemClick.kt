/*
 * Handles taps on the settings list by matching the tapped row's name against string resources and
 * sending each match to a page or an action. Most entries call Manager.open with a page path and
 * then notify host.onOpenPageListener. The clear-cache entry instead inflates a dialog whose
 * checkboxes choose which browser data to wipe from both the platform WebView and the
 * com.tencent.smtt.sdk WebView. After the when, afterClick is passed to App.withActivity with this
 * listener and ref on every tap.
 */
package cn.wellalix.frame.vue.setup

import android.view.View
import android.webkit.WebStorage
import android.webkit.WebView
import android.webkit.WebViewDatabase
import android.widget.CompoundButton
import cn.wellalix.config.App
import cn.wellalix.utils.DiaUtils
import cn.wellalix.utils.Manager
import cn.nr19.u.view.list.list_ed.EdListView
import com.tencent.smtt.sdk.QbSdk
import com.chad.library.adapter.base.BaseQuickAdapter
import kotlin.jvm.internal.Ref
import m.you.hou.R

class VueSetupItemClick(
    private val host: VueSetup,
    private val listView: EdListView
): BaseQuickAdapter.OnItemClickListener{
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, itemView: View, position: Int) {
        val manager = Manager
        // ref is set to null and nothing in this method assigns it before it reaches afterClick.
        val ref = Ref.ObjectRef<Any?>()
        ref.element = null
        // Dispatch is by display text, so each branch string must equal the one VueSetupListInit
        // added for that row; an unmatched name, such as the R.string.other row, opens nothing.
        val item = listView.list[position].name


        // Inside App.apply, getString and withActivity are called on App.
        App.apply {
            when(item){
                getString(R.string.set2ui)->{
                    manager.open(":setup/ui")
                    host.onOpenPageListener?.invoke()
                }
                getString(R.string.set2a)->{
                    manager.open(":setup/ty")
                    host.onOpenPageListener?.invoke()
                }
                getString(R.string.隐私设置)->{
                    manager.open(":setup/ys")
                    host.onOpenPageListener?.invoke()
                }
                getString(R.string.搜索设置)->{
                    manager.open("m:setup/so")
                    host.onOpenPageListener?.invoke()
                }
                getString(R.string.set2player)->{
                    manager.open(":setup/player")
                    host.onOpenPageListener?.invoke()
                }
                getString(R.string.adblock)->{
                    manager.open(":setup/ad")
                    host.onOpenPageListener?.invoke()
                }
                getString(R.string.script_setup)->{
                    manager.open(":setup/jb")
                    host.onOpenPageListener?.invoke()
                }
                // Inside host.apply, the bare context below and the this passed to cacheClearDone
                // both refer to host.
                getString(R.string.clearCache)->host.apply {
                    App.withActivity {
                        val view = View.inflate(it,R.layout.dia_setup_delcache,null)
                        DiaUtils.newView(view){ dia, ctx ->
                            view.findViewById<View>(R.id.enter).setOnClickListener {
                                dia.dismiss()
                                //清理浏览器内核产生的数据
                                val wView = WebView(ctx)
                                val xView = com.tencent.smtt.sdk.WebView(ctx)
                                // Each checkbox is read when enter is pressed, and any combination
                                // may be checked; with none checked the handler only creates and
                                // destroys the two views and shows the toast.
                                if(view.findViewById<CompoundButton>(R.id.cache).isChecked){
                                    wView.clearCache(true)
                                    wView.clearMatches()
                                    wView.clearHistory()
                                    QbSdk.clearAllWebViewCache(ctx,true)
                                    // cacheClearDone is posted through App.post with host rather
                                    // than run inline, and only when the cache box is checked.
                                    App.post(cacheClearDone(this))
                                }
                                //清理表单数据
                                if(view.findViewById<CompoundButton>(R.id.form).isChecked){
                                    wView.clearFormData()
                                    xView.clearFormData()
                                    WebStorage.getInstance().deleteAllData()
                                    WebViewDatabase.getInstance(context).apply {
                                        clearFormData() //清理表单缓存
                                        clearHttpAuthUsernamePassword()
                                    }
                                    com.tencent.smtt.sdk.WebViewDatabase.getInstance(context).apply {
                                        clearFormData() //清理表单缓存
                                        clearHttpAuthUsernamePassword()
                                    }
                                    com.tencent.smtt.sdk.WebStorage.getInstance().deleteAllData()
                                }
                                //清除cookie
                                if(view.findViewById<CompoundButton>(R.id.ccookie).isChecked){
                                    // A null callback means no result is reported for the cookie
                                    // removal.
                                    android.webkit.CookieManager.getInstance().removeAllCookies(null)
                                    android.webkit.WebStorage.getInstance().deleteAllData()
                                    com.tencent.smtt.sdk.CookieManager.getInstance().removeAllCookie()
                                    com.tencent.smtt.sdk.WebStorage.getInstance().deleteAllData()
                                }
                                //清除SSL数据
                                if(view.findViewById<CompoundButton>(R.id.ssl).isChecked){
                                    wView.clearSslPreferences()
                                    xView.clearSslPreferences()
                                }
                                wView.destroy()
                                xView.destroy()
                                App.toast("清理完毕")
                            }
                            view.findViewById<View>(R.id.cancel).setOnClickListener(cacheCancelListener(dia))
                            dia.show()
                        }
                    }
                }
                getString(R.string.appHelp)->{
                    // Help opens the URL held in the helpUrl string resource rather than a fixed
                    // page path.
                    manager.open(getString(R.string.helpUrl))
                    host.onOpenPageListener?.invoke()
                }
                getString(R.string.appAbout)->{
                    manager.open("m:about")
                    host.onOpenPageListener?.invoke()
                }
            }
            // Runs on every tap, including unmatched names and the clear-cache branch while its
            // dialog is still open.
            withActivity(afterClick(this@VueSetupItemClick, ref))
        }
    }

}
