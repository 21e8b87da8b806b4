/*
 * Builds the settings rows in a fixed order from the current AppInfo values, then refreshes the
 * list on the activity. Each row gets a numeric type code, a label from string resources and, for
 * most rows, a value rendered as text. SetupItemClickListener and SetupToggleListener match on
 * these same labels. The click listener also relies on the row order, treating the row after the
 * downloader as the default-download-path slot.
 */
package cn.wellalix.frame.vue.setup

import cn.wellalix.config.App
import cn.wellalix.config.AppInfo
import cn.nr19.u.view.list.list_ed.EdListItem
import cn.nr19.u.view.list.list_ed.EdListView
import m.you.hou.R

/**
 * invoke only appends rows, so calling it on a list that already holds rows adds a second copy.
 */
class SetupListFiller(val listView: EdListView, val webCores:Array<String>,val downloaderNames:Array<String>): ()-> Unit {
    override fun invoke() {
        var app = App
        // AppInfo.webviewCore indexes webCores directly and must be within its bounds.
        listView.addItem(
                EdListItem(6,
                        app.getString(R.string.setup_webcore), webCores[AppInfo.webviewCore])
        )
        // AppInfo.getDownloaderType() indexes downloaderNames directly and must be within its
        // bounds.
        listView.addItem(
                EdListItem(6,
                        app.getString(R.string.setup_downloader),
                        downloaderNames[AppInfo.getDownloaderType()])
        )
        // This matches the click listener's rule that downloader index 0 has a defaultDownloadPath
        // row right after the downloader row.
        if(AppInfo.getDownloaderType()==0){
            listView.addItem(
                    EdListItem(6,
                            name = app.getString(R.string.defaultDownloadPath),
                            value = "Download/mbrowser")
            )
        }

        // For example, a webTextSize of 100 is shown as "100%".
        listView.addItem(
                EdListItem(6,
                        app.getString(R.string.setup_wordsize),
                        "${AppInfo.webTextSize}%")
        )

        listView.addItem(
                EdListItem(6,
                        app.getString(R.string.setup_cachePageSize),
                        "${AppInfo.maxCachePageSize}")
        )
        listView.addItem(
                EdListItem(5,
                        app.getString(R.string.UA管理))
        )
        listView.addItem(
                EdListItem(5,
                        app.getString(R.string.网站设定管理))
        )
        listView.addItem(
                EdListItem(6,
                        app.getString(R.string.位置权限管理))
        )
        listView.addItem(
                EdListItem(5,
                        app.getString(R.string.setup_x5debug))
        )
        listView.addItem(
                EdListItem(5,
                        app.getString(R.string.设为默认浏览器))
        )

        listView.addItem(
                EdListItem(8,app.getString(R.string.setup_tips_ui))
        )
        // Boolean flags go in as the text "true" or "false". The four type-2 rows below are the
        // labels that SetupToggleListener handles.
        listView.addItem(
                EdListItem(
                        2,
                        app.getString(R.string.dwRefersh),
                        AppInfo.enableDownRefresh.toString()
                )
        )
        listView.addItem(
                EdListItem(
                        2,
                        app.getString(R.string.setup_nopic),
                        AppInfo.noImageMode.toString()
                )
        )
        listView.addItem(
                EdListItem(
                        2,
                        app.getString(R.string.setup_web2systemMenu),
                        AppInfo.enableSystemLongMenu.toString()
                )
        )
        listView.addItem(
                EdListItem(
                        2,
                        app.getString(R.string.setup_web2thridapp),
                        AppInfo.enableThirdUrl.toString()
                )
        )
        // The refresh runs through App.withActivity only after every row has been added.
        app.withActivity {
            listView.refresh()
        }
    }
}
