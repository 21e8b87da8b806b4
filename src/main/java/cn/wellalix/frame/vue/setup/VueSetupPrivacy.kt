/*
 * Builds a privacy settings page as an EdListView with four switch rows that mirror AppInfo flags,
 * a header row, a package-name row and a UA row. The listeners are attached first and the rows are
 * added after. Each switch change is matched by the row's label text, copied into AppInfo and
 * saved through UiUtils. Tapping the package-name row on Android 10 or later opens a three-choice
 * popup. Each choice updates AppInfo, rewrites the row's value and ends in showReAppTips.
 */
package cn.wellalix.frame.vue.setup

import android.content.Context
import android.os.Build
import android.text.InputType
import android.view.View

import cn.wellalix.page.base.VuePage

import cn.wellalix.config.App
import cn.wellalix.config.AppInfo
import cn.wellalix.utils.DiaUtils
import cn.wellalix.utils.Manager
import cn.nr19.u.UView
import cn.nr19.u.view.list.list_ed.EdListItem
import cn.nr19.u.view.list.list_ed.EdListView

import lib.common.util.ui.UiUtils

import com.chad.library.adapter.base.BaseQuickAdapter

import m.you.hou.R

class VueSetupPrivacy(
    context: Context,
) : VuePage(context, null) {

    var onOpenNewPageListener: (() -> Unit)? = null

    init {
        val v = EdListView(context)
        // Dispatch goes by the displayed label, so each label must be unique in the list. Rows
        // whose label matches no case, such as the header or the package row, are ignored. The
        // inequality guard skips the AppInfo write and the save when the flag already holds the
        // reported state.
        v.nAdapter.nOnSwitchCheckedChangeListener = { isChecked, pos->
            when (v.list[pos].name) {
                App.getString(R.string.setup_norecord) -> {
                    if (AppInfo.noRecordMode != isChecked) {
                        AppInfo.noRecordMode = isChecked
                        UiUtils.putBoolean("noRecordMode", isChecked)
                    }
                }
                App.getString(R.string.setup_enableJs) -> {
                    if (AppInfo.enableJavascript != isChecked) {
                        AppInfo.enableJavascript = isChecked
                        UiUtils.putBoolean("enableJavascript", isChecked)
                    }
                }
                App.getString(R.string.setup_enableThirdCookie) -> {
                    if (AppInfo.enableThirdCookie != isChecked) {
                        AppInfo.enableThirdCookie = isChecked
                        UiUtils.putBoolean("enableThirdCookie", isChecked)
                    }
                }
                App.getString(R.string.setup_web2ssl) -> {
                    if (AppInfo.enableSSLSafeCheup != isChecked) {
                        AppInfo.enableSSLSafeCheup = isChecked
                        UiUtils.putBoolean("enableSSLSafeCheup", isChecked)
                    }
                }
            }
        }
        // Only two labels react to a click: the package-name row and the UA row; clicks on any
        // other row do nothing.
        v.nAdapter.onItemClickListener = object  : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(
                adapter: BaseQuickAdapter<*, *>?,
                view: View,
                position: Int
            ) {
                val name = v.list.get(position).name
                when (name) {
                    App.getString(R.string.包名)-> {
                        // Below API 29 the popup never opens; the toast shows and the row keeps
                        // the value it was built with.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q){
                            DiaUtils.toast("该功能仅支持 Android 10 及以上设备 ")
                            return
                        }
                        // The popup is anchored at the last touch X recorded by the list and the
                        // tapped row's on-screen Y.
                        val x = v.nDownX
                        val y = UView.getY(view)
                        // 0: default name, 1: random, 2: custom input
                        val listener :(Int) -> Unit ={
                            when(it){
                                0->{
                                    // Shows whatever AppInfo returns after the set, not the
                                    // literal, so the row reflects the stored value.
                                    AppInfo.setFakePackageName("cn.nr19.mbrowser")
                                    v.setValue(position, AppInfo.getFakePackageName())
                                    showReAppTips()
                                }
                                1->{
                                    // An empty stored name stands for the random choice; the row
                                    // shows the random label instead of the empty string.
                                    v.setValue(position, App.getString(R.string.随机))
                                    AppInfo.setFakePackageName("")
                                    showReAppTips()
                                }
                                2->{
                                    // If UiUtils.isEmpty accepts the input, the row shows the
                                    // random label; otherwise it shows the trimmed text. The
                                    // trimmed text is stored in both cases, so "  a.b " is shown
                                    // and saved as "a.b".
                                    DiaUtils.input(
                                        title = App.getString(R.string.包名),
                                        hit = "",
                                        text = AppInfo.getFakePackageName(),
                                        inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE or InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE,
                                        listener = {k ,_->
                                            val k1 = if (UiUtils.isEmpty(k)) App.getString(R.string.随机) else k.trim()
                                            v.setValue(position, k1)
                                            AppInfo.setFakePackageName(k.trim())
                                            showReAppTips()
                                        }
                                    )
                                }
                            }
                        }
                        // The order of dataList fixes the indexes 0, 1 and 2 that the listener
                        // switches on.
                        DiaUtils.redio_mini(dataList = arrayListOf("默认","随机","自设"),justId = 0, listener = listener, windowStyleInt = 120, x = x, y = y)
                    }
                    App.getString(R.string.UA管理)->{
                        // The callback runs before the UA settings dialog is opened through
                        // Manager.
                        onOpenPageListener?.invoke()
                        Manager.open("dia:setup/ua")
                    }
                }
            }
        }
        // Type 2 rows are switches whose value is the flag as text, "true" or "false". Their order
        // here sets the positions the adapter reports.
        v.addItem(EdListItem(2,App.getString(R.string.setup_norecord),AppInfo.noRecordMode.toString()))
        v.addItem(EdListItem(2,App.getString(R.string.setup_enableJs),AppInfo.enableJavascript.toString()))
        v.addItem(EdListItem(2,App.getString(R.string.setup_enableThirdCookie),AppInfo.enableThirdCookie.toString()))
        v.addItem(EdListItem(2,App.getString(R.string.setup_web2ssl),AppInfo.enableSSLSafeCheup.toString()))

        v.addItem(EdListItem(8,App.getString(R.string.手机信息伪装)))
        // The saved name is read straight from UiUtils with "" as the default, then mapped for
        // display.
        var pkg = UiUtils.getString("伪装包名", "")
         // Below Android 10 the real package name is shown
         if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q){
            pkg = App.getContext().packageName
        }else{
             // An empty value shows the random label and "default" shows the app name. Any other
             // value is shown as stored.
             if (pkg==""){
                 pkg = App.getString(R.string.随机)
             }else if(pkg=="default"){
                 pkg = App.getString(R.string.app_name)
             }
         }
        // Type 6 is the tappable value row that the click handler above matches by this same
        // label.
        v.addItem(EdListItem(6,App.getString(R.string.包名),pkg))
        v.addItem(EdListItem(5,App.getString(R.string.UA管理)))

        // setView runs only after all rows are added, so the page attaches a fully built list.
        setView(v)
        name = App.getString(R.string.隐私设置)
    }
    /**
     * Opens a confirm/cancel text dialog whose buttons are handled by ShowReAppTipsListener. Each
     * of the three package-name choices calls this after saving.
     */
    fun showReAppTips(){
        DiaUtils.text(
            text = App.getString(R.string.伪装包名更改),
            listener = ShowReAppTipsListener,
            confirmName = App.getString(R.string.confirm),
            cancelName = App.getString(R.string.cancel)
        )
    }
}
