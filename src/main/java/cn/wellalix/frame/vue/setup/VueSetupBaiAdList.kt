/*
 * Shows the domain whitelist bundled in the asset text/website as a list of switches, one per
 * line, and writes each toggle to WhiteListRules by line index. The add button is hidden and row
 * clicks do nothing, so the switch is the only way to change an entry.
 */
package cn.wellalix.frame.vue.setup

import android.content.Context
import android.view.View
import cn.wellalix.config.App
import cn.nr19.u.view.list.i.IListItem
import cn.nr19.u.view.list.i.IListView
import core.app.data.rule.WhiteListRules
import cn.wellalix.page.base.VuePage
import core.base.utils.AssetUtils
import m.you.hou.R
import com.chad.library.adapter.base.BaseQuickAdapter

/**
 * 域名白名单列表
 */
class VueSetupBaiAdList(ctx: Context) :
        VuePage(ctx, null) {

    var listRule: IListView? = null

    init {
        getBtnAdd()?.visibility = View.GONE

        listRule = IListView(ctx)
        listRule?.setup(R.layout.item_i2_swith)
        listRule?.nAdapter?.setOnItemClickListener(ItemClickListener)
        listRule!!.nAdapter.nOnSwitchCheckedChangeListener = {
            isSelete,position ->
            val item = listRule?.getItem(position)
            if (item != null) {
                // The inverse of the switch is stored, matching the load loop, where a row is
                // checked when isStop is false.
                WhiteListRules.update(item.id,!isSelete)
            }
        }
        name = "域名白名单"
        setView(listRule!!)
        App.runInBackground {
            // If the asset cannot be read, the list stays empty.
            val str = AssetUtils.read(context,"text/website") ?: return@runInBackground
            // Every line becomes an item, including blank ones. The line number is the item's id,
            // and the switch shows whether that domain's whitelisting is on.
            for ((i, line) in str.split("\n").withIndex()) {
                val item = IListItem(i, line)
                item.isSelected = !WhiteListRules.isStop(i)
                listRule?.addItem(item)
            }
        }
    }

    object ItemClickListener : BaseQuickAdapter.OnItemClickListener {
        override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View, position: Int) {

        }
    }

}
