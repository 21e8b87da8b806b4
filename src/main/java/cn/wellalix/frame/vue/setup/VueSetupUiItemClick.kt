/*
 * Turns taps on rows of the interface settings list into dialogs or page opens, writes each choice
 * into AppInfo and then updates the tapped row's value text. onItemClick reads the row title,
 * compares it with resolved string resources and runs one branch. Radio dialogs get
 * listView.nDownX and the tapped view's Y and are shown through App.withActivity. Their callbacks
 * run later: they save the setting, sometimes queue a reload or reload the page, and redraw the
 * row at the same position. toRadioItems builds the option lists so that a radio index matches the
 * index into the name arrays.
 */
package cn.wellalix.frame.vue.setup

import android.text.InputType
import android.view.View

import cn.wellalix.config.App
import cn.wellalix.config.AppInfo
import cn.wellalix.utils.AppUtilsSelectImage
import cn.wellalix.utils.DiaUtilsInput
import cn.wellalix.utils.DiaUtilsInputListener
import cn.wellalix.utils.DiaUtilsRedioMini
import cn.wellalix.utils.Manager
import cn.wellalix.utils.Pw
import cn.nr19.u.UView
import cn.nr19.u.view.list.i.IListItem
import cn.nr19.u.view.list.list_ed.EdListView
import com.chad.library.adapter.base.BaseQuickAdapter

/**
 * Click handler for the interface settings list. It dispatches on the row's display text, so each
 * branch only fires while its string resource matches the title VueSetupUiInit gave that row. The
 * name arrays must be the same ones used to build the rows, so a stored index and its label agree.
 */
