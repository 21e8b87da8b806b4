/*
 * Saves a switch change from the search settings list: p1 is the new state and p2 is the row
 * position. Each position maps to the key VueSetupSearchItems read for that row. Position 0 and
 * any unknown position write nothing.
 */
package cn.wellalix.frame.vue.setup

import cn.wellalix.config.App
import cn.wellalix.config.CloseSearchTipsAction

import lib.common.util.ui.UiUtils

object VueSetupSearchToggleListener : (Boolean, Int) -> Unit {
    override fun invoke(p1: Boolean, p2: Int) {
        when(p2){
            1->{
                UiUtils.putBoolean("clickRecord2Search",p1)
            }
            2->{
                UiUtils.putBoolean("clickEngine2Search",p1)
            }
            3->{
                UiUtils.putBoolean("showSystemCopyContent",p1)
            }
            4->{
                UiUtils.putBoolean("clickNullContentExitSearch",p1)
            }
            5->{
                UiUtils.putBoolean("closeSearchTips",p1)
                // The flag is saved before CloseSearchTipsAction is posted through App.post.
                App.post(CloseSearchTipsAction)
            }
            6->{
                UiUtils.putBoolean("searchBookmarkRecord",p1)
            }
            7->{
                UiUtils.putBoolean("search2History",p1)
            }
        }
    }
}