class VueSetupUiItemClick(
    private val pageHost: VueSetupUi,
    private val listView: EdListView,
    private val desktopIconNames: Array<String>,
    private val nightModeNames: Array<String>,
    private val pageAnimNames: Array<String>,
    private val pageTouchModeNames: Array<String>,
    private val touchButtonModeNames: Array<String>
) : BaseQuickAdapter.OnItemClickListener {

    /**
     * position indexes listView.list, and the same position is used later to update that row from
     * inside the dialog callbacks.
     */
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View, position: Int) {
        // title decides the branch. item is the same row object captured now, and the home URL,
        // background and logo callbacks write to it. The other callbacks look the row up again
        // with getItem(position) when they run.
        val title = listView.list[position].name
        val item = listView.list[position]
        // The titles are read from resources on every click and are not cached. Kotlin's when
        // tests its branches in order with equals, so if two of these strings were equal, only the
        // first branch would ever run.
        val iconName = App.getString(m.you.hou.R.string.桌面图标)
        val nightModeName = App.getString(m.you.hou.R.string.夜间模式)
        val pageAnimName = App.getString(m.you.hou.R.string.翻页动画样式)
        val pageTouchName = App.getString(m.you.hou.R.string.翻页触发模式)
        val touchButtonName = App.getString(m.you.hou.R.string.隐藏按钮触发)

        // A title that matches no branch is ignored.
        when (title) {
            // Each radio dialog stores checkedId as the setting's value and shows
            // desktopIconNames[checkedId] as the row text. For example, picking the second option
            // stores 1 and shows desktopIconNames[1].
            iconName -> DiaUtilsRedioMini(
                desktopIconNames.toRadioItems(),
                0,
                { checkedId ->
                    AppInfo.桌面图标 = checkedId
                    // checkedId is used directly as an array index, so the dialog must report a
                    // value from 0 to desktopIconNames.size - 1. Any other value throws
                    // ArrayIndexOutOfBoundsException.
                    listView.getItem(position).value = desktopIconNames[checkedId]
                    // refreshItem redraws just the tapped row so that it shows the new label.
                    listView.refreshItem(position)
                },
                null,
                120,
                listView.nDownX,
                UView.getY(view)
            ).also { App.withActivity(it) }

            // Same flow as the desktop icon branch, with nightModeNames giving both the options
            // and the row labels.
            nightModeName -> DiaUtilsRedioMini(
                nightModeNames.toRadioItems(),
                0,
                { checkedId ->
                    AppInfo.nightMode = checkedId
                    // The night mode change is applied on the UI thread before the row text is
                    // updated.
                    App.runOnUi(NightModeReload)
                    // As above, checkedId must be a valid index into nightModeNames.
                    listView.getItem(position).value = nightModeNames[checkedId]
                    listView.refreshItem(position)
                },
                null,
                120,
                listView.nDownX,
                UView.getY(view)
            ).also { App.withActivity(it) }

            // AppInfo.pageAnim is saved before PageAnimReload is queued, so the reload is posted
            // only after the new value is in place.
            pageAnimName -> DiaUtilsRedioMini(
                pageAnimNames.toRadioItems(),
                0,
                { checkedId ->
                    AppInfo.pageAnim = checkedId
                    // Page animation is reapplied on the UI thread, just like night mode.
                    App.runOnUi(PageAnimReload)
                    listView.getItem(position).value = pageAnimNames[checkedId]
                    listView.refreshItem(position)
                },
                null,
                120,
                listView.nDownX,
                UView.getY(view)
            ).also { App.withActivity(it) }

            // Unlike night mode and page animation, a new touch mode is only stored and shown;
            // nothing is reloaded here.
            pageTouchName -> DiaUtilsRedioMini(
                pageTouchModeNames.toRadioItems(),
                0,
                { checkedId ->
                    AppInfo.pageTouchMode = checkedId
                    listView.getItem(position).value = pageTouchModeNames[checkedId]
                    listView.refreshItem(position)
                },
                null,
                120,
                listView.nDownX,
                UView.getY(view)
            ).also { App.withActivity(it) }

            // The chosen index is stored in AppInfo.touchNavMode, while touchButtonModeNames
            // supplies the labels, so both must keep the same order.
            touchButtonName -> DiaUtilsRedioMini(
                touchButtonModeNames.toRadioItems(),
                0,
                { checkedId ->
                    AppInfo.touchNavMode = checkedId
                    listView.getItem(position).value = touchButtonModeNames[checkedId]
                    listView.refreshItem(position)
                },
                null,
                120,
                listView.nDownX,
                UView.getY(view)
            ).also { App.withActivity(it) }

            // The input is prefilled with the current home URL.
            App.getString(m.you.hou.R.string.homePath) -> App.withActivity(
                DiaUtilsInput(
                    title,
                    App.getString(m.you.hou.R.string.tips_default2Null),
                    AppInfo.homeUrl,
                    InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE or InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE,
                    null,
                    "",
                    null,
                    null,
                    null,
                    null,
                    DiaUtilsInputListener { td0, td1 ->
                        // an empty input falls back to the built-in home page
                        AppInfo.homeUrl = if (td0.isEmpty()) "m:home" else td0
                        // The row shows the stored value, not the raw input. An empty entry makes
                        // both homeUrl and the row read "m:home".
                        item.value = AppInfo.homeUrl
                        // The next three branches redraw the row through the adapter with
                        // notifyItemChanged(position), not through refreshItem.
                        listView.nAdapter.notifyItemChanged(position)
                    }
                )
            )

            // Two choices: index 0 picks a new image through the picker, and index 1 clears the
            // background.
            App.getString(m.you.hou.R.string.homeBackImage) -> App.withActivity(
                DiaUtilsRedioMini(
                    arrayOf(
                        App.getString(m.you.hou.R.string.reSetup),
                        App.getString(m.you.hou.R.string.setNull)
                    ).toRadioItems(),
                    0,
                    { checkedId ->
                        if (checkedId == 0) {
                            // The image picker only runs through Pw, which is given the storage
                            // permission.
                            Pw(
                                AppUtilsSelectImage { path ->
                                    val value = "file://$path"
                                    AppInfo.homeBackImage = value
                                    // The page is reloaded before the row text changes, so the new
                                    // background shows right away.
                                    Manager.onReload()
                                    // The row shows the same prefixed value that was stored.
                                    item.value = AppInfo.homeBackImage
                                    listView.nAdapter.notifyItemChanged(position)
                                },
                                android.Manifest.permission.WRITE_EXTERNAL_STORAGE
                            )
                        } else {
                            // An empty string means no background image. The page is reloaded just
                            // as when setting one.
                            AppInfo.homeBackImage = ""
                            Manager.onReload()
                            item.value = ""
                            listView.nAdapter.notifyItemChanged(position)
                        }
                    },
                    null,
                    120,
                    listView.nDownX,
                    UView.getY(view)
                )
            )

            // Three choices: index 0 picks an image, 1 stores the default text, and 2 clears the
            // logo.
            App.getString(m.you.hou.R.string.homeLogo) -> App.withActivity(
                DiaUtilsRedioMini(
                    arrayOf(
                        App.getString(m.you.hou.R.string.customSelect),
                        App.getString(m.you.hou.R.string.name_default),
                        App.getString(m.you.hou.R.string.setNull)
                    ).toRadioItems(),
                    0,
                    { checkedId ->
                        when (checkedId) {
                            0 -> Pw(
                                AppUtilsSelectImage { path ->
                                    AppInfo.homeLogo = path
                                    item.value = AppInfo.homeLogo
                                    listView.nAdapter.notifyItemChanged(position)
                                },
                                android.Manifest.permission.WRITE_EXTERNAL_STORAGE
                            )

                            // "Default" stores the resource's display text, not a path.
                            1 -> AppInfo.homeLogo = App.getString(m.you.hou.R.string.homeLogo)
                            // An empty string clears the logo.
                            2 -> AppInfo.homeLogo = ""
                        }
                        // This runs after every choice. For choice 0 it shows whatever homeLogo
                        // holds at this moment; the picked image updates the row when it comes.
                        item.value = AppInfo.homeLogo
                        listView.nAdapter.notifyItemChanged(position)
                    },
                    null,
                    120,
                    listView.nDownX,
                    UView.getY(view)
                )
            )

            // Both entries open an internal "m:" page and then notify the host, so the settings
            // page can react.
            App.getString(m.you.hou.R.string.set2ui2menu2sort) -> {
                // Manager.open is called before the host is told, so the listener runs after the
                // page open has been requested.
                Manager.open("m:menusort")
                // With no listener set, the ?. call skips it and only the page opens.
                pageHost.onOpenPageListener?.invoke()
            }

            App.getString(m.you.hou.R.string.set2ui2nav2configs) -> {
                Manager.open("m:naver")
                pageHost.onOpenPageListener?.invoke()
            }

            // Three choices: 0 asks for a custom address, 1 offers presets in a second radio
            // dialog, and 2 turns the gesture off. Each path saves AppInfo.主页上滑功能 and then shows
            // the same text in the row.
            App.getString(m.you.hou.R.string.主页上滑功能) -> App.withActivity(
                DiaUtilsRedioMini(
                    arrayOf(
                        App.getString(m.you.hou.R.string.自定义),
                        App.getString(m.you.hou.R.string.推荐功能),
                        App.getString(m.you.hou.R.string.无功能)
                    ).toRadioItems(),
                    0,
                    { checkedId ->
                        when (checkedId) {
                            // The custom address is prefilled with the current value and stored
                            // exactly as typed, even if empty.
                            0 -> App.withActivity(
                                DiaUtilsInput(
                                    App.getString(m.you.hou.R.string.自定义地址),
                                    null,
                                    AppInfo.主页上滑功能,
                                    InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE or InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE,
                                    null,
                                    null,
                                    null,
                                    null,
                                    null,
                                    null,
                                    DiaUtilsInputListener { td0, td1 ->
                                        AppInfo.主页上滑功能 = td0
                                        listView.getItem(position).value = td0
                                        listView.refreshItem(position)
                                    }
                                )
                            )

                            // This choice saves nothing itself; the save happens in the second
                            // dialog's callback.
                            1 -> {
                                // Each preset stores its route (":card", ":bookmark", ":history"),
                                // not its label.
                                val presetItems = arrayListOf(
                                    IListItem("\u5361\u7247", ":card"),
                                    IListItem("\u4e66\u7b7e", ":bookmark"),
                                    IListItem("\u5386\u53f2", ":history")
                                )
                                // The nested dialog gets nDownX and the original tapped view's Y,
                                // the same position arguments as the first dialog.
                                App.withActivity(
                                    DiaUtilsRedioMini(
                                        presetItems,
                                        0,
                                        { checkedId2 ->
                                            if (checkedId2 != -1) {
                                                // checkedId2 indexes presetItems, so choosing the
                                                // second entry stores ":bookmark" and shows it in
                                                // the row. A value of -1 is skipped and leaves
                                                // everything unchanged.
                                                val item2 = presetItems[checkedId2]
                                                AppInfo.主页上滑功能 = item2.url
                                                listView.getItem(position).value = item2.url
                                                listView.refreshItem(position)
                                            }
                                        },
                                        null,
                                        120,
                                        listView.nDownX,
                                        UView.getY(view)
                                    )
                                )
                            }

                            2 -> {
                                // An empty string means the slide-up gesture does nothing.
                                AppInfo.主页上滑功能 = ""
                                listView.getItem(position).value = ""
                                listView.refreshItem(position)
                            }
                        }
                    },
                    null,
                    120,
                    listView.nDownX,
                    UView.getY(view)
                )
            )
        }
    }
}

// One radio entry per option name.
private fun Array<String>.toRadioItems(): ArrayList<IListItem> {
    // Order is kept, so a radio index equals the index into the source array.
    val list = ArrayList<IListItem>()
    for (name in this) {
        list.add(IListItem(name))
    }
    // A new list is built on every call, so each dialog gets its own items.
    return list
}
